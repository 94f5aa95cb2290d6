package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/** Response object for starting a viewer session.
 * Contains viewer interaction data including stars and likes.
 */
data class StartAudienceSessionResponse(
    @SerializedName("message")
    val sMessage: String,

    @SerializedName("data")
    val startAudienceModel: StartAudienceModel
)
