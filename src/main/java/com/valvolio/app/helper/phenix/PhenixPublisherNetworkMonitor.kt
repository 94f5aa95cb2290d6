/*
 * Runs a test publish of local user media into the current room and later tears it down.
 * Construction starts one user-media request, and its stream and renderer are stored in
 * userMediaStream and renderer. phenixLocalNetworkpublish starts a second request, publishes that
 * stream as a participant tagged networkTest, and reports success through
 * PhenixPublisherInterface. Both requests are asynchronous, so their fields stay null until the
 * callbacks run. stopLocalRender acts only after the init renderer exists and a publish has
 * succeeded.
 */
package com.valvolio.app.helper.phenix

import android.util.Log

import com.brameren.common.RequestStatus
import com.brameren.express.ExpressPublisher
import com.brameren.express.PCastExpress
import com.brameren.express.PCastExpressFactory
import com.brameren.express.RoomExpress
import com.brameren.express.RoomExpressFactory
import com.brameren.pcast.Renderer
import com.brameren.pcast.UserMediaStream
import com.brameren.room.MemberRole
import com.brameren.room.RoomService
import com.brameren.room.StreamType

class PhenixPublisherNetworkMonitor(
    phenixCore: PhenixCore,
    phenixPublisherInterface: PhenixPublisherInterface,
    val localcapabilities: Array<String>? = null,
) {
    /**
     * Set only by the init callback, and only when both the stream and its renderer are non-null.
     */
    var renderer: Renderer? = null
    //holding on to current check so it can be stopped
    private var currentPublisher: ExpressPublisher? = null
    private var phenixCore: PhenixCore? = phenixCore
    var roomExpress: RoomExpress? = phenixCore.roomExpress
    private var phenixPublisherInterface: PhenixPublisherInterface? = phenixPublisherInterface
    /**
     * Built once and shared by both getUserMedia requests, so the init stream and the publish
     * stream use the same constraints.
     */
    var mediaConstraints = PhenixUserMediaOptionsBuilder.build()
    var userMediaStream: UserMediaStream? = null
    private var publishStream: UserMediaStream? = null
    private var publishRenderer: Renderer? = null

    init {
        phenixCore.roomExpress?.pCastExpress?.getUserMedia(mediaConstraints,
            object : PCastExpress.GetUserMediaCallback{
                override fun onEvent(status: RequestStatus?, localStream: UserMediaStream?) {
                    val renderer = localStream?.mediaStream?.createRenderer()
                    // The request status is not checked; the only condition is that a stream and a
                    // renderer are present.
                    if (localStream != null && renderer != null) {
                        userMediaStream = localStream
                        // The callback's local renderer shadows this field, so the qualifier is
                        // needed; a plain assignment would target the local val.
                        this@PhenixPublisherNetworkMonitor.renderer = renderer
                    }
                }
        })
    }
    fun phenixLocalNetworkpublish(
    ){
        // Requests a fresh stream rather than reusing userMediaStream, so this run holds its own
        // stream and renderer, which stopLocalRender stops separately.
        phenixCore?.roomExpress?.pCastExpress?.getUserMedia(mediaConstraints,object : PCastExpress.GetUserMediaCallback{
            override fun onEvent(status: RequestStatus?, localStream: UserMediaStream?) {
                val renderer = localStream?.mediaStream?.createRenderer()
                if (localStream != null && renderer != null) {
                    publishStream = localStream
                    publishRenderer = renderer
                    // If phenixCore is null, the stream is acquired but nothing is published.
                    phenixCore?.let { it ->
                        //Configure publish options
                        val publishOptions = PCastExpressFactory.createPublishOptionsBuilder()
                            .withCapabilities(localcapabilities ?: PhenixPublisher.capabilities)
                            .withUserMedia(localStream)
                            .withTags(arrayOf("networkTest"))
                            .buildPublishOptions()
                        // Publishes as a USER stream with PARTICIPANT role into phenixCore's
                        // roomId; the options above use localcapabilities, or
                        // PhenixPublisher.capabilities when none were given.
                        val publishToRoomOptions = RoomExpressFactory.createPublishToRoomOptionsBuilder()
                            .withStreamType(StreamType.USER)
                            .withMemberRole(MemberRole.PARTICIPANT)
                            .withRoomId(it.roomId)
                            .withPublishOptions(publishOptions)
                            .buildPublishToRoomOptions()
                        //publish to the room
                        it.roomExpress?.publishToRoom(publishToRoomOptions,object : RoomExpress.PublishToRoomWithPreviewCallback{
                            override fun onEvent(status: RequestStatus?, service: RoomService?, publisher: ExpressPublisher?, renderer: Renderer?) {
                                // Any other status, or a null publisher, is dropped without a
                                // callback, so the listener hears only of successful starts.
                                if (status == RequestStatus.OK && publisher != null) {
                                    currentPublisher = publisher
                                    phenixPublisherInterface?.onStartedPublish(status,publisher)
                                    Log.d("PhenixPublisher","Publishing for network test has started.")
                                }
                            }
                        })
                    }
                }
            }

        })
    }
    fun stopLocalRender(){
        // Both the init renderer and a started publisher must exist, otherwise nothing is stopped.
        // The media streams stopped here are the one from init and the one last used for publishing.
        if (renderer != null && currentPublisher != null) {
            renderer?.stop()
            userMediaStream?.mediaStream?.stop()
            publishRenderer?.stop()
            publishStream?.mediaStream?.stop()
            currentPublisher?.stop()
            // With the publisher cleared, later calls do nothing until another publish succeeds;
            // the other fields keep their stopped objects.
            currentPublisher = null
        }
    }
    /**
     * Called only from the OK branch of the publish callback, so requestStatus is OK and publisher
     * non-null whenever it fires.
     */
    interface PhenixPublisherInterface{
        fun onStartedPublish(requestStatus: RequestStatus?,publisher: ExpressPublisher?)
    }

}
