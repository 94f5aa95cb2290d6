/*
 * Builds a UserSessionModel that describes the current device: a stored or system device ID, a
 * cleaned manufacturer name, the OS release, the stored fcmToken preference, a
 * notifications-enabled flag and a fixed app version. getUserSession is the only public entry
 * point. It passes the manufacturer through capitalize and then getOnlyStrings, so the name comes
 * out title-cased and holds only ASCII letters and spaces.
 */
package com.valvolio.app.utils

import android.os.Build
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat
import android.text.TextUtils
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.UserSessionModel
import java.util.regex.Pattern

object UserSessionUtils {
    val APP_VERSION = "1.0.14"
    fun getUserSession(application: UnlockedApplication = UnlockedApplication.getInstance()): UserSessionModel {
        val context = application.baseContext
        var deviceId = PreferencesUtils.getFromPreference(context, "DeviceID")
        // A stored preference value wins. When it is null or empty, the system ANDROID_ID is read
        // instead, and if that is still null an empty string is sent below.
        if (deviceId == null || deviceId.isEmpty())
            deviceId = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)

        // The order matters: capitalize runs first, so a manufacturer of "foo-bar 2" becomes
        // "Foo-bar 2", and filtering then gives "Foobar ".
        val DEVICE_NAME = getOnlyStrings(getDeviceName())
        return UserSessionModel(
                2,
                deviceId ?: "",
                DEVICE_NAME,
                "" + android.os.Build.VERSION.RELEASE,
                PreferencesUtils.getFromPreference(UnlockedApplication.getInstance().currentContext, "fcmToken"),
                if (NotificationManagerCompat.from(UnlockedApplication.getInstance().currentContext).areNotificationsEnabled()) 1 else 0,
                APP_VERSION)
    }

    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        return capitalize(manufacturer)
    }

    private fun capitalize(s: String): String {
        if (TextUtils.isEmpty(s)) {
            return s
        }
        val arr = s.toCharArray()
        var capitalizeNext = true

        val phrase = StringBuilder()
        for (c in arr) {
            // capitalizeNext stays true across characters that are neither letters nor whitespace,
            // so "1abc" becomes "1Abc".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c))
                capitalizeNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true
            }
            phrase.append(c)
        }

        return phrase.toString()
    }

    private fun getOnlyStrings(str: String): String {
        val pattern = Pattern.compile("[^a-z A-Z]")
        val match = pattern.matcher(str)
        return match.replaceAll("")
    }

}
