/*
 * Shows a dialog that offers a paid live broadcast two ways: a weekly store subscription or a
 * one-off purchase paid with the user's star balance. A subscription goes from the Continue button
 * to the BillingManager purchase flow, then to onPurchaseUpdated, then to callSubscribeApi on the
 * backend, and ends in handleSubscribeResponse. A one-off purchase goes from purchaseStream to the
 * purchaseStream endpoint and ends in handlePurchaseStreamResponse. Both successful paths call
 * validateAudience with the session model and then close the dialog. The Restore link queries
 * existing subscriptions through the same billing manager. dismiss releases the pending network
 * calls and the billing client.
 */
package com.valvolio.app.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonParser
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.helper.billing.BillingManager
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.MediaUploadResponse
import com.valvolio.app.models.PurchaseStreamRequest
import com.valvolio.app.models.PurchaseStreamResponse
import com.valvolio.app.models.SubscriptionRequest
import com.valvolio.app.utils.DialogUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response
import com.google.gson.Gson

/**
 * The session model and the validateAudience callback arrive through the constructor, so a
 * framework-restored instance cannot rebuild them and has to close itself.
 */
class PaidStreamDialog(private var liveSessionModel: LiveSessionModel, val validateAudience: (LiveSessionModel) -> Unit) : DialogFragment(), BillingManager.BillingClientListener {
    /** Only for the framework's restore: the data and listener are gone, so the dialog closes. */
    constructor() : this(Gson().fromJson("{}", LiveSessionModel::class.java), {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the framework recreated this fragment through the no-argument
        // constructor. Turning off showsDialog before dismiss keeps it from trying to show a
        // dialog with an empty model.
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }


    /**
     * Copied from the model in init and sent as the only field of the one-off purchase request.
     */
    private var broadcastSessionId = 0
    private var billingManager: BillingManager? = null  //Billing client
    /**
     * The product ID used for both launching the purchase flow and reporting it to the backend,
     * whatever SKU each Purchase object carries.
     */
    private var subscriptionProductID = "live.unlocked.ios.subscription.weekly"
    private var mContext: Context? = null //View context
    private var sessionStartTimestamp: String? = null //Broadcast start time
    private var sessionEndTimestamp: String? = null //Broadcast end time
    private var mCompositeDisposable: CompositeDisposable? = CompositeDisposable()  //Subscription Disposables

    private lateinit var ivProfilepic: ImageView
    private lateinit var tvUsername: TextView
    private lateinit var tvPaidStreamMessage: TextView
    private lateinit var tvStarCount: TextView
    private lateinit var tvRestore: TextView
    private lateinit var btnContinue: Button
    private lateinit var llBuyEpisode: LinearLayout

    /**
     * Invoked on every dismiss, whether the purchase succeeded, was cancelled, or the instance was
     * a restored one closing itself.
     */
    var onSave: (() -> Unit)? = null

    init {
        broadcastSessionId = liveSessionModel.nBroadcastSessionID
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.mContext = context
    }

    /**
     * On OK, each purchase is sent to the backend and logged to analytics in turn. A user cancel
     * closes the dialog, and every other response code shows the generic subscription error.
     */
    override fun onPurchaseUpdated(purchases: List<Purchase>, responseCode: Int) {
        when (responseCode) {
            BillingClient.BillingResponse.OK -> {
                purchases.map {
                    callSubscribeApi(
                        orderId = it.orderId,
                        productId = subscriptionProductID,
                        purchaseToken = it.purchaseToken
                    )
                    UnlockedAnalytics.logFacebookSubscriptionEvent(liveSessionModel.nBroadcastSessionID, subscriptionProductID)
                }
            }
            BillingClient.BillingResponse.USER_CANCELED -> {
                callCancelSubscription()
            }
            else -> genericSubriptionsError()
        }
    }

    /**
     * Handles Restore. Only the first auto-renewing purchase is sent, with restore = true, and the
     * early return skips the warning at the end. An empty list, or a list with no auto-renewing
     * entry, shows the restore error instead.
     */
    override fun onQueryPurchasesFinished(purchases: List<Purchase>) {
        if (purchases.isEmpty()) {
            DialogUtils.showSubscriptionWarning(UnlockedApplication.instance.getCurrentActivity(), "🤔 Hmmm...", getString(R.string.subs_restore_error_message))
        } else {
            purchases.forEach {
                if(it.isAutoRenewing){
                    callSubscribeApi(
                        orderId = it.orderId,
                        productId = subscriptionProductID,
                        purchaseToken = it.purchaseToken,
                        restore = true
                    )
                    return
                }
            }
            DialogUtils.showSubscriptionWarning(UnlockedApplication.instance.getCurrentActivity(), "🤔 Hmmm...", getString(R.string.subs_restore_error_message))
        }
    }

    override fun onConsumeFinished(responseCode: Int, token: String?) {
    }

    override fun billingClientError() {
        genericSubriptionsError()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // This relies on onAttach having stored the context before the framework calls
        // onCreateDialog.
        val inflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_paid_stream, null)

        tvUsername = view.findViewById(R.id.tv_username)
        tvRestore = view.findViewById(R.id.tv_restore)
        tvPaidStreamMessage = view.findViewById(R.id.tv_paidStreamMessage)
        tvStarCount = view.findViewById(R.id.tv_starCount)
        ivProfilepic = view.findViewById(R.id.iv_profilepic)
        btnContinue = view.findViewById(R.id.btn_continue)
        llBuyEpisode = view.findViewById(R.id.ll_buyEpisode)

        // The billing client is created here, not in onAttach, so the restore path in onCreate
        // never opens one.
        setupBillingClient()

        val content = SpannableString(liveSessionModel.sUserName)
        // The underline covers the whole name, from 0 to its length. sUserName must be non-null
        // here or the !! throws.
        content.setSpan(UnderlineSpan(), 0, liveSessionModel.sUserName!!.length, 0)
        tvUsername.setText(content)

        var uri = Uri.parse(liveSessionModel.sAvatarFileName)
        // The avatar URI loads through Glide. A failed load falls back to the default avatar, the
        // GIF loader shows while it loads, and a 10% thumbnail appears first.
        Glide.with(this)
            .load(uri)
            .error(Glide.with(this)
                .load(ContextCompat.getDrawable(activity!!, R.drawable.avatar_default)))
            .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
            .apply(RequestOptions.centerCropTransform())
            .thumbnail(0.1f)
            .into(ivProfilepic)

        sessionStartTimestamp = liveSessionModel.sStartTime

        sessionEndTimestamp = liveSessionModel.sEndTime

        liveSessionModel.sPaidStreamMessage?.let { tvPaidStreamMessage.setText(it) }

        tvStarCount.setText(liveSessionModel.nChargeAmount.toString())

        btnContinue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val userProfile = PreferencesUtils.getUserProfile()
                if (userProfile != null)
                    // With no stored profile there is no user ID to attach to the purchase, so the
                    // click does nothing.
                    callBillingFlow(subscriptionProductID, userProfile.nUserID)
            }

        })

        tvRestore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                billingManager?.attemptToQuerySubscriptions()
            }
        })

        llBuyEpisode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                purchaseStream()
            }
        })

        return AlertDialog.Builder(activity!!)
            .setView(view)
            .create()
            .apply {
                setCanceledOnTouchOutside(true)
            }
    }

    private fun setupBillingClient() {
        // BillingManager gets the app's current activity rather than this fragment's context, and
        // this dialog as its listener.
        billingManager = BillingManager(UnlockedApplication.instance.getCurrentActivity(), this)
    }

    /**
     * Shows the busy animation first; handleSubscribeResponse or handleError are the ones that
     * hide it. The network call runs on the IO scheduler and its result is delivered on the main
     * thread. Adding it to mCompositeDisposable lets dismiss cancel it.
     */
    fun callSubscribeApi(orderId: String, productId: String, purchaseToken: String, restore: Boolean = false) {
        DialogUtils.showBusyAnimation()

        val request = SubscriptionRequest(
            orderId,
            productId,
            liveSessionModel.nBroadcastSessionID,
            purchaseToken,
            restore
        )

        val userProfile = PreferencesUtils.getUserProfile()
        if (userProfile != null) {
            val userSession = UserSessionUtils.getUserSession()
            mCompositeDisposable?.add(
                RetrofitClient.create().subscribe(
                    userProfile.sToken,
                    userProfile.nUserID,
                    userSession.nPlatform,
                    userSession.sDeviceID,
                    userSession.sVersion,
                    request
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response -> handleSubscribeResponse(response) },
                        { error -> handleError(error) }
                    )
            )
        }

    }

    fun handleSubscribeResponse(response: Response<MediaUploadResponse>) {
        val responseData = response.body()

        // 200 means the backend accepted the subscription, so the broadcast is unlocked through
        // validateAudience. 201 carries an informational message in the body. 500 can put its
        // message either in the body or in the raw error body.
        when (response.code()) {
            201 -> {
                DialogUtils.hideBusyAnimation()
                if (responseData?.sMessage != null) {
                    DialogUtils.showWarning(UnlockedApplication.instance.getCurrentActivity(), responseData.sTitle ?: "Hmmm", responseData.sMessage, this.getString(R.string.ok_text))
                } else {
                    genericSubriptionsError()
                }
            }
            200 -> {
                DialogUtils.hideBusyAnimation()
                validateAudience(liveSessionModel)
                dialog.dismiss()
            }
            500 -> {
                DialogUtils.hideBusyAnimation()
                try {
                    if (responseData?.sMessage != null)
                        DialogUtils.showWarning(UnlockedApplication.instance.getCurrentActivity(), responseData?.sTitle ?: "Oops!", responseData.sMessage, this.getString(R.string.ok_text))
                    else {
                        // The error body can only be read once
                        val errorJsonString = response.errorBody()?.string()
                        // Expects an error body like {"title": ..., "message": ...}. A missing
                        // key, or a body that isn't JSON, throws into the catch below and shows
                        // the generic error instead.
                        val responseErrorBody = JsonParser().parse(errorJsonString).asJsonObject
                        val title = responseErrorBody.get("title").asString ?: "🤔 Hmmm"
                        val message = JsonParser().parse(errorJsonString).asJsonObject.get("message").asString ?: getString(R.string.subs_error_message)
                        DialogUtils.showSubscriptionWarning(UnlockedApplication.instance.getCurrentActivity(), title, message)
                    }
                } catch (e: Exception) {
                    genericSubriptionsError()
                }
            }
            else -> genericSubriptionsError()
        }
    }

    fun genericSubriptionsError() {
        DialogUtils.showSubscriptionWarning(UnlockedApplication.instance.getCurrentActivity(), "🤔 Hmmm...", getString(R.string.subs_error_message))
    }

    /**
     * "subs" tells the billing library that this is a subscription SKU, not a one-time item.
     */
    fun callBillingFlow(productID: String, userId: Int) {
        billingManager?.launchPurchaseFlow(productID, "subs", userId)
    }

    /**
     * Called only for a user cancel from the billing flow; closing the dialog also runs the
     * cleanup in dismiss.
     */
    private fun callCancelSubscription() {
        dialog.dismiss()
    }

    fun purchaseStream() {
        val userProfile = PreferencesUtils.getUserProfile()

        if (userProfile != null) {
            // The comparison is strict: with 10 stars and a charge of 10, the user goes to
            // PurchaseDialog to buy stars instead of buying the stream. A null charge counts as 0.
            if (userProfile.nStars > liveSessionModel.nChargeAmount ?: 0) {
                DialogUtils.showBusyAnimation()

                val request = PurchaseStreamRequest(
                    broadcastSessionId
                )

                val userSession = UserSessionUtils.getUserSession()

                mCompositeDisposable?.add(
                    RetrofitClient.create().purchaseStream(userProfile.sToken, userProfile.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion, request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response -> handlePurchaseStreamResponse(response) }, { error -> handleError(error) })
                )
            } else {
                val purchaseStarsDialog = PurchaseDialog()
                // The star-purchase dialog is attached to the current activity's fragment manager,
                // so that activity has to be an AppCompatActivity or the cast throws.
                purchaseStarsDialog.show((UnlockedApplication.instance.getCurrentActivity() as AppCompatActivity).supportFragmentManager, "purchaseStars")
            }
        }
    }

    /**
     * The busy animation is hidden before the response code is checked, so every branch below
     * leaves it hidden.
     */
    fun handlePurchaseStreamResponse(response: Response<PurchaseStreamResponse>) {
        DialogUtils.hideBusyAnimation()

        val responseData = response.body()

        when (response.code()) {
            200 -> {
                if (responseData?.userProfile != null) {
                    // The backend returns the updated profile, with the stars already deducted,
                    // and it is saved before the broadcast is unlocked so later balance checks see
                    // the new total.
                    PreferencesUtils.saveUserProfile(responseData.userProfile)
                    validateAudience(liveSessionModel)
                    dialog.dismiss()
                } else DialogUtils.showGenericServerWarning(UnlockedApplication.instance.getCurrentActivity())
            }
            else -> {
                DialogUtils.hideBusyAnimation()
                DialogUtils.showWarning(UnlockedApplication.instance.getCurrentActivity(), "Uh-Oh! 😞", getString(R.string.validate_audience_error_msg), "OK")
            }
        }
    }

    /**
     * Any transport or parsing failure from either endpoint ends here, and the throwable itself is
     * not shown to the user.
     */
    fun handleError(error: Throwable) {
        DialogUtils.hideBusyAnimation()
        DialogUtils.showGenericServerWarning(UnlockedApplication.instance.getCurrentActivity())
    }

    /**
     * The cleanup runs after the framework dismiss. Clearing the disposables stops late responses
     * from reaching the handlers on a closed dialog. Because these are ?. calls, a restored
     * instance dismissed from onCreate has no billing client to destroy and nothing fails.
     */
    override fun dismiss() {
        super.dismiss()
        onSave?.invoke()
        mCompositeDisposable?.clear()
        billingManager?.destroyBillingClient()
    }

}
