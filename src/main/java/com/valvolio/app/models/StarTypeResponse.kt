package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/** Response object for star type API.
 * Contains list of available star types and metadata.
 */
data class StarTypeResponse (
    @SerializedName("data")
    val starTypeModel: List<StarTypeModel>,

    @SerializedName("title")
    val sTitle: String?,

    @SerializedName("message")
    val sMessage: String
)
