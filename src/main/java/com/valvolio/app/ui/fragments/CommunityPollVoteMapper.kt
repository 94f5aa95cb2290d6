/*
 * Maps a Retrofit poll-vote response to the poll it carries for an RxJava chain, giving null when
 * the body or its data is missing.
 */
package com.valvolio.app.ui.fragments

import com.valvolio.app.models.CommunityPoll
import com.valvolio.app.models.CommunityPollVoteResponse

import io.reactivex.functions.Function

import retrofit2.Response

object CommunityPollVoteMapper : Function<Response<CommunityPollVoteResponse>, CommunityPoll?> {

    override fun apply(response: Response<CommunityPollVoteResponse>): CommunityPoll? {
        return response.body()?.data
    }
}
