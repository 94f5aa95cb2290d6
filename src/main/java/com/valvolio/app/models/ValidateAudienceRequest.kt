/*
 * Gson request body for audience validation that links a user, a broadcaster and a broadcast
 * session by integer ids.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class ValidateAudienceRequest(
    @SerializedName("user_id")
    val nUserID: Int,
    @SerializedName("broadcaster_id")
    val nBroadcasterID: Int,
    @SerializedName("broadcast_session_id")
    val broadcastSessionId: Int
)
