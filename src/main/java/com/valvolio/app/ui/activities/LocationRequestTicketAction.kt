/*
 * Opens the event ticket dialog for the given event and wires a LocationRequestStarter to it, so
 * the dialog can start playback through it.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.EventDetailModel
import com.valvolio.app.ui.dialogs.EventTicketDialog

internal class LocationRequestTicketAction(val activity: EventDetailActivity, private val eventDetailModel: EventDetailModel): (() -> Unit) {
    override fun invoke() = EventTicketDialog(eventDetailModel, 1, LocationRequestStarter(this)).show(activity.supportFragmentManager, "event_ticket")
}
