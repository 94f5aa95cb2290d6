/*
 * Gson-parsed error body; every field is nullable, so keys absent from the JSON are left null.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class ErrorBodyResponse(
    @SerializedName("data")
    val multiStreamTos: MultiStreamTos?,
    @SerializedName("code")
    val sCode: String?,
    @SerializedName("title")
    val sTitle: String?,
    @SerializedName("message")
    val sMessage: String?
)
