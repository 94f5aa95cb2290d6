/*
 * Carries one user ID, serialized by Gson under the user_id key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class IsSubscribeRequest(
    @SerializedName("user_id") val nUserID: Int
)
