/*
 * Request body sending a thread comment ID as a JSON string.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityCommentFlagRequest(
    @SerializedName("community_thread_comment_id")
    val sCommunityThreadCommentID:String
)
