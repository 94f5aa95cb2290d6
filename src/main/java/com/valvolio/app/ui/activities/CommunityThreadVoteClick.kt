/*
 * Forwards a vote tap on a thread to the activity's callCommunityVote. It passes along both tick
 * images, both percentage bar views, both percentage labels and the row position, so that the
 * activity can update the vote display in place.
 */
package com.valvolio.app.ui.activities

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valvolio.app.models.CommunityThread

internal class CommunityThreadVoteClick(private val consumer: CommunityCommentsConsumer<*>) : Function8<ImageView, ImageView, View, View, TextView, TextView, Int, CommunityThread?, Unit> {
    override
    fun invoke(
        ivFirstTickImage: ImageView,
        ivSecondTickImage: ImageView,
        vFirstImagePercent: View,
        vSecondImagePercent: View,
        tvFirstImagePercent: TextView,
        tvSecondImagePercent: TextView,
        position: Int,
        communityThread: CommunityThread?
    ) {

        // Taps that arrive without a thread are ignored, and no vote call is made.
        communityThread?.let {
            consumer.activity.callCommunityVote(communityThread,
                position,
                ivFirstTickImage,
                ivSecondTickImage,
                vFirstImagePercent,
                vSecondImagePercent,
                tvFirstImagePercent,
                tvSecondImagePercent)
        }
    }
}
