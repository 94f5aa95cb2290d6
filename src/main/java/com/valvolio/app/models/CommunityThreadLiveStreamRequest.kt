/*
 * Request body carrying only an algorithm number for a live-stream request.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityThreadLiveStreamRequest(
    @SerializedName("algorithm")
    val nAlgorithm: Int
)
