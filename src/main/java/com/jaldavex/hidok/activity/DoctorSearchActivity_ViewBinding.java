/*
 * Fills DoctorSearchActivity's view fields from a root view. It connects the treatment date field
 * and the submit button to the activity's pickDate and submit methods, passing the clicked view
 * along. Binding happens once in the constructor. unbind nulls every field it set and removes both
 * listeners, and a second unbind throws IllegalStateException. A missing id, or a view of a
 * different class, makes the constructor throw, so this class and the layout must change together.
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

public class DoctorSearchActivity_ViewBinding implements Unbinder {
  private DoctorSearchActivity target;

  /**
   * Kept so unbind can detach the date field's listener even after the activity's
   * treatmentDateinput has been nulled.
   */
  private View view7f0a00fe;

  /**
   * Plays the same role for the submit button's listener.
   */
  private View view7f0a02f6;

  /**
   * Uses the decor view as the root, which contains the form only after setContentView.
   */
  public DoctorSearchActivity_ViewBinding(DoctorSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DoctorSearchActivity_ViewBinding(final DoctorSearchActivity target, View source) {
    this.target = target;

    View view;
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", RelativeLayout.class);
    target.doctorInput = Utils.findRequiredViewAsType(source, R.id.autocomplete_doctor, "field 'doctorInput'", AutoCompleteTextView.class);
    target.doctorInputLayout = Utils.findRequiredViewAsType(source, R.id.label_autocomplete_doctor, "field 'doctorInputLayout'", TextInputLayout.class);
    target.layoutTxtBpjs = Utils.findRequiredViewAsType(source, R.id.LinearBpjs, "field 'layoutTxtBpjs'", LinearLayout.class);
    target.layDokterRS = Utils.findRequiredViewAsType(source, R.id.layDokterRS, "field 'layDokterRS'", LinearLayout.class);
    target.spesialisasi = Utils.findRequiredViewAsType(source, R.id.txtSpesialisasi, "field 'spesialisasi'", TextInputLayout.class);
    target.txtNoKartuRujukan = Utils.findRequiredViewAsType(source, R.id.no_bpjs, "field 'txtNoKartuRujukan'", EditText.class);
    // The cast to ClickToSelectEditText is checked here, so a layout that declares a different
    // class for this id fails at bind time.
    target.specializationInput = Utils.findRequiredViewAsType(source, R.id.autocomplete_specialization, "field 'specializationInput'", ClickToSelectEditText.class);
    // A single lookup supplies both the typed field and the view that receives the click listener.
    view = Utils.findRequiredView(source, R.id.edit_treatment_date, "field 'treatmentDateinput' and method 'pickDate'");
    target.treatmentDateinput = Utils.castView(view, R.id.edit_treatment_date, "field 'treatmentDateinput'", EditText.class);
    view7f0a00fe = view;
    // The debouncing listener drops a click that lands while a previous one is still being
    // handled, so pickDate is not entered twice from a double tap.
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
    // These three views get no click binding here, so unbind only has to clear their fields.
    target.btnQrCode = Utils.findRequiredViewAsType(source, R.id.btnQrCode, "field 'btnQrCode'", ImageButton.class);
    target.btnQrCodeBpjs = Utils.findRequiredViewAsType(source, R.id.btnBarcodeBpjs, "field 'btnQrCodeBpjs'", ImageButton.class);
    target.sliderLayout = Utils.findRequiredViewAsType(source, R.id.slider, "field 'sliderLayout'", SliderLayout.class);
  }

  @Override
  public void unbind() {
    DoctorSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingLayout = null;
    target.doctorInput = null;
    target.doctorInputLayout = null;
    target.layoutTxtBpjs = null;
    target.layDokterRS = null;
    target.spesialisasi = null;
    target.txtNoKartuRujukan = null;
    target.specializationInput = null;
    target.treatmentDateinput = null;
    target.submitButton = null;
    target.btnQrCode = null;
    target.btnQrCodeBpjs = null;
    target.sliderLayout = null;

    // The listeners are detached through the stored views because the matching activity fields
    // were nulled just above.
    view7f0a00fe.setOnClickListener(null);
    view7f0a00fe = null;
    view7f0a02f6.setOnClickListener(null);
    view7f0a02f6 = null;
  }
}
