/*
 * Gson request body naming the broadcast session to end; callers may leave nUserID null.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class MultiStreamEndBroadcastRequest(
    @SerializedName("broadcast_session_id") val nBroadcastSessionID: Int,
    @SerializedName("user_id") val nUserID: Int? = null
)
