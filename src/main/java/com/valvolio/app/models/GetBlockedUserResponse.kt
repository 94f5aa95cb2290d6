package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Wraps the blocked-user entries read from the JSON "data" array in a mutable list.
 */
data class GetBlockedUserResponse(
    @SerializedName("data") val getBlockedUserList: MutableList<GetBlockedUser>
)
