/*
 * Runs the sign-in screen. The user must first accept the terms in a bottom sheet, which swaps the
 * start button for the Google sign-in button. Sign-in returns through onActivityResult, and
 * getToken then stores the Firebase instance token in Preferences before any server call, because
 * both register and login read it back from there. The chain is getToken, then goToMainActivityNew
 * (Userr/Register), then userLogin (Userr/Login), whose success saves the session and opens
 * HomeMenuActivity. onStart runs the same chain for an account that is already signed in, and
 * register or login failures hide the progress bar and sign the Google client out.
 */
package com.jaldavex.hidok.activity;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jaldavex.hidok.AppConfig;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.User;
import com.jaldavex.hidok.fragment.WhatsappFragment;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Preferences;
import com.jaldavex.hidok.helper.Utility;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Latest Firebase instance token. It is also copied to Preferences, and the request bodies
     * read it from there, not from this field.
     */
    String token = "";
    RelativeLayout signInButton, btnMulai;
    Dialog dialog;
    TextView privacy;
    ImageView imgTop, imgBottom;
    private LinearLayout layout;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Jelly Bean the window is forced fullscreen; newer versions keep the normal window
        // from the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_login);
        imgTop = findViewById(R.id.imgTop);
        imgBottom = findViewById(R.id.imgBottom);
        // Both images start hidden and are shown again only when the comparison below holds, which
        // it does for these two constant strings.
        imgTop.setVisibility(View.GONE);
        imgBottom.setVisibility(View.GONE);
        if ("rsics".toUpperCase(Locale.ROOT).equals("RSICS")) {
            imgTop.setVisibility(View.VISIBLE);
            imgBottom.setVisibility(View.VISIBLE);
        }
        // If Play services are not available, onCreate stops here, so the progress bar, buttons
        // and click listeners are not set up.
        if (!checkPlayServiceAvailable()) return;
        progressBar = (ProgressBar) findViewById(R.id.login_progress);
        // INVISIBLE keeps the bar's space in the layout, so toggling it through showLoading does
        // not move the other views.
        progressBar.setVisibility(View.INVISIBLE);
        layout = (LinearLayout) findViewById(R.id.linier_layout_login);
        privacy = (TextView) findViewById(R.id.privacy);
        privacy.setOnClickListener(this);
        btnMulai = (RelativeLayout) findViewById(R.id.btn_mulai);
        btnMulai.setOnClickListener(this);
        signInButton = (RelativeLayout) findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(this);
        initWA();
    }

    private void initWA() {
        // Removing any fragment already under this tag before adding a new one leaves a single
        // fragment with that tag in layWA, for example after the activity is recreated and the
        // framework restores the earlier one.
        Fragment wa = getFragmentManager().findFragmentByTag("fragment_wa");
        if (wa != null)
            getFragmentManager().beginTransaction().remove(wa).commit();

        Bundle bundle = new Bundle();
        // The fragment gets the uppercased id RSICS and a fixed phrase as its arguments.
        bundle.putString("extra_rsid", "rsics".toUpperCase(Locale.ROOT));
        bundle.putString("extra_nama_pasien", "ingin bertanya");
        WhatsappFragment whatsapp = new WhatsappFragment();
        whatsapp.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .add(R.id.layWA, whatsapp, "fragment_wa")
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is null when no account is signed in. getToken then only refreshes the stored
        // token, while a non-null account starts the register and login chain right away.
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(this);
        getToken(acc);
    }

    private void signIn() {
        Intent intent = googleSignInClient.getSignInIntent();
        // The result comes back in onActivityResult under this same request code.
        startActivityForResult(intent, AppConfig.REQUEST_CODE_SIGN_IN);
    }

    /**
     * Posts the account's email, full name, stored device token and app id to Userr/Login. On
     * success it marks the session as logged in, stores the User, subscribes to the hidok topic,
     * opens HomeMenuActivity and finishes, so Back does not return here. The response body is not
     * read. An exception in that path, or a Volley error, hides the loading bar, shows the message
     * and signs the Google client out, so the next onStart finds no last signed-in account.
     */
    private void userLogin(GoogleSignInAccount account) {
        showLoading(true);
        final User user = new User();
        user.setGoogleId(account.getId());
        user.setEmail(account.getEmail());
        user.setFirstName(account.getGivenName());
        user.setLastName(account.getFamilyName());
        // Stays empty when the account has no photo, so the User never gets a null photo URL.
        String imgUrl = "";

        if (account.getPhotoUrl() != null) {
            imgUrl = account.getPhotoUrl().toString();
        }
        user.setPhotoUrl(imgUrl);

        JSONObject json = new JSONObject();
        try {
            json.put("userrID", user.getEmail());
            // Joins the given and family names with a space, so Jane and Doe give Jane Doe;
            // String.format writes a null part as the text null.
            json.put("userrName", String.format("%s %s", user.getFirstName(), user.getLastName()));
            // Reads the token that getToken stored, so getToken has to finish before this body is
            // built.
            json.put("deviceInstanceToken", Preferences.getToken(getBaseContext()));
            json.put("AppID", "com.jaldavex.hidok");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Utility.generateApiUrl("Userr/Login", new HashMap<String, String>());

        // Because the body is non-null, this Volley constructor sends the request as a POST with
        // the JSON as its body.
        JsonObjectRequest request = new JsonObjectRequest(url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            session.setLogin(true);
                            session.setUser(user);
                            // Subscribing after a successful login means the device only receives
                            // hidok topic messages once a user has logged in.
                            FirebaseMessaging.getInstance().subscribeToTopic("hidok");
                            Intent intent = new Intent(LoginActivity.this, HomeMenuActivity.class);
                            intent.putExtra("email", account.getEmail());
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            showLoading(false);
                            Snackbar.make(layout, e.getMessage(), Snackbar.LENGTH_LONG).show();
                            Log.e(TAG, e.getMessage(), e);
                            googleSignInClient.signOut();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                String message = MessageParser.getVolleyErrorMessage(error);
                Snackbar.make(layout, message, Snackbar.LENGTH_LONG).show();
                Log.e(TAG, message, error);
                googleSignInClient.signOut();
            }
        });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Builds the same User and JSON body as userLogin but posts it to Userr/Register. Its failures
     * are handled the same way as in userLogin: hide the bar, show the message and sign out.
     */
    private void goToMainActivityNew(GoogleSignInAccount account) {
        showLoading(true);
        final User user = new User();
        user.setGoogleId(account.getId());
        user.setEmail(account.getEmail());
        user.setFirstName(account.getGivenName());
        user.setLastName(account.getFamilyName());
        String imgUrl = "";

        if (account.getPhotoUrl() != null) {
            imgUrl = account.getPhotoUrl().toString();
        }
        user.setPhotoUrl(imgUrl);

        JSONObject json = new JSONObject();
        try {
            json.put("userrID", user.getEmail());
            json.put("userrName", String.format("%s %s", user.getFirstName(), user.getLastName()));
            json.put("deviceInstanceToken", Preferences.getToken(getBaseContext()));
            json.put("AppID", "com.jaldavex.hidok");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Utility.generateApiUrl( "Userr/Register", new HashMap<String, String>());
        JsonObjectRequest request = new JsonObjectRequest(url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // This comparison of constants holds, so after a successful register
                            // it goes straight to userLogin, which builds the body again and posts
                            // it to Userr/Login.
                            if ("rsics".toUpperCase(Locale.ROOT).equals("RSICS")) {
                                userLogin(account);
                            } else {
                                getHospital(response.getString("UserrID"), account);
                            }
                        } catch (Exception e) {
                            showLoading(false);
                            Snackbar.make(layout, e.getMessage(), Snackbar.LENGTH_LONG).show();
                            Log.e(TAG, e.getMessage(), e);
                            googleSignInClient.signOut();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                String message = MessageParser.getVolleyErrorMessage(error);
                Snackbar.make(layout, message, Snackbar.LENGTH_LONG).show();
                Log.e(TAG, message, error);
                googleSignInClient.signOut();
            }
        });

        AppController.getInstance().addToRequestQueue(request, TAG);

    }

    /**
     * Fetches RS/GetByID for id rsics. It continues only when the value passed in equals the
     * account email: it then stores RSName through setLastRs and RSICS through setLastRsId, then
     * calls userLogin. Otherwise it ends without any further call.
     */
    private void getHospital(final String email, final GoogleSignInAccount acc) {
        Map<String, String> params = new HashMap<>();
        params.put("id", "rsics");
        String url = Utility.generateApiUrl("RS/GetByID", params);

        int socketTimeout = AppConfig.INITIAL_TIMEOUT;
        // With a negative retry count, Volley does not retry, so an attempt that runs past
        // AppConfig.INITIAL_TIMEOUT milliseconds goes straight to the error listener.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(
                socketTimeout,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A null response is turned into an exception so that it reaches the
                            // catch below and is logged like a parse failure.
                            if (response == null) {
                                throw new NullPointerException("Response not found");
                            }
                            if (email.equals(acc.getEmail())) {
                                session.setLastRs(response.getString("RSName"));
                                session.setLastRsId("rsics".toUpperCase());
                                userLogin(acc);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike register and login, this error path only hides the loading bar and logs;
                // it shows no message and does not sign out.
                showLoading(false);
                String message = MessageParser.getVolleyErrorMessage(error);
                Log.e(TAG, message, error);
            }
        });

        request.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from the Google sign-in intent started in signIn()
        if (requestCode == AppConfig.REQUEST_CODE_SIGN_IN) {
            GoogleSignInAccount acc;
            try {
                // Loading shows before getResult. getResult throws ApiException when sign-in
                // failed or was cancelled, and the catch hides the bar again and adds the failure
                // text to the message.
                showLoading(true);
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                acc = task.getResult(ApiException.class);
                getToken(acc);
            } catch (Exception e) {
                showLoading(false);
                Snackbar.make(layout, e.getMessage() + " Login Gagal / DIbatalkan", Snackbar.LENGTH_LONG).show();
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            // Other request codes are passed to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fetches the Firebase instance token asynchronously. A null account means a plain refresh,
     * with no loading change, no message and no server call. With an account, failure hides the
     * loading bar and shows Login Gagal, and success continues to goToMainActivityNew.
     */
    public void getToken(final GoogleSignInAccount acc) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            if (acc != null) {
                                showLoading(false);
                                Snackbar.make(layout, "Login Gagal", Snackbar.LENGTH_LONG).show();
                            }
                            return;
                        }
                        // The token is stored before goToMainActivityNew runs, because that method
                        // reads it back from Preferences for the request body.
                        token = task.getResult().getToken();
                        Preferences.setToken(getApplicationContext(), token);
                        if(acc != null){
                            goToMainActivityNew(acc);
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The start button and the privacy text both open the same consent sheet; only the sign-in
        // button starts Google sign-in.
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
            case R.id.btn_mulai:
            case R.id.privacy:
                showBottomSheetApprove();
                break;
        }
    }

    private void showLoading(Boolean isLoading){
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until consent is stored, only the start button is shown; after that, only the sign-in
        // button, so sign-in can be started only after the terms are accepted.
        Boolean agree = Preferences.getPrivacyHidok(this);
        btnMulai.setVisibility(agree ? View.GONE : View.VISIBLE);
        signInButton.setVisibility(agree ? View.VISIBLE : View.GONE);
        // The check runs again on every resume, so the availability of Play services is rechecked
        // when the user comes back to the screen.
        checkPlayServiceAvailable();
    }

    /**
     * Hides the keyboard, then shows the consent sheet with the SheetDialog style. The close
     * button only dismisses it and stores nothing.
     */
    public void showBottomSheetApprove() {
        Utility.hideKeyboard(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_privacy, null);
        FloatingActionButton fab = sheetView.findViewById(R.id.fab_close);
        Button btn = sheetView.findViewById(R.id.btn_approve);
        TextView linkSyarat = sheetView.findViewById(R.id.linkSyarat);
        TextView linkKebijakan = sheetView.findViewById(R.id.linkKebijakan);
        dialog = new BottomSheetDialog(this, R.style.SheetDialog);
        dialog.setContentView(sheetView);
        dialog.show();

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consent is stored first, and onResume is called directly so the buttons switch
                // at once without leaving the screen.
                Preferences.setPrivacyHidok(LoginActivity.this, true);
                dialog.dismiss();
                onResume();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        linkSyarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both links open PrivacyActivity and pass a page title and a page address as
                // extras; only the title and address differ between them.
                Intent i = new Intent(LoginActivity.this, PrivacyActivity.class);
                i.putExtra("extra_title", "Syarat Pengguna");
                i.putExtra("extra_url_privacy", "http://clinic-app.example/res/html/tc_en.html");
                startActivity(i);
            }
        });
        linkKebijakan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, PrivacyActivity.class);
                i.putExtra("extra_title", "Kebijakan Privacy");
                i.putExtra("extra_url_privacy", "http://clinic-app.example/res/html/pp_en.html");
                startActivity(i);
            }
        });
    }
}
