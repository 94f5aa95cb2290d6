/*
 * Request body that sends a nullable device id under the JSON key user_device_id.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class UserNoticeRequest(
    @SerializedName("user_device_id")
    val sUserDeviceID: String?
)
