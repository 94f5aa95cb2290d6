/*
 * Request body naming a page, with a nullable device id sent as device_id.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class PageVisitRequest(
    @SerializedName("page")
    val sPage: String,
    @SerializedName("device_id")
    val sUserDeviceID: String?
)
