/*
 * Gson body with a user ID and an integer push-enabled flag.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class EnableNotificationRequest(
    @SerializedName("user_id")
    val nUserID: Int,
    @SerializedName("push_enabled")
    val nPushEnabled: Int

)
