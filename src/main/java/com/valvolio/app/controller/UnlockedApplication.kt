package com.valvolio.app.controller

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.sendbird.android.SendBird
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.helper.lifecycle.AppLifecycleTracker
import com.valvolio.app.helper.phenix.PhenixPcast
import com.valvolio.app.models.CommunityThread
import com.valvolio.app.models.UserProfile
import com.valvolio.app.utils.NetworkUtils

import io.branch.referral.Branch
import io.socket.client.IO
import io.socket.client.Socket

/**
 * Holds the app-wide state: the current activity and context, the socket.io connection, the
 * analytics loggers and the shared PCast. Callers use both the property form (`instance`,
 * `currentActivity`) and the getter form (`getInstance()`, `getCurrentActivity()`), so each such
 * property's JVM getter is renamed to let both exist.
 */
class UnlockedApplication : Application() {

    @get:JvmName("currentActivityValue")
    lateinit var currentActivity: Activity
        private set

    /** Set by BaseActivity to the activity in front; the application until then. */
    @get:JvmName("currentContextValue")
    var currentContext: Context = this

    /** The profiles of one account, set before UserListActivity lets the user pick one. */
    @get:JvmName("userProfileListValue")
    var userProfileList: List<UserProfile> = emptyList()

    /** A thread changed on the detail screen, handed back to the community feed. */
    var selectedCommunityThreadModel: CommunityThread? = null

    private var isAppInBackground = false

    fun getCurrentActivity() = currentActivity

    fun getCurrentContext() = currentContext

    fun getUserProfileList() = userProfileList

    fun setIsAppInBackground(inBackground: Boolean) {
        isAppInBackground = inBackground
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // Set on create too, so an activity's own onCreate already finds itself here.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                currentActivity = activity
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        registerActivityLifecycleCallbacks(AppLifecycleTracker())
        Branch.getAutoInstance(this)
        SendBird.init(ApiConstants.SENDBIRD_APP_ID, this)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        logger = AppEventsLogger.newLogger(this)
    }

    companion object {
        /** How often the checker looks at the socket while the app is in the foreground. */
        private const val CHECKER_INTERVAL_MS = 10_000L

        @get:JvmName("instanceValue")
        lateinit var instance: UnlockedApplication
            private set

        var mFirebaseAnalytics: FirebaseAnalytics? = null
        var logger: AppEventsLogger? = null

        private var mSocket: Socket? = null

        /** Reading it (re)connects the socket, as getSocket() does. */
        @get:JvmName("socketValue")
        val socket: Socket
            get() = getSocket()

        /** Made on first use, from ApiConstants.PHENIX_BASE_URL. */
        @get:JvmName("phenixPcastValue")
        val phenixPcast: PhenixPcast by lazy { PhenixPcast() }

        private val checkerHandler by lazy { Handler(Looper.getMainLooper()) }

        /** Reconnects the socket when it is down and the network is up, then runs again later. */
        private val checker = object : Runnable {
            override fun run() {
                if (NetworkUtils.isNetworkConnected(instance)) getSocket()
                checkerHandler.postDelayed(this, CHECKER_INTERVAL_MS)
            }
        }

        fun getInstance() = instance

        /**
         * The one socket to ApiConstants.SOCKET_URL, connected if it is not. Listeners stay on it
         * across disconnects.
         */
        @Synchronized
        fun getSocket(): Socket {
            val socket = mSocket ?: IO.socket(ApiConstants.SOCKET_URL).also { mSocket = it }
            if (!socket.connected()) socket.connect()
            return socket
        }

        fun disconnectSocket() {
            mSocket?.disconnect()
        }

        fun getPhenixPcast() = phenixPcast

        /** Called when the app comes to the foreground: checks at once, then periodically. */
        fun startChecker() {
            checkerHandler.removeCallbacks(checker)
            checker.run()
        }

        fun stopChecker() {
            checkerHandler.removeCallbacks(checker)
        }
    }
}
