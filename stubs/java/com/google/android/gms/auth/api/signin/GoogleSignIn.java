/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth), a Google
 * sign-in service. GoogleSignInAccount and GoogleSignInOptions are the real classes, which
 * play-services-base ships.
 * The account picker is the host's part: it answers the ACTION_SIGN_IN intent of
 * GoogleSignInClient.getSignInIntent() with a result intent carrying the EXTRA_* strings below
 * (EXTRA_EMAIL required; EXTRA_PHOTO_URL a URL). The last account is kept in the app's
 * SharedPreferences until GoogleSignInClient.signOut().
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.stub.SIGN_IN";
    public static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.stub.ID";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.stub.EMAIL";
    public static final String EXTRA_GIVEN_NAME = "com.google.android.gms.auth.api.signin.stub.GIVEN_NAME";
    public static final String EXTRA_FAMILY_NAME = "com.google.android.gms.auth.api.signin.stub.FAMILY_NAME";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.api.signin.stub.PHOTO_URL";

    private static final String PREFS_NAME = "stub_google_sign_in";
    private static final String[] KEYS = {EXTRA_ID, EXTRA_EMAIL, EXTRA_GIVEN_NAME, EXTRA_FAMILY_NAME, EXTRA_PHOTO_URL};

    /** The application whose preferences keep the account; set by getClient and getLastSignedInAccount. */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = prefs(appContext);
        if (prefs.getString(EXTRA_EMAIL, null) == null) {
            return null;
        }
        return account(prefs.getString(EXTRA_ID, null), prefs.getString(EXTRA_EMAIL, null),
                prefs.getString(EXTRA_GIVEN_NAME, null), prefs.getString(EXTRA_FAMILY_NAME, null),
                prefs.getString(EXTRA_PHOTO_URL, null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.CANCELED, "No account was chosen")));
        }
        if (appContext != null) {
            SharedPreferences.Editor editor = prefs(appContext).edit();
            for (String key : KEYS) {
                editor.putString(key, data.getStringExtra(key));
            }
            editor.apply();
        }
        return Tasks.forResult(account(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_GIVEN_NAME), data.getStringExtra(EXTRA_FAMILY_NAME),
                data.getStringExtra(EXTRA_PHOTO_URL)));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static GoogleSignInAccount account(String id, String email, String givenName, String familyName, String photoUrl) {
        // play-services-base 18.1.0's factory: (id, idToken, email, displayName, givenName,
        // familyName, photoUrl, expirationTimeSecs, obfuscatedIdentifier, grantedScopes)
        return GoogleSignInAccount.zaa(id, null, email, null, givenName, familyName,
                photoUrl == null ? null : Uri.parse(photoUrl), Long.MAX_VALUE / 1000, email,
                new HashSet<Scope>());
    }
}
