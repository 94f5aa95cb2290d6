/*
 * Holds a Gson-parsed reply with a HelpUrl under data, an optional title and a message.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetHelpUrlResponse(
    @SerializedName("data") val helpUrl: HelpUrl,
    @SerializedName("title") val sTitle: String?,
    @SerializedName("message") val sMessage: String
)
