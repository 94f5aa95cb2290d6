/*
 * Gson-mapped response for a community post: an optional message and one non-null thread.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityPostResponse(
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: CommunityThread
)
