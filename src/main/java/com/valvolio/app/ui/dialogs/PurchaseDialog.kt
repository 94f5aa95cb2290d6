/*
 * Shows a dialog of star packages, runs a Google Play in-app purchase for the package the user
 * picks, and then records the purchase with the backend. The package list comes from a
 * StarPackageResponse cached in preferences. If that cache is missing or empty, it is fetched from
 * the API instead. Either way it fills a RecyclerView whose click handler stores
 * selectedStarPackageModel and starts billing. BillingManager callbacks then consume the purchase,
 * and the consume token plus the stored package go to the invoice API. A 200 invoice reply saves
 * the returned profile and closes the dialog. Pending network calls and the billing client are
 * released in onDestroy.
 */
package com.valvolio.app.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.billing.BillingManager
import com.valvolio.app.models.StarInvoiceRequest
import com.valvolio.app.models.StarInvoicesResponse
import com.valvolio.app.models.StarPackageModel
import com.valvolio.app.models.StarPackageResponse
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.StarPurchaseListRecyclerAdapter
import com.valvolio.app.utils.DialogUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * Registers itself as the BillingManager listener, so purchase, consume and billing-error
 * callbacks all come back into this dialog.
 */
class PurchaseDialog : DialogFragment(), BillingManager.BillingClientListener {

    private lateinit var rvUserProfileList: RecyclerView
    private var mContext: Context? = null
    private lateinit var linearLayoutManager: RecyclerView.LayoutManager
    /**
     * Assigned only when a non-empty list is available, from the cache or the API, and always just
     * before setAdapterDataSource reads it.
     */
    private lateinit var starPackageModelList: List<StarPackageModel>
    /**
     * Set when a row is clicked and read later in onConsumeFinished. If it is still null there,
     * the invoice call is skipped without any message.
     */
    private var selectedStarPackageModel: StarPackageModel? = null
    private var billingManager: BillingManager? = null
    var onSave: (() -> Unit)? = null
    /**
     * Holds every Retrofit subscription made here so onDestroy can drop them together.
     */
    private var mCompositeDisposable: CompositeDisposable? = CompositeDisposable()


    /**
     * Consumes each purchase when the result is OK or ITEM_ALREADY_OWNED. Each consume finishes in
     * onConsumeFinished, which carries the flow on to the invoice API.
     */
    override fun onPurchaseUpdated(purchases: List<Purchase>, responseCode: Int) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            for (purchase in purchases) {
                billingManager?.consumePurchase(purchase)
            }

        }

        // Consuming an already-owned item sends it through the same consume-then-invoice path as a
        // fresh purchase, instead of leaving it stuck as owned.
        if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            for (purchase in purchases) {
                billingManager?.consumePurchase(purchase)
            }
        }

        // Only codes outside USER_CANCELED, OK and ITEM_ALREADY_OWNED show a warning. For example,
        // a cancel shows nothing, while any other failure code shows iap_error_message.
        if (responseCode != BillingClient.BillingResponse.USER_CANCELED) {
            if (responseCode != BillingClient.BillingResponse.OK) {
                //case where we cancel out of purchase, dont show any error
                if (responseCode != BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                    DialogUtils.showWarning(
                        UnlockedApplication.getInstance().currentActivity,
                        "Hmmm \uD83E\uDD14",
                        getString(R.string.iap_error_message)
                    )
                }
            }
        }
    }

    /**
     * Runs after consumePurchase. An OK result with both a token and a selected package calls the
     * invoice API. An OK result with a null token does nothing, and any non-OK result shows the
     * generic purchase error.
     */
    override fun onConsumeFinished(responseCode: Int, token: String?) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            token?.let {
                selectedStarPackageModel?.let { starPackage ->
                    callStarVoiceApi(it, starPackage)
                }
            }

        } else {
            DialogUtils.showWarning(
                UnlockedApplication.getInstance().currentActivity,
                "Hmmm \uD83E\uDD14",
                getString(R.string.iap_error_message)
            )
        }

    }

    override fun onQueryPurchasesFinished(purchases: List<Purchase>) {
        //not implemented
    }

    override fun billingClientError() {

        DialogUtils.showWarning(
            UnlockedApplication.getInstance().currentActivity,
            "Hmmm \uD83E\uDD14",
            getString(R.string.iap_error_message)
        )
    }

    /**
     * The stored context is later dereferenced with !! in onCreateDialog and initUserInterface, so
     * both rely on this having run first.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Changes the background of the hosting activity's window, not the dialog's own window.
        setupWindowAnimations()
        val mLayoutInflater =
            mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // rvUserProfileList must be assigned here, before initUserInterface, because a cached list
        // fills the adapter synchronously.
        val view = mLayoutInflater.inflate(R.layout.dialog_star_purchase, null)
            .also {
                rvUserProfileList = it.findViewById(R.id.rv_purchaselist)
            }

        initUserInterface()
        // The billing manager is created in the same call as the list, so it exists before the
        // user can click any row.
        setupBillingClient()

        return AlertDialog.Builder(mContext!!)
            .setTitle(getString(R.string.get_stars))
            .setView(view)
            .setOnCancelListener {
                dialog.dismiss()
            }
            .create().apply { setCanceledOnTouchOutside(true) }

    }


    /**
     * Uses the cached list when it holds packages. For example, a cache with three packages shows
     * them with no network call, while an empty or absent cache triggers callGetStarPackageApi.
     */
    fun initUserInterface() {
        linearLayoutManager = LinearLayoutManager(mContext)

        //first check if we have saved the star packages into our shared pref and get them from there if so
        val localStarPackages = (PreferencesUtils.getSavedObjectFromPreference(
            mContext!!,
            "starpackage_object", StarPackageResponse::class.java
        ))

        // The cached list is preferred. A missing or empty cached list triggers a fetch from the API.
        localStarPackages?.let {
            if (it.starPackageModelList.isNotEmpty()) {
                starPackageModelList = it.starPackageModelList
                setAdapterDataSource()
            } else {
                callGetStarPackageApi()
            }
        } ?: callGetStarPackageApi()
    }

    private fun setAdapterDataSource() {

        rvUserProfileList.layoutManager = linearLayoutManager
        rvUserProfileList.adapter = StarPurchaseListRecyclerAdapter(
            UnlockedApplication.getInstance().currentContext,
            starPackageModelList,
            object: StarPurchaseListRecyclerAdapter.OnPurchaseClickListener{
                override fun onPurchaseClicked(starPackageModel: StarPackageModel) {
                    selectedStarPackageModel = starPackageModel
                    callBillingFlow(starPackageModel)
                }

            }
        )

    }

    private fun setupBillingClient() {
        billingManager =
            BillingManager(UnlockedApplication.getInstance().currentActivity, this)
    }

    /**
     * The request runs on the IO scheduler and results arrive on the main thread, so the handlers
     * can touch views. No request is made if the disposable container is null.
     */
    private fun callGetStarPackageApi() {

        mCompositeDisposable?.let {
            val disposable =
                RetrofitClient.create().getStarPackage()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(
                        this::handleGetStarPackageResponse,
                        this::handleError
                    )
            it.add(disposable)
        }

    }

    /**
     * A 200 reply is cached under the same key that initUserInterface reads, so later openings
     * skip the network. An empty list is cached as well but not shown, so the next opening fetches
     * again.
     */
    private fun handleGetStarPackageResponse(starPackageApiResponse: Response<StarPackageResponse>) {
        val starPackageResponse = starPackageApiResponse.body()
        // Code 201 is treated as an application-level failure whose body may carry a title and
        // message to show the user.
        when (starPackageApiResponse.code()) {
            200 -> {
                DialogUtils.hideBusyAnimation()
                // A 200 reply with no body falls through to the generic purchase warning.
                starPackageResponse?.run {

                    PreferencesUtils.saveObjectToSharedPreference(
                        UnlockedApplication.getInstance().currentContext,
                        "starpackage_object", starPackageResponse
                    )

                    //if we have star packages to show
                    if (starPackageResponse.starPackageModelList.isNotEmpty()) {
                        this@PurchaseDialog.starPackageModelList = starPackageResponse.starPackageModelList
                        setAdapterDataSource()
                    }

                } ?: run {
                    DialogUtils.showWarning(
                        UnlockedApplication.getInstance().currentActivity,
                        "Hmmm \uD83E\uDD14",
                        getString(R.string.iap_error_message)
                    )
                }
            }
            201 -> {
                DialogUtils.hideBusyAnimation()
                if (starPackageResponse != null && starPackageResponse.sMessage != null) {
                    DialogUtils.showWarning(
                        UnlockedApplication.getInstance().currentActivity,
                        starPackageResponse.sTitle ?: "Ups!",
                        starPackageResponse.sMessage,
                        getString(R.string.ok_text)
                    )
                } else {
                    DialogUtils.showWarning(
                        UnlockedApplication.getInstance().currentActivity,
                        "Hmmm \uD83E\uDD14",
                        getString(R.string.iap_error_message)
                    )
                }
            }
            else -> {

                // Every other status code gets the shared server warning.
                DialogUtils.showGenericServerWarning(UnlockedApplication.getInstance().currentActivity)
            }
        }
    }

    /**
     * Builds a StarInvoiceRequest from the stored wallet ID, the package code, its cash value and
     * the Play purchase token. The request is only sent when a user profile is stored.
     */
    fun callStarVoiceApi(purchaseToken: String, selectedStarPackageModel: StarPackageModel) {
        DialogUtils.showBusyAnimation()
        val profile: UserProfile? = PreferencesUtils.getUserProfile()
        profile?.let {
            val request = StarInvoiceRequest(
                profile.nWalletID, selectedStarPackageModel.sStarPackageCode,
                selectedStarPackageModel.nCashValue, purchaseToken
            )

            // The session supplies the platform, device ID and version that are sent with the
            // invoice call, alongside the profile's token and user ID.
            val modal = UserSessionUtils.getUserSession()
            mCompositeDisposable?.let {
                val disposable =
                    RetrofitClient.create()
                        .starInvoice(
                            profile.sToken, profile.nUserID,
                            modal.nPlatform, modal.sDeviceID, modal.sVersion, request
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(
                            this::handleStarInvoiceResponse,
                            this::handleError
                        )
                it.add(disposable)
            }
        }
    }

    /**
     * On 200, the profile in the response replaces the stored one before the dialog closes. A
     * missing body, a 201 reply or any other code shows a warning and leaves the dialog open.
     */
    private fun handleStarInvoiceResponse(invoiceResponse: Response<StarInvoicesResponse>) {
        val starInvoiceResponse = invoiceResponse.body()
        when (invoiceResponse.code()) {
            200 -> {
                DialogUtils.hideBusyAnimation()
                starInvoiceResponse?.run {

                    PreferencesUtils.saveUserProfile(starInvoiceResponse.userProfile)
                    dialog.dismiss()

                } ?: run {
                    DialogUtils.showWarning(
                        UnlockedApplication.getInstance().currentActivity,
                        "Hmmm \uD83E\uDD14",
                        getString(R.string.iap_error_message)
                    )
                }
            }
            201 -> {
                DialogUtils.hideBusyAnimation()
                // The server's own message is preferred. The fallback title is only used when the
                // server gives a message but no title.
                if (starInvoiceResponse != null && starInvoiceResponse.sMessage != null) {
                    DialogUtils.showWarning(
                        UnlockedApplication.getInstance().currentActivity,
                        starInvoiceResponse.sTitle ?: "\uD83E\uDD14 Oops!",
                        starInvoiceResponse.sMessage,
                        getString(R.string.ok_text)
                    )
                } else {
                    DialogUtils.showWarning(
                        UnlockedApplication.getInstance().currentActivity,
                        "Hmmm \uD83E\uDD14",
                        getString(R.string.iap_error_message)
                    )
                }
            }
            else -> {

                DialogUtils.hideBusyAnimation()
                DialogUtils.showWarning(
                    UnlockedApplication.getInstance().currentActivity,
                    "Hmmm \uD83E\uDD14",
                    getString(R.string.iap_error_message)
                )
            }
        }
    }

    /**
     * Shared error path for transport failures in both API calls. It hides the busy animation and
     * shows the generic purchase error.
     */
    fun handleError(error: Throwable) {
        DialogUtils.hideBusyAnimation()
        DialogUtils.showWarning(
            UnlockedApplication.getInstance().currentActivity,
            "Hmmm \uD83E\uDD14",
            getString(R.string.iap_error_message)
        )
    }


    override fun onDestroy() {
        super.onDestroy()

        // Clearing disposes pending subscriptions, so no response handler runs against a destroyed
        // fragment.
        mCompositeDisposable?.clear()

        // Releases the billing connection opened in setupBillingClient.
        billingManager?.let {
            it.destroyBillingClient()
        }
    }

    private fun setupWindowAnimations() {
        UnlockedApplication.getInstance().currentActivity.window.setBackgroundDrawableResource(R.drawable.window_fadebackground)
    }

    /**
     * Starts the Play purchase flow for the package code as an INAPP item, passing the stored user
     * ID. If there is no stored profile or no billing manager, nothing happens, although
     * selectedStarPackageModel has already been set by the click handler.
     */
    fun callBillingFlow(starPackageModel: StarPackageModel) {
        //first check if we have a stored user profile
        val profile = PreferencesUtils.getUserProfile()
        profile?.let {
            billingManager?.let {
                it.launchPurchaseFlow(
                    starPackageModel.sStarPackageCode, BillingClient.SkuType.INAPP,
                    profile.nUserID
                )
            }
        }
    }
}
