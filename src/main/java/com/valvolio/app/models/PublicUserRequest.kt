/*
 * Carries a user ID, serialized by Gson under the JSON key user_id.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class PublicUserRequest(
    @SerializedName("user_id")
    val nUserID: Int
)
