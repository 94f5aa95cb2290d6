/*
 * Handles the result of starting a Branch session and reports it through a Single emitter: 0 for
 * an error, no parsable deep link or an unclicked link, and 1 otherwise. For a clicked link it
 * saves the link in preferences when no user profile is loaded. With a profile, it tracks any
 * referral id and sends a ticket redemption request for any event access token.
 */
package com.valvolio.app.ui.activities

import com.google.gson.Gson
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.models.BranchDeepLinkModel
import com.valvolio.app.models.EventTicketRedeemRequest
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

internal class BranchInitListener(private val subscriber: InitBranchSubscriber, private val emitter: SingleEmitter<Int>) : Branch.BranchReferralInitListener {
    override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
        // let returns Unit, which is non-null, so the run block executes only when error is null,
        // and every path calls onSuccess exactly once.
        error
                ?.let { emitter.onSuccess(0) }
                ?:run {
                    // 1. parse json to deep-link model
                    val deepLink = Gson().fromJson<BranchDeepLinkModel>(referringParams.toString(), BranchDeepLinkTypeToken().type)
                    when {
                        deepLink==null -> emitter.onSuccess(0)
                        !deepLink.bClickedBrnachLink -> emitter.onSuccess(0)
                        else -> {
                            val profile = subscriber.activity.userService.userProfile
                            if (profile == null) {
                                // save deep-link to preferences
                                PreferencesUtils.saveBranchDeepLinkModel(deepLink)
                            } else {
                                // 2. check if it contains referral id. if so track it
                                deepLink.sReferralId
                                        ?.let { referralId ->
                                            UnlockedAnalytics.trackReferralId(referralId.toInt(), deepLink.bIsFirstSession)
                                        }
                                // 3. check if event-access-token is present. if so redeem ticket automatically
                                deepLink.eventAccessToken
                                        ?.let { accessToken ->
                                            val session = UserSessionUtils.getUserSession()
                                            // The redemption is fire-and-forget: both subscribe
                                            // handlers are empty, so its result and any error are
                                            // ignored and nothing waits for it.
                                            val body = EventTicketRedeemRequest(accessToken)
                                            subscriber.activity.retrofitClient
                                                    .getEventTicketRedeem(
                                                            profile.sToken,
                                                            profile.nUserID,
                                                            session.nPlatform,
                                                            session.sDeviceID,
                                                            session.sVersion,
                                                            body
                                                    )
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribeOn(Schedulers.io())
                                                    .subscribe({ }, { })
                                        }
                            }
                            // Emits 1 for every clicked link, including when the link was only
                            // saved because no profile was loaded, before the redemption finishes.
                            emitter.onSuccess(1)
                        }
                    }
                }
    }
}
