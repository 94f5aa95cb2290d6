/*
 * Uploads a profile picture as a multipart request through RetrofitClient and routes the server's
 * reply into app state or the UI. callUploadAvatarApi builds the form parts, shows a busy
 * animation and subscribes. The network call runs on the io scheduler, and the success and error
 * handlers run on the Android main thread. Each handler path hides the busy animation again, so
 * callers only need to start the upload. A 200 reply stores the returned profile, any other status
 * opens UpdateAvatarActivity, and a thrown error shows a generic server warning.
 */
package com.valvolio.app.helper.api

import android.content.Intent
import android.os.Build
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.util.Log
import android.view.View
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.animationhelper.TransitionHelper
import com.valvolio.app.models.UploadProfilePicResponse
import com.valvolio.app.ui.activities.UpdateAvatarActivity
import com.valvolio.app.utils.DialogUtils
import com.valvolio.app.utils.MiscConstants
import com.valvolio.app.utils.PreferencesUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jetbrains.anko.internals.AnkoInternals
import retrofit2.Response
import java.io.File

object CommonApiCallHelper {

    /** API call for upload profile photo */
    fun callUploadAvatarApi(sToken: String, nUserID: Int, imageFileName: String, username: String) {

        //------------- For user id --------------//
        val usernameFormData: RequestBody = RequestBody.create(MediaType.parse("text/plain"), "" + nUserID)

        // ----------- For profile Image ----------------
        val file: File = File(MiscConstants.DIRECTORY_PROFILE + imageFileName)
        // The path is the profile directory constant joined directly to imageFileName, so one of
        // the two must supply the separator; the part is labelled image/jpeg whatever the file's
        // real format.
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("image/jpeg"), file)

        if (requestBody != null) {
            val fileToUploadParam: MultipartBody.Part = MultipartBody.Part.createFormData("profileImage", file.name, requestBody)

            // Shown before subscribing; handleUploadProfilePicResponse and handleError hide it on
            // every outcome.
            DialogUtils.showBusyAnimation()

            // subscribeOn runs the request on an io thread, and observeOn delivers results to the
            // main thread, where the dialog and activity calls in the handlers must run.
            val observable: Observable<retrofit2.Response<UploadProfilePicResponse>> = RetrofitClient
                    .createMedia()
                    .callUploadProfilePic(sToken, nUserID, fileToUploadParam, usernameFormData)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())

            observable.subscribe(
                    {
                        handleUploadProfilePicResponse(it)
                    },
                    {
                        handleError(it)
                    }
            )
        }
    }

    /** Handle response of Upload profile photo API */
    fun handleUploadProfilePicResponse(response: Response<UploadProfilePicResponse>) {
        // Non-2xx statuses arrive here rather than in handleError, because the observable emits
        // the whole Retrofit Response; only exceptions such as transport failures reach the error
        // branch.
        when (response.code()) {
            200 -> {
                DialogUtils.hideBusyAnimation()
                val uploadProfilePicResponse: UploadProfilePicResponse? = response.body()

                // A 200 with an empty body leaves the saved profile unchanged and shows nothing
                // further.
                if (uploadProfilePicResponse != null) {
                    val userProfile = uploadProfilePicResponse.userProfile
                    PreferencesUtils.saveUserProfile(userProfile)
                }
            }

            // 201 leads to the same screen as the else branch; only the logged text differs.
            201 -> {
                DialogUtils.hideBusyAnimation()
                Log.d("handleError", response.message())
                // Scene transitions need API 21 (LOLLIPOP); older devices start the activity
                // through Anko without animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //Transition Animation
                    val intent: Intent = Intent(UnlockedApplication.getInstance().getCurrentContext(), UpdateAvatarActivity::class.java)
                    val pairs: Array<Pair<View, String>> = TransitionHelper.createSafeTransitionParticipants(UnlockedApplication.getInstance().getCurrentActivity(), true)
                    val optionsCompat: ActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        UnlockedApplication.getInstance().getCurrentActivity(),
                        *pairs
                    )
                    UnlockedApplication.getInstance().getCurrentContext().startActivity(intent, optionsCompat.toBundle())
                } else {
                    AnkoInternals.internalStartActivity(UnlockedApplication.getInstance().getCurrentContext(), UpdateAvatarActivity::class.java, emptyArray())
                }
            }

            else -> {
                DialogUtils.hideBusyAnimation()
                Log.d("handleError", "${response.errorBody()}")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //Transition Animation
                    val intent: Intent = Intent(UnlockedApplication.getInstance().getCurrentContext(), UpdateAvatarActivity::class.java)
                    val pairs: Array<Pair<View, String>> = TransitionHelper.createSafeTransitionParticipants(UnlockedApplication.getInstance().getCurrentActivity(), true)
                    val optionsCompat: ActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        UnlockedApplication.getInstance().getCurrentActivity(),
                        *pairs
                    )
                    UnlockedApplication.getInstance().getCurrentContext().startActivity(intent, optionsCompat.toBundle())
                } else {
                    AnkoInternals.internalStartActivity(UnlockedApplication.getInstance().getCurrentContext(), UpdateAvatarActivity::class.java, emptyArray())
                }
            }
        }
    }

    /** Handle error of API call */
    fun handleError(error: Throwable) {
        // Falls back to toString() because a Throwable's message can be null.
        Log.d("handleError", error.message ?: error.toString())
        DialogUtils.hideBusyAnimation()
        // Every thrown error ends with this same warning, and no navigation happens, unlike the
        // non-200 response branches.
        DialogUtils.showGenericServerWarning()
    }
}
