/*
 * Looks up the doctor screen's views in a root view and stores each one in a field of the given
 * DoctorActivity. It also wires the two floating buttons to the activity's fabGotoStartClicked and
 * fabGotoEndClicked handlers. The constructor does all the binding in one pass, and unbind
 * reverses it by clearing every field it filled and detaching both click listeners. Each lookup
 * goes through ButterKnife's Utils, which throws if an id is absent or the view has a different
 * class, so the layout and these fields must change together.
 */
package com.jaldavex.hidok.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaldavex.hidok.R;

public class DoctorActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null here marks the binding as already
   * released.
   */
  private DoctorActivity target;

  /**
   * Kept so unbind can detach the go-to-start listener after the activity's fabScheduleToStart
   * field has been nulled.
   */
  private View view7f0a0116;

  private View view7f0a0115;

  /**
   * Searches from the window's decor view, so the activity must call setContentView before this
   * runs or every required lookup fails.
   */
  public DoctorActivity_ViewBinding(DoctorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DoctorActivity_ViewBinding(final DoctorActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text only feeds the exception message when the view is missing or has the wrong
    // type.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.pageLayout = Utils.findRequiredViewAsType(source, R.id.page_layout, "field 'pageLayout'", RelativeLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.doctorInfoLayout = Utils.findRequiredViewAsType(source, R.id.doctor_info_layout, "field 'doctorInfoLayout'", LinearLayout.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.image_doctor, "field 'avatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.text_doctor_name, "field 'name'", TextView.class);
    target.profile = Utils.findRequiredViewAsType(source, R.id.text_doctor_profile, "field 'profile'", TextView.class);
    target.specialization = Utils.findRequiredViewAsType(source, R.id.text_doctor_specialization, "field 'specialization'", TextView.class);
    target.hospitalName = Utils.findRequiredViewAsType(source, R.id.text_hospital_name, "field 'hospitalName'", TextView.class);
    target.hospitalAddress = Utils.findRequiredViewAsType(source, R.id.text_hospital_address, "field 'hospitalAddress'", TextView.class);
    target.hospitalPhone = Utils.findRequiredViewAsType(source, R.id.text_hospital_phone, "field 'hospitalPhone'", TextView.class);
    target.hospitalMap = Utils.findRequiredViewAsType(source, R.id.map_view_hospital, "field 'hospitalMap'", MapView.class);
    target.recyclerSchedule = Utils.findRequiredViewAsType(source, R.id.recycler_view_schedule, "field 'recyclerSchedule'", RecyclerView.class);
    // One lookup as a plain View serves both the typed field and the click binding below, so the
    // message names both uses.
    view = Utils.findRequiredView(source, R.id.fab_goto_start, "field 'fabScheduleToStart' and method 'fabGotoStartClicked'");
    target.fabScheduleToStart = Utils.castView(view, R.id.fab_goto_start, "field 'fabScheduleToStart'", FloatingActionButton.class);
    view7f0a0116 = view;
    // ButterKnife's debouncing listener ignores a click that arrives while an earlier one is still
    // being handled, so a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabGotoStartClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_goto_end, "field 'fabScheduleToEnd' and method 'fabGotoEndClicked'");
    target.fabScheduleToEnd = Utils.castView(view, R.id.fab_goto_end, "field 'fabScheduleToEnd'", FloatingActionButton.class);
    view7f0a0115 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabGotoEndClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DoctorActivity target = this.target;
    // A second unbind fails fast here instead of touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields are nulled makes any later unbind call hit the
    // guard above.
    this.target = null;

    target.swipeLayout = null;
    target.pageLayout = null;
    target.scrollView = null;
    target.doctorInfoLayout = null;
    target.avatar = null;
    target.name = null;
    target.profile = null;
    target.specialization = null;
    target.hospitalName = null;
    target.hospitalAddress = null;
    target.hospitalPhone = null;
    target.hospitalMap = null;
    target.recyclerSchedule = null;
    target.fabScheduleToStart = null;
    target.fabScheduleToEnd = null;

    // The listeners are removed through the stored views because the matching activity fields were
    // nulled just above, and each anonymous listener holds the activity.
    view7f0a0116.setOnClickListener(null);
    view7f0a0116 = null;
    view7f0a0115.setOnClickListener(null);
    view7f0a0115 = null;
  }
}
