/*
 * Carries the parameters of a media upload request, where each SerializedName key sets the JSON
 * field name the server receives. Numeric-looking values such as bitrate, height and framerate
 * travel as strings, and only broadcasterId is sent as an Int.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Implements Serializable so an instance can go through Java serialization. JSON keys are
 * case-sensitive, so the mixed-case keys Video_Path and channel_Id must stay exactly as written.
 */
data class UploadMediaRequest(
    @SerializedName("token")
    val sToken: String,
    @SerializedName("uploaded_live")
    val sUploadedLive: String,
    @SerializedName("broadcaster_id")
    val broadcasterId: Int,
    @SerializedName("bitrate")
    val sBitrate: String,
    @SerializedName("framesize")
    val sFrameSize: String,
    @SerializedName("connection_data")
    val sConnectionData: String,
    @SerializedName("height")
    val sHeight: String,
    @SerializedName("width")
    val sWidth: String,
    @SerializedName("framerate")
    val sFrameRate: String,
    @SerializedName("sendbird_token")
    val sSendbirdToken: String,
    @SerializedName("Video_Path")
    val sVideoPath: String,
    @SerializedName("channel_name")
    val sChannelName: String,
    @SerializedName("channel_Id")
    val sChannelID: String,
    @SerializedName("pseudo_live_duration")
    val sPseudoLiveDuration: String
) : Serializable
