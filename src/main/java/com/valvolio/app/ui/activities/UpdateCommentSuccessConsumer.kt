/*
 * Completes a top-level comment post by copying the user's name and avatar, the comment text and
 * the activity's imageUrl into the returned CommunityThreadComments. It returns that object as a
 * Serializable extra under CommunityThreadComments with RESULT_OK, hides the busy animation and
 * finishes the activity.
 */
package com.valvolio.app.ui.activities

import android.app.Activity
import android.content.Intent

import com.valvolio.app.models.CommunityThread
import com.valvolio.app.models.CommunityThreadComments
import com.valvolio.app.models.UserProfile

import io.reactivex.functions.Consumer

import java.io.Serializable

import okhttp3.MultipartBody

internal class UpdateCommentSuccessConsumer(private val userProfile: UserProfile,
                                            private val thread: CommunityThread,
                                            private val activity: CommunityCommentActivity,
                                            private val commentText: String,
                                            private val uploadBody: MultipartBody.Part?) : Consumer<CommunityThreadComments> {
    override fun accept(data: CommunityThreadComments?) {

        data?.let {
            // A null sUserName throws here, so no field is changed and the activity stays open.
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

        // With null data this block is skipped: no result is set, the busy animation stays on
        // screen and the activity is not finished.
        data?.let {
            val i = Intent()
            i.putExtra("CommunityThreadComments", it as Serializable)
            activity.setResult(Activity.RESULT_OK, i)
            activity.dialogService.hideBusyAnimation()
            activity.finish()
        }
    }
}
