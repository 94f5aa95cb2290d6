/*
 * Handles a reply tap by storing its position in the activity's selectedPosition and then emitting
 * the row model on replyClickPublisher.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityThreadsDetailModel

internal class CommunityThreadReplyClick(private val consumer: CommunityCommentsConsumer<*>) : Function2<CommunityThreadsDetailModel, Int, Unit> {
    override
    fun invoke(communityThreadsDetailModel: CommunityThreadsDetailModel, i: Int) {
        // The position is set before publishing, so it is already stored when the model is
        // emitted.
        consumer.activity.selectedPosition = i
        consumer.activity.replyClickPublisher
            .onNext(communityThreadsDetailModel)
    }
}
