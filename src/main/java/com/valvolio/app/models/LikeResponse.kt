/*
 * Gson fills message, title and success from the matching JSON keys.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Only the title is declared nullable.
 */
data class LikeResponse(

    @SerializedName("message")
    val sMessage: String,

    @SerializedName("title")
    val sTitle: String?,

    @SerializedName("success")
    val bSuccess: Boolean
)
