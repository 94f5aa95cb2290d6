/*
 * Watches the event detail model of an EventDetailActivity. Each non-null update fills the screen
 * and rebinds the full schedule row to the latest model, while null updates are skipped.
 */
package com.valvolio.app.ui.activities

import android.arch.lifecycle.Observer

import com.valvolio.app.models.EventDetailModel

internal class EventDetailObserver(val activity: EventDetailActivity): Observer<EventDetailModel> {
    override fun onChanged(eventDetailModel: EventDetailModel?) {
        eventDetailModel?.let {
            activity.populateData(it)
            activity.llEventFullSchedule.setOnClickListener(EventDetailClickListener(it, this))
        }
    }
}
