/*
 * Gson request body that names a broadcast session and a user by their ids.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class MessageHistoryRequest(

    @SerializedName("broadcast_session_id")
    val nBroadcastSessionID: Int,

    @SerializedName("user_id")
    val nUserID: Int
)
