/*
 * Stand-in for com.google.firebase.iid.InstanceIdResult (firebase-iid): the token made by the
 * stand-in FirebaseInstanceId.
 */
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
