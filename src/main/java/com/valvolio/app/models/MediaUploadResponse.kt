/*
 * Gson maps a nullable title and a non-nullable message from this reply.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class MediaUploadResponse(
    @SerializedName("title")
    val sTitle: String?,

    @SerializedName("message")
    val sMessage: String
)
