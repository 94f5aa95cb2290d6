package com.valvolio.app.ui.activities

import com.google.gson.JsonParser
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.GetBroadcasterVideo
import com.valvolio.app.models.GetRecordedVideoResponse
import com.valvolio.app.models.IsSubscribeRequest
import com.valvolio.app.models.MediaUploadResponse
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.UnBlockUserRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class PlayRecordedVideoActivity : BaseActivity() , RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    lateinit var recordedVideoModel: RecordedVideoModel
    lateinit var recordedVideoModelList: MutableList<RecordedVideoModel>
    private var isSubscriptionActive = false
    private var isReleasePlayerCalled = false
    var userProfile : UserProfile? = null


    fun callUnBlockUserApi(userID: Int) {
        dialogService.showBusyAnimation()

        val unBlockUserRequest = UnBlockUserRequest(nUserID = userID, nBroadcasterID = recordedVideoModel.nBroadcasterID)
        // Without a profile no request is sent.
        val userProfile = userProfile ?:return
        val userSession = UserSessionUtils.getUserSession()
        // The request runs on the io scheduler and the callbacks on the main thread, so the
        // handlers may touch UI state directly.
        mCompositeDisposable.add(
            RetrofitClient.create()
                .unBlockUser(
                    token = userProfile.sToken,
                    userId = userProfile.nUserID,
                    platform = userSession.nPlatform,
                    deviceId = userSession.sDeviceID,
                    version = userSession.sVersion,
                    unBlockUserRequest =  unBlockUserRequest
                ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableSingleObserver<Response<MediaUploadResponse>>() {
                    override fun onSuccess(response: Response<MediaUploadResponse>) {
                        handleBlockUserResponse(response, userID, false)
                    }

                    override fun onError(error: Throwable) {
                        handleError(error)
                    }
                })
        )
    }
    /**
     * With showProgress false no busy animation is shown, though the 200, 201 and 500 handlers
     * still hide it.
     */
    private fun callGetAllRecordVideoOfCurrentBroadcasterApi(showProgress: Boolean) {
        if(showProgress)
            dialogService.showBusyAnimation()

        // Without a profile nothing is requested and the list is left unchanged.
        val userProfile = userProfile?:return

        val userSession =  UserSessionUtils.getUserSession()
        val video = GetBroadcasterVideo(nUserID = userProfile.nUserID, nBroadcasterID = recordedVideoModel.nBroadcasterID)

        mCompositeDisposable.add(
            RetrofitClient.create()
                .broadcasterAllVideo(
                    token = userProfile.sToken,
                    userId = userProfile.nUserID,
                    platform = userSession.nPlatform,
                    deviceId = userSession.sDeviceID,
                    version = userSession.sVersion,
                    getBroadcasterVideo = video
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response: Response<GetRecordedVideoResponse> ->  handleGetRecordVideoResponse(response) },
                    { error: Throwable -> handleError(error)}
                )
        )

    }

    private fun handleGetRecordVideoResponse(response: Response<GetRecordedVideoResponse>) {
        val responseBody = response.body()
        when (response.code()) {
            200 -> {
                getDialogService().hideBusyAnimation()

                if(responseBody != null){
                    val models = responseBody.recordedVideoModelList
                    if(models != null){
                        // skip the video that is already first in the list
                        recordedVideoModelList.addAll(models.filter { it.nRecordedVideoID != recordedVideoModelList[0].nRecordedVideoID })
                        // Playback starts only if the player has not been released in the
                        // meantime, so a late response after teardown does not recreate it.
                        if(!isReleasePlayerCalled)
                            createPlayerAndPlayVideo(recordedVideoModel)
                    }else
                        warnError()
                } else warnError()
            }

            201 -> {
                getDialogService().hideBusyAnimation()
                // A 201 needs a message to show the server's text; the title falls back to "Ups!"
                // when absent.
                if(responseBody == null || responseBody.sMessage == null) warnError()
                else getDialogService().showWarning(responseBody.sTitle ?: "Ups!", responseBody.sMessage, getString(R.string.ok_text))
            }

            500 -> {

                getDialogService().hideBusyAnimation()
                try {
                    val jsonData = response.errorBody()?.string()
                    // Any missing "code" or "message" field, or a body that is not a JSON object,
                    // throws here and falls to the catch, which shows the generic warning.
                    val errorCode = JsonParser().parse(jsonData).asJsonObject["code"].asString
                    val apiMessage = JsonParser().parse(jsonData).asJsonObject["message"].asString

                    val userProfile = userService.userProfile
                    // A locally missing profile is handled like an invalid token: the stored
                    // profile is deleted even when the server gave another code.
                    if (errorCode == "invalid_token" || userProfile == null) {
                        userService.deleteUserProfile()
                        if (apiMessage != null) getDialogService().showWarning(message = apiMessage)
                    } else warnError()
                } catch (ex: java.lang.Exception) {
                    warnError()
                }
            }
            else -> warnError()
        }
    }

    private fun callIsSubscriptionApi(){
        val userProfile = userProfile?:return

        val isSubscribeRequest= IsSubscribeRequest(nUserID = userProfile.nUserID)
        val userSession = UserSessionUtils.getUserSession()

        mCompositeDisposable.add(
            RetrofitClient.create()
                .isSubscribed(
                    token = userProfile.sToken,
                    userId = userProfile.nUserID,
                    platform = userSession.nPlatform,
                    deviceId = userSession.sDeviceID,
                    version = userSession.sVersion,
                    isSubscribedRequest =  isSubscribeRequest
                ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response: Response<MediaUploadResponse> ->  handleIsSubscribedResponse(response) },
                    { error: Throwable -> handleError(error)}
                )

        )
    }
    /**
     * Only 200 marks the subscription active; every other code clears the flag and stops or pauses
     * the video.
     */
    private fun handleIsSubscribedResponse(response: Response<MediaUploadResponse>) {
        when (response.code()) {
            200 -> {
                getDialogService().hideBusyAnimation()
                isSubscriptionActive = true

            }

            201 -> {
                getDialogService().hideBusyAnimation()
                isSubscriptionActive = false
                stopPauseVideo()
            }

            500 -> {
                getDialogService().hideBusyAnimation()
                isSubscriptionActive = false
                stopPauseVideo()
                try {
                    val jsonData = response.errorBody()?.string()
                    // Both "message" and "title" must be present; if either is missing, the catch
                    // shows the generic warning instead of the closing dialog.
                    val message = JsonParser().parse(jsonData).asJsonObject["message"].asString
                    val title = JsonParser().parse(jsonData).asJsonObject["title"].asString

                    // Dismissing this dialog finishes the activity, so a 500 here ends the screen.
                    dialogService.showWarningWithAction(
                        message ?: getString(R.string.generic_unknownserver_error),
                        getString(R.string.ok_text),
                        title ?: "Uh Oh! 😔",
                        {finish()}
                    )
                } catch (ex: Exception) {
                    warnError()
                    stopPauseVideo()
                }
            }

            else -> {
                getDialogService().hideBusyAnimation()
                isSubscriptionActive = false
                stopPauseVideo()
                warnError()
            }
        }
    }

}
