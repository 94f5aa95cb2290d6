/*
 * Request body that carries one follow_all flag, serialized by Gson.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class FollowAllRequest (
    @SerializedName("follow_all")
    val followAll: Boolean
)
