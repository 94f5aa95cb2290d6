/*
 * Connects screens to the app's socket for live-session, community, global and caller-named
 * events. Listener methods pass raw event arguments to callbacks for fixed event names or a
 * caller-given channel. Emitter methods build JSON payloads that report recorded-video playback to
 * the server. Each call fetches the socket again through UnlockedApplication.getSocket(), and the
 * object keeps no state of its own. Each set method has an off method that detaches it by the same
 * event name.
 */
package com.valvolio.app.helper.socket

import android.util.Log

import com.google.gson.Gson
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.GlobalNotification
import com.valvolio.app.models.GlobalNotificationModel
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.UserProfile

import org.json.JSONObject

object SocketManager {

    /**
     * Receives a caller-named channel's event arguments unparsed; reading the array is the
     * implementer's job.
     */
    interface SocketChannelListener {
        fun onSocketChannelListener(objectArray: Array<Any>)
    }

    /**
     * Used for both community events, so one implementation can serve the community_streams and
     * community feeds.
     */
    interface CommunityStreamListener {
        fun onCommunityStreamListener(objectArray: Array<Any>)
    }

    interface LiveSessionListener {
        fun onLiveSessionListener(objectArray: Array<Any>)
    }

    fun setLiveSessionListener(liveSessionListener: LiveSessionListener) {
        UnlockedApplication.getSocket().on("live_sessions") { objectArray ->
            liveSessionListener.onLiveSessionListener(objectArray!!)
        }
    }

    fun offLiveSessionListener() {
        UnlockedApplication.getSocket().off("live_sessions")
    }

    /**
     * channelName is used directly as the event name, so setChannelListenerOFF must get the
     * identical string to detach this handler.
     */
    fun setChannelListenerON(channelName: String, socketChannelListener: SocketChannelListener) {
        UnlockedApplication.getSocket().on(channelName) { objectArray ->
            socketChannelListener.onSocketChannelListener(objectArray!!)
        }
    }

    fun setChannelListenerOFF(channelName: String) {
        UnlockedApplication.getSocket().off(channelName)
    }

    fun initRecordedVideoData(
        recordedVideoModel: RecordedVideoModel,
        socketchannelName:String,
        userProfile: UserProfile
    ) {
        // putOpt skips any pair whose value is null, so a missing model field is left out of the
        // payload rather than sent as null.
        val `object` = JSONObject()
        `object`.putOpt("broadcast_session_id", recordedVideoModel.nBroadcastSessionID)
        `object`.putOpt("broadcast_start_time", recordedVideoModel.sStartTime)
        `object`.putOpt("broadcast_end_time", recordedVideoModel.sEndTime)
        `object`.putOpt("broadcast_channel_name_user_id",socketchannelName)
        `object`.putOpt("audience_user_id", userProfile.nUserID)
        `object`.putOpt("recorded_video_id", recordedVideoModel.nRecordedVideoID)
        UnlockedApplication.getSocket().emit("recorded_video", `object`)
    }

    fun syncPlayingVideoCurrentTime(
        userId: Int,
        currentTimestamp: Double,
        startTime: String,
        channelName: String?,
        broadcastSessionId: Int
    ) {
        // channelName is nullable; when it is null, putOpt leaves broadcast_channel_name_user_id
        // out of the video_data payload.
        val `object` = JSONObject()
        `object`.putOpt("timestamp", currentTimestamp)
        `object`.putOpt("audience_user_id", userId)
        `object`.putOpt("broadcast_start_time", startTime)
        `object`.putOpt("broadcast_channel_name_user_id", channelName)
        `object`.putOpt("broadcast_session_id", broadcastSessionId)
        UnlockedApplication.getSocket().emit("video_data", `object`)
    }

    /**
     * Builds the same payload as syncPlayingVideoCurrentTime except for the seek_time key and the
     * event name, so a seek is reported as its own event.
     */
    fun recordVideoSeek(
        userId: Int,
        seekTime: Double,
        startTime: String,
        channelName: String?,
        broadcastSessionId: Int
    ) {
        val `object` = JSONObject()
        `object`.putOpt("seek_time", seekTime)
        `object`.putOpt("audience_user_id", userId)
        `object`.putOpt("broadcast_start_time", startTime)
        `object`.putOpt("broadcast_channel_name_user_id", channelName)
        `object`.putOpt("broadcast_session_id", broadcastSessionId)
        UnlockedApplication.getSocket().emit("recorded_video_seek", `object`)
    }

    /**
     * Sends only the user and video ids, with none of the session or channel fields that the other
     * emitters include.
     */
    fun stopRecordedVideoData(userId: Int, videoId: Int) {
        val `object` = JSONObject()
        `object`.putOpt("audience_user_id", userId)
        `object`.putOpt("recorded_video_id", videoId)
        UnlockedApplication.getSocket().emit("recorded_video_stop", `object`)
    }

    fun setCommunityStreamListener(communityStreamListener: CommunityStreamListener) {
        UnlockedApplication.getSocket().on("community_streams") { objects ->
            communityStreamListener.onCommunityStreamListener(objects!!)
        }
    }

    fun offCommunityStreamListener() {
        UnlockedApplication.getSocket().off("community_streams")
    }

    fun setCommunityLikeListener(communityStreamListener: CommunityStreamListener) {
        UnlockedApplication.getSocket().on("community") { objects ->
            communityStreamListener.onCommunityStreamListener(objects!!)
        }
    }

    fun offCommunityLikeListener() {
        UnlockedApplication.getSocket().off("community")
    }

    fun setGlobalNotificationListener(notify: (GlobalNotificationModel) -> Unit) {
        // Only the first argument is parsed: Gson reads its string form as a GlobalNotification,
        // and only its data field reaches the callback.
        UnlockedApplication.getSocket().on("global") { objects ->
            val notification =
                    Gson().fromJson(
                            objects[0].toString(),
                            GlobalNotification::class.java)
            // Gson returns null for empty JSON input; in that case the raw arguments are logged
            // and notify is not called.
            if (notification != null) {
                notify(notification.data)
            } else {
                Log.w("SocketManager", "Unable to notify $objects")
            }
        }
    }

    fun offGlobalNotificationListener() {
        UnlockedApplication.getSocket().off("global")
    }
}
