/*
 * Unwraps a Retrofit Response to its GetGifResponse body, yielding null when there is no body, as
 * for a non-2xx status.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.GetGifResponse

import io.reactivex.functions.Function

import retrofit2.Response

internal object TrendingGifsBodyMapper : Function<Response<GetGifResponse>, GetGifResponse> {
    override fun apply(t: Response<GetGifResponse>): GetGifResponse? {
        return t.body()
    }
}
