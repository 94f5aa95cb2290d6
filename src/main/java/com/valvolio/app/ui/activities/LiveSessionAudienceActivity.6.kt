package com.valvolio.app.ui.activities

import com.google.gson.JsonParser
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.OpenChannel
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException
import com.sendbird.android.User
import com.sendbird.android.UserMessage
import com.valvolio.app.R
import com.valvolio.app.helper.phenix.PhenixCore
import com.valvolio.app.helper.phenix.PhenixPublisher
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.LikeRequest
import com.valvolio.app.models.LikeResponse
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.StarTypeModel
import com.valvolio.app.models.StarTypeResponse
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.LiveMessageRecyclerAdapter
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class LiveSessionAudienceActivity : BaseActivity(),
    RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, PhenixCore.PhenixRoomExpressInterface,
    PhenixPublisher.PhenixPublisherInterface {

    private var deleteMessagePosition: Int = 0
    lateinit var liveSessionModel: LiveSessionModel
    private var broadcastSessionId: Int = 0
    internal lateinit var liveMessageRecyclerAdapter: LiveMessageRecyclerAdapter

    private var userProfile: UserProfile? = null

    internal var openChannel: OpenChannel? = null
    private var starTypeModelList: List<StarTypeModel> = ArrayList()

    /**
     * Without an open channel nothing can be listened to, so the busy animation is cleared and the
     * screen closes once the warning is acknowledged.
     */
    fun sendBirdChannelListener() {
        if (openChannel == null) {
            dialogService.hideBusyAnimation()
            dialogService.showWarningWithAction(
                getString(R.string.sendbird_channel_connect_error)
            ) { finish() }
            return
        }

        // The handler is registered under the channel URL as its identifier.
        SendBird.addChannelHandler(openChannel?.url, object : SendBird.ChannelHandler() {
            override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) {
                handleMessage(message)
            }

            override fun onMessageDeleted(channel: BaseChannel, msgId: Long) {
                super.onMessageDeleted(channel, msgId)
                // getMessageIndex gives -1 when the deleted message is not in the list; the gift
                // list is refreshed either way.
                val removePosition = liveMessageRecyclerAdapter.getMessageIndex(msgId)
                if (removePosition != -1) {
                    liveMessageRecyclerAdapter.removeMessageItem(removePosition)
                }
                addLatestMessageToGiftList()
            }

            override fun onUserEntered(openChannel: OpenChannel, user: User) {

            }

            override fun onUserExited(openChannel: OpenChannel, user: User) {

            }

            override fun onTypingStatusUpdated(channel: GroupChannel) {

            }
        })
    }

    fun sendbirdSendMessage(message: String) {
        if (!checkValidUser()) {
            return
        }

        val currentUser = SendBird.getCurrentUser()
        // A missing or empty profile URL triggers a profile update from the stored profile,
        // falling back to "Guest" and the default avatar. The update runs asynchronously and does
        // not hold back the send below.
        if (currentUser.profileUrl == "" || currentUser.profileUrl == null) {
            val userProfile = userService.userProfile
            if (userProfile != null) {
                this.userProfile = userProfile
                SendBird.updateCurrentUserInfo(userProfile.sUserName ?: "Guest", userProfile.sAvatarFileName ?: "http://cdn.example/avatars/default-avatar.png", object : SendBird.UserInfoUpdateHandler {
                    override fun onUpdated(e: SendBirdException?) {
                        if (e != null) {
                            dialogService.showWarningWithAction(
                                getString(R.string.sendbird_channel_connect_error)
                            ) {}
                        }
                    }
                })
            }
        }

        openChannel?.let {
            it.sendUserMessage(message, object : BaseChannel.SendUserMessageHandler {
                override fun onSent(userMessage: UserMessage?, e: SendBirdException?) {
                    if (e != null) {
                        return
                    }

                    // The sent message is added to the list from this callback. On error it is
                    // silently dropped.
                    handleMessage(userMessage!!)
                }
            })
        }
    }

    fun sendBirdDeleteMessage(messagePosition: Int) {
        val message = liveMessageRecyclerAdapter.getMessageItem(messagePosition)
        openChannel?.let {
            it.deleteMessage(message.baseMessage, object : BaseChannel.DeleteMessageHandler {
                override fun onResult(e: SendBirdException?) {
                    if (e != null) {
                        // Error!
                        return
                    }

                    // The position is only recorded on success. The list item itself is removed in
                    // onMessageDeleted.
                    deleteMessagePosition = messagePosition
                }
            })
        }
    }

    fun fetchStarTypes() {
        val userSession = UserSessionUtils.getUserSession()
        // The request runs on the io scheduler, and results are delivered on the main thread so
        // the dialogs and the recycler view can be touched.
        val getStarType = retrofitClient
            .getStarType(userProfile?.sToken, userProfile?.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

        // The subscription is tracked in mCompositeDisposable together with the activity's other
        // requests.
        mCompositeDisposable.add(getStarType.subscribe({ this.handleStarTypeResponse(it) }, { this.handleError(it) }))
    }

    fun handleStarTypeResponse(response: Response<StarTypeResponse>) {
        val responseBody = response.body()

        // 200 carries data, 201 carries a server message to show, and 500 carries a JSON error
        // body with "code" and "message". Any other code gets the unknown-error text.
        when (response.code()) {
            200 -> {
                if (responseBody?.starTypeModel != null) {
                    starTypeModelList = responseBody.starTypeModel
                    populateGiftRecyclerView()
                } else {
                    dialogService.showGenericServerWarning()
                }
            }
            201 -> if (responseBody != null && responseBody.sMessage != null) {
                dialogService.showWarning(
                    responseBody.sTitle ?: "Ups!",
                    responseBody.sMessage,
                    getString(R.string.ok_text)
                )
            } else {
                dialogService.showGenericServerWarning()
            }
            500 -> try {
                // The error body is read once into jsonText and then parsed from that string for
                // each field.
                val jsonText = response.errorBody()?.string()
                // A non-JSON body or a missing "code" or "message" field throws, and ends in the
                // generic warning from the catch.
                val errorStatusCode = JsonParser().parse(jsonText).asJsonObject.get("code").asString
                val message = JsonParser().parse(jsonText).asJsonObject.get("message").asString
                val userProfile = userService.userProfile
                // An "invalid_token" code, or no stored profile at all, deletes the stored profile
                // before the server's message is shown.
                if (errorStatusCode == "invalid_token" || userProfile == null) {
                    userService.deleteUserProfile()
                    if (message != null) {
                        dialogService.showWarning(message = message)
                    }
                } else {
                    dialogService.showGenericServerWarning()
                }
            } catch (ex: Exception) {
                dialogService.showGenericServerWarning()
            }
            else -> dialogService.showWarning(message = getString(R.string.generic_unknownserver_error))
        }
    }

    fun callLikeApi(userProfile: UserProfile?) {
        // With no profile, no like request is made.
        if (null != userProfile) {
            // The like targets this broadcast by session id, the broadcaster's user name and the
            // channel name.
            val likeRequest = LikeRequest(broadcastSessionId, liveSessionModel.sUserName, liveSessionModel.sChannelName)
            val userSession = UserSessionUtils.getUserSession()
            val like = retrofitClient.like(userProfile.sToken, userProfile.nUserID,
                userSession.nPlatform, userSession.sDeviceID,
                userSession.sVersion, likeRequest).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

            mCompositeDisposable.add(like.subscribe({ this.handleLikeResponse(it) }, { this.handleError(it) }))
        }
    }

    fun handleLikeResponse(response: Response<LikeResponse>) {
        val responseBody = response.body()

        when (response.code()) {
            // A 200 shows nothing on success and the generic warning when bSuccess is false.
            200 -> if (!responseBody!!.bSuccess) dialogService.showGenericServerWarning()
            201 -> if (responseBody != null && responseBody.sMessage != null) {
                dialogService.showWarning(
                    responseBody.sTitle ?: "Ups!",
                    responseBody.sMessage,
                    getString(R.string.ok_text)
                )
            } else {
                dialogService.showGenericServerWarning()
            }
            500 -> try {
                val jsonText = response.errorBody()?.string()
                val errorStatusCode = JsonParser().parse(jsonText).asJsonObject.get("code").asString
                val message = JsonParser().parse(jsonText).asJsonObject.get("message").asString
                val userProfile = userService.userProfile
                if (errorStatusCode == "invalid_token" || userProfile == null) {
                    userService.deleteUserProfile()
                    if (message != null) {
                        dialogService.showWarning(message = message)
                    }
                } else {
                    dialogService.showGenericServerWarning()
                }
            } catch (ex: Exception) {
                dialogService.showGenericServerWarning()
            }
            else -> dialogService.showWarning(message = getString(R.string.generic_unknownserver_error))
        }
    }

}
