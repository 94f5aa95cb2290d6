/*
 * Unwraps a Retrofit flagging response into its parsed body, which is null when the call failed or
 * returned no body.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityFlaggingResponse
import io.reactivex.functions.Function
import retrofit2.Response

internal
object CommunityFlagResponseMapper : Function<Response<CommunityFlaggingResponse>, CommunityFlaggingResponse?> {
    override
    fun apply(response: Response<CommunityFlaggingResponse>): CommunityFlaggingResponse? {
        return response.body()
    }
}
