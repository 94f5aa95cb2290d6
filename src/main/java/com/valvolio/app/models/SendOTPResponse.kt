/*
 * Gson response pairing a nullable title with a message declared non-null.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class SendOTPResponse(
    @SerializedName("title") val sTitle: String?,
    @SerializedName("message") val sMessage: String
)
