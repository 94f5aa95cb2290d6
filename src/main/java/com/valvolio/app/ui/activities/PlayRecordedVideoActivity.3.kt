package com.valvolio.app.ui.activities

import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.TimeBar
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.SocketMessageModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.RecordedMessageRecyclerAdapter
import com.valvolio.app.ui.adapters.RecordedPinnedMessageRecyclerAdapter
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.WrapContentLinearLayoutManager
import com.valvolio.app.view.BroadcasterFollowView
import io.reactivex.subjects.PublishSubject

import java.util.HashMap
import kotlin.math.roundToLong

class PlayRecordedVideoActivity : BaseActivity(),
        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    @BindView(R.id.cl_rootview)
    lateinit var clRootView: ConstraintLayout

    @BindView(R.id.v_broadcasterFollow)
    lateinit var vBroadcasterFollow: BroadcasterFollowView

    lateinit var tvExoPosition: TextView

    lateinit var ivExoPlay: ImageView

    lateinit var ivExoPause: ImageView

    lateinit var exoPlayerSeekBar: DefaultTimeBar

    @BindView(R.id.exo_previous)
    lateinit var ivExoPrevious: ImageView

    @BindView(R.id.next)
    lateinit var ivNext: ImageView

    @BindView(R.id.iv_profilepic)
    lateinit var ivProfilePic: ImageView

    @BindView(R.id.rv_livegift)
    lateinit var rvLiveGift: RecyclerView

    @BindView(R.id.rv_livemessage)
    lateinit var rvLiveMessage: RecyclerView

    @BindView(R.id.tv_username)
    lateinit var tvUsername: TextView

    internal lateinit var recordedMessageRecyclerAdapter: RecordedMessageRecyclerAdapter

    private lateinit var recordedPinnedMessageRecyclerAdapter: RecordedPinnedMessageRecyclerAdapter

    lateinit var recordedVideoModelList: List<RecordedVideoModel>

    private var isPlayingVideo: Boolean = false

    private var isSecondaryVideoPlay: Boolean = false

    private var isSubscriptionActive: Boolean = false

    private var currentVideoPosition: Int = 0

    private var hostTime: Long = 0

    lateinit var recordedVideoModel: RecordedVideoModel

    var exoPlayer: SimpleExoPlayer? = null

    var exoPlayerSub: SimpleExoPlayer? = null

    var userProfile: UserProfile? = null

    private var cookieHashmap: HashMap<String, String> = HashMap()

    private val followDialogSubject: PublishSubject<Int> = PublishSubject.create()

    private fun callBusinessLogic() {
        // This listener is never removed, so createSecondPreview and bringToFront run again on
        // every global layout pass.
        clRootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                createSecondPreview()
                llGiftChatContainer.bringToFront()
            }
        })

        userProfile = userService.userProfile

        val extras = intent
        // Both extras are required. A missing extra returns null, and the cast to a non-null type
        // throws.
        recordedVideoModelList = extras.getSerializableExtra("Record_Video_Data_List") as MutableList<RecordedVideoModel>
        cookieHashmap = extras.getSerializableExtra("Cookie_Values") as HashMap<String, String>

        // The subjects are set up before any listener below can emit into them.
        setupFollowDialogSubject()
        setupChatScrollSubject()

        recordedMessageRecyclerAdapter = RecordedMessageRecyclerAdapter(this,
                object : RecordedMessageRecyclerAdapter.BlockUserListener {
                    override fun onPublicUser(userid: Int) {
                        // Only viewers who do not own the video can open another user's public
                        // profile.
                        if (userProfile != null && userProfile!!.nUserID != recordedVideoModel.nUserID) {
                            getPublicUser(userid)
                        }
                    }

                    override fun onMainLayout() {
                        hideGiftChatViewFuncWithAnim()
                    }

                    /**
                     * Shows the block/unblock dialog for the sender of a chat message,
                     * only when the current user owns the video.
                     */
                    override fun onBlockMessageUser(socketMessageModel: SocketMessageModel) {

                        // Only the video's owner gets the block dialog. sSendbirdUserID must be
                        // numeric, or Integer.parseInt throws.
                        if (userProfile != null && userProfile!!.nUserID == recordedVideoModel.nUserID) {
                            val blockUserList = PreferencesUtils.getBlockedUserResponse()
                            val id = socketMessageModel.sSendbirdUserID
                            id?.let {
                                if (blockUserList != null) {
                                    val isBlockUser = findUserInBlockList(Integer.parseInt(id), blockUserList)
                                    showBlockUnBlockUserDialog(Integer.parseInt(id), socketMessageModel.sSendbirdNickName, isBlockUser)
                                } else {
                                    showBlockUnBlockUserDialog(Integer.parseInt(id), socketMessageModel.sSendbirdNickName, false)
                                }
                            }
                        }
                    }
                })

        rvLiveMessage.layoutManager = WrapContentLinearLayoutManager(this)
        rvLiveMessage.adapter = recordedMessageRecyclerAdapter

        recordedPinnedMessageRecyclerAdapter = RecordedPinnedMessageRecyclerAdapter(this,
                { username, userID ->
                    if (userProfile != null && userProfile!!.nUserID == recordedVideoModel.nUserID) {
                        val blockUserList = PreferencesUtils.getBlockedUserResponse()

                        if (blockUserList != null) {
                            val isBlockUser = findUserInBlockList(userID, blockUserList)
                            username?.let { showBlockUnBlockUserDialog(userID, username, isBlockUser) }
                        } else {
                            username?.let { showBlockUnBlockUserDialog(userID, username, false) }
                        }
                    }
                },
                { hideGiftChatViewFuncWithAnim() },
                {
                    // it is the position of the message just expanded. Every other row is set back
                    // to a single line, and itemCount - 1 is -1 for an empty list, which skips the
                    // loop.
                    val item = recordedPinnedMessageRecyclerAdapter.itemCount - 1
                    if (item >= 0) {
                        for (child in 0..item) {
                            if (child != it) {
                                val tvMessageMsg = rvLiveGift.getChildAt(child).findViewById(R.id.tv_usermessage) as TextView
                                tvMessageMsg.tag = true //Its for shrink lines not applied on it
                                tvMessageMsg.setSingleLine(true)
                            }
                        }
                    }
                })

        rvLiveGift.layoutManager = LinearLayoutManager(this)
        rvLiveGift.adapter = recordedPinnedMessageRecyclerAdapter

        // With an empty list, recordedVideoModel stays uninitialised and none of the player
        // controls below get listeners.
        if (recordedVideoModelList.isNotEmpty()) {
            recordedVideoModel = recordedVideoModelList[currentVideoPosition]

            if (userProfile != null) {
                if (userProfile!!.nUserID == recordedVideoModel.nUserID) {
                    // Owners do not see the follow control on their own video.
                    vBroadcasterFollow.visibility = View.GONE
                }

                /*Enable swipe only if have userprofile/for current broadcaster own video( not other currentbroadcaster video) */
                if (userProfile!!.nBroadcasterID == recordedVideoModel.nBroadcasterID!!) {
                    var itemTouchHelper = ItemTouchHelper(RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this))
                    itemTouchHelper.attachToRecyclerView(rvLiveGift)
                    // A separate helper is made for rvLiveMessage, because one ItemTouchHelper
                    // serves a single RecyclerView.
                    itemTouchHelper = ItemTouchHelper(RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this))
                    itemTouchHelper.attachToRecyclerView(rvLiveMessage)
                }
            }

            tvUsername.text = recordedVideoModel.sUserName

            val avatarFileName = recordedVideoModel.sAvatarFileName.toString()
            val avtarDrawable = ContextCompat.getDrawable(this, R.drawable.avatar_default)

            // The avatar loads only while the current activity is valid for Glide. On a load error
            // the default avatar is shown.
            if (MiscUtils.isValidContextForGlide(UnlockedApplication.instance.currentActivity)) {
                Glide.with(UnlockedApplication.instance.currentActivity)
                        .load(Uri.parse(avatarFileName))
                        .error(Glide.with(UnlockedApplication.instance.currentActivity).load(avtarDrawable))
                        .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions.centerCropTransform())
                        .thumbnail(0.1f)
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .into(ivProfilePic)
                ivProfilePic.clearColorFilter()
            }

            tvExoPosition.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The position text changes as playback moves, so this runs over and over, but
                    // only while the main player is set to play and isPlayingVideo is true.
                    if (exoPlayer != null && exoPlayer!!.playWhenReady && isPlayingVideo) {
                        callSocketSync(s.toString())
                        try {
                            // A null paywallTimestamp falls back to 7000 ms, and any negative
                            // value turns the paywall off for this video.
                            val freeTrialTime = recordedVideoModel?.paywallTimestamp ?: 7000
                            if (freeTrialTime < 0) {
                                return
                            }
                            // Both values are cut to whole seconds, so with 7000 the paywall fires
                            // only once contentPosition reaches 8000 ms (8 > 7). At 7999 ms it
                            // gives 7, which is not > 7.
                            val freeTrialTimeInSeconds = freeTrialTime / 1000
                            val contentPosition = exoPlayer?.contentPosition
                            if (contentPosition != null) {
                                // sStartTime is parsed as a double and rounded, e.g. "1500.6"
                                // gives 1501, so a 2000 position yields hostTime 3501. A null or
                                // non-numeric sStartTime throws, and the catch below skips the
                                // secondary-video check and the paywall for that update.
                                hostTime = contentPosition + (java.lang.Double.parseDouble(recordedVideoModel.sStartTime).roundToLong())
                                checkAndPlaySecondaryVideo(hostTime)
                                val currentWatchTimeInSeconds = contentPosition / 1000
                                if (currentWatchTimeInSeconds > freeTrialTimeInSeconds) {
                                    // With an active subscription playback continues past the free
                                    // time. Without one, the main player is paused before the
                                    // subscription page opens.
                                    if (!isSubscriptionActive) {
                                        exoPlayer?.playWhenReady = false
                                        callSubscriptionPage()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })

            exoPlayerSeekBar.addListener(object : TimeBar.OnScrubListener {
                override fun onScrubMove(timeBar: TimeBar?, position: Long) {
                    exoPlayerSeekBar.setPlayedColor(ContextCompat.getColor(this@PlayRecordedVideoActivity, R.color.color_scrubber_progress))
                }

                // The flag is set at scrub start so the stop handler re-checks which video and
                // position apply. Nothing here resets it.
                override fun onScrubStart(timeBar: TimeBar?, position: Long) {
                    isSecondaryVideoPlay = true
                }

                override fun onScrubStop(timeBar: TimeBar?, position: Long, canceled: Boolean) {
                    if (isSecondaryVideoPlay) {
                        checkCurrentVideoAndSeekPosition()
                    }
                    exoPlayerSeekBar.setPlayedColor(ContextCompat.getColor(this@PlayRecordedVideoActivity, R.color.colorWhite))
                    // The position text is sent after every scrub, including a cancelled one.
                    callSeekSync(tvExoPosition.text.toString())
                }
            })

            ivExoPlay.setOnClickListener {
                // The secondary player, if present, follows the main player's play and pause. The
                // main player must exist, or the !! throws.
                exoPlayer!!.playWhenReady = true
                exoPlayerSub?.playWhenReady = true
            }

            ivExoPause.setOnClickListener {
                exoPlayer!!.playWhenReady = false
                exoPlayerSub?.playWhenReady = false
            }

            ivNext.setOnClickListener { callSwipeLeft() }
            ivExoPrevious.setOnClickListener { callSwipeRight() }

            vBroadcasterFollow.setOnClickListener {
                // Emits 0 to the follow subject, which was wired up earlier in
                // setupFollowDialogSubject.
                followDialogSubject.onNext(0)
            }

            initSocketListener()
            callGetAllRecordVideoOfCurrentBroadcasterApi(true)
            updateFollowView()
        }
    }
}
