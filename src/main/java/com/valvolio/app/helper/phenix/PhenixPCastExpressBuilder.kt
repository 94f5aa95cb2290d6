/*
 * Creates a PCastExpress from the given options through PCastExpressFactory, calling the factory
 * again on each build.
 */
package com.valvolio.app.helper.phenix

import com.brameren.express.PCastExpress
import com.brameren.express.PCastExpressFactory
import com.brameren.express.PCastExpressOptions

object PhenixPCastExpressBuilder {
    // Returns a PCastExpress instance
    fun build(pcastExpressOptions: PCastExpressOptions): PCastExpress {
        return PCastExpressFactory.createPCastExpress(pcastExpressOptions)
    }
}
