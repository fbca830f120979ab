/*
 * Keeps session state in a private preferences file named "hidok". It holds a login flag, three
 * objects (user, last patient, last reservation) stored as Gson JSON strings, and the last
 * hospital name and id as plain strings. Each object getter treats an empty stored string as "not
 * set" and returns null. Each setter serialises with a new `Gson` and saves with `apply()`.
 */
package com.jaldavex.hidok.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jaldavex.hidok.entity.Patient;
import com.jaldavex.hidok.entity.Reservation;
import com.jaldavex.hidok.entity.User;

public class SessionManager {

    private static final String PREFERENCE_NAME = "hidok";
    private static final String KEY_IS_LOG_IN = "isLoggedIn";
    private static final String KEY_USER = "user";
    private static final String KEY_LAST_PATIENT = "last_patient";
    private static final String KEY_LAST_RESERVATION = "last_reservation";
    private static final String KEY_LAST_RS = "last_rs";
    private static final String KEY_LAST_RSID = "last_rsid";

    private SharedPreferences preferences;

    public SessionManager(Context context) {
        // Bound to the "hidok" file, so these keys never clash with those of the default
        // preferences file.
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_IS_LOG_IN, isLoggedIn);
        editor.apply();
    }

    public boolean isLoggedIn() {
        // Defaults to false until `setLogin(true)` is stored.
        return preferences.getBoolean(KEY_IS_LOG_IN, false);
    }

    public User getUser() {
        String userString = preferences.getString(KEY_USER, "");
        // The empty default means the user was never saved, so this returns null; a stored object
        // is rebuilt field by field from its JSON.
        return !userString.equals("") ? new Gson().fromJson(userString, User.class) : null;
    }

    public void setUser(User user) {
        // Gson writes `null` as the text "null", and that text reads back as null in `getUser`.
        String userString = new Gson().toJson(user);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_USER, userString);
        editor.apply();
    }

    public Patient getLastPatient() {
        String userString = preferences.getString(KEY_LAST_PATIENT, "");
        // Same empty-means-null rule as `getUser`, applied to the stored patient JSON.
        return !userString.equals("") ? new Gson().fromJson(userString, Patient.class) : null;
    }

    public void setLastPatient(Patient patient) {
        String userString = new Gson().toJson(patient);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAST_PATIENT, userString);
        editor.apply();
    }


    public Reservation getLastReservation() {
        String userString = preferences.getString(KEY_LAST_RESERVATION, "");
        // Returns null when no reservation has been saved; otherwise the reservation is rebuilt
        // from its JSON.
        return !userString.equals("") ? new Gson().fromJson(userString, Reservation.class) : null;
    }

    public void setLastReservation(Reservation reservation) {
        String userString = new Gson().toJson(reservation);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAST_RESERVATION, userString);
        editor.apply();
    }

    public String getLastRs() {
        // Returns "" when no hospital name has been saved.
        return preferences.getString(KEY_LAST_RS, "");
    }

    public void setLastRs(String rs) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAST_RS, rs);
        editor.apply();
    }

    public String getLastRsId() {
        // Returns "" when no hospital id has been saved, kept apart from the name in
        // `KEY_LAST_RS`.
        return preferences.getString(KEY_LAST_RSID, "");
    }

    public void setLastRsId(String rsId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAST_RSID, rsId);
        editor.apply();
    }
}
