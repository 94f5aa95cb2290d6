/*
 * Error handler for the poll-vote request. On any Throwable it hides the fragment's busy animation
 * and then shows the generic server warning. It does not roll back the thread's poll data or the
 * views it is given.
 */
package com.valvolio.app.ui.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.valvolio.app.models.CommunityThread
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.UserSessionModel

import io.reactivex.functions.Consumer

class CommunityVoteErrorConsumer(private val profile: UserProfile, private val userSessionModel: UserSessionModel, private val fragment: CommunityFragment, private val communityThread: CommunityThread, private val vote: Int, private val ivFirstTickImage: ImageView, private val ivSecondTickImage: ImageView, private val vFirstImagePercent: View, private val vSecondImagePercent: View, private val tvFirstImagePercent: TextView, private val tvSecondImagePercent: TextView) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // The busy animation is hidden before the warning, so no busy animation keeps running
        // after a failed vote.
        fragment.dialogService.hideBusyAnimation()
        fragment.dialogService.showGenericServerWarning()
    }
}
