/*
 * Collects a complaint form and posts it as JSON to the Complaint/Save endpoint. onCreate binds
 * the fields, prefills the email from the last Google sign-in and routes taps on the send card to
 * kirim. kirim checks the required fields, then builds the body from the inputs plus the session's
 * last RSID. It queues a POST with a 20-second timeout. showLoading(true) runs before sending and
 * showLoading(false) runs in both listeners, and on success every field except email is cleared
 * and a success alert appears.
 */
package com.jaldavex.hidok.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.snackbar.Snackbar;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.helper.AlertMessage;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PengaduanActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PengaduanActivity.class.getSimpleName();
    CardView send;
    EditText mr, nama, email, telp, judul, keluhan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before JELLY_BEAN the window is made title-less and fullscreen. requestFeature must be
        // called before setContentView, which is why this block comes first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Set Status bar text and icon to black
        // Only for Android M+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_pengaduan);

        mr = findViewById(R.id.mr);
        nama = findViewById(R.id.nama);
        email = findViewById(R.id.email);
        telp = findViewById(R.id.telp);
        judul = findViewById(R.id.judul);
        keluhan = findViewById(R.id.keluhan);
        send = findViewById(R.id.kirim);
        send.setOnClickListener(this);

        // The email field starts with the signed-in Google account's address but stays editable,
        // which is why kirim still checks it.
        account = GoogleSignIn.getLastSignedInAccount(this);
        email.setText(account.getEmail());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The id check means only the send card starts a submission through this listener.
        if (v.getId() == R.id.kirim) {
            kirim();
        }
    }

    private void kirim() {
        // The checks run in this order and stop at the first blank field, so only one Snackbar
        // shows. trim makes whitespace-only input count as blank, while the posted values keep
        // their original spacing. mr and telp are not checked and may be sent empty.
        if (nama.getText().toString().trim().equals("")) {
            Snackbar.make(send, "Kolom NAMA Kosong", Snackbar.LENGTH_LONG).show();
            return;
        }if (email.getText().toString().trim().equals("")) {
            Snackbar.make(send, "Kolom EMAIL Kosong", Snackbar.LENGTH_LONG).show();
            return;
        }if (judul.getText().toString().trim().equals("")) {
            Snackbar.make(send, "Kolom JUDUL Pengaduan Kosong", Snackbar.LENGTH_LONG).show();
            return;
        }if (keluhan.getText().toString().trim().equals("")) {
            Snackbar.make(send, "Kolom PESAN Kosong", Snackbar.LENGTH_LONG).show();
            return;
        }

        showLoading(true);
        JSONObject postData = new JSONObject();
        try {
            // RSID comes from the session's last stored value, not from the form.
            postData.put("RSID", session.getLastRsId());
            postData.put("PasienID", mr.getText().toString());
            postData.put("Name", nama.getText().toString());
            postData.put("Email", email.getText().toString());
            postData.put("PhoneNo", telp.getText().toString());
            postData.put("Subject", judul.getText().toString());
            postData.put("Message", keluhan.getText().toString());
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            Snackbar.make(send, e.getMessage(), Snackbar.LENGTH_LONG).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        // No parameters go into the map; all form data travels in the JSON body.
        String url = Utility.generateApiUrl("Complaint/Save", params);

        final int timeoutSec = 20;
        final float backoffMultiplier = 1.0f;
        int maxRetries = -1;
        // 20 seconds becomes 20000 ms, the unit DefaultRetryPolicy takes. With maxRetries at -1,
        // Volley's retry check fails after the first attempt, so no retry happens and the 1.0
        // backoff multiplier has no effect.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(timeoutSec * 1000, maxRetries, backoffMultiplier);

        // With a non-null body and no method argument, this JsonObjectRequest constructor sends a
        // POST.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, postData,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject resp) {
                        try {
                            showLoading(false);
                            // The reply body is not read; any successful response clears the form.
                            // Email is left as is, keeping the account address for a next
                            // complaint.
                            mr.setText("");
                            nama.setText("");
                            telp.setText("");
                            judul.setText("");
                            keluhan.setText("");
                            AlertMessage.success(PengaduanActivity.this, "Pengaduan Berhasil Dikirim", true);

                        } catch (Exception e) {
                            showLoading(false);
                            Snackbar.make(send, e.getMessage(), Snackbar.LENGTH_LONG).show();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                String message = MessageParser.getVolleyErrorMessage(error);
                Snackbar.make(send, message, Snackbar.LENGTH_LONG).show();
            }
        });

        // The policy is attached before the request is queued, so the queued request uses the
        // 20-second timeout.
        jsonObjReq.setRetryPolicy(defaultRetryPolicy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    private void showLoading(Boolean loading) {
        // Here the loading state goes through AlertMessage instead of a layout overlay as in
        // PaymentListActivity.
        AlertMessage.loading(this, loading);
    }
}
