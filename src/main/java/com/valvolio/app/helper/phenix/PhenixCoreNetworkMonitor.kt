/*
 * Builds a RoomExpress when constructed by layering room options over PCast options for the
 * configured base URL, and pairs it with the PCastExpress that UnlockedApplication.phenixPcast
 * already holds.
 */
package com.valvolio.app.helper.phenix

import com.brameren.express.RoomExpress
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.controller.UnlockedApplication

/**
 * PCast to listen to network signals
 */
class PhenixCoreNetworkMonitor {

    var roomExpress: RoomExpress?

    init {
        val pcastExpressOptions = PcastExpressOptionsBuilder.build(ApiConstants.PHENIX_BASE_URL)
        val roomExpressOptions = PhenixRoomExpressOptionsBuilder.build(pcastExpressOptions)
        roomExpress = PhenixRoomExpressBuilder.build(roomExpressOptions, UnlockedApplication.phenixPcast.phenixPcastExpress)
    }
}
