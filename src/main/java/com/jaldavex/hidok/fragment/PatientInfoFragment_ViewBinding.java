/*
 * Assigns the six TextView fields of PatientInfoFragment from a view tree by id and nulls them
 * again on unbind. The constructor does the binding and unbind undoes it; a second unbind throws.
 */
package com.jaldavex.hidok.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldavex.hidok.R;

public class PatientInfoFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; null marks the bindings as cleared.
   */
  private PatientInfoFragment target;

  public PatientInfoFragment_ViewBinding(PatientInfoFragment target, View source) {
    this.target = target;

    // Each lookup must find a view of the given type under the id; the quoted field name is used
    // in the failure message when it does not.
    target.patientName = Utils.findRequiredViewAsType(source, R.id.text_patient_name, "field 'patientName'", TextView.class);
    target.patientBirthDate = Utils.findRequiredViewAsType(source, R.id.text_patient_birth_date, "field 'patientBirthDate'", TextView.class);
    target.patientAddress = Utils.findRequiredViewAsType(source, R.id.text_patient_address, "field 'patientAddress'", TextView.class);
    target.patientPhone = Utils.findRequiredViewAsType(source, R.id.text_patient_phone, "field 'patientPhone'", TextView.class);
    target.patientBpjsIdNumber = Utils.findRequiredViewAsType(source, R.id.text_patient_bpjs_id_number, "field 'patientBpjsIdNumber'", TextView.class);
    target.patientBpjsRefference = Utils.findRequiredViewAsType(source, R.id.text_patient_bpjs_refference, "field 'patientBpjsRefference'", TextView.class);
  }

  @Override
  public void unbind() {
    PatientInfoFragment target = this.target;
    // Fails fast on a second call instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, so the binder no longer holds the fragment once unbind
    // returns.
    this.target = null;

    // Nulling the fields lets the fragment drop its old views while the fragment itself lives on.
    target.patientName = null;
    target.patientBirthDate = null;
    target.patientAddress = null;
    target.patientPhone = null;
    target.patientBpjsIdNumber = null;
    target.patientBpjsRefference = null;
  }
}
