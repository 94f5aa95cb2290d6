/*
 * Unwraps the Retrofit trending-GIF response into its parsed body for an RxJava map step.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.GetGifResponse
import io.reactivex.functions.Function
import retrofit2.Response

internal object CallTrendingGifsMapper : Function<Response<GetGifResponse>, GetGifResponse> {
    override fun apply(getGifResponseResponse: Response<GetGifResponse>): GetGifResponse? {
        // Null on an unsuccessful response or an empty body.
        return getGifResponseResponse.body()
    }
}
