/*
 * Connects an AutographDetailActivity's view fields to widgets looked up by id and routes taps on
 * the back control to the activity's onBackButtonPressed; unbind undoes all of it. Construction
 * performs every lookup at once and fails if a required view is missing or has the wrong type.
 * Each binding can be unbound only once.
 */
package com.valvolio.app.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scu.miomin.shswiperefresh.core.SHSwipeRefreshLayout;
import com.valvolio.app.R;

public final class AutographDetailActivity_ViewBinding implements Unbinder {
  private AutographDetailActivity target;

  /**
   * Kept only so unbind can detach the click listener, since the activity holds no field for this
   * view.
   */
  private View ivBackView;

  /**
   * Uses the window's decor view as the search root, so the activity's content must already be set
   * before this runs.
   */
  public AutographDetailActivity_ViewBinding(AutographDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AutographDetailActivity_ViewBinding(final AutographDetailActivity target, View source) {
    this.target = target;

    View view;
    target.rlRecordVideo = Utils.findRequiredViewAsType(source, R.id.rl_eventrecordvideo, "field 'rlRecordVideo'", RecyclerView.class);
    target.rlLivesession = Utils.findRequiredViewAsType(source, R.id.rl_eventlivesession, "field 'rlLivesession'", RecyclerView.class);
    target.ivFirstBanner = Utils.findRequiredViewAsType(source, R.id.iv_firstbannerimage, "field 'ivFirstBanner'", ImageView.class);
    target.ivSecondBanner = Utils.findRequiredViewAsType(source, R.id.iv_secondbannerimage, "field 'ivSecondBanner'", ImageView.class);
    target.llWeblinkContent = Utils.findRequiredViewAsType(source, R.id.ll_weblink_content, "field 'llWeblinkContent'", LinearLayout.class);
    target.swiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'", SHSwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackButtonPressed'");
    ivBackView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // rapid double tap does not call the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    AutographDetailActivity target = this.target;
    // The target is nulled on the first call, so a second unbind reaches this throw instead of
    // clearing fields that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlRecordVideo = null;
    target.rlLivesession = null;
    target.ivFirstBanner = null;
    target.ivSecondBanner = null;
    target.llWeblinkContent = null;
    target.swiperefresh = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
