/*
 * Binds twenty-five views of the recorded-video playback screen to fields of
 * PlayRecordedVideoActivity, including two ExoPlayer PlayerView instances, and clears them in
 * unbind. No listeners are attached, so the binding stores only its target. Each lookup is
 * required: the constructor throws IllegalStateException when an id is absent or the view cannot
 * be cast to the class given, and the quoted field name appears in that message.
 */
package com.valvolio.app.ui.activities;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.valvolio.app.R;
import com.valvolio.app.view.BroadcasterFollowView;
import com.wang.avi.AVLoadingIndicatorView;

public final class PlayRecordedVideoActivity_ViewBinding implements Unbinder {

private PlayRecordedVideoActivity target;

public PlayRecordedVideoActivity_ViewBinding(PlayRecordedVideoActivity target) {
    // Uses the decor view as the root, so call it only after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

public PlayRecordedVideoActivity_ViewBinding( final PlayRecordedVideoActivity target,View source) {
    this.target = target;

      target.clRootView = Utils.findRequiredViewAsType(source,R.id.cl_rootview, "field 'clRootView'", ConstraintLayout.class);
      target.clRecordBroadcast = Utils.findRequiredViewAsType(source,R.id.cl_recordbroadcast, "field 'clRecordBroadcast'", ConstraintLayout.class);
      target.llGiftChatContainer = Utils.findRequiredViewAsType(source,R.id.ll_gift_chat_container, "field 'llGiftChatContainer'", LinearLayout.class);
      // Both player views come from the ExoPlayer UI library. This binding only finds them; no
      // player is attached to either here.
      target.exoPlayerView = Utils.findRequiredViewAsType(source,R.id.exo_player_view, "field 'exoPlayerView'", PlayerView.class);
      target.exoPlayerSubView = Utils.findRequiredViewAsType(source,R.id.exo_player_subview, "field 'exoPlayerSubView'", PlayerView.class);
      target.cardView = Utils.findRequiredViewAsType(source,R.id.card_view, "field 'cardView'", CardView.class);
      // llMainHead is bound as a ConstraintLayout, so the view with id ll_mainhead must be a
      // ConstraintLayout, whatever its prefix suggests.
      target.llMainHead = Utils.findRequiredViewAsType(source,R.id.ll_mainhead, "field 'llMainHead'", ConstraintLayout.class);
      // AVLoadingIndicatorView comes from the imported com.wang.avi library; the view under this
      // id must be of that class, and it is neither shown nor hidden here.
      target.progressIndicator = Utils.findRequiredViewAsType(source,R.id.progressindicator, "field 'progressIndicator'", AVLoadingIndicatorView.class);
      target.tvUsername = Utils.findRequiredViewAsType(source,R.id.tv_username, "field 'tvUsername'", TextView.class);
      target.tvStarCount = Utils.findRequiredViewAsType(source,R.id.tv_starcount, "field 'tvStarCount'", TextView.class);
      target.tvLikeCount = Utils.findRequiredViewAsType(source,R.id.tv_likecount, "field 'tvLikeCount'", TextView.class);
      target.vBroadcasterFollow = Utils.findRequiredViewAsType(source,R.id.v_broadcasterFollow, "field 'vBroadcasterFollow'", BroadcasterFollowView.class);
      target.clGiftAnimate = Utils.findRequiredViewAsType(source,R.id.cl_giftanimate, "field 'clGiftAnimate'", ConstraintLayout.class);
      // exo_previous and next are looked up like any other id and bound only as ImageViews. No
      // click handler is attached to them, and ivClose below likewise gets none here.
      target.ivExoPrevious = Utils.findRequiredViewAsType(source,R.id.exo_previous, "field 'ivExoPrevious'", ImageView.class);
      target.ivNext = Utils.findRequiredViewAsType(source,R.id.next, "field 'ivNext'", ImageView.class);
      target.ivProfilePic = Utils.findRequiredViewAsType(source,R.id.iv_profilepic, "field 'ivProfilePic'", ImageView.class);
      target.ivClose = Utils.findRequiredViewAsType(source,R.id.iv_close, "field 'ivClose'", ImageView.class);
      target.ivLike = Utils.findRequiredViewAsType(source,R.id.iv_like, "field 'ivLike'", ImageView.class);
      target.ivGiftedImage = Utils.findRequiredViewAsType(source, R.id.iv_giftedImage, "field 'ivGiftedImage'", ImageView.class);
      target.ivProfilepicGift = Utils.findRequiredViewAsType(source, R.id.iv_profilepicgift, "field 'ivProfilepicGift'", ImageView.class);
      target.ivPreviewImage = Utils.findRequiredViewAsType(source, R.id.iv_previewimage, "field 'ivPreviewImage'", ImageView.class);
      target.tvUsernameGift = Utils.findRequiredViewAsType(source, R.id.tv_usernamegift, "field 'tvUsernameGift'", TextView.class);
      target.tvGiftMessage = Utils.findRequiredViewAsType(source, R.id.tv_giftmessage, "field 'tvGiftMessage'", TextView.class);
      // The two RecyclerViews are only located; this binding sets no adapter or layout manager on
      // them.
      target.rvLiveGift = Utils.findRequiredViewAsType(source, R.id.rv_livegift, "field 'rvLiveGift'", RecyclerView.class);
      target.rvLiveMessage = Utils.findRequiredViewAsType(source, R.id.rv_livemessage, "field 'rvLiveMessage'", RecyclerView.class);
  }

@Override
  public void unbind() {
    // The local copy keeps the activity reachable for the nulling below once the field is cleared.
    PlayRecordedVideoActivity target = this.target;
    // A second unbind throws because target is already null.
    if(target==null) throw new IllegalStateException("Bindings already cleared.");
    this.target=null;

      // Nulls the same twenty-five fields the constructor set, so the activity no longer holds
      // views. A field added above needs its own line here.
      target.clRootView = null;
      target.clRecordBroadcast = null;
      target.llGiftChatContainer = null;
      target.exoPlayerView = null;
      target.exoPlayerSubView = null;
      target.cardView = null;
      target.llMainHead = null;
      target.progressIndicator = null;
      target.tvUsername = null;
      target.tvStarCount = null;
      target.tvLikeCount = null;
      target.vBroadcasterFollow = null;
      target.clGiftAnimate = null;
      target.ivExoPrevious = null;
      target.ivNext = null;
      target.ivProfilePic = null;
      target.ivClose = null;
      target.ivLike = null;
      target.ivGiftedImage = null;
      target.ivProfilepicGift = null;
      target.ivPreviewImage = null;
      target.tvUsernameGift = null;
      target.tvGiftMessage = null;
      target.rvLiveGift = null;
      target.rvLiveMessage = null;
  }
}
