/*
 * Connects CommunityGifSearchActivity to its search layout: it stores the search root, the search
 * view and the GIF list in the activity's fields. It also routes taps on the back button and the
 * search card to the activity's handlers. unbind() clears those fields and detaches both
 * listeners.
 */
package com.valvolio.app.ui.activities;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvolio.app.R;

/**
 * Binding for the CommunityGifSearchActivity
 */
public final class CommunityGifSearchActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind(), which marks the binding as used up.
   */
  private CommunityGifSearchActivity target;

  private View backClickView;
  private View searchCardClickView;

  public CommunityGifSearchActivity_ViewBinding(CommunityGifSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any missing id or wrong view type throws during construction, naming the field in the message.
   */
  public CommunityGifSearchActivity_ViewBinding(final CommunityGifSearchActivity target, View source) {
    this.target = target;

    View view;
    target.clSearchRoot = Utils.findRequiredViewAsType(source, R.id.cl_searchRoot,
            "field 'clSearchRoot'", ConstraintLayout.class);
    // The field name differs from the id: searchView is bound to R.id.searchBar.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchBar,
            "field 'searchView'", SearchView.class);
    target.rlGifItems = Utils.findRequiredViewAsType(source, R.id.rl_gifItems,
        "field 'rlGifItems'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_back,
            "method 'onBackClick'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // The search card has a handler but no activity field, so searchCardClickView is the only
    // reference kept for unbind().
    view = Utils.findRequiredView(source, R.id.searchCardView,
            "method 'onSearchCardViewClick'");
    searchCardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchCardViewClick();
      }
    });
  }

  @Override
  public void unbind() {
    CommunityGifSearchActivity target = this.target;
    // A second unbind() throws here, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clSearchRoot = null;
    target.searchView = null;
    target.rlGifItems = null;

    // Detaching the listeners matters because each anonymous listener captures the activity.
    backClickView.setOnClickListener(null);
    backClickView = null;
    searchCardClickView.setOnClickListener(null);
    searchCardClickView = null;
  }
}
