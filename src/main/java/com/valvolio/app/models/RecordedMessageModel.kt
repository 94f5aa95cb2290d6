/*
 * Pairs a running integer sum with an optional socket message; both stay mutable.
 */
package com.valvolio.app.models

data class RecordedMessageModel(var nSum: Int = 0, var socketMessageModel: SocketMessageModel? = null)
