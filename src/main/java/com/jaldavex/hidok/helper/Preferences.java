/*
 * Typed getters and setters over the app's default `SharedPreferences`, one key per value. Each
 * setter writes with `apply()`, which updates memory at once and saves to disk in the background.
 * Each getter returns a fixed default when the key is absent: "" for strings, 0 for the booking
 * int, true for first run and false for the privacy flag.
 */
package com.jaldavex.hidok.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
    /**
     * These strings are the stored key names; renaming one makes values saved under the old name
     * unreachable.
     */
    static final String KEY_FIRST_RUN_APP = "First Run";
    static final String KEY_PHONE_NUMBER = "Phone Number";
    static final String KEY_NAMA_DOKTER_RS = "Nama RS";
    static final String KEY_VERSION_APP = "com.jaldavex.hidok";
    static final String KEY_ID_PERIKSA = "Id Periksa";
    static final String KEY_TARIF_PERIKSA = "tarif covid";
    static final String KEY_IS_BOOKING = "booking sukses";
    static final String KEY_PRIVACY_HIDOK = "privacy_policy_hidok";
    static final String KEY_VA_NUMBER = "virtual account";
    static final String KEY_KODE_REG = "kode_reg";
    static final String KEY_TOKEN_FB = "kode_token";
    /**
     * Different from `KEY_NAMA_DOKTER_RS` ("Nama RS"), so `setNamaRS` and `setNamaDokterRS` store
     * separate values.
     */
    static final String KEY_NAMA_RS = "RS";


    /**
     * The default preferences file, separate from the private "hidok" file used by
     * `SessionManager`.
     */
    private static SharedPreferences getSharedPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
    //Fungsi First Run
    public static void setFirstRunApp(Context context, Boolean value){
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putBoolean(KEY_FIRST_RUN_APP, value);
        // `apply()` returns before the disk write finishes; reads in the same process already see
        // the new value.
        editor.apply();
    }
    public static Boolean getFirstRunApp(Context context){
        SharedPreferences preferences = getSharedPreference(context);
        // Defaults to true, so a fresh install reports a first run until `setFirstRunApp(false)`
        // is stored.
        return preferences.getBoolean(KEY_FIRST_RUN_APP, true);
    }
    //Fungsi Phone Number
    public static void setPhoneNumber(Context context, String value){
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putString(KEY_PHONE_NUMBER, value);
        editor.apply();
    }
    public static String getPhoneNumber(Context context){
        SharedPreferences preferences = getSharedPreference(context);
        // Returns "" when no number has been saved.
        return preferences.getString(KEY_PHONE_NUMBER, "");
    }
    //Fungsi Nama Dokter RS
    public static void setNamaDokterRS(Context context, String value){
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putString(KEY_NAMA_DOKTER_RS, value);
        editor.apply();
    }
    public static String getNamaDokterRS(Context context){
        SharedPreferences preferences = getSharedPreference(context);
        return preferences.getString(KEY_NAMA_DOKTER_RS, "");
    }
    //Fungsi Versi App
    public static void setVersiApp(Context context, String value){
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putString(KEY_VERSION_APP, value);
        editor.apply();
    }
    public static String getVersiApp(Context context){
        SharedPreferences preferences = getSharedPreference(context);
        // Returns "" when no version has been stored.
        return preferences.getString(KEY_VERSION_APP, "");
    }
    //Fungsi Id Periksa Covid
    public static void setIdPeriksaCovid(Context context, String value){
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putString(KEY_ID_PERIKSA, value);
        editor.apply();
    }
    public static String getIdPeriksaCovid(Context context){
        SharedPreferences preferences = getSharedPreference(context);
        return preferences.getString(KEY_ID_PERIKSA, "");
    }
    //Fungsi Tarif Periksa Covid
    public static void setTarifCovid(Context context, String value){
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putString(KEY_TARIF_PERIKSA, value);
        editor.apply();
    }
    public static String getTarifCovid(Context context){
        SharedPreferences preferences = getSharedPreference(context);
        // Stored and returned as a String, so callers must parse it themselves.
        return preferences.getString(KEY_TARIF_PERIKSA, "");
    }
    //Fungsi cek booking sukses
    public static void setEnumSuccsessBooking(Context context, int value){
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        // Stored as an int; reading this key with a string or boolean getter would throw
        // `ClassCastException`.
        editor.putInt(KEY_IS_BOOKING, value);
        editor.apply();
    }
    public static Integer getEnumSuccsessBooking(Context context){
        SharedPreferences preferences = getSharedPreference(context);
        // Returns 0 when nothing has been stored, boxed into an `Integer`.
        return preferences.getInt(KEY_IS_BOOKING, 0);
    }
    //Fungsi Privacy Policy Hidok
    public static void setPrivacyHidok(Context context, Boolean value){
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putBoolean(KEY_PRIVACY_HIDOK, value);
        editor.apply();
    }
    public static Boolean getPrivacyHidok(Context context){
        SharedPreferences preferences = getSharedPreference(context);
        // Defaults to false, so the policy counts as not accepted until `setPrivacyHidok(true)` is
        // stored.
        return preferences.getBoolean(KEY_PRIVACY_HIDOK, false);
    }
    //Fungsi Virtual Account
    public static void setVirtualAccount(Context context, String value){
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putString(KEY_VA_NUMBER, value);
        editor.apply();
    }
    public static String getVirtualAccount(Context context){
        SharedPreferences preferences = getSharedPreference(context);
        // Returns "" when no virtual account has been saved.
        return preferences.getString(KEY_VA_NUMBER, "");
    }
    //Fungsi Kode Reg
    public static void setKodeReg(Context context, String value){
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putString(KEY_KODE_REG, value);
        editor.apply();
    }
    public static String getKodeReg(Context context){
        SharedPreferences preferences = getSharedPreference(context);
        // Returns "" when no code has been saved.
        return preferences.getString(KEY_KODE_REG, "");
    }
    //Fungsi Token
    public static void setToken(Context context, String value){
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putString(KEY_TOKEN_FB, value);
        editor.apply();
    }
    public static String getToken(Context context){
        SharedPreferences preferences = getSharedPreference(context);
        // Returns "" until a token has been stored.
        return preferences.getString(KEY_TOKEN_FB, "");
    }
    //Fungsi Nama RS
    public static void setNamaRS(Context context, String value){
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putString(KEY_NAMA_RS, value);
        editor.apply();
    }
    public static String getNamaRS(Context context){
        SharedPreferences preferences = getSharedPreference(context);
        // Returns "" when no name has been saved.
        return preferences.getString(KEY_NAMA_RS, "");
    }
}
