/*
 * Shows a terms-of-service page in a WebView and offers an accept dialog once the user scrolls
 * near the end of it. Accepting sends the user's token, ID and session details to the accept
 * endpoint on the IO scheduler, and handleAcceptTosResponse then runs on the main thread. On a 200
 * with a broadcast model, the model goes back to the calling activity as a Serializable extra and
 * this activity finishes; other outcomes show a warning. The scroll listener is installed only on
 * API 23 and above, so older devices never see the accept dialog.
 */
package com.valvolio.app.ui.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.models.AcceptTosRequest
import com.valvolio.app.models.AcceptTosResponse
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.dialogs.AcceptTosDialog
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import retrofit2.Response

class BroadcastTermsOfServiceActivity : BaseActivity() {
    @BindView(R.id.wv_termsandpolicy)
    lateinit var wvTermsAndCondition: WebView

    @OnClick(R.id.iv_close)
    fun onCloseClick() {
        super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broadcast_terms_of_service)

        ButterKnife.bind(this)

        // The status bar colour can be set only from API 21 onward.
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorWhite)
        }

        val url = intent.getStringExtra("url")

        initUserInterface()
        populateUserInterface(url)
    }

    override fun getRootView(): View {
        return findViewById<ConstraintLayout>(R.id.broadcast_tos_root)
    }

    fun initUserInterface() {
        if (Build.VERSION.SDK_INT >= 23) {
            wvTermsAndCondition.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                val webViewContentHeight = wvTermsAndCondition.contentHeight
                val webViewScale = wvTermsAndCondition.scale
                // The threshold is the scaled content height minus the visible height minus a 30
                // px margin. For example, content height 2000 at scale 1.5 gives 3000; subtracting
                // a view height of 800 and then 30 leaves 2170, so the dialog appears once scrollY
                // reaches 2170.
                var positionInPx =
                    Math.floor(webViewContentHeight.toDouble() * webViewScale.toDouble())
                positionInPx -= (wvTermsAndCondition.height.toDouble())
                positionInPx -= 30.0

                // The tag lookup, together with executePendingTransactions below, stops repeated
                // scroll events from stacking dialogs: committing the show at once makes the
                // acceptTos fragment findable on the very next event.
                if (scrollY >= positionInPx && supportFragmentManager.findFragmentByTag("acceptTos") == null) {
                    AcceptTosDialog(object : AcceptTosDialog.AcceptTosClickListener {
                        override fun acceptTosClick() {
                            val userProfile =
                                userService.getUserProfile()

                            // With no stored profile, tapping accept does nothing.
                            if (userProfile != null) {
                                acceptTos(userProfile)
                            }
                        }
                    }).show(supportFragmentManager, "acceptTos")
                    supportFragmentManager.executePendingTransactions()
                }

            })
        }
    }

    fun populateUserInterface(url: String) {
        wvTermsAndCondition.setBackgroundColor(Color.WHITE)
        wvTermsAndCondition.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // Setting any WebViewClient makes links on the page load inside this WebView instead of
        // being handed to another app; both overrides here are empty.
        wvTermsAndCondition.webViewClient = MyWebViewClient()
        wvTermsAndCondition.loadUrl(url)
    }

    fun acceptTos(userProfile: UserProfile) {
        dialogService.showBusyAnimation()
        val acceptTosRequest = AcceptTosRequest(userProfile.nUserID)
        val userSession = UserSessionUtils.getUserSession()
        mCompositeDisposable.add(
            RetrofitClient
                .create().callAcceptTos(
                    userProfile.sToken,
                    userProfile.nUserID,
                    userSession.nPlatform,
                    userSession.sDeviceID,
                    userSession.sVersion,
                    acceptTosRequest
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { result -> handleAcceptTosResponse(result) }
                ) { t -> handleError(t) }
        )
    }

    fun handleAcceptTosResponse(result: Response<AcceptTosResponse>) {
        val response = result.body()
        // Retrofit's body() is null for non-2xx codes, so a server title and message can only come
        // from other 2xx codes; every other failure falls through to the generic warning.
        when (result.code()) {
            200 -> {
                dialogService.hideBusyAnimation()

                if (response != null && response.validateBroadcastModel != null) {
                    val channelName = response.validateBroadcastModel.sChannelName
                    val userID = response.validateBroadcastModel.nBroadcasterID

                    // Time fields are read in GMT. MONTH is zero-based, hence the +1, and %d does
                    // not pad, so a time of 9:05:07 formats as 9:5:7.
                    val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.ENGLISH)
                    val streamName = String.format(
                        "%s_%d-%d-%d_%d:%d:%d",
                        channelName,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.SECOND)
                    )

                    val intent = Intent()
                    // Hands the model back under the key ValidateBroadCastModel with
                    // GOTO_BROADCAST_TOS_ACTIVITY as the result code, which the caller has to
                    // match.
                    intent.putExtra("ValidateBroadCastModel", response.validateBroadcastModel as Serializable)

                    setResult(ActivityCodes.GOTO_BROADCAST_TOS_ACTIVITY, intent)
                    finish()

                } else {
                    warnError()
                }
            }
            else -> {
                dialogService.hideBusyAnimation()

                if (response != null) {
                    val message = response.sMessage ?: getString(R.string.default_accept_tos_error_message)
                    val title = response.sTitle ?: getString(R.string.default_accept_tos_error_title)
                    dialogService.showWarning(title, message, getString(R.string.ok_text))
                } else {
                    warnError()
                }
            }

        }
    }

    /**
     * Called for transport or conversion failures, which get the same generic warning as a 200
     * without a usable broadcast model.
     */
    fun handleError(throwable: Throwable) {
        dialogService.hideBusyAnimation()
        warnError()
    }

    fun warnError() {
        dialogService.showGenericServerWarning()
    }

    private inner class MyWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        }
    }
}
