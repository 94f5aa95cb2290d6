/*
 * Gson request body carrying one optional filter string, null unless given.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class RecordedVideoRequest (
    @SerializedName("filter") val filter: String? = null
)
