package com.valvolio.app.ui.activities

import android.animation.Animator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sendbird.android.BaseMessage
import com.sendbird.android.OpenChannel
import com.sendbird.android.PreviousMessageListQuery
import com.sendbird.android.UserMessage
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.GiftTransactionHelper
import com.valvolio.app.helper.animationhelper.SlideInRightAnimator
import com.valvolio.app.helper.animationhelper.TransitionHelper
import com.valvolio.app.helper.phenix.PhenixCore
import com.valvolio.app.helper.phenix.PhenixPublisher
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.models.GetBlockedUser
import com.valvolio.app.models.GiftTransactionModel
import com.valvolio.app.models.LiveMessageModel
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.StarTypeModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.LiveMessageRecyclerAdapter

class LiveSessionAudienceActivity : BaseActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
        PhenixCore.PhenixRoomExpressInterface, PhenixPublisher.PhenixPublisherInterface {

    @BindView(R.id.et_chat)
    lateinit var etChat: EditText

    @BindView(R.id.rv_livemessage)
    lateinit var rvLiveMessage: RecyclerView

    @BindView(R.id.ll_newmsgcount)
    lateinit var llNewMessageCount: LinearLayout

    @BindView(R.id.cl_giftanimate)
    lateinit var clGiftAnimate: ConstraintLayout

    @BindView(R.id.iv_profilepicgift)
    lateinit var ivProfilepicGift: ImageView

    @BindView(R.id.iv_giftedImage)
    lateinit var ivGiftedImage: ImageView

    @BindView(R.id.tv_usernamegift)
    lateinit var tvUsernameGift: TextView

    @BindView(R.id.tv_giftmessage)
    lateinit var tvGiftMessage: TextView

    @BindView(R.id.tv_newmsgcount)
    lateinit var tvNewMsgCount: TextView

    private lateinit var liveMessageRecyclerAdapter: LiveMessageRecyclerAdapter
    private var openChannel: OpenChannel? = null
    private var newMsgCount: Int = 0;
    private var bGiftLayoutVisible: Boolean = false
    private var userProfile: UserProfile? = null
    private var giftsReceived: MutableList<GiftTransactionModel> = mutableListOf()
    lateinit var liveSessionModel: LiveSessionModel

    internal var totalGiftTransactionModelList: MutableList<GiftTransactionModel> = mutableListOf()


    fun handleMessage(baseMessage: BaseMessage) {
        val liveMessageModel = LiveMessageModel()
        // No break, so the last matching transaction's nSum wins.
        for (giftTransaction in totalGiftTransactionModelList) {
            if ((baseMessage as? UserMessage)?.sender?.userId?.toInt() == giftTransaction.userID) {
                liveMessageModel.nSum = giftTransaction.nSum
            }
        }
        liveMessageModel.baseMessage = baseMessage
        // Taken before the add, so it is the old last index. If that row was the last visible one,
        // the reader was at the bottom and gets auto-scrolled; otherwise the unread badge grows.
        val previousAdapterPos = liveMessageRecyclerAdapter.itemCount - 1
        liveMessageRecyclerAdapter.addMessageItem(liveMessageModel)
        val llm = rvLiveMessage.layoutManager as LinearLayoutManager
        val lastVisibleItemPosition = llm.findLastVisibleItemPosition()
        // Elvis binds tighter than `!=`, so this compares sender id with own id. Both null
        // (non-user message, no profile) counts as own and scrolls.
        if (previousAdapterPos != lastVisibleItemPosition && (baseMessage as? UserMessage)?.sender?.userId?.toInt() ?: null != userProfile?.nUserID ?: null) {
            newMsgCount += 1
            if (newMsgCount == 1) {
                tvNewMsgCount.text = "$newMsgCount new message"
            } else {
                tvNewMsgCount.text = "$newMsgCount new messages"
            }
            llNewMessageCount.visibility = View.VISIBLE
        } else {
            // Item count is read when this runs, 700 ms later, so it scrolls to whatever is newest
            // then. An empty list falls back to position 0.
            Handler().postDelayed({
                var adaptorPos = 0
                if (liveMessageRecyclerAdapter.itemCount != 0) {
                    adaptorPos = liveMessageRecyclerAdapter.itemCount - 1
                }
                rvLiveMessage.smoothScrollToPosition(adaptorPos)
                newMsgCount = 0
                llNewMessageCount.visibility = View.GONE
            }, 700)
        }
        addLatestMessageToGiftList()
    }

    internal fun handleUserBlocking(data: String?, message: String?, title: String?) {
        val classType = object : TypeToken<GetBlockedUser>() {}.type
        val user: GetBlockedUser? = Gson().fromJson<GetBlockedUser>(data, classType)
        // Only the blocked user themselves is shown the notice and removed from the session.
        if (userProfile?.nUserID == user?.nUserID) {
            dialogService.showWarningWithAction(message ?: "Looks like you've been blocked by the broadcaster! Contact us if you think it's a mistake.",
                    getString(R.string.ok_text),
                    title) { deInitUIandEvent() }
        }
    }

    fun handleGiftAnimation(giftTransactionModel: GiftTransactionModel) {
        val uri = Uri.parse(giftTransactionModel.sStarTypeImageName ?: "")
        Glide.with(UnlockedApplication.instance.currentActivity)
                .load(uri)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .thumbnail(0.1f)
                .transition(GenericTransitionOptions.with(R.anim.fade_in))
                .into(ivGiftedImage)
        val uri_avatar = Uri.parse(giftTransactionModel.sAvatarFileName ?: "")
        val drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.avatar_default)

        Glide.with(UnlockedApplication.instance.currentActivity)
                .load(uri_avatar)
                .error(Glide.with(this).load(drawable))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .thumbnail(0.1f)
                .transition(GenericTransitionOptions.with(R.anim.fade_in))
                .into(ivProfilepicGift)
        // Clears any filter left on the shared view by an earlier gift.
        ivProfilepicGift.clearColorFilter()
        tvGiftMessage.text = giftTransactionModel.sMessage
        tvUsernameGift.text = giftTransactionModel.sUserName

        // A gift with no amount counts as 5 when finding the largest queued amount.
        val maxReceivedAmount = giftsReceived.map { it.nAmount ?: 5 }.max()
        val totalTime = GiftTransactionHelper.calculateDisplayTime(giftTransactionModel.nAmount,
                maxReceivedAmount, giftsReceived.size)
        setSlideinRightAnimation(clGiftAnimate, totalTime)
        val handler = Handler()
        handler.postDelayed(
                {
                    // giftsReceived works as a queue whose head is the gift now on screen. Callers
                    // must queue the gift before calling, or this removeAt fails. The next gift
                    // starts only after the current one's time runs out.
                    giftsReceived.removeAt(0)
                    if(giftsReceived.size>0)
                        handleGiftAnimation(giftsReceived.first())
                },
                ((totalTime + 1) * 1000.0).toLong())
    }

    /**
     * set slide in animation
     *
     * @param targetView targetview
     */
    fun setSlideinRightAnimation(targetView: View, seconds: Double) {

        // 250 ms slide. The hide delay in onAnimationEnd starts only after this, so the gift stays
        // fully shown for the whole display time.
        val animator = SlideInRightAnimator()
                .setTarget(targetView)
                .setDuration(250)
                .setRepeatMode(-1)
                .setRepeatTimes(0)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setStartDelay(0)
                .addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        targetView.visibility = View.VISIBLE
                    }

                    // keep the gift on screen for the computed display time, then hide it
                    override fun onAnimationEnd(animator: Animator) {
                        Handler().postDelayed({ targetView.visibility = View.GONE }, (seconds * 1000).toLong())
                    }

                    override fun onAnimationCancel(animator: Animator) {}

                    override fun onAnimationRepeat(animator: Animator) {}
                })
        animator.start()
    }

    fun giftItemSelected(starTypeModel: StarTypeModel) {
        // Without a profile the tap is ignored.
        val userProfile = userService.userProfile ?: return
        // The gift sheet closes whether or not the gift can be paid for.
        showHideGiftLayout(false)
        // Too few stars opens the purchase screen, and no transaction is sent.
        if (userProfile.nStars < starTypeModel.sStarAmount) {
            callPurchaseGiftScreen()
            return
        }
        callStarTransactionApi(starTypeModel, userProfile, liveSessionModel)
    }

    private fun callSocketListenerOff() {
        liveSessionModel.sChannelName?.let {
            SocketManager.setChannelListenerOFF(it)
        }
    }

    internal fun fetchPreviousMessages() {
        val prevMessageListQuery = openChannel?.createPreviousMessageListQuery()
        prevMessageListQuery?.load(20, true, PreviousMessageListQuery.MessageListQueryResult { messages, e ->
            if (e != null || messages == null) {
                return@MessageListQueryResult
            }
            // newest messages come first, show them oldest first
            for (message in messages.reversed()) {
                // Each old message goes through the live path, so it gets gift totals, scrolling
                // and the unread badge too.
                handleMessage(message)
            }
        })
    }


    fun exitFromSendbirdLiveSessionchannel(sSendbirdToken: String?) {
        // Users with no username have nothing to exit, so the activity closes at once.
        if (userProfile?.sUserName == null || userProfile?.sUserName!!.isEmpty()) {
            finish()
            return
        }
        // finish() runs on every path, including failure, so back always closes the screen.
        OpenChannel.getChannel(sSendbirdToken, OpenChannel.OpenChannelGetHandler { channel, e ->
            if (e != null || channel == null) {
                finish()
                return@OpenChannelGetHandler
            }
            channel.exit { finish() }
        })
    }

    override fun onBackPressed() {
        etChat.clearFocus()
        // The first back press only closes an open gift sheet. Leaving needs a second press.
        if (bGiftLayoutVisible) {
            showHideGiftLayout(false)
        } else {
            deInitUIandEvent()
        }
    }

    fun handleLikeAnim(v: View) {
        // Posted to the UI thread so callers on other threads can use it.
        runOnUiThread { particleService.showSingleHeartAnimation(v) }
    }

    fun checkValidUser(): Boolean {
        // Also stores the profile that handleMessage and handleUserBlocking compare against.
        userProfile = userService.userProfile
        if (userProfile?.sUserName == null || userProfile?.sUserName!!.isEmpty()) {
            val intent = Intent(this, RegistrationActivity::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Scene transitions need API 21+. Older devices get a plain start with the same
                // request code 504.
                ActivityCompat.startActivityForResult(this, intent, 504,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(this, *TransitionHelper.createSafeTransitionParticipants(this, true))
                                .toBundle()
                )
            } else {
                startActivityForResult(intent, 504);
            }
            // Reports 504 to the caller too, so it sees that registration was needed.
            setResult(504)
            return false
        }
        return true
    }

    fun showBlockUnBlockUserDialog(username: String?, userId: Int, isBlockedUser: Boolean) {
        val view = layoutInflater.inflate(R.layout.bottom_sheet, null)
        val dialog = BottomSheetDialog(this, R.style.SheetDialog)
        dialog.setContentView(view)
        val tvAction = view.findViewById<TextView>(R.id.tv_action)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        if (isBlockedUser) {
            tvAction.text = String.format("Unblock %s", username)
        } else {
            tvAction.text = String.format("Block %s", username)
        }
        tvAction.setOnClickListener {
            if (isBlockedUser) {
                callUnBlockUserApi(userId)
            } else {
                callBlockUserApi(userId)
            }
            // The sheet closes as soon as the request is made, without waiting for its result.
            dialog.dismiss()
        }
        tvCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

}
