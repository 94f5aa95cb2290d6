/*
 * Carries the data for a start-broadcast request, which Gson writes as JSON using each
 * SerializedName key instead of the Kotlin property name, so renaming a property keeps the wire
 * key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Only the owner session, room name and room ID fields are nullable; every other value is required
 * when constructing.
 */
data class StartBroadcastRequest(
    @SerializedName("broadcaster_id" )
    val nBroadcasteID: Int,

    @SerializedName("bitrate" )
    val sBitRate: String,

    @SerializedName("framesize" )
    val sFrameSize: String,

    @SerializedName("connection_data" )
    val sConnectionData: String,

    @SerializedName("height" )
    val nHeight: Int,

    @SerializedName("width" )
    val nWidth: Int,

    @SerializedName("framerate" )
    val sFrameRate: String,

    @SerializedName("sendbird_token" )
    val sSendbirdToken: String,

    @SerializedName("phenix_stream_id" )
    val sPhenixStreamID: String,

    @SerializedName("phenix_owner_session_id" )
    val sPhenixOwnerSessionId: String?,

    @SerializedName("phenix_room_name" )
    val sPhenixRoomName: String?,

    @SerializedName("room_id" )
    val sPhenixRoomID: String?,

    @SerializedName("paid" )
    val paid: Boolean,

    @SerializedName("category_id" )
    val nCategoryID: Int,

    )
