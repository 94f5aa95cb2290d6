/*
 * Mutable holder for an optional GIF category list and an optional single GIF, both null by
 * default.
 */
package com.valvolio.app.models

data class GifSearchItem (
    var categoryItemList : List<GifCategoryItem>? = null,
    var gifItemModel : GifItemModel? = null
)
