/*
 * Passes on the parsed body of a Retrofit GIF response fetched for one category.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.GetGifResponse
import io.reactivex.functions.Function
import retrofit2.Response

internal object CallGifsFromCategoryMapper : Function<Response<GetGifResponse>, GetGifResponse> {
    override fun apply(response: Response<GetGifResponse>): GetGifResponse? {
        // Null on an unsuccessful response.
        return response.body()
    }
}
