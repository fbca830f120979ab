/*
 * Binds DoctorSearchCovidActivity's search form views into its fields and hooks the treatment date
 * field to pickDate and the submit button to submit. Compared with DoctorSearchActivity's binding,
 * it does not look up layDokterRS and adds layPeriksa and layPilihRS. Its layout must therefore
 * contain those two ids but need not contain layDokterRS. unbind nulls all fourteen fields,
 * detaches both listeners and throws if it is called a second time.
 */
package com.jaldavex.hidok.activity;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.component.ClickToSelectEditText;

public class DoctorSearchCovidActivity_ViewBinding implements Unbinder {
  private DoctorSearchCovidActivity target;

  /**
   * Holds the date field's view so its listener can still be removed once the activity field is
   * null.
   */
  private View view7f0a00fe;

  /**
   * Holds the submit button's view for the same reason.
   */
  private View view7f0a02f6;

  /**
   * Searches from the decor view, so the activity's content must already be set.
   */
  public DoctorSearchCovidActivity_ViewBinding(DoctorSearchCovidActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DoctorSearchCovidActivity_ViewBinding(final DoctorSearchCovidActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with its quoted field name when the id is absent or the view has the
    // wrong class, so errors show up at bind time rather than at first use.
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", RelativeLayout.class);
    target.doctorInput = Utils.findRequiredViewAsType(source, R.id.autocomplete_doctor, "field 'doctorInput'", AutoCompleteTextView.class);
    target.doctorInputLayout = Utils.findRequiredViewAsType(source, R.id.label_autocomplete_doctor, "field 'doctorInputLayout'", TextInputLayout.class);
    target.layoutTxtBpjs = Utils.findRequiredViewAsType(source, R.id.LinearBpjs, "field 'layoutTxtBpjs'", LinearLayout.class);
    target.spesialisasi = Utils.findRequiredViewAsType(source, R.id.txtSpesialisasi, "field 'spesialisasi'", TextInputLayout.class);
    target.txtNoKartuRujukan = Utils.findRequiredViewAsType(source, R.id.no_bpjs, "field 'txtNoKartuRujukan'", EditText.class);
    target.specializationInput = Utils.findRequiredViewAsType(source, R.id.autocomplete_specialization, "field 'specializationInput'", ClickToSelectEditText.class);
    // The same view fills treatmentDateinput and carries the pickDate listener, so one lookup
    // covers both.
    view = Utils.findRequiredView(source, R.id.edit_treatment_date, "field 'treatmentDateinput' and method 'pickDate'");
    target.treatmentDateinput = Utils.castView(view, R.id.edit_treatment_date, "field 'treatmentDateinput'", EditText.class);
    view7f0a00fe = view;
    // Clicks that arrive while a previous click is still being handled are ignored by the
    // debouncing listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickDate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_search_doctor, "field 'submitButton' and method 'submit'");
    target.submitButton = Utils.castView(view, R.id.submit_search_doctor, "field 'submitButton'", Button.class);
    view7f0a02f6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    target.btnQrCode = Utils.findRequiredViewAsType(source, R.id.btnQrCode, "field 'btnQrCode'", ImageButton.class);
    target.btnQrCodeBpjs = Utils.findRequiredViewAsType(source, R.id.btnBarcodeBpjs, "field 'btnQrCodeBpjs'", ImageButton.class);
    target.sliderLayout = Utils.findRequiredViewAsType(source, R.id.slider, "field 'sliderLayout'", SliderLayout.class);
    // These two layouts exist only in this binding, so any layout used with this activity must
    // provide both ids.
    target.layPeriksa = Utils.findRequiredViewAsType(source, R.id.layPeriksa, "field 'layPeriksa'", LinearLayout.class);
    // The field layPilihRS is paired with the layout id layRS, and renaming either side must keep
    // this pairing.
    target.layPilihRS = Utils.findRequiredViewAsType(source, R.id.layRS, "field 'layPilihRS'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DoctorSearchCovidActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means a repeated unbind stops at the guard above.
    this.target = null;

    target.loadingLayout = null;
    target.doctorInput = null;
    target.doctorInputLayout = null;
    target.layoutTxtBpjs = null;
    target.spesialisasi = null;
    target.txtNoKartuRujukan = null;
    target.specializationInput = null;
    target.treatmentDateinput = null;
    target.submitButton = null;
    target.btnQrCode = null;
    target.btnQrCodeBpjs = null;
    target.sliderLayout = null;
    target.layPeriksa = null;
    target.layPilihRS = null;

    // The stored views are needed here because treatmentDateinput and submitButton were already
    // nulled.
    view7f0a00fe.setOnClickListener(null);
    view7f0a00fe = null;
    view7f0a02f6.setOnClickListener(null);
    view7f0a02f6 = null;
  }
}
