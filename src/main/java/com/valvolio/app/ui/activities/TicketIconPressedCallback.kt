/*
 * A shared singleton callback; invoking it has no effect whatsoever.
 */
package com.valvolio.app.ui.activities

internal object TicketIconPressedCallback: () -> Unit {
    override fun invoke() = Unit
}
