package com.valvolio.app.ui.activities

import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.content.res.Resources
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import butterknife.BindView
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.valvolio.app.R
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.helper.phenix.BroadcasterOrientation
import com.valvolio.app.helper.phenix.PhenixCore
import com.valvolio.app.helper.phenix.PhenixPublisher
import com.valvolio.app.helper.phenix.PhenixSubscriber
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.ErrorBodyResponse
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.MultiStreamRequest
import com.valvolio.app.models.MultiStreamResponse
import com.valvolio.app.models.PhenixSdkConfig
import com.valvolio.app.models.PublicUserResponse
import com.valvolio.app.models.UserProfile
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.startActivityForResult
import retrofit2.Response

class LiveSessionAudienceActivity : BaseActivity(),
    RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, PhenixCore.PhenixRoomExpressInterface,
    PhenixPublisher.PhenixPublisherInterface {

    ///ui elements
    @BindView(R.id.cl_surface_view_container)
    lateinit var clSurfaceViewContainer: ConstraintLayout

    @BindView(R.id.fl_video_view_container)
    lateinit var flVideoViewContainer: SurfaceView

    lateinit var liveSessionModel: LiveSessionModel

    ///user
    private var userProfile: UserProfile? = null

    ///PHENIX
    private var phenixCore: PhenixCore? = null
    internal var phenixLocalPublisher: PhenixPublisher? = null
    private var phenixSdkConfig: PhenixSdkConfig? = null
    private var phenixSubscriber: PhenixSubscriber? = null

    ///Callback of user info from user ID
    fun handlePublicUserResponse(response: Response<PublicUserResponse>) {
        // Only the 201 and else branches hide the busy animation. The 200 and 500 paths leave it
        // as it is.
        when (response.code()) {
            200 -> {
                response.body()?.let {
                    if (it.userProfile != null) {

                        //building the user info objects to display
                        val userName = it.userProfile.sUserName ?: "mysterious"
                        val userBio = it.userProfile.sDescription
                            ?: "Hi! My username is ${userName} and I'm boring because I didn't set a bio. \uD83D\uDE02"
                        val userImageID = it.userProfile.sAvatarFileName

                        dialogService.showBioDialog(userName, userBio, userImageID!!)
                    }
                }
            }
            // A 201 shows the generic warning only when a body is present.
            201 -> {
                dialogService.hideBusyAnimation()
                response.body()?.let {
                    warnError()
                }
            }
            //status codes for other reasons of denial
            500 -> {
                // A null body, text that is not JSON, or a missing "code" or "message" field all
                // throw here and end in the generic warning.
                try {
                    val jsonError = response.errorBody()?.string()
                    JsonParser().parse(jsonError).asJsonObject.get("code").asString
                    //check content of error
                    val message =
                        JsonParser().parse(jsonError).asJsonObject.get("message").asString
                    message?.let {
                        dialogService.showWarning(message = it)
                    }
                } catch (e: Exception) {
                    warnError()
                }
            }
            else -> {
                ///for anything not expected
                dialogService.hideBusyAnimation()
                warnError()
            }

        }
    }

    ///error from call to user ID
    fun handlePublicUserError(error: Throwable) {
        ///for anything called amiss
        dialogService.hideBusyAnimation()
        warnError()
    }

    //helper function if unable to process any request
    fun warnError() {
        // The action lambda is empty, so the button only dismisses the dialog.
        dialogService.showWarningWithAction(
            getString(R.string.generic_unknownserver_error),
            getString(R.string.ok_text),
            "Uh Oh! \uD83D\uDE14"
        ) { }
    }

    /**
     * newConfig may be null. The resize then changes no layout params and only makes the video
     * visible.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        //set the dimensions of the subscriber video when we change the layout to take care of appropriate surface size
        setSurfaceViewDimensions(newConfig)
        // Checks whether a hardware keyboard is available
        if (newConfig != null && newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Log.d("Keyboard visibility", "keyboard visible")
        } else if (newConfig != null && newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Log.d("Keyboard visibility", "keyboard hidden")
        }
    }


    /**
     * Function to update the dimensions of the video view to appropriately account for orientation
     */
    private fun setSurfaceViewDimensions(newConfig: Configuration?) {
        ///first we check the orientation of the broadcaster, then we apply matching or opposite changes to the video view

        //current orientations
        val subscriberOrientation = phenixSubscriber?.broadcastOrientation
        val broadcastSize = phenixSubscriber?.broadcastDimensions
        // These are the whole display's metrics, not this container's size. They are read again on
        // every call, so the values follow the new orientation.
        var heightOfSurfaceView = Resources.getSystem().displayMetrics.heightPixels
        var widthOfSurfaceView = Resources.getSystem().displayMetrics.widthPixels

        ///options
        if (isMatchingOrientation(newConfig, subscriberOrientation)) {
            //full bleed
            flVideoViewContainer.layoutParams =
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
        } else {
            // With a null config, an unknown broadcaster orientation, or any other combination,
            // neither branch runs. The video keeps its previous layout but is still made visible
            // below.
            if (newConfig?.orientation == ORIENTATION_PORTRAIT && subscriberOrientation == BroadcasterOrientation.LANDSCAPE) {
                //set to be a wide rectangle
                broadcastSize?.aspectRatio?.let {
                    // The aspect ratio is treated as width divided by height. For example, a 1080
                    // px wide display and a ratio of 1.5 give a height of 1080 / 1.5 = 720. With
                    // no ratio, the height stays the full display height.
                    heightOfSurfaceView = (widthOfSurfaceView.toDouble() / it).toInt()
                }
                // The new params must be set before the clone below. ConstraintSet.clone() copies
                // each child's current width and height, and applyTo() writes them back, so
                // cloning first would restore the old size.
                flVideoViewContainer.layoutParams =
                    ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        heightOfSurfaceView
                    )

                // Pinning both top and bottom to the container centres the wide video vertically.
                val constraintSet = ConstraintSet()
                constraintSet.clone(clSurfaceViewContainer)
                constraintSet.connect(
                    R.id.fl_video_view_container,
                    ConstraintSet.TOP,
                    R.id.cl_surface_view_container,
                    ConstraintSet.TOP
                )
                constraintSet.connect(
                    R.id.fl_video_view_container,
                    ConstraintSet.BOTTOM,
                    R.id.cl_surface_view_container,
                    ConstraintSet.BOTTOM
                )
                constraintSet.applyTo(clSurfaceViewContainer)
            } else if (newConfig?.orientation == ORIENTATION_LANDSCAPE && subscriberOrientation == BroadcasterOrientation.PORTRAIT) {
                //set to be a tall rectangle
                broadcastSize?.aspectRatio?.let {
                    // This is the inverse of the portrait case. For example, a 1080 px tall
                    // display and a ratio of 0.5625 give a width of 1080 * 0.5625 = 607
                    // (truncated). With no ratio, the width stays the full display width.
                    widthOfSurfaceView = (heightOfSurfaceView.toDouble() * it).toInt()
                }
                flVideoViewContainer.layoutParams =
                    ConstraintLayout.LayoutParams(
                        widthOfSurfaceView,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )

                // Pinning both start and end to the container centres the tall video horizontally.
                val constraintSet = ConstraintSet()
                constraintSet.clone(clSurfaceViewContainer)
                constraintSet.connect(
                    R.id.fl_video_view_container,
                    ConstraintSet.END,
                    R.id.cl_surface_view_container,
                    ConstraintSet.END
                )
                constraintSet.connect(
                    R.id.fl_video_view_container,
                    ConstraintSet.START,
                    R.id.cl_surface_view_container,
                    ConstraintSet.START
                )
                constraintSet.applyTo(clSurfaceViewContainer)
            }
        }

        ///request layout once
        flVideoViewContainer.parent.requestLayout()
        // The video is made visible in every branch, including when no size was changed.
        flVideoViewContainer.visibility = View.VISIBLE
    }

    /**
     * True when the device orientation matches the broadcaster's orientation
     */
    private fun isMatchingOrientation(
        newConfig: Configuration?,
        subscriberOrientation: BroadcasterOrientation?
    ) = (newConfig?.orientation == ORIENTATION_PORTRAIT && subscriberOrientation == BroadcasterOrientation.PORTRAIT)
            || (newConfig?.orientation == ORIENTATION_LANDSCAPE && subscriberOrientation == BroadcasterOrientation.LANDSCAPE)

    ///publisher calls
    ///to trigger publish
    internal fun publish() {
        // The view changes are posted to the UI thread so publish() can be called from any thread.
        // The publisher below is created at once, without waiting for this block to run.
        runOnUiThread {
            val closeView = findViewById<ImageView>(R.id.iv_close)
            closeView.visibility = View.GONE

            val stopView = findViewById<ImageView>(R.id.iv_stopliverecord)
            stopView.visibility = View.VISIBLE

            flSecondVideoViewContainer.visibility = View.VISIBLE

            ivSubviewCamera.visibility = View.VISIBLE
        }


        ///Form the required objects
        phenixCore?.let {
            // Without phenixCore, no publisher is created. The multi stream dialog then treats the
            // user as not streaming.
            phenixLocalPublisher = PhenixPublisher(it, this, true, phenixSdkConfig)
        }
    }

    ///present alert for joining multi stream on user acceptance
    private fun presentWouldLikeJoinMultiStreamAlert() {
        // With no user name, no dialog is shown at all.
        liveSessionModel.sUserName?.let {
            val alertMessage =
                "Would you like to join this stream with $it You will be on camera \uD83C\uDFA5 \n \uD83D\uDD25"
            dialogService.showMultiActionDialog("", alertMessage, "Yes!", "Cancel", {
                // When this returns false, the dialog action does nothing more.
                if (checkAndRequestPermissions()) {
                    phenixCore?.let {
                        //go to final step prior to multi stream request if we have permissions already
                        finalRequestForMultiStream(
                            liveSessionModel.nBroadcastSessionID,
                            phenixLocalPublisher != null
                        )
                    }
                }
            })
        }
    }

    ///execute the final request for multi stream with fully prepared ID
    private fun finalRequestForMultiStream(broadcastSessionId: Int, isStreaming: Boolean) {

        //if already broadcasting, skip the api call
        if (isStreaming == true) {
            dialogService.showWarning("\uD83E\uDD20 Woah There...", "Looks like you're already streaming!")
        } else {
            // The switch to participate must finish before the request is built, because the
            // Phenix session ID is read only after it completes. With no phenixCore, nothing
            // happens.
            phenixCore?.switchToParticipate()?.let { singleOfUnit ->
                mCompositeDisposable.add(
                    singleOfUnit.subscribe(
                        {
                            ///request joining the live session as a participant
                            phenixCore?.sessionId?.let { sessionId ->
                                getUserProfile()?.let {

                                    //with broadcast session ID and the Phenix session ID
                                    val continueMultiStreamRequest = MultiStreamRequest(
                                        broadcastSessionId,
                                        sessionId
                                    )
                                    val deviceInfo = UserSessionUtils.getUserSession()

                                    // The network call runs on the io scheduler. Results come back
                                    // on the main thread because the handlers open dialogs.
                                    mCompositeDisposable.add(
                                        getRetrofitClient().callMultiStreamRequest(
                                            it.sToken, it.nUserID,
                                            deviceInfo.nPlatform, deviceInfo.sDeviceID,
                                            deviceInfo.sVersion, continueMultiStreamRequest
                                        )
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.io())
                                            .subscribe(
                                                { handleMultiStreamResponse(it) },
                                                { handleMultiStreamError(it) }
                                            )
                                    )
                                }
                            }

                        },
                        {
                            warnError()
                        }
                    )
                )
            }
        }
    }

    //////Callback of Multi stream request
    fun handleMultiStreamResponse(response: Response<MultiStreamResponse>) {
        // Retrofit gives a null body for non-2xx codes, so this is null for the 403 branch.
        val multiStreamResponse = response.body()

        fun presentVerifyDialog() {
            val title = multiStreamResponse?.sTitle ?: "\uD83D\uDCFDStay Tuned! \uD83D\uDE0E"
            val alertMessage = multiStreamResponse?.sMessage ?: "We love your enthusiasm, but we're not quite ready to let the camera roll."
            dialogService.showWarning(title, alertMessage)
        }

        //status codes for other reasons of denial
        when (response.code()) {

            // A 200 with no body shows a warning with an empty title and message.
            200 -> {
                dialogService.showWarning(
                    multiStreamResponse?.sTitle
                            ?: "", multiStreamResponse?.sMessage ?: ""
                )
            }
            201 -> {
                dialogService.hideBusyAnimation()
                presentVerifyDialog()
            }
            403 -> {
                dialogService.hideBusyAnimation()
                // The TypeToken supplies the target type to Gson. A null or empty error body makes
                // fromJson return null, which leads to the generic warning.
                val multiStreamErrorType = object : TypeToken<ErrorBodyResponse>() {}.type
                val errorResponse: ErrorBodyResponse? =
                    PreferencesUtils.getGson().fromJson(response.errorBody()?.string(), multiStreamErrorType)

                if (errorResponse != null) {

                    // An sCode other than the ones checked here shows nothing, although the busy
                    // animation has already been hidden.
                    if (errorResponse.sCode == "tos_not_accepted") {

                        //not yet accepted the tos, send them through the terms page
                        val broadcastTermsUrl = errorResponse.multiStreamTos?.tosUrl
                            ?: ApiConstants.BROADCAST_TERMS_URL
                        // The terms screen is opened for result with request code 509. The terms
                        // URL from the server takes priority over the built-in constant.
                        startActivityForResult<BroadcastTermsOfServiceActivity>(509, "url" to broadcastTermsUrl)
                    } else if (errorResponse.sCode == "blocked" || errorResponse.sCode == "not_verified" || errorResponse.sCode == "channel_running" || errorResponse.sCode == "android_multi_stream_block") {
                        // For a 403 the body is null, so this always shows the fallback title and
                        // message.
                        dialogService.showWarning(
                            multiStreamResponse?.sTitle
                                ?: "\uD83D\uDCFDStay Tuned! \uD83D\uDE0E", multiStreamResponse?.sMessage
                                ?: "We love your enthusiasm, but we're not quite ready to let the camera roll."
                        )
                    } else if (errorResponse.sCode == "paywall") {
                        //go to the paywall so they can buy a subscription
                        startActivityForResult<SubscriptionPaywallActivity>(602)
                    }
                } else {
                    warnError()
                }
            }
            else -> {
                //for anything not expected
                dialogService.hideBusyAnimation()
                warnError()
            }
        }
    }
}
