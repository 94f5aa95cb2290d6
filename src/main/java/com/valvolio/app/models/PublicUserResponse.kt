/*
 * Wraps the UserProfile that Gson reads from the JSON data field.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class PublicUserResponse(
    @SerializedName("data")
    val userProfile: UserProfile
)
