/*
 * Holds one PCastExpress, built when an instance is constructed, from options for the configured
 * base URL.
 */
package com.valvolio.app.helper.phenix

import com.brameren.express.PCastExpress
import com.brameren.express.PCastExpressOptions
import com.valvolio.app.apiclient.ApiConstants

/**
 * PCast used for phenix
 */
class PhenixPcast  {
    var phenixPcastExpressOptions: PCastExpressOptions =
            PcastExpressOptionsBuilder.build(ApiConstants.PHENIX_BASE_URL)

    /**
     * This depends on declaration order, because the options must exist first.
     */
    var phenixPcastExpress: PCastExpress =
            PhenixPCastExpressBuilder.build(phenixPcastExpressOptions)

}
