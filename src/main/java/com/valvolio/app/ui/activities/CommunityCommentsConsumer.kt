/*
 * Rebuilds the thread detail screen from a freshly loaded list of comments. It hides the busy
 * indicator and flattens the thread, each comment and each comment's replies into the activity's
 * shared communityThreadsDetailModelList. It then creates a new
 * CommunityThreadsDetailsRecyclerAdapter whose click handlers reach back into the activity through
 * this consumer. The shared list is cleared on every call, so each emission replaces what is shown
 * rather than appending to it.
 */
package com.valvolio.app.ui.activities

import android.support.v7.widget.LinearLayoutManager
import com.valvolio.app.models.CommunityCommentsRequest
import com.valvolio.app.models.CommunityThreadComments
import com.valvolio.app.models.CommunityThreadsDetailModel
import com.valvolio.app.ui.adapters.CommunityThreadsDetailsRecyclerAdapter
import io.reactivex.functions.Consumer

internal class CommunityCommentsConsumer<T>(val activity: CommunityDetailActivity,private val communityCommentsRequest: CommunityCommentsRequest) : Consumer<List<CommunityThreadComments>> {
    override
    fun accept(communityThreadComments: List<CommunityThreadComments>?) {
        // Hidden first, so the indicator goes away even when the comment list is null and nothing
        // else is rebuilt.
        activity.dialogService.hideBusyAnimation()
        // Clearing before adding keeps repeated loads from duplicating rows; the thread header is
        // then always the first row.
        activity.communityThreadsDetailModelList.clear()
        val communityThreadsDetailModel = CommunityThreadsDetailModel(true, activity.communityThread)
        activity.communityThreadsDetailModelList.add(0, communityThreadsDetailModel)
        // When the list is null, only the header row is placed in the shared list; the adapter is
        // neither rebuilt nor refilled.
        if (communityThreadComments != null) {
            // Each comment is followed directly by its replies. For example, comment A with
            // replies A1 and A2, then comment B with none, gives the rows header, A, A1, A2, B.
            communityThreadComments.forEach { comments ->

                val commentDetailModel = CommunityThreadsDetailModel(false, null, comments)

                activity.communityThreadsDetailModelList += commentDetailModel
                // A null reply list adds only the comment row itself.
                comments.communityThreadReplyList?.let { replyList ->
                    val size = replyList.size
                    // Each reply must carry nCommunityThreadCommentId, because the !! in the model
                    // construction throws otherwise.
                    replyList.forEachIndexed { index, replyComments ->

                        val commentReplyDetailModel = CommunityThreadsDetailModel(
                            false,
                            null,
                            replyComments,
                            replyComments.nCommunityThreadCommentId!!,
                            true
                        )

                        // Only a comment's last reply carries the show-more flag, and only when
                        // the comment is not final. With 3 replies, size is 3, so index 2 gets it.
                        if (index == size - 1) {
                            // last object added
                            commentReplyDetailModel.isShowMoreEnabled = !comments.final
                        }

                        activity.communityThreadsDetailModelList += commentReplyDetailModel
                    }

                }
            }

            val toggleClickListener = onItemToggleShowReplyClick(activity, communityCommentsRequest)
            val pageClicklListener =
                onCreatePageFirstLoadedClick(activity, communityCommentsRequest)
            // These handlers keep this consumer, so they can later reach the activity through its
            // activity property.
            val moreOptionClickListener = CommunityThreadMoreOptionClick(this)
            val likeClickListener = CommunityThreadLikeClick(this)
            val replyClickListener = CommunityThreadReplyClick(this)
            val voteClickListener = CommunityThreadVoteClick(this)

            activity.replyClick()
            activity.publicUserClick()


            activity.followAllHeaderClick()
            activity.followAllCommentClick()
            // A new adapter is created on every load and bound to the view before the rows are
            // handed to it.
            activity.communityThreadsDetailsRecyclerAdapter = CommunityThreadsDetailsRecyclerAdapter(activity.mContext,
                toggleClickListener,
                pageClicklListener,
                moreOptionClickListener,
                likeClickListener,
                replyClickListener,
                voteClickListener)
            activity.rvCommunityThreads.adapter = activity.communityThreadsDetailsRecyclerAdapter
            activity.rvCommunityThreads.layoutManager = LinearLayoutManager(activity)
            activity.communityThreadsDetailsRecyclerAdapter.addList(activity.communityThreadsDetailModelList)
        }
    }

}

/**
 * Builds the reply-toggle handler from the activity alone.
 */
internal fun onItemToggleShowReplyClick(activity: CommunityDetailActivity, request: CommunityCommentsRequest) = CommunityThreadCommentsClickHandler(activity)

/**
 * Builds the handler for child comment pages from the activity alone.
 */
internal fun onCreatePageFirstLoadedClick(activity: CommunityDetailActivity, request: CommunityCommentsRequest) = CommunityChildrensInvoker(activity)
