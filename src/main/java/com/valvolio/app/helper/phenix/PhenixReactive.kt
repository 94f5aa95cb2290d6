/*
 * Wraps SDK callbacks and room-member changes in small helpers, several of which return RxJava
 * Singles. The room helpers set the local member's role and stream list on its observables and
 * return the same RoomService. commitChanges then sends those changes and emits once the commit is
 * confirmed. createDummyStream gives the member a placeholder stream whose URI getActiveStreams
 * filters back out. The renderer and publisher helpers register frame, snapshot and data-quality
 * callbacks.
 */
package com.valvolio.app.helper.phenix

import android.graphics.Bitmap
import android.util.Log

import com.brameren.common.RequestStatus
import com.brameren.express.ExpressPublisher
import com.brameren.express.ExpressSubscriber
import com.brameren.pcast.DataQualityReason
import com.brameren.pcast.DataQualityStatus
import com.brameren.pcast.FrameNotification
import com.brameren.pcast.Renderer
import com.brameren.pcast.UserMediaStream
import com.brameren.pcast.android.AndroidLastFrameRenderedCallback
import com.brameren.room.Member
import com.brameren.room.MemberRole
import com.brameren.room.RoomService
import com.brameren.room.Stream
import com.brameren.room.StreamType
import com.brameren.room.TrackState

import io.reactivex.Single

object PhenixReactive {
    /*
    Frame Capture
     */
    fun isFirstFrameRendered(expressSubscriber: ExpressSubscriber, renderer: Renderer) {
        // Only the first video track gets the callback; a subscriber with no video tracks gets
        // none.
        if (expressSubscriber.videoTracks.count() > 0) {
            renderer.setFrameReadyCallback(expressSubscriber.videoTracks.first(),object : Renderer.FrameReadyForProcessingCallback{
                override fun onEvent(frameNotification: FrameNotification?) {
                    //TODO::: do something on first frame
                }
            })
        }
    }
    fun takeSnapshot(renderer: Renderer) {
        // The callback is registered before the request below so the returned frame has a
        // receiver.
        renderer.setLastVideoFrameRenderedReceivedCallback(object: AndroidLastFrameRenderedCallback(){
            override fun onBitmapEvent(frameRenderer: Renderer?, bitmap: Bitmap?) {
                //TODO::: do something by taking snapshot
            }
        })
        renderer.requestLastVideoFrameRendered()
    }



    /*
    Room Express
     */
    fun switchToParticipant(roomService: RoomService?): Single<RoomService> {
        // With a null roomService the role change is skipped, and the !! below throws when this is
        // called rather than inside the Single.
        roomService?.self?.observableRole?.value = MemberRole.PARTICIPANT
        Log.d("Single unit","Single unit : 1")
        return Single.just(roomService!!)
    }
    fun switchToAudience(roomService: RoomService?): Single<RoomService> {
        roomService?.self?.observableRole?.value = MemberRole.AUDIENCE
        // Clears the stream list together with the role change, which removes what
        // createDummyStream set.
        roomService?.self?.observableStreams?.value = arrayOf()
        return Single.just(roomService)
    }
    fun createDummyStream(roomService: RoomService?): Single<RoomService> {
        Log.d("Single unit","Single unit : 2")
        // The placeholder URI contains dummy.stream, the text getActiveStreams filters on; both
        // tracks start enabled.
        val dummyStream = roomService?.createStream(
            "http://dummy.stream",
            StreamType.USER,
            TrackState.ENABLED,
            TrackState.ENABLED
        )
        // Replaces the whole stream list with just this one stream.
        roomService?.self?.observableStreams?.value = arrayOf(dummyStream)
        return Single.just(roomService!!)
    }
    /**
     * Role and stream values set on the observables are sent by commitChanges. The Single emits
     * only on OK. Any other status is reported as an error.
     */
    fun commitChanges(roomService: RoomService): Single<RoomService> {
        // The log labels number switchToParticipant, createDummyStream and this step as 1, 2 and
        // 3.
        Log.d("Single unit","Single unit : 3")
        // Single.create is lazy: the commit is sent only on subscribe, and each new subscription
        // sends it again.
        return Single.create { emitter ->
            val listener = Member.CommitCallback{status, reason ->
                if (status == RequestStatus.OK){
                    emitter.onSuccess(roomService)
                } else {
                    emitter.onError(IllegalStateException("Commit changes failed: $status $reason"))
                }
            }
            roomService.self.commitChanges(listener)
        }
    }
    fun getActiveStreams(member: Member){
        // as? gives null when the value is not a Stream array, and the filter is then skipped.
        val streams = member.observableStreams.value as? Array<Stream>
        // Keeps every stream whose URI lacks dummy.stream, so the placeholder from
        // createDummyStream is left out.
        val activeStreams = streams?.filterNot {
            it.streamUri.contains("dummy.stream")
        }
    }
    /*
    Publisher Reactive
     */
    fun onQualityChanged(publisher: ExpressPublisher){
        publisher.setDataQualityChangedCallback(object : ExpressPublisher.DataQualityChangedCallback {
            override fun onEvent(
                changedPublisher: ExpressPublisher?,
                status: DataQualityStatus?,
                reason: DataQualityReason?
            ) {

            }
        })
    }
    fun onFrameChanged(userMediaStream: UserMediaStream) {
        // Missing track arrays become empty ones, so a stream without video or audio registers no
        // callbacks.
        val videos = userMediaStream.mediaStream.videoTracks ?: arrayOf()
        val audios = userMediaStream.mediaStream.audioTracks ?: arrayOf()

        videos.forEach {
            userMediaStream.setFrameReadyCallback(
                it,
                object : UserMediaStream.FrameReadyForProcessingCallback {
                    override fun onEvent(notification: FrameNotification?) {
                        if (notification != null) {
                            // Reads each frame and writes the same data back, so frames pass
                            // through unchanged; the inner it is the frame data and shadows the
                            // track.
                            notification.read { it -> notification.write(it) }
                        }

                    }
                })
        }
        audios.forEach {
            userMediaStream.setFrameReadyCallback(
                it,
                object : UserMediaStream.FrameReadyForProcessingCallback {
                    override fun onEvent(notification: FrameNotification?) {
                        if (notification != null) {
                            // Audio frames get the same read-and-write-back pass-through as video.
                            notification.read { it -> notification.write(it) }
                        }
                    }
                })
        }
    }

}
