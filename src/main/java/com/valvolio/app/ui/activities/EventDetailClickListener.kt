/*
 * Click handler for the full schedule row. It opens FullScheduleActivity from the observer's
 * activity and passes the event detail model that was captured when the listener was set.
 */
package com.valvolio.app.ui.activities

import android.view.View

import com.valvolio.app.models.EventDetailModel

import org.jetbrains.anko.startActivity

internal class EventDetailClickListener(private val eventDetailModel: EventDetailModel, private val parent: EventDetailObserver): View.OnClickListener {
    override fun onClick(view: View) = parent.activity.startActivity<FullScheduleActivity>("event_details_model" to eventDetailModel)
}
