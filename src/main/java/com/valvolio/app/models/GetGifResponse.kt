/*
 * Holds a mutable list of GifItemModel results and an optional string from the next key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetGifResponse(
    @SerializedName("results") val gifItemModelList: MutableList<GifItemModel>,
    @SerializedName("next") val sNext: String?
) {
}
