/*
 * Builds PCastExpressOptions through the PCastExpressFactory builder with only the given backend
 * URI set, leaving every other option at the builder's defaults.
 */
package com.valvolio.app.helper.phenix

import com.brameren.express.PCastExpressFactory
import com.brameren.express.PCastExpressOptions

/*
Creates Phenix Pcast express options
 */
object PcastExpressOptionsBuilder {

    fun build(backendEndpointUri: String): PCastExpressOptions {
        val pcastExpressOptionsBuilder = PCastExpressFactory.createPCastExpressOptionsBuilder()
        return pcastExpressOptionsBuilder
                .withBackendUri(
                        backendEndpointUri
                )
                .buildPCastExpressOptions()
    }

}
