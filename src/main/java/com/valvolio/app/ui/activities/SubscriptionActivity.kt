/*
 * Runs a subscription screen with three plans, buys the chosen one through the Play Billing
 * wrapper, reports the purchase to the backend and returns a "Subscribe_Success" flag to the
 * caller. A plan tap sets subscriptionMode and subscriptionProductID and slides a highlight under
 * that plan. Continue emits into a throttled subject, which starts the billing flow; the result
 * comes back through onPurchaseUpdated, goes to callSubscribeApi, and on HTTP 200 to
 * callIsSubscriptionApi, whose own 200 finishes the screen with true. Restore takes a parallel
 * path through onQueryPurchasesFinished. All network subscriptions share mCompositeDisposable,
 * which is cleared in onDestroy.
 */
package com.valvolio.app.ui.activities

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.Purchase
import com.google.gson.JsonParser
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.helper.animationhelper.SlideInBottomAnimation
import com.valvolio.app.helper.animationhelper.SlideInTopAnimator
import com.valvolio.app.helper.billing.BillingManager
import com.valvolio.app.models.IsSubscribeRequest
import com.valvolio.app.models.MediaUploadResponse
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.SubscriptionRequest
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import retrofit2.Response

/**
 * Acts as its own billing listener: BillingManager calls back into onPurchaseUpdated,
 * onQueryPurchasesFinished, onConsumeFinished and billingClientError.
 */
class SubscriptionActivity : BaseActivity(), BillingManager.BillingClientListener {

    override fun getRootView(): View {
        return findViewById(R.id.subscription_root)
    }

    @BindView(R.id.tv_freeTrial)
    lateinit var tvfreeTrial: TextView

    @BindView(R.id.vv_firstdivider)
    lateinit var vv_firstdivider: View

    @BindView(R.id.vv_seconddivider)
    lateinit var vv_seconddivider: View

    @BindView(R.id.ll_yearlySubscription)
    lateinit var ll_yearlySubscription: LinearLayout

    @BindView(R.id.ll_monthlySubscription)
    lateinit var ll_monthlySubscription: LinearLayout

    @BindView(R.id.ll_weeklySubscription)
    lateinit var ll_weeklySubscription: LinearLayout

    @BindView(R.id.ll_subscriptionrow)
    lateinit var ll_subscriptionrow: ConstraintLayout

    @BindView(R.id.tv_weeklyAmount)
    lateinit var tvweeklyAmount: TextView

    /**
     * The highlight view that addAnimation re-anchors and slides between the three plan rows
     * inside ll_subscriptionrow.
     */
    @BindView(R.id.ll_animateview)
    lateinit var llAnimateView: LinearLayout

    /**
     * Rebuilt from the live layout on every addAnimation call, so it always starts from the
     * current constraints.
     */
    lateinit var constraintSet: ConstraintSet

    /**
     * 1: Monthly Subscription
     * 2: Weekly Subscription
     * 3: Yearly Subscription
     */
    private var subscriptionMode = 2

    /**
     * Plan whose column the highlight is anchored to. It starts at 2 because the highlight begins
     * under the weekly plan, matching the default subscriptionMode and product ID.
     */
    private var previousMode = 2

    /**
     * Must stay in step with subscriptionMode. Each click handler sets both, and this value is
     * sent to billing, to the backend and to analytics.
     */
    private var subscriptionProductID = "live.unlocked.ios.subscription.weekly"

    /**
     * Continue taps are pushed here and not handled directly, so throttleFirst can drop repeats.
     */
    private val subscriptionPublisher: PublishSubject<Int> = PublishSubject.create()

    /**
     * Restore taps are pushed here so repeated taps within the throttle window start only one
     * purchase query.
     */
    private val restoreActionPublisher: PublishSubject<Int> = PublishSubject.create()

    lateinit var recordedVideoModel: RecordedVideoModel

    private var billingManager: BillingManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        ButterKnife.bind(this)

        // On API levels below 26 the screen is locked to portrait here. On newer levels the
        // orientation is left as declared elsewhere.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        initUserInterface()
        businessLogic()
        // The billing client is created last, after both subjects have subscribers, so no tap can
        // reach a listener that is not yet wired.
        setupBillingClient()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes pending Retrofit calls, so their callbacks never run against a
        // destroyed activity.
        mCompositeDisposable.clear()
        billingManager?.destroyBillingClient()
    }

    /**
     * Back does not use the default finish. It reports an explicit cancellation to the caller.
     */
    override fun onBackPressed() {
        callCancelSubscription()
    }

    /**
     * Uses RESULT_OK even on cancel, so callers must read the "Subscribe_Success" extra, not the
     * result code, to tell success from cancellation.
     */
    private fun callCancelSubscription() {
        val returnIntent = Intent()
        returnIntent.putExtra("Subscribe_Success", false)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }


    private fun initUserInterface() {
    }

    fun businessLogic() {
        // Precondition: the launching intent must carry a RecordedVideoModel under
        // "Record_Video_Data". Its nBroadcastSessionID is sent with every subscribe request and
        // analytics event.
        recordedVideoModel = intent.getSerializableExtra("Record_Video_Data") as RecordedVideoModel
        setupRestoreAction()
        setupSubscription()

    }

    private fun setupSubscription() {
        // throttleFirst passes the first tap and drops any others for 500 ms. It emits on RxJava's
        // computation scheduler, so observeOn moves handling back to the main thread before the
        // billing flow starts.
        mCompositeDisposable.add(
            subscriptionPublisher.throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // With no stored user profile, the tap does nothing.
                    val userProfile = userService.getUserProfile()
                    if (userProfile != null) {
                        callBillingFlow(subscriptionProductID, userProfile.nUserID)
                    }
                })
    }


    private fun setupRestoreAction() {
        mCompositeDisposable.add(
            restoreActionPublisher.throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // The result arrives later in onQueryPurchasesFinished. A null billingManager
                    // makes the tap a no-op.
                    billingManager?.attemptToQuerySubscriptions()
                })
    }

    private fun setupBillingClient() {
        billingManager = BillingManager(this, this)
    }

    /**
     * Waits 900 ms, then slides the view in from the top over 900 ms. On end it hands off to
     * setSlideinBottomAnimation, so the two methods call each other in an endless cycle once
     * started.
     */
    fun setSlideinTopAnimation(view: View) {
        val animator =
            SlideInTopAnimator().setTarget(view).setDuration(900).setRepeatMode(Animation.INFINITE)
                .setRepeatTimes(0).setInterpolator(AccelerateDecelerateInterpolator())
                .setStartDelay(900)
                .addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        // Picks the label that is currently hidden. setSlideinBottomAnimation
                        // swaps visibility as it starts, so that label becomes the one shown.
                        if (tvfreeTrial.visibility == View.GONE) {
                            setSlideinBottomAnimation(tvfreeTrial)
                        } else {
                            setSlideinBottomAnimation(tvweeklyAmount)
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }

                })
        animator.start()

    }

    /**
     * Runs immediately for 900 ms. Its start swaps which of tvweeklyAmount and tvfreeTrial is
     * visible, and its end starts the top slide on whichever label is now showing. Example: weekly
     * visible → bottom start shows free trial → top(tvfreeTrial) → bottom(tvweeklyAmount) shows
     * weekly again.
     */
    fun setSlideinBottomAnimation(view: View) {
        val animator = SlideInBottomAnimation().setTarget(view).setDuration(900)
            .setRepeatMode(Animation.INFINITE)
            .setRepeatTimes(0).setInterpolator(AccelerateDecelerateInterpolator()).setStartDelay(0)
            .addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Exactly one of the two labels is expected to be visible; this branch flips
                    // them.
                    if (tvweeklyAmount.visibility == View.GONE) {
                        tvweeklyAmount.visibility = View.VISIBLE
                        tvfreeTrial.visibility = View.GONE
                    } else {
                        tvweeklyAmount.visibility = View.GONE
                        tvfreeTrial.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (tvfreeTrial.visibility == View.VISIBLE) {
                        setSlideinTopAnimation(tvfreeTrial)
                    } else {
                        setSlideinTopAnimation(tvweeklyAmount)
                    }

                }

            })
        animator.start()
    }


    /**
     * Each plan handler sets both the mode and the product ID before addAnimation, because
     * addAnimation copies subscriptionMode into previousMode.
     */
    @OnClick(R.id.ll_monthlySubscription)
    fun onMonthlyClick() {
        subscriptionMode = 1
        subscriptionProductID  = "live.unlocked.ios.subscription.monthly"
        addAnimation(llAnimateView, ll_monthlySubscription)
    }

    @OnClick(R.id.ll_weeklySubscription)
    fun onWeeklyClick() {
        subscriptionProductID = "live.unlocked.ios.subscription.weekly"
        subscriptionMode = 2
        addAnimation(llAnimateView, ll_weeklySubscription)
    }

    @OnClick(R.id.ll_yearlySubscription)
    fun onYearlyClick() {
        subscriptionMode = 3
        subscriptionProductID = "live.unlocked.ios.subscription.yearly"
        addAnimation(llAnimateView, ll_yearlySubscription)

    }

    /**
     * Only emits. Throttling and the purchase query happen in setupRestoreAction.
     */
    @OnClick(R.id.tv_restoreSubscription)
    fun onRestoreClick() {
        restoreActionPublisher.onNext(0)
    }

    @OnClick(R.id.close_subscription)
    fun onCloseClick() {
        callCancelSubscription()
    }

    /**
     * Only emits. The throttled subscriber in setupSubscription starts the purchase.
     */
    @OnClick(R.id.btn_continue)
    fun onContinueClick() {
        subscriptionPublisher.onNext(0)
    }

    /**
     * Moves the highlight in two stages. First the constraints pin firstView to the column of the
     * previously selected plan. Then a TranslateAnimation with fillAfter slides it by the offset
     * from that plan's row to secondView. Example: previousMode 2 and a yearly tap, with weekly at
     * x=360 and yearly at x=720, re-anchor under weekly and translate 360 px right.
     */
    fun addAnimation(firstView: View, secondView: View) {
        var moveToView: View = firstView
        // The target id 0 in the connect calls below is ConstraintSet.PARENT_ID, so those sides
        // attach to ll_subscriptionrow itself. Mode 1 spans parent start to the first divider,
        // mode 2 spans the two dividers, and mode 3 spans the second divider to parent end.
        when (previousMode) {
            1 -> {
                constraintSet = ConstraintSet()
                constraintSet.clone(ll_subscriptionrow)
                constraintSet.connect(
                    llAnimateView.id,
                    ConstraintSet.TOP,
                    0,
                    ConstraintSet.TOP,
                    0
                )
                constraintSet.connect(
                    llAnimateView.id,
                    ConstraintSet.BOTTOM,
                    0,
                    ConstraintSet.BOTTOM,
                    0
                )
                constraintSet.connect(
                    llAnimateView.id,
                    ConstraintSet.START,
                    0,
                    ConstraintSet.START,
                    0
                )
                // Ends at the first divider's start, confining the highlight to the monthly
                // column.
                constraintSet.connect(
                    llAnimateView.id,
                    ConstraintSet.END,
                    vv_firstdivider.id,
                    ConstraintSet.START,
                    0
                )
                constraintSet.applyTo(ll_subscriptionrow)
                moveToView = ll_monthlySubscription
            }
            2 -> {
                constraintSet = ConstraintSet()
                constraintSet.clone(ll_subscriptionrow)
                constraintSet.connect(
                    llAnimateView.id,
                    ConstraintSet.TOP,
                    0,
                    ConstraintSet.TOP,
                    0
                )
                constraintSet.connect(
                    llAnimateView.id,
                    ConstraintSet.BOTTOM,
                    0,
                    ConstraintSet.BOTTOM,
                    0
                )
                // Weekly sits between the dividers, so both horizontal sides attach to divider
                // views, not the parent.
                constraintSet.connect(
                    llAnimateView.id,
                    ConstraintSet.START,
                    vv_firstdivider.id,
                    ConstraintSet.END,
                    0
                )
                constraintSet.connect(
                    llAnimateView.id,
                    ConstraintSet.END,
                    vv_seconddivider.id,
                    ConstraintSet.START,
                    0
                )

                constraintSet.applyTo(ll_subscriptionrow)
                moveToView = ll_weeklySubscription
            }
            3 -> {
                constraintSet = ConstraintSet()
                constraintSet.clone(ll_subscriptionrow)
                constraintSet.connect(
                    llAnimateView.id,
                    ConstraintSet.TOP,
                    0,
                    ConstraintSet.TOP,
                    0
                )
                constraintSet.connect(
                    llAnimateView.id,
                    ConstraintSet.BOTTOM,
                    0,
                    ConstraintSet.BOTTOM,
                    0
                )
                // Starts after the second divider and, below, runs to parent end: the yearly
                // column.
                constraintSet.connect(
                    llAnimateView.id,
                    ConstraintSet.START,
                    vv_seconddivider.id,
                    ConstraintSet.END,
                    0
                )
                constraintSet.connect(
                    llAnimateView.id,
                    ConstraintSet.END,
                    0,
                    ConstraintSet.END,
                    0
                )
                constraintSet.applyTo(ll_subscriptionrow)
                moveToView = ll_yearlySubscription
            }
        }
        // Record the new selection so the next tap re-anchors from here. If previousMode held any
        // value outside 1–3, moveToView would stay firstView and the offset would be measured from
        // the highlight itself.
        previousMode = subscriptionMode

        // Offsets are the difference between the two rows' current x and y positions, in pixels
        // relative to their parent.
        val animate = TranslateAnimation(
            0F,                 // fromXDelta
            secondView.x - moveToView.x,                 // toXDelta
            0F,                 // fromYDelta
            secondView.y - moveToView.y
        ) // toYDelta
        animate.repeatMode = 0
        animate.duration = 500
        // fillAfter keeps the highlight at its translated position after the 500 ms animation
        // ends, until the next call re-anchors it.
        animate.fillAfter = true

        firstView.startAnimation(animate)

    }

    /**
     * On OK, each returned purchase is posted to the backend with the currently selected product
     * ID and logged to analytics. A user cancel closes the screen with a false result. Any other
     * code shows the generic error and keeps the screen open.
     */
    override fun onPurchaseUpdated(purchases: List<Purchase>, responseCode: Int) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            for (purchase in purchases) {
                callSubscribeApi(
                    purchase.orderId,
                    subscriptionProductID,
                    purchase.purchaseToken
                )
                UnlockedAnalytics.logFacebookSubscriptionEvent(recordedVideoModel.nBroadcastSessionID, subscriptionProductID)
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            callCancelSubscription()
        } else {
            genericSubriptionsError()
        }
    }

    /**
     * Restore path. An empty list shows the restore error. Otherwise the first auto-renewing
     * purchase is sent with restore=true and the method returns, so later purchases are ignored. A
     * list with no auto-renewing purchase falls through to the same error.
     */
    override fun onQueryPurchasesFinished(purchases: List<Purchase>) {
        if(purchases.isEmpty()) {
            val purchaseAttemptError = getString(R.string.subs_restore_error_message)
            dialogService.showSubscriptionWarning("\uD83E\uDD14 Hmmm...", purchaseAttemptError)
            return
        }
        for(purchase in purchases) {
            if (purchase.isAutoRenewing) {
                callSubscribeApi(
                    purchase.orderId,
                    subscriptionProductID,
                    purchase.purchaseToken, true
                )
                return
            }
        }
        val purchaseAttemptError = getString(R.string.subs_restore_error_message)
        dialogService.showSubscriptionWarning("\uD83E\uDD14 Hmmm...", purchaseAttemptError)
    }

    override fun onConsumeFinished(responseCode: Int, token: String?) {
    }

    override fun billingClientError() {
        genericSubriptionsError()
    }


    /**
     * Shows the busy animation before the request. It is hidden by handleSubscribeResponse,
     * handleIsSubscribedResponse or handleError, depending on the outcome.
     */
    fun callSubscribeApi(orderId: String, productId: String, purchaseToken: String, restore: Boolean = false) {
        dialogService.showBusyAnimation()
        val nBroadcastSessionId = recordedVideoModel.nBroadcastSessionID
        val body = SubscriptionRequest(
            orderId,
            productId,
            nBroadcastSessionId,
            purchaseToken,
            restore
        )

        // Requests go out only when a user profile exists. The profile supplies the token and user
        // ID, and the session supplies the platform, device ID and version headers.
        userService.getUserProfile()?.let {
            val userSession = UserSessionUtils.getUserSession()
            // subscribeOn(io) runs the HTTP call off the main thread, and observeOn(mainThread)
            // delivers the response where dialogs can be shown.
            mCompositeDisposable.add(
                RetrofitClient.create().subscribe(
                    it.sToken,
                    it.nUserID,
                    userSession.nPlatform,
                    userSession.sDeviceID,
                    userSession.sVersion,
                    body
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { resp: Response<MediaUploadResponse> ->
                            handleSubscribeResponse(
                                resp
                            )
                        }, { throwable ->
                            handleError(
                                throwable
                            )
                        })
            )
            // The analytics page visit is logged when the request is sent, not when it succeeds.
            // It is keyed by the selected plan mode.
            when (subscriptionMode) {
                1 -> {
                    var monthlyTapped = getString(R.string.analytics_subscriptions_monthly_tapped)
                    UnlockedAnalytics.pageVisit(monthlyTapped)
                }
                2 -> {
                    var weeklyTapped =  getString(R.string.analytics_subscriptions_weekly_tapped)
                    UnlockedAnalytics.pageVisit(weeklyTapped)
                }
                3 -> {
                    var yearlyTapped =  getString(R.string.analytics_subscriptions_yearly_tapped)
                    UnlockedAnalytics.pageVisit(yearlyTapped)
                }
            }

        }

    }


    /**
     * Only HTTP 200 continues the chain. It leaves the busy animation visible while
     * callIsSubscriptionApi confirms the subscription. 201 shows the server's message, 500 tries
     * to extract a title and message, and any other code shows the generic error.
     */
    fun handleSubscribeResponse(response: Response<MediaUploadResponse>) {
        val responseBody: MediaUploadResponse? = response.body()
        val statusCode = response.code()

        when (statusCode) {
            200 -> {
                callIsSubscriptionApi()
            }
            // A 201 with no sMessage in the body falls back to the generic error.
            201 -> {
                dialogService.hideBusyAnimation()
                if (responseBody?.sMessage != null) {
                    dialogService.showWarning(
                        responseBody.sTitle ?: "Hmmm",
                        responseBody.sMessage,
                        getString(R.string.ok_text)
                    )
                } else {
                    genericSubriptionsError()
                }
            }
            // When the parsed body has no message, the title and message are read from the raw
            // error body as JSON. If the body is null, not JSON, or lacks either key, the parse
            // throws and the catch shows the generic error.
            500 -> {
                dialogService.hideBusyAnimation()
                try {
                    if (responseBody?.sMessage != null) {
                        dialogService.showWarning(
                            responseBody.sTitle ?: "Oops!",
                            responseBody.sMessage, getString(R.string.ok_text)
                        )
                    } else {
                        // string() consumes the error body stream, so it is read once into json,
                        // which both parses below reuse.
                        val json = response.errorBody()?.string()
                        val title = JsonParser()
                            .parse(json)
                            .asJsonObject
                            .get("title")
                            .asString ?: "\uD83E\uDD14 Hmmm"

                        val message = JsonParser()
                            .parse(json)
                            .asJsonObject
                            .get("message")
                            .asString
                             ?: getString(R.string.subs_error_message)

                        dialogService.showSubscriptionWarning(
                            title,
                            message
                        )
                    }
                } catch (exp: Exception) {

                    genericSubriptionsError()
                }
            }
            else -> genericSubriptionsError()
        }
    }

    /**
     * Second step after a successful subscribe: asks the backend whether this user is now
     * subscribed. Only the user ID goes in the body.
     */
    fun callIsSubscriptionApi() {

        userService.getUserProfile()?.let {
            var body = IsSubscribeRequest(it.nUserID)

            val userSession = UserSessionUtils.getUserSession()
            mCompositeDisposable.add(
                RetrofitClient.create().isSubscribed(
                    it.sToken,
                    it.nUserID,
                    userSession.nPlatform,
                    userSession.sDeviceID,
                    userSession.sVersion,
                    body
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { resp: Response<MediaUploadResponse> ->
                            handleIsSubscribedResponse(
                                resp
                            )
                        }, { throwable ->
                            handleError(
                                throwable
                            )
                        })
            )
        }

    }


    /**
     * A 200 finishes the screen with "Subscribe_Success" true. A 201 just hides the busy
     * animation, leaving the user on the screen with no message. A 500 is handled like the 500
     * case in handleSubscribeResponse.
     */
    fun handleIsSubscribedResponse(response: Response<MediaUploadResponse>) {
        val responseBody: MediaUploadResponse? = response.body()
        val statusCode = response.code()

        when (statusCode) {
            200 -> {
                dialogService.hideBusyAnimation()
                val returnIntent = Intent()
                returnIntent.putExtra("Subscribe_Success", true)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
            201 -> {
                dialogService.hideBusyAnimation()
            }
            500 -> {
                dialogService.hideBusyAnimation()
                try {
                    if (responseBody?.sMessage != null) {
                        dialogService.showWarning(
                            responseBody.sTitle ?: "Oops!",
                            responseBody.sMessage, getString(R.string.ok_text)
                        )
                    } else {
                        // Read once because string() consumes the stream. Any parse failure lands
                        // in the catch below.
                        val json = response.errorBody()?.string()
                        val title = JsonParser()
                            .parse(json)
                            .asJsonObject
                            .get("title")
                            .asString ?: "\uD83E\uDD14 Hmmm"

                        val message = JsonParser()
                            .parse(json)
                            .asJsonObject
                            .get("message")
                            .asString
                            ?: getString(R.string.subs_error_message)

                        dialogService.showSubscriptionWarning(
                            title,
                            message
                        )
                    }
                } catch (exp: Exception) {

                    genericSubriptionsError()
                }
            }
            else -> genericSubriptionsError()
        }
    }

    /**
     * Handles transport failures and exceptions from either Retrofit call. The error itself is not
     * shown; the user sees the generic message.
     */
    fun handleError(error: Throwable) {
        dialogService.hideBusyAnimation()
        genericSubriptionsError()
    }

    /**
     * Does not touch the busy animation. Callers that showed it hide it first.
     */
    fun genericSubriptionsError() {
        val purchaseAttemptError = getString(R.string.subs_error_message)
        dialogService.showSubscriptionWarning("\uD83E\uDD14 Hmmm...", purchaseAttemptError)
    }


    /**
     * Passes the subscription SKU type and user ID to BillingManager. The outcome arrives
     * asynchronously in onPurchaseUpdated or billingClientError.
     */
    fun callBillingFlow(productID: String, userId: Int) {
        billingManager?.launchPurchaseFlow(productID, SkuType.SUBS, userId)
    }
}
