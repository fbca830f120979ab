/*
 * Shows a map image for the location id supplied by the host HistoryActivity. onCreateView finds
 * the two views and then calls mapLokasi, which shows the loading overlay and queues a Volley GET
 * that expects a JSON object. The reply's ImageUrl is loaded with Glide. A null or missing url, a
 * parse failure or a network error each put the fixed-size nodata drawable in its place, and every
 * path hides the overlay again. The request field links mapLokasi to onDestroyView, which cancels
 * it.
 */
package com.jaldavex.hidok.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.activity.HistoryActivity;
import com.jaldavex.hidok.helper.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryMapFragment extends Fragment {

    /**
     * Tag the request is queued under in the app-wide Volley queue.
     */
    private static final String TAG = HistoryMapFragment.class.getSimpleName();
    /**
     * Assigned in mapLokasi, which onCreateView always calls, so it is non-null by the time
     * onDestroyView cancels it.
     */
    private JsonObjectRequest request;

    ImageView mapImageView;

    RelativeLayout loadingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_map, container, false);
        mapImageView = (ImageView) view.findViewById(R.id.imgViewMap);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout_img);

        // The cast requires the host to be a HistoryActivity. Both views must be found before this
        // call, because showLoading and the callbacks use them.
        mapLokasi(((HistoryActivity)getActivity()).getMapLokasi());
        return view;
    };

    /**
     * The id goes in as the "id" query parameter of the maplokasi/getdata url built by
     * Utility.generateApiUrl.
     */
    private void mapLokasi(String id){
        showLoading(true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        String url = Utility.generateApiUrl("maplokasi/getdata", params);
        request = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    // isNull is true for a JSON null and for an absent key, which both get the
                    // nodata fallback.
                    if(!response.isNull("ImageUrl")){
                        // fitCenter scales the image to fit inside the view while keeping its
                        // aspect ratio.
                        Glide.with(getContext())
                                .load(response.getString("ImageUrl"))
                                .fitCenter()
                                .into(mapImageView);
                    }else{
                        // Fallback: nodata is decoded at 500x470, the view is sized to the same
                        // 500 wide by 470 high, and 20 px of bottom padding is added.
                        Glide.with(getContext()).load(R.drawable.nodata).override(500, 470).into(mapImageView);
                        mapImageView.getLayoutParams().height = 470;
                        mapImageView.getLayoutParams().width = 500;
                        mapImageView.setPadding(0, 0, 0, 20);
                    }

                    // Glide loads asynchronously, so the overlay can disappear before the image is
                    // shown.
                    showLoading(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Glide.with(getContext()).load(R.drawable.nodata).override(500, 470).into(mapImageView);
                    mapImageView.getLayoutParams().height = 470;
                    mapImageView.getLayoutParams().width = 500;
                    mapImageView.setPadding(0, 0, 0, 20);
                    showLoading(false);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure gets the same fallback as a missing url.
                Glide.with(getContext()).load(R.drawable.nodata).override(500, 470).into(mapImageView);
                mapImageView.getLayoutParams().height = 470;
                mapImageView.getLayoutParams().width = 500;
                mapImageView.setPadding(0, 0, 0, 20);
                showLoading(false);
            }
        });
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    private void showLoading(Boolean b) {
        // INVISIBLE keeps the overlay's space in the layout, unlike GONE.
        loadingLayout.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A reply that arrives after the view is gone would need a context; its request is dropped.
     * Only this view's own: a fragment that replaces it queues its own under the same TAG.
     */
    @Override
    public void onDestroyView() {
        request.cancel();
        super.onDestroyView();
    }
}
