/*
 * Binds a BroadcastTermsOfServiceActivity's web view field to the terms-and-policy view and its
 * close control to onCloseClick, using the activity's decor view as the default search root.
 * unbind clears the field and the listener, and it throws if called twice.
 */
package com.valvolio.app.ui.activities;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvolio.app.R;

public final class BroadcastTermsOfServiceActivity_ViewBinding implements Unbinder {
  private BroadcastTermsOfServiceActivity target;

  /**
   * Holds the close control so unbind can remove its listener; the activity keeps no field for it.
   */
  private View view2131296854;

  public BroadcastTermsOfServiceActivity_ViewBinding(BroadcastTermsOfServiceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BroadcastTermsOfServiceActivity_ViewBinding(final BroadcastTermsOfServiceActivity target,
      View source) {
    this.target = target;

    View view;
    target.wvTermsAndCondition = Utils.findRequiredViewAsType(source, R.id.wv_termsandpolicy, "field 'wvTermsAndCondition'", WebView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'onCloseClick'");
    view2131296854 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    BroadcastTermsOfServiceActivity target = this.target;
    // Because target is nulled right after this check, a repeated unbind always lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvTermsAndCondition = null;

    view2131296854.setOnClickListener(null);
    view2131296854 = null;
  }
}
