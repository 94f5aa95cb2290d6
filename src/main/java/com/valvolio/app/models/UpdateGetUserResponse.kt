/*
 * Gson-parsed reply holding a message, an optional title and a user profile read from the data
 * key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class UpdateGetUserResponse(
    @SerializedName("message")
    val sMessage:String,
    @SerializedName("title")
    val sTitle:String?,
    @SerializedName("data")
    val userProfile: UserProfile
)
