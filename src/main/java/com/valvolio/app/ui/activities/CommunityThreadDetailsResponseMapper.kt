/*
 * Extracts the CommunityThread from a thread-details Retrofit response's data field, giving null
 * when the body or data is missing.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityThread
import com.valvolio.app.models.CommunityThreadsDetailsResponse
import io.reactivex.functions.Function
import retrofit2.Response

internal
object CommunityThreadDetailsResponseMapper : Function<Response<CommunityThreadsDetailsResponse>, CommunityThread?> {
    override
    fun apply(response: Response<CommunityThreadsDetailsResponse>): CommunityThread? {
        return response.body()?.data
    }
}
