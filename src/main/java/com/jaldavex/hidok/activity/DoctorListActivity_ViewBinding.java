/*
 * Finds the doctor list RecyclerView in the given root and stores it in the activity's
 * recyclerView field, and unbind nulls that field. The one-argument constructor searches the
 * window's decor view, so setContentView must run first, and a second unbind throws
 * IllegalStateException.
 */
package com.jaldavex.hidok.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldavex.hidok.R;

public class DoctorListActivity_ViewBinding implements Unbinder {
  private DoctorListActivity target;

  public DoctorListActivity_ViewBinding(DoctorListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DoctorListActivity_ViewBinding(DoctorListActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_doctor, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DoctorListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
