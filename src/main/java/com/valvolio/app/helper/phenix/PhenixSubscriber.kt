/*
 * Subscribes to one room member's stream and exposes what its renderer reports. subscribeStream
 * waits on phenixCore.members for the given session ID and picks a stream. It then asks
 * roomExpress to render that stream on a surface and tells the listener whether this succeeded.
 * The returned subscriber and renderer are kept in fields, which the dimension and orientation
 * getters, resetRenderOptionWithAEC and stop all read. retry depends on subscribeStream having run
 * once, because that call records the closure retry replays.
 */
package com.valvolio.app.helper.phenix

import com.brameren.common.Disposable
import com.brameren.common.RequestStatus
import com.brameren.express.ExpressSubscriber
import com.brameren.express.PCastExpress
import com.brameren.express.RoomExpressFactory
import com.brameren.pcast.AspectRatioMode
import com.brameren.pcast.AudioEchoCancelationMode
import com.brameren.pcast.Renderer
import com.brameren.pcast.RendererOptions
import com.brameren.pcast.VideoRenderSurface
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PhenixSubscriber(phenixCore: PhenixCore,
                       subscribeToMemberStreamListener: SubscribeToMemberStreamListener) {
    var renderer: Renderer? = null
    var subscriber: ExpressSubscriber? = null
    private var limitBandwidthDisposable: Disposable? = null
    private var subscriberDisposable: io.reactivex.disposables.Disposable? = null

    private var phenixCore: PhenixCore? = phenixCore
    private var subscribeToMemberStreamListener: SubscribeToMemberStreamListener? = subscribeToMemberStreamListener
    private var compositeDispoable: CompositeDisposable? = CompositeDisposable()

    /**
     * Get broadcaster video dimensions
     * @return [BroadcasterVideoDimensions] dimension information for the subscribed video
     */
    val broadcastDimensions: BroadcasterVideoDimensions
        get() {
            // Both values stay null until a renderer exists, and then the ratio is null too; e.g.
            // 1280 wide by 720 high gives 1280.0 / 720.0 ≈ 1.78.
            val width = renderer?.videoDisplayDimensions?.width
            val height = renderer?.videoDisplayDimensions?.height
            val ratio: Double? = if (width != null && height != null) {
                width.toDouble() / height.toDouble()
            } else {
                null
            }
            return BroadcasterVideoDimensions(height, width, ratio)
        }

    /**
     * Get broadcaster orientation
     * @return [BroadcasterOrientation] the orientation for the subscribed video
     */
    val broadcastOrientation: BroadcasterOrientation
        get() {
            val width = renderer?.videoDisplayDimensions?.width
            val height = renderer?.videoDisplayDimensions?.height
            // Example: 720 wide by 1280 high gives PORTRAIT; with no renderer or no reported
            // dimensions the result is UNKNOWN.
            return if (width != null && height != null) {
                when {
                    width == height -> BroadcasterOrientation.SQUARE
                    width < height -> BroadcasterOrientation.PORTRAIT
                    width > height -> BroadcasterOrientation.LANDSCAPE
                    else -> BroadcasterOrientation.UNKNOWN
                }
            } else {
                BroadcasterOrientation.UNKNOWN
            }
        }


    private fun getRendererOptions(withAECOn: Boolean): RendererOptions {
        val options = RendererOptions()
        options.aspectRatioMode = AspectRatioMode.FILL
        options.audioEchoCancelationMode = if(withAECOn) AudioEchoCancelationMode.ON else AudioEchoCancelationMode.OFF
        return options
    }

    fun subscribeStream(sessionId: String,
                        renderLayer: VideoRenderSurface,
                        isFromSecondaryStream: Boolean,
                        withAECOn: Boolean = false) {
        // Recorded before the null check so retry can replay the same arguments later.
        retrySubscribe = { subscribeStream(sessionId, renderLayer, isFromSecondaryStream, withAECOn) }
        phenixCore?.let { phenixCore ->
            val rendererOptions = getRendererOptions(withAECOn)
            val options = RoomExpressFactory.createSubscribeToMemberStreamOptionsBuilder()
                    .withRenderer(renderLayer)
                    .withRendererOptions(rendererOptions)
                    .buildSubscribeToMemberStreamOptions()

            // Member lists are ignored until one contains the session ID; the first stream whose
            // URI lacks "dummy.stream" is then taken once, so later member updates do not
            // resubscribe. If every stream contains it, first throws and the error handler reports
            // failure. A 30000 ms timeout spans the whole chain, including the wait for the
            // member.
            subscriberDisposable = phenixCore.members
                    .filter { items -> items.any { member -> member.sessionId == sessionId } }
                    .map { items -> items.first { member -> member.sessionId == sessionId } }
                    .map { member ->
                        member.observableStreams.value
                    }
                    .map { streams ->
                        streams.first { stream ->
                            !stream.streamUri.contains("dummy.stream")
                        }
                    }
                    .take(1)
                    .subscribeOn(Schedulers.io())
                    .switchMap { stream ->
                        Single.create<Int> { emitter ->
                            phenixCore.roomExpress?.subscribeToMemberStream(stream, options,
                                    object : PCastExpress.SubscribeCallback {
                                        // A status other than OK never completes the Single, so
                                        // the timeout ends the chain and failure is reported.
                                        override fun onEvent(status: RequestStatus?, subscriber: ExpressSubscriber?, renderer: Renderer?) {
                                            if (status == RequestStatus.OK) {
                                                this@PhenixSubscriber.subscriber = subscriber
                                                this@PhenixSubscriber.renderer = renderer

                                                if (isFromSecondaryStream) {
                                                    // For secondary streams only, the first video track
                                                    // is limited with limitBandwidth(80000), and the
                                                    // returned handle is kept so stop can dispose it.
                                                    limitBandwidthDisposable = subscriber!!.videoTracks.first().limitBandwidth(80000)
                                                } else {
                                                    limitBandwidthDisposable = null
                                                }
                                                emitter.onSuccess(1)
                                            }
                                        }
                                    })
                        }.toObservable()
                    }
                    .timeout(30000, TimeUnit.MILLISECONDS)
                    .subscribe({ integer ->
                        if (integer != null && integer == 1) {
                            subscribeToMemberStreamListener?.subscribeToMemberStreamSuccess(isFromSecondaryStream)
                        } else {
                            subscribeToMemberStreamListener?.subscribeToMemberStreamFailure(isFromSecondaryStream)
                        }
                    }, { _ ->
                        subscribeToMemberStreamListener?.subscribeToMemberStreamFailure(isFromSecondaryStream)
                    })
        }
    }


    private var retrySubscribe: (() -> Unit)? = null

    /**
     * stop runs first so the old subscription, renderer and subscriber are released before
     * subscribeStream builds new ones from the recorded arguments; without an earlier
     * subscribeStream only stop happens.
     */
    fun retry() {
        stop()
        retrySubscribe?.invoke()
    }

    /**
     * Hands the current renderer back to the listener; nothing happens when no renderer exists.
     */
    fun resetRenderSurfaces() {
        renderer?.let {
            subscribeToMemberStreamListener?.resetRender(it)
        }
    }

    /**
     * Builds a new renderer from the existing subscriber with the chosen echo cancellation; with
     * no subscriber, renderer becomes null and the listener is not called.
     */
    fun resetRenderOptionWithAEC(on: Boolean = false) {
        renderer?.stop()
        val rendererOptions = getRendererOptions(on)
        renderer = subscriber?.createRenderer(rendererOptions)
        renderer?.let {
            subscribeToMemberStreamListener?.resetRender(it)
        }
    }


    /**
     * Disposing the Rx subscription first keeps its handlers from reaching the listener
     * afterwards; the bandwidth handle, renderer and subscriber are then stopped and cleared, so
     * the getters report UNKNOWN or null values until the next subscribe.
     */
    fun stop() {
        subscriberDisposable?.dispose()
        compositeDispoable?.dispose()
        subscriberDisposable = null
        limitBandwidthDisposable?.dispose()
        limitBandwidthDisposable = null
        renderer?.stop()
        renderer = null
        subscriber?.stop()
        subscriber = null
    }

    /**
     * Success and failure carry isFromSecondaryStream so one listener can tell subscriptions
     * apart; resetRender gets whatever renderer exists at reset time.
     */
    interface SubscribeToMemberStreamListener {
        fun subscribeToMemberStreamSuccess(isFromSecondaryStream: Boolean)
        fun subscribeToMemberStreamFailure(isFromSecondaryStream: Boolean)
        fun resetRender(renderer: Renderer)
    }
}
