package com.valvolio.app.helper.animationhelper

import android.app.Activity
import android.support.v4.util.Pair
import android.view.View

object TransitionHelper {
    /**
     * Shared elements for a scene transition that keep the system bars from flickering: the
     * navigation bar background and, if asked, the status bar background, where the window has
     * them.
     */
    fun createSafeTransitionParticipants(activity: Activity, includeStatusBar: Boolean): Array<Pair<View, String>> {
        val ids = if (includeStatusBar) listOf(android.R.id.statusBarBackground, android.R.id.navigationBarBackground)
        else listOf(android.R.id.navigationBarBackground)
        return ids.mapNotNull { activity.window.decorView.findViewById<View>(it) }
                .filter { it.transitionName != null }
                .map { Pair(it, it.transitionName) }
                .toTypedArray()
    }
}
