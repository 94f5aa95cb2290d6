/*
 * Shows a subscription paywall whose header, bullets, background and two plans come from a server
 * config, and runs the Play billing purchase and restore flows. onCreate fetches the config, and
 * setPayWallData fills the views and preselects the yearly plan at index 1. Taps on continue and
 * restore go into throttled PublishSubjects that call BillingManager, whose listener callbacks
 * send each purchase to the subscribe API, then the isSubscribed API, and finish with result 602.
 * Click handlers and billing callbacks share payWallConfig, selectedSubscriptionProductID,
 * isYearlyEnabled and isFreeTrialEnabled. Views must be bound and subjects subscribed in onCreate
 * before any tap, and every request is held in mCompositeDisposable until onDestroy.
 */
package com.valvolio.app.ui.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonParser
import com.valvolio.app.R
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.helper.billing.BillingManager
import com.valvolio.app.models.GetSubscriptionPaywallConfigRequest
import com.valvolio.app.models.IsSubscribeRequest
import com.valvolio.app.models.SubscriptionPaywallConfig
import com.valvolio.app.models.SubscriptionPaywallConfigResponse
import com.valvolio.app.models.SubscriptionRequest
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivity

import retrofit2.Response

/**
 * Implements BillingManager.BillingClientListener so that the manager created in
 * setupBillingClient reports purchase results, restore queries and client errors back through the
 * overrides below.
 */
class SubscriptionPaywallActivity : BaseActivity(), BillingManager.BillingClientListener {


    /**
     * Filled by ButterKnife.bind in onCreate; reading any of these lateinit views before that
     * throws UninitializedPropertyAccessException.
     */
    @BindView(R.id.backgroundImage)
    lateinit var backgroundImage: ImageView

    @BindView(R.id.tv_title)
    lateinit var headerLabel: TextView

    @BindView(R.id.tv_firstcomment)
    lateinit var firstBullet: TextView

    @BindView(R.id.tv_secondcomment)
    lateinit var secondBullet: TextView

    @BindView(R.id.tv_thirdcomment)
    lateinit var thirdBullet: TextView

    @BindView(R.id.btn_paywall_continue)
    lateinit var btnPaywallContinue: Button


    @BindView(R.id.tv_freetrailenable_text)
    lateinit var tvFreeTrailEnableText: TextView

    /**
     * The monthly views are filled from subscriptionsList[0] and the yearly views from
     * subscriptionsList[1].
     */
    @BindView(R.id.tv_monthlySubscription)
    lateinit var tvMonthlySubscription: TextView

    @BindView(R.id.tv_yearlySubscription)
    lateinit var tvYearlySubscription: TextView

    @BindView(R.id.tv_monthlyAmount)
    lateinit var tvMonthlyAmount: TextView

    @BindView(R.id.tv_yearlyAmount)
    lateinit var tvYearlyAmount: TextView

    @BindView(R.id.tv_monthlySubHeader)
    lateinit var tvMonthlySubHeader: TextView

    @BindView(R.id.tv_yearlySubHeader)
    lateinit var tvYearlySubHeader: TextView

    @BindView(R.id.tv_yearlyBadge)
    lateinit var tvYearlyBadge: TextView

    @BindView(R.id.tv_monthlyBadge)
    lateinit var tvMonthlyBadge: TextView

    @BindView(R.id.tv_last_info)
    lateinit var tvLastInfo: TextView

    /**
     * Holds the renewal line; only the plan click handlers write it.
     */
    @BindView(R.id.tv_renews_amount)
    lateinit var tvRenewsAmount: TextView

    @BindView(R.id.iv_trailtick)
    lateinit var ivTrialTick: ImageView

    @BindView(R.id.cl_freetrial)
    lateinit var clFreeTrial: ConstraintLayout

    @BindView(R.id.ll_yearlySubscription)
    lateinit var llYearlySubscription: LinearLayout

    @BindView(R.id.ll_monthlySubscription)
    lateinit var llMonthlySubscription: LinearLayout

    /**
     * Made visible only at the end of setPayWallData, after the plan data has been bound.
     */
    @BindView(R.id.cl_subscriptions)
    lateinit var clSubscriptions: ConstraintLayout

    /**
     * Nullable, and every use goes through ?., so billing calls do nothing until
     * setupBillingClient has run.
     */
    private var billingManager: BillingManager? = null

    /**
     * Sent with every subscribe request and with the analytics event for each completed purchase.
     */
    var nBroadcastSessionID: Int? = null

    /**
     * Only emits into subscriptionPublisher; the emitted 0 is ignored, and the throttled
     * subscriber in setupPaywallSubscription launches billing.
     */
    @OnClick(R.id.btn_paywall_continue)
    fun onButtonPaywallContinueClick() {
        subscriptionPublisher.onNext(0)
    }

    @OnClick(R.id.btn_close)
    fun onCloseClick() {
        backButtonFunction()
    }

    /**
     * Routed through restoreActionPublisher so that the throttle in setupRestoreAction applies to
     * repeated taps.
     */
    @OnClick(R.id.top_restore)
    fun onRestoreClick() {
        restoreActionPublisher.onNext(0)
    }

    @OnClick(R.id.clk_paywall_freetrail)
    fun onFreeTrialClick() {
        trialTickClick()
    }

    /**
     * The border swap always happens, but the renewal text and product change only once the config
     * has arrived, so a tap before then changes only the highlight.
     */
    @OnClick(R.id.ll_monthlySubscription)
    fun onMonthlySubscriptionClick() {
        llYearlySubscription.background =
            ContextCompat.getDrawable(this, R.drawable.border_white_inactive)
        llMonthlySubscription.background =
            ContextCompat.getDrawable(this, R.drawable.border_white_active)
        if (payWallConfig != null) {
            tvRenewsAmount.text =
                "Plan auto-renews at " + payWallConfig!!.subscriptionsList[0].sSubheader
            selectedSubscriptionProductID = payWallConfig!!.subscriptionsList[0].sProductId
            // Read by trialTickClick to choose between the monthly and yearly trial products.
            isYearlyEnabled = false
        }
    }

    /**
     * Mirrors the monthly handler with index 1 and sets isYearlyEnabled to true.
     */
    @OnClick(R.id.ll_yearlySubscription)
    fun onYearlySubscriptionClick() {

        llYearlySubscription.background =
            ContextCompat.getDrawable(this, R.drawable.border_white_active)
        llMonthlySubscription.background =
            ContextCompat.getDrawable(this, R.drawable.border_white_inactive)
        if (payWallConfig != null) {
            tvRenewsAmount.text =
                "Plan auto-renews at " + payWallConfig!!.subscriptionsList[1].sSubheader
            selectedSubscriptionProductID = payWallConfig!!.subscriptionsList[1].sProductId
            isYearlyEnabled = true
        }
    }

    /**
     * Starts false; only trialTickClick flips it.
     */
    private var isFreeTrialEnabled = false

    /**
     * A PublishSubject delivers only to subscribers it already has, so these must be subscribed in
     * callBusinessLogic before any click can emit.
     */
    val subscriptionPublisher = PublishSubject.create<Int>()
    val restoreActionPublisher = PublishSubject.create<Int>()

    /**
     * Written by setPayWallData, the plan handlers and trialTickClick. It is read when billing is
     * launched and when purchases are reported. Until the config arrives it stays empty and is
     * passed as it is to launchPurchaseFlow.
     */
    private var selectedSubscriptionProductID = ""

    /**
     * Defaults to true to match the yearly product that setPayWallData preselects.
     */
    private var isYearlyEnabled = true

    /**
     * Null until a 200 config response is bound; the click handlers check it before indexing
     * subscriptionsList.
     */
    var payWallConfig: SubscriptionPaywallConfig? = null

    /**
     * On OK, each purchase is reported with the currently selected product id, which is not read
     * from the purchase, and is logged to analytics. USER_CANCELED closes the paywall with
     * Subscribe_Success false. Any other code shows the generic dialog and keeps the screen open.
     */
    override fun onPurchaseUpdated(purchases: List<Purchase>, responseCode: Int) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            for (purchase in purchases) {
                callSubscribeApi(
                    purchase.orderId,
                    selectedSubscriptionProductID,
                    purchase.purchaseToken
                )
                UnlockedAnalytics.logFacebookSubscriptionEvent(
                    nBroadcastSessionID,
                    selectedSubscriptionProductID
                )
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            callCancelSubscription()
        } else {
            /** Handle any other error codes.  */
            genericSubriptionsError()
        }
    }

    /**
     * Restore path: an empty list shows a warning. Otherwise the first auto-renewing purchase is
     * sent with isRestore true and the return stops the loop. For [expired, renewing A, renewing
     * B], only A is sent. If none is auto-renewing, the same warning shows.
     */
    override fun onQueryPurchasesFinished(purchases: List<Purchase>) {
        var message = ""
        if (purchases.isEmpty()) {
            message = getString(R.string.subs_restore_error_message)
            dialogService.showSubscriptionWarning("🤔 Hmmm...", message)
        } else {
            for (purchase in purchases) {
                if (purchase.isAutoRenewing) {
                    callSubscribeApi(
                        purchase.orderId,
                        selectedSubscriptionProductID,
                        purchase.purchaseToken,
                        true
                    )
                    return
                }
            }
            message = getString(R.string.subs_restore_error_message)
            dialogService.showSubscriptionWarning("🤔 Hmmm...", message)
        }
    }

    /**
     * Any billing client failure reported by BillingManager shows the same generic subscription
     * dialog.
     */
    override fun billingClientError() {
        genericSubriptionsError()
    }

    override fun onConsumeFinished(responseCode: Int, token: String?) {
    }

    /**
     * The order matters: the views are bound first, the subjects are subscribed before taps can
     * arrive, and the billing manager exists before the config fetch enables the plan UI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_paywall)
        ButterKnife.bind(this)
        makeTranslucentStatusbar()
        /**
         * Orientation is only locked to portrait below Oreo
         * */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        callBusinessLogic()
        setupBillingClient()
        // The extra falls back to 0 when the launching intent does not carry it.
        getPayWallConfig(intent.getIntExtra("Broadcaster_sessionID", 0))
    }

    /**
     * Supplies the paywall's root layout as this activity's root view.
     */
    override fun getRootView(): View? {
        return findViewById<ConstraintLayout>(R.id.paywall_root)
    }

    /**
     * The request runs on the io scheduler and the result is delivered on the main thread, because
     * setPayWallData touches views. Adding it to mCompositeDisposable lets onDestroy cancel it.
     */
    private fun getPayWallConfig(broadcasterUserId: Int?) {
        val request =
            GetSubscriptionPaywallConfigRequest(broadcasterUserId)
        mCompositeDisposable.add(retrofitClient.getSubscriptionPaywallConfig(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe {
                onGetPayWallConfig(it)
            })
    }

    /**
     * Only a 200 with a non-null body is applied. Any other status or an empty body is ignored, so
     * clSubscriptions is never made visible by this activity.
     */
    private fun onGetPayWallConfig(response: Response<SubscriptionPaywallConfigResponse>) {
        val statusCode = response.code()
        if (statusCode == HttpURLConnection.HTTP_OK) {
            val paywallResponse = response.body()
            if (paywallResponse != null) {
                setPayWallData(paywallResponse.subscriptionPaywallConfig)
            }
        }
    }

    /**
     * Needs at least two entries in subscriptionsList (index 0 for monthly, index 1 for yearly),
     * or the indexing throws. The header and background are applied only when non-null.
     */
    private fun setPayWallData(payWallConfig: SubscriptionPaywallConfig) {
        this.payWallConfig = payWallConfig
        payWallConfig.header?.let { headerLabel.text = it }
        // Bullets are applied only when exactly three arrive; a null entry leaves that view's
        // existing text unchanged.
        if (payWallConfig.bullets.size == 3) {
            payWallConfig.bullets[0]?.let { firstBullet.text = it }
            payWallConfig.bullets[1]?.let { secondBullet.text = it }
            payWallConfig.bullets[2]?.let { thirdBullet.text = it }
        }
        payWallConfig.backgroundImage?.let { setBackgroundImageView(it) }
        tvMonthlySubscription.text = payWallConfig.subscriptionsList[0].sTitle
        tvYearlySubscription.text = payWallConfig.subscriptionsList[1].sTitle
        tvMonthlyAmount.text = payWallConfig.subscriptionsList[0].sPrice
        tvYearlyAmount.text = payWallConfig.subscriptionsList[1].sPrice
        tvMonthlySubHeader.text = payWallConfig.subscriptionsList[0].sSubheader
        tvYearlySubHeader.text = payWallConfig.subscriptionsList[1].sSubheader
        // A null or empty badge uses GONE rather than INVISIBLE, so the badge takes no space.
        if (!payWallConfig.subscriptionsList[0].sBadgeMessage.isNullOrEmpty()) {
            tvMonthlyBadge.visibility = View.VISIBLE
            tvMonthlyBadge.text = payWallConfig.subscriptionsList[0].sBadgeMessage
        } else {
            tvMonthlyBadge.visibility = View.GONE
        }
        if (!payWallConfig.subscriptionsList[1].sBadgeMessage.isNullOrEmpty()) {
            tvYearlyBadge.visibility = View.VISIBLE
            tvYearlyBadge.text = payWallConfig.subscriptionsList[1].sBadgeMessage
        } else {
            tvYearlyBadge.visibility = View.GONE
        }

        // Preselects the yearly non-trial product, matching isYearlyEnabled's default.
        selectedSubscriptionProductID = payWallConfig.subscriptionsList[1].sProductId

        clSubscriptions.visibility = View.VISIBLE
    }

    /*
   * Calls business logics
   * */
    private fun callBusinessLogic() {
        // Both publishers are subscribed here, in onCreate, so the first tap on continue or
        // restore is not lost.
        setupRestoreAction()
        setupPaywallSubscription()

        // The span offsets are counted back from the end of the string. For length 100, the terms
        // link covers 70..82, the privacy link 85..99, and white text 66..100. The resource must
        // keep its linked words at those end positions and be at least 34 characters long, or
        // setSpan throws.
        val lastInfoComment = getString(R.string.paywall_last_info_comment)
        val spannableString = SpannableString(lastInfoComment)
        val clickableTermsSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                startActivity<WebViewActivity>("url" to ApiConstants.TERMS_AND_CONDITION_URL)
            }
        }

        val clickablePrivacySpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                startActivity<WebViewActivity>("url" to ApiConstants.PRIVACY_POLICY_URL)
            }
        }

        spannableString.setSpan(
            clickableTermsSpan,
            lastInfoComment.length - 30,
            lastInfoComment.length - 18,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The end is length minus 1, so the string's final character is left out of the privacy
        // link.
        spannableString.setSpan(
            clickablePrivacySpan,
            lastInfoComment.length - 15,
            lastInfoComment.length - (2 - 1),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The white colour covers the last 34 characters, which takes in both links.
        spannableString.setSpan(
            ForegroundColorSpan(Color.WHITE),
            lastInfoComment.length - 34,
            lastInfoComment.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tvLastInfo.text = spannableString
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpans.
        tvLastInfo.movementMethod = LinkMovementMethod.getInstance()
    }


    /**
     * Toggles the free trial. Turning it on selects the current plan's sTrialProductId, and
     * turning it off selects its plain sProductId, with the plan chosen by isYearlyEnabled. Before
     * the config arrives, only the visuals change.
     */
    private fun trialTickClick() {

        if (isFreeTrialEnabled) {
            isFreeTrialEnabled = false
            ivTrialTick.background =
                ContextCompat.getDrawable(this, R.drawable.circle_white_border_shape)
            // Sets a transparent image so the tick disappears while the circle background remains.
            ivTrialTick.setImageResource(android.R.color.transparent)
            clFreeTrial.background =
                ContextCompat.getDrawable(this, R.drawable.roundcorner_white_border_shape)
            tvFreeTrailEnableText.text = getString(R.string.not_sure_yet_enable_free_trial)

            btnPaywallContinue.text = getString(R.string.paywall_continue_test)
            payWallConfig?.let {
                if (isYearlyEnabled) {
                    selectedSubscriptionProductID = it.subscriptionsList[1].sProductId
                } else {
                    selectedSubscriptionProductID = it.subscriptionsList[0].sProductId
                }
            }
        } else {
            isFreeTrialEnabled = true
            ivTrialTick.background =
                ContextCompat.getDrawable(this, R.drawable.circle_tick_shape_gradient)
            ivTrialTick.setImageResource(R.drawable.paywall_freetrail_button)
            clFreeTrial.background =
                ContextCompat.getDrawable(this, R.drawable.roundcorner_paywall_green_border_shape)
            tvFreeTrailEnableText.text = getString(R.string.enabled_free_trial)
            btnPaywallContinue.text = getString(R.string.paywall_enter_con_text)
            payWallConfig?.let {
                if (isYearlyEnabled) {
                    selectedSubscriptionProductID = it.subscriptionsList[1].sTrialProductId
                } else {
                    selectedSubscriptionProductID = it.subscriptionsList[0].sTrialProductId
                }
            }
        }
    }

    /**
     * Closes with result code 602 and OnBack_Press. The success and cancel paths also use 602, so
     * the caller tells them apart by their extras.
     */
    private fun backButtonFunction() {
        val intent = Intent()
        intent.putExtra("OnBack_Press", true)
        this.setResult(602, intent)
        this.finish()
    }

    private fun setupRestoreAction() {
        // throttleFirst lets through the first tap in each 500 ms window; taps at 0, 300 and 700
        // ms run the query at 0 and 700 only.
        mCompositeDisposable.add(restoreActionPublisher
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    billingManager?.attemptToQuerySubscriptions()
                })
        )
    }


    private fun setupBillingClient() {

        // This activity serves both as the context and as the listener that receives the callbacks
        // above.
        billingManager = BillingManager(this, this)
    }

    /**
     * Hardware back returns the same OnBack_Press result as the close button.
     */
    override fun onBackPressed() {
        backButtonFunction()
    }

    private fun setupPaywallSubscription() {
        // Same 500 ms throttle, so a double tap opens one purchase dialog. Billing launches only
        // when a user profile is present, and it passes that user's id.
        mCompositeDisposable.add(subscriptionPublisher
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                userService.userProfile?.let {
                    callBillingFlow(selectedSubscriptionProductID, it.nUserID)
                }
            })
        )
    }


    /**
     * Sends a purchase to the server. A 200 goes on to callIsSubscriptionApi, a 201 or 500 shows
     * the server's message, and any other code shows the generic dialog. isRestore defaults to
     * false and only onQueryPurchasesFinished passes true.
     */
    private fun callSubscribeApi(
        orderId: String, productId: String,
        purchaseToken: String, isRestore: Boolean = false
    ) {

        // Shown before the profile check; the response handlers below hide it.
        dialogService.showBusyAnimation()

        val userDetails = userService.userProfile

        if (userDetails != null) {
            // The platform, device id and version from the stored session are sent with the user
            // token on every call.
            val currentSession = UserSessionUtils.getUserSession()
            val request =
                SubscriptionRequest(
                    orderId, productId, nBroadcastSessionID, purchaseToken, isRestore
                )
            mCompositeDisposable.add(retrofitClient.subscribe(
                userDetails.sToken,
                userDetails.nUserID,
                currentSession.nPlatform,
                currentSession.sDeviceID,
                currentSession.sVersion, request
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext { response ->
                    dialogService.hideBusyAnimation()
                    val mediaUploadResponse = response.body()

                    when (response.code()) {
                        HttpURLConnection.HTTP_OK -> {

                            // The busy animation is already hidden, and the paywall stays open
                            // until the isSubscribed check succeeds.
                            callIsSubscriptionApi()
                        }
                        // A 201 shows the server's own message in a dialog and leaves the paywall
                        // open. Without a message, it falls back to the generic dialog.
                        HttpURLConnection.HTTP_CREATED -> {
                            dialogService.hideBusyAnimation()

                            if (mediaUploadResponse != null && mediaUploadResponse.sMessage != null) {
                                val title = mediaUploadResponse.sTitle ?: "Hmmm"
                                val message = mediaUploadResponse.sMessage
                                val buttonText = getString(R.string.ok_text)
                                dialogService.showWarning(title, message!!, buttonText)
                            } else {
                                genericSubriptionsError()
                            }
                        }

                        // For a 500, the message comes from the parsed body when present, and
                        // otherwise from the raw JSON error body.
                        HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                            dialogService.hideBusyAnimation()
                            try {
                                if (mediaUploadResponse != null && mediaUploadResponse.sMessage != null) {
                                    val title = mediaUploadResponse.sTitle ?: "Oops!"
                                    val buttonText = getString(R.string.ok_text)
                                    val message = mediaUploadResponse.sMessage
                                    dialogService.showWarning(title, message!!, buttonText)
                                } else {
                                    /***
                                     * In case of internal server error, message is not present inside object
                                     * it is directly available under message node.
                                     * Moreover if we want title then that should be from title node.
                                     * */

                                    val errorJsonString = response.errorBody()?.string()
                                    // A null error body, non-JSON text or a missing title or
                                    // message key makes these calls throw, which lands in the
                                    // catch and shows the generic dialog.
                                    val checkTitle =
                                        JsonParser().parse(errorJsonString)
                                            .asJsonObject["title"].asString
                                    val title = checkTitle ?: "🤔 Hmmm"
                                    val checkMessage =
                                        JsonParser().parse(errorJsonString)
                                            .asJsonObject["message"].asString
                                    val message = checkMessage
                                        ?: getString(R.string.subs_error_message)
                                    dialogService.showSubscriptionWarning(title, message)
                                }
                            } catch (ex: Exception) {
                                genericSubriptionsError()
                            }
                        }

                        else -> {
                            // Any other status code shows the generic subscription dialog.
                            genericSubriptionsError()
                        }
                    }
                }
                .doOnError {
                    // Transport failures such as no connection end here instead of in doOnNext.
                    dialogService.hideBusyAnimation()
                    dialogService.showGenericServerWarning()
                }
                .subscribe())
        }
    }

    /**
     * Asks the server whether the user is now subscribed. A 200 closes the paywall with result 602
     * and Subscribe_Success true. Other codes are handled the same way as in callSubscribeApi. It
     * hides the busy animation that callSubscribeApi showed and does not show its own.
     */
    fun callIsSubscriptionApi() {
        val userDetails = userService.userProfile

        if (userDetails != null) {
            val request =
                IsSubscribeRequest(userDetails.nUserID)
            val currentSession = UserSessionUtils.getUserSession()
            mCompositeDisposable.add(retrofitClient.isSubscribed(
                userDetails.sToken,
                userDetails.nUserID,
                currentSession.nPlatform,
                currentSession.sDeviceID,
                currentSession.sVersion, request
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext { response ->
                    dialogService.hideBusyAnimation()
                    val mediaUploadResponse = response.body()

                    when (response.code()) {
                        HttpURLConnection.HTTP_OK -> {
                            val intent = Intent()
                            intent.putExtra("Subscribe_Success", true)
                            this.setResult(602, intent)
                            this.finish()
                        }
                        HttpURLConnection.HTTP_CREATED -> {
                            dialogService.hideBusyAnimation()

                            if (mediaUploadResponse != null && mediaUploadResponse.sMessage != null) {
                                val title = mediaUploadResponse.sTitle ?: "Hmmm"
                                val message = mediaUploadResponse.sMessage
                                val buttonText = getString(R.string.ok_text)
                                dialogService.showWarning(title, message!!, buttonText)
                            } else {
                                genericSubriptionsError()
                            }
                        }

                        HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                            dialogService.hideBusyAnimation()
                            try {
                                if (mediaUploadResponse != null && mediaUploadResponse.sMessage != null) {
                                    val title = mediaUploadResponse.sTitle ?: "Oops!"
                                    val buttonText = getString(R.string.ok_text)
                                    val message = mediaUploadResponse.sMessage
                                    dialogService.showWarning(title, message!!, buttonText)
                                } else {
                                    /***
                                     * In case of internal server error, message is not present inside object
                                     * it is directly available under message node.
                                     * Moreover if we want title then that should be from title node.
                                     * */

                                    val errorJsonString = response.errorBody()?.string()
                                    val checkTitle =
                                        JsonParser().parse(errorJsonString)
                                            .asJsonObject["title"].asString
                                    val title = checkTitle ?: "🤔 Hmmm"
                                    val checkMessage =
                                        JsonParser().parse(errorJsonString)
                                            .asJsonObject["message"].asString
                                    val message = checkMessage
                                        ?: getString(R.string.subs_error_message)
                                    dialogService.showSubscriptionWarning(title, message)
                                }
                            } catch (ex: Exception) {
                                genericSubriptionsError()
                            }
                        }

                        else -> {
                            genericSubriptionsError()
                        }
                    }
                }
                .doOnError {
                    dialogService.hideBusyAnimation()
                    dialogService.showGenericServerWarning()
                }
                .subscribe())
        }
    }

    fun callBillingFlow(productID: String, userId: Int) {
        // Always requests the SUBS sku type; nothing happens if billingManager is still null.
        billingManager?.launchPurchaseFlow(productID, BillingClient.SkuType.SUBS, userId)
    }

    /**
     * Reached on USER_CANCELED; it closes with the same 602 code but Subscribe_Success false.
     */
    private fun callCancelSubscription() {
        val intent = Intent()
        intent.putExtra("Subscribe_Success", false)
        this.setResult(602, intent)
        this.finish()
    }

    /**
     * Shows a dialog only and does not finish, so the user can pick a plan or retry.
     */
    fun genericSubriptionsError() {
        dialogService.showSubscriptionWarning(
            "🤔 Hmmm...",
            getString(R.string.subs_error_message)
        )
    }

    public fun makeTranslucentStatusbar() {
        //on SDK 19 and 20 the translucent status flag is set
        if ((Build.VERSION.SDK_INT in 19..20)) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        if (Build.VERSION.SDK_INT >= 19) {
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the layout extend under the status bar
            // while keeping insets steady.
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        }

        //make fully Android Transparent Status bar
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the translucent flag must be cleared for statusBarColor to take effect;
            // the colour is then set to fully transparent.
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            with(window) {
                statusBarColor = Color.TRANSPARENT
            }
        }

    }

    /**
     * Loads the configured background into backgroundImage, showing gif_loader while it loads.
     */
    private fun setBackgroundImageView(imageUrl: String) {

        val imageURI = Uri.parse(imageUrl)

        this.let {
            // If the URL fails to load, Glide shows the bundled paywall_background drawable
            // instead.
            Glide.with(it)
                .load(imageURI)
                .error(
                    Glide.with(it)
                        .load(ContextCompat.getDrawable(this, R.drawable.paywall_background))
                )
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.centerCropTransform())
                .into(backgroundImage)
        }

    }

    /**
     * Sets or clears bits in the window flags. With flags 0b0101 and bits 0b0100, on gives 0b0101
     * and off gives 0b0001.
     */
    fun setWindowFlag(activity: Activity, bits: Int, on: Boolean) {
        val win = activity.window
        val winParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        // The window applies the changed flags only when the attributes are assigned back.
        win.attributes = winParams
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels pending requests and the click subscriptions, so no callback touches
        // views after destruction. Anything added to a disposed CompositeDisposable is disposed at
        // once.
        mCompositeDisposable.dispose()
    }

}
