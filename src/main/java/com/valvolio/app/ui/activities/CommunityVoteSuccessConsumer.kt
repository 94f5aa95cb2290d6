/*
 * Takes the CommunityPoll from a successful vote, the type CommunityVoteResponseMapper yields, and
 * hands it together with both answers' tick images, percentage bars and labels to the activity's
 * setPercentageApi.
 */
package com.valvolio.app.ui.activities

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valvolio.app.models.CommunityPoll
import com.valvolio.app.models.CommunityThread
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.UserSessionModel
import io.reactivex.functions.Consumer

/**
 * this class is used to show the poll percentages returned after a vote is cast
 */
internal class CommunityVoteSuccessConsumer<T>(
        val profile: UserProfile,
        val userSessionModel: UserSessionModel,
        val activity: CommunityDetailActivity,
        val communityThread: CommunityThread,
        val vote: Int,
        val ivFirstTickImage: ImageView,
        val ivSecondTickImage: ImageView,
        val vFirstImagePercent: View,
        val vSecondImagePercent: View,
        val tvFirstImagePercent: TextView,
        val tvSecondImagePercent: TextView) : Consumer<CommunityPoll> {
    override fun accept(t: CommunityPoll?) {
        // A null poll is ignored, leaving the answer views as they were.
        t?.let {
            // Views are passed as first-answer and second-answer pairs, in the order
            // setPercentageApi takes them, with the poll last.
            activity.setPercentageApi(ivFirstTickImage, ivSecondTickImage, vFirstImagePercent, vSecondImagePercent, tvFirstImagePercent, tvSecondImagePercent, it)
        }

    }

}
