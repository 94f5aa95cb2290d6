/*
 * Wraps reply comments under "comments" with a "final" flag whose true default applies only when
 * built from Kotlin.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityCommentChildrens(
    @SerializedName("final")
    val final:Boolean = true,
    @SerializedName("comments")
    val communityThreadMoreReplyList:MutableList<CommunityThreadComments>
)
