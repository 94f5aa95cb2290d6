/*
 * Models the JSON reply to a profile picture upload, reading its data object into userProfile;
 * only title is declared nullable.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class UploadProfilePicResponse(
    @SerializedName("title")
    val sTitle: String?,
    @SerializedName("message")
    val sMessage: String,
    @SerializedName("data")
    val userProfile: UserProfile

)
