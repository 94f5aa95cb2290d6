/*
 * Tells the server that this audience member's multi-stream has ended when it is invoked as an Rx
 * consumer; the time value it receives goes unused. It builds a request from the activity's
 * broadcast session ID and the user's ID, then sends it along with the user's token and the
 * session's platform, device ID and version. The response or error is handed back to the activity
 * on the main thread. Nothing is sent when there is no user profile.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.MultiStreamEndAudienceRequest
import com.valvolio.app.models.MultiStreamEndResponse
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

internal class MultiStreamEndAction(private val activity: LiveSessionAudienceActivity) : Consumer<Int> {

    override fun accept(currentTime: Int?) {
        val userProfile = activity.userService.getUserProfile()
        if (userProfile != null) {
            val userSession = UserSessionUtils.getUserSession()
            val liveSessionModel = activity.liveSessionModel
            val multiStreamEndAudienceRequest = MultiStreamEndAudienceRequest(liveSessionModel.nBroadcastSessionID, userProfile.nUserID)
            // Adding the subscription to the activity's composite disposable lets the activity
            // cancel it; subscribeOn(io) runs the call off the main thread even though it comes
            // after observeOn.
            activity.mCompositeDisposable.add(
                    activity.retrofitClient.callMultiStreamEndAudience(userProfile.sToken, userProfile.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion, multiStreamEndAudienceRequest)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(object : DisposableSingleObserver<Response<MultiStreamEndResponse>>() {
                                override fun onSuccess(response: Response<MultiStreamEndResponse>) {
                                    activity.handleMultiStreamEndResponse(response)
                                }

                                override fun onError(throwable: Throwable) {
                                    activity.handleError(throwable)
                                }
                            })
            )
        }

    }
}
