/*
 * Gson maps the "data" array to a mutable thread list alongside the "message" string.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityThreadsResponse(
        @SerializedName("data")
        val data: MutableList<CommunityThread>,
        @SerializedName("message")
        val message: String
)
