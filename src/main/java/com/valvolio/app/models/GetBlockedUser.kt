/*
 * Gson-mapped record of one blocked-user entry, linking a user to a broadcaster and a broadcast
 * session, plus timestamp, status and name strings.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Only the five strings have defaults, so Kotlin code that builds one directly must pass all four
 * integer ids.
 */
data class GetBlockedUser(
    @SerializedName("user_block_list_id") val nUserBlockListID: Int,
    @SerializedName("user_id") val nUserID: Int,
    @SerializedName("broadcaster_id") val nBroadcasterID: Int,
    @SerializedName("broadcast_session_id") val nBroadcastSessionID: Int,
    @SerializedName("created_at") val sCreatedAt: String="",
    @SerializedName("updated_at") val sUpdatedAt: String="",
    @SerializedName("status") val sStatus: String="",
    @SerializedName("username") val sUserName: String="",
    @SerializedName("broadcaster_username") val sBroadcasterUsername: String="",
)
