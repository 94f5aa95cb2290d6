/*
 * Request body with an optional integer parent_id and a required integer last_comment_id.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityCommentGetChildrenRequest(
    @SerializedName("parent_id")
    val nParentID:Int? = null,
    @SerializedName("last_comment_id")
    val sLastCommentID:Int
)
