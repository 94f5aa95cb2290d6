/*
 * Forwards a like tap, with its row model and position, to the activity's updateCommunityLikeApi,
 * reaching the activity through the consumer.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityThreadsDetailModel

internal class CommunityThreadLikeClick(private val consumer: CommunityCommentsConsumer<*>) : Function2<CommunityThreadsDetailModel, Int, Unit> {
    override
    fun invoke(communityThreadsDetailModel: CommunityThreadsDetailModel, i: Int) {
        consumer.activity.updateCommunityLikeApi(communityThreadsDetailModel, i)
    }
}
