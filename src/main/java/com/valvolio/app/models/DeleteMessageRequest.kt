/*
 * Gson body carrying one message ID under the key message_id.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class DeleteMessageRequest(
    @SerializedName("message_id")
    val nMessageID: Int
)
