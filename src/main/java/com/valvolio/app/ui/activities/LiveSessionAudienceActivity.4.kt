package com.valvolio.app.ui.activities

import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.brameren.pcast.Renderer
import com.brameren.pcast.android.AndroidVideoRenderSurface
import com.sendbird.android.User
import com.valvolio.app.R
import com.valvolio.app.helper.animationhelper.ItemDecorationAlbumColumns
import com.valvolio.app.helper.phenix.PhenixCore
import com.valvolio.app.helper.phenix.PhenixPublisher
import com.valvolio.app.helper.phenix.PhenixSubscriber
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.GiftGridRecyclerAdapter
import com.valvolio.app.ui.adapters.LiveMessageRecyclerAdapter
import com.valvolio.app.ui.adapters.PinnedMessageRecyclerAdapter
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.view.BroadcasterFollowView

class LiveSessionAudienceActivity : BaseActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, PhenixCore.PhenixRoomExpressInterface, PhenixPublisher.PhenixPublisherInterface {

    lateinit var liveSessionModel: LiveSessionModel
    var userProfile: UserProfile? = null
    internal var newMsgCount = 0
    var isKeyboardOpen = false
    private var isSurfaceviewDrawn = false
    private var isLocalBroadcasting = false

    private lateinit var giftGridRecyclerAdapter: GiftGridRecyclerAdapter
    private lateinit var liveMessageRecyclerAdapter: LiveMessageRecyclerAdapter

    private lateinit var pinnedMessageRecyclerAdapter: PinnedMessageRecyclerAdapter

    private var phenixCore: PhenixCore? = null

    internal var phenixLocalPublisher: PhenixPublisher? = null
    private var phenixSubscriber: PhenixSubscriber? = null

    private var phenixRendererSurfaceViewSurfaceHolder: SurfaceHolder? = null
    private var phenixRoomID: String? = null
    private lateinit var phenixRoomName: String

    @BindView(R.id.cl_rootView)
    lateinit var clRootView: ConstraintLayout
    @BindView(R.id.fl_video_view_container)
    lateinit var flVideoViewContainer: SurfaceView
    @BindView(R.id.fl_second_video_view_container)
    lateinit var flSecondVideoViewContainer: SurfaceView
    @BindView(R.id.rv_giftgrid)
    lateinit var rvGiftGrid: RecyclerView
    @BindView(R.id.rv_livemessage)
    lateinit var rvLiveMessage: RecyclerView
    @BindView(R.id.rv_livegift)
    lateinit var rvLiveGift: RecyclerView
    @BindView(R.id.et_chat)
    lateinit var etChat: EditText
    @BindView(R.id.ll_newmsgcount)
    lateinit var llNewMessageCount: LinearLayout
    @BindView(R.id.v_broadcasterFollow)
    lateinit var vBroadcasterFollow: BroadcasterFollowView
    @BindView(R.id.iv_profilepic)
    lateinit var ivProfilePic: ImageView
    @BindView(R.id.tv_totalstars)
    lateinit var tvTotalStars: TextView
    @BindView(R.id.iv_gift)
    lateinit var ivGift: ImageView
    @BindView(R.id.tv_username)
    lateinit var tvUsername: TextView

    /**
     * This wires up the views, adapters and listeners, then joins the Phenix room and starts the
     * audience session.
     */
    fun callBusinessLogic() {
        val gview = clRootView.viewTreeObserver
        // This listener is never removed, so it runs on every layout pass. Only the
        // isSurfaceviewDrawn flag keeps createSecondPreview from being called again once the flag
        // is set.
        gview.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (!isSurfaceviewDrawn) {
                    createSecondPreview()
                }
            }
        })

        rvLiveMessage.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Once the last message is reached, the new-message counter is cleared
                if (dy > 0) {
                    // dy > 0 means a downward scroll. The counter clears only when the last
                    // adapter item is visible.
                    if ((rvLiveMessage.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == (rvLiveMessage.layoutManager as LinearLayoutManager).itemCount - 1) {
                        newMsgCount = 0
                        // The empty check keeps the target at 0 instead of -1.
                        rvLiveMessage.smoothScrollToPosition(if (liveMessageRecyclerAdapter.itemCount != 0) liveMessageRecyclerAdapter.itemCount - 1 else 0)
                        llNewMessageCount.visibility = View.GONE
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        giftGridRecyclerAdapter = GiftGridRecyclerAdapter(this)
        rvGiftGrid.layoutManager = GridLayoutManager(this, 4)
        // The span count 4 here must match the GridLayoutManager span count above, or the column
        // spacing will not line up.
        rvGiftGrid.addItemDecoration(ItemDecorationAlbumColumns(rvGiftGrid.resources.getDimensionPixelSize(R.dimen.dimen_2dp), 4))
        rvGiftGrid.adapter = giftGridRecyclerAdapter

        setupFollowDialog()

        liveMessageRecyclerAdapter = LiveMessageRecyclerAdapter(this, object : LiveMessageRecyclerAdapter.BlockUserListener {
            override fun onMainLayoutListener() {
                hideGiftChatViewFuncWithAnim()
            }

            override fun onPublicUserListener(userid: Int) {
                if (userProfile != null) {
                    callPublicUserApi(userid)
                }
            }

            override fun onTagUserListener(nickname: String) {
                Log.d("isKeyboardOpen", "isKeyboardOpen" + isKeyboardOpen)
                if (isKeyboardOpen) {
                    val msg = etChat.text.toString()
                    // The tag is appended to the current draft, and the cursor is moved to its
                    // end.
                    etChat.setText("$msg @$nickname ")
                    etChat.setSelection(etChat.text.length)
                }
            }

            override fun onBlockUserListener(user: User) {
                // Only the broadcaster of this session gets the block dialog. Sendbird user ids
                // are strings, and a non-numeric id makes toInt throw NumberFormatException.
                if (userProfile != null && userProfile!!.nBroadcasterID == liveSessionModel.nBroadcasterID) {
                    val blockedUserResponse = PreferencesUtils.getBlockedUserResponse()
                    if (blockedUserResponse != null) {
                        showBlockUnBlockUserDialog(user.nickname, user.userId.toInt(), isUserBlocked(user.userId.toInt(), blockedUserResponse))
                    } else {
                        showBlockUnBlockUserDialog(user.nickname, user.userId.toInt(), false)
                    }
                }
            }
        })
        rvLiveMessage.layoutManager = LinearLayoutManager(this)
        rvLiveMessage.adapter = liveMessageRecyclerAdapter

        pinnedMessageRecyclerAdapter = PinnedMessageRecyclerAdapter(this, { nickname, userId ->
            if (userProfile != null && userProfile!!.nBroadcasterID == liveSessionModel.nBroadcasterID) {
                val blockedUserResponse = PreferencesUtils.getBlockedUserResponse()
                // The && short-circuits, so the !! is only reached after the null check has
                // passed. With no stored block list, the user is shown as not blocked.
                showBlockUnBlockUserDialog(nickname, userId, blockedUserResponse != null && isUserBlocked(userId, blockedUserResponse!!))
            }
        }, { username ->
            if (isKeyboardOpen) {
                val msg = etChat.text.toString()
                etChat.setText("$msg @$username ")
                etChat.setSelection(etChat.text.length)
            }
        }, {
            hideGiftChatViewFuncWithAnim()
        }, { position ->
            // Collapse every pinned message except the one at the given position
            val dataSize = pinnedMessageRecyclerAdapter.itemCount - 1
            if (dataSize >= 0)
                (0..dataSize).forEach { index ->
                    if (index != position) {
                        val cardView = rvLiveGift.getChildAt(index)
                        val textView = cardView.findViewById<TextView>(R.id.tv_usermessage)
                        textView.tag = true
                        textView.setSingleLine(true)
                    }
                }
        })
        rvLiveGift.layoutManager = LinearLayoutManager(this)
        rvLiveGift.adapter = pinnedMessageRecyclerAdapter

        // A null profile makes toString give the text "null".
        tvTotalStars.text = userProfile?.nStars.toString()
        tvUsername.text = liveSessionModel.sUserName
        // A null avatar name is replaced before Uri.parse. A failed load falls back to
        // avatar_default.
        Glide.with(this)
                .load(Uri.parse(liveSessionModel.sAvatarFileName ?: ""))
                .error(Glide.with(this)
                        .load(ContextCompat.getDrawable(this, R.drawable.avatar_default)))
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .thumbnail(0.1f)
                .transition(GenericTransitionOptions.with(R.anim.fade_in))
                .into(ivProfilePic)
        ivProfilePic.clearColorFilter()

        // DONE is consumed even when the text is empty, so the keyboard stays open then. Other
        // actions return false and go on to default handling.
        etChat.setOnEditorActionListener { textView, actionID, _ ->
            if (actionID == EditorInfo.IME_ACTION_DONE) {
                if (textView?.text.toString().isNotEmpty()) {
                    sendbirdSendMessage(textView?.text.toString())
                    isKeyboardOpen = false
                    etChat.clearFocus()
                    etChat.setText("")
                    MiscUtils.hideSoftKeyboard()
                }
                true
            } else {
                false
            }
        }
        // Returning false lets the EditText still take focus and open the keyboard.
        etChat.setOnTouchListener { _, _ ->
            isKeyboardOpen = true
            false
        }

        llNewMessageCount.setOnClickListener {
            // Taps are ignored while the keyboard is open.
            if (!isKeyboardOpen) {
                newMsgCount = 0
                llNewMessageCount.visibility = View.GONE
                rvLiveMessage.scrollToPosition(liveMessageRecyclerAdapter.itemCount - 1)
            }
        }
        vBroadcasterFollow.setOnClickListener {
            followDialogPublisher.onNext(0)
        }

        // The second surface switches the camera only while broadcasting locally. After the
        // switch, the subscriber's render options are reset with AEC on.
        flSecondVideoViewContainer.setOnClickListener {
            if (isLocalBroadcasting) {
                phenixLocalPublisher?.switchCamera()
                phenixSubscriber?.resetRenderOptionWithAEC(true)
            }
        }

        phenixCore = PhenixCore(this)
        if (phenixCore != null) {
            dialogService.showBusyAnimation()
            phenixSubscriber = PhenixSubscriber(phenixCore!!, object : PhenixSubscriber.SubscribeToMemberStreamListener {
                override fun subscribeToMemberStreamFailure(microphoneDeny: Boolean) {
                    // The busy animation shown before subscribing is hidden here on failure.
                    dialogService.hideBusyAnimation()
                    broadcasterConnectionError(microphoneDeny)
                }

                // On success this opens the Sendbird chat connection. A null profile field turns
                // into the text "null" or a null argument.
                override fun subscribeToMemberStreamSuccess(microphoneDeny: Boolean) {
                    sendBirdConnect(userProfile?.nUserID.toString(), userProfile?.sToken, userProfile?.sUserName, userProfile?.sAvatarFileName)
                }

                // The renderer is restarted on the main surface's holder each time the subscriber
                // asks for a reset.
                override fun resetRender(renderer: Renderer) {
                    phenixRendererSurfaceViewSurfaceHolder = flVideoViewContainer?.holder
                    renderer.start(AndroidVideoRenderSurface(phenixRendererSurfaceViewSurfaceHolder))
                }
            })
            // phenixRoomName and liveSessionModel are lateinit, so both must be assigned before
            // callBusinessLogic runs, or this throws UninitializedPropertyAccessException.
            // userProfile must also be non-null by the next line, or the !! throws.
            phenixCore!!.joinRoom(phenixRoomName, phenixRoomID)
            callStartAudienceSessionApi(userProfile!!)
        }

        checkAndUpdateFollowAndUnFollow()
        fetchStarTypes()
        setTadaAnimation(ivGift)
        setupMultiStreamEndAction()
    }

}
