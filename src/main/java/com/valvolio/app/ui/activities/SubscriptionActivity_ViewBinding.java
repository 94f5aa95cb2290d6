/*
 * Binds the subscription screen's views and click handlers to a SubscriptionActivity, and later
 * releases them. The constructor looks up each required view under a root view and stores it in
 * the activity's fields. It attaches debounced click listeners that forward to the activity's
 * monthly, weekly, yearly, restore, close and continue handlers, and keeps each clicked view in a
 * private field so unbind can detach its listener. The layout must exist before construction.
 * unbind may run only once, after which the activity's bound fields are null.
 */
package com.valvolio.app.ui.activities;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvolio.app.R;

public final class SubscriptionActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private SubscriptionActivity target;

  private View view7f0902bd;

  private View view7f0902cd;

  private View view7f0902ce;

  private View view7f090420;

  private View view7f090256;

  private View view7f090085;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set or every required lookup fails.
   */
  public SubscriptionActivity_ViewBinding(SubscriptionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SubscriptionActivity_ViewBinding(final SubscriptionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, with the quoted description in its message, when the id is
    // missing or the view has another type, so a layout mismatch surfaces here at bind time
    // instead of as a later null.
    target.llAnimateView = Utils.findRequiredViewAsType(source, R.id.ll_animateview, "field 'llAnimateView'", LinearLayout.class);
    target.tvfreeTrial = Utils.findRequiredViewAsType(source, R.id.tv_freeTrial, "field 'tvfreeTrial'", TextView.class);
    target.tvweeklyAmount = Utils.findRequiredViewAsType(source, R.id.tv_weeklyAmount, "field 'tvweeklyAmount'", TextView.class);
    target.vv_firstdivider = Utils.findRequiredView(source, R.id.vv_firstdivider, "field 'vv_firstdivider'");
    target.vv_seconddivider = Utils.findRequiredView(source, R.id.vv_seconddivider, "field 'vv_seconddivider'");
    // The description names both the field and the method because this single view fills
    // ll_monthlySubscription and also receives the click handler.
    view = Utils.findRequiredView(source, R.id.ll_monthlySubscription, "field 'll_monthlySubscription' and method 'onMonthlyClick'");
    target.ll_monthlySubscription = Utils.castView(view, R.id.ll_monthlySubscription, "field 'll_monthlySubscription'", LinearLayout.class);
    view7f0902bd = view;
    // The debouncing listener ignores further clicks on debounced views until the current click
    // has been processed, so a fast double tap reaches onMonthlyClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMonthlyClick();
      }
    });
    target.ll_subscriptionrow = Utils.findRequiredViewAsType(source, R.id.ll_subscriptionrow, "field 'll_subscriptionrow'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_weeklySubscription, "field 'll_weeklySubscription' and method 'onWeeklyClick'");
    target.ll_weeklySubscription = Utils.castView(view, R.id.ll_weeklySubscription, "field 'll_weeklySubscription'", LinearLayout.class);
    view7f0902cd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeeklyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_yearlySubscription, "field 'll_yearlySubscription' and method 'onYearlyClick'");
    target.ll_yearlySubscription = Utils.castView(view, R.id.ll_yearlySubscription, "field 'll_yearlySubscription'", LinearLayout.class);
    view7f0902ce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYearlyClick();
      }
    });
    // Restore, close and continue are wired for clicks only; the activity has no field for them,
    // so unbind just removes their listeners.
    view = Utils.findRequiredView(source, R.id.tv_restore, "method 'onRestoreClick'");
    view7f090420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRestoreClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cv_close, "method 'onCloseClick'");
    view7f090256 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_continue, "method 'onContinueClick'");
    view7f090085 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local before clearing the field so the rest of the method can still null
    // the activity's fields.
    SubscriptionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else means a second unbind throws instead of touching views
    // that were already released.
    this.target = null;

    target.llAnimateView = null;
    target.tvfreeTrial = null;
    target.tvweeklyAmount = null;
    target.vv_firstdivider = null;
    target.vv_seconddivider = null;
    target.ll_monthlySubscription = null;
    target.ll_subscriptionrow = null;
    target.ll_weeklySubscription = null;
    target.ll_yearlySubscription = null;

    // Each anonymous listener captures the activity, so removing it stops the view from keeping
    // the activity reachable.
    view7f0902bd.setOnClickListener(null);
    view7f0902bd = null;
    view7f0902cd.setOnClickListener(null);
    view7f0902cd = null;
    view7f0902ce.setOnClickListener(null);
    view7f0902ce = null;
    view7f090420.setOnClickListener(null);
    view7f090420 = null;
    view7f090256.setOnClickListener(null);
    view7f090256 = null;
    view7f090085.setOnClickListener(null);
    view7f090085 = null;
  }
}
