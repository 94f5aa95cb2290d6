/*
 * Request body that Gson serializes to register a guest user from device id, platform, model and
 * OS version.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Push is sent as an integer, not a Boolean; by default Gson omits the nullable device id and
 * token when null.
 */
data class CreateGuestUserRequest(
        @SerializedName("user_device_id")
        val sUserDeviceID: String?,
        @SerializedName("platform")
        val nPlatform: Int,
        @SerializedName("model")
        val sModel: String,
        @SerializedName("os_version")
        val sOSVersion: String,
        @SerializedName("push_enabled")
        val nPushEnabled: Int,
        @SerializedName("special_user_access_token")
        val specialUserAccessToken: String?
)
