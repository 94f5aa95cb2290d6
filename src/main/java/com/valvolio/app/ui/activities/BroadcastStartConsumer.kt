/*
 * Starts the broadcast on each emitted value (the value itself is ignored), but only while the
 * activity's button flag is set; VIP broadcasters see a charge dialog first.
 */
package com.valvolio.app.ui.activities

import io.reactivex.functions.Consumer

class BroadcastStartConsumer(private val activity: LiveSessionBroadcastActivity) : Consumer<Int>
{
    override fun accept(value: Int?)
    {
        if (activity.bEnableBroadcastButton)
        {
            if (activity.broadcastModel?.vipBroadcaster == true)
            {
                activity.userProfile?.let {
                    // A null model or amount charges 100; the dialog callback records the paid
                    // result before starting.
                    activity.dialogService.startBroadcastDialog(it, activity.broadcastModel?.chargeAmount ?: 100)
                    { activity.isPaid = it
                        activity.initiatePhenixCore()
                    } }
            }
            else  activity.initiatePhenixCore()
        }
    }
}
