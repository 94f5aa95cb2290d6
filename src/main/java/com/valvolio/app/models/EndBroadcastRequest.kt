/*
 * Gson body carrying a broadcaster ID, a session ID and a non-null channel name.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class EndBroadcastRequest(
    @SerializedName("broadcaster_id")
    val nBroadcasterID: Int,
    @SerializedName("broadcast_session_id")
    val nBroadcastSessionID: Int,
    @SerializedName("channel_name")
    val sChannelName: String

)
