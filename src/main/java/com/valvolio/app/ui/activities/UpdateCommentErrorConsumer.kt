/*
 * Handles an error from the comment update by hiding the activity's busy animation and showing its
 * generic server warning. Every Throwable gets this same handling.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityThread

import io.reactivex.functions.Consumer

import okhttp3.MultipartBody

internal class UpdateCommentErrorConsumer(private val thread: CommunityThread,
                                          private val activity: CommunityCommentActivity,
                                          private val commentText: String,
                                          private val uploadBody: MultipartBody.Part?) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // The busy animation is hidden first, so it is gone before the warning appears.
        activity.dialogService.hideBusyAnimation()
        activity.dialogService.showGenericServerWarning()
    }
}
