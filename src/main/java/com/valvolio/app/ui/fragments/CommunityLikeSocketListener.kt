/*
 * Reacts to socket community-stream events and acts only on successful messages whose code is
 * "thread_like". The like count goes onto the matching thread in the fragment's shared
 * communityThreadList. Work on the RecyclerView is posted to the UI thread. Adapter positions are
 * found by adding the number of extra adapter items to the thread's list index. A thread that is
 * on screen gets the fragment's setupUIAnimation, and any other thread only has its row marked
 * changed. Malformed JSON is printed and the event dropped.
 */
package com.valvolio.app.ui.fragments

import android.support.v7.widget.LinearLayoutManager
import android.util.Log

import com.valvolio.app.helper.socket.SocketManager

import org.json.JSONException
import org.json.JSONObject

/**
 * Updates the like count of a community thread when a "thread_like" event arrives over the socket
 * and refreshes the matching row.
 */
internal class CommunityLikeSocketListener constructor(private val fragment: CommunityFragment) : SocketManager.CommunityStreamListener {
    override fun onCommunityStreamListener(objectArray: Array<Any>) {

        // Only the first payload element is read, and it must be a JSONObject for the cast to
        // succeed.
        val `object` = objectArray[0] as JSONObject
        try {
            if (`object`.has("success")) {
                if (`object`.getBoolean("success")) {
                    val code = `object`.getString("code")
                    Log.d("layoutManager", "layoutManager!")


                    when (code) {

                        "thread_like" -> {

                            if (`object`.has("data")) {
                                // The data field holds JSON as a string, so it is read as text and
                                // parsed a second time into an object.
                                var dataObject = `object`.getString("data")
                                Log.d("threadDataString", "" + dataObject)
                                val thread = JSONObject(dataObject)

                                val threadID = thread.getInt("community_thread_id")
                                val likeCount = thread.getInt("like_count")
                                // Threads are matched by id; when no thread in the list has this
                                // id, the event is ignored through the return below.
                                val communityThread =
                                        fragment.communityThreadList.filter { it.sCommunityThreadId == threadID }.firstOrNull()

                                communityThread?.let { likedThread ->

                                    likedThread.nLikeCount = likeCount
                                    // The first and last visible positions bound the range that
                                    // counts as on screen for choosing between animation and a
                                    // plain refresh.
                                    val firstVisibleItem = (fragment.rvCommunitythreads.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                                    val lastVisibleItem = (fragment.rvCommunitythreads.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                                    val visibleCommunityThread =
                                            fragment.communityThreadList.filterIndexed { index, communityThread -> firstVisibleItem <= index && lastVisibleItem >= index }
                                                    .filter { it.sCommunityThreadId == likedThread.sCommunityThreadId }.firstOrNull()
                                    // Counts the adapter items beyond the thread list and uses
                                    // them as an offset ahead of the threads; for example, 12
                                    // adapter items and 10 threads give 2, so list index 3 becomes
                                    // row 5.
                                    var liveCount: Int = fragment.communityThreadRecyclerAdapter.itemCount - fragment.communityThreadList.size
                                    visibleCommunityThread?.let {
                                        var visibleItemIndex = fragment.communityThreadList.indexOf(it)
                                        val uiIndex = liveCount + visibleItemIndex

                                        Log.d("visibleCommunityThread", "livecount : $liveCount uiIndex : $visibleItemIndex")
                                        // Views must be touched on the main thread; if the
                                        // fragment has no activity, the safe call skips the
                                        // update.
                                        fragment.activity?.runOnUiThread({
                                            fragment.setupUIAnimation(uiIndex, it)
                                        })

                                    }
                                            ?: run {
                                                // For a thread that is not on screen, the same
                                                // offset is applied and the adapter only rebinds
                                                // that row, with no custom animation.
                                                val uiIndex = liveCount + fragment.communityThreadList.indexOf(likedThread)

                                                fragment.activity?.runOnUiThread({
                                                    fragment.communityThreadRecyclerAdapter.notifyItemChanged(uiIndex)
                                                })
                                            }

                                } ?: return

                            }
                        }
                    }
                }
            }


        } catch (e: JSONException) {
            e.printStackTrace()
        }


    }
}
