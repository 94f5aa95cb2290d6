/*
 * Passes the given PCast express options to the SDK factory's room express options builder and
 * returns the built options, with nothing else set.
 */
package com.valvolio.app.helper.phenix

import com.brameren.express.PCastExpressOptions
import com.brameren.express.RoomExpressFactory
import com.brameren.express.RoomExpressOptions

object PhenixRoomExpressOptionsBuilder {

    fun build(pcastExpressOptions: PCastExpressOptions): RoomExpressOptions {
        val options = RoomExpressFactory.createRoomExpressOptionsBuilder()
                .withPCastExpressOptions(pcastExpressOptions)
                .buildRoomExpressOptions()
        return options
    }
}
