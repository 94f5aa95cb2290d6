/*
 * Handles a tap on a comment author's picture. It reads the stored user profile and, when that
 * user differs from the comment's author, calls the holder's profile-pic callback with the model
 * and the profile's followAll flag.
 */
package com.valvolio.app.ui.adapters

import android.view.View
import com.valvolio.app.utils.PreferencesUtils

internal class CommentProfilePicClickListener(
    private val holder: CommunityThreadsDetailsRecyclerAdapter.ViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        val userProfile = PreferencesUtils.getUserProfile()
        if (userProfile != null) {
            // The !! throws if the model, its comment or the comment's user ID is null; nothing
            // happens if the stored profile is null.
            if (userProfile.nUserID != holder.communityThreadsDetailModel?.communityThreadComments?.nUserID!!) {
                if (userProfile.followAll) {
                    holder.onProfilePicClickListener(holder.communityThreadsDetailModel!!, true)
                } else {
                    holder.onProfilePicClickListener(holder.communityThreadsDetailModel!!, false)
                }
            }
        }
    }
}
