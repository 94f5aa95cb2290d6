package com.valvolio.app.ui.activities

import android.util.Log
import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.google.gson.JsonParser
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.BlockUserRequest
import com.valvolio.app.models.DeleteMessageRequest
import com.valvolio.app.models.GetBlockedUser
import com.valvolio.app.models.GetBlockedUserRequest
import com.valvolio.app.models.GetBlockedUserResponse
import com.valvolio.app.models.MediaUploadResponse
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.UserSessionModel
import com.valvolio.app.ui.adapters.RecordedMessageRecyclerAdapter
import com.valvolio.app.ui.adapters.RecordedPinnedMessageRecyclerAdapter
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import retrofit2.Response

/**
 * Screen for a recorded video. Its block and delete calls only run while userProfile is set, and
 * blockUser also needs recordedVideoModel assigned first. Reading that lateinit property earlier
 * throws UninitializedPropertyAccessException.
 */
class PlayRecordedVideoActivity : BaseActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    internal lateinit var recordedMessageRecyclerAdapter: RecordedMessageRecyclerAdapter
    private lateinit var recordedPinnedMessageRecyclerAdapter: RecordedPinnedMessageRecyclerAdapter
    lateinit var recordedVideoModel: RecordedVideoModel

    @BindView(R.id.tv_likecount)
    lateinit var tvLikeCount: TextView

    @BindView(R.id.tv_starcount)
    lateinit var tvStarCount: TextView

    private var userProfile: UserProfile? = null

    /**
     * Resets both counters to zero and empties the message and pinned-message lists, so no values
     * from a previous video remain on screen.
     */
    private fun callListAndCountValueInit() {
        tvStarCount.text =String.format("%d",0)
        tvLikeCount.text =String.format("%d",0)
        recordedMessageRecyclerAdapter.clearMessageListListAndNotify()
        recordedPinnedMessageRecyclerAdapter.clearAndNotify()
    }

    private fun handleLikeAnim(heartView: View) {
        // Posting to the UI thread lets this be called from any thread, since the animation
        // touches views.
        runOnUiThread{
            particleService.showSingleHeartAnimation(heartView)
        }
    }

    //@_____ Services ____________


    private fun callGetBlockedUserApi() {


        // When no profile is loaded, no request is sent and the cached block list stays as it is.
        userProfile?.let {
            val userId = it.nUserID.toString()
            val userToken = it.sToken
            val broadcasterId = it.nBroadcasterID
            val getBlockedUserRequest = GetBlockedUserRequest(
                nBroadcasterID = broadcasterId,
                nUserID = userId.toInt()
            )
            val userSession: UserSessionModel = UserSessionUtils.getUserSession()
            // subscribeOn runs the request on the io scheduler, and observeOn delivers the result
            // on the main thread, where the handlers touch dialogs. Transport failures go to
            // handleError, not to the status-code branches.
            mCompositeDisposable.add(
                RetrofitClient.create()
                    .getBlockedUser(
                        userToken,
                        userId.toInt(),
                        userSession.nPlatform,
                        userSession.sDeviceID,
                        userSession.sVersion,
                        getBlockedUserRequest
                    )
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribeOn(
                        Schedulers.io()
                    )
                    .subscribe(
                        { response -> handleGetBlockedUserResponse(response) },
                        { error -> handleError(error) }
                    )
            )
        }
    }

    /**
     * Only a 200 with a body replaces the cached block list, and it replaces the whole list. A 200
     * with a null body keeps the old cache. Every branch hides the busy animation.
     */
    private fun handleGetBlockedUserResponse(response: Response<GetBlockedUserResponse>) {
        val blockedUserResponse  = response.body()

        when (response.code()) {
            200 -> {
                dialogService.hideBusyAnimation()

                if (blockedUserResponse != null) {
                    PreferencesUtils.saveBlockedUserResponse(blockedUserResponse)
                }
                Log.d("dialogService", "dialogService")
            }
            201 -> {
                dialogService.hideBusyAnimation()
                warnError()
            }
            500 -> {
                dialogService.hideBusyAnimation()
                try {
                    // Retrofit gives non-2xx responses an errorBody rather than a body. Any parse
                    // failure, including a missing "code" or "message" field, ends in the same
                    // generic warning.
                    val errorBody = response.errorBody()?.string()

                    val json = JsonParser().parse(errorBody)
                    val code = json.asJsonObject["code"].asString

                    val json1 = JsonParser().parse(errorBody)
                    val msg = json1.asJsonObject["message"].asString

                    warnError()

                } catch (e: Exception) {
                    warnError()
                }
            }
            else -> {
                dialogService.hideBusyAnimation()
                warnError()
            }
        }


    }

    /**
     * The busy animation is shown before the profile check and is hidden in
     * handleDeleteMessageResponse.
     */
    private fun deleteMessage(messageId: Long) {
        dialogService.showBusyAnimation()


        userProfile?.let { profile ->
            val userId = profile.nUserID.toString()
            val userToken = profile.sToken
            val deleteMessageRequest = DeleteMessageRequest(
                nMessageID = messageId.toInt(),
            )

            val userSession: UserSessionModel = UserSessionUtils.getUserSession()
            mCompositeDisposable.add(
                RetrofitClient.create()
                    .deleteMessage(
                        token = userToken,
                        userID = userId.toInt(),
                        platform = userSession.nPlatform,
                        deviceId = userSession.sDeviceID,
                        version = userSession.sVersion,
                        message = deleteMessageRequest
                    )
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribeOn(
                        Schedulers.io()
                    )
                    .subscribe(
                        { response -> handleDeleteMessageResponse(response) },
                        { error -> handleError(error) }
                    )
            )
        }
    }

    private fun handleDeleteMessageResponse(response: Response<MediaUploadResponse>) {
        dialogService.hideBusyAnimation()

        // Any status other than 200 gives the generic warning. A 200 changes no local state here.
        if (response.code() != 200) {
            warnError()
        }


    }

    private fun blockUser(blockedUserId: Int) {
        dialogService.showBusyAnimation()

        // The block request is tied to the session, broadcaster and channel of the video being
        // played.
        val nBroadcastSessionID = recordedVideoModel.nBroadcastSessionID
        val nBroadcasterID = recordedVideoModel.nBroadcasterID
        val sChannelName = recordedVideoModel.sChannelName

        val blockedUser = BlockUserRequest(
            nBlockedUserID = blockedUserId,
            nBroadcastSessionID = nBroadcastSessionID,
            nBroadcasterID = nBroadcasterID,
            sChannelName = sChannelName
        )

        userProfile?.let { profile ->
            val userId = profile.nUserID.toString()
            val userToken = profile.sToken

            val userSession: UserSessionModel = UserSessionUtils.getUserSession()
            mCompositeDisposable.add(
                RetrofitClient.create()
                    .blockUser(
                        token = userToken,
                        nUserID = userId.toInt(),
                        nPlatform = userSession.nPlatform,
                        nDeviceID = userSession.sDeviceID,
                        sVersion = userSession.sVersion,
                        blockUserRequest = blockedUser
                    )
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribeOn(
                        Schedulers.io()
                    )
                    .subscribeWith(
                        object : DisposableSingleObserver<Response<MediaUploadResponse>>() {
                            override fun onSuccess(t: Response<MediaUploadResponse>) {
                                handleBlockUserResponse(t, blockedUserId,true)
                            }

                            override fun onError(e: Throwable) {
                                handleError(e)
                            }
                        }
                    )
            )
        }

    }

    /**
     * With isBlocked true, a 200 appends the user to the cached block list, or creates the list if
     * none is cached. With isBlocked false, it removes the user from the cached list. No other
     * status changes the cache.
     */
    fun handleBlockUserResponse(response: Response<MediaUploadResponse>,userID: Int,isBlocked: Boolean) {
        val blockedUserResponse  = response.body()

        when (response.code()) {
            200 -> {
                dialogService.hideBusyAnimation()
                if (isBlocked){
                    val broadcasterID = recordedVideoModel.nBroadcasterID
                    val broadcastSessionId = recordedVideoModel.nBroadcastSessionID
                    // The first argument is 0 because this entry is built locally and not read
                    // from the server.
                    val getBlockedUser = GetBlockedUser(0, userID, broadcasterID, broadcastSessionId)
                    var updatedGetBlockedUserResponse = PreferencesUtils.getBlockedUserResponse()
                    if (updatedGetBlockedUserResponse != null) {
                        updatedGetBlockedUserResponse.getBlockedUserList.add(getBlockedUser)
                    }else{
                        val blockedUserList = ArrayList<GetBlockedUser>()
                        blockedUserList.add(getBlockedUser)
                        updatedGetBlockedUserResponse = GetBlockedUserResponse(blockedUserList)
                    }


                    PreferencesUtils.saveBlockedUserResponse(updatedGetBlockedUserResponse)
                }else{

                    val blockedUserResponse = PreferencesUtils.getBlockedUserResponse()
                    if (blockedUserResponse != null) {
                        val updatedGetBlockedUserResponse =
                            findUserInBlockListAndDelete(userID, blockedUserResponse)
                        PreferencesUtils.saveBlockedUserResponse(updatedGetBlockedUserResponse)
                    }
                }
            }
            // For a 201 the server's message is shown. If sTitle is null the title falls back to
            // "Ups!". With no body or no message, the generic warning is shown instead.
            201 -> {
                dialogService.hideBusyAnimation()

                val localBlockedUserResponse = blockedUserResponse
                if (localBlockedUserResponse != null && localBlockedUserResponse.sMessage != null) {
                    val title = localBlockedUserResponse.sTitle ?: "Ups!"
                    dialogService.showWarning(
                        title,
                        localBlockedUserResponse.sMessage,
                        getString(R.string.ok_text)
                    )
                } else {
                    warnError()
                }
            }
            500 -> {
                dialogService.hideBusyAnimation()
                try {
                    val errorBody = response.errorBody()?.string()

                    val json = JsonParser().parse(errorBody)
                    val code = json.asJsonObject["code"].asString

                    val json1 = JsonParser().parse(errorBody)
                    val msg = json1.asJsonObject["message"].asString

                    warnError()
                } catch (e: Exception) {
                    warnError()
                }
            }
            else -> {
                dialogService.hideBusyAnimation()
                warnError()
            }
        }


    }


}
