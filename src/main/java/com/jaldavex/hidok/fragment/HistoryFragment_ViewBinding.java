/*
 * Binds HistoryFragment's ten view fields from an inflated layout by id, checking each view's
 * type, and clears them again on unbind.
 */
package com.jaldavex.hidok.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.jaldavex.hidok.R;

public class HistoryFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are set; nulled in unbind so that a second unbind is detected.
   */
  private HistoryFragment target;

  public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name appears in that error message.
    target.description = Utils.findRequiredViewAsType(source, R.id.item_detail_description, "field 'description'", TextView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.item_detail_header, "field 'header'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.item_detail_date, "field 'date'", TextView.class);
    target.bookingCode = Utils.findRequiredViewAsType(source, R.id.item_detail_booking_code, "field 'bookingCode'", TextView.class);
    target.deskripsi = Utils.findRequiredViewAsType(source, R.id.desc_kedatangan, "field 'deskripsi'", TextView.class);
    target.qrcode = Utils.findRequiredViewAsType(source, R.id.image_qrcode, "field 'qrcode'", ImageView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view_hospital, "field 'mapView'", MapView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar_history_item_detail, "field 'progressbar'", ProgressBar.class);
    target.layoutTop = Utils.findRequiredViewAsType(source, R.id.linier_layout_top, "field 'layoutTop'", LinearLayout.class);
    target.layoutBottom = Utils.findRequiredViewAsType(source, R.id.linier_layout_bottom, "field 'layoutBottom'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HistoryFragment target = this.target;
    // A second unbind fails here instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled, so the fragment holds no views after unbind.
    target.description = null;
    target.header = null;
    target.date = null;
    target.bookingCode = null;
    target.deskripsi = null;
    target.qrcode = null;
    target.mapView = null;
    target.progressbar = null;
    target.layoutTop = null;
    target.layoutBottom = null;
  }
}
