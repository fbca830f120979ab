/*
 * Shows the payment account entries returned for the session's last RS ID and hands the chosen
 * entry back to the calling activity. onCreate attaches a RecyclerView adapter to rekList and then
 * starts getRekening, whose Volley callback fills rekList and notifies the adapter. setRekening
 * copies one entry's five values into the fields, and onBackPressed packs those fields into a
 * RESULT_OK intent. A selection and the back button therefore end the screen the same way.
 */
package com.jaldavex.hidok.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.adapter.RekeningAdapter;
import com.jaldavex.hidok.entity.Rekening;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RekeningActivity extends  BaseActivity implements View.OnClickListener {

    private static final String TAG = RekeningActivity.class
            .getSimpleName();

    FloatingActionButton btnback;
    private RecyclerView recyclerView;
    private RekeningAdapter RvAdapter;

    /**
     * The selection fields default to empty strings, so backing out without picking an entry still
     * returns RESULT_OK with non-null extras.
     */
    String id_prov = "";
    String nm_prov = "";
    String jenis = "";
    String atas_nama = "";
    String no_rek = "";

    /**
     * rekList is the list given to RvAdapter; getRekening fills it in place and then notifies the
     * adapter.
     */
    private ArrayList<Rekening> rekList = new ArrayList<>();


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 16 the title bar is removed and the window goes fullscreen; requestFeature has
        // to run before setContentView, or Android throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // From API 23 the status bar shows dark icons, suited to a light background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_rekening);

        btnback = (FloatingActionButton) findViewById(R.id.back);
        btnback.setOnClickListener(this);


        recyclerView = (RecyclerView) findViewById(R.id.rv_rek);

        RvAdapter = new RekeningAdapter(this, rekList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter( RvAdapter);
        // The fetch starts only after the adapter is attached, so the response callback always has
        // an adapter to notify.
        getRekening();

    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

        }
    }

    /**
     * Both the back button and setRekening end here, and the result is always RESULT_OK. The
     * caller can tell that nothing was chosen only from empty extras.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("provider_id", id_prov );
        returnIntent.putExtra("prov_name", nm_prov);
        returnIntent.putExtra("jenis_rek", jenis);
        returnIntent.putExtra("an_rek", atas_nama);
        returnIntent.putExtra("no_rek", no_rek);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Stores one entry's values and closes the screen at once with them as the result.
     */
    public  void setRekening(String id, String nama, String jenis, String an, String norek){
        this.id_prov = id;
        this.nm_prov = nama;
        this.jenis =  jenis;
        this.atas_nama = an;
        this.no_rek =  norek;
        onBackPressed();

    }

    private void getRekening(){
        // The list is cleared first so a repeated fetch does not append duplicate entries.
        rekList.clear();
       session.getUser();
        Map<String, String> params = new HashMap<>();
        // The session's last RS ID is the only query parameter passed to Utility.generateApiUrl.
        params.put("rsID",session.getLastRsId());
        String url = Utility.generateApiUrl("PaymentRS/GetData", params);
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // A missing key or a non-object element throws, ends the loop at that point and is
                // only logged. Entries parsed before it stay, so a failure on the third of five
                // items leaves two.
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject singleRek = response.getJSONObject(i);

                        Rekening rek = new Rekening();
                        rek.setID(singleRek.getString("ProviderID"));
                        rek.setNama(singleRek.getString("ProviderName"));
                        rek.setJenis(singleRek.getString("Jenis"));
                        rek.setNamaRek(singleRek.getString("AtasNama"));
                        rek.setNoRek(singleRek.getString("NoRek"));

                        rekList.add(rek);
                    }
                } catch ( Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                // This runs whether parsing finished or not, so partial results are still
                // displayed.
                RvAdapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the list stays empty from the earlier clear, and
                // the failure is only logged.
                String errMessage = MessageParser.getVolleyErrorMessage(error);
                Log.e(TAG, errMessage, error);

            }
        });
        // The request is queued with TAG as its tag.
        AppController.getInstance().addToRequestQueue(request, TAG);

    }


}
