/*
 * Like request naming a broadcast session by ID, with optional username and channel name as Gson
 * fields.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class LikeRequest constructor(
    @SerializedName("broadcast_session_id") val nBroadcastSessionID: Int,
    @SerializedName("username") val sUserName: String?,
    @SerializedName("channel_name") val sChannelName: String?
)
