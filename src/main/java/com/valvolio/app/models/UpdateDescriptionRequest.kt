/*
 * Gson request body that pairs a user ID with new bio text.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class UpdateDescriptionRequest(
    @SerializedName("user_id")
    val nUserID:Int,
    @SerializedName("bio")
    val sDescription:String
)
