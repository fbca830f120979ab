/*
 * Connects ReservationTelemedicineActivity's annotated fields and click handlers to views under a
 * root view, and undoes the connection on unbind. The one-argument constructor uses the window's
 * decor view as that root. Each required lookup throws if the id is missing or the view has the
 * wrong type, and its description string names the field in that error. The submit button, the
 * account label and the account row each forward clicks to submitReservation, openRek2 and
 * openRek.
 */
package com.jaldavex.hidok.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldavex.hidok.R;

public class ReservationTelemedicineActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, so a second unbind can be detected.
     */
    private ReservationTelemedicineActivity target;

    /**
     * The three clickable views are kept so unbind can remove their listeners.
     */
    private View view7f0a02f5;
    private View view7f0a0386;
    private View view7f0a01b7;

    public ReservationTelemedicineActivity_ViewBinding(ReservationTelemedicineActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ReservationTelemedicineActivity_ViewBinding(final ReservationTelemedicineActivity target, View source) {
        this.target = target;

        View view;
        target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.submit_reservation, "field 'submitButton' and method 'submitReservation'");
        target.submitButton = Utils.castView(view, R.id.submit_reservation, "field 'submitButton'", Button.class);
        view7f0a02f5 = view;
        // The debouncing listener ignores repeat clicks in quick succession, so a double tap does
        // not start two reservations.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submitReservation(p0);
            }
        });
        target.nama = Utils.findRequiredViewAsType(source, R.id.nama, "field 'nama'", TextView.class);
        target.tglLahir = Utils.findRequiredViewAsType(source, R.id.tglLahir, "field 'tglLahir'", TextView.class);
        target.alamat = Utils.findRequiredViewAsType(source, R.id.alamat, "field 'alamat'", TextView.class);
        target.telp = Utils.findRequiredViewAsType(source, R.id.telp, "field 'telp'", TextView.class);
        target.harga = Utils.findRequiredViewAsType(source, R.id.harga, "field 'harga'", TextView.class);
        view = Utils.findRequiredView(source, R.id.txtRek, "field 'txtNoRek' and method 'openRek2'");
        target.txtNoRek = Utils.castView(view, R.id.txtRek, "field 'txtNoRek'", TextView.class);
        view7f0a0386 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openRek2();
            }
        });
        view = Utils.findRequiredView(source, R.id.layRek, "field 'btnPilihRek' and method 'openRek'");
        target.btnPilihRek = Utils.castView(view, R.id.layRek, "field 'btnPilihRek'", LinearLayout.class);
        view7f0a01b7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openRek();
            }
        });
    }

    @Override
    public void unbind() {
        ReservationTelemedicineActivity target = this.target;
        // A second unbind throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loadingLayout = null;
        target.submitButton = null;
        target.nama = null;
        target.tglLahir = null;
        target.alamat = null;
        target.telp = null;
        target.harga = null;
        target.txtNoRek = null;
        target.btnPilihRek = null;

        // Removing the listeners drops the views' references to the activity through the anonymous
        // listeners.
        view7f0a02f5.setOnClickListener(null);
        view7f0a02f5 = null;
        view7f0a0386.setOnClickListener(null);
        view7f0a0386 = null;
        view7f0a01b7.setOnClickListener(null);
        view7f0a01b7 = null;
    }
}
