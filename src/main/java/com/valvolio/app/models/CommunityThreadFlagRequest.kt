/*
 * Request body naming the community thread to flag, serialized by Gson.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityThreadFlagRequest(
    @SerializedName("community_thread_id")
    val sCommunityThreadID: Int
)
