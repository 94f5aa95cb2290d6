/*
 * Unwraps a Retrofit flagging response into its parsed body for an RxJava map step, giving null
 * when Retrofit has no parsed body.
 */
package com.valvolio.app.ui.fragments

import com.valvolio.app.models.CommunityFlaggingResponse

import io.reactivex.functions.Function

import retrofit2.Response

object CommunityFlaggingMapper : Function<Response<CommunityFlaggingResponse>, CommunityFlaggingResponse?> {

    override fun apply(response: Response<CommunityFlaggingResponse>): CommunityFlaggingResponse? {
        return response.body()
    }
}
