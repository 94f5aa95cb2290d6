/*
 * SendBird disconnect handler whose callback takes no action at all.
 */
package com.valvolio.app.ui.activities

import com.sendbird.android.SendBird

internal object EmptyDisconnectHandler: SendBird.DisconnectHandler {
    override fun onDisconnected() { }
}
