package com.valvolio.app.ui.activities

import com.valvolio.app.models.RegisterShareResponse

import io.reactivex.functions.Function

import retrofit2.Response

internal object RegisterShareBodyMapper : Function<Response<RegisterShareResponse>, RegisterShareResponse?> {
    override fun apply(t: Response<RegisterShareResponse>): RegisterShareResponse? {
        // Passes the body through; a non-2xx response has no body and signals an error.
        return t.body() ?: throw IllegalStateException("Share registration failed with HTTP ${t.code()}")
    }
}
