/*
 * Base for the app's activities. On create it injects the network, tweak, user, Retrofit, dialog
 * and particle services through a Dagger component, and it records itself as the application's
 * current context, refreshing that on resume and after activity results. While resumed it listens
 * for global socket notifications and shows each one as a colored Snackbar over the subclass's
 * root view; a tap routes the notification's deeplink to a thread, web, event or video screen.
 * Video deeplinks fetch the broadcaster's video and then open a recorded player or check the
 * viewer's access to a live session. Every Rx request goes into one CompositeDisposable that is
 * cleared on destroy.
 */
package com.valvolio.app.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.text.Html.FROM_HTML_MODE_LEGACY
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.interfaces.RetrofitRequestInterface
import com.valvolio.app.models.GetBroadcasterSingleVideo
import com.valvolio.app.models.GlobalNotificationDeeplinkModel
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.ValidateAudienceRequest
import com.valvolio.app.services.BaseServiceModule
import com.valvolio.app.services.DaggerServiceComponent
import com.valvolio.app.services.DialogService
import com.valvolio.app.services.NetworkService
import com.valvolio.app.services.ParticleService
import com.valvolio.app.services.ParticleServiceModule
import com.valvolio.app.services.TweakService
import com.valvolio.app.services.UserService
import com.valvolio.app.ui.dialogs.PaidStreamDialog
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.CookieUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.net.HttpURLConnection

import javax.inject.Inject

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Collects the requests started by handleVideoClick and validateAudienceForGlobalNotification,
     * so clearing it in onDestroy disposes any that are still in flight.
     */
    val mCompositeDisposable = CompositeDisposable()
    /**
     * The Snackbar anchors to this view; when a subclass returns null, incoming notifications are
     * dropped without being shown.
     */
    abstract fun getRootView(): View?
    @Inject
    lateinit var networkService: NetworkService
    /**
     * The JvmName renames the generated property getters so they do not clash with the explicit
     * getUserTweakService, getUserService, getRetrofitClient and getDialogService functions below,
     * which would otherwise have the same JVM signature.
     */
    @Inject
    @get:JvmName("userTweakServiceField")
    lateinit var userTweakService: TweakService
    @Inject
    @get:JvmName("userServiceField")
    lateinit var userService: UserService
    @Inject
    @get:JvmName("retrofitClientField")
    lateinit var retrofitClient: RetrofitRequestInterface
    @Inject
    @get:JvmName("dialogServiceField")
    lateinit var dialogService: DialogService
    @Inject
    protected lateinit var particleService: ParticleService
    /**
     * Passed to Snackbar.make as a custom duration in milliseconds, so each banner stays for three
     * seconds.
     */
    val DURATION_MILLIS = 3000
    // Java-style getters, as several activities call them
    fun getUserTweakService() = userTweakService
    protected fun getUserService() = userService
    protected fun getRetrofitClient() = retrofitClient
    protected fun getDialogService() = dialogService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading any lateinit service before this inject call throws
        // UninitializedPropertyAccessException, so subclasses must call super.onCreate before they
        // use those services.
        DaggerServiceComponent.builder()
                .baseServiceModule(BaseServiceModule(this))
                .particleServiceModule(ParticleServiceModule(this))
                .build()
                .inject(this)
        UnlockedApplication.getInstance().currentContext = this
    }

    override fun onResume() {
        super.onResume()
        // Set again here because another activity may have taken over the current context while
        // this one was in the background.
        UnlockedApplication.getInstance().currentContext = this

        // The listener is registered in onResume and removed in onPause, so notifications reach
        // only the activity in the foreground.
        SocketManager.setGlobalNotificationListener { data ->
            getRootView()?.let {
                val snackBar = Snackbar.make(it, "", DURATION_MILLIS)
                // Takes the Snackbar's own message TextView so that formatted HTML can be set on
                // it directly.
                val snackBarView = snackBar.view.findViewById(R.id.snackbar_text) as TextView


                // The Html.fromHtml overload with a flags argument exists only from API 24. Older
                // devices use the one-argument form, which gives the same bold title with the
                // subtitle on the next line.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    snackBarView.text = Html.fromHtml("<b>" + data.main.sTitle + "</b>" + "<br>" + data.main.sSubTitle,
                            FROM_HTML_MODE_LEGACY)
                } else {
                    snackBarView.text = Html.fromHtml("<b>" + data.main.sTitle + "</b>" + "<br>" + data.main.sSubTitle)
                }

                snackBarView.compoundDrawablePadding = 5
                snackBarView.ellipsize = TextUtils.TruncateAt.END
                snackBar.view.setOnClickListener {
                    onGlobalNotificationClick(data.deeplink)
                }
                // Color.parseColor throws IllegalArgumentException when sBannerColor is not a
                // color string it understands, such as "#RRGGBB".
                snackBar.view.setBackgroundColor(Color.parseColor(data.main.sBannerColor))
                snackBar.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UnlockedApplication.getInstance().currentContext = this
    }

    override fun onPause() {
        super.onPause()
        SocketManager.offGlobalNotificationListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes every request it holds and leaves the container usable, whereas
        // dispose() would also reject anything added later.
        mCompositeDisposable.clear()
    }

    fun onGlobalNotificationClick(deeplinkModel: GlobalNotificationDeeplinkModel?) {
        if (deeplinkModel != null) {
            // A null model or an unknown code does nothing. For the thread, event and video codes,
            // sValue must be numeric, because toInt throws NumberFormatException otherwise. For
            // example, code "event" with value "42" opens EventDetailActivity with Event_id 42.
            when (deeplinkModel.sCode) {
                "community-thread" -> startActivity<CommunityDetailActivity>("Community_thread_id" to deeplinkModel.sValue.toInt())
                "web" -> startActivity<WebViewActivity>("url" to deeplinkModel.sValue)
                "event" -> startActivity<EventDetailActivity>("Event_id" to deeplinkModel.sValue.toInt())
                "video" -> {
                    handleVideoClick(deeplinkModel.sValue.toInt())
                }
                else -> {
                }
            }
        }
    }

    private fun handleVideoClick(broadCasterId: Int) {
        // When no user profile is signed in, the tap does nothing. Otherwise the request carries
        // the user's token and id, the session's platform, device and version, and the broadcaster
        // id.
        val activeUserProfile = userService.userProfile
        activeUserProfile?.let {
            val userSession = UserSessionUtils.getUserSession()
            mCompositeDisposable.add(retrofitClient
                    .broadcasterVideo(it.sToken,
                            it.nUserID,
                            userSession.nPlatform,
                            userSession.sDeviceID,
                            userSession.sVersion,
                            GetBroadcasterSingleVideo(broadCasterId))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnNext {
                        // Only a body containing a "data" object is handled. A missing is_live
                        // flag counts as false, so that data is parsed as a recorded video.
                        if (it.body() != null && it.body().has("data")) {
                            val data = it.body().getAsJsonObject("data")
                            val isLive = data.has("is_live") && data.get("is_live").asBoolean
                            val gSon = Gson()
                            if (isLive) {
                                val liveVideo: LiveSessionModel? = gSon.fromJson(data, LiveSessionModel::class.java)
                                if (liveVideo != null) {
                                    // A viewer who is the broadcaster of the session opens the
                                    // audience screen at once. Anyone else must first pass
                                    // audience validation.
                                    if (activeUserProfile.nBroadcasterID != liveVideo.nBroadcasterID) {
                                        validateAudienceForGlobalNotification(liveVideo)
                                    } else {
                                        startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveVideo)
                                    }
                                }
                            } else {
                                val recordedVideo: RecordedVideoModel? = gSon.fromJson(data, RecordedVideoModel::class.java)
                                if (recordedVideo != null) {
                                    // The single recording is wrapped in a one-element list, and
                                    // the cookies from this response's headers are passed on to
                                    // the player.
                                    startActivityForResult<PlayRecordedVideoActivity>(ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY, "Record_Video_Data_List" to arrayListOf(recordedVideo), "Cookie_Values" to CookieUtils.getCookieHashmap(it.headers()))
                                }
                            }
                        }
                    }.doOnError {
                // The empty subscribe handlers consume the error after this warning, so RxJava
                // does not route it to its global error handler.
                dialogService.showGenericServerWarning()
            }.subscribe({ }, { }))
        }
    }

    /**
     * Public because PaidStreamDialog receives this method as its callback, so the dialog can run
     * validation again for the same session.
     */
    fun validateAudienceForGlobalNotification(liveSessionModel: LiveSessionModel) {
        val userProfile = userService.userProfile
        if (userProfile != null) {
            val userSessionModel = UserSessionUtils.getUserSession()
            val validateAudienceRequest = ValidateAudienceRequest(userProfile.nUserID, liveSessionModel.nBroadcasterID, liveSessionModel.nBroadcastSessionID)
            mCompositeDisposable.add(retrofitClient
                    .validateAudience(userProfile.sToken, userProfile.nUserID,
                            userSessionModel.nPlatform, userSessionModel.sDeviceID, userSessionModel.sVersion, validateAudienceRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnNext { response ->
                        val validateAudienceResponse = response.body()
                        val responseCode = response.code()
                        if (validateAudienceResponse != null) {
                            // The busy animation is hidden only when a body arrived; a null body
                            // skips every branch below.
                            dialogService.hideBusyAnimation()
                            // Status 200 means the viewer was not admitted: a "non-subscriber"
                            // code opens the paid-stream dialog, and any other code shows the
                            // server's title and message, or default texts when they are null.
                            // Status 201 admits the viewer unless a blocked status is set. Any
                            // other status shows a generic message.
                            when (responseCode) {
                                HttpURLConnection.HTTP_OK -> {
                                    if (validateAudienceResponse.sCode == "non-subscriber") {
                                        showPaidStreamDialog(liveSessionModel)
                                    } else {
                                        dialogService.showWarning(
                                                validateAudienceResponse.sTitle
                                                        ?: "Oops!",
                                                validateAudienceResponse.sMessage
                                                        ?: "You don't have access to join this live!")
                                    }
                                }
                                HttpURLConnection.HTTP_CREATED -> {
                                    if (validateAudienceResponse.validateAudienceDataResponse.sBlockedStatus == null) {
                                        // The member session id from the response is copied into
                                        // the model before it is handed to
                                        // LiveSessionAudienceActivity.
                                        liveSessionModel.sPhenixMemberSessionID = validateAudienceResponse.validateAudienceDataResponse.phenixMemberSessionid
                                        startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveSessionModel)

                                    } else {
                                        dialogService.showWarning(validateAudienceResponse.sTitle
                                                ?: "Oops!",
                                                validateAudienceResponse.sMessage
                                                        ?: "You don't have access to join this live!",
                                                getString(R.string.ok_text))
                                    }
                                }
                                else -> dialogService.showWarning("Oops!",
                                        getString(R.string.validate_audience_error_msg), "OK")
                            }
                        }
                    }.doOnError {
                dialogService.showGenericServerWarning()
            }.subscribe({ }, { }))
        }
    }

    private fun showPaidStreamDialog(liveSessionModel: LiveSessionModel) {
        // The dialog appears only when the session has a charge amount; a null amount means
        // nothing is shown.
        liveSessionModel.nChargeAmount?.let {
            PaidStreamDialog(liveSessionModel, this::validateAudienceForGlobalNotification).show(supportFragmentManager, "paidStream")
        }

    }
}
