/*
 * Implements FollowUnfollowDialog's click callback with an empty body, so any choice passed in has
 * no effect.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.ui.dialogs.FollowUnfollowDialog

class CommunityFollowUnfollowListener : FollowUnfollowDialog.FollowUnfollowClickListener {
    override fun followUnfollow(isFollowing: Boolean) {
    }
}
