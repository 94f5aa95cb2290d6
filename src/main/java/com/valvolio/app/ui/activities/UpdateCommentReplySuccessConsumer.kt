/*
 * Completes a reply post by filling the returned CommunityThreadComments with the user's name and
 * avatar, the typed comment text and the activity's imageUrl. It then returns that object as the
 * RESULT_OK activity result under the key CommunityThreadCommentsReply and closes the activity.
 * Unlike UpdateCommentSuccessConsumer, it finishes the activity even when data is null.
 */
package com.valvolio.app.ui.activities

import android.app.Activity
import android.content.Intent

import com.valvolio.app.models.CommunityThreadComments
import com.valvolio.app.models.UserProfile

import io.reactivex.functions.Consumer

import java.io.Serializable

import okhttp3.MultipartBody

internal class UpdateCommentReplySuccessConsumer(val userProfile: UserProfile,
                                                 val communityThreadComments: CommunityThreadComments?,
                                                 val activity: CommunityCommentActivity,
                                                 val commentText: String,
                                                 val uploadBody: MultipartBody.Part?) :
        Consumer<CommunityThreadComments> {
    override fun accept(data: CommunityThreadComments?) {

        data?.let {
            // A null sUserName throws NullPointerException here, before any field of data is
            // changed and before any result is set.
            it.sUsername = userProfile.sUserName ?: throw NullPointerException()
        }

        data?.let {
            it.sAvatarFileName = userProfile.sAvatarFileName
        }
        data?.let {
            it.sMessageBody = commentText
        }
        data?.let {
            it.sMessageImageUrl = activity.imageUrl
        }

        data?.let {
            // This key differs from the one UpdateCommentSuccessConsumer uses.
            val i = Intent()
            i.putExtra("CommunityThreadCommentsReply", it as Serializable)
            activity.setResult(Activity.RESULT_OK, i)
            activity.dialogService.hideBusyAnimation()
            activity.finish()
        }
        // Runs for null data too. In that case this consumer sets no result and does not hide the
        // busy animation, so the activity closes with the default RESULT_CANCELED unless a result
        // was set earlier.
        activity.finish()
    }
}
