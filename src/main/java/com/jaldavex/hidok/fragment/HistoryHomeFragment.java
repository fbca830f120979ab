/*
 * Shows the to-do checklist of one booking in a RecyclerView. onCreateView sets up the list and
 * adapter, takes the booking id from the HistoryActivity host and calls ActionToDoList. That
 * method GETs BookingToDo/ListData and turns each element into a HistoryHome with its description
 * and done flag. The adapter shares historyHomeList, so the list is refilled in place and the
 * layout animation replays afterwards; an empty, malformed or failed reply shows the nodata image
 * instead. onDestroyView cancels the pending request.
 */
package com.jaldavex.hidok.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.activity.HistoryActivity;
import com.jaldavex.hidok.adapter.HistoryHomeRecyclerAdapter;
import com.jaldavex.hidok.entity.HistoryHome;
import com.jaldavex.hidok.helper.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryHomeFragment extends Fragment {

    private static final String TAG = HistoryHomeFragment.class.getSimpleName();
    /**
     * Kept so that onDestroyView can cancel the request this view started.
     */
    private JsonArrayRequest request;

    private RecyclerView recyclerView;
    private HistoryHomeRecyclerAdapter mAdapter;
    /**
     * The same instance is handed to the adapter, so it is changed with clear and add, never
     * reassigned, and the adapter is told afterwards.
     */
    private List<HistoryHome> historyHomeList = new ArrayList<>();
    ImageView imgNoData;

    /**
     * Only the first entry is used, by Animation.
     */
    int[] animationList = {R.anim.layout_animation_left_to_right};

    public HistoryHomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history_home, container, false);

        recyclerView = view.findViewById(R.id.recycler_view_home);
        imgNoData = view.findViewById(R.id.imgNoData);

        mAdapter = new HistoryHomeRecyclerAdapter(historyHomeList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        //cari data
        String bookingId = ((HistoryActivity)getActivity()).getMyData();
        ActionToDoList(bookingId);

        return view;
    }

    /**
     * Sets the layout animation, rebinds every row with notifyDataSetChanged, then schedules the
     * animation so the rows animate in on the next layout.
     */
    private void Animation() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), animationList[0]);

        recyclerView.setLayoutAnimation(controller);
        mAdapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void ActionToDoList(final String bookingId) {
        //lakukan pemanggilan api..
        Map<String, String> predata = new HashMap<>();
        predata.put("bookingID", bookingId);
        String url = Utility.generateApiUrl("BookingToDo/ListData", predata);
        request = new JsonArrayRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // An empty array leaves the list as it was and shows the nodata image
                            // instead of rows.
                            if (response.length() != 0 ){
                                // Cleared before refilling so that a repeated load does not
                                // duplicate rows.
                                historyHomeList.clear();
                                for (int i = 0; i < response.length(); i++) {

                                    JSONObject obj = response.getJSONObject(i);
                                    HistoryHome toDo = new HistoryHome();
                                    toDo.setKeterangan(obj.getString("ToDoDesc"));
                                    toDo.setCheck(obj.getBoolean("IsDone"));
                                    historyHomeList.add(toDo);
                                }
                            } else {
                                // Glide decodes the image at 500 by 470 pixels, and the view's
                                // layout params are set to the same size with 20 pixels of bottom
                                // padding.
                                Glide.with(HistoryHomeFragment.this.getContext()).load(R.drawable.nodata)
                                        .override(500, 470)
                                        .into(imgNoData);

                                imgNoData.getLayoutParams().height = 470;
                                imgNoData.getLayoutParams().width = 500;
                                imgNoData.setPadding(0,0,0,20);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            historyHomeList.clear();
                            Glide.with(HistoryHomeFragment.this.getContext()).load(R.drawable.nodata)
                                    .override(500, 470)
                                    .into(imgNoData);

                            imgNoData.getLayoutParams().height = 470;
                            imgNoData.getLayoutParams().width = 500;
                            imgNoData.setPadding(0,0,0,20);
                        }
                        // Runs after both the filled and the no-data outcomes, so the adapter sees
                        // the final list; the network error path below never calls it.
                        Animation();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the nodata image is shown; the list and adapter are left
                // untouched.
                Glide.with(HistoryHomeFragment.this.getActivity()).load(R.drawable.nodata)
                        .override(500, 470)
                        .into(imgNoData);

                imgNoData.getLayoutParams().height = 470;
                imgNoData.getLayoutParams().width = 500;
                imgNoData.setPadding(0,0,0,20);
            }
        });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * A reply that arrives after the view is gone would need a context; its request is dropped.
     * Only this view's own: a fragment that replaces it queues its own under the same TAG.
     */
    @Override
    public void onDestroyView() {
        // The field is set by then, since onCreateView always calls ActionToDoList before
        // returning.
        request.cancel();
        super.onDestroyView();
    }
}
