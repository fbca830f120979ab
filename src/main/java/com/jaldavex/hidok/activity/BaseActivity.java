/*
 * Common base for the app's activities. onCreate builds a SessionManager and a Google sign-in
 * client that asks for the email address, and keeps both in protected fields for subclasses. The
 * class also closes the screen from the toolbar's up arrow. Subclasses call
 * checkPlayServiceAvailable before using Play-services features, and call markHistoryAsRead to
 * tell the server that a timeline entry was opened; that request goes through AppController's
 * shared queue and failures are only logged.
 */
package com.jaldavex.hidok.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jaldavex.hidok.AppConfig;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.SessionManager;
import com.jaldavex.hidok.helper.Utility;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens: the session, the Google sign-in client and the shared checks.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    protected SessionManager session;
    protected GoogleSignInClient googleSignInClient;
    protected GoogleSignInAccount account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        // DEFAULT_SIGN_IN asks for the basic profile, and requestEmail adds the email address to
        // the account returned after sign-in.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, options);
    }

    /** The toolbar's up arrow closes the screen, back to the one that opened it. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows Google's resolution dialog when Play services are missing or out of date. */
    boolean checkPlayServiceAvailable() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false, whether or not a dialog could be shown. The
        // dialog's outcome comes back to onActivityResult under
        // AppConfig.REQUEST_CODE_PLAY_SERVICE.
        if (result != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(result)) {
                api.getErrorDialog(this, result, AppConfig.REQUEST_CODE_PLAY_SERVICE).show();
            }
            return false;
        }
        return true;
    }

    public void clearApplicationData() {
    }

    void markHistoryAsRead(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("timeLineID", id);
        String url = Utility.generateApiUrl("TimeLine/Read", params);
        // With a null body, this JsonObjectRequest constructor makes Volley send a GET, and the
        // timeLineID travels only in the URL's query.
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged and the caller is not told. A success triggers nothing
                // further.
                Log.e(TAG, MessageParser.getVolleyErrorMessage(error), error);
            }
        });
        // Tagged with BaseActivity's name rather than the subclass's, so all timeline-read
        // requests share one tag.
        AppController.getInstance().addToRequestQueue(request, TAG);
    }
}
