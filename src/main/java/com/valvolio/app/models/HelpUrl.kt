/*
 * Gson maps the helpPageUrl JSON field to a single string.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class HelpUrl(
    @SerializedName("helpPageUrl") val helpPageUrl: String
)
