/*
 * Gson target for a registration reply, with the profile under the JSON key data and only sTitle
 * declared nullable.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class UserRegistrationResponse(
    @SerializedName("title")
    val sTitle: String?,

    @SerializedName("message")
    val sMessage: String,

    @SerializedName("data")
    val userProfile: UserProfile
)
