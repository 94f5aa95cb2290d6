package com.valvolio.app.ui.activities

import android.animation.Animator
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.valvolio.app.R
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.helper.animationhelper.TadaAnimator
import com.valvolio.app.helper.phenix.PhenixCore
import com.valvolio.app.helper.phenix.PhenixPublisher
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.models.BlockUserRequest
import com.valvolio.app.models.GetBlockedUser
import com.valvolio.app.models.GetBlockedUserResponse
import com.valvolio.app.models.GiftTransactionModel
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.MediaUploadResponse
import com.valvolio.app.models.StarTypeModel
import com.valvolio.app.models.UnBlockUserRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.GiftGridRecyclerAdapter
import com.valvolio.app.ui.dialogs.PurchaseDialog
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import retrofit2.Response

class LiveSessionAudienceActivity : BaseActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
        PhenixCore.PhenixRoomExpressInterface, PhenixPublisher.PhenixPublisherInterface {

    lateinit var liveSessionModel: LiveSessionModel
    private lateinit var phenixRoomName: String
    private var bGiftLayoutVisible: Boolean = false
    private var userProfile: UserProfile? = null
    private var giftsReceived: MutableList<GiftTransactionModel> = ArrayList()
    private var broadcastSessionId = 0
    private var giftTransactionModelList: MutableList<GiftTransactionModel> = ArrayList()
    var totalGiftTransactionModelList: List<GiftTransactionModel> = ArrayList()
    private var starTypeModelList: MutableList<StarTypeModel> = ArrayList()
    private lateinit var giftGridRecyclerAdapter: GiftGridRecyclerAdapter

    @BindView(R.id.tv_totalstars)
    lateinit var tvTotalStars: TextView
    @BindView(R.id.ll_chat)
    lateinit var llChat: LinearLayout
    @BindView(R.id.tv_likecount)
    lateinit var tvLikeCount: TextView
    @BindView(R.id.iv_like)
    lateinit var ivLike: ImageView
    @BindView(R.id.ll_giftgrid)
    lateinit var llGiftGrid: LinearLayout
    @BindView(R.id.cl_getstar)
    lateinit var clGetStar: ConstraintLayout


    fun callBlockUserApi(userId: Int) {
        dialogService.showBusyAnimation()
        val blockUserRequest = BlockUserRequest(userId, broadcastSessionId, liveSessionModel.nBroadcasterID, phenixRoomName)
        val userSession = UserSessionUtils.getUserSession()
        val authToken = userProfile?.sToken
        // The request runs on the io scheduler and the result arrives on the main thread, so the
        // handler can touch dialogs and views. The disposable goes into mCompositeDisposable with
        // the other subscriptions.
        mCompositeDisposable.add(retrofitClient.blockUser(authToken, userProfile?.nUserID,
                userSession.nPlatform, userSession.sDeviceID, userSession.sVersion, blockUserRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableSingleObserver<Response<MediaUploadResponse>>() {
                    override fun onSuccess(response: Response<MediaUploadResponse>) {
                        handleBlockUserResponse(response, userId, true)

                    }

                    override fun onError(error: Throwable) {
                        handleError(error)
                    }
                }))
    }

    /**
     * Every branch hides the busy animation that callBlockUserApi or callUnBlockUserApi showed,
     * before any dialog appears. Only 200 changes the stored block list.
     */
    fun handleBlockUserResponse(response: Response<MediaUploadResponse>, userId: Int, isBlocked: Boolean) {
        val mediaUploadResponse = response.body()
        when (response.code()) {
            200 -> {
                dialogService.hideBusyAnimation()
                if (isBlocked) {
                    // The new entry is appended to the stored block list, or a new list is started
                    // when none is saved yet. The result is written back to preferences either
                    // way.
                    val getBlockedUserObj = GetBlockedUser(0, userId, liveSessionModel.nBroadcasterID, broadcastSessionId)
                    var getBlockedUserResponse = PreferencesUtils.blockedUserResponse
                    if (getBlockedUserResponse != null) {
                        getBlockedUserResponse.getBlockedUserList.add(getBlockedUserObj)
                    } else {
                        val getBlockedUserList: MutableList<GetBlockedUser> = ArrayList()
                        getBlockedUserList.add(getBlockedUserObj)

                        getBlockedUserResponse = GetBlockedUserResponse(getBlockedUserList)

                    }

                    PreferencesUtils.saveBlockedUserResponse(getBlockedUserResponse)
                } else {
                    // If no block list has been saved, an unblock changes nothing in preferences.
                    val getBlockedUserResponse = PreferencesUtils.blockedUserResponse
                    if (getBlockedUserResponse != null) {
                        val updatedGetBlockedUser = findUserInBlockListAndDelete(userId, getBlockedUserResponse)
                        PreferencesUtils.saveBlockedUserResponse(updatedGetBlockedUser)
                    }
                }
            }
            201 -> {
                dialogService.hideBusyAnimation()
                if (mediaUploadResponse != null && mediaUploadResponse.sMessage != null) {
                    // If sTitle is null, the dialog title is "Ups!". Without a server message, the
                    // generic warning is shown instead.
                    val title = if (mediaUploadResponse.sTitle == null) "Ups!" else mediaUploadResponse.sTitle
                    val message = mediaUploadResponse.sMessage
                    val btnText = this.getString(R.string.ok_text)
                    dialogService.showWarning(title!!, message!!, btnText)
                } else {
                    dialogService.showGenericServerWarning()
                }
            }
            500 -> {
                dialogService.hideBusyAnimation()
                // A null body, non-JSON text or a missing key throws here and lands in the catch.
                // Either path ends in the generic warning.
                try {
                    val errorString = response.errorBody()?.string()

                    val code_error = JsonParser().parse(errorString).asJsonObject["code"].asString
                    val message_error = JsonParser().parse(errorString).asJsonObject["message"].asString
                    dialogService.showGenericServerWarning()
                } catch (e: Exception) {
                    dialogService.showGenericServerWarning()
                }
            }
            else -> {
                dialogService.hideBusyAnimation()
                dialogService.showGenericServerWarning()
            }
        }

    }

    fun callUnBlockUserApi(userId: Int) {
        dialogService.showBusyAnimation()
        val unBlockUserRequest = UnBlockUserRequest(userId, liveSessionModel.nBroadcasterID)
        val userSession = UserSessionUtils.getUserSession()
        val authToken = userProfile?.sToken
        // Unlike blocking, the request sends no session id or room name, only the user and
        // broadcaster ids.
        mCompositeDisposable.add(retrofitClient.unBlockUser(authToken, userProfile?.nUserID,
                userSession.nPlatform, userSession.sDeviceID, userSession.sVersion, unBlockUserRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableSingleObserver<Response<MediaUploadResponse>>() {
                    override fun onSuccess(response: Response<MediaUploadResponse>) {
                        handleBlockUserResponse(response, userId, false)
                    }

                    override fun onError(error: Throwable) {
                        handleError(error)
                    }
                }))
    }

    fun handleError(error: Throwable) {
        dialogService.hideBusyAnimation()
        dialogService.showGenericServerWarning()
    }


    fun setTadaAnimation(view: View) {
        val tadaAnim = TadaAnimator()
        // Each run lasts 1200 ms and starts with no delay, with a repeat count of 2.
        val animator = tadaAnim.setTarget(view).setDuration(1200).setRepeatMode(-1).setRepeatTimes(2).setInterpolator(AccelerateDecelerateInterpolator()).setStartDelay(0)
                .addAnimatorListener(TadaAnimatorListener())
        animator.start()

    }

    inner class TadaAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationRepeat(animation: Animator?) {
        }
    }

    /**
     * The gift grid and star bar take the place of the chat and like views, so exactly one group
     * is visible. If userService has no profile, the star count keeps its previous text.
     */
    fun showHideGiftLayout(show: Boolean) {
        if (show) {

            bGiftLayoutVisible = true
            llChat.visibility = View.GONE
            tvLikeCount.visibility = View.GONE
            ivLike.visibility = View.GONE
            llGiftGrid.visibility = View.VISIBLE
            clGetStar.visibility = View.VISIBLE

            val user = userService.userProfile
            if (user != null) {
                tvTotalStars.text = user.nStars.toString()
            }
            val analyticsMessage = this@LiveSessionAudienceActivity.getString(R.string.analytics_swag_shop)
            UnlockedAnalytics.pageVisit(analyticsMessage)
            startGridAnimation()

        } else {
            // The grid animation is stopped before the grid is hidden.
            stopGridAnimation()
            bGiftLayoutVisible = false
            llChat.visibility = View.VISIBLE
            tvLikeCount.visibility = View.VISIBLE
            ivLike.visibility = View.VISIBLE
            llGiftGrid.visibility = View.GONE
            clGetStar.visibility = View.GONE
        }
    }

    fun callPurchaseGiftScreen() {
        // The gift layout is closed first so the purchase dialog opens over the chat view.
        showHideGiftLayout(false)
        val purchaseDialog = PurchaseDialog()
        purchaseDialog.show(supportFragmentManager, "purchaseStars")
    }



    fun populateGiftRecyclerView() {
        // An empty star type list leaves the adapter's current items in place rather than clearing
        // them.
        if (starTypeModelList.size > 0) {
            giftGridRecyclerAdapter.clearList()
            giftGridRecyclerAdapter.addList(starTypeModelList)
        }
    }


    fun setRecordAndChannelListener(channelName: String) {
        SocketManager.setChannelListenerON(channelName, ChannelRecordListener(this))
    }

    private inner class ChannelRecordListener internal constructor(internal var mainActivity: LiveSessionAudienceActivity?) : SocketManager.SocketChannelListener {

        override fun onEvent(message: ChannelMessage) {
            // Null or empty data is dropped before handleChannelMessage is called.
            if (!message.data.isNullOrEmpty()) {

                try {
                    SocketManager.handleChannelMessage(message.data!!)
                } catch (exp: Exception) {
                    // Messages that cannot be handled are ignored
                }


            }

        }

        override fun onChannelMetadataUpdated(metadata: List<MetadataItem>?) {
        }

        override fun onError(channel: String, error: Error) {
        }


    }

    fun handleLike(result: String) {
        val obj = JSONObject(result)
        // getString throws if "count" is missing, and toInt throws unless the value is a whole
        // number. A count of 0 stays out of the rain branch because 0 % 1000 is also 0, so 1000 or
        // 2000 rains and 999 or 1001 plays the like animation.
        val likeCount = obj.getString("count")

        // Only the text update is posted to the UI thread. The animation calls below run on the
        // calling thread.
        runOnUiThread {
            tvLikeCount.text = likeCount?:""
        }

        // Every thousandth like triggers the rain animation instead of the like animation
        if (likeCount.toInt() % 1000 == 0 && likeCount.toInt() !=0) {
            val cl_toolbarheader = findViewById<ConstraintLayout>(R.id.cl_toolbarheader)
            createRainAnimation(cl_toolbarheader)
        } else {
            handleLikeAnim(ivLike)
        }
    }


    /**
     * With 0 to 3 entries the working list becomes a full copy. With 4 or more it is rebuilt by
     * sortGiftListAndAddFirstThreeItems. Both message-list updates run in either case.
     */
    fun handleStarTransation(giftTransactionList: List<GiftTransactionModel>) {
        totalGiftTransactionModelList = giftTransactionList
        if (totalGiftTransactionModelList.size > 3) {
            sortGiftListAndAddFirstThreeItems(totalGiftTransactionModelList)
        } else {
            giftTransactionModelList.clear()
            giftTransactionModelList.addAll(totalGiftTransactionModelList)
        }
        addLatestMessageToGiftList()
        addLatestGiftToMessageList()

    }


    inner class GiftTransactionTypeToken : TypeToken<GiftTransactionModel>()

    fun handleLastGift(result: String) {
        val gson = Gson()
        val type = GiftTransactionTypeToken().type
        /**
         * If the JSON is malformed, fromJson throws before anything is queued.
         */
        val giftTransactionModel = gson.fromJson<Any>(result, type) as GiftTransactionModel
        /**
         * The queue is checked and changed inside runOnUiThread, so the empty check and the add
         * happen together on the UI thread. A gift that arrives while the queue is non-empty is
         * only stored, not animated.
         */
        runOnUiThread {
            // Only the first queued gift starts an animation right away
            if(giftsReceived.isEmpty()){
                giftsReceived.add(giftTransactionModel)
                handleGiftAnimation(giftTransactionModel)
            }else {
                giftsReceived.add(giftTransactionModel)
            }
        }
    }

}
