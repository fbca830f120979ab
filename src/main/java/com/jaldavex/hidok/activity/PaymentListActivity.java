/*
 * Shows the signed-in user's payment bills in a list. onCreate attaches an adapter built over
 * historyPaymentList to the RecyclerView, then starts one GET request. The Volley response fills
 * that same list in place, and Animation then tells the adapter to redraw and replays the layout
 * animation. The loading overlay covers the request and is hidden on every outcome. The empty-data
 * view is set from the adapter's item count at the moment a response or error arrives.
 */
package com.jaldavex.hidok.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.snackbar.Snackbar;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.adapter.HistoryPaymentRecyclerAdapter;
import com.jaldavex.hidok.entity.HistoryPayment;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentListActivity extends BaseActivity{
    private static final String TAG = PaymentListActivity.class.getSimpleName();

    RelativeLayout loadingLayout;
    TextView emptyDataLayout;
    private RecyclerView recyclerView;
    private HistoryPaymentRecyclerAdapter mAdapter;
    /**
     * Responses clear and refill this same list object instead of assigning a new one.
     */
    private List<HistoryPayment> historyPaymentList = new ArrayList<>();
    /**
     * Animation reads only index 0 of this array.
     */
    int[] animationList = {R.anim.layout_animation_left_to_right};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingLayout = findViewById(R.id.loading_layout);
        recyclerView = findViewById(R.id.recycler_view_payment);
        emptyDataLayout = findViewById(R.id.layout_empty_data);
        // The adapter starts over the still-empty list, so rows appear only after a response fills
        // it and Animation notifies the adapter.
        mAdapter = new HistoryPaymentRecyclerAdapter(historyPaymentList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(mAdapter);

        // The request runs after the adapter is attached, and it runs again on every onCreate.
        ActionPaymentList();
    }

    private void showLoading(Boolean loading){
        // INVISIBLE rather than GONE keeps the overlay's space in the layout.
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    private void Animation(){
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(getBaseContext(), animationList[0]);
        recyclerView.setLayoutAnimation(controller);
        // The notify makes the adapter rebind from the refilled list. scheduleLayoutAnimation then
        // plays the loaded controller on the next layout pass.
        mAdapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void ActionPaymentList() {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        // The server receives the session user's email under the query key userrID.
        params.put("userrID", session.getUser().getEmail());
        String url = Utility.generateApiUrl("Payment/ListVABill", params);

        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        try {

                            // Only a non-empty array replaces the list. An empty one leaves any
                            // earlier rows in place, and the empty view appears only when the
                            // adapter reports zero items.
                            if (response.length() != 0) {
                                historyPaymentList.clear();
                                for (int i = 0; i < response.length(); i++) {
                                    // getString throws JSONException when a key is missing, and
                                    // rows added before the failing object stay in the list. For
                                    // example, with three objects where the second lacks VANumber,
                                    // historyPaymentList ends with one entry. Numeric values such
                                    // as Amount are turned into text by getString.
                                    JSONObject historyObject = response.getJSONObject(i);
                                    HistoryPayment mo = new HistoryPayment();
                                    mo.setID(historyObject.getString("VABillID"));
                                    mo.setTanggal(historyObject.getString("VABillDate"));
                                    mo.setKodeVA(historyObject.getString("VANumber"));
                                    mo.setAmount(historyObject.getString("Amount"));
                                    mo.setPaymentAmount(historyObject.getString("PaymentAmount"));
                                    mo.setPemeriksaan(historyObject.getString("BillDescription"));
                                    historyPaymentList.add(mo);

                                }
                            } else {
                                emptyDataLayout.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                            }

                            showLoading(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emptyDataLayout.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                            showLoading(false);
                        }
                        // This runs after both the normal path and the JSONException path, so the
                        // list is redrawn with whatever was parsed.
                        Animation();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                // Errors leave historyPaymentList untouched, and the text from MessageParser is
                // shown in a long Snackbar.
                String message = MessageParser.getVolleyErrorMessage(error);
                Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
                emptyDataLayout.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }
}
