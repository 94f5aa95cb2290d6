/*
 * Gson response wrapper that reads the JSON data object into one ServerAsset.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class ServerAssetResponse (
    @SerializedName("data") val serverAsset: ServerAsset
)
