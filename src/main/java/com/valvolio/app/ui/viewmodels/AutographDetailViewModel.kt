/*
 * Loads an event's detail for the autograph screen and runs two validation calls, publishing each
 * result through LiveData that the screen observes. Each action reads the stored user profile and
 * session and sends one authenticated request through the Retrofit interface. The request runs on
 * the IO scheduler and is observed on the main thread, so the doOnNext and doOnError handlers set
 * LiveData values there. All three actions share isLoading, so the first request to finish clears
 * it. The detail load also turns Set-Cookie headers into a name-to-value map, which is published
 * with the detail.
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
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class AutographDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val retrofitClient: RetrofitRequestInterface = RetrofitClient.create()
    private val userService = UserService(application.baseContext)

    /**
     * Holds the last detail received with status 200 and a non-null data field; other responses
     * leave the previous value in place.
     */
    private val autographDetailModel = MutableLiveData<EventDetailModel>()
    private val isLoading = MutableLiveData<Boolean>()
    private val isSwipeRefreshing = MutableLiveData<Boolean>()
    /**
     * Set only alongside a new detail, so the map always comes from the same response as the
     * detail.
     */
    private val cookieHashMap = MutableLiveData<Map<String, String>>()
    /**
     * Both validation responses are published whole, whatever their status code, so observers must
     * check code() and the body themselves.
     */
    private val validateAudienceResponse = MutableLiveData<Response<JsonObject>>()
    private val videoValidateResponse = MutableLiveData<Response<JsonObject>>()

    fun isLoading(): LiveData<Boolean> {
        return isLoading;
    }

    fun isSwipeRefreshing(): LiveData<Boolean> {
        return isSwipeRefreshing
    }

    fun getAutographDetail(): LiveData<EventDetailModel> {
        return autographDetailModel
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
     * isShowLoading decides whether this load shows the loading indicator; passing false also
     * hides one already shown, because the flag is set rather than left alone.
     */
    fun loadAutographDetail(eventID: Int, isShowLoading: Boolean) {

        val userSessionModel = UserSessionUtils.getUserSession(getApplication<UnlockedApplication>())
        val eventDetailRequest = EventDetailRequest(eventID)

        isLoading.value = isShowLoading

        // Without a stored profile no request is made, and only the loading flag is reset.
        userService.getUserProfile()?.let { user ->
            retrofitClient.getAutographDetail(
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
                        // Any other status only clears the two flags and publishes nothing else.
                        response.code() == 200 -> {
                            // Keep each cookie's name and value, without its attributes
                            val cookies = HashMap<String, String>()
                            // Each Set-Cookie header is one entry here. For "sid=abc; Path=/" the
                            // first '=' is at 3 and the first ';' at 7, giving key "sid" and value
                            // "abc".
                            val multiCookies = response.headers().values("Set-Cookie")
                            for (cookie in multiCookies) {
                                val semiColonIndex = cookie.indexOf("=")
                                // With no ';' the value runs to the end: "theme=dark" gives value
                                // "dark".
                                val endSemiColonIndex = cookie.indexOf(";").let { if (it == -1) cookie.length else it }
                                val key = cookie.substring(0, semiColonIndex)
                                val value = cookie.substring(semiColonIndex + 1, endSemiColonIndex)
                                // A name sent twice keeps the value from the later header.
                                cookies[key] = value
                            }
                            // If the body has no data, the parsed cookies are dropped as well.
                            eventDetail?.let {
                                autographDetailModel.value = it
                                cookieHashMap.value = cookies
                            }
                        }
                    }
                }
                .doOnError {
                    // Errors from the request, or thrown in the doOnNext handler above, arrive
                    // here. The empty error consumer in subscribe then absorbs them, so they only
                    // clear both flags.
                    isSwipeRefreshing.value = false
                    isLoading.value = false
                }
                .subscribe({}, {})
        } ?: run {
            isLoading.value = false
        }

    }


    /**
     * The loading flag is set before the profile lookup, so the no-profile branch below has to
     * reset it.
     */
    fun videoValidate(broadcasterId: Int, broadcastSessionId: Int) {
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
                    // The raw response is posted even when its status is not 200.
                    videoValidateResponse.value = response
                }
                .doOnError {
                    isLoading.value = false

                }
                .subscribe({}, {})
        } ?: run {
            isLoading.value = false
        }
    }


    /**
     * Validates the current user as audience of a broadcast session. The request body carries the
     * user's own id as well as the broadcaster and session ids.
     */
    fun validateAudience(broadcasterId: Int, broadcastSessionId: Int) {
        userService.getUserProfile()?.let { user ->

            val userSessionModel = UserSessionUtils.getUserSession(getApplication<UnlockedApplication>())

            val validateAudienceRequest = ValidateAudienceRequest(user.nUserID, broadcasterId, broadcastSessionId)
            // The flag is raised only after a profile is found, so the no-profile branch has no
            // flag to reset.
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
                .subscribe({}, {})


        } ?: run {
            // With no stored profile this throws NullPointerException to the caller, rather than
            // returning quietly as the other two actions do.
            throw NullPointerException()
        }
    }
}
