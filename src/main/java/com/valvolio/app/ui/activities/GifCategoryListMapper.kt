/*
 * Maps a Retrofit Response to the gifCategoryItemList of its GetGifCategoryResponse body. A null
 * body, which Retrofit gives for a non-2xx status, or a null list yields null instead of a list.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.GetGifCategoryResponse
import com.valvolio.app.models.GifCategoryItem

import io.reactivex.functions.Function

import retrofit2.Response

internal object GifCategoryListMapper : Function<Response<GetGifCategoryResponse>, List<GifCategoryItem>> {
    override fun apply(t: Response<GetGifCategoryResponse>): List<GifCategoryItem>? {
        return t.body()?.gifCategoryItemList
    }
}
