/*
 * Unwraps a Retrofit share-registration response into its parsed body for an RxJava map step.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.RegisterShareResponse
import io.reactivex.functions.Function
import retrofit2.Response

internal object CallRegisterShareMapper : Function<Response<RegisterShareResponse>, RegisterShareResponse?> {
    override fun apply(registerShareResponseResponse: Response<RegisterShareResponse>): RegisterShareResponse? {
        // Null when the HTTP call was unsuccessful or returned no body.
        return registerShareResponseResponse.body()
    }
}
