/*
 * Handles a Throwable exactly as UpdateCommentErrorConsumer does: it hides the busy animation,
 * then shows the generic server warning. It differs only in being built with a
 * CommunityThreadComments instead of a CommunityThread.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityThreadComments

import io.reactivex.functions.Consumer

import okhttp3.MultipartBody

internal class UpdateCommentFailureConsumer(private val communityThreadComments: CommunityThreadComments,
                                            private val activity: CommunityCommentActivity,
                                            private val commentText: String,
                                            private val uploadBody: MultipartBody.Part?) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        activity.dialogService.hideBusyAnimation()
        activity.dialogService.showGenericServerWarning()
    }
}
