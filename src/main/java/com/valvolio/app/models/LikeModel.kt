/*
 * Pairs a like count, kept as a string, with a broadcast session ID.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class LikeModel(
    @SerializedName("count") val sCount: String,
    @SerializedName("broadcast_session_id") val nBroadcastSessionID: Int
)
