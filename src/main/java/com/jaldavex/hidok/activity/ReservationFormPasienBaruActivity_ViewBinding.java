/*
 * Butter Knife binding for ReservationFormPasienBaruActivity. The constructor finds each required
 * view in the source view, casts it and stores it in the activity's fields. It also attaches
 * debounced click listeners that call pickDate and submitReservation. unbind clears those fields
 * and listeners, and it may run only once per binding.
 */
package com.jaldavex.hidok.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.jaldavex.hidok.R;

/**
 * Binds views and click handlers on ReservationFormPasienBaruActivity; unbind reverses every step.
 */
public class ReservationFormPasienBaruActivity_ViewBinding implements Unbinder {
  private ReservationFormPasienBaruActivity target;

  private View birthDateBoundView;

  private View submitBoundView;

  public ReservationFormPasienBaruActivity_ViewBinding(ReservationFormPasienBaruActivity target) {
    // Binding against the window's decor view lets every id in the activity's content layout be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public ReservationFormPasienBaruActivity_ViewBinding(final ReservationFormPasienBaruActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is missing
    // from the layout. A layout mismatch therefore fails at bind time rather than as a later null.
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'patientName'", TextInputEditText.class);
    target.patientAddress = Utils.findRequiredViewAsType(source, R.id.patient_address, "field 'patientAddress'", TextInputEditText.class);
    target.patientPhone = Utils.findRequiredViewAsType(source, R.id.patient_phone, "field 'patientPhone'", TextInputEditText.class);
    // This view backs both a field and a click method. It is found once, cast separately, and kept
    // in birthDateBoundView so that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.patient_birth_date, "field 'patientBithDate' and method 'pickDate'");
    target.patientBithDate = Utils.castView(view, R.id.patient_birth_date, "field 'patientBithDate'", EditText.class);
    birthDateBoundView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so a quick double tap calls pickDate only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickDate(p0);
      }
    });
    target.noBpjs = Utils.findRequiredViewAsType(source, R.id.no_bpjs, "field 'noBpjs'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.submit_reservation, "field 'submitButton' and method 'submitReservation'");
    target.submitButton = Utils.castView(view, R.id.submit_reservation, "field 'submitButton'", Button.class);
    submitBoundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitReservation(p0);
      }
    });
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", RelativeLayout.class);
    target.noMr = Utils.findRequiredViewAsType(source, R.id.no_mr, "field 'noMr'", MaskedEditText.class);
  }

  @Override
  public void unbind() {
    ReservationFormPasienBaruActivity target = this.target;
    // A second unbind throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.patientName = null;
    target.patientAddress = null;
    target.patientPhone = null;
    target.patientBithDate = null;
    target.noBpjs = null;
    target.submitButton = null;
    target.loadingLayout = null;
    target.noMr = null;

    // Detaching the listeners drops their references to the activity, and nulling the views ends
    // this binding's hold on the view tree.
    birthDateBoundView.setOnClickListener(null);
    birthDateBoundView = null;
    submitBoundView.setOnClickListener(null);
    submitBoundView = null;
  }
}
