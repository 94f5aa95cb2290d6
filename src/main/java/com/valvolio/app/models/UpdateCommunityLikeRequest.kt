/*
 * Builds a request body for a like update. With Gson's default settings, a thread or comment id
 * left null is omitted from the JSON, and the block flag is sent as true unless set otherwise.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class UpdateCommunityLikeRequest (
    @SerializedName("community_thread_id")
    val nCommunityThreadId: Int? = null,

    @SerializedName("community_thread_comment_id")
    val nCommunityThreadCommentId: Int? = null,

    @SerializedName("blockUnlikeBool")
    val bBlockUnlikeBool: Boolean = true
)
