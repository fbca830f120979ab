/*
 * Connects DoctorInfoFragment's six views to their layout ids, checking each one's type. unbind
 * clears those fields and the target reference, and a second call throws because the target is
 * already null.
 */
package com.jaldavex.hidok.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldavex.hidok.R;

public class DoctorInfoFragment_ViewBinding implements Unbinder {
  private DoctorInfoFragment target;

  public DoctorInfoFragment_ViewBinding(DoctorInfoFragment target, View source) {
    this.target = target;

    // A missing id or a wrong view type throws here, naming the field.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.image_doctor, "field 'avatar'", ImageView.class);
    target.doctorName = Utils.findRequiredViewAsType(source, R.id.text_doctor_name, "field 'doctorName'", TextView.class);
    target.doctorSpecialization = Utils.findRequiredViewAsType(source, R.id.text_doctor_specialization, "field 'doctorSpecialization'", TextView.class);
    target.hospitalName = Utils.findRequiredViewAsType(source, R.id.text_hospital_name, "field 'hospitalName'", TextView.class);
    target.hospitalAddress = Utils.findRequiredViewAsType(source, R.id.text_hospital_address, "field 'hospitalAddress'", TextView.class);
    target.appointmentDate = Utils.findRequiredViewAsType(source, R.id.text_appointment_date, "field 'appointmentDate'", TextView.class);
  }

  @Override
  public void unbind() {
    DoctorInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind is caught by the guard above.
    this.target = null;

    target.avatar = null;
    target.doctorName = null;
    target.doctorSpecialization = null;
    target.hospitalName = null;
    target.hospitalAddress = null;
    target.appointmentDate = null;
  }
}
