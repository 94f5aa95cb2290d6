/*
 * Consumes a possibly null share-registration result at the end of an RxJava chain, touching only
 * its status field.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.RegisterShareResponse
import io.reactivex.functions.Consumer

internal object CallRegisterShareConsumer : Consumer<RegisterShareResponse?> {
    override fun accept(registerShareResponse: RegisterShareResponse?) {
        registerShareResponse?.sStatus
    }
}
