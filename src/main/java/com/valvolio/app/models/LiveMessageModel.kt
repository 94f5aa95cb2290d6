/*
 * Pairs an integer sum with an optional Sendbird message.
 */
package com.valvolio.app.models

import com.sendbird.android.BaseMessage

/**
 * Both properties default, so it can be built empty.
 */
data class LiveMessageModel(
    var nSum: Int = 0,
    var baseMessage: BaseMessage? = null
)
