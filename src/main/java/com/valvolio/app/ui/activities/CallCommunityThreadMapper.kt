/*
 * Extracts the community thread from a Retrofit post response, for use as an RxJava map function.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityPostResponse
import com.valvolio.app.models.CommunityThread
import io.reactivex.functions.Function
import retrofit2.Response

internal object CallCommunityThreadMapper : Function<Response<CommunityPostResponse>, CommunityThread> {
    override fun apply(response: Response<CommunityPostResponse>): CommunityThread? {
        // Null when the response is unsuccessful or its body lacks data.
        return response.body()?.data
    }
}
