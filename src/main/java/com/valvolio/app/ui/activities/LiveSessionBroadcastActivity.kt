package com.valvolio.app.ui.activities

import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.google.gson.reflect.TypeToken
import com.sendbird.android.OpenChannel
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException
import com.sendbird.android.User
import com.valvolio.app.models.GiftTransactionModel
import com.valvolio.app.models.MultiStreamEndResponse
import com.valvolio.app.models.MultiStreamRequestModel
import com.valvolio.app.models.UserProfile
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.observers.DisposableSingleObserver
import kotlin.jvm.internal.Ref
import retrofit2.Response
import java.util.concurrent.TimeUnit

/**
 * Passes only false values, the inverse of OnStartedPublish3.
 */
private object OnStartedPublish1 : Predicate<Boolean> {
    override fun test(it: Boolean): Boolean = !it
}

/**
 * Every 6 seconds, until the signal relay emits true, steps the publisher quality down.
 */
private class OnStartedPublish2(private val activity: LiveSessionBroadcastActivity) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        // Added to the composite so it is disposed with the activity's other subscriptions. The
        // value is the tick count (0, 1, 2...), so the filter lets through ticks 6, 12, 18, about
        // 7 s, 13 s, 19 s after subscribing.
        activity.mCompositeDisposable.add(Observable.interval(1000, TimeUnit.MILLISECONDS)
                .timeInterval()
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(activity.signalRelay.filter { it })
                .filter { it.value() >= 6 && it.value() % 6 == 0L }
                .subscribe {
                    Log.d("signalRelay", "phenixPublisher downgrade resolution")
                    activity.currentQualityMatrix?.let {
                        val matrix = activity.phenixPublisher.downgradeQuality(it)
                        // A null result leaves the current matrix and resolution unchanged.
                        matrix?.let {
                            activity.currentQualityMatrix = matrix
                            activity.phenixPublisher.adjustResolution(activity.currentQualityMatrix)
                        }
                    }
                })
    }
}

/**
 * Passes only true values.
 */
private object OnStartedPublish3 : Predicate<Boolean> {
    override fun test(it: Boolean): Boolean = it
}

/**
 * Every 6 seconds, until the signal relay emits false, steps the publisher quality up.
 */
private class OnStartedPublish4(private val activity: LiveSessionBroadcastActivity) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        // Same cadence as the downgrade loop. It stops on the first false from the relay rather
        // than the first true.
        activity.mCompositeDisposable.add(Observable.interval(1000, TimeUnit.MILLISECONDS)
                .timeInterval()
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(activity.signalRelay.filter { it == false })
                .filter { it.value() >= 6 && it.value() % 6 == 0L }
                .subscribe {
                    Log.d("signalRelay", "phenixPublisher upgrade resolution")
                    activity.currentQualityMatrix?.let {
                        val matrix = activity.phenixPublisher.upgradeQuality(it)
                        // A null result leaves the current matrix and resolution unchanged.
                        matrix?.let {
                            activity.currentQualityMatrix = matrix
                            activity.phenixPublisher.adjustResolution(activity.currentQualityMatrix)
                        }
                    }
                })
    }
}

private class ForceEndSecondaryStreamObserver(private val userProfile: UserProfile,
                                              private val activity: LiveSessionBroadcastActivity,
                                              private val broadcastSessionId: Int) : DisposableSingleObserver<Response<MultiStreamEndResponse>>() {
    override fun onSuccess(response: Response<MultiStreamEndResponse>) {
        activity.handleMultiStreamEndResponse(response)
    }

    override fun onError(e: Throwable) {
        activity.handleError(e)
    }
}

/**
 * Subclassing TypeToken keeps the generic type at runtime so Gson can deserialize the list.
 */
class HandleMultiStreamRequestListType: TypeToken<List<MultiStreamRequestModel>>()

class HandleMultiStreamStartClassType : TypeToken<MultiStreamRequestModel>()

class HandleLastGiftClassType : TypeToken<GiftTransactionModel>()

class HandleStarTransationListType : TypeToken<List<GiftTransactionModel>>()

/**
 * Shows the total star count on screen.
 */
private class HandleStarTransationRunnable(private val totalStarCount: Ref.IntRef,
                                           private val activity: LiveSessionBroadcastActivity) : Runnable {
    override fun run() {
        // The IntRef is read when this runs, so it shows the count at that moment, not when
        // posted.
        activity.tvStarCount.text = "${totalStarCount.element}"
    }
}

private class CallbusinessLogic10(private val activity: LiveSessionBroadcastActivity) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // The null assertion throws if the event is null.
        if (MotionEvent.ACTION_UP == event!!.action) {

            activity.etChat.requestFocus()

            Handler().postDelayed({
                // Scrolls to the last message, or to 0 when the list is empty.
                val position: Int = if (activity.liveMessageRecyclerAdapter.itemCount == 0) 0 else activity.liveMessageRecyclerAdapter.itemCount - 1
                activity.rvLiveMessage.smoothScrollToPosition(position)

                activity.newmsgcount = 0

                activity.ll_newmsgcount.visibility = View.GONE

            }, 700)

        }

        // Returning false leaves the touch unconsumed, so the EditText still handles it as usual.
        return false
    }
}
private class CallbusinessLogic11(private val activity: LiveSessionBroadcastActivity): View.OnClickListener{
    override fun onClick(view: View?) {
        Handler().postDelayed({
            val position: Int = if (activity.liveMessageRecyclerAdapter.itemCount == 0) 0 else activity.liveMessageRecyclerAdapter.itemCount - 1
            activity.rvLiveMessage.smoothScrollToPosition(position)

            activity.newmsgcount = 0

            activity.ll_newmsgcount.visibility = View.GONE

        }, 500)
    }
}

/**
 * Adapts a Kotlin lambda to an RxJava Consumer.
 */
private class SamConsumerWrapper(
        private val function: (t: Any?) -> Unit) : Consumer<Any?> {
    override fun accept(t: Any?) {
        function(t)
    }
}

private class SendBirdConnectHandler(private val activity: LiveSessionBroadcastActivity,
                                     private val userName: String,
                                     private val avatarUrl: String) : SendBird.ConnectHandler {
    override fun onConnected(user: User?, e: SendBirdException?) {
        if (e != null) {
            // The null assertion throws if the exception has no message. The activity finishes
            // only after the warning's action runs.
            activity.dialogService.showWarningWithAction(e.message!!) {
                activity.finish()
            }
            return
        }
        SendBird.updateCurrentUserInfo(userName, avatarUrl) {
            // On an update error, userArray is left as is and sharing is not started.
            if (it != null) return@updateCurrentUserInfo
            activity.userArray = listOf(user)
            if (activity.isNormalUser) activity.startShare()
        }
    }
}

private object ExitSendbirdChannel1 : OpenChannel.OpenChannelGetHandler {
    override fun onResult(openChannel: OpenChannel?, e: SendBirdException?) {
        // A null channel is ignored, and the exit result is not checked.
        openChannel?.let {
            it.exit {}
        }
    }
}
