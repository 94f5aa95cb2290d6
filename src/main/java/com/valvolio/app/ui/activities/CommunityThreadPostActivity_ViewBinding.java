/*
 * Connects CommunityThreadPostActivity's fields and click handlers to the views of its
 * post-composing layout. That layout holds thread and poll cards, two image slots in custom scroll
 * views, a GIF picker, poll navigation and a camera or gallery dialog. The constructor looks up
 * each required view under the root, stores typed references in the activity and attaches
 * debounced listeners that forward taps to the activity's handlers. Every clicked view is also
 * kept in a private field, so unbind() can detach its listener. unbind() is valid once only.
 */
package com.valvolio.app.ui.activities;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvolio.app.R;
import com.valvolio.app.helper.imagecropperhelper.CustomScrollView;

/**
 * Binding for The CommunityThreadPostActivity
 */
public final class CommunityThreadPostActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; set to null by unbind(), and that null value is the guard against a
   * repeated call.
   */
  private CommunityThreadPostActivity target;

  /**
   * There are fourteen clickable views, one field each. Some of them, such as back, camera,
   * gallery, cancel and poll help, have no activity field, so these fields are the only way
   * unbind() can reach them.
   */
  private View addFirstImageClickView;
  private View addSecondImageClickView;
  private View gifClickView;
  private View keyboardClickView;
  private View pollBackwardClickView;
  private View pollForwardClickView;
  private View postClickView;
  private View searchClickView;
  private View backClickView;
  private View cameraTextClickView;
  private View galleryClickView;
  private View cancelClickView;
  private View cameraImageClickView;
  private View pollHelpClickView;

  /**
   * Searches from the window's decor view, so this constructor can only run after the activity's
   * content view has been set, or the first required lookup throws.
   */
  public CommunityThreadPostActivity_ViewBinding(CommunityThreadPostActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run in sequence, and the first missing or mistyped view throws IllegalStateException.
   * Any layout change that removes or retypes one of these ids breaks the activity when it binds.
   */
  public CommunityThreadPostActivity_ViewBinding(final CommunityThreadPostActivity target,
      View source) {
    this.target = target;

    View view;
    // The poll card and the thread card are both required, so the layout must contain both even if
    // only one is shown at a time.
    target.cardViewPoll = Utils.findRequiredViewAsType(source, R.id.card_view_poll,
            "field 'cardViewPoll'", CardView.class);
    target.cardViewThread = Utils.findRequiredViewAsType(source, R.id.card_view_thread,
            "field 'cardViewThread'", CardView.class);
    target.clBottomLayer = Utils.findRequiredViewAsType(source, R.id.cl_bottomlayer,
            "field 'clBottomLayer'", ConstraintLayout.class);
    target.clCameradialog = Utils.findRequiredViewAsType(source, R.id.cl_cameradialog,
            "field 'clCameradialog'", ConstraintLayout.class);
    // The type check is against the app's own CustomScrollView, so a plain ScrollView with this id
    // in the layout would fail the cast.
    target.csvFirstScrollView = Utils.findRequiredViewAsType(source, R.id.csv_firstscrollview,
            "field 'csvFirstScrollView'", CustomScrollView.class);
    target.csvSecondScrollView = Utils.findRequiredViewAsType(source, R.id.csv_secondscrollview,
            "field 'csvSecondScrollView'", CustomScrollView.class);
    target.etPollQuestion = Utils.findRequiredViewAsType(source, R.id.et_pollquestion,
            "field 'etPollQuestion'", EditText.class);
    target.etPost = Utils.findRequiredViewAsType(source, R.id.et_post,
            "field 'etPost'", EditText.class);
    target.llGifContainer = Utils.findRequiredViewAsType(source, R.id.ll_gifContainer,
            "field 'llGifContainer'", LinearLayout.class);
    target.plusPollLabel = Utils.findRequiredViewAsType(source, R.id.plusPollLabel,
        "field 'plusPollLabel'", TextView.class);
    target.rvGifcategories = Utils.findRequiredViewAsType(source, R.id.rv_gifcategories,
        "field 'rvGifcategories'", RecyclerView.class);
    target.rvGifItems = Utils.findRequiredViewAsType(source, R.id.rv_gifItems,
        "field 'rvGifItems'", RecyclerView.class);
    // Views that have both a field and a click method are found once, cast for the field, then
    // stored and given a listener; the description string names both, so the failure message says
    // which binding broke.
    view = Utils.findRequiredView(source, R.id.iv_addfirstimage,
            "field 'ivAddFirstImage' and method 'onFirstImageClick'");
    target.ivAddFirstImage = Utils.castView(view, R.id.iv_addfirstimage,
            "field 'ivAddFirstImage'", ImageView.class);
    addFirstImageClickView = view;
    // The listener captures the final target and calls it directly; debouncing drops repeat taps
    // that land together, so onFirstImageClick() isn't called twice in a row for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFirstImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_addsecondimage,
            "field 'ivAddSecondImage' and method 'onSecondImageClick'");
    target.ivAddSecondImage = Utils.castView(view, R.id.iv_addsecondimage,
        "field 'ivAddSecondImage'", ImageView.class);
    addSecondImageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSecondImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_gif,
            "field 'ivGif' and method 'onGifImageClick'");
    target.ivGif = Utils.castView(view, R.id.iv_gif,
        "field 'ivGif'", ImageView.class);
    gifClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGifImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_keyboard,
            "field 'ivKeyboard' and method 'onKeyboardImageClick'");
    target.ivKeyboard = Utils.castView(view, R.id.iv_keyboard,
        "field 'ivKeyboard'", ImageView.class);
    keyboardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeyboardImageClick();
      }
    });
    // The backward and forward poll arrows bind to separate handlers; each has its own field and
    // click view, released separately in unbind().
    view = Utils.findRequiredView(source, R.id.iv_pollbackward,
            "field 'ivPollBackward' and method 'onPollBackwardImageClick'");
    target.ivPollBackward = Utils.castView(view, R.id.iv_pollbackward,
        "field 'ivPollBackward'", ImageView.class);
    pollBackwardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPollBackwardImageClick();
      }
    });
    // The poll images use ids iv_firstimage and iv_secondimage under the field names
    // ivPollFirstImage and ivPollSecondImage; they get no listeners.
    target.ivPollFirstImage = Utils.findRequiredViewAsType(source, R.id.iv_firstimage,
        "field 'ivPollFirstImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_pollforward,
            "field 'ivPollForward' and method 'onPollForwardImageClick'");
    target.ivPollForward = Utils.castView(view, R.id.iv_pollforward,
            "field 'ivPollForward'", ImageView.class);
    pollForwardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPollForwardImageClick();
      }
    });
    target.ivPollSecondImage = Utils.findRequiredViewAsType(source, R.id.iv_secondimage,
        "field 'ivPollSecondImage'", ImageView.class);
    target.ivPostImage = Utils.findRequiredViewAsType(source, R.id.iv_post_image,
        "field 'ivPostImage'", ImageView.class);
    target.ivProfilePic = Utils.findRequiredViewAsType(source, R.id.iv_profilePic,
            "field 'ivProfilePic'", ImageView.class);
    // tvPost triggers onPostClick(); the handler reads the activity's bound fields, so it depends
    // on the binding being complete.
    view = Utils.findRequiredView(source, R.id.tv_post,
            "field 'tvPost' and method 'onPostClick'");
    target.tvPost = Utils.castView(view, R.id.tv_post,
        "field 'tvPost'", TextView.class);
    postClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPostClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search,
            "field 'tvSearch' and method 'onSearchClick'");
    target.tvSearch = Utils.castView(view, R.id.tv_search,
        "field 'tvSearch'", TextView.class);
    searchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClick();
      }
    });
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_username,
            "field 'tvUserName'", TextView.class);
    // Back is bound to a text view, R.id.tv_back, here, and only by method, so the activity has no
    // field for it.
    view = Utils.findRequiredView(source, R.id.tv_back,
            "method 'onBackClick'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // tv_camera and iv_camera are separate views with separate handlers: onCameraTextViewClick()
    // for the label and onCameraImageViewClick() for the icon.
    view = Utils.findRequiredView(source, R.id.tv_camera,
            "method 'onCameraTextViewClick'");
    cameraTextClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraTextViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_gallery,
            "method 'onGalleryClick'");
    galleryClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGalleryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel,
            "method 'onCancelClick'");
    cancelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_camera,
            "method 'onCameraImageViewClick'");
    cameraImageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraImageViewClick();
      }
    });
    // Poll help is bound only for its click, so pollHelpClickView is its only reference.
    view = Utils.findRequiredView(source, R.id.tv_pollhelp,
            "method 'onPollHelpClick'");
    pollHelpClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPollHelpClick();
      }
    });
  }

  /**
   * Reverses the constructor: it clears the activity's view fields and detaches each listener it
   * attached.
   */
  @Override
  public void unbind() {
    CommunityThreadPostActivity target = this.target;
    // this.target is cleared before anything else, so a second call throws here instead of
    // touching views that have already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity must not touch these fields after unbind(); they are nulled so it stops holding
    // references to the old view tree.
    target.cardViewPoll = null;
    target.cardViewThread = null;
    target.clBottomLayer = null;
    target.clCameradialog = null;
    target.csvFirstScrollView = null;
    target.csvSecondScrollView = null;
    target.etPollQuestion = null;
    target.etPost = null;
    target.llGifContainer = null;
    target.plusPollLabel = null;
    target.rvGifcategories = null;
    target.rvGifItems = null;
    target.ivAddFirstImage = null;
    target.ivAddSecondImage = null;
    target.ivGif = null;
    target.ivKeyboard = null;
    target.ivPollBackward = null;
    target.ivPollFirstImage = null;
    target.ivPollForward = null;
    target.ivPollSecondImage = null;
    target.ivPostImage = null;
    target.ivProfilePic = null;
    target.tvPost = null;
    target.tvSearch = null;
    target.tvUserName = null;

    // None of these click views can be null here, because construction would have thrown before
    // this binding existed. Removing each listener drops the anonymous listener's reference to the
    // activity.
    addFirstImageClickView.setOnClickListener(null);
    addFirstImageClickView = null;
    addSecondImageClickView.setOnClickListener(null);
    addSecondImageClickView = null;
    gifClickView.setOnClickListener(null);
    gifClickView = null;
    keyboardClickView.setOnClickListener(null);
    keyboardClickView = null;
    pollBackwardClickView.setOnClickListener(null);
    pollBackwardClickView = null;
    pollForwardClickView.setOnClickListener(null);
    pollForwardClickView = null;
    postClickView.setOnClickListener(null);
    postClickView = null;
    searchClickView.setOnClickListener(null);
    searchClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
    cameraTextClickView.setOnClickListener(null);
    cameraTextClickView = null;
    galleryClickView.setOnClickListener(null);
    galleryClickView = null;
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
    cameraImageClickView.setOnClickListener(null);
    cameraImageClickView = null;
    pollHelpClickView.setOnClickListener(null);
    pollHelpClickView = null;
  }
}
