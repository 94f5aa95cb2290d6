package com.valvolio.app.ui.activities

import android.content.res.Configuration
import android.content.res.Resources
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v7.widget.CardView
import android.util.Log
import android.view.Surface
import android.view.View
import butterknife.BindView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.phenix.BroadcasterOrientation
import com.valvolio.app.helper.phenix.BroadcasterVideoDimensions
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.UpdateGetUserRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.UserSessionModel
import com.valvolio.app.utils.NetworkUtils
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.CookieManager

class PlayRecordedVideoActivity : BaseActivity(),
    RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    @BindView(R.id.card_view)
    lateinit var cardView: CardView

    @BindView(R.id.cl_recordbroadcast)
    lateinit var clRecordBroadcast: ConstraintLayout

    @BindView(2131296462)
    lateinit var clRootView: ConstraintLayout

    var exoPlayer: SimpleExoPlayer? = null
    var exoPlayerSub: SimpleExoPlayer? = null

    @BindView(R.id.exo_player_view)
    lateinit var exoPlayerView: PlayerView

    @BindView(R.id.ll_mainhead)
    lateinit var llMainHead: ConstraintLayout

    companion object {
        /**
         * Living in the companion object, this is a single instance shared by every instance of
         * the activity.
         */
        val DEFAULT_COOKIE_MANAGER: CookieManager = CookieManager()
    }

    fun createSecondPreview() {

        // Integer division runs left to right, so a root width of 1080 gives 360 and then 360 / 9
        // * 16 = 640. A width of 361 gives 120, then 13 * 16 = 208. Before layout the width is 0,
        // so the card gets size 0.
        val setCardViewHeight = clRootView.width / 3
        val setCardViewWidth = setCardViewHeight / 9 * 16
        // The first argument is the width, so the card comes out 9:16 (taller than wide), e.g. 360
        // wide and 640 tall.
        val layoutParams = ConstraintLayout.LayoutParams(
            setCardViewHeight,
            setCardViewWidth
        )

        cardView.layoutParams = layoutParams

        // Cloning first keeps every constraint already on the layout, so only the card's end and
        // top links change.
        val constraintSet = ConstraintSet()
        constraintSet.clone(clRecordBroadcast)
        constraintSet.connect(cardView.id, ConstraintSet.END, clRecordBroadcast.id, ConstraintSet.END,5)
        constraintSet.connect(cardView.id, ConstraintSet.TOP, llMainHead.id, ConstraintSet.BOTTOM,0 )
        constraintSet.applyTo(clRecordBroadcast)
    }

    fun createRainAnimation(v: View) {
        // Posting to the UI thread lets this be called from any thread.
        runOnUiThread { particleService.showRainHeartAnimation(v) }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        // This only logs the new orientation and leaves the layout as it is.
        super.onConfigurationChanged(newConfig)
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("orientation", "ORIENTATION_LANDSCAPE")
        } else if (newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("orientation", "ORIENTATION_PORTRAIT")
        }
    }

    private fun setExoplayerResizeMode(newConfig: Configuration?, width: Int, height: Int) {
        val broadcasterOrientation = getRecordedVideoOrientation(width, height)
        val broadcasterVideoDimensions = getRecordedVideoDimensions(width, height)
        val verticalWidth = Resources.getSystem().displayMetrics.heightPixels
        val verticalHeight = Resources.getSystem().displayMetrics.widthPixels
        // Both orientations must agree. A square video or a null config never matches and falls to
        // the else branch.
        if (isMatchingOrientation(newConfig, broadcasterOrientation)) {
            // Landscape video on a landscape screen fills the view. Portrait on portrait keeps the
            // full height.
            if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE && broadcasterOrientation == BroadcasterOrientation.LANDSCAPE) {
                exoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            } else {
                exoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            }
        }else {
            // Mismatches fit the side that would overflow. A square video or a null config matches
            // neither branch and keeps the current resize mode.
            if (newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT && broadcasterOrientation == BroadcasterOrientation.LANDSCAPE) {
                exoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            } else if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE && broadcasterOrientation == BroadcasterOrientation.PORTRAIT) {
                exoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT

            }
        }
        exoPlayerView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        // The view and its parent must lay out again for the new resize mode and size to take
        // effect.
        exoPlayerView.parent.requestLayout()
        // The busy animation stays up until the player view has been resized.
        getDialogService().hideBusyAnimation()
    }

    private fun getRecordedVideoOrientation(
        width: Int,
        height: Int
    ): BroadcasterOrientation {
        return if (width == height) {
            BroadcasterOrientation.SQUARE
        } else if (width < height) {
            BroadcasterOrientation.PORTRAIT
        } else if (width > height) {
            BroadcasterOrientation.LANDSCAPE
        } else {
            BroadcasterOrientation.UNKNOWN
        }
    }

    private fun isMatchingOrientation(newConfig: Configuration?,
                                      broadcastOrientation: BroadcasterOrientation): Boolean {
        return ((newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT &&
                 broadcastOrientation == BroadcasterOrientation.PORTRAIT) ||
                (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                 broadcastOrientation == BroadcasterOrientation.LANDSCAPE))
    }

    fun getRecordedVideoDimensions(width: Int, height: Int): BroadcasterVideoDimensions {
        // The constructor takes height first, then width. The ratio is width / height, e.g.
        // 1280x720 gives about 1.778. Double division by a zero height yields Infinity or NaN and
        // does not throw.
        return BroadcasterVideoDimensions(
            height.toLong(),
            width.toLong(),
            width.toDouble() / height.toDouble())
    }

    /**
     * To set up API call for GetUser
     */

    fun setUpGetUserApi() {
        val userSessionModel = UserSessionUtils.getUserSession()
        val userProfile = getUserService().getUserProfile()
        // The request is skipped when offline or when no profile is stored.
        if (NetworkUtils.isNetworkConnected(UnlockedApplication.getInstance().currentContext) && userProfile != null) {
            callUpdateGetUserApi(userSessionModel, userProfile)
        }
    }

    /**
     * Function to call get user api
     *
     * @param userSessionModel UserSessionModel object
     * @param userProfile UserProfileModel object
     */

    fun callUpdateGetUserApi(userSessionModel: UserSessionModel, userProfile: UserProfile) {
        val getUserRequest = UpdateGetUserRequest(
            userSessionModel.sDeviceID,
            userProfile.nUserID,
            userSessionModel.nPlatform,
            userSessionModel.sDeviceModel,
            userSessionModel.sDeviceOSVersion,
            userSessionModel.sDeviceToken,
            userSessionModel.sVersion
        )
        val userSession = UserSessionUtils.getUserSession()
        // Adding the subscription to mCompositeDisposable lets it be disposed with the rest of the
        // activity's subscriptions.
        mCompositeDisposable.add(
            RetrofitClient.create().updateUser(
                userProfile.sToken, userProfile.nUserID,
                userSession.nPlatform, userSession.sDeviceID, userSession.sVersion, getUserRequest
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext { response ->
                    val updateGetUserResponse = response.body()
                    // Only a 200 response is acted on. A 200 with no profile in the body calls
                    // warnError(), and other codes are ignored.
                    if (response.code() == 200) {
                        val updatedUserProfile = updateGetUserResponse?.userProfile
                        if (updatedUserProfile != null) {
                            getUserService().saveUserProfile(updatedUserProfile)
                        } else {
                            warnError()

                        }
                    }
                }.doOnError {
                    // Errors are only printed, and the stored profile stays unchanged.
                    it.printStackTrace()
                }.subscribe()
        )
    }

    /**
     * Both players are paused, so the primary and secondary previews stop together.
     */
    private fun stopPauseVideo() {
        exoPlayer?.playWhenReady = false
        exoPlayerSub?.playWhenReady = false
        pauseSetting()
    }

    /**
     * T is erased at runtime, so the cast never fails and ex is thrown unchanged.
     */
    private fun <T : Throwable> rethrow(ex: Throwable): Nothing {
        throw ex as T
    }

    private inner class PlayerVideoRendererEventListener : VideoRendererEventListener {

        override fun onVideoEnabled(counters: DecoderCounters) {
        }

        override fun onVideoSizeChanged(
            width: Int, height: Int, unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float,
                                       ) {
        }

        override fun onRenderedFirstFrame(surface: Surface) {
        }

        override fun onVideoDecoderInitialized(
            decoderName: String,
            initializedTimestampMs: Long,
            initializationDurationMs: Long,
                                              ) {
        }

        override fun onVideoInputFormatChanged(format: Format) {
        }

        override fun onDroppedFrames(count: Int, elapsedMs: Long) {
        }

        override fun onVideoDisabled(counters: DecoderCounters) {
        }

    }

    /**
     * Player event listener to handle player events
     * @see [Player.EventListener]
     */

    private inner class PlayerEventListener : Player.EventListener {

        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray) {
        }

        override fun onPlayerError(error: ExoPlaybackException) {
        }

        override fun onPositionDiscontinuity(reason: Int) {
        }

        /**
         * Only source errors can wrap BehindLiveWindowException. The whole cause chain is searched
         * because the exception may be nested.
         */
        private fun isBehindLiveWindow(error: ExoPlaybackException): Boolean {
            if (error.type != ExoPlaybackException.TYPE_SOURCE) {
                return false
            }
            var cause: Throwable? = error.sourceException
            while (cause != null) {
                if (cause is BehindLiveWindowException) {
                    return true
                }
                cause = cause.cause
            }
            return false
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
           when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        progressSetting()
                    }
                    Player.STATE_ENDED -> {
                        // The current recording is stopped before the next player is created.
                        stopRecordedVideoData()
                        // Advance to the next recording in the list, if any
                        if (currentVideoPosition < recordedVideoModelList.size-1) {
                            currentVideoPosition++
                            recordedVideoModel = recordedVideoModelList[currentVideoPosition]
                            createPlayerAndPlayVideo(recordedVideoModel)
                        }

                    }
                    Player.STATE_READY -> {
                       // exoPlayer must be non-null while this listener is attached, or !! throws.
                       if (exoPlayer!!.playWhenReady) {
                           playSetting()
                       } else if (!exoPlayer!!.playWhenReady) {
                           pauseSetting()
                       }
                    }
                    else -> {
                    }
                }
        }

    }

    private inner class PlayerEventListenerSecondary : Player.EventListener {

        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray) {
        }

        override fun onPlayerError(error: ExoPlaybackException) {
        }

        private fun isBehindLiveWindow(error: ExoPlaybackException): Boolean {
            if (error.type != ExoPlaybackException.TYPE_SOURCE) {
                return false
            }
            var cause: Throwable? = error.sourceException
            while (cause != null) {
                if (cause is BehindLiveWindowException) {
                    return true
                }
                cause = cause.cause
            }
            return false
        }

        override fun onPositionDiscontinuity(reason: Int) {
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    // The main player is held while the secondary one buffers, so the two do not
                    // drift apart.
                    exoPlayer?.playWhenReady = false
                    progressSetting()
                }
                Player.STATE_READY -> {
                    // Keep the main player in step with the secondary one
                    if (exoPlayerSub!!.playWhenReady) {
                        exoPlayer?.playWhenReady = true
                        playSetting()
                    } else if (!exoPlayerSub!!.playWhenReady) {
                        exoPlayer?.playWhenReady = false
                        pauseSetting()
                    }
                }
                else -> {
                }
            }
        }
    }
}
