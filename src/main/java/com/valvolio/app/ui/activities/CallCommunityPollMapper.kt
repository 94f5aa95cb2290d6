/*
 * Turns a Retrofit poll-creation response into the poll it carries, as a function for an RxJava
 * map step.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityPoll
import com.valvolio.app.models.CreateCommunityPollResponse
import io.reactivex.functions.Function
import retrofit2.Response

internal object CallCommunityPollMapper : Function<Response<CreateCommunityPollResponse>, CommunityPoll> {
    override fun apply(createCommunityPollResponseResponse: Response<CreateCommunityPollResponse>): CommunityPoll? {
        // Null both when body() is null, as on an unsuccessful response, and when the body holds
        // no data.
        return createCommunityPollResponseResponse.body()?.data
    }
}
