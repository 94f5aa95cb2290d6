/*
 * Gson maps the key "item" to type and "code" to a nullable socket message.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class BulkSocketMessageModel(
    @SerializedName("item")
    val type: String,
    @SerializedName("code")
    val socketMessageModel : SocketMessageModel?
) {
}
