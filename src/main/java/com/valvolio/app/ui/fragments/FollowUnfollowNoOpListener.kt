/*
 * Follow/unfollow click listener whose callback ignores the click and has no effect.
 */
package com.valvolio.app.ui.fragments

import com.valvolio.app.ui.dialogs.FollowUnfollowDialog

internal class FollowUnfollowNoOpListener : FollowUnfollowDialog.FollowUnfollowClickListener {
    override fun followUnfollow(isFollowing: Boolean) {}
}
