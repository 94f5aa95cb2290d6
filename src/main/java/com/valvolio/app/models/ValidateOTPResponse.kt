/*
 * Reply to OTP validation carrying a message, an optional title and the user profiles listed under
 * data.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class ValidateOTPResponse (

    @SerializedName("message")
    val sMessage: String,
    @SerializedName("title")
    val sTitle: String?,
    @SerializedName("data")
    val userProfileList: List<UserProfile>
)
