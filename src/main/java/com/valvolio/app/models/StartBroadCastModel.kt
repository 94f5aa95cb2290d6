/*
 * Carries the details of one started broadcast session, filled by Gson, which matches each JSON
 * key named in @SerializedName to the property under it, so renaming a property keeps parsing
 * intact but changing a key string breaks it.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Only sAvatarFileName is declared nullable; bitrate, frame size and frame rate are typed as
 * strings, while height, width and most IDs are Int.
 */
data class StartBroadCastModel(
    @SerializedName("broadcast_session_id")
    val nBroadcastSessionID: Int,
    @SerializedName("broadcaster_id")
    val nBroadcasterID: Int,
    @SerializedName("bitrate")
    val sBitRate: String,
    @SerializedName("framesize")
    val sFrameSize: String,
    @SerializedName("connection_data")
    val sConnectionData: String,
    @SerializedName("height")
    val nHeight: Int,
    @SerializedName("width")
    val nWidth: Int,
    @SerializedName("framerate")
    val sFrameRate: String,
    @SerializedName("active")
    val bActive: Boolean,
    @SerializedName("sendbird_channel_id")
    val nSendbirdChannelID: Int,
    @SerializedName("start_time")
    val sStartTime: String,
    @SerializedName("end_time")
    val sEndTime: String,
    @SerializedName("socketio_channel_id")
    val sSocketioChannelID: String,
    @SerializedName("agora_channel_id")
    val sAgoraChannelID: String,
    @SerializedName("sendbird_token")
    val sSendbirdToken: String,
    @SerializedName("channel_name")
    val sChannelName: String,
    @SerializedName("username")
    val sUsername: String,
    @SerializedName("avatar_file_name")
    val sAvatarFileName: String?

)
