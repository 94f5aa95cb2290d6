/*
 * Creates a RoomExpress from the given options and PCastExpress through RoomExpressFactory and
 * returns it with no further setup.
 */
package com.valvolio.app.helper.phenix

import com.brameren.express.PCastExpress
import com.brameren.express.RoomExpress
import com.brameren.express.RoomExpressFactory
import com.brameren.express.RoomExpressOptions

object PhenixRoomExpressBuilder {
    fun build(roomExpressOptions: RoomExpressOptions, pcastExpress: PCastExpress): RoomExpress {
        val  roomExpress = RoomExpressFactory.createRoomExpress(roomExpressOptions,pcastExpress)
        return  roomExpress
    }
}
