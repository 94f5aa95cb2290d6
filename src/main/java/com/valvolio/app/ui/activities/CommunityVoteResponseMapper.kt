/*
 * Turns a poll-vote Retrofit response into the updated CommunityPoll held in its data field, or
 * null without a body or data.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityPoll
import com.valvolio.app.models.CommunityPollVoteResponse
import io.reactivex.functions.Function
import retrofit2.Response

internal object CommunityVoteResponseMapper: Function<Response<CommunityPollVoteResponse>, CommunityPoll> {
    override fun apply(t: Response<CommunityPollVoteResponse>): CommunityPoll? {
        return t.body()?.data
    }

}
