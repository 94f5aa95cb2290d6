/*
 * Binds thirty views of the live-session audience screen to fields of LiveSessionAudienceActivity
 * and clears them again in unbind. No click handlers are attached here, so the binding keeps only
 * its target and needs no per-view fields. Every lookup is required: a missing id, or a view that
 * cannot be cast to the class given, makes the constructor throw IllegalStateException naming the
 * field from its description string.
 */
package com.valvolio.app.ui.activities;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvolio.app.R;
import com.valvolio.app.view.BroadcasterFollowView;

public final class LiveSessionAudienceActivity_ViewBinding implements Unbinder {

/**
 * Set in the constructor and nulled by the first unbind; a null value is what marks the binding as
 * cleared.
 */
private LiveSessionAudienceActivity target;

public LiveSessionAudienceActivity_ViewBinding(LiveSessionAudienceActivity target) {
    // Searches from the window's decor view, so it must run after the activity's content view is
    // set.
    this(target, target.getWindow().getDecorView());
  }

public LiveSessionAudienceActivity_ViewBinding(LiveSessionAudienceActivity target,View source) {
    this.target = target;

      // The class argument is the type the view is cast to. Both video containers are bound as
      // SurfaceView, so the layout must hold SurfaceViews under these ids.
      target.flVideoViewContainer = Utils.findRequiredViewAsType(source,R.id.fl_video_view_container, "field 'flVideoViewContainer'", SurfaceView.class);
      target.flSecondVideoViewContainer = Utils.findRequiredViewAsType(source,R.id.fl_second_video_view_container, "field 'flSecondVideoViewContainer'", SurfaceView.class);
      // These lookups, like those for cl_getstar and cl_giftanimate, expect ConstraintLayout
      // views.
      target.clSurfaceViewContainer = Utils.findRequiredViewAsType(source,R.id.cl_surface_view_container, "field 'clSurfaceViewContainer'", ConstraintLayout.class);
      target.clSurfaceViewParent = Utils.findRequiredViewAsType(source,R.id.cl_surfaceviewparent, "field 'clSurfaceViewParent'", ConstraintLayout.class);
      target.clRootView = Utils.findRequiredViewAsType(source,R.id.cl_mainlayout, "field 'clRootView'", ConstraintLayout.class);
      target.clMainHead = Utils.findRequiredViewAsType(source,R.id.cl_mainhead, "field 'clMainHead'", ConstraintLayout.class);
      target.clToolbarHeader = Utils.findRequiredViewAsType(source,R.id.cl_toolbar_header, "field 'clToolbarHeader'", ConstraintLayout.class);
      target.llChat = Utils.findRequiredViewAsType(source,R.id.ll_chat, "field 'llChat'", LinearLayout.class);
      target.llGiftGrid = Utils.findRequiredViewAsType(source,R.id.ll_giftgrid, "field 'llGiftGrid'", LinearLayout.class);
      target.clGetStar = Utils.findRequiredViewAsType(source,R.id.cl_getstar, "field 'clGetStar'", ConstraintLayout.class);
      target.clGiftAnimate = Utils.findRequiredViewAsType(source,R.id.cl_giftanimate, "field 'clGiftAnimate'", ConstraintLayout.class);
      target.llNewMessageCount = Utils.findRequiredViewAsType(source,R.id.ll_newmsgcount, "field 'llNewMessageCount'", LinearLayout.class);
      // BroadcasterFollowView is a class from this app's own view package; the view under this id
      // must be of that class or a subclass of it.
      target.vBroadcasterFollow = Utils.findRequiredViewAsType(source,R.id.v_broadcasterFollow, "field 'vBroadcasterFollow'", BroadcasterFollowView.class);
      // The three RecyclerViews are only located here; this binding sets no adapter or layout
      // manager on them.
      target.rvGiftGrid = Utils.findRequiredViewAsType(source,R.id.rv_giftgrid, "field 'rvGiftGrid'", RecyclerView.class);
      target.rvLiveGift = Utils.findRequiredViewAsType(source,R.id.rv_livegift, "field 'rvLiveGift'", RecyclerView.class);
      target.rvLiveMessage = Utils.findRequiredViewAsType(source,R.id.rv_livemessage, "field 'rvLiveMessage'", RecyclerView.class);
      // Only located; no text watcher or listener is added to the chat field here.
      target.etChat = Utils.findRequiredViewAsType(source,R.id.et_chat, "field 'etChat'", EditText.class);
      target.tvUsername = Utils.findRequiredViewAsType(source,R.id.tv_username, "field 'tvUsername'", TextView.class);
      target.tvLikeCount = Utils.findRequiredViewAsType(source,R.id.tv_likecount, "field 'tvLikeCount'", TextView.class);
      target.tvTotalStars = Utils.findRequiredViewAsType(source,R.id.tv_totalstars, "field 'tvTotalStars'", TextView.class);
      target.tvGiftMessage = Utils.findRequiredViewAsType(source,R.id.tv_giftmessage, "field 'tvGiftMessage'", TextView.class);
      target.tvUsernameGift = Utils.findRequiredViewAsType(source,R.id.tv_usernamegift, "field 'tvUsernameGift'", TextView.class);
      target.tvNewMsgCount = Utils.findRequiredViewAsType(source,R.id.tv_newmsgcount, "field 'tvNewMsgCount'", TextView.class);
      // No click listener is attached to any of these image views in this binding.
      target.ivGift = Utils.findRequiredViewAsType(source,R.id.iv_gift, "field 'ivGift'", ImageView.class);
      target.ivLike = Utils.findRequiredViewAsType(source,R.id.iv_like, "field 'ivLike'", ImageView.class);
      target.ivProfilePic = Utils.findRequiredViewAsType(source,R.id.iv_profilepic, "field 'ivProfilePic'", ImageView.class);
      target.ivSubviewCamera = Utils.findRequiredViewAsType(source,R.id.iv_subviewcamera, "field 'ivSubviewCamera'", ImageView.class);
      target.ivGiftedImage = Utils.findRequiredViewAsType(source,R.id.iv_giftedImage, "field 'ivGiftedImage'", ImageView.class);
      target.ivMultiStreamRequest = Utils.findRequiredViewAsType(source,R.id.iv_multistream_request, "field 'ivMultiStreamRequest'", ImageView.class);
      target.ivProfilepicGift = Utils.findRequiredViewAsType(source,R.id.iv_profilepicgift, "field 'ivProfilepicGift'", ImageView.class);
  }

@Override
  public void unbind() {
    // Copies target into a local before clearing the field, so the lines below can still reach the
    // activity.
    LiveSessionAudienceActivity target = this.target;
    // Calling unbind twice throws, since the first call left target null.
    if(target==null) throw new IllegalStateException("Bindings already cleared.");
    this.target=null;

      // Each field set in the constructor is nulled so the activity stops referencing views after
      // unbind. A field added to the constructor needs a matching line here.
      target.flVideoViewContainer = null;
      target.flSecondVideoViewContainer = null;
      target.clSurfaceViewContainer = null;
      target.clSurfaceViewParent = null;
      target.clRootView = null;
      target.clMainHead = null;
      target.clToolbarHeader = null;
      target.llChat = null;
      target.llGiftGrid = null;
      target.clGetStar = null;
      target.clGiftAnimate = null;
      target.llNewMessageCount = null;
      target.vBroadcasterFollow = null;
      target.rvGiftGrid = null;
      target.rvLiveGift = null;
      target.rvLiveMessage = null;
      target.etChat = null;
      target.tvUsername = null;
      target.tvLikeCount = null;
      target.tvTotalStars = null;
      target.tvGiftMessage = null;
      target.tvUsernameGift = null;
      target.tvNewMsgCount = null;
      target.ivGift = null;
      target.ivLike = null;
      target.ivProfilePic = null;
      target.ivSubviewCamera = null;
      target.ivGiftedImage = null;
      target.ivMultiStreamRequest = null;
      target.ivProfilepicGift = null;
  }
}
