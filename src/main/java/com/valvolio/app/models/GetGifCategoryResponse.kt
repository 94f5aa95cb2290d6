/*
 * Maps the JSON tags array onto a list of GifCategoryItem objects.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetGifCategoryResponse(@SerializedName("tags") val gifCategoryItemList: List<GifCategoryItem>) {
}
