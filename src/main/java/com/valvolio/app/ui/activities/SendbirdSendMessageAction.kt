package com.valvolio.app.ui.activities

// No-op callback used after a chat message is sent.
internal object SendbirdSendMessageAction : () -> Unit {
    /**
     * One shared instance, so each send reuses it instead of a new lambda.
     */
    override fun invoke() {
    }
}
