/*
 * Fills HistoryActivity's view fields, which are text labels, images, a layout and one button,
 * from a root view, and unbind sets each of them back to null. No click handlers are attached
 * here, so unbind has no listeners to detach. Every lookup is required: a missing id or a view of
 * another class makes the constructor throw IllegalStateException.
 */
package com.jaldavex.hidok.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldavex.hidok.R;

public class HistoryActivity_ViewBinding implements Unbinder {
  private HistoryActivity target;

  /**
   * The window's decor view serves as the search root, so the content view must be set before
   * binding.
   */
  public HistoryActivity_ViewBinding(HistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HistoryActivity_ViewBinding(HistoryActivity target, View source) {
    this.target = target;

    // The quoted names only appear in the exception message raised when a lookup fails.
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", RelativeLayout.class);
    target.layoutTop = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'layoutTop'", LinearLayout.class);
    // The field namaPasien is paired with the layout id nama, so renaming either side means
    // updating this line.
    target.namaPasien = Utils.findRequiredViewAsType(source, R.id.nama, "field 'namaPasien'", TextView.class);
    target.dokter = Utils.findRequiredViewAsType(source, R.id.dokter, "field 'dokter'", TextView.class);
    target.layanan = Utils.findRequiredViewAsType(source, R.id.layanan, "field 'layanan'", TextView.class);
    target.rsName = Utils.findRequiredViewAsType(source, R.id.rsName, "field 'rsName'", TextView.class);
    target.tglTrs = Utils.findRequiredViewAsType(source, R.id.tglTrs, "field 'tglTrs'", TextView.class);
    target.qrcode = Utils.findRequiredViewAsType(source, R.id.qrcode, "field 'qrcode'", ImageView.class);
    target.imgCancel = Utils.findRequiredViewAsType(source, R.id.imgCancel, "field 'imgCancel'", ImageView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.btnBatal = Utils.findRequiredViewAsType(source, R.id.btnBatal, "field 'btnBatal'", Button.class);
  }

  @Override
  public void unbind() {
    HistoryActivity target = this.target;
    // Guards against a second unbind, which would otherwise null fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views once the binding is
    // released.
    target.loadingLayout = null;
    target.layoutTop = null;
    target.namaPasien = null;
    target.dokter = null;
    target.layanan = null;
    target.rsName = null;
    target.tglTrs = null;
    target.qrcode = null;
    target.imgCancel = null;
    target.imgBack = null;
    target.btnBatal = null;
  }
}
