/*
 * Loads an event's detail and runs video and audience validation for it, exposing each outcome as
 * LiveData for the screen. Every action reads the stored user profile and session, then sends one
 * authenticated request through the Retrofit interface on the IO scheduler. The response is
 * handled on the main thread, where the LiveData values are set. Each subscription is added to
 * compositeDisposable, and onCleared clears them, so no callback runs after the ViewModel is
 * cleared. isLoading is shared by all three actions. Set-Cookie headers from a successful detail
 * load become a name-to-value map that is published with the detail.
 */
package com.valvolio.app.ui.viewmodels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.interfaces.RetrofitRequestInterface
import com.valvolio.app.models.EventDetailModel
import com.valvolio.app.models.EventDetailRequest
import com.valvolio.app.models.ValidateAudienceRequest
import com.valvolio.app.models.VideoValidateRequest
import com.valvolio.app.services.UserService
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class EventDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val retrofitClient: RetrofitRequestInterface = RetrofitClient.create()
    private val userService = UserService(application.baseContext)

    /**
     * Replaced only by a status 200 response whose body has non-null data; other outcomes keep the
     * last detail.
     */
    private val eventDetailModel = MutableLiveData<EventDetailModel>()
    private val isLoading = MutableLiveData<Boolean>()
    /**
     * This class only ever sets this to false, when a detail load completes or fails.
     */
    private val isSwipeRefreshing = MutableLiveData<Boolean>()
    /**
     * Published in the same step as a new detail, never on its own.
     */
    private val cookieHashMap = MutableLiveData<Map<String, String>>()
    /**
     * These two hold full Retrofit responses of any status, so observers read code() and the body
     * themselves.
     */
    private val validateAudienceResponse = MutableLiveData<Response<JsonObject>>()
    private val videoValidateResponse = MutableLiveData<Response<JsonObject>>()
    /**
     * Holds every subscription this ViewModel starts until onCleared disposes them.
     */
    private val compositeDisposable = CompositeDisposable()

    fun isLoading(): LiveData<Boolean> {
        return isLoading;
    }

    fun isSwipeRefreshing(): LiveData<Boolean> {
        return isSwipeRefreshing
    }

    fun getEventDetail(): LiveData<EventDetailModel> {
        return eventDetailModel
    }

    fun getCookieHashMap(): LiveData<Map<String, String>> {
        return cookieHashMap
    }

    fun getValidateAudienceResponse(): LiveData<Response<JsonObject>> {
        return validateAudienceResponse
    }

    fun getVideoValidateResponse(): LiveData<Response<JsonObject>> {
        return videoValidateResponse
    }

    /**
     * isShowLoading is written straight into isLoading, so false hides the indicator even if it is
     * showing.
     */
    fun loadEventDetail(eventID: Int, isShowLoading: Boolean) {

        // The session is read before the profile check, so it is fetched even when no request
        // follows.
        val userSessionModel = UserSessionUtils.getUserSession(getApplication<UnlockedApplication>())
        val eventDetailRequest = EventDetailRequest(eventID)

        isLoading.value = isShowLoading

        // Without a stored profile the request is skipped and only isLoading is reset.
        userService.getUserProfile()?.let { user ->
            retrofitClient.getEventDetail(
                token = user.sToken,
                userId = user.nUserID,
                platform = userSessionModel.nPlatform,
                deviceId = userSessionModel.sDeviceID,
                version = userSessionModel.sVersion,
                request = eventDetailRequest
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext { response ->
                    isSwipeRefreshing.value = false
                    isLoading.value = false
                    val eventDetail = response.body()?.data
                    when {
                        // Non-200 responses clear the flags and change no other LiveData.
                        response.code() == 200 -> {
                            // Keep each cookie's name and value, without its attributes
                            val cookies = HashMap<String, String>()
                            // One entry per Set-Cookie header. For "token=xyz; HttpOnly" the '='
                            // is at 5 and the ';' at 9, giving key "token" and value "xyz".
                            val multiCookies = response.headers().values("Set-Cookie")
                            for (cookie in multiCookies) {
                                val semiColonIndex = cookie.indexOf("=")
                                // Without a ';' the end is the string length: "lang=en" gives
                                // value "en".
                                val endSemiColonIndex = cookie.indexOf(";").let { if (it == -1) cookie.length else it }
                                val key = cookie.substring(0, semiColonIndex)
                                val value = cookie.substring(semiColonIndex + 1, endSemiColonIndex)
                                // A repeated cookie name is overwritten by the later header.
                                cookies[key] = value
                            }
                            // When data is null the cookies are discarded too, so the map is never
                            // published without its detail.
                            eventDetail?.let {
                                eventDetailModel.value = it
                                cookieHashMap.value = cookies
                            }
                        }
                    }
                }
                .doOnError {
                    // Exceptions from the request or from doOnNext end up here. The empty error
                    // consumer in subscribe keeps them from going further, so the only visible
                    // effect is both flags clearing.
                    isSwipeRefreshing.value = false
                    isLoading.value = false
                }
                .subscribe({}, {}).let { compositeDisposable.add(it) }
        } ?: run {
            isLoading.value = false
        }

    }


    fun videoValidate(broadcasterId: Int, broadcastSessionId: Int) {
        // The flag is raised before the profile is looked up and lowered again without one.
        isLoading.value = true

        userService.getUserProfile()?.let { user ->

            val userSessionModel = UserSessionUtils.getUserSession(getApplication<UnlockedApplication>())

            val videoValidateRequest = VideoValidateRequest(broadcasterId, broadcastSessionId)
            retrofitClient.getVideoValidate(
                token = user.sToken,
                userId = user.nUserID,
                platform = userSessionModel.nPlatform,
                deviceId = userSessionModel.sDeviceID,
                version = userSessionModel.sVersion,
                body = videoValidateRequest
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext { response ->
                    isLoading.value = false
                    // Published regardless of status code.
                    videoValidateResponse.value = response
                }
                .doOnError {
                    isLoading.value = false

                }
                .subscribe({}, {}).let { compositeDisposable.add(it) }
        } ?: run {
            isLoading.value = false
        }
    }


    /**
     * Builds the audience request from the user's own id plus the broadcaster and session ids.
     */
    fun validateAudience(broadcasterId: Int, broadcastSessionId: Int) {
        userService.getUserProfile()?.let { user ->


            val userSessionModel = UserSessionUtils.getUserSession(getApplication<UnlockedApplication>())

            val validateAudienceRequest = ValidateAudienceRequest(user.nUserID, broadcasterId, broadcastSessionId)
            // Raised only once a profile exists, after the request body is built.
            isLoading.value = true
            retrofitClient.validateAudienceApi(
                token = user.sToken,
                userId = user.nUserID,
                platform = userSessionModel.nPlatform,
                deviceId = userSessionModel.sDeviceID,
                version = userSessionModel.sVersion,
                request = validateAudienceRequest
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext { response ->
                    isLoading.value = false
                    validateAudienceResponse.value = response
                }
                .doOnError {
                    isLoading.value = false

                }
                .subscribe({}, {}).let { compositeDisposable.add(it) }


        } ?: run {
            // A missing profile surfaces as a NullPointerException thrown to the caller, not as a
            // LiveData update.
            throw NullPointerException()
        }
    }

    /**
     * Runs when the ViewModel is discarded. Clearing the container disposes any request still in
     * flight, so no LiveData is written afterwards; clear() also leaves the container usable.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
