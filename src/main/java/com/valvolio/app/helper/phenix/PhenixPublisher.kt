/*
 * Captures local camera and microphone media, previews it, and publishes it into a room through
 * the RoomExpress taken from a PhenixCore. Construction requests user media at once; when a stream
 * and its renderer arrive they are stored and handed to the listener, and publish does nothing
 * until then. A successful publish stores the ExpressPublisher, session id and stream id, and
 * forwards data-quality changes to the listener. Camera switching and resolution or bitrate
 * changes edit the shared mediaConstraints, while the quality helpers step one entry along the
 * configured quality matrix. Snapshots request the last rendered frame and save it on a background
 * thread.
 */
package com.valvolio.app.helper.phenix

import android.graphics.Bitmap
import android.os.AsyncTask
import android.provider.MediaStore
import android.util.Log

import com.brameren.common.Disposable
import com.brameren.common.RequestStatus
import com.brameren.express.ExpressPublisher
import com.brameren.express.PCastExpress
import com.brameren.express.PCastExpressFactory
import com.brameren.express.RoomExpress
import com.brameren.express.RoomExpressFactory
import com.brameren.pcast.AudioEchoCancelationMode
import com.brameren.pcast.DataQualityReason
import com.brameren.pcast.DataQualityStatus
import com.brameren.pcast.DeviceCapability
import com.brameren.pcast.DeviceConstraint
import com.brameren.pcast.FacingMode
import com.brameren.pcast.Renderer
import com.brameren.pcast.UserMediaOptions
import com.brameren.pcast.UserMediaStream
import com.brameren.pcast.android.AndroidLastFrameRenderedCallback
import com.brameren.room.MemberRole
import com.brameren.room.RoomService
import com.brameren.room.StreamType
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.PhenixQualityMatrix
import com.valvolio.app.models.PhenixSdkConfig
import com.valvolio.app.utils.MiscConstants
import com.valvolio.app.utils.PreferencesUtils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Arrays

/**
 * The phenixSdkConfig property is read only as the default capability list in publish.
 */
class PhenixPublisher  constructor(phenixCore: PhenixCore, phenixPublisherInterface: PhenixPublisherInterface, multiStreamPublisher: Boolean = false, var phenixSdkConfig: PhenixSdkConfig? = null) {

    private var phenixCore: PhenixCore? = phenixCore
    private var phenixPublisherInterface: PhenixPublisherInterface? = phenixPublisherInterface
    var sessionId: String? = null
    var renderer: Renderer? = null
    private var currentPublisher: ExpressPublisher? = null
    var streamId: String? = null
    var roomExpress: RoomExpress? = null
    /**
     * Built once in init and edited in place later; only switchCamera reapplies it to the live
     * stream.
     */
    var mediaConstraints: UserMediaOptions
    var userMediaStream: UserMediaStream? = null
    var phenixDisposable: Disposable? = null
    private var cameraMode= FacingMode.USER


    companion object {

        /**
         * Fallback for publish when neither the caller nor the config supplies capabilities.
         */
        val capabilities = arrayOf("sd", "multi-bitrate","prefer-h264", "on-demand")

    }

    init {
        // This reads the stored config, not the constructor property; with no stored value the
        // target height is 360 for a multi-stream publisher and 960 otherwise.
        val phenixSdkConfig = PreferencesUtils.getPhenixSdkConfig()

        mediaConstraints = if (multiStreamPublisher) {
            PhenixUserMediaOptionsBuilder.build(phenixSdkConfig?.multiStream?.videoResolution?:360.0)
        } else {
            PhenixUserMediaOptionsBuilder.build(phenixSdkConfig?.defaultConfig?.videoResolution?:960.0)
        }

        this.roomExpress = phenixCore.roomExpress


        // Asynchronous; if roomExpress or its pCastExpress is null nothing is requested,
        // userMediaStream stays null and publish never proceeds.
        roomExpress?.pCastExpress?.getUserMedia(mediaConstraints, object :
            PCastExpress.GetUserMediaCallback {
            override fun onEvent(status: RequestStatus, stream: UserMediaStream?) {
                val nRenderer = if (stream != null && stream.mediaStream != null) stream
                    .mediaStream.createRenderer() else null

                // Both the stream and a renderer are required; on failure nothing is stored and
                // the listener is not told.
                if (stream != null && nRenderer != null) {
                    userMediaStream = stream
                    renderer = nRenderer

                    this@PhenixPublisher.phenixPublisherInterface?.onGetUserMedia(stream)
                    this@PhenixPublisher.phenixPublisherInterface?.onGetRender(nRenderer)
                }

            }
        })
    }


    /**
     * Without a publisher the renderer and media are stopped here; otherwise stopLocalRender stops
     * them together with the publisher. Nulling roomExpress makes a second call skip close.
     */
    fun shutdown() {
        if (currentPublisher == null) {
            renderer?.stop()
            userMediaStream?.mediaStream?.stop()
        }
        stopLocalRender()

        if (roomExpress != null) {
            roomExpress!!.close()
            roomExpress = null
        }

    }

    /**
     * Re-sends the stored renderer through onGetRender; does nothing before media has arrived.
     */
    fun resetRenderer() {
        if (renderer != null)
            phenixPublisherInterface?.onGetRender(renderer!!)

    }


    /**
     * Capabilities come from the argument, then the config property, then the companion list.
     * Requires that the user media callback has already stored a stream.
     */
    fun publish(userCapabilities:Array<String>? = phenixSdkConfig?.capabilities) {

        if (userMediaStream != null) {

            val core = this.phenixCore
            if (core != null){
                val publishOptions = PCastExpressFactory.createPublishOptionsBuilder().withCapabilities(
                    userCapabilities?:capabilities).withUserMedia(userMediaStream).buildPublishOptions()

                val publishToRoomOptions = RoomExpressFactory.createPublishToRoomOptionsBuilder()
                    .withStreamType(StreamType.USER)
                    .withMemberRole(MemberRole.PARTICIPANT).withRoomId(
                        core.roomId).withPublishOptions(publishOptions).withWildcardTokens().buildPublishToRoomOptions()

                core.roomExpress?.publishToRoom(publishToRoomOptions, object : RoomExpress.PublishToRoomWithPreviewCallback {

                    override fun onEvent(requestStatus: RequestStatus, roomService: RoomService, expressPublisher: ExpressPublisher?, renderer: Renderer?) {
                        // A non-OK status or a missing publisher is ignored and the listener hears
                        // nothing.
                        if (requestStatus == RequestStatus.OK && expressPublisher!=null) {
                            Log.d("createRoom","publishToRoom OK")

                            currentPublisher = expressPublisher
                            sessionId = roomService.self.sessionId
                            streamId = expressPublisher.streamId

                            // Must follow the assignment above, because subscribeQualityChanged
                            // registers on currentPublisher.
                            subscribeQualityChanged()
                            Log.d("createRoom","publishToRoom1 OK")
                            phenixPublisherInterface?.onStartedPublish(requestStatus, expressPublisher)
                        }

                    }
                })
            }
        }
    }

    fun switchCamera() {
        cameraMode = if (cameraMode == FacingMode.USER) FacingMode.ENVIRONMENT else FacingMode.USER
        // Replaces the facing-mode constraint and sets echo cancellation on; with no stream yet
        // the change stays only in mediaConstraints.
        mediaConstraints.videoOptions.capabilityConstraints[DeviceCapability.FACING_MODE] =
            Arrays.asList(DeviceConstraint(cameraMode))
        mediaConstraints.audioOptions.capabilityConstraints[DeviceCapability.AUDIO_ECHO_CANCELATION_MODE] = Arrays.asList(DeviceConstraint(
            AudioEchoCancelationMode.ON))
        userMediaStream?.applyOptions(mediaConstraints)
    }




    private fun subscribeQualityChanged(){
        currentPublisher?.setDataQualityChangedCallback(object : ExpressPublisher.DataQualityChangedCallback {

            override fun onEvent(expressPublisher: ExpressPublisher, status: DataQualityStatus, reason: DataQualityReason) {
                phenixPublisherInterface?.onSubscribeQualityChangedListener(status, reason)
            }
        })
    }

    /**
     * Acts only when both a renderer and a publisher exist; clearing currentPublisher makes later
     * calls no-ops and stops limitBandwidth from reaching the old publisher.
     */
    fun stopLocalRender() {
        if (renderer != null && currentPublisher != null) {
            renderer!!.stop()
            userMediaStream?.mediaStream?.stop()
            currentPublisher?.stop()
            currentPublisher = null
        }
    }

    /**
     * The callback is registered before the request so the frame is caught; each call replaces the
     * renderer's callback, and the bitmap is passed on to callSnapshotFunction.
     */
    fun takesnapShot() {

        val renderer = renderer
        if (renderer!=null)
           renderer.setLastVideoFrameRenderedReceivedCallback(object : AndroidLastFrameRenderedCallback() {
                override fun onBitmapEvent(renderer: Renderer?, bitmap: Bitmap?) {
                    callSnapshotFunction(renderer,bitmap)
                }
            })

        renderer?.requestLastVideoFrameRendered()
    }

    fun adjustResolution(qualityMatrix: PhenixQualityMatrix?) {

        // A null matrix leaves bandwidth and constraints unchanged.
        if (qualityMatrix == null) return



        val height = qualityMatrix.videoResolution

           // The previous limit's Disposable is released before a new one is taken; with no
           // publisher the field becomes null.
           phenixDisposable?.dispose()
           phenixDisposable = currentPublisher?.limitBandwidth(qualityMatrix.videoBitrate)




        // The height only goes into mediaConstraints; it reaches the stream the next time
        // applyOptions runs, as in switchCamera.
        mediaConstraints.videoOptions.capabilityConstraints[DeviceCapability.HEIGHT] =
            Arrays.asList(DeviceConstraint(height))

    }

    /**
     * Steps one entry forward in the stored matrix, matched by equality through indexOf. With
     * three entries, index 1 returns entry 2, while index 2 (the last) or a value not found
     * returns null.
     */
    fun upgradeQuality(currentQuality: PhenixQualityMatrix):PhenixQualityMatrix?{


        val phenixSdkConfig = PreferencesUtils.getPhenixSdkConfig()

        phenixSdkConfig?.let {
            val index = it.qualityMatrix.indexOf(currentQuality)
            // index < size - 1 keeps index + 1 in range.
            if (index != -1 && index < (it.qualityMatrix.size-1)){
               return it.qualityMatrix[index+1]
            }else{
                return null
            }

        }

        return null

    }


    /**
     * Steps one entry back: index 2 returns entry 1, while index 0 or a value not found (-1)
     * returns null.
     */
    fun downgradeQuality(currentQuality: PhenixQualityMatrix):PhenixQualityMatrix?{


        val phenixSdkConfig = PreferencesUtils.getPhenixSdkConfig()

        phenixSdkConfig?.let {
            val index = it.qualityMatrix.indexOf(currentQuality)
            if (index > 0){
                return it.qualityMatrix[index-1]
            }else{
                return null
            }

        }

        return null

    }

    fun callSnapshotFunction(renderer: Renderer?, bitmap: Bitmap?) {

        // File and MediaStore work runs on a background thread, so onSnapShotListener is called
        // off the main thread.
        AsyncTask.execute(object : Runnable {
            override fun run() {

                val dirPath = MiscConstants.DIRECTORY_BROADCAST_SNAPSHOT
                val projDir = File(dirPath)
                // The directory is created on first use; otherwise every existing entry is deleted
                // before writing.
                if (!projDir.exists()) {
                    projDir.mkdirs()
                } else {
                    // Only the latest snapshot is kept in the directory
                    val dir = File(projDir.toString())
                    val children = dir.list()
                    for (i in children.indices) {
                        File(dir, children[i]).delete()
                    }
                }

                val fpath = File("$dirPath/snapshot.jpg")
                try {
                    FileOutputStream(fpath).use { out ->
                        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        out.flush()
                    }
                    // The same bitmap is also added to the device image store under the title
                    // "Screen"; the listener is notified only after both saves return.
                    MediaStore.Images.Media.insertImage(
                        UnlockedApplication.getInstance().getCurrentContext()
                            .getContentResolver(), bitmap, "Screen", "screen"
                    )
                    phenixPublisherInterface?.onSnapShotListener()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })

    }



    /**
     * onGetUserMedia and then onGetRender come from the user media callback, onStartedPublish
     * after an OK publish, onSubscribeQualityChangedListener on each quality change, and
     * onSnapShotListener from a background thread.
     */
    interface PhenixPublisherInterface {
        fun onSubscribeQualityChangedListener(status: DataQualityStatus, reason: DataQualityReason)
        fun onStartedPublish(requestStatus: RequestStatus, expressPublisher: ExpressPublisher)
        fun onSnapShotListener()
        fun onGetRender(nRenderer: Renderer)
        fun onGetUserMedia(userMediaStream: UserMediaStream)

    }

}
