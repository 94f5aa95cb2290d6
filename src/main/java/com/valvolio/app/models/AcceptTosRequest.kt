/*
 * Gson request body carrying a single user id under the JSON key "user_id".
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class AcceptTosRequest(
    @SerializedName("user_id")
    val nUserID: Int
)
