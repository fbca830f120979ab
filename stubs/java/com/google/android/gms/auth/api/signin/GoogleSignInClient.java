/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth).
 * getSignInIntent() asks for GoogleSignIn.ACTION_SIGN_IN, the account picker that the host plays.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context appContext;

    GoogleSignInClient(Context appContext) {
        this.appContext = appContext;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(appContext).edit().clear().apply();
        return Tasks.forResult(null);
    }
}
