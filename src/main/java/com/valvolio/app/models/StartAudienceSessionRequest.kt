package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/** Request body for starting an audience session (viewer).
 */
data class StartAudienceSessionRequest(
    @SerializedName("broadcast_session_id")
    val nBroadcastSessionID: Int,

    @SerializedName("socket_channel_name")
    val sSocketChannelName: String?
)
