/*
 * Connects a DoctorRecyclerAdapter.ViewHolder to its row layout. The constructor finds each
 * required view by ID and stores it in the holder's fields, and it routes card clicks to the
 * holder's onClick. unbind clears those fields and the listener again.
 */
package com.jaldavex.hidok.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldavex.hidok.R;

public class DoctorRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DoctorRecyclerAdapter.ViewHolder target;

  /**
   * The card view is kept so unbind can remove its click listener.
   */
  private View view7f0a00af;

  public DoctorRecyclerAdapter$ViewHolder_ViewBinding(final DoctorRecyclerAdapter.ViewHolder target,
                                                      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the ID is missing from the row; the quoted text names the field
    // in that error.
    view = Utils.findRequiredView(source, R.id.card_view_doctor_item, "field 'cardView' and method 'onClick'");
    target.cardView = Utils.castView(view, R.id.card_view_doctor_item, "field 'cardView'", CardView.class);
    view7f0a00af = view;
    // The debouncing listener ignores rapid repeat taps, so one burst of taps does not start
    // several fee requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.avatar = Utils.findRequiredViewAsType(source, R.id.image_doctor, "field 'avatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.text_doctor_name, "field 'name'", TextView.class);
    target.specialization = Utils.findRequiredViewAsType(source, R.id.text_doctor_specialization, "field 'specialization'", TextView.class);
    target.hospital = Utils.findRequiredViewAsType(source, R.id.text_hospital_name, "field 'hospital'", TextView.class);
  }

  @Override
  public void unbind() {
    DoctorRecyclerAdapter.ViewHolder target = this.target;
    // target is cleared first, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
    target.avatar = null;
    target.name = null;
    target.specialization = null;
    target.hospital = null;

    view7f0a00af.setOnClickListener(null);
    view7f0a00af = null;
  }
}
