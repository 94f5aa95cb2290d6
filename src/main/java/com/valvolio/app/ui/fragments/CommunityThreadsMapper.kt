/*
 * Maps a Retrofit community-threads response to its thread list for an RxJava chain, giving null
 * when the body or its data is missing.
 */
package com.valvolio.app.ui.fragments

import com.valvolio.app.models.CommunityThread
import com.valvolio.app.models.CommunityThreadsResponse

import io.reactivex.functions.Function

import retrofit2.Response

object CommunityThreadsMapper : Function<Response<CommunityThreadsResponse>, List<CommunityThread>?> {
    override fun apply(response: Response<CommunityThreadsResponse>): List<CommunityThread>? {
        return response.body()?.data
    }

}
