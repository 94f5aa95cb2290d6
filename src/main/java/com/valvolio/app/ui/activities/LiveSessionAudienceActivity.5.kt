package com.valvolio.app.ui.activities

import android.content.Intent
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import butterknife.BindView
import com.sendbird.android.OpenChannel
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException
import com.sendbird.android.User
import com.valvolio.app.R
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.helper.phenix.PhenixCore
import com.valvolio.app.helper.phenix.PhenixPublisher
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.FollowDetailsResponse
import com.valvolio.app.models.FollowerDetailModel
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.UpdateGetUserRequest
import com.valvolio.app.models.UpdateGetUserResponse
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.UserSessionModel
import com.valvolio.app.ui.dialogs.FollowUnfollowDialog
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.ResponseUtils
import com.valvolio.app.utils.UserSessionUtils
import com.valvolio.app.view.BroadcasterFollowView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Audience side of a live session: joins the session's SendBird open channel for chat, cycles the
 * chat and gift panels, and ends the audience session on close.
 */
class LiveSessionAudienceActivity : BaseActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, PhenixCore.PhenixRoomExpressInterface, PhenixPublisher.PhenixPublisherInterface {

    @BindView(R.id.rv_livemessage)
    lateinit var rvLiveMessage: RecyclerView
    @BindView(R.id.rv_livegift)
    lateinit var rvLiveGift: RecyclerView
    @BindView(R.id.v_broadcasterFollow)
    lateinit var vBroadcasterFollow: BroadcasterFollowView
    @BindView(R.id.iv_multistream_request)
    lateinit var ivMultiStreamRequest: ImageView

    lateinit var liveSessionModel: LiveSessionModel

    private val followDialogPublisher: PublishSubject<Int> = PublishSubject.create()
    private val endMultistreamPublisher: PublishSubject<Int> = PublishSubject.create()

    private var userProfile: UserProfile? = null
    private var bGiftLayoutVisible: Boolean = false
    private var containerHideValue: Int = 0 //0 = initial, 1 = chat layout visible , 2 = gift layout visible , 3 = both hidden

    private var broadcastSessionId: Int = 0

    /**
     * Treats the user as following unless the stored follow list has no entry for this
     * broadcaster. When no follow list is stored, the filter yields null and the view still shows
     * "following".
     */
    fun checkAndUpdateFollowAndUnFollow() {
        val followList: FollowDetailsResponse? = PreferencesUtils.getFollowList()
        val list: List<FollowerDetailModel>? = followList?.getFollowerDetailModelList()?.filter {
            it.getNBroadcasterID() == liveSessionModel.getNBroadcasterID()
        }
        if (list != null && list.size == 0) {
            vBroadcasterFollow.setIsFollowing(false)
        } else {
            vBroadcasterFollow.setIsFollowing(true)
        }
    }

    /**
     * The multistream end signal and the end-session call only happen when a user profile is
     * loaded. The leave event is always recorded.
     */
    fun deInitUIandEvent() {
        releaseViewMemory()
        userProfile?.let { it ->
            endMultistreamPublisher.onNext(0)
            callEndAudienceSessionApi(it)
        }
        UnlockedAnalytics.streamLeave(broadcastSessionId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending subscriptions first, so no late response reaches the views after they are
        // released.
        mCompositeDisposable.clear()
        callSocketListenerOff()
        releaseViewMemory()
    }

    fun profilePicClick(v: View) {
        followDialogPublisher.onNext(0)
    }

    private fun setupFollowDialog() {
        // throttleFirst keeps only the first tap in each 500 ms window, so a double tap on the
        // avatar opens one dialog, not two.
        mCompositeDisposable.add(followDialogPublisher
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { integer -> callFollowUnFollowDialog() }))
    }

    private fun callFollowUnFollowDialog() {
        val followUnfollowDialog = FollowUnfollowDialog(liveSessionModel.getNBroadcasterID(), liveSessionModel.getSUserName() ?: "", liveSessionModel.getSAvatarFileName() ?: "", liveSessionModel.getSBio() ?: "", object : FollowUnfollowDialog.FollowUnfollowClickListener {
            override fun followUnfollow(isFollowing: Boolean) {
                vBroadcasterFollow.setIsFollowing(isFollowing)
            }
        })
        followUnfollowDialog.show(supportFragmentManager, "followUnfollow")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dispatches on resultCode, not requestCode. A child screen's result decides what opens
        // next.
        when(resultCode){

            501 ->{
                val loginActivity = Intent(this, LoginActivity::class.java)
                startActivityForResult(loginActivity, 501)
            }
            503 ->{
                val intent = Intent(this, UserListActivity::class.java)
                startActivityForResult(intent, 503)
            }

            510 ->{
                val sessionModel = UserSessionUtils.getUserSession()
                val loginUserProfile = userService.userProfile
                callUpdateGetUserApi(sessionModel, loginUserProfile!!)
            }

            // 514 is also the request code used when opening the moniker screen. Re-clicking sends
            // the user back through multiStreamRequestClick once they return.
            514 ->{
                ivMultiStreamRequest.performClick()
            }
        }

    }

    fun callUpdateGetUserApi(userSessionModel: UserSessionModel, userProfile: UserProfile) {
        val updateGetUserRequest = UpdateGetUserRequest(userSessionModel.getSDeviceID(), userProfile.getNUserID(), userSessionModel.getNPlatform(), userSessionModel.getSDeviceModel(), userSessionModel.getSDeviceOSVersion(), userSessionModel.getSDeviceToken(), userSessionModel.getSVersion())
        val sessionModel = UserSessionUtils.getUserSession()
        // doFinally hides the busy animation whether the call succeeds or fails.
        mCompositeDisposable.add(retrofitClient.updateUser(userProfile.getSToken(), userProfile.getNUserID(), sessionModel.getNPlatform(), sessionModel.getSDeviceID(), sessionModel.getSVersion(), updateGetUserRequest)
                .doFinally { dialogService.hideBusyAnimation() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<retrofit2.Response<UpdateGetUserResponse>> { this.handleUpdateGetUserResponse(it) },
                        Consumer<Throwable> { warnError() }))
    }

    private fun handleUpdateGetUserResponse(response: retrofit2.Response<UpdateGetUserResponse>) {
        val response1: UpdateGetUserResponse? = response.body()
        val nResponseCode = response.code()
        when (nResponseCode) {
            // Only a 200 response with a profile saves it, keeps it here and pushes the name and
            // avatar to SendBird. An empty body or missing profile only warns.
            200 -> {
                if(response1 != null) {
                    val userProfile = response1.getUserProfile()
                    if(userProfile == null) {
                        warnError()
                    } else {
                        userService.saveUserProfile(userProfile)
                        this.userProfile = userProfile
                        callSendBirdUpdateUser(userProfile)
                    }
                }
                else {
                    warnError()
                }
            }
            500 ->
                try {
                    val sErrorCode = ResponseUtils.getErrorCode(response.errorBody())
                    // On an invalid token, or when no profile is stored, the stored profile is
                    // deleted. The server message is shown only if the error body has one.
                    if (sErrorCode.equals("invalid_token", ignoreCase = false) || userService.userProfile == null) {
                        userService.deleteUserProfile()
                        val sErrorMsg = ResponseUtils.getErrorMessage(response.errorBody())
                        if (sErrorMsg != null)
                            dialogService.showWarning(message = sErrorMsg)
                    } else
                        warnError()
                } catch (e: Exception) {
                    warnError()
                }

            // A 201 response carries a user-facing message. The default title is used when the
            // response has none.
            201 -> {
                if(response1 != null) {
                    val error = response1.getSMessage()
                    if (error != null) {
                        dialogService.showWarning(response1.getSTitle() ?: getString(R.string.default_error_title), error, getString(R.string.ok_text))
                    } else {
                        warnError()
                    }
                }
                else {
                    warnError()
                }
            }
            else -> warnError()
        }
    }

    fun callSendBirdUpdateUser(userprofile: UserProfile) {

        // Falls back to "Guest" and a default avatar when the profile lacks them. A failed update
        // only warns and does not stop the session.
        SendBird.updateCurrentUserInfo(userprofile.getSUserName() ?: "Guest", userprofile.getSAvatarFileName() ?: "http://cdn.example/avatars/default-avatar.png", object : SendBird.UserInfoUpdateHandler{
            override fun onUpdated(e: SendBirdException?) {
                if(e != null){
                    dialogService.showWarningWithAction(getString(R.string.sendbird_channel_connect_error)) { }
                }
            }
        })
    }

    fun hideGiftChatViewClick(v: View) {
        hideGiftChatViewFuncWithAnim()
    }

    /**
     * Each tap moves one step through a four-state cycle:
     */
    private fun hideGiftChatViewFuncWithAnim() {
        when (containerHideValue) {
            0 -> {
                MiscUtils.hideSoftKeyboard()
                setCrossFadeInVisibleAnimation(rvLiveGift)
                Handler().postDelayed({ containerHideValue = 1 }, 500)
            }

            1 -> {
                MiscUtils.hideSoftKeyboard()
                setCrossFadeVisibleAnimation(rvLiveGift)
                setCrossFadeInVisibleAnimation(rvLiveMessage)
                Handler().postDelayed({ containerHideValue = 2 }, 500)
            }

            2 -> {
                MiscUtils.hideSoftKeyboard()
                setCrossFadeInVisibleAnimation(rvLiveGift)
                Handler().postDelayed({ containerHideValue = 3 }, 500)
            }

            3 -> {
                MiscUtils.hideSoftKeyboard()
                setCrossFadeVisibleAnimation(rvLiveGift)
                setCrossFadeVisibleAnimation(rvLiveMessage)
                Handler().postDelayed({ containerHideValue = 0 }, 500)
            }
        }
    }

    fun activityClose(v: View) {
        // The first close collapses an open gift layout. Only a close with it hidden ends the
        // session.
        when (bGiftLayoutVisible) {
            true -> showHideGiftLayout(false)
            false -> deInitUIandEvent()
        }
    }

    fun showGiftClick(v: View) {
        if(checkValidUser()) {
            MiscUtils.hideSoftKeyboard()
            showHideGiftLayout(true)
        }
    }

    fun getStarClick(v: View) {
        callPurchaseGiftScreen()
    }

    fun likeIconClick(v: View) {
        if(checkValidUser()) {
            callLikeApi(userProfile)
        }
    }

    fun localStreamStopClick(v: View) {
        endMultistreamPublisher.onNext(0)
    }

    fun multiStreamRequestClick(v: View) {
        // Users whose username was generated must finish the moniker screen before they can ask to
        // join a multistream.
        if(userService.isMonikerGeneratedUsername) {
            AnkoInternals.internalStartActivityForResult(this, MonikerPhoneNumberActivity::class.java, 514, arrayOf("FromWhere" to "AUDIENCEBROADCAST"))
        } else {
            presentWouldLikeJoinMultiStreamAlert()
        }
    }

    fun sendBirdConnect(userID: String, userToken: String?, userName: String?, avatarUrl: String?) {
        // Without a channel token there is nothing to join, so the user is warned and the screen
        // finishes on dismissal.
        if(liveSessionModel.getSSendbirdToken() != null) {
            SendBird.connect(userID, userToken, object : SendBird.ConnectHandler {
                override fun onConnected(user: User?, e: SendBirdException?) {
                    if (e != null) {
                        dialogService.hideBusyAnimation()
                        warnError()
                    } else {
                        // The channel is joined whether or not the name and avatar update
                        // succeeded. updateError is ignored.
                        SendBird.updateCurrentUserInfo(userName, avatarUrl) { updateError ->
                            joinSendBirdChannel(liveSessionModel.getSSendbirdToken())
                        }
                    }
                }
            })
        } else {
            dialogService.hideBusyAnimation()
            dialogService.showWarningWithAction(getString(R.string.sendbird_channel_connect_error)) { finish() }
        }
    }

    fun sendbirdReconnect() {
        SendBird.disconnect { }
    }

    internal fun joinSendBirdChannel(sSendbirdToken: String?) {
        OpenChannel.getChannel(sSendbirdToken, object : OpenChannel.OpenChannelGetHandler {
            override fun onResult(openChannel: OpenChannel?, e: SendBirdException?) {
                // Hidden before checking the result, so both failure and success end the busy
                // state started for connecting.
                dialogService.hideBusyAnimation()
                if (e != null || openChannel == null) {
                    warnError()
                } else {
                    openChannel.enter { enterError ->
                        if (enterError != null) warnError()
                    }
                }
            }
        })
    }
}
