/*
 * Gson request body that sends a new username for a user ID.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class UpdateUserNameRequest(
    @SerializedName("username")
    val sUserName:String,
    @SerializedName("user_id")
    val nUserID:Int
)
