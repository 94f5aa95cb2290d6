package com.valvolio.app.ui.activities

import android.net.Uri
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.GiftTransactionHelper
import com.valvolio.app.helper.animationhelper.SlideInRightAnimator
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.models.BulkSocketMessageModel
import com.valvolio.app.models.GiftTransactionModel
import com.valvolio.app.models.RecordedMessageModel
import com.valvolio.app.models.RecordedVideoGiftTransactionModel
import com.valvolio.app.models.SocketMessageModel
import com.valvolio.app.ui.adapters.RecordedMessageRecyclerAdapter
import com.valvolio.app.utils.MiscUtils
import io.reactivex.subjects.PublishSubject
import org.json.JSONException
import org.json.JSONObject

class PlayRecordedVideoActivity : BaseActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    lateinit var recordedMessageRecyclerAdapter: RecordedMessageRecyclerAdapter

    @BindView(R.id.ll_mainhead)
    lateinit var llMainHead: ConstraintLayout

    val chatScrollSubject = PublishSubject.create<Int>()

    private var totalGiftTransactionModelList: MutableList<RecordedVideoGiftTransactionModel> = ArrayList()

    @BindView(R.id.iv_like)
    lateinit var ivLike: ImageView

    @BindView(R.id.cl_giftanimate)
    lateinit var clGiftAnimate: ConstraintLayout

    @BindView(R.id.iv_profilepicgift)
    lateinit var ivProfilepicGift: ImageView

    @BindView(R.id.iv_giftedImage)
    lateinit var ivGiftedImage: ImageView

    @BindView(R.id.tv_likecount)
    lateinit var tvLikeCount: TextView

    @BindView(R.id.tv_giftmessage)
    lateinit var tvGiftMessage: TextView

    @BindView(R.id.tv_usernamegift)
    lateinit var tvUsernameGift: TextView

    @BindView(R.id.rv_livemessage)
    lateinit var rvLiveMessage: RecyclerView

    private var likeCount: Int = 0
    private var giftsReceived = mutableListOf<GiftTransactionModel>()
    private var giftTransactionModelList = ArrayList<RecordedVideoGiftTransactionModel>()


    private fun initRecordedVideoListener(socketchannelName: String) {
        SocketManager.setChannelListenerON(socketchannelName, RecordedVideoListener(this))
    }

    fun handleStarTransation(result: String) {
        val type = StarTransactionListType().getType()
        val giftTransactionList = Gson().fromJson<Any>(result, type) as MutableList<RecordedVideoGiftTransactionModel>
        // Replaced, not merged, so the sums used to tag chat messages come from the latest
        // transaction list.
        totalGiftTransactionModelList = giftTransactionList


        // With more than three transactions only the sorted first three are kept for display;
        // otherwise the whole list is shown as is.
        if (totalGiftTransactionModelList.size > 3) {
            sortGiftListAndAddFirstThreeItems(totalGiftTransactionModelList)
        } else {
            giftTransactionModelList.clear()
            giftTransactionModelList.addAll(totalGiftTransactionModelList)
        }

        addLatestMessageToGiftList()
        addLatestGiftToMessageList()

        var stars = 0
        // The star total sums the full list, not only the three displayed.
        for (data in totalGiftTransactionModelList) {
            stars += data.nSum
        }

        runOnUiThread(StarTransactionRunnable(stars, this, giftTransactionList))
    }

    fun handleLastGift(result: String) {
        val type = LastGiftClassType().getType()
        val giftTransactionModel = Gson().fromJson<Any>(result, type) as GiftTransactionModel

        runOnUiThread {
            // An animation is started only when the queue was empty; otherwise the gift waits
            // until the running animation's delayed callback reaches it.
            if (giftsReceived.isEmpty()) {
                giftsReceived.add(giftTransactionModel)
                handleGiftAnimation(giftTransactionModel)
            } else {
                giftsReceived.add(giftTransactionModel)
            }
        }
    }

    private fun handleGiftAnimation(giftTransactionModel: GiftTransactionModel) {
        // Set Gift Image
        val giftImageUri = Uri.parse(giftTransactionModel.sStarTypeImageName ?: "")
        // Glide refuses to load into a destroyed activity, so both image loads are skipped when
        // the current activity is no longer valid.
        if (MiscUtils.isValidContextForGlide(UnlockedApplication.getInstance().currentActivity)) {
            Glide.with(UnlockedApplication.getInstance().currentActivity)
                    .load(giftImageUri)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .thumbnail(0.1f)
                    .transition(GenericTransitionOptions.with(R.anim.fade_in))
                    .into(ivGiftedImage)
        }

        // Set User Image
        val userImagePath = Uri.parse(giftTransactionModel.sAvatarFileName ?: "")
        // Shown through the error request when the avatar URI is empty or fails to load.
        val drawable = ContextCompat.getDrawable(this, R.drawable.avatar_default)

        if (MiscUtils.isValidContextForGlide(UnlockedApplication.getInstance().currentActivity)) {
            Glide.with(UnlockedApplication.getInstance().currentActivity)
                    .load(userImagePath)
                    .error(Glide.with(UnlockedApplication.getInstance().currentActivity).load(drawable))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(RequestOptions.centerCropTransform())
                    .thumbnail(0.1f)
                    .transition(GenericTransitionOptions.with(R.anim.fade_in))
                    .into(ivProfilepicGift)
        }

        ivProfilepicGift.clearColorFilter()

        // Set Details
        tvGiftMessage.text = giftTransactionModel.sMessage
        tvUsernameGift.text = giftTransactionModel.sUserName
        // Gifts without an amount count as 5, and the largest amount in the queue, including the
        // one on screen, feeds the display time along with the queue length.
        val intList = giftsReceived.map { it.nAmount?.toInt() ?: 5 }
        val giftDisplayTime = GiftTransactionHelper.calculateDisplayTime(giftTransactionModel.nAmount, intList.max(), giftsReceived.size)

        // Start Animation
        setSlideinRightAnimation(clGiftAnimate,giftDisplayTime)

        val handler = Handler()

        // Show the next queued gift once this one has been displayed
        handler.postDelayed({
            // giftsReceived works as a queue whose head is the gift on screen, so the head is
            // removed only once its display time is over; any gift that arrived meanwhile is shown
            // next.
            giftsReceived.removeAt(0)

            if (giftsReceived.size > 0) {
                handleGiftAnimation(giftsReceived.first())
            }

        }, ((giftDisplayTime + 1) * 1000).toLong())
    }

    fun setSlideinRightAnimation(view: View,displayTime : Double) {
        val animator = SlideInRightAnimator().setTarget(view)
                .setDuration(250)
                .setRepeatMode(-1)
                .setRepeatTimes(0)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setStartDelay(0)
                .addAnimatorListener(SlideInRightListener(view,displayTime))
        animator.start()
    }

    fun handleMessage(result: String) {
        val type = MessageClassType().getType()
        val socketMessageModel = Gson().fromJson<SocketMessageModel>(result, type)
        if (socketMessageModel != null) {
            handleMessageFromSocket(socketMessageModel)
            addLatestMessageToGiftList()
        }
    }

    fun handleMessageFromSocket(socketMessageModel: SocketMessageModel) {
        val recordedMessageModel = RecordedMessageModel()
        // If the sender appears more than once, the last matching entry's nSum wins.
        for (stars in totalGiftTransactionModelList) {
            if (socketMessageModel.sSendbirdUserID?.toInt() == stars.userID) {
                recordedMessageModel.nSum = stars.nSum
            }
        }
        recordedMessageModel.socketMessageModel = socketMessageModel

        var messageRecentPos = recordedMessageRecyclerAdapter.itemCount - 1

        if (recordedMessageRecyclerAdapter.itemCount > 0) {
            val recentItem = recordedMessageRecyclerAdapter.getAdapterMessageList().get(messageRecentPos) as RecordedMessageModel
            // Skips a message whose ID matches the last one in the list, so a message delivered
            // twice is listed once.
            if (recentItem.socketMessageModel?.lMessageID != recordedMessageModel.socketMessageModel?.lMessageID) {
                recordedMessageRecyclerAdapter.addMessageItem(recordedMessageModel)
                val layoutManager = rvLiveMessage.layoutManager as LinearLayoutManager
                // Auto-scrolls only when the user was already viewing the last item before the
                // add, so reading older messages is not interrupted.
                if (messageRecentPos == layoutManager.findLastVisibleItemPosition()) {
                    chatScrollSubject.onNext(0)
                }

            }
        } else {
            recordedMessageRecyclerAdapter.addMessageItem(recordedMessageModel)
        }
    }

    fun handleLike(result: String) {
        likeCount += 1
        runOnUiThread { tvLikeCount.text = String.format("%d", likeCount) }

        // Every thousandth like, e.g. the one taking the count from 999 to 1000, shows the rain
        // animation instead of the single like animation.
        if (likeCount % 1000 == 0 && likeCount != 0) {
            createRainAnimation(llMainHead)
        } else {
            handleLikeAnim(ivLike)
        }

    }

    private fun handleBulkMessage(result: String) {
        val type = BulkMessageClassType().getType()
        val socketMessageModel = Gson().fromJson<MutableList<BulkSocketMessageModel?>>(result, type)
        if (socketMessageModel != null) {
            val recordedMessageModelList = ArrayList<RecordedMessageModel>()
            for (bulkMessageModel in socketMessageModel) {
                // Null entries in the bulk payload are skipped.
                if (bulkMessageModel != null) {
                    val recordedMessageModel = RecordedMessageModel()
                    recordedMessageModel.socketMessageModel = bulkMessageModel.socketMessageModel
                    recordedMessageModelList.add(recordedMessageModel)
                }
            }
            runOnUiThread(BulkMessageRunnable(recordedMessageModelList, this))
        }
    }

    private fun handleBulkStarTransaction(result: String) {
        val type = BulkStarListType().getType()
        val giftTransactionList = Gson().fromJson<Any>(result, type) as MutableList<RecordedVideoGiftTransactionModel>

        if(giftTransactionList.size > 3){
            sortGiftListAndAddFirstThreeItems(giftTransactionList)
        }else{
            giftTransactionModelList.clear()
            giftTransactionModelList.addAll(giftTransactionList)
        }
        addLatestMessageToGiftList()
    }

    @Throws(JSONException::class)
    fun handleBulkData(result: String) {
        val jsonObj = JSONObject(result)
        // Every key is optional; only the parts present in the payload are applied.
        if (jsonObj.has("gifts")) {
            val gifts = jsonObj.getString("gifts")
            runOnUiThread(java.lang.Runnable {
                tvStarCount.text = gifts
            })
        }
        if (jsonObj.has("likes")) {
            // Sets the count from the server rather than adding to it, so later likes count up
            // from this value.
            likeCount = jsonObj.getInt("likes")
            runOnUiThread { tvLikeCount.text = String.format("%d", likeCount) }
        }
        if (jsonObj.has("bulk_messages")) {
            val bulkMessages = jsonObj["bulk_messages"].toString()
            handleBulkMessage(bulkMessages)
        }
        if (jsonObj.has("bulk_gifts")) {
            val bulkgifts = jsonObj.getJSONArray("bulk_gifts").toString()
            handleBulkStarTransaction(bulkgifts)
        }
    }

}
