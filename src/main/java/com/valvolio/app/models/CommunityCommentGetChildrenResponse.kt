/*
 * Response wrapper whose "data" object Gson parses into CommunityCommentChildrens.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityCommentGetChildrenResponse(
    @SerializedName("data")
    val data: CommunityCommentChildrens
)
