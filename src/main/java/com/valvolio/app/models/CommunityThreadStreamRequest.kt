/*
 * Request body pairing an algorithm number with the last thread id received.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityThreadStreamRequest(
    @SerializedName("algorithm")
    val nAlgorithm: Int,
    @SerializedName("last_thread_id")
    val nLastThreadId: Int
)
