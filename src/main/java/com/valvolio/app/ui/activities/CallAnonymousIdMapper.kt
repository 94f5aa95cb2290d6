/*
 * Unwraps a Retrofit anonymous-id response into its parsed body for an RxJava map step.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.AnonymousIdResponse
import io.reactivex.functions.Function
import retrofit2.Response

internal object CallAnonymousIdMapper : Function<Response<AnonymousIdResponse>, AnonymousIdResponse?> {
    override fun apply(response: Response<AnonymousIdResponse>): AnonymousIdResponse? {
        // Null when the HTTP call was unsuccessful or had no body.
        return response.body()
    }
}
