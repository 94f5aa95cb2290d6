/*
 * Connects CommunityCommentActivity's fields and click handlers to the views of its layout. Both
 * constructors look up every required view under a root view, store it in the activity's fields
 * and attach click listeners that call the activity's handler methods. Each clickable view is also
 * kept in a private field of this binding. unbind() must run only once, and it reverses the work:
 * it clears the activity's view fields, detaches every listener and drops the binding's own
 * references.
 */
package com.valvolio.app.ui.activities;

import android.support.constraint.ConstraintLayout;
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

/**
 * Binding for The CommunityCommentActivity
 */
public final class CommunityCommentActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the views and the clicks; it is set to null by unbind(), and that
   * null value is how a second unbind() is detected.
   */
  private CommunityCommentActivity target;

  /**
   * Each clickable view is kept here so unbind() can remove its listener, including views such as
   * camera, gallery, cancel and back that have no field on the activity.
   */
  private View gifClickView;
  private View keyboardClickView;
  private View searchClickView;
  private View sendClickView;
  private View cameraClickView;
  private View cameraTextClickView;
  private View galleryClickView;
  private View cancelClickView;
  private View backClickView;

  /**
   * Uses the window's decor view as the search root, so this only works after the activity has set
   * its content view; before that, the required lookups find nothing and throw.
   */
  public CommunityCommentActivity_ViewBinding(CommunityCommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Runs lookups in a fixed order and stops at the first one that fails, so a missing id leaves
   * the activity only partly bound.
   */
  public CommunityCommentActivity_ViewBinding(final CommunityCommentActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife's findRequiredViewAsType throws IllegalStateException if the id is missing or
    // the view is not the given class. The quoted description names the field in that message, so
    // every id listed here must exist in the layout with a matching type.
    target.clCameraDialog = Utils.findRequiredViewAsType(source, R.id.cl_cameradialog,
            "field 'clCameraDialog'", ConstraintLayout.class);
    target.clCommunityPoll = Utils.findRequiredViewAsType(source, R.id.cl_communitypoll,
            "field 'clCommunityPoll'", ConstraintLayout.class);
    target.clCommunityThread = Utils.findRequiredViewAsType(source, R.id.cl_communitythread,
            "field 'clCommunityThread'", ConstraintLayout.class);
    target.etCommentText = Utils.findRequiredViewAsType(source, R.id.et_commentText,
            "field 'etCommentText'", EditText.class);
    target.ivCommentImage = Utils.findRequiredViewAsType(source, R.id.iv_comment_image,
            "field 'ivCommentImage'", ImageView.class);
    target.ivFirstImage = Utils.findRequiredViewAsType(source, R.id.iv_firstimage,
        "field 'ivFirstImage'", ImageView.class);
    // When a view has both a field and a click handler, it is looked up once as a plain View, then
    // cast for the field, and the same object is kept in gifClickView for unbind().
    view = Utils.findRequiredView(source, R.id.iv_gif,
            "field 'ivGif' and method 'onGifClick'");
    target.ivGif = Utils.castView(view, R.id.iv_gif,
        "field 'ivGif'", ImageView.class);
    gifClickView = view;
    // The anonymous listener holds on to the final target, which is why unbind() has to detach it.
    // DebouncingOnClickListener ignores rapid repeat clicks, so onGifClick() runs once for a
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGifClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_keyboard,
            "field 'ivKeyboard' and method 'onKeyboardClick'");
    target.ivKeyboard = Utils.castView(view, R.id.iv_keyboard,
        "field 'ivKeyboard'", ImageView.class);
    keyboardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeyboardClick();
      }
    });
    // iv_firstimage and iv_secondimage are only displayed, so they get fields but no listeners.
    target.ivProfilePic = Utils.findRequiredViewAsType(source, R.id.iv_profilePic,
            "field 'ivProfilePic'", ImageView.class);
    target.ivSecondImage = Utils.findRequiredViewAsType(source, R.id.iv_secondimage,
        "field 'ivSecondImage'", ImageView.class);
    target.ivSubscriberbadge = Utils.findRequiredViewAsType(source, R.id.iv_subscriberbadge,
        "field 'ivSubscriberbadge'", ImageView.class);
    target.ivThreadImage = Utils.findRequiredViewAsType(source, R.id.iv_threadImage,
        "field 'ivThreadImage'", ImageView.class);
    target.llGifContainer = Utils.findRequiredViewAsType(source, R.id.ll_gifContainer,
            "field 'llGifContainer'", LinearLayout.class);
    target.rvGifcategories = Utils.findRequiredViewAsType(source, R.id.rv_gifcategories,
        "field 'rvGifcategories'", RecyclerView.class);
    target.rvGifItems = Utils.findRequiredViewAsType(source, R.id.rv_gifItems,
        "field 'rvGifItems'", RecyclerView.class);
    target.tvCreatedAt = Utils.findRequiredViewAsType(source, R.id.tv_createdAt,
            "field 'tvCreatedAt'", TextView.class);
    target.tvPollQuestion = Utils.findRequiredViewAsType(source, R.id.tv_pollquestion,
        "field 'tvPollQuestion'", TextView.class);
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
    view = Utils.findRequiredView(source, R.id.tv_send,
            "field 'tvSend' and method 'onSendClick'");
    target.tvSend = Utils.castView(view, R.id.tv_send,
        "field 'tvSend'", TextView.class);
    sendClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
    target.tvThreadBody = Utils.findRequiredViewAsType(source, R.id.tv_threadBody,
            "field 'tvThreadBody'", TextView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_username,
        "field 'tvUserName'", TextView.class);
    // Method-only binding: the activity has no field for iv_camera, so cameraClickView is the only
    // reference to it that is kept.
    view = Utils.findRequiredView(source, R.id.iv_camera,
            "method 'onCameraClick'");
    cameraClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraClick();
      }
    });
    // tv_camera is a different view from iv_camera and has its own handler, so a tap on the icon
    // and a tap on the label reach different methods.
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
    view = Utils.findRequiredView(source, R.id.iv_back,
            "method 'onBackClick'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  /**
   * Releases everything the constructor bound; after this call the binding can't be reused.
   */
  @Override
  public void unbind() {
    CommunityCommentActivity target = this.target;
    // Clearing this.target before any other work makes a repeated call fail fast here instead of
    // dereferencing views that have already been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity stop holding the old view tree; the activity must not
    // use these fields after unbind().
    target.clCameraDialog = null;
    target.clCommunityPoll = null;
    target.clCommunityThread = null;
    target.etCommentText = null;
    target.ivCommentImage = null;
    target.ivFirstImage = null;
    target.ivGif = null;
    target.ivKeyboard = null;
    target.ivProfilePic = null;
    target.ivSecondImage = null;
    target.ivSubscriberbadge = null;
    target.ivThreadImage = null;
    target.llGifContainer = null;
    target.rvGifcategories = null;
    target.rvGifItems = null;
    target.tvCreatedAt = null;
    target.tvPollQuestion = null;
    target.tvSearch = null;
    target.tvSend = null;
    target.tvThreadBody = null;
    target.tvUserName = null;

    // These references are all non-null at this point, because the constructor would have thrown
    // if any lookup had failed.
    gifClickView.setOnClickListener(null);
    gifClickView = null;
    keyboardClickView.setOnClickListener(null);
    keyboardClickView = null;
    searchClickView.setOnClickListener(null);
    searchClickView = null;
    sendClickView.setOnClickListener(null);
    sendClickView = null;
    cameraClickView.setOnClickListener(null);
    cameraClickView = null;
    cameraTextClickView.setOnClickListener(null);
    cameraTextClickView = null;
    galleryClickView.setOnClickListener(null);
    galleryClickView = null;
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
  }
}
