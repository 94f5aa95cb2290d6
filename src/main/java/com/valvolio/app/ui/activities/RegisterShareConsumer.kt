/*
 * Consumes a RegisterShareResponse by reading its sStatus; a null response gives a null status.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.RegisterShareResponse

import io.reactivex.functions.Consumer

internal object RegisterShareConsumer : Consumer<RegisterShareResponse> {
    override fun accept(response: RegisterShareResponse?) {
        val sStatus = response?.sStatus
    }
}
