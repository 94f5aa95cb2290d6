/*
 * Binds the paywall screen's views to a SubscriptionPaywallActivity. The constructor finds each
 * required view under a root, assigns 22 activity fields, and attaches six debounced click
 * listeners that forward to the activity's free-trial, continue, monthly, yearly, close and
 * restore handlers. Views that receive clicks are also retained in private fields so unbind can
 * remove their listeners. The layout must already be in place, because every lookup is required.
 * unbind may be called once; it nulls the same 22 fields and detaches the six listeners.
 */
package com.valvolio.app.ui.activities;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvolio.app.R;

public final class SubscriptionPaywallActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets this to null, so a second unbind call can be detected and
   * rejected.
   */
  private SubscriptionPaywallActivity target;

  private View view7f0900ba;

  private View view7f09008b;

  private View view7f0902bd;

  private View view7f0902ce;

  private View view7f090256;

  private View view7f090420;

  public SubscriptionPaywallActivity_ViewBinding(SubscriptionPaywallActivity target) {
    // Searches from the window's decor view, so setContentView must already have run; otherwise
    // the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public SubscriptionPaywallActivity_ViewBinding(final SubscriptionPaywallActivity target, View source) {
    this.target = target;

    View view;
    // One lookup feeds both the clFreeTrial field and onFreeTrialClick. castView throws, naming
    // the field, if the view is not a ConstraintLayout.
    view = Utils.findRequiredView(source, R.id.cl_freetrial, "field 'clFreeTrial' and method 'onFreeTrialClick'");
    target.clFreeTrial = Utils.castView(view, R.id.cl_freetrial, "field 'clFreeTrial'", ConstraintLayout.class);
    view7f0900ba = view;
    // The debouncing listener drops clicks on debounced views until the current click finishes, so
    // repeated taps call the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFreeTrialClick();
      }
    });
    // backgroundImage is display-only: it gets no listener and is not retained for unbind.
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.backgroundImage, "field 'backgroundImage'", ImageView.class);
    // btnPaywallContinue is typed as Button, so the layout view at this id must be a Button or
    // subclass, or castView throws at bind time.
    view = Utils.findRequiredView(source, R.id.btn_paywall_continue, "field 'btnPaywallContinue' and method 'onButtonPaywallContinueClick'");
    target.btnPaywallContinue = Utils.castView(view, R.id.btn_paywall_continue, "field 'btnPaywallContinue'", Button.class);
    view7f09008b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonPaywallContinueClick();
      }
    });
    target.ivTrialTick = Utils.findRequiredViewAsType(source, R.id.iv_trailtick, "field 'ivTrialTick'", ImageView.class);
    // Field names and ids differ here: headerLabel comes from tv_title, and the three bullet
    // fields come from the first, second and third comment ids. Renaming either side means
    // updating this mapping.
    target.headerLabel = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'headerLabel'", TextView.class);
    target.firstBullet = Utils.findRequiredViewAsType(source, R.id.tv_firstcomment, "field 'firstBullet'", TextView.class);
    target.secondBullet = Utils.findRequiredViewAsType(source, R.id.tv_secondcomment, "field 'secondBullet'", TextView.class);
    target.thirdBullet = Utils.findRequiredViewAsType(source, R.id.tv_thirdcomment, "field 'thirdBullet'", TextView.class);
    target.tvFreeTrailEnableText = Utils.findRequiredViewAsType(source, R.id.tv_freetrailenable_text, "field 'tvFreeTrailEnableText'", TextView.class);
    target.tvLastInfo = Utils.findRequiredViewAsType(source, R.id.tv_last_info, "field 'tvLastInfo'", TextView.class);
    target.tvRenewsAmount = Utils.findRequiredViewAsType(source, R.id.tv_renews_amount, "field 'tvRenewsAmount'", TextView.class);
    // Only the monthly row container gets a listener; the label, amount, subheader and badge
    // fields bound after it are assigned without click handling.
    view = Utils.findRequiredView(source, R.id.ll_monthlySubscription, "field 'llMonthlySubscription' and method 'onMonthlySubscriptionClick'");
    target.llMonthlySubscription = Utils.castView(view, R.id.ll_monthlySubscription, "field 'llMonthlySubscription'", LinearLayout.class);
    view7f0902bd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMonthlySubscriptionClick();
      }
    });
    target.tvMonthlySubscription = Utils.findRequiredViewAsType(source, R.id.tv_monthlySubscription, "field 'tvMonthlySubscription'", TextView.class);
    target.tvMonthlyAmount = Utils.findRequiredViewAsType(source, R.id.tv_monthlyAmount, "field 'tvMonthlyAmount'", TextView.class);
    target.tvMonthlySubHeader = Utils.findRequiredViewAsType(source, R.id.tv_monthlySubHeader, "field 'tvMonthlySubHeader'", TextView.class);
    target.tvMonthlyBadge = Utils.findRequiredViewAsType(source, R.id.tv_monthlyBadge, "field 'tvMonthlyBadge'", TextView.class);
    // The yearly row mirrors the monthly row: the container forwards clicks to
    // onYearlySubscriptionClick, and its four text fields are assigned without listeners.
    view = Utils.findRequiredView(source, R.id.ll_yearlySubscription, "field 'llYearlySubscription' and method 'onYearlySubscriptionClick'");
    target.llYearlySubscription = Utils.castView(view, R.id.ll_yearlySubscription, "field 'llYearlySubscription'", LinearLayout.class);
    view7f0902ce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYearlySubscriptionClick();
      }
    });
    target.tvYearlySubscription = Utils.findRequiredViewAsType(source, R.id.tv_yearlySubscription, "field 'tvYearlySubscription'", TextView.class);
    target.tvYearlyAmount = Utils.findRequiredViewAsType(source, R.id.tv_yearlyAmount, "field 'tvYearlyAmount'", TextView.class);
    target.tvYearlySubHeader = Utils.findRequiredViewAsType(source, R.id.tv_yearlySubHeader, "field 'tvYearlySubHeader'", TextView.class);
    target.tvYearlyBadge = Utils.findRequiredViewAsType(source, R.id.tv_yearlyBadge, "field 'tvYearlyBadge'", TextView.class);
    // clSubscriptions is only assigned and has no listener.
    target.clSubscriptions = Utils.findRequiredViewAsType(source, R.id.cl_subscriptions, "field 'clSubscriptions'", ConstraintLayout.class);
    // Close and restore have no activity field; their views are kept here only so unbind can
    // remove the listeners.
    view = Utils.findRequiredView(source, R.id.cv_close, "method 'onCloseClick'");
    view7f090256 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_restore, "method 'onRestoreClick'");
    view7f090420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRestoreClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target locally before clearing it so the activity's fields can still be nulled below.
    SubscriptionPaywallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw rather than touch released views.
    this.target = null;

    target.clFreeTrial = null;
    target.backgroundImage = null;
    target.btnPaywallContinue = null;
    target.ivTrialTick = null;
    target.headerLabel = null;
    target.firstBullet = null;
    target.secondBullet = null;
    target.thirdBullet = null;
    target.tvFreeTrailEnableText = null;
    target.tvLastInfo = null;
    target.tvRenewsAmount = null;
    target.llMonthlySubscription = null;
    target.tvMonthlySubscription = null;
    target.tvMonthlyAmount = null;
    target.tvMonthlySubHeader = null;
    target.tvMonthlyBadge = null;
    target.llYearlySubscription = null;
    target.tvYearlySubscription = null;
    target.tvYearlyAmount = null;
    target.tvYearlySubHeader = null;
    target.tvYearlyBadge = null;
    target.clSubscriptions = null;

    // Removing each listener drops the view's reference to the anonymous listener, which captures
    // the activity.
    view7f0900ba.setOnClickListener(null);
    view7f0900ba = null;
    view7f09008b.setOnClickListener(null);
    view7f09008b = null;
    view7f0902bd.setOnClickListener(null);
    view7f0902bd = null;
    view7f0902ce.setOnClickListener(null);
    view7f0902ce = null;
    view7f090256.setOnClickListener(null);
    view7f090256 = null;
    view7f090420.setOnClickListener(null);
    view7f090420 = null;
  }
}
