/*
 * Reads a user profile from the response's data key through Gson.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class FollowAllResponse (
    @SerializedName("data")
    val userProfile: UserProfile
)
