package com.valvolio.app.ui.activities

import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import butterknife.BindView
import com.brameren.pcast.Renderer
import com.brameren.pcast.android.AndroidVideoRenderSurface
import com.sendbird.android.OpenChannel
import com.sendbird.android.UserMessage
import com.valvolio.app.R
import com.valvolio.app.helper.phenix.PhenixCore
import com.valvolio.app.helper.phenix.PhenixPublisher
import com.valvolio.app.helper.phenix.PhenixSubscriber
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.GetBlockedUserResponse
import com.valvolio.app.models.GiftTransactionModel
import com.valvolio.app.models.LiveMessageModel
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.PublicUserRequest
import com.valvolio.app.models.PublicUserResponse
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.LiveMessageRecyclerAdapter
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

class LiveSessionAudienceActivity : BaseActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, PhenixCore.PhenixRoomExpressInterface, PhenixPublisher.PhenixPublisherInterface {

    @BindView(R.id.cl_surfaceviewparent)
    lateinit var clSurfaceViewParent: ConstraintLayout
    @BindView(R.id.fl_second_video_view_container)
    lateinit var flSecondVideoViewContainer: SurfaceView
    @BindView(R.id.cl_mainhead)
    lateinit var clMainHead: ConstraintLayout
    @BindView(R.id.cl_RootView)
    lateinit var clRootView: ConstraintLayout
    @BindView(R.id.cl_ToolbarHeader)
    lateinit var clToolbarHeader: ConstraintLayout
    private var userProfile: UserProfile? = null
    private lateinit var liveMessageRecyclerAdapter: LiveMessageRecyclerAdapter
    private var isSurfaceviewDrawn = false
    internal var openChannel: OpenChannel? = null
    private var phenixCore: PhenixCore? = null
    private var phenixSubscriber: PhenixSubscriber? = null
    private var secondPhenixSubscriber: PhenixSubscriber? = null
    internal var phenixRendererSecondSurfaceViewSurfaceHolder: SurfaceHolder? = null
    lateinit var liveSessionModel: LiveSessionModel
    private val giftTransactionModelList: MutableList<GiftTransactionModel> = ArrayList()
    internal val totalGiftTransactionModelList: MutableList<GiftTransactionModel> = ArrayList()

    fun isUserBlocked(userId: Int, getBlockedUserResponse: GetBlockedUserResponse): Boolean {
        // An empty block list gives false.
        return getBlockedUserResponse.getBlockedUserList.any { user -> user.nUserID == userId }
    }

    private fun findUserInBlockListAndDelete(userId: Int, getBlockedUserResponse: GetBlockedUserResponse): GetBlockedUserResponse {
        var index = 0
        // removeAt() inside the loop is followed straight by break, so iteration never resumes on
        // the changed list; only the first match goes, and the same response object is returned.
        for (user in getBlockedUserResponse.getBlockedUserList) {
            if (user.nUserID == userId) {
                getBlockedUserResponse.getBlockedUserList.removeAt(index)
                break
            }
            index++
        }
        return getBlockedUserResponse
    }

    fun sortGiftListAndAddFirstThreeItems(giftTransactionList: List<GiftTransactionModel>) {
        giftTransactionModelList.clear()
        // A stable sort keeps input order among equal sums; fewer than three gifts keeps them all,
        // and an empty list leaves nothing.
        val sorted = giftTransactionList.sortedWith(compareByDescending { it.nSum })
        giftTransactionModelList.addAll(sorted.take(3))
    }

    fun addLatestMessageToGiftList() {
        // Reversed copy, so find() returns the match nearest the end of the adapter list.
        val messageList = liveMessageRecyclerAdapter.adapterMessageList.toMutableList().reversed()
        for (gift in giftTransactionModelList) {
            val message: LiveMessageModel? = messageList.find { message ->
                val baseMessage = message.baseMessage as? UserMessage
                val sender = baseMessage?.sender
                val userId = sender?.userId
                // toInt() throws NumberFormatException if a sender id is not numeric.
                baseMessage != null && sender != null && userId != null && userId.toInt() == gift.userID
            }

            gift.baseMessage = message?.baseMessage
        }
        // Gifts whose senders wrote most recently come first
        giftTransactionModelList.sortWith(Comparator { first, second ->
            compareValues(second.baseMessage?.createdAt, first.baseMessage?.createdAt)
        })

        runOnUiThread { pinnedMessageRecyclerAdapter.addGiftTransactionModelList(giftTransactionModelList) }
    }

    fun addLatestGiftToMessageList() {
        // A shallow copy, so setting nSum below also changes the items the adapter already holds.
        val messageList = liveMessageRecyclerAdapter.adapterMessageList.toMutableList()

        for (gift in totalGiftTransactionModelList) {
            val foundMessages = messageList.filter { message ->
                val baseMessage = message.baseMessage as? UserMessage
                val sender = baseMessage?.sender
                val userId = sender?.userId
                baseMessage != null && sender != null && userId != null && userId.toInt() == gift.userID
            }

            for (foundMessage in foundMessages) {
                // Every message from the sender gets the sum; if the total list has several gifts
                // from one user, the last one wins.
                foundMessage.nSum = gift.nSum
            }
        }

        runOnUiThread { liveMessageRecyclerAdapter.addMessageList(messageList) }
    }

    internal fun releaseViewMemory() {
        // Renderers and subscribers of both streams are stopped before the references are cleared
        // and the activity finishes.
        phenixSubscriber?.renderer?.stop()
        phenixSubscriber?.stop()
        secondPhenixSubscriber?.renderer?.stop()
        secondPhenixSubscriber?.stop()
        openChannel = null
        phenixCore = null
        finish()
    }

    private fun handleMultiStreamStart(dataJSONObject: JSONObject) {
        if (dataJSONObject.has("phenix_session_id")) {
            val phenixSessionId = dataJSONObject.getString("phenix_session_id")
            phenixCore?.run {
                // Replaces any previous second subscriber; nothing happens without
                // "phenix_session_id" or a core.
                secondPhenixSubscriber = PhenixSubscriber(this, object : PhenixSubscriber.SubscribeToMemberStreamListener {
                    override fun subscribeToMemberStreamFailure(isFromSecondaryStream: Boolean) {
                        broadcasterConnectionError(isFromSecondaryStream)
                    }

                    override fun subscribeToMemberStreamSuccess(isFromSecondaryStream: Boolean) {}

                    // Fetches the holder again and restarts the renderer on a new surface.
                    override fun resetRender(renderer: Renderer) {
                        phenixRendererSecondSurfaceViewSurfaceHolder = flSecondVideoViewContainer.holder
                        renderer.start(AndroidVideoRenderSurface(phenixRendererSecondSurfaceViewSurfaceHolder))
                    }
                }).apply {
                    subscribeStream(
                            phenixSessionId,
                            AndroidVideoRenderSurface(flSecondVideoViewContainer.holder),
                            true
                    )
                }
            }
        }
    }

    /**
     * getInt() throws JSONException when "user_id" is not an int.
     */
    @Throws(JSONException::class)
    internal fun handleMultiStreamEnd(dataJSONObject: JSONObject) {
        if (dataJSONObject.has("user_id")) {
            val nUserId = dataJSONObject.getInt("user_id")
            val myUserProfile = getUserService().userProfile
            myUserProfile?.let {
                // Our own id means we were the second stream, so local publishing stops; any other
                // id tears down the second viewer. With no stored profile nothing happens.
                if (nUserId == it.nUserID) {
                    stopLocalPublishing()
                } else {
                    // Visibility changes go through the UI thread; the subscriber is stopped and
                    // dropped without waiting for it.
                    runOnUiThread { flSecondVideoViewContainer.visibility = View.GONE }
                    secondPhenixSubscriber?.stop()
                    secondPhenixSubscriber = null
                }
            }
        }
    }

    fun broadcasterConnectionError(isFromSecondaryStream: Boolean) {
        val error = "Looks like " + (liveSessionModel.sUserName
                ?: "broadcaster") + " is in a bad network right now. Please try joining again!"
        val errorTitle = getString(R.string.broadcasterinaudience_errortitle_text)
        runOnUiThread {
            // Only one dialog under this tag is shown at a time.
            if (supportFragmentManager.findFragmentByTag(BaseDialogFragment.TAG) != null) return@runOnUiThread
            BroadcasterConnectionErrowDialog(error, errorTitle, object : AlertDialogMessageListener {
                override fun onActionPress(result: AlertActionResult) {
                    when (result) {
                        AlertActionResult.OKAY -> {
                            // Failure of the second stream keeps the main session; a main-stream
                            // failure leaves the activity.
                            if (!isFromSecondaryStream) {
                                releaseViewMemory()
                            }
                        }
                        AlertActionResult.CANCEL -> {
                        }
                        AlertActionResult.RETRY -> {
                            // The express layer is reinitialised only when a second subscriber
                            // exists.
                            secondPhenixSubscriber?.retry()
                            if (secondPhenixSubscriber != null)
                                phenixCore!!.initializeExpress()
                        }
                    }
                }
            }).show(supportFragmentManager, BaseDialogFragment.TAG)
        }
    }

    fun createSecondPreview() {
        isSurfaceviewDrawn = true
        // The root width is 0 until the layout has been measured, so calling this earlier yields a
        // zero-size preview.
        val surfaceviewwidth = (clRootView.width / 3)
        // Integer division runs before the multiply, giving a 9:16 portrait box: a root width of
        // 1080 gives width 360 and height 360 / 9 * 16 = 640, but width 100 gives 33 and 33 / 9 *
        // 16 = 48, not 58.
        val surfaceViewHeight = (surfaceviewwidth / 9) * 16
        val params = ConstraintLayout.LayoutParams(surfaceviewwidth, surfaceViewHeight)
        // The new size must be set before clone(), since applyTo() writes back the width and
        // height captured at clone time.
        clSurfaceViewParent.layoutParams = params
        val constraintSet = ConstraintSet()
        constraintSet.clone(clMainHead)
        // ConstraintSet margins are in pixels, not dp.
        constraintSet.connect(clSurfaceViewParent.id, ConstraintSet.END, clMainHead.id, ConstraintSet.END, 20)
        constraintSet.connect(clSurfaceViewParent.id, ConstraintSet.TOP, clToolbarHeader.id, ConstraintSet.BOTTOM, 0)
        constraintSet.applyTo(clMainHead)
    }

    fun callPublicUserApi(userid: Int) {
        val publicuserrequest = PublicUserRequest(userid)
        // No request is sent without a stored profile.
        userProfile?.let {
            val userSessionModel = UserSessionUtils.getUserSession()
            mCompositeDisposable.add(retrofitClient.publicUser(it.sToken
                    ?: "", it.nUserID, userSessionModel.nPlatform,
                    userSessionModel.sDeviceID, userSessionModel.sVersion, publicuserrequest).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<Response<PublicUserResponse>> { t -> handlePublicUserResponse(t) },
                            Consumer<Throwable> { t -> handlePublicUserError(t) }))

        }
    }

}
