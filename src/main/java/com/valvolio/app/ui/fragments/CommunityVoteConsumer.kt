/*
 * Handles a successful poll-vote result in an RxJava chain. It copies the returned vote and both
 * option percentages onto the thread's cached poll. It then has the fragment redraw the tick
 * images, percentage bars and labels through setPercentageApi.
 */
package com.valvolio.app.ui.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.valvolio.app.models.CommunityPoll
import com.valvolio.app.models.CommunityThread
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.UserSessionModel

import io.reactivex.functions.Consumer

class CommunityVoteConsumer(private val profile: UserProfile, private val userSessionModel: UserSessionModel, private val fragment: CommunityFragment, private val communityThread: CommunityThread, private val vote: Int, private val ivFirstTickImage: ImageView, private val ivSecondTickImage: ImageView, private val vFirstImagePercent: View, private val vSecondImagePercent: View, private val tvFirstImagePercent: TextView, private val tvSecondImagePercent: TextView) : Consumer<CommunityPoll?> {

    override fun accept(poll: CommunityPoll?) {
        // A null poll, as the mapper returns for an empty body, ends here with no change to the
        // data or the views.
        poll ?: return
        // If the thread has no poll, these copies are skipped, but the views below are still
        // redrawn from the returned poll.
        communityThread.poll?.nVote = poll.nVote
        communityThread.poll?.nFirstImagePercentage = poll.nFirstImagePercentage
        communityThread.poll?.nSecondImagePercentage = poll.nSecondImagePercentage
        fragment.setPercentageApi(ivFirstTickImage, ivSecondTickImage, vFirstImagePercent, vSecondImagePercent, tvFirstImagePercent, tvSecondImagePercent, poll)

    }
}
