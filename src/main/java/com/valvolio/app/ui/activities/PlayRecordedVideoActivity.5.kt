package com.valvolio.app.ui.activities

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import butterknife.BindView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.valvolio.app.R
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.models.MemberVideoModel
import com.valvolio.app.models.RecordedVideoModel
import java.net.CookieHandler
import java.net.CookieManager
import java.util.HashMap

class PlayRecordedVideoActivity : BaseActivity(),
    RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {
    private var shouldAutoPlay = true
    private var trackSelector: DefaultTrackSelector? = null
    private val BANDWIDTH_METER = DefaultBandwidthMeter()
    private var mediaDataSourceFactory: DataSource.Factory? = null
    private var isReleasePlayerCalled: Boolean = false
    var exoPlayer: SimpleExoPlayer? = null
        private set
    private var exoPlayerSub: SimpleExoPlayer? = null
    private var eventLogger: EventLogger? = null
    lateinit var recordedVideoModel: RecordedVideoModel
    lateinit var recordedVideoModelList: List<RecordedVideoModel>
    private var socketChannelName: String? = null
    private var cookieHashmap = HashMap<String, String>()
    private var currentVideoPosition: Int = 0

    @BindView(R.id.exo_player_view)
    lateinit var exoPlayerView: PlayerView

    @BindView(R.id.exo_player_subview)
    lateinit var exoPlayerSubView: PlayerView

    @BindView(R.id.exo_previous)
    lateinit var ivExoPrevious: ImageView

    @BindView(R.id.next)
    lateinit var ivNext: ImageView

    fun createPlayerAndPlayVideo(recordedVideoModel: RecordedVideoModel) {
        callListAndCountValueInit()
        initRecordedVideoData()
        UnlockedAnalytics.videoPlaybackVisit(recordedVideoModel.nBroadcastSessionID)
        // With an empty URL, no player is built or prepared, but the list/count init, the data
        // init and the visit analytics event have already run.
        if (recordedVideoModel.sVideoCdnUrl.length > 0) {
            val videoURI = Uri.parse(recordedVideoModel.sVideoCdnUrl)
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(BANDWIDTH_METER)
            val selector = DefaultTrackSelector(videoTrackSelectionFactory)
            eventLogger = EventLogger(selector)
            val renderersFactory =
                DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
            // The player is reused across calls, so the listener is attached only once. The
            // selector and event logger built above reach a player only when it is first created.
            if (exoPlayer == null) {
                exoPlayer = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, selector)
                exoPlayer!!.addListener(PlayerEventListener())
            }
            // Dim the previous / next buttons when there is no video in that direction
            if (currentVideoPosition > 0) {
                ivExoPrevious.setAlpha(1.0f)
            } else {
                ivExoPrevious.setAlpha(0.4f)
            }
            // With a list of 3 and position 2, 2 < 2 fails and next is dimmed. An empty list gives
            // -1, so next is always dimmed.
            if (currentVideoPosition < recordedVideoModelList.size - 1) {
                ivNext.setAlpha(1.0f)
            } else {
                ivNext.setAlpha(0.4f)
            }
            exoPlayer!!.playWhenReady = true
            exoPlayerView.setPlayer(exoPlayer)
            exoPlayerView.setControllerAutoShow(false)
            exoPlayerView.showController()
            // A timeout of 0 with auto-show off and hide-on-touch off keeps the controller visible
            // until it is hidden explicitly.
            exoPlayerView.setControllerShowTimeoutMs(0)
            exoPlayerView.setControllerHideOnTouch(false)
            // Must be assigned before buildMediaSource, which reads this field for chunk and
            // segment loading.
            mediaDataSourceFactory = buildDataSourceFactory(true)
            // CookieHandler's default is process-wide. Installing the shared manager only when it
            // differs avoids replacing it on every call, and later playback requests reuse the
            // same cookie store.
            if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER)
            }
            val mediaSource = buildMediaSource(videoURI, null)
            // Video width and height are null until a format is known, so the resize runs only
            // once both are available.
            exoPlayerView.setAspectRatioListener { targetAspectRatio, naturalAspectRatio, aspectRatioMismatch ->
                Log.d(
                    "setAspectRatioListener",
                    "setAspectRatioListener : $targetAspectRatio , $naturalAspectRatio , $aspectRatioMismatch"
                )
                val height = exoPlayer?.videoFormat?.height
                val width = exoPlayer?.videoFormat?.width
                exoPlayer?.videoFormat?.bitrate
                exoPlayer?.videoFormat?.frameRate
                if (width != null && height != null) {
                    Log.d("orientation", "setExoplayerResizeMode")
                    setExoplayerResizeMode(resources.configuration, width, height)
                }
            }
            exoPlayer!!.prepare(mediaSource)
            // Primary playback always restarts from the beginning. The secondary player seeks to
            // the position it is given instead.
            exoPlayer!!.seekTo(0L)
        }
    }

    private fun buildDataSourceFactory(useBandwidthMeter: Boolean): DataSource.Factory {
        val cookieStr = StringBuilder()
        for ((key, value1) in cookieHashmap) {
            cookieStr.append(key + "=" + value1 + ";")
        }
        val dsf = DefaultHttpDataSourceFactory(
            Util.getUserAgent(this, "ExoPlayerDemo"),
            if (useBandwidthMeter) BANDWIDTH_METER else null
        )
        // Every request carries the map as one header, e.g. {a=1, b=2} gives "a=1;b=2;". HashMap
        // iteration order decides the pair order.
        dsf.defaultRequestProperties.set("Cookie", cookieStr.toString())
        return DefaultDataSourceFactory(
            this,
            if (useBandwidthMeter) BANDWIDTH_METER else null,
            dsf
        )
    }

    fun createPlayerAndPlaySecondaryVideo(memberVideoModel: MemberVideoModel, seekPosition: Long) {
        // A null or empty URL leaves the secondary player untouched.
        if (memberVideoModel.sVideoCdnUrl != null && memberVideoModel.sVideoCdnUrl!!.length > 0) {
            val videoURI = Uri.parse(memberVideoModel.sVideoCdnUrl)
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(BANDWIDTH_METER)
            val selector = DefaultTrackSelector(videoTrackSelectionFactory)
            val renderersFactory =
                DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
            if (exoPlayerSub == null) {
                exoPlayerSub = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, selector)
                exoPlayerSub!!.addListener(PlayerEventListenerSecondary())
            }
            exoPlayerSub!!.playWhenReady = true
            exoPlayerSubView.setPlayer(exoPlayerSub)
            exoPlayerSubView.setControllerAutoShow(false)
            // The secondary view never shows controls. Only the primary view takes user input.
            exoPlayerSubView.setUseController(false)
            mediaDataSourceFactory = buildDataSourceFactorySecondary(true)
            if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER)
            }
            val mediaSource = buildMediaSource(videoURI, null)
            exoPlayerSub!!.prepare(mediaSource)
            // seekPosition is in milliseconds, letting the secondary video line up with a point on
            // the primary one.
            exoPlayerSub!!.seekTo(seekPosition)
        }
    }

    private fun buildDataSourceFactorySecondary(useBandwidthMeter: Boolean): DataSource.Factory {
        val cookieStr = StringBuilder()
        for ((key, value1) in cookieHashmap) {
            cookieStr.append(key + "=" + value1 + ";")
        }
        val dsf = DefaultHttpDataSourceFactory(
            Util.getUserAgent(this, "ExoPlayerDemo"),
            if (useBandwidthMeter) BANDWIDTH_METER else null
        )
        dsf.defaultRequestProperties.set("Cookie", cookieStr.toString())
        return DefaultDataSourceFactory(
            this,
            if (useBandwidthMeter) BANDWIDTH_METER else null,
            dsf
        )
    }

    /**
     * Releases the secondary player as well. When both exist, shouldAutoPlay ends up holding the
     * secondary player's playWhenReady.
     */
    private fun releasePlayer() {
        isReleasePlayerCalled = true
        if (exoPlayer != null) {
            shouldAutoPlay = exoPlayer!!.playWhenReady
            exoPlayer!!.release()
        }
        exoPlayer = null
        trackSelector = null
        eventLogger = null
        releaseSubPlayer()
    }

    private fun releaseSubPlayer() {
        isReleasePlayerCalled = true
        if (exoPlayerSub != null) {
            shouldAutoPlay = exoPlayerSub!!.playWhenReady
            exoPlayerSub!!.release()
        }
        exoPlayerSub = null
    }

    /**
     * recordedVideoModel must be initialized before this runs. The socket listener is turned off
     * only if a channel name was set, and the players are released before the activity finishes.
     */
    private fun stopSocketAndReleasePlayer() {
        UnlockedAnalytics.videoPlaybackLeave(recordedVideoModel.nBroadcastSessionID)
        stopRecordedVideoData()
        socketChannelName?.let { SocketManager.setChannelListenerOFF(it) }
        releasePlayer()
        finish()
    }

    /**
     * The content type comes from the URI's extension unless overrideExtension is given. Any type
     * other than DASH, SmoothStreaming, HLS or other throws.
     */
    private fun buildMediaSource(uri: Uri, overrideExtension: String?): MediaSource {
        val type = if (TextUtils.isEmpty(overrideExtension)) Util.inferContentType(uri) else Util.inferContentType(
            "." + overrideExtension!!
        )
        return when (type) {
            C.TYPE_DASH -> {
                val dashChunkSourceFactory = DefaultDashChunkSource.Factory(mediaDataSourceFactory)
                // Manifests load through a factory without the bandwidth meter, so only chunk
                // downloads feed bandwidth estimates.
                DashMediaSource.Factory(dashChunkSourceFactory, buildDataSourceFactory(false))
                    .createMediaSource(uri)
            }
            C.TYPE_SS -> {
                val ssChunkSourceFactory = DefaultSsChunkSource.Factory(mediaDataSourceFactory)
                SsMediaSource.Factory(ssChunkSourceFactory, buildDataSourceFactory(false))
                    .createMediaSource(uri)
            }
            C.TYPE_HLS -> HlsMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(uri)
            C.TYPE_OTHER -> ExtractorMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(uri)
            else -> {
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    companion object {
        /**
         * One CookieManager is shared by every instance of this activity in the process.
         */
        private val DEFAULT_COOKIE_MANAGER: CookieManager = CookieManager()
    }
}
