/*
 * Connects ProfilePasienListActivity's swipeLayout and recyclerView fields to views and clears
 * them again. The one-argument constructor searches the window's decor view. Lookup fails if
 * either id is missing or of the wrong type.
 */
package com.jaldavex.hidok.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldavex.hidok.R;

public class ProfilePasienListActivity_ViewBinding implements Unbinder {
  private ProfilePasienListActivity target;

  public ProfilePasienListActivity_ViewBinding(ProfilePasienListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProfilePasienListActivity_ViewBinding(ProfilePasienListActivity target, View source) {
    this.target = target;

    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_history, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_history, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProfilePasienListActivity target = this.target;
    // Unbinding nulls target, so a second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.recyclerView = null;
  }
}
