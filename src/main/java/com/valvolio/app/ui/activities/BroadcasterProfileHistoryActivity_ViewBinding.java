/*
 * Wires a BroadcasterProfileHistoryActivity to its layout. Seven view fields come from id lookups,
 * and three controls, follow, unfollow and close, forward debounced taps to the activity's handler
 * methods. The follow and unfollow views are stored on the activity and also kept here for
 * listener removal, while close is kept only here. unbind nulls every field, detaches the three
 * listeners and can run only once.
 */
package com.valvolio.app.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scu.miomin.shswiperefresh.core.SHSwipeRefreshLayout;
import com.valvolio.app.R;

public final class BroadcasterProfileHistoryActivity_ViewBinding implements Unbinder {
  private BroadcasterProfileHistoryActivity target;

  /**
   * These three references exist so unbind can remove the click listeners, and they are cleared
   * along with them.
   */
  private View tvFollowView;

  private View tvUnfollowView;

  private View closeView;

  public BroadcasterProfileHistoryActivity_ViewBinding(BroadcasterProfileHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BroadcasterProfileHistoryActivity_ViewBinding(
      final BroadcasterProfileHistoryActivity target, View source) {
    this.target = target;

    View view;
    target.swiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'", SHSwipeRefreshLayout.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    // A single lookup serves both the field and the click handler. castView then checks the type,
    // so a view with this id that is not a TextView fails with an exception that names the field.
    view = Utils.findRequiredView(source, R.id.tv_follow, "field 'tvFollow' and method 'onFollowClick'");
    target.tvFollow = Utils.castView(view, R.id.tv_follow, "field 'tvFollow'", TextView.class);
    tvFollowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_unfollow, "field 'tvUnfollow' and method 'onUnfollowClick'");
    target.tvUnfollow = Utils.castView(view, R.id.tv_unfollow, "field 'tvUnfollow'", TextView.class);
    tvUnfollowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnfollowClick();
      }
    });
    target.ivProfilePic = Utils.findRequiredViewAsType(source, R.id.iv_profilePic, "field 'ivProfilePic'", ImageView.class);
    target.rlProfilehistoryItems = Utils.findRequiredViewAsType(source, R.id.rl_profilehistoryItems, "field 'rlProfilehistoryItems'", RecyclerView.class);
    // Close has a handler but no activity field, so only the raw view is kept here.
    view = Utils.findRequiredView(source, R.id.close, "method 'onCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    BroadcasterProfileHistoryActivity target = this.target;
    // The target is nulled before the fields are cleared, so a second call throws instead of
    // touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swiperefresh = null;
    target.tvUsername = null;
    target.tvDescription = null;
    target.tvFollow = null;
    target.tvUnfollow = null;
    target.ivProfilePic = null;
    target.rlProfilehistoryItems = null;

    tvFollowView.setOnClickListener(null);
    tvFollowView = null;
    tvUnfollowView.setOnClickListener(null);
    tvUnfollowView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
