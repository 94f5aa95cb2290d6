/*
 * Gson-serialized pair of a numeric broadcaster_id and an asset string.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetServerAssetRequest(
    @SerializedName("broadcaster_id")
    val broadcasterId:Int,
    @SerializedName("asset")
    val asset: String
)
