/*
 * Applies live like counts from the community socket to the open thread screen. The event's code
 * picks a branch: comment_like looks up the comment row by its id, while thread_like checks only
 * the thread header at list index 0. The new count is written in place into the activity's shared
 * communityThreadsDetailModelList, and setupUIAnimation runs only when the matching row is
 * currently visible in rvCommunityThreads. Events without a true success flag, or with any other
 * code, change nothing.
 */
package com.valvolio.app.ui.activities

import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.models.CommunityThreadsDetailModel
import org.json.JSONException
import org.json.JSONObject

/**
 * this class is reponsible to update the complete UI
 * for any thread like and comment like
 */
class CommunityCommentLikeSocketListener(private val activity: CommunityDetailActivity) : SocketManager.CommunityStreamListener {
    /**
     * Expects the first socket argument to be a JSONObject carrying success, code and data.
     */
    override fun onCommunityStreamListener(objectArray: Array<Any>) {

        val jsonObject = objectArray[0] as JSONObject

        try {
            if (jsonObject.has("success") && jsonObject.getBoolean("success")) {

                val code = jsonObject.getString("code")
                Log.d("layoutManager", "layoutManager2")

                // Codes other than the two handled below fall through with no effect.
                when (code) {

                    "comment_like" -> {
                        if (jsonObject.has("data")) {
                            // data is parsed again from its string form; a missing or non-numeric
                            // community_thread_comment_id or like_count throws JSONException and
                            // abandons the event.
                            val dataObject = JSONObject(jsonObject.getString("data"))
                            val commentID = dataObject.getInt("community_thread_comment_id")

                            // get latest like count
                            val likeCount = dataObject.getInt("like_count")

                            // The lookup, model update and visibility checks all run on the UI
                            // thread, where the list and the layout manager are read.
                            activity.runOnUiThread {
                            // get comment post obj
                            val commentPostFilterList = activity.communityThreadsDetailModelList.filter {
                                // Rows without a comment, such as the header, give null here and
                                // never match an Int id; only the first matching row is used.
                                it.communityThreadComments?.nCommunityThreadCommentId == commentID
                            }
                            val commentPost = commentPostFilterList.firstOrNull()
                            val postComments = commentPost?.communityThreadComments

                            if (postComments != null) {
                                // The count is stored on the model even when the row is off
                                // screen, so the list holds the latest value either way.
                                postComments.nLikeCount = likeCount

                                // With nothing laid out, both positions are
                                // RecyclerView.NO_POSITION (-1), so no index passes the range test
                                // below.
                                val firstVisiblePosition = (activity.rvCommunityThreads.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                                // The range test keeps indices from first through last inclusive;
                                // with first 2 and last 5, rows 2, 3, 4 and 5 remain.
                                val lastVisiblePosition = (activity.rvCommunityThreads.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                                // getting the all comments and filter by visible
                                val visibleComments = activity.communityThreadsDetailModelList.filterIndexed { index, communityThreadsDetailModel ->
                                    !(firstVisiblePosition > index || lastVisiblePosition < index)
                                }
                                // filtering the array comments
                                val visibleComment = visibleComments.filter {
                                    // Matches the visible rows against the id of the comment
                                    // already found above.
                                    it.communityThreadComments?.nCommunityThreadCommentId == postComments.nCommunityThreadCommentId
                                }


                                // A match means the liked comment is on screen; otherwise only the
                                // stored count changes.
                                if (visibleComment.firstOrNull() != null) {

                                    // get comment index to update its state
                                    val index = activity.communityThreadsDetailModelList.indexOf(visibleComment.firstOrNull())
                                    // index is the row's position in the full list, not among the
                                    // visible rows, and is passed to setupUIAnimation with the
                                    // model.
                                    activity.runOnUiThread {
                                        activity.setupUIAnimation(index, visibleComment.firstOrNull()!!)
                                    }
                                }

                            }
                            }
                        }
                    }

                    "thread_like" -> {
                        /*{
                            "data": {
                                "like_count": 6,
                                "community_thread_id": 95
                            }
                        }*/
                        if (jsonObject.has("data")) {
                            val dataObject = JSONObject(jsonObject.getString("data"))
                            // Although named commentID, this holds the thread id and is compared
                            // with the header's sCommunityThreadId.
                            val commentID = dataObject.getInt("community_thread_id")

                            val likeCount = dataObject.getInt("like_count")

                            // get thread post obj
                            if (activity.communityThreadsDetailModelList.size > 0) {

                                // The thread header is looked for only at index 0; a thread id
                                // that doesn't match that row is ignored.
                                val commentPost: CommunityThreadsDetailModel? = activity.communityThreadsDetailModelList[0]
                                if (commentPost != null && commentPost.communityThread?.sCommunityThreadId == commentID) {
                                    commentPost.communityThread?.nLikeCount = likeCount


                                    val firstVisiblePosition = (activity.rvCommunityThreads.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                                    // the thread header is only animated while it is the first visible item
                                    if (firstVisiblePosition == 0) {
                                        activity.runOnUiThread {
                                            activity.setupUIAnimation(firstVisiblePosition, commentPost)
                                        }
                                    }
                                }
                            }
                        }
                    }


                }
            }
        } catch (e: JSONException) {
            // A JSON failure prints the stack trace and ends handling of this event; it is not
            // rethrown.
            e.printStackTrace()
        }

    }

}
