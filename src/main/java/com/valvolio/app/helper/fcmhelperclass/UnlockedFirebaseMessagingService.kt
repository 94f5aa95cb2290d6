/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed registration token is saved locally and
 * passed on, and each incoming message is turned into a system notification. onMessageReceived
 * reads the body of the message's notification payload and hands it to processNotification.
 * processNotification makes sure the notification channel exists on Android 8.0 and above, builds
 * a tap intent that opens HomeActivity in a fresh task, and posts the notification under a fixed
 * id. The system invokes both callbacks, and no state is kept between them.
 */
package com.valvolio.app.helper.fcmhelperclass

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.valvolio.app.R
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.ui.activities.HomeActivity
import com.valvolio.app.utils.PreferencesUtils

/*
 Extends the `FirebaseMessagingService` in order to handle incoming messages and register the device for receiving messages.
*/
class UnlockedFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = "FirebaseService"

    // refresh and save new token received
    override fun onNewToken(fcmToken: String) {
        super.onNewToken(fcmToken)
        fcmToken?.let {
            Log.d("FCMToken", "$fcmToken")
            // The token is saved with PreferencesUtils under the key fcmToken and then given to
            // UnlockedAnalytics.sendFCMRegistrationTokenToServer; the system can call this again
            // when the token rotates, and each call saves it again under the same key.
            PreferencesUtils.saveToSharedPreference(applicationContext, "fcmToken", fcmToken)
            UnlockedAnalytics.sendFCMRegistrationTokenToServer(fcmToken)
        }
    }

    // Triggered when a message is received
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "From: " + remoteMessage?.from)
        Log.d(TAG, "Message data payload: " + remoteMessage?.data)
        Log.d(TAG, "Message data payload1: " + (remoteMessage?.data?.get("broadcaster_id")))

        val broadcasterId = remoteMessage?.data?.get("broadcaster_id")
        // Despite its name, title holds the notification payload's body; getNotification returns
        // null for data-only messages, so title is then null and the notification is posted
        // without text.
        val title = remoteMessage?.notification?.body

        if (!broadcasterId.isNullOrEmpty()) {
            processNotification(title)
        } else {
            processNotification(title)
        }
    }

    private fun processNotification(title: String?) {
        // getSystemService(Class) only exists from API 23, so older releases look the manager up
        // by its service name and cast it.
        val notificationManager: NotificationManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applicationContext.getSystemService(NotificationManager::class.java)
        } else {
            (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        }

        // creating channel is required for Android Oreo(8.0) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists only updates its name and description, so
            // running this before every post keeps the channel present before notify without side
            // effects.
            val channelName = getString(R.string.channel_name)
            val channelDescription = getString(R.string.channel_description)
            val notificationChannel = NotificationChannel("general-in-app-channel", channelName,
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.description = channelDescription
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // intent of the activity which triggers when notification is tapped
        val intent = Intent(this, HomeActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a service context; combined with
            // CLEAR_TASK, any existing task is cleared so HomeActivity opens as its new root.
            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("clickFrom", "NotificationBar")
        }

        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, 0)
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // On Android 8.0 and above the channel id here must match the one created above, or the
        // system does not show the notification.
        val builder = NotificationCompat.Builder(this, "general-in-app-channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(title)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSound(alarmSound)
                .setAutoCancel(true)

        // Because the id is fixed, each new message replaces the notification that is still
        // showing instead of adding another.
        notificationManager.notify(938292389, builder.build())
    }

    // Display notification received
    private fun sendNotification(title: String, broadcasterId: String) {
        val notificationManager: NotificationManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applicationContext.getSystemService(NotificationManager::class.java)
        } else {
            (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        }

        // creating channel is required for Android Oreo(8.0) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = getString(R.string.channel_name)
            val channelDescription = getString(R.string.channel_description)
            val androidChannel = NotificationChannel(
                    "Unlocked_Android",
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
            )
            androidChannel.description = channelDescription
            notificationManager.createNotificationChannel(androidChannel)
        }

        // intent of the activity which triggers when notification is tapped
        val intent = Intent(this, HomeActivity::class.java).apply {
            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("clickFrom", "NotificationBar")
            putExtra("NotificationData", broadcasterId)
        }

        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, 0)
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationCompat.Builder(this, "Unlocked_Android")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("unlocked")
                .setContentText("$broadcasterId - $title")
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSound(alarmSound)
                .setAutoCancel(true)


        notificationManager.notify(10, notificationBuilder.build())
    }

}
