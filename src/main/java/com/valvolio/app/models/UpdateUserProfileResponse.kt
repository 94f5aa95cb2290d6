/*
 * Gson-parsed reply with an optional title, a message and a user profile read from the data key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class UpdateUserProfileResponse(
    @SerializedName("title")
    val sTitle:String?,
    @SerializedName("message")
    val sMessage:String,
    @SerializedName("data")
    val userProfile: UserProfile
)
