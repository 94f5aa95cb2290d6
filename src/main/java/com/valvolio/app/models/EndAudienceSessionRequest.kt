/*
 * Gson body naming a broadcast session and its socket channel, where the channel name may be null.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class EndAudienceSessionRequest(
    @SerializedName("broadcast_session_id")
    val nBroadcastSessionID:Int,
    @SerializedName("socket_channel_name")
    val sSocketChannelName: String?
)
