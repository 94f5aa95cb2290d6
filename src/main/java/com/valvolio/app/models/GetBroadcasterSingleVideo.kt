/*
 * Request body holding only a broadcaster id, sent as "broadcaster_id".
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetBroadcasterSingleVideo(
    @SerializedName("broadcaster_id") val nBroadcasterID: Int,
)
