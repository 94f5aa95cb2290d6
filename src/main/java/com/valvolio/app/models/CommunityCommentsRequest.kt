/*
 * Request body for a thread's comments, with optional user_id and required community_thread_id.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityCommentsRequest(
    @SerializedName("user_id")
    val nUserID:Int? = null,
    @SerializedName("community_thread_id")
    val sCommunityThreadId:Int
)
