/*
 * Static helpers for SweetAlert dialogs: a warning with an OK button, a success message that can
 * also trigger Back, and a single shared progress dialog switched on and off by `loading`.
 * `warningVolley` maps Volley error text to user warnings by substring match.
 */
package com.jaldavex.hidok.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class AlertMessage {
    /**
     * One shared progress dialog. loading(true) while it shows keeps it, so an overlapping
     * request cannot leave one behind that no loading(false) reaches.
     */
    private static SweetAlertDialog pDialog;

    public static void warning(Context context, String pesan) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Oops...")
                .setContentText(pesan)
                .setConfirmButton("OK", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog
                                .dismissWithAnimation();
                    }
                })
                .show();
    }
    /**
     * When `onBackPress` is true, confirming dismisses the dialog and then calls `onBackPressed`
     * on the same activity, typically leaving the screen.
     */
    public static void success(final Activity mContext, String pesan, final Boolean onBackPress) {
        new SweetAlertDialog(mContext, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Berhasil")
                .setContentText(pesan)
                .setConfirmButton("OK", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        if(onBackPress){
                            mContext.onBackPressed();
                        }
                    }
                })
                .show();
    }
    /**
     * Pass true to show the progress dialog and false to hide it. Calls must be balanced by the
     * caller, because nothing here counts how many requests are running.
     */
    public static void loading(Context context, Boolean run){
        if(run){
            if (pDialog != null && pDialog.isShowing()) {
                return;
            }
            // The new dialog is bound to the given context; a later `loading(false)` dismisses it
            // whatever context it was called with.
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText("Loading");
            // Not cancelable, so only `loading(false)` can remove it.
            pDialog.setCancelable(false);
            pDialog.show();
        }else {
            // After dismissal the static reference is kept but reports not showing, so the next
            // `loading(true)` builds a fresh dialog.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
        }
    }
    /**
     * The two checks are independent, so text containing both markers shows two warnings, and text
     * containing neither shows none.
     */
    public static void warningVolley(Context context, String result) {

        if (result.indexOf("ServerError") > -1) {
            warning(context, "Server Sedang dalam perbaikan");
        }
            if (result.indexOf("NoConnectionError") > -1) {
                warning(context, "Jaringan internet bermasalah");
            }

        }
}
