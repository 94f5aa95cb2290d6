/*
 * Handles a tap on a thread author's picture. Unlike the comment and reply versions, it compares
 * the stored user against the thread's nAuthorUserId and then passes the profile's followAll flag
 * to the holder's profile-pic callback.
 */
package com.valvolio.app.ui.adapters

import android.view.View
import com.valvolio.app.utils.PreferencesUtils

internal class ThreadProfilePicClickListener(
    private val holder: CommunityThreadsDetailsRecyclerAdapter.ViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        val userProfile = PreferencesUtils.getUserProfile()
        if (userProfile != null) {
            // Only react when the thread author is someone other than the current user
            if (userProfile.nUserID != holder.communityThreadsDetailModel?.communityThread!!.nAuthorUserId) {
                // The callback always receives the followAll value as read, true in this branch
                // and false in the other.
                if (userProfile.followAll) {
                    holder.onProfilePicClickListener(holder.communityThreadsDetailModel!!, true)
                } else {
                    holder.onProfilePicClickListener(holder.communityThreadsDetailModel!!, false)
                }
            }
        }
    }
}
