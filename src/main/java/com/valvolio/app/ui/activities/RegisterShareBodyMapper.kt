package com.valvolio.app.ui.activities

import com.valvolio.app.models.RegisterShareResponse

import io.reactivex.functions.Function

import retrofit2.Response

internal object RegisterShareBodyMapper : Function<Response<RegisterShareResponse>, RegisterShareResponse?> {
    override fun apply(t: Response<RegisterShareResponse>): RegisterShareResponse? {
        // Passes the body through, which is null for a non-2xx response.
        return t.body()
    }
}
