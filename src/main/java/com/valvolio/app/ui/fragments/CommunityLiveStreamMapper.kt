/*
 * Maps a Retrofit live-stream response to its list of streams for an RxJava chain, giving null
 * when there is no parsed body or its data is null.
 */
package com.valvolio.app.ui.fragments

import com.valvolio.app.models.CommunityLiveStreamResponse
import com.valvolio.app.models.CommunityLiveStreams

import io.reactivex.functions.Function

import retrofit2.Response

object CommunityLiveStreamMapper : Function<Response<CommunityLiveStreamResponse>, List<CommunityLiveStreams>?> {
    override fun apply(response: Response<CommunityLiveStreamResponse>): List<CommunityLiveStreams>? {
        return response.body()?.data
    }

}
