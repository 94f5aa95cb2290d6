/*
 * Binds the avatar update screen to an UpdateAvatarActivity. The constructor finds the set-avatar
 * button, the profile picture and a camera dialog container, stores them in the activity, and
 * attaches debounced listeners for set avatar, profile picture, close, remove, camera, gallery and
 * cancel that call the matching activity methods. Each clicked view is kept in a private field so
 * unbind can detach it. unbind nulls the three activity fields and may run only once.
 */
package com.valvolio.app.ui.activities;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvolio.app.R;

public final class UpdateAvatarActivity_ViewBinding implements Unbinder {
  private UpdateAvatarActivity target;

  private View view7f09008d;

  private View view7f09027e;

  private View view7f090256;

  private View view7f090282;

  private View view7f0903d0;

  private View view7f0903f4;

  private View view7f0903d1;

  public UpdateAvatarActivity_ViewBinding(UpdateAvatarActivity target) {
    // Uses the decor view as root, so the content view must be set before this is constructed.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateAvatarActivity_ViewBinding(final UpdateAvatarActivity target, View source) {
    this.target = target;

    View view;
    // castView throws if the view at btn_setavatar is not a Button, naming btnSetAvatar in the
    // message.
    view = Utils.findRequiredView(source, R.id.btn_setavatar, "field 'btnSetAvatar' and method 'onSetAvatarClick'");
    target.btnSetAvatar = Utils.castView(view, R.id.btn_setavatar, "field 'btnSetAvatar'", Button.class);
    view7f09008d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetAvatarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_profilepic, "field 'ivProfilePic' and method 'onProfilePicClick'");
    target.ivProfilePic = Utils.castView(view, R.id.iv_profilepic, "field 'ivProfilePic'", ImageView.class);
    view7f09027e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfilePicClick();
      }
    });
    // clCameraDialog is only assigned. The camera, gallery and cancel views are found by their own
    // ids below, not through this container.
    target.clCameraDialog = Utils.findRequiredViewAsType(source, R.id.cl_cameradialog, "field 'clCameraDialog'", ConstraintLayout.class);
    // The close view forwards to onBackClick; the activity holds no field for it, so only its
    // listener is tracked.
    view = Utils.findRequiredView(source, R.id.cv_close, "method 'onBackClick'");
    view7f090256 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_removepic, "method 'onRemoveClick'");
    view7f090282 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_camera, "method 'onCameraClick'");
    view7f0903d0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_gallery, "method 'onGalleryClick'");
    view7f0903f4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGalleryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onCancelClick'");
    view7f0903d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target locally, then clears the field so a repeated unbind throws.
    UpdateAvatarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSetAvatar = null;
    target.ivProfilePic = null;
    target.clCameraDialog = null;

    // Removing the listeners stops the views from holding the anonymous listeners and, through
    // them, the activity.
    view7f09008d.setOnClickListener(null);
    view7f09008d = null;
    view7f09027e.setOnClickListener(null);
    view7f09027e = null;
    view7f090256.setOnClickListener(null);
    view7f090256 = null;
    view7f090282.setOnClickListener(null);
    view7f090282 = null;
    view7f0903d0.setOnClickListener(null);
    view7f0903d0 = null;
    view7f0903f4.setOnClickListener(null);
    view7f0903f4 = null;
    view7f0903d1.setOnClickListener(null);
    view7f0903d1 = null;
  }
}
