/*
 * Reports app usage to the backend through RetrofitClient and logs matching events to Firebase
 * Analytics and to UnlockedApplication.logger. Every backend call subscribes on the IO scheduler,
 * observes on the main thread and ignores both the result and any error, so a failed request goes
 * unnoticed. Backend requests are sent only when a stored user profile and a user session both
 * exist. The Firebase logging in appSession, pageVisit and trackReferralId happens even when no
 * profile is stored. trackUpcomingShows and addToGoogleCalendar call pageVisit, and streamLeave
 * calls logFacebookLiveSessionEndEvent, so one of these calls produces several events.
 */
package com.valvolio.app.helper

import android.os.Bundle

import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.AppSessionRequest
import com.valvolio.app.models.PageVisitRequest
import com.valvolio.app.models.TrackReferralRequest
import com.valvolio.app.models.UpdateDeviceTokenRequest
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object UnlockedAnalytics {
    fun sendFCMRegistrationTokenToServer(token: String) {
        var sDeviceID = UserSessionUtils.getUserSession().sDeviceID
        // Nothing is sent when the session has no device ID; otherwise the device ID and the new
        // token go together in one request.
        sDeviceID?.let {
            val request = UpdateDeviceTokenRequest(sDeviceID, token)
            RetrofitClient.create()
                    .updateDeviceToken(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ }, { })
        }
    }

    fun appSession() {
        val userProfile = PreferencesUtils.getUserProfile()
        userProfile?.let {
            // The request body takes the device ID from the stored profile, while the separate
            // call arguments take the token and user ID from the profile and the platform, device
            // ID and version from the session.
            val request = AppSessionRequest(userProfile.sUserDeviceID)
            val userSessionModel = UserSessionUtils.getUserSession()
            userSessionModel?.let {
                RetrofitClient
                        .create()
                        .appSession(userProfile.sToken, userProfile.nUserID, userSessionModel.nPlatform, userSessionModel.sDeviceID, userSessionModel.sVersion, request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ }, { })
            }
        }
        // This event is logged with an empty bundle whether or not the backend request above was
        // made.
        val params = Bundle()
        UnlockedApplication.mFirebaseAnalytics?.logEvent("android_app_session", params)
    }

    fun pageVisit(sEvent: String) {
        val userProfile = PreferencesUtils.getUserProfile()
        userProfile?.let {
            val request = PageVisitRequest(sEvent, userProfile.sUserDeviceID)
            val userSessionModel = UserSessionUtils.getUserSession()
            userSessionModel?.let {
                RetrofitClient
                        .create()
                        .pageVisit(userProfile.sToken, userProfile.nUserID, userSessionModel.nPlatform, userSessionModel.sDeviceID, userSessionModel.sVersion, request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ }, { })
            }
        }
        val params = Bundle()
        // The screen name is passed through unchanged; for example, pageVisit("upcoming_streams")
        // logs screen_visit with name_of_screen set to upcoming_streams.
        params.putString("name_of_screen", sEvent)
        UnlockedApplication.mFirebaseAnalytics?.logEvent("screen_visit", params)
    }

    fun trackUpcomingShows(broadcasterId: Int) {
        val userProfile = PreferencesUtils.getUserProfile()
        userProfile?.let {
            // Both IDs are stored as strings; for example, broadcasterId 42 becomes "42".
            val params = Bundle()
            params.putString("broadcaster_id", broadcasterId.toString())
            params.putString("user_id", userProfile.nUserID.toString())
            UnlockedApplication.mFirebaseAnalytics?.logEvent("upcoming_streams", params)
            // Calling pageVisit here adds a backend page-visit request and a screen_visit event,
            // so one call yields two Firebase events.
            pageVisit("upcoming_streams")
        }
    }

    fun addToGoogleCalendar(broadcasterId: Int) {
        val userProfile = PreferencesUtils.getUserProfile()
        userProfile?.let {
            val params = Bundle()
            params.putString("broadcaster_id", broadcasterId.toString())
            params.putString("user_id", userProfile.nUserID.toString())
            UnlockedApplication.mFirebaseAnalytics?.logEvent("add_to_google_calendar", params)
            // As in trackUpcomingShows, this also triggers pageVisit under the same event name.
            pageVisit("add_to_google_calendar")
        }
    }

    fun trackReferralId(broadcasterUserId: Int, isFirstSession: Boolean) {
        val userSessionModel = UserSessionUtils.getUserSession()
        val userProfile = PreferencesUtils.getUserProfile()
        userProfile?.let {
            // The device ID comes from the session read before the profile check, and the request
            // is sent through the same pageVisit endpoint that screen visits use.
            val request = TrackReferralRequest(userSessionModel.sDeviceID, broadcasterUserId, isFirstSession)
            val userSessionModel = UserSessionUtils.getUserSession()
            userSessionModel?.let {
                RetrofitClient
                        .create()
                        .pageVisit(userProfile.sToken, userProfile.nUserID, userSessionModel.nPlatform, userSessionModel.sDeviceID, userSessionModel.sVersion, request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ }, { })
            }
        }
        val params = Bundle()
        // The broadcaster user ID is logged as referral_id even when no profile exists and no
        // request was sent.
        params.putString("referral_id", broadcasterUserId.toString())
        UnlockedApplication.mFirebaseAnalytics?.logEvent("referral", params)
    }

    /**
     * Stream and playback visit and leave events go only to Firebase; no backend request is made
     * for them.
     */
    fun streamVisit(broadcastSessionId: Int) {
        val params = Bundle()
        params.putString("broadcast_session_id", broadcastSessionId.toString())
        UnlockedApplication.mFirebaseAnalytics?.logEvent("stream_visit", params)
    }

    fun streamLeave(broadcastSessionId: Int) {
        val params = Bundle()
        params.putString("broadcast_session_id", broadcastSessionId.toString())
        UnlockedApplication.mFirebaseAnalytics?.logEvent("stream_leave", params)
        // Each stream leave also logs completed_live_stream through the logger, so one leave
        // produces one event on each channel.
        logFacebookLiveSessionEndEvent(broadcastSessionId)
    }

    fun videoPlaybackVisit(broadcastSessionId: Int) {
        val params = Bundle()
        params.putString("broadcast_session_id", broadcastSessionId.toString())
        UnlockedApplication.mFirebaseAnalytics?.logEvent("video_playback_visit", params)
    }

    fun videoPlaybackLeave(broadcastSessionId: Int) {
        val params = Bundle()
        params.putString("broadcast_session_id", broadcastSessionId.toString())
        UnlockedApplication.mFirebaseAnalytics?.logEvent("video_playback_leave", params)
    }

    fun logFacebookRegistrationEvent() {
        // No event is logged while the logger is null.
        UnlockedApplication.logger?.logEvent("sign_up")
    }

    fun logFacebookSubscriptionEvent(broadcastSessionId: Int?, subscriptionType: String) {
        // When broadcastSessionId is null, nothing is logged; subscriptionType is passed through
        // without any check.
        broadcastSessionId?.let {
            val params = Bundle()
            params.putString("broadcast_session_id", broadcastSessionId.toString())
            params.putString("subscription_type", subscriptionType)
            UnlockedApplication.logger?.logEvent("subscription", params)
        }
    }

    fun logFacebookLiveSessionEndEvent(broadcastSessionId: Int) {
        val params = Bundle()
        // The session ID is converted to a string, matching the key used by the Firebase stream
        // events.
        params.putString("broadcast_session_id", broadcastSessionId.toString())
        UnlockedApplication.logger?.logEvent("completed_live_stream", params)
    }
}
