/*
 * Handles a tap on a reply author's picture. When a stored profile exists and its user ID differs
 * from the comment's nUserID, it calls the holder's profile-pic callback with the model and the
 * followAll flag.
 */
package com.valvolio.app.ui.adapters

import android.view.View
import com.valvolio.app.utils.PreferencesUtils

internal class ReplyProfilePicClickListener(
    private val holder: CommunityThreadsDetailsRecyclerAdapter.ViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        val userProfile = PreferencesUtils.getUserProfile()
        if (userProfile != null) {
            // The !! throws if the model, its comment or that user ID is null.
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
