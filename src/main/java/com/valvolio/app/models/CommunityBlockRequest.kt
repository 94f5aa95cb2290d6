/*
 * Request body that Gson serializes to a single integer user_id field.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityBlockRequest(
    @SerializedName("user_id")
    val nUserID:Int
)
