/*
 * Handles a failed poll-vote request by clearing the activity's busy animation and showing its
 * generic server warning, taking the same constructor arguments as CommunityVoteSuccessConsumer.
 */
package com.valvolio.app.ui.activities

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valvolio.app.models.CommunityThread
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.UserSessionModel
import io.reactivex.functions.Consumer

internal class CommunityVoteErrorConsumer<T>(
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
    val tvSecondImagePercent: TextView) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // The busy animation is hidden first, and the same warning follows whatever the throwable
        // is, including null.
        activity.dialogService.hideBusyAnimation()
        activity.dialogService.showGenericServerWarning()

    }
}
