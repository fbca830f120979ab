/*
 * Shows a scrolling list of items from the News/ListData endpoint for rsID RSICS. onCreate binds a
 * RecyclerView to an adapter that wraps listInfo, then starts a Volley GET. The success callback
 * refills that same list from the JSON array and tells the adapter to redraw. Until the response
 * arrives the list is empty, and after a network error it keeps whatever it held before.
 */
package com.jaldavex.hidok.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.adapter.InformasiRecyclerAdapter;
import com.jaldavex.hidok.entity.Informasi;
import com.jaldavex.hidok.helper.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformasiActivity extends BaseActivity {

    private static final String TAG = InformasiActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * The adapter keeps this exact list instance, so it must be changed in place with clear and
     * add rather than reassigned; otherwise the adapter would go on drawing the old list.
     */
    private List<Informasi> listInfo = new ArrayList<>();
    private InformasiRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeStatusBarColor();
        setContentView(R.layout.activity_informasi);
        recyclerView = findViewById(R.id.rvInfo);
        adapter = new InformasiRecyclerAdapter(this, listInfo);

        LinearLayoutManager ll = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(ll);
        recyclerView.setAdapter(adapter);
        // The request runs asynchronously, so starting it before the toolbar is set up is
        // harmless; Volley delivers the result later on the main thread through the listener.
        getInformasi();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Informasi");
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists only from Lollipop on, so older versions keep the theme's bar.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, or the window does not paint the status
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    private void getInformasi() {
        Map<String, String> params = new HashMap<>();
        params.put("rsID", "RSICS");
        String url = Utility.generateApiUrl("News/ListData", params);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Clearing first makes a repeated response replace the list rather than
                        // append duplicates. If element k fails to parse, elements 0 to k-1 stay
                        // in the list, the rest are dropped, and the adapter is still notified
                        // below.
                        listInfo.clear();
                        try {
                            if (response.length() != 0) {
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject obj = response.getJSONObject(i);
                                    Informasi informasi = new Informasi();
                                    // The title comes from NewsTitle and the image URL from
                                    // NewsUrl; a missing key throws JSONException and ends the
                                    // loop at that element.
                                    informasi.setTitleInfo(obj.getString("NewsTitle"));
                                    informasi.setUrlImg(obj.getString("NewsUrl"));
                                    listInfo.add(informasi);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged, and the list keeps its previous contents.
                        // String.valueOf turns a null message into the text null, so Log.e always
                        // gets a non-null string.
                        Log.e(TAG, String.valueOf(error.getMessage()));
                    }
                });
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

}
