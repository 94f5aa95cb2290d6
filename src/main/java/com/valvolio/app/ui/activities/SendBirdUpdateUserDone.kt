/*
 * An empty no-argument callback that does nothing when invoked.
 */
package com.valvolio.app.ui.activities

internal object SendBirdUpdateUserDone : () -> Unit {

    override fun invoke() {
    }
}
