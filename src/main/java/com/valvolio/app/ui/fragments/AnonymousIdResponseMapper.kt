/*
 * Unwraps a Retrofit response into its parsed AnonymousIdResponse body for an RxJava map step; the
 * result is null when Retrofit has no parsed body.
 */
package com.valvolio.app.ui.fragments

import com.valvolio.app.models.AnonymousIdResponse

import io.reactivex.functions.Function

import retrofit2.Response

object AnonymousIdResponseMapper : Function<Response<AnonymousIdResponse>, AnonymousIdResponse?> {

    override fun apply(response: Response<AnonymousIdResponse>): AnonymousIdResponse? {
        return response.body()
    }
}
