/*
 * Unwraps a Retrofit Response to its AnonymousIdResponse body. Retrofit gives a null body for a
 * non-2xx status, so such a response yields null.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.AnonymousIdResponse

import io.reactivex.functions.Function

import retrofit2.Response

internal object AnonymousIdBodyMapper : Function<Response<AnonymousIdResponse>, AnonymousIdResponse?> {
    override fun apply(t: Response<AnonymousIdResponse>): AnonymousIdResponse? {
        return t.body()
    }
}
