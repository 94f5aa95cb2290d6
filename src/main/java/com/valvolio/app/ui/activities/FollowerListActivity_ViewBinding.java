/*
 * Binds FollowerListActivity's view pager and tab layout to its fields and routes clicks on one
 * more view to onCloseClick. unbind reverses both steps and throws if it is called again.
 */
package com.valvolio.app.ui.activities;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvolio.app.R;
import com.valvolio.app.view.NonSwipeableViewPager;

public final class FollowerListActivity_ViewBinding implements Unbinder {

private FollowerListActivity target;

  private View view7f6;

public FollowerListActivity_ViewBinding(FollowerListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

public FollowerListActivity_ViewBinding( final FollowerListActivity target,View source) {
    this.target = target;

    View view;
      target.vpFollowerList = Utils.findRequiredViewAsType(source,R.id.vp_followerList, "field 'vpFollowerList'", NonSwipeableViewPager.class);
      target.tabFollowers = Utils.findRequiredViewAsType(source, R.id.tab_followers, "field 'tabFollowers'", TabLayout.class);
     // This view is found by a numeric resource id rather than an R.id name; it must still exist
     // under source, or findRequiredView throws.
     view = Utils.findRequiredView(source,2131296854, "method 'onCloseClick'");

        view7f6 = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCloseClick();
      }
    });
  }

@Override
  public void unbind() {
    FollowerListActivity target = this.target;
    if(target==null) throw new IllegalStateException("Bindings already cleared.");
    this.target=null;

      target.vpFollowerList = null;
      target.tabFollowers = null;
    // Detaching the listener drops its reference to the activity, so the view no longer keeps the
    // activity reachable.
    view7f6.setOnClickListener(null);

    view7f6 = null;
  }
}
