/*
 * Gson-serialized registration payload; each property is written under the snake_case key given in
 * its SerializedName annotation.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var with a default, so an empty instance can be filled in later; the two
 * nullable ones start as null.
 */
data class UserRegistrationRequest(

    @SerializedName("user_id")
    var nUserID: Int = 0,

    @SerializedName("username")
    var sUsername: String = "",

    @SerializedName("phone")
    var sPhone: String =  "",

    @SerializedName("push_enabled")
    var nPushEnabled: Int = 0,

    @SerializedName("user_device_id")
    var sUserDeviceID: String? = null,

    @SerializedName("platform")
    var nPlatform: Int = 0,

    @SerializedName("model")
    var sModel: String =  "",

    @SerializedName("os_version")
    var sOSVersion: String =  "",

    @SerializedName("device_token")
    var sDeviceToken: String? = null

)
