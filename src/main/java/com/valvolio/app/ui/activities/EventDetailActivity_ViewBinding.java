/*
 * Binds the event-detail screen's views to fields of EventDetailActivity and forwards clicks on
 * the second banner, the back icon and the ticket icon to the activity's handler methods. The
 * constructor finds each view once and keeps every clicked view in a private field. unbind clears
 * the activity's fields, then uses those private fields to detach the listeners, and it may run
 * only once.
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

public final class EventDetailActivity_ViewBinding implements Unbinder {

  private EventDetailActivity target;

  /**
   * Held so unbind can remove this view's listener; the activity keeps no field for the back and
   * ticket views.
   */
  private View viewf7a;

  private View view173;

  private View view837;

  public EventDetailActivity_ViewBinding(EventDetailActivity target) {
    // The decor view is the search root, so the content view must already be set or the required
    // lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public EventDetailActivity_ViewBinding(final EventDetailActivity target, View source) {
    this.target = target;

    View view;
    target.rlRecordVideo = Utils.findRequiredViewAsType(source, R.id.rl_eventrecordvideo, "field 'rlRecordVideo'", RecyclerView.class);
    target.rlLivesession = Utils.findRequiredViewAsType(source, R.id.rl_eventlivesession, "field 'rlLivesession'", RecyclerView.class);
    target.ivFirstBanner = Utils.findRequiredViewAsType(source, R.id.iv_firstbannerimage, "field 'ivFirstBanner'", ImageView.class);
    // One lookup serves both the field and the click handler. castView throws
    // IllegalStateException, quoting the description, if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_secondbannerimage, "field 'ivSecondBanner' and method 'onSecondBannerPressed'");
    target.ivSecondBanner = Utils.castView(view, R.id.iv_secondbannerimage, "field 'ivSecondBanner'", ImageView.class);
    viewf7a = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // quick double tap reaches onSecondBannerPressed only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSecondBannerPressed();
      }
    });
    target.llEventFullSchedule = Utils.findRequiredViewAsType(source, R.id.ll_eventfullschedule, "field 'llEventFullSchedule'", LinearLayout.class);
    target.vFullscheduleDivider = Utils.findRequiredView(source, R.id.v_fullschedule_divider, "field 'vFullscheduleDivider'");
    target.llWeblinkContent = Utils.findRequiredViewAsType(source, R.id.ll_weblink_content, "field 'llWeblinkContent'", LinearLayout.class);
    target.swiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'", SHSwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackButtonPressed'");
    view173 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_ticketicon, "method 'onTicketIconPressed'");
    view837 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTicketIconPressed();
      }
    });
  }

  @Override
  public void unbind() {
    EventDetailActivity target = this.target;
    // A second call fails here, since the first one left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlRecordVideo = null;
    target.rlLivesession = null;
    target.ivFirstBanner = null;
    target.ivSecondBanner = null;
    target.llEventFullSchedule = null;
    target.vFullscheduleDivider = null;
    target.llWeblinkContent = null;
    target.swiperefresh = null;

    // Each listener holds the activity, so detaching it stops these views from keeping the
    // activity reachable after unbind.
    viewf7a.setOnClickListener(null);
    viewf7a = null;
    view173.setOnClickListener(null);
    view173 = null;
    view837.setOnClickListener(null);
    view837 = null;
  }
}
