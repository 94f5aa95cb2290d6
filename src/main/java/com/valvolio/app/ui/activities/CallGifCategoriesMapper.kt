/*
 * Maps a Retrofit GIF-category response to its list of category items for an RxJava map step.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.GetGifCategoryResponse
import com.valvolio.app.models.GifCategoryItem
import io.reactivex.functions.Function
import retrofit2.Response

internal object CallGifCategoriesMapper : Function<Response<GetGifCategoryResponse>, List<GifCategoryItem>> {
    override fun apply(getGifCategoryResponseResponse: Response<GetGifCategoryResponse>): List<GifCategoryItem>? {
        // Null if the response failed or the body has no category list; an empty list passes
        // through unchanged.
        return getGifCategoryResponseResponse.body()?.gifCategoryItemList
    }
}
