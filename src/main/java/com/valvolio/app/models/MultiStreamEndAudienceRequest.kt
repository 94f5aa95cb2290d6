/*
 * Request body carrying a broadcast session id and an optional user id.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * If nUserID stays null, default Gson serialization leaves the user_id key out.
 */
data class MultiStreamEndAudienceRequest(
    @SerializedName("broadcast_session_id")
    val nBroadcastSessionID: Int,
    @SerializedName("user_id")
    val nUserID: Int? = null
)
