/*
 * Holds a grid item view and, when run, starts the activity's tada animation on it.
 */
package com.valvolio.app.ui.activities

import android.view.View

internal class GridItemTadaRunnable(
    private val activity: LiveSessionAudienceActivity,
    private val itemView: View
) : Runnable {

    override fun run() {
        activity.setGridItemTadaAnimation(itemView)
    }
}
