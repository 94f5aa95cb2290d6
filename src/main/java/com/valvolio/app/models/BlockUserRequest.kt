/*
 * Gson request body naming a user, a broadcast session, its broadcaster and a channel, sent under
 * snake_case JSON keys.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class BlockUserRequest(
    @SerializedName("user_id")
    val nUserID: Int,
    @SerializedName("broadcast_session_id")
    val nBroadcastSessionID: Int,
    @SerializedName("broadcaster_id")
    val nBroadcasterID: Int,
    @SerializedName("channel_name")
    val sChannelName: String
)
