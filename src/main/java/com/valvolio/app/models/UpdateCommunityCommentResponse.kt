/*
 * Wraps the single CommunityThreadComments object that Gson reads from the response's "data" key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class UpdateCommunityCommentResponse(
    @SerializedName("data")
    val data: CommunityThreadComments
)
