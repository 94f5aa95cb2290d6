/*
 * Routes profile and follow taps from the thread header or a comment row into the activity's
 * RxJava publishers. The isHeading flag picks the thread or the comment model, and isViewProfile
 * chooses between sending a user id to publicUserPublisher and sending that model to the matching
 * follow publisher.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityThreadsDetailModel

/**
 * this class is responsible to handle the profile and follow clicks on the thread header or a comment
 */
internal class CommunityThreadCommentsClickHandler(private val owner: CommunityDetailActivity) : Function2<CommunityThreadsDetailModel, Boolean, Unit> {
    override fun invoke(communityThreadsDetailModel: CommunityThreadsDetailModel, isViewProfile: Boolean) {
        if (communityThreadsDetailModel.isHeading) {
            if (isViewProfile) {
                // Throws NullPointerException if the thread or its author id is null, whereas the
                // follow branches simply skip a null model.
                owner.publicUserPublisher.onNext(communityThreadsDetailModel.communityThread?.nAuthorUserId!!)
            } else {
                communityThreadsDetailModel.communityThread?.let { owner.followAllHeaderPublisher.onNext(it) }
            }
        } else {
            if (isViewProfile) {
                // Same rule for comments: a null comment or nUserID throws instead of being
                // skipped.
                owner.publicUserPublisher.onNext(communityThreadsDetailModel.communityThreadComments?.nUserID!!)
            } else {
                communityThreadsDetailModel.communityThreadComments?.let { owner.followAllCommentPublisher.onNext(it) }
            }
        }
    }
}
