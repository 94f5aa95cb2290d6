/*
 * Reduces a thread-comments Retrofit response to the comment list in its data field, returning
 * null when the body is missing or data is absent.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityThreadComments
import com.valvolio.app.models.CommunityThreadsCommentsResponse
import io.reactivex.functions.Function
import retrofit2.Response

internal
object CommunityThreadCommentsResponseMapper : Function<Response<CommunityThreadsCommentsResponse>, List<CommunityThreadComments>> {
    override
    fun apply(response: Response<CommunityThreadsCommentsResponse>): List<CommunityThreadComments>? {
        return response.body()?.data
    }
}
