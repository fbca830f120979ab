/*
 * Connects ReservationFormActivity's view fields and click handlers through ButterKnife's Unbinder
 * contract. The constructor finds each view under the given root, casts it into the target's
 * field, and attaches debounced listeners that forward clicks to pickDate, submit,
 * submitReservation2 and openInfoTarif. It keeps the four clickable views itself so that unbind
 * can detach their listeners. unbind then nulls every bound field and can run only once.
 */
package com.jaldavex.hidok.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaldavex.hidok.R;

public class ReservationFormActivity_ViewBinding implements Unbinder {
  private ReservationFormActivity target;

  /**
   * These views carry click listeners and are kept here so unbind can remove those listeners after
   * the target's fields are nulled.
   */
  private View birthDateBoundView;

  private View submitBoundView;

  private View cardBookingBoundView;

  private View cardVCBoundView;

  /**
   * The window's decor view is used as the lookup root, so any view in the activity's layout can
   * be found.
   */
  public ReservationFormActivity_ViewBinding(ReservationFormActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequired call throws if the ID is absent under source or if the view is not of the
   * given class. The quoted description names the field or method in that error.
   */
  public ReservationFormActivity_ViewBinding(final ReservationFormActivity target, View source) {
    this.target = target;

    View view;
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'patientName'", TextInputEditText.class);
    // The view is looked up once and then cast, because it serves both as a field and as the click
    // source for pickDate.
    view = Utils.findRequiredView(source, R.id.patient_birth_date, "field 'patientBithDate' and method 'pickDate'");
    target.patientBithDate = Utils.castView(view, R.id.patient_birth_date, "field 'patientBithDate'", EditText.class);
    birthDateBoundView = view;
    // DebouncingOnClickListener drops repeat clicks that come in before the first one has been
    // handled, so a double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickDate(p0);
      }
    });
    target.patientAddress = Utils.findRequiredViewAsType(source, R.id.patient_address, "field 'patientAddress'", TextInputEditText.class);
    target.labelAddress = Utils.findRequiredViewAsType(source, R.id.lbl_Address, "field 'labelAddress'", TextInputLayout.class);
    target.patientPhone = Utils.findRequiredViewAsType(source, R.id.patient_phone, "field 'patientPhone'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.submit_reservation, "field 'submitButton' and method 'submit'");
    target.submitButton = Utils.castView(view, R.id.submit_reservation, "field 'submitButton'", Button.class);
    submitBoundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    target.noBpjs = Utils.findRequiredViewAsType(source, R.id.no_bpjs, "field 'noBpjs'", TextInputEditText.class);
    target.noMr = Utils.findRequiredViewAsType(source, R.id.no_mr, "field 'noMr'", MaskedEditText.class);
    target.txtNote = Utils.findRequiredViewAsType(source, R.id.txtNote, "field 'txtNote'", TextView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", RelativeLayout.class);
    target.layoutVC = Utils.findRequiredViewAsType(source, R.id.lay_vc, "field 'layoutVC'", LinearLayout.class);
    // The booking card is wired to submitReservation2, while the submit button uses submit.
    view = Utils.findRequiredView(source, R.id.card_booking, "field 'cardBooking' and method 'submitReservation2'");
    target.cardBooking = Utils.castView(view, R.id.card_booking, "field 'cardBooking'", CardView.class);
    cardBookingBoundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitReservation2(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_vc, "field 'cardVC' and method 'openInfoTarif'");
    target.cardVC = Utils.castView(view, R.id.card_vc, "field 'cardVC'", CardView.class);
    cardVCBoundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openInfoTarif(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // target is read and nulled first, so a second unbind hits the null check and throws instead
    // of clearing twice.
    ReservationFormActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released while the activity object lives on. Reading
    // them after unbind gives a NullPointerException.
    target.patientName = null;
    target.patientBithDate = null;
    target.patientAddress = null;
    target.labelAddress = null;
    target.patientPhone = null;
    target.submitButton = null;
    target.noBpjs = null;
    target.noMr = null;
    target.txtNote = null;
    target.loadingLayout = null;
    target.layoutVC = null;
    target.cardBooking = null;
    target.cardVC = null;

    // Removing the listeners drops each view's reference to the activity, which the anonymous
    // listeners hold through target.
    birthDateBoundView.setOnClickListener(null);
    birthDateBoundView = null;
    submitBoundView.setOnClickListener(null);
    submitBoundView = null;
    cardBookingBoundView.setOnClickListener(null);
    cardBookingBoundView = null;
    cardVCBoundView.setOnClickListener(null);
    cardVCBoundView = null;
  }
}
