/*
 * When Firebase issues a new messaging token, posts it to the registration endpoint along with the
 * logged-in user's email and name from SessionManager. Nothing is sent when the session has no
 * user.
 */
package com.jaldavex.hidok.service;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.entity.User;
import com.jaldavex.hidok.helper.SessionManager;
import com.jaldavex.hidok.helper.StringRequest;
import com.jaldavex.hidok.helper.Utility;

public class HidokInstanceIdentityService extends FirebaseMessagingService {

    private static final String TAG = HidokInstanceIdentityService.class.getSimpleName();

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String deviceToken) {
        SessionManager session = new SessionManager(getApplicationContext());
        User user = session.getUser();

        // With no stored user there is nothing to register, so the token is not sent from here.
        if (user != null) {
            String urlLogin = Utility.getLoginUrl(user, deviceToken);
            // All values travel in the URL query built by getLoginUrl; the POST itself carries no
            // separate body from this code.
            StringRequest request = new StringRequest(Request.Method.POST, urlLogin);
            AppController.getInstance().addToRequestQueue(request, TAG);
        }
    }

}
