/*
 * Counts started activities to tell when the whole app moves between foreground and background.
 * The start that lifts the count from zero calls UnlockedApplication.startChecker. The stop that
 * brings it back to zero disconnects the socket, marks the app as in background and stops the
 * checker.
 */
package com.valvolio.app.helper.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import com.valvolio.app.controller.UnlockedApplication

/*
 Track and maintain Application lifecycle.
 */
class AppLifecycleTracker : Application.ActivityLifecycleCallbacks {
    private var numStarted = 0
    private val TAG = "AppLifecycleTracker"

    override fun onActivityStarted(activity: Activity?) {
        if (numStarted == 0) {
            // app went to foreground
            Log.d(TAG, "onActivityStarted : $numStarted")
            UnlockedApplication.startChecker()
        }
        numStarted++
    }

    override fun onActivityStopped(activity: Activity?) {
        // Decrementing first lets the last stop reach zero; when switching from A to B, B's start
        // (1→2) runs before A's stop (2→1), so no background event fires.
        numStarted--
        if (numStarted == 0) {
            // app went to background
            Log.d(TAG, "onActivityStopped : $numStarted")
            UnlockedApplication.disconnectSocket()
            UnlockedApplication.getInstance().setIsAppInBackground(true)
            UnlockedApplication.stopChecker()
        }
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity?) {}
    override fun onActivityPaused(activity: Activity?) {}
    override fun onActivityDestroyed(p0: Activity?) = Unit
    override fun onActivitySaveInstanceState(p0: Activity?, p1: Bundle?) = Unit


}
