/*
 * Response with a title and message, either of which may be null.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityFlaggingResponse(
    @SerializedName("title")
    val sTitle:String?,
    @SerializedName("message")
    val sMessage: String?
)
