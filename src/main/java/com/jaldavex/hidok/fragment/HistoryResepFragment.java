/*
 * Shows the prescription items for the booking id taken from the host HistoryActivity, as a card
 * ViewPager with a row of clickable thumbnails. onCreateView finds the views, empties both lists
 * and calls ActionObatList, which queues a Volley GET for a JSON array. In a non-empty reply each
 * element's ImageUrl, BrgName and Keterangan become a Resep in listResep. TampilkanObatList then
 * turns those rows into ResepThumb entries for the card adapter and listThumb, the pager is wired
 * to the adapter and a ShadowTransformer, and inflateThumbnails adds one thumbnail per item that
 * jumps the pager to that page. An empty array, a parse failure or a network error instead shows a
 * fixed-size nodata image on white backgrounds.
 */
package com.jaldavex.hidok.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.activity.HistoryActivity;
import com.jaldavex.hidok.adapter.CardPagerResepAdapter;
import com.jaldavex.hidok.entity.Resep;
import com.jaldavex.hidok.entity.ResepThumb;
import com.jaldavex.hidok.helper.ShadowTransformer;
import com.jaldavex.hidok.helper.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryResepFragment extends Fragment {

    /**
     * Tag the request is queued under in the app-wide Volley queue.
     */
    private static final String TAG = HistoryResepFragment.class.getSimpleName();
    /**
     * Assigned in ActionObatList, which onCreateView always calls before onDestroyView can cancel
     * it.
     */
    private JsonArrayRequest request;
    /**
     * Parsed rows in reply order; index n becomes pager page n.
     */
    private List<Resep> listResep = new ArrayList<>();
    /**
     * Same order as listResep, so thumbnail n matches page n.
     */
    private List<ResepThumb> listThumb = new ArrayList<>();
    public ViewPager mViewPager;
    private CardPagerResepAdapter mCardAdapter;
    private ShadowTransformer mCardShadowTransformer;
    private LinearLayout thumbnailsContainer;
    private CardView cardItem;
    ImageView noDataImg;
    LinearLayout layoutNoData;
    LinearLayout layThumb;
    LinearLayout layViewPage;
    private Context context;
    /**
     * Loop counter shared by inflateThumbnails. Each pass unboxes it into the int parameter of
     * onChagePageClickListener, so every listener keeps its own index rather than this field's
     * final value.
     */
    private Integer i;

    int[] paintings = {R.drawable.obat1, R.drawable.obat2, R.drawable.obat3, R.drawable.obat4, R.drawable.obat5};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_resep, container, false);

        // Kept for the Glide calls in inflateThumbnails, which run later from the response
        // callback.
        context=view.getContext();
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        thumbnailsContainer = (LinearLayout) view.findViewById(R.id.container);
        noDataImg = (ImageView) view.findViewById(R.id.noDataImg);
        layoutNoData = (LinearLayout) view.findViewById(R.id.layoutNoData);
        layViewPage = (LinearLayout) view.findViewById(R.id.layViewPage);
        layThumb = (LinearLayout) view.findViewById(R.id.layThumb);

        noData(true);
        listResep.clear();
        listThumb.clear();
        // The booking id comes from the host; the cast requires a HistoryActivity.
        ActionObatList(((HistoryActivity)getActivity()).getMyData());

        return view;
    };

    private void noData(Boolean b) {
        // Changes only the enabled state of layoutNoData. True is passed at start and when rows
        // arrive, false on every no-data path.
        layoutNoData.setEnabled(b);
    }

    private void inflateThumbnails() {

        // Thumbnails are appended to thumbnailsContainer in list order. With three items, the
        // thumbnail at index 2 is added last and opens page 2.
        for(i = 0; i < listThumb.size(); i++) {

            // With no parent given, the root's layout_ attributes from item_image are not applied;
            // addView later gives it the container's default params.
            View thumb = getLayoutInflater().inflate(R.layout.item_image, null);

            ImageView imgThumbnail = (ImageView) thumb.findViewById(R.id.img_thumb);
            // Overwritten on each pass, so after the loop it holds the last item's card.
            cardItem = (CardView) thumb.findViewById(R.id.cardView);

            imgThumbnail.setOnClickListener(onChagePageClickListener(i));

            ResepThumb mObat = listThumb.get(i);

            // A non-empty url is loaded at 150x200. An empty one gets nodata at 150x175, and the
            // view is sized to match.
            if(!mObat.getUrlImgObat().equals("")){
                Glide.with(context)
                        .load(mObat.getUrlImgObat())
                        .override(150, 200)
                        .into(imgThumbnail);
            }else{
                Glide.with(getContext()).load(R.drawable.nodata).override(150, 175).into(imgThumbnail);
                imgThumbnail.getLayoutParams().height = 175;
                imgThumbnail.getLayoutParams().width = 150;
            }

            thumbnailsContainer.addView(thumb);
        }

    }

    /**
     * The index is copied into a final parameter so that the anonymous listener can capture it;
     * the page change is animated.
     */
    private View.OnClickListener onChagePageClickListener(final int i) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(i, true);
            }
        };
    }

    /**
     * Builds mCardAdapter and appends to listThumb from listResep. onCreateView empties both lists,
     * so a view made again does not get the entries twice.
     */
    private void TampilkanObatList(){
        // A fresh adapter on each call, so cards from an earlier reply are not carried into it.
        mCardAdapter = new CardPagerResepAdapter();

        for(int i=0; i<listResep.size(); i++){
            mCardAdapter.addCardItem(
                    new ResepThumb(
                            listResep.get(i).getUrlImgObat(),
                            listResep.get(i).getNamaObat(),
                            listResep.get(i).getCaraPakai()));
        }

        // Called before the adapter is attached to the pager in the response handler.
        mCardAdapter.notifyDataSetChanged();

        for (int j = 0; j < listResep.size(); j++) {

            listThumb.add(
                    new ResepThumb(
                            listResep.get(j).getUrlImgObat(),
                            listResep.get(j).getNamaObat(),
                            listResep.get(j).getCaraPakai()));

        }
    }

    /**
     * The booking id is sent as the "bookingID" query parameter of resep/listdata.
     */
    private void ActionObatList(String bookingID){
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookingID", bookingID);
        String url = Utility.generateApiUrl("resep/listdata", params);
        request = new JsonArrayRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                try {

                    // Only a non-empty array builds the pager; zero elements go to the no-data
                    // branch.
                    if (response.length() != 0){
                        noData(true);

                        for (int i = 0; i < response.length(); i++) {

                            JSONObject obj = response.getJSONObject(i);
                            Resep resep = new Resep();
                            // All three keys must be present. A missing one throws JSONException,
                            // which skips the pager setup and shows the no-data image, while rows
                            // parsed before it stay in listResep.
                            resep.setUrlImgObat(obj.getString("ImageUrl"));
                            resep.setNamaObat(obj.getString("BrgName"));
                            resep.setCaraPakai(obj.getString("Keterangan"));

                            listResep.add(resep);
                        }

                        // Must run before the next steps, because they read mCardAdapter and
                        // listThumb.
                        TampilkanObatList();

                        // The transformer is built from the pager and adapter before the adapter
                        // is set on the pager.
                        mCardShadowTransformer = new ShadowTransformer(mViewPager, mCardAdapter);

                        mViewPager.setAdapter(mCardAdapter);
                        mViewPager.setPageTransformer(false, mCardShadowTransformer);
                        // Keeps up to three pages on each side of the current one alive.
                        mViewPager.setOffscreenPageLimit(3);

                        // Runs last, once listThumb is filled; the pager already has its pages for
                        // the click listeners to jump to.
                        inflateThumbnails();
                    }else{
                        // Empty reply: nodata is shown at 500x470 with 20 px of bottom padding,
                        // and the pager and thumbnail row turn white.
                        noData(false);
                        Glide.with(getContext()).load(R.drawable.nodata).override(500, 470).into(noDataImg);
                        mViewPager.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        layThumb.setBackgroundColor(Color.parseColor("#FFFFFF"));

                        noDataImg.getLayoutParams().height = 470;
                        noDataImg.getLayoutParams().width = 500;
                        noDataImg.setPadding(0, 0, 0, 20);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    noData(false);
                    Glide.with(getContext()).load(R.drawable.nodata).override(500, 470).into(noDataImg);
                    mViewPager.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    layThumb.setBackgroundColor(Color.parseColor("#FFFFFF"));

                    noDataImg.getLayoutParams().height = 470;
                    noDataImg.getLayoutParams().width = 500;
                    noDataImg.setPadding(0, 0, 0, 20);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure is shown the same way as an empty list.
                noData(false);
                Glide.with(getContext()).load(R.drawable.nodata).override(500, 470).into(noDataImg);
                mViewPager.setBackgroundColor(Color.parseColor("#FFFFFF"));
                layThumb.setBackgroundColor(Color.parseColor("#FFFFFF"));

                noDataImg.getLayoutParams().height = 470;
                noDataImg.getLayoutParams().width = 500;
                noDataImg.setPadding(0, 0, 0, 20);
            }
        });
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(request, TAG);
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
