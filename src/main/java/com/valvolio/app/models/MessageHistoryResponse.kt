/*
 * Gson envelope whose data key holds the mutable list of message history entries.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class MessageHistoryResponse(
    @SerializedName("data")
    val data: MutableList<MessageHistoryModel>
)
