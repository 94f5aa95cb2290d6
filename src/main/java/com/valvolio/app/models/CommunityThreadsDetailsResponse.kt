/*
 * Gson reads a single thread from "data" along with the server's "message" string.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityThreadsDetailsResponse(
        @SerializedName("data")
        val data: CommunityThread,
        @SerializedName("message")
        val message: String
)
