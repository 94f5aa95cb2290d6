/*
 * Gson model of a reply whose tos_url may be null or missing.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class MultiStreamTos(
    @SerializedName("tos_url")
    val tosUrl: String?
)
