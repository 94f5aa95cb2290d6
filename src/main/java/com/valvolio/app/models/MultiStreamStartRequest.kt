/*
 * Request body naming the broadcast session to start; nUserID defaults to null when omitted.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class MultiStreamStartRequest(
    @SerializedName("broadcast_session_id") val nBroadcastSessionID: Int,
    @SerializedName("user_id") val nUserID: Int? = null

)
