/*
 * Connects BpjsUploadFragment's twelve view fields to the views with matching ids in its inflated
 * layout, checking each view's type as it goes. The constructor does the lookups; unbind clears
 * every field and the target. Unbinding twice is rejected, because the target reference is the
 * only state and it is nulled on the first call.
 */
package com.jaldavex.hidok.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldavex.hidok.R;

public class BpjsUploadFragment_ViewBinding implements Unbinder {
  private BpjsUploadFragment target;

  /**
   * Each lookup throws an exception naming the field when the id is missing from the layout or the
   * view has another type, so a layout change is caught at bind time.
   */
  public BpjsUploadFragment_ViewBinding(BpjsUploadFragment target, View source) {
    this.target = target;

    target.imageBpjsRefference = Utils.findRequiredViewAsType(source, R.id.image_bpjs_refference, "field 'imageBpjsRefference'", ImageView.class);
    target.imageBpjsCard = Utils.findRequiredViewAsType(source, R.id.image_bpjs_card, "field 'imageBpjsCard'", ImageView.class);
    target.imageIdentityCard = Utils.findRequiredViewAsType(source, R.id.image_identity_card, "field 'imageIdentityCard'", ImageView.class);
    target.deleteBpjsRefference = Utils.findRequiredViewAsType(source, R.id.delete_bpjs_refference, "field 'deleteBpjsRefference'", ImageView.class);
    target.deleteBpjsCard = Utils.findRequiredViewAsType(source, R.id.delete_bpjs_card, "field 'deleteBpjsCard'", ImageView.class);
    target.deleteIdentityCard = Utils.findRequiredViewAsType(source, R.id.delete_identity_card, "field 'deleteIdentityCard'", ImageView.class);
    // The field name is spelled buttonBpjsReference while the id is button_bpjs_refference; ids
    // must match the layout exactly as written, whatever the field is called.
    target.buttonBpjsReference = Utils.findRequiredViewAsType(source, R.id.button_bpjs_refference, "field 'buttonBpjsReference'", ImageButton.class);
    target.buttonBpjsCard = Utils.findRequiredViewAsType(source, R.id.button_bpjs_card, "field 'buttonBpjsCard'", ImageButton.class);
    target.buttonIdentityCard = Utils.findRequiredViewAsType(source, R.id.button_identity_card, "field 'buttonIdentityCard'", ImageButton.class);
    // This id uses the spelling verified_bpjs_reference, unlike the other reference ids.
    target.verifiedBpjsReference = Utils.findRequiredViewAsType(source, R.id.verified_bpjs_reference, "field 'verifiedBpjsReference'", ImageButton.class);
    target.verifiedBpjsCard = Utils.findRequiredViewAsType(source, R.id.verified_bpjs_card, "field 'verifiedBpjsCard'", ImageButton.class);
    target.verifiedIdentityCard = Utils.findRequiredViewAsType(source, R.id.verified_identity_card, "field 'verifiedIdentityCard'", ImageButton.class);
  }

  @Override
  public void unbind() {
    BpjsUploadFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call hits the guard above.
    this.target = null;

    target.imageBpjsRefference = null;
    target.imageBpjsCard = null;
    target.imageIdentityCard = null;
    target.deleteBpjsRefference = null;
    target.deleteBpjsCard = null;
    target.deleteIdentityCard = null;
    target.buttonBpjsReference = null;
    target.buttonBpjsCard = null;
    target.buttonIdentityCard = null;
    target.verifiedBpjsReference = null;
    target.verifiedBpjsCard = null;
    target.verifiedIdentityCard = null;
  }
}
