/*
 * Holds an optional history header and an optional message model, both null by default.
 */
package com.valvolio.app.models

data class MessageHistoryItem (
    var messageHistoryHeader: MessageHistoryHeader? = null,
    var messageHistoryModel: MessageHistoryModel? = null
)
