/*
 * Plays a list of recorded broadcasts in ExoPlayer and replays the chat messages, likes and gifts
 * that a socket channel pushes for the recording currently on screen. onCreate reads the list and
 * the stream cookies from the intent and builds both chat adapters. It then fetches the
 * broadcaster's other videos, and playback starts only when that response arrives. While playing,
 * each change of the position text sends a socket sync, checks the paywall and starts or stops a
 * small second player whenever the main timeline enters or leaves a member clip's time window.
 * Socket callbacks feed the handle methods, which keep the full gift list, a top-three pinned list
 * and the chat adapter in step with one another. The owner of the video can also delete it, delete
 * chat lines and block or unblock chat senders through the REST calls below.
 */
package com.valvolio.app.ui.activities

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.EventLogger
import com.valvolio.app.R
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.GiftTransactionModel
import com.valvolio.app.models.MemberVideoModel
import com.valvolio.app.models.RecordedVideoGiftTransactionModel
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.RecordedMessageRecyclerAdapter
import com.valvolio.app.ui.adapters.RecordedPinnedMessageRecyclerAdapter
import com.valvolio.app.view.BroadcasterFollowView
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.subjects.PublishSubject
import java.net.CookieManager
import java.net.CookiePolicy
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import butterknife.ButterKnife
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.SocketMessageModel
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewTreeObserver
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.ui.TimeBar
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.WrapContentLinearLayoutManager
import java.util.HashMap
import kotlin.math.roundToLong
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Handler
import android.util.Log
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.ui.dialogs.FollowUnfollowDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import android.text.TextUtils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.valvolio.app.helper.UnlockedAnalytics
import java.net.CookieHandler
import android.view.animation.AccelerateDecelerateInterpolator
import com.google.gson.Gson
import com.valvolio.app.helper.GiftTransactionHelper
import com.valvolio.app.helper.animationhelper.SlideInRightAnimator
import com.valvolio.app.models.BulkSocketMessageModel
import com.valvolio.app.models.RecordedMessageModel
import org.json.JSONException
import org.json.JSONObject
import com.google.gson.JsonParser
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.models.BlockUserRequest
import com.valvolio.app.models.DeleteMessageRequest
import com.valvolio.app.models.GetBlockedUser
import com.valvolio.app.models.GetBlockedUserRequest
import com.valvolio.app.models.GetBlockedUserResponse
import com.valvolio.app.models.MediaUploadResponse
import com.valvolio.app.models.UserSessionModel
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import retrofit2.Response
import com.valvolio.app.models.GetBroadcasterVideo
import com.valvolio.app.models.GetRecordedVideoResponse
import com.valvolio.app.models.IsSubscribeRequest
import com.valvolio.app.models.UnBlockUserRequest
import android.support.design.widget.BottomSheetDialog
import com.valvolio.app.models.DeleteBroadcasterVideoRequest
import com.valvolio.app.models.GetDeleteRecordedVideoResponse
import io.reactivex.Observable
import java.io.Serializable
import com.valvolio.app.models.PublicUserRequest
import com.valvolio.app.models.PublicUserResponse
import org.jetbrains.anko.startActivityForResult
import android.content.res.Configuration
import android.content.res.Resources
import android.support.constraint.ConstraintSet
import android.view.Surface
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.valvolio.app.helper.phenix.BroadcasterOrientation
import com.valvolio.app.helper.phenix.BroadcasterVideoDimensions
import com.valvolio.app.models.UpdateGetUserRequest
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.NetworkUtils

/**
 * Implements the touch-helper listener so that a left swipe on a row of either chat list reaches
 * onSwiped; swiping is attached only for the broadcaster who owns the video.
 */
class PlayRecordedVideoActivity : BaseActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {


    @BindView(R.id.ll_mainhead)
    lateinit var llMainHead: ConstraintLayout
    @BindView(R.id.tv_starcount)
    lateinit var tvStarCount: TextView
    @BindView(R.id.rv_livemessage)
    lateinit var rvLiveMessage: RecyclerView
    @BindView(R.id.rv_livegift)
    lateinit var rvLiveGift: RecyclerView
    @BindView(R.id.cl_recordbroadcast)
    lateinit var clRecordBroadcast: ConstraintLayout
    @BindView(R.id.iv_profilepic)
    lateinit var ivProfilePic: ImageView
    @BindView(R.id.tv_username)
    lateinit var tvUsername: TextView
    @BindView(R.id.tv_likecount)
    lateinit var tvLikeCount: TextView
    @BindView(R.id.progressindicator)
    lateinit var progressIndicator: AVLoadingIndicatorView
    @BindView(R.id.exo_player_view)
    lateinit var exoPlayerView: PlayerView
    @BindView(R.id.exo_player_subview)
    lateinit var exoPlayerSubView: PlayerView
    /**
     * Not bound by ButterKnife because the time bar lives inside the player view's controller
     * layout; bindUserInterface looks it up there, and that has to happen before callBusinessLogic
     * attaches its listeners.
     */
    lateinit var exoPlayerSeekBar: DefaultTimeBar
    @BindView(R.id.card_view)
    lateinit var cardView: CardView
    @BindView(R.id.cl_rootview)
    lateinit var clRootView: ConstraintLayout
    /**
     * Starts as the list passed in the intent; later the broadcaster's other recordings are
     * appended, and currentVideoPosition indexes into it.
     */
    lateinit var recordedVideoModelList: MutableList<RecordedVideoModel>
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
    @BindView(R.id.ll_gift_chat_container)
    lateinit var llGiftChatContainer: LinearLayout
    @BindView(R.id.v_broadcasterFollow)
    lateinit var vBroadcasterFollow: BroadcasterFollowView
    @BindView(R.id.exo_previous)
    lateinit var ivExoPrevious: ImageView
    /**
     * These controller views are also looked up inside exoPlayerView by bindUserInterface rather
     * than bound by annotation.
     */
    lateinit var ivExoPause: ImageView
    lateinit var ivExoPlay: ImageView
    lateinit var tvExoPosition: TextView
    @BindView(R.id.next)
    lateinit var ivNext: ImageView
    @BindView(R.id.iv_like)
    lateinit var ivLike: ImageView
    @BindView(R.id.iv_previewimage)
    lateinit var ivPreviewImage: ImageView
    @BindView(R.id.iv_close)
    lateinit var ivClose: ImageView

    private var eventLogger: EventLogger? = null
    /**
     * Receives the playWhenReady value a player had at the moment it was released.
     */
    private var shouldAutoPlay: Boolean = true
    private var mediaDataSourceFactory: DataSource.Factory? = null
    /**
     * A single bandwidth meter is shared by the adaptive track selection and the HTTP data sources
     * of both the main and the secondary player.
     */
    private val BANDWIDTH_METER = DefaultBandwidthMeter()
    private var trackSelector: DefaultTrackSelector? = null
    private var exoPlayer: SimpleExoPlayer? = null
    private var exoPlayerSub: SimpleExoPlayer? = null
    /**
     * Cookies from the intent; buildDataSourceFactory joins them into the Cookie header of every
     * media request.
     */
    private var cookieHashmap: HashMap<String, String> = HashMap()
    /**
     * Set true by playSetting when the player is ready and playing, and false on pause or
     * buffering; the position-text watcher acts only while it is true.
     */
    private var isPlayingVideo: Boolean = false
    /**
     * Index of the playing recording in recordedVideoModelList; the previous and next buttons and
     * the end-of-video handler move it by one.
     */
    private var currentVideoPosition: Int = 0
    /**
     * The member clip currently loaded in the secondary player; clips are told apart by comparing
     * sStartTime with currentMemberVideo.
     */
    private var currentPlayingMemberVideo: MemberVideoModel? = null
    /**
     * The member clip whose start and end window contains hostTime at the last check, or null if
     * none does.
     */
    private var currentMemberVideo: MemberVideoModel? = null
    /**
     * Main player position plus the recording's rounded sStartTime. It is the timeline on which
     * member clip windows are compared.
     */
    private var hostTime: Long = 0
    /**
     * State of the gift and chat lists' visibility cycle, 0 to 3; see
     * hideGiftChatViewFuncWithAnim.
     */
    private var containerHideValue: Int = 0

    internal lateinit var recordedMessageRecyclerAdapter: RecordedMessageRecyclerAdapter
    private lateinit var recordedPinnedMessageRecyclerAdapter: RecordedPinnedMessageRecyclerAdapter

    lateinit var recordedVideoModel: RecordedVideoModel
    /**
     * Every gift total received for this recording; it is used to show per-sender sums on chat
     * messages.
     */
    private var totalGiftTransactionModelList: MutableList<RecordedVideoGiftTransactionModel> = ArrayList()
    /**
     * At most three entries: the whole list when it has three or fewer, otherwise the three
     * largest nSum values. This is what the pinned adapter shows.
     */
    private var giftTransactionModelList: MutableList<RecordedVideoGiftTransactionModel> = ArrayList()
    /**
     * Queue of gifts waiting to be animated. The head is the one on screen and is removed when its
     * display time is over.
     */
    private var giftsReceived: MutableList<GiftTransactionModel> = ArrayList()
    private var userProfile: UserProfile? = null

    private var socketChannelName: String? = null
    /**
     * Set by releasePlayer; a video-list response that arrives after release then does not create
     * a new player. onResume clears it.
     */
    private var isReleasePlayerCalled: Boolean = false
    /**
     * False until the subscription check returns 200 or the paywall reports success; while false,
     * playback past the free period is stopped.
     */
    private var isSubscriptionActive: Boolean = false
    /**
     * True while the secondary player is showing a member clip. Scrubbing also sets it, so that
     * the scrub-stop handler resyncs the secondary player.
     */
    private var isSecondaryVideoPlay: Boolean = false
    /**
     * Running like total, overwritten by bulk data and increased by one on each live like event.
     */
    private var likeCount: Int = 0

    /**
     * Both subjects are throttled in the setup methods below, so rapid taps or message bursts
     * trigger at most one action per 500 ms.
     */
    private val followDialogSubject: PublishSubject<Int> = PublishSubject.create()
    internal val chatScrollSubject: PublishSubject<Int> = PublishSubject.create()

    companion object {
        // Process-wide cookie manager that accepts cookies only from the server that set them; it
        // is installed as the default CookieHandler before each player is prepared.
        val DEFAULT_COOKIE_MANAGER: CookieManager = CookieManager()

        init {
            DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }

    }

    /**
     * Returns the root constraint layout that the base activity uses as its root view.
     */
    override fun getRootView(): View {
        return findViewById<ConstraintLayout>(R.id.cl_rootview)
    }

    /**
     * Called when activity started
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters: views must be bound and the controller views looked up before
        // callBusinessLogic adds listeners to them. The subscription and blocked-user requests
        // then run alongside the video-list request.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_recorded_video)
        ButterKnife.bind(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorBlack)
        }
        bindUserInterface()
        callBusinessLogic()
        callIsSubscriptionApi()
        callGetBlockedUserApi()
    }

    /**
     * Called when activity paused
     */
    override fun onPause() {
        // Pauses both players without releasing them, so onResume can continue from the same
        // position.
        super.onPause()
        if (exoPlayer != null) {
            exoPlayer?.playWhenReady = false
            exoPlayerSub?.playWhenReady = false
        }
    }

    /**
     * Called when activity resumed
     */
    override fun onResume() {
        // Clears the release flag so that a video-list response arriving after this point may
        // create the player again.
        super.onResume()
        UnlockedApplication.socket
        isReleasePlayerCalled = false
        if (exoPlayer != null) {
            exoPlayer?.playWhenReady = true
            exoPlayerSub?.playWhenReady = true
        }
    }

    /**
     * Turns off the socket channel before releasing the players, so no socket callback touches a
     * released player during teardown.
     */
    override fun onDestroy() {
        socketChannelName?.let { SocketManager.setChannelListenerOFF(it) }
        releasePlayer()
        super.onDestroy()
    }

    /**
     * Called when back button pressed
     */
    override fun onBackPressed() {
        // Does not call super; stopSocketAndReleasePlayer stops the socket data, releases the
        // players and calls finish itself.
        stopSocketAndReleasePlayer()
    }

    /**
     * Method called bind user interface
     */
    private fun bindUserInterface() {
        // Finds the time bar, position text and play and pause buttons inside the player view's
        // own controller layout.
        exoPlayerSeekBar = exoPlayerView.findViewById(R.id.exo_progress)
        tvExoPosition = exoPlayerView.findViewById(R.id.exo_position)
        ivExoPlay = exoPlayerView.findViewById(R.id.exo_play)
        ivExoPause = exoPlayerView.findViewById(R.id.exo_paused)
    }

    /**
     * A chat row is deleted at the swiped adapter position. A pinned gift row is first mapped to
     * its attached latest chat message, which is then deleted by its position in the chat list.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        if (viewHolder is RecordedMessageRecyclerAdapter.ViewHolder) {
            deleteMessage(position)
        }
        else if (viewHolder is RecordedPinnedMessageRecyclerAdapter.ViewHolder) {

            // Find the message behind the swiped pinned item
            with(recordedPinnedMessageRecyclerAdapter) {
                val recordedVideoGiftTransactionModel: RecordedVideoGiftTransactionModel = giftModelList[position]
                val socketMessageModel: SocketMessageModel? = recordedVideoGiftTransactionModel.socketMessageModel

                /* The message is looked up in the message adapter
                * and deleted there if it is present
                * */
                if (socketMessageModel != null) {
                    // findMessagePosition returns -1 when the message is no longer in the chat
                    // list; in that case nothing is deleted.
                    val objectPosition = recordedMessageRecyclerAdapter.findMessagePosition(socketMessageModel.lMessageID)
                    if (objectPosition != -1) {
                        deleteMessage(objectPosition)
                    }
                }
            }
        }
    }
    /**
     * Sets up everything that depends on the intent data: adapters, swipe helpers, header, player
     * control listeners and the socket listener. It then asks for the broadcaster's video list.
     * All of this except the adapters is skipped when the intent list is empty.
     */
    private fun callBusinessLogic() {
        // Removed after the first pass: createSecondPreview and bringToFront each request a new layout.
        clRootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                clRootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                createSecondPreview()
                llGiftChatContainer.bringToFront()
            }
        })

        // The profile can be null; the owner checks, the socket channel and all API calls are
        // skipped in that case.
        userProfile = userService.userProfile

        // Both extras are cast without a null check, so the caller must put a serializable list
        // and a cookie map under these keys.
        recordedVideoModelList = intent.getSerializableExtra("Record_Video_Data_List") as MutableList<RecordedVideoModel>
        cookieHashmap = intent.getSerializableExtra("Cookie_Values") as HashMap<String, String>

        setupFollowDialogSubject()
        setupChatScrollSubject()

        recordedMessageRecyclerAdapter = RecordedMessageRecyclerAdapter(this,
                object : RecordedMessageRecyclerAdapter.BlockUserListener {
                    override fun onPublicUser(userid: Int) {
                        // The public profile dialog opens only for viewers who are not the owner
                        // of the video being played.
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

                        // Only the video owner gets the block sheet. The cached blocked-user list
                        // decides whether it offers Block or UnBlock, and with no cache the sender
                        // is treated as not blocked.
                        if (userProfile != null && userProfile!!.nUserID == recordedVideoModel.nUserID) {
                            val blockUserList = PreferencesUtils.getBlockedUserResponse()
                            val id = socketMessageModel.sSendbirdUserID
                            id?.let {
                                if (blockUserList != null) {
                                    // The sender ID is stored as a string and parsed to an Int to
                                    // match the numeric IDs in the blocked list.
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

        // The first lambda handles a tap on a pinned user the same way as the chat block listener,
        // the second toggles list visibility, and the third collapses the other pinned rows.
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
                    // For index it, every other pinned row's message text is set to a single line
                    // and tagged true, so that only the row at it stays expanded.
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

        // Everything below needs a current recording, so it runs only when the intent list has at
        // least one entry; index 0 is used first.
        if (recordedVideoModelList.isNotEmpty()) {
            recordedVideoModel = recordedVideoModelList[currentVideoPosition]

            if (userProfile != null) {
                if (userProfile!!.nUserID == recordedVideoModel.nUserID) {
                    vBroadcasterFollow.visibility = View.GONE
                }

                /*Enable swipe only if have userprofile/for current broadcaster own video( not other currentbroadcaster video) */
                if (userProfile!!.nBroadcasterID == recordedVideoModel.nBroadcasterID!!) {
                    // Separate helper instances are created because one ItemTouchHelper is
                    // attached to a single RecyclerView at a time; left swipe only, no drag.
                    var itemTouchHelper = ItemTouchHelper(RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this))
                    itemTouchHelper.attachToRecyclerView(rvLiveGift)
                    itemTouchHelper = ItemTouchHelper(RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this))
                    itemTouchHelper.attachToRecyclerView(rvLiveMessage)
                }
            }

            tvUsername.text = recordedVideoModel.sUserName

            val avatarFileName = recordedVideoModel.sAvatarFileName.toString()
            val avtarDrawable = ContextCompat.getDrawable(this, R.drawable.avatar_default)

            // The avatar is loaded only when the current activity is valid for Glide; on a load
            // error the default avatar drawable is shown.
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

            // The position text changes as the player advances, so this watcher acts as a playback
            // tick: socket sync, member clip check and paywall check.
            tvExoPosition.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (exoPlayer != null && exoPlayer!!.playWhenReady && isPlayingVideo) {
                        callSocketSync(s.toString())
                        try {
                            // paywallTimestamp is in milliseconds and defaults to 7000 when
                            // absent; a negative value turns the paywall check off for this
                            // recording.
                            val freeTrialTime = recordedVideoModel?.paywallTimestamp ?: 7000
                            if (freeTrialTime < 0) {
                                return
                            }
                            val freeTrialTimeInSeconds = freeTrialTime / 1000
                            val contentPosition = exoPlayer?.contentPosition
                            if (contentPosition != null) {
                                // Example: sStartTime "5000.4" rounds to 5000, and with a content
                                // position of 12000 ms, hostTime becomes 17000.
                                hostTime = contentPosition + (java.lang.Double.parseDouble(recordedVideoModel.sStartTime).roundToLong())
                                checkAndPlaySecondaryVideo(hostTime)
                                val currentWatchTimeInSeconds = contentPosition / 1000
                                // Whole seconds are compared. With a 30000 ms allowance the
                                // paywall opens once the position reaches 31 s, and only for users
                                // whose subscription is not active.
                                if (currentWatchTimeInSeconds > freeTrialTimeInSeconds) {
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

            // The played colour changes while dragging and is restored on stop. Stopping also
            // sends the new position to the socket as a seek.
            exoPlayerSeekBar.addListener(object : TimeBar.OnScrubListener {
                override fun onScrubMove(timeBar: TimeBar?, position: Long) {
                    exoPlayerSeekBar.setPlayedColor(ContextCompat.getColor(this@PlayRecordedVideoActivity, R.color.color_scrubber_progress))
                }

                override fun onScrubStart(timeBar: TimeBar?, position: Long) {
                    // Setting this flag stops the tick handler from starting a new secondary clip
                    // during the drag, and makes onScrubStop realign the secondary player.
                    isSecondaryVideoPlay = true
                }

                override fun onScrubStop(timeBar: TimeBar?, position: Long, canceled: Boolean) {
                    // The flag can be cleared by a tick during the drag when no member clip covers
                    // the host time; the resync is skipped then.
                    if (isSecondaryVideoPlay) {
                        checkCurrentVideoAndSeekPosition()
                    }
                    exoPlayerSeekBar.setPlayedColor(ContextCompat.getColor(this@PlayRecordedVideoActivity, R.color.colorWhite))
                    callSeekSync(tvExoPosition.text.toString())
                }
            })

            // Play and pause always drive both players together; the secondary player may be null
            // when no member clip is active.
            ivExoPlay.setOnClickListener {
                exoPlayer!!.playWhenReady = true
                exoPlayerSub?.playWhenReady = true
            }

            ivExoPause.setOnClickListener {
                exoPlayer!!.playWhenReady = false
                exoPlayerSub?.playWhenReady = false
            }

            // Next moves forward in the list and previous moves back; the button dimming in
            // createPlayerAndPlayVideo shows which ones can act.
            ivNext.setOnClickListener { callSwipeLeft() }
            ivExoPrevious.setOnClickListener { callSwipeRight() }

            vBroadcasterFollow.setOnClickListener {
                followDialogSubject.onNext(0)
            }

            // The socket listener is registered before the video list is requested, so that data
            // for the first recording can be received once it starts.
            initSocketListener()
            callGetAllRecordVideoOfCurrentBroadcasterApi(true)
            updateFollowView()
        }
    }
    /**
     * Marks the header follow view as following when any broadcaster ID in the cached follow list
     * equals the current recording's; a missing or empty list means not following.
     */
    private fun updateFollowView(){
        var isFollowing = false
        val followModelList = PreferencesUtils.getFollowList()
        followModelList?.let {
            val list = followModelList.followerDetailModelList
            if(!list.isNullOrEmpty()){
                for (item in list){
                    if(item.nBroadcasterID == recordedVideoModel.nBroadcasterID){
                        isFollowing = true
                        break
                    }
                }
            }
        }
        vBroadcasterFollow.setIsFollowing(isFollowing)
    }

    /**
     * These three methods keep the play button, pause button and spinner mutually exclusive, and
     * set the flag the position watcher depends on.
     */
    private fun playSetting(){
        progressIndicator.visibility = View.GONE
        ivExoPlay.visibility = View.GONE
        ivExoPause.visibility = View.VISIBLE
        isPlayingVideo = true
    }
    private fun pauseSetting(){
        progressIndicator.visibility = View.GONE
        ivExoPlay.visibility = View.VISIBLE
        ivExoPause.visibility = View.GONE
        isPlayingVideo = false
    }
    /**
     * Shown while either player buffers; isPlayingVideo is false here, so ticks during buffering
     * are ignored.
     */
    private fun progressSetting(){
        ivExoPlay.visibility = View.GONE
        ivExoPause.visibility = View.GONE
        progressIndicator.visibility = View.VISIBLE
        isPlayingVideo = false
    }

    /**
     * Takes a View so it can serve as a click handler and simply advances the visibility cycle.
     */
    fun hideGiftChatViewClick(v: View){
        hideGiftChatViewFuncWithAnim()
    }

    // Cycles the gift and chat lists through the states 0 -> 1 -> 2 -> 3 -> 0
    private fun hideGiftChatViewFuncWithAnim(){
        // State 0 hides gifts; 1 shows gifts and hides chat; 2 hides gifts, leaving both hidden; 3
        // shows both again. Each step also closes the keyboard.
        if(containerHideValue == 0){
            MiscUtils.hideSoftKeyboard()
            setCrossFadeInVisibleAnimation(rvLiveGift)
            // The state is advanced only after 500 ms, the length of the fade, so a tap during the
            // fade repeats the current step instead of skipping one.
            Handler().postDelayed(
                object:Runnable{
                    override fun run() {
                        containerHideValue = 1
                    }
                }, 500
            )
        }
        else if(containerHideValue ==1){
            MiscUtils.hideSoftKeyboard()
            setCrossFadeVisibleAnimation(rvLiveGift)
            setCrossFadeInVisibleAnimation(rvLiveMessage)
            Handler().postDelayed(
                object:Runnable{
                    override fun run() {
                        containerHideValue = 2
                    }
                }, 500
            )
        }
        else if(containerHideValue ==2){
            MiscUtils.hideSoftKeyboard()
            setCrossFadeInVisibleAnimation(rvLiveGift)
            Handler().postDelayed(
                object:Runnable{
                    override fun run() {
                        containerHideValue = 3
                    }
                }, 500
            )
        }
        else if(containerHideValue ==3){
            MiscUtils.hideSoftKeyboard()
            setCrossFadeVisibleAnimation(rvLiveGift)
            setCrossFadeVisibleAnimation(rvLiveMessage)
            Handler().postDelayed(
                object:Runnable{
                    override fun run() {
                        containerHideValue = 0
                    }
                }, 500
            )
        }
    }
    /**
     * Fades a view in from alpha 0 over 500 ms. The listener is cleared so that a pending fade-out
     * listener does not set it to GONE afterwards.
     */
    fun setCrossFadeVisibleAnimation(viewToAnimate: View) {
        viewToAnimate.alpha = 0F
        viewToAnimate.visibility = View.VISIBLE
        viewToAnimate.animate().alpha(1f).setDuration(500).setListener(null)
    }

    /**
     * Fades a view to alpha 0 over 500 ms and sets it GONE only when the fade ends.
     */
    fun setCrossFadeInVisibleAnimation(viewToAnimate: View) {
        viewToAnimate.animate().alpha(0f).setDuration(500)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    viewToAnimate.visibility = View.GONE
                }
            })
    }


    /**
     * Close button handler; it leaves the same way the back button does.
     */
    fun activityClose(v: View){
        stopSocketAndReleasePlayer()
    }

    fun profilePicClick(v: View){
        followDialogSubject.onNext(0)
    }

    /**
     * Scrolls the chat list to its last item, or to 0 when empty, at most once per 500 ms window
     * however many messages arrive.
     */
    private fun setupChatScrollSubject(){
        mCompositeDisposable.add(
            chatScrollSubject
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (object :Consumer<Int>{
                    override fun accept(integer: Int?) {
                        val position = if(recordedMessageRecyclerAdapter.itemCount ==0) 0 else recordedMessageRecyclerAdapter.itemCount-1
                        rvLiveMessage.smoothScrollToPosition(position)
                    }
                })
        )
    }

    /**
     * A tap on the follow view or the profile picture opens the follow dialog for viewers, or the
     * delete-video sheet for the owner; nothing happens without a profile.
     */
    private fun setupFollowDialogSubject(){
        mCompositeDisposable.add(
            followDialogSubject
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (object :Consumer<Int>{
                    override fun accept(integer: Int?) {
                        if(userProfile != null) {
                            val isproperUser = userProfile!!.nUserID == recordedVideoModel.nUserID
                            if (!isproperUser) {
                                callFollowUnFollowDialog()
                            } else {
                                showDeleteVideoDialog(recordedVideoModel, userProfile!!)
                            }
                        }
                    }
                })
        )
    }

    /**
     * The dialog reports the new follow state back, and the header follow view is updated from it.
     */
    private fun callFollowUnFollowDialog(){
        val broadcasterId = recordedVideoModel!!.nBroadcasterID
        val userName = recordedVideoModel.sUserName
        val avatar = recordedVideoModel.sAvatarFileName ?:""
        val bio = recordedVideoModel.sBio ?:""
        val listener = object :FollowUnfollowDialog.FollowUnfollowClickListener{
            override fun followUnfollow(isFollowing: Boolean) {
                vBroadcasterFollow.setIsFollowing(isFollowing)
            }
        }
        val dialog = FollowUnfollowDialog(broadcasterId, userName, avatar, bio, listener)
        dialog.show(supportFragmentManager,"followUnfollow")
    }

    /**
     * Result code 602 comes back from the paywall opened by callSubscriptionPage; the request code
     * is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("Subscription","Subscription onActivityResult0")
        if(resultCode == 602){
            // The main player goes back to the start before the outcome is read, so even a
            // successful subscription resumes from 0.
            exoPlayer!!.seekTo(0L)
            if (data != null) {
                val isSuccess = data.getBooleanExtra("Subscribe_Success",false)
                Log.d("Subscription","Subscription onActivityResult1")
                // On success the subscription flag is set, which stops further paywall checks, and
                // the user profile is refreshed. On failure the activity ends with code 602 and
                // OnBack_Press set to true.
                if(isSuccess){
                    exoPlayer?.playWhenReady = true
                    exoPlayerSub?.playWhenReady = true
                    isSubscriptionActive = true
                    setUpGetUserApi()
                    Log.d("Subscription","Subscription onActivityResult2")
                }
                else{
                    //Finish activity
                    val intent = Intent()
                    // The caller receives result 602 with this flag when the user leaves the
                    // paywall without subscribing.
                    intent.putExtra("OnBack_Press",true)
                    setResult(602, intent)
                    finish()
                }
            }
        }
    }

    fun callSwipeRight(){
        // The current video is stopped before the index changes. At the first video nothing is
        // stopped or restarted.
        if (currentVideoPosition > 0){
            stopRecordedVideoData()
            currentVideoPosition--
            recordedVideoModel = recordedVideoModelList[currentVideoPosition]
            // Reuses the existing player; createPlayerAndPlayVideo only prepares a new media
            // source on it.
            createPlayerAndPlayVideo(recordedVideoModel)
        }
    }

    /**
     * Socket data for the current recording is stopped first. At the last video the index stays
     * where it is and the same recording is prepared again from the start.
     */
    fun callSwipeLeft(){
        stopRecordedVideoData()
        if (currentVideoPosition <recordedVideoModelList.size-1 ){
            currentVideoPosition++
            recordedVideoModel = recordedVideoModelList[currentVideoPosition]
            createPlayerAndPlayVideo(recordedVideoModel)
        }
        else{
            createPlayerAndPlayVideo(recordedVideoModel)
        }

    }

    /**
     * The channel name is built from the viewer's user ID; the same name is used for the listener,
     * for data requests and for turning the listener off.
     */
    private fun initSocketListener(){
        if(userProfile != null) {
            socketChannelName = "unlocked_recorded_video_screen_" + userProfile!!.nUserID
            initRecordedVideoListener(socketChannelName ?: "")
        }
    }

    /**
     * Asks the socket manager to start sending data for the recording now in recordedVideoModel;
     * called each time a recording is prepared.
     */
    private fun initRecordedVideoData(){
        if(userProfile != null){
            socketChannelName = "unlocked_recorded_video_screen_" + userProfile!!.nUserID
            SocketManager.initRecordedVideoData(recordedVideoModel, socketChannelName ?: "", userProfile!!)
        }
    }



    /**
     * Resets the counters and chat lists, requests socket data and records the visit, then builds
     * a media source for the CDN URL. When the URL is empty only the reset and the socket request
     * happen.
     */
    fun createPlayerAndPlayVideo(recordedVideoModel: RecordedVideoModel) {
        callListAndCountValueInit()
        initRecordedVideoData()
        UnlockedAnalytics.videoPlaybackVisit(recordedVideoModel.nBroadcastSessionID)
        if (recordedVideoModel.sVideoCdnUrl.length > 0) {
            val videoURI = Uri.parse(recordedVideoModel.sVideoCdnUrl)
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(BANDWIDTH_METER)
            val selector = DefaultTrackSelector(videoTrackSelectionFactory)
            eventLogger = EventLogger(selector)
            val renderersFactory =
                DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
            // The player is created once and reused for later recordings. The listener drives the
            // button state and the advance at the end of a video.
            if (exoPlayer == null) {
                exoPlayer = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, selector)
                exoPlayer!!.addListener(PlayerEventListener())
            }
            // Dim the previous / next buttons when there is no video in that direction
            if (currentVideoPosition > 0) {
                ivExoPrevious.setAlpha(1.0f)
            } else {
                ivExoPrevious.setAlpha(0.4f)
            }
            if (currentVideoPosition < recordedVideoModelList.size - 1) {
                ivNext.setAlpha(1.0f)
            } else {
                ivNext.setAlpha(0.4f)
            }
            // A show timeout of 0 keeps the controller on screen, and touches do not hide it, so
            // the custom buttons stay visible.
            exoPlayer!!.playWhenReady = true
            exoPlayerView.setPlayer(exoPlayer)
            exoPlayerView.setControllerAutoShow(false)
            exoPlayerView.showController()
            exoPlayerView.setControllerShowTimeoutMs(0)
            exoPlayerView.setControllerHideOnTouch(false)
            // mediaDataSourceFactory must be set before buildMediaSource, which reads the field;
            // the secondary player overwrites the same field with its own factory.
            mediaDataSourceFactory = buildDataSourceFactory(true)
            if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER)
            }
            val mediaSource = buildMediaSource(videoURI, null)
            // When the video's aspect ratio is known, the resize mode is chosen from the video's
            // width and height and the current configuration.
            exoPlayerView.setAspectRatioListener { targetAspectRatio, naturalAspectRatio, aspectRatioMismatch ->
                Log.d(
                    "setAspectRatioListener",
                    "setAspectRatioListener : $targetAspectRatio , $naturalAspectRatio , $aspectRatioMismatch"
                )
                val height = exoPlayer?.videoFormat?.height
                val width = exoPlayer?.videoFormat?.width
                exoPlayer?.videoFormat?.bitrate
                exoPlayer?.videoFormat?.frameRate
                if (width != null && height != null) {
                    Log.d("orientation", "setExoplayerResizeMode")
                    setExoplayerResizeMode(resources.configuration, width, height)
                }
            }
            // Preparing replaces any media source from the previous recording; seekTo(0) starts
            // the new one at the beginning.
            exoPlayer!!.prepare(mediaSource)
            exoPlayer!!.seekTo(0L)
        }
    }

    /**
     * Builds a data source that sends the intent cookies on every HTTP request. Example: a map of
     * a to 1 and b to 2 gives "a=1;b=2;", in the map's iteration order.
     */
    private fun buildDataSourceFactory(useBandwidthMeter: Boolean): DataSource.Factory {
        val cookieStr = StringBuilder()
        for ((key, value1) in cookieHashmap) {
            cookieStr.append(key + "=" + value1 + ";")
        }
        val dsf = DefaultHttpDataSourceFactory(
            Util.getUserAgent(this, "ExoPlayerDemo"),
            if (useBandwidthMeter) BANDWIDTH_METER else null
        )
        // The header is set as a default request property, so every request made through this
        // factory carries it, not only the first one.
        dsf.defaultRequestProperties.set("Cookie", cookieStr.toString())
        return DefaultDataSourceFactory(
            this,
            if (useBandwidthMeter) BANDWIDTH_METER else null,
            dsf
        )
    }

    /**
     * Plays a member clip in the small card view from seekPosition in ms. No controller is shown
     * and the player is created once; a missing or empty URL does nothing.
     */
    fun createPlayerAndPlaySecondaryVideo(memberVideoModel: MemberVideoModel, seekPosition: Long) {
        if (memberVideoModel.sVideoCdnUrl != null && memberVideoModel.sVideoCdnUrl!!.length > 0) {
            val videoURI = Uri.parse(memberVideoModel.sVideoCdnUrl)
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(BANDWIDTH_METER)
            val selector = DefaultTrackSelector(videoTrackSelectionFactory)
            val renderersFactory =
                DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
            if (exoPlayerSub == null) {
                exoPlayerSub = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, selector)
                exoPlayerSub!!.addListener(PlayerEventListenerSecondary())
            }
            exoPlayerSub!!.playWhenReady = true
            exoPlayerSubView.setPlayer(exoPlayerSub)
            exoPlayerSubView.setControllerAutoShow(false)
            exoPlayerSubView.setUseController(false)
            // This overwrites the shared factory field, which buildMediaSource then uses for the
            // member clip.
            mediaDataSourceFactory = buildDataSourceFactorySecondary(true)
            if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER)
            }
            val mediaSource = buildMediaSource(videoURI, null)
            exoPlayerSub!!.prepare(mediaSource)
            // 0 when started by a tick; after a scrub it is the offset from findSeekPosition.
            exoPlayerSub!!.seekTo(seekPosition)
        }
    }

    private fun buildDataSourceFactorySecondary(useBandwidthMeter: Boolean): DataSource.Factory {
        val cookieStr = StringBuilder()
        for ((key, value1) in cookieHashmap) {
            cookieStr.append(key + "=" + value1 + ";")
        }
        val dsf = DefaultHttpDataSourceFactory(
            Util.getUserAgent(this, "ExoPlayerDemo"),
            if (useBandwidthMeter) BANDWIDTH_METER else null
        )
        dsf.defaultRequestProperties.set("Cookie", cookieStr.toString())
        return DefaultDataSourceFactory(
            this,
            if (useBandwidthMeter) BANDWIDTH_METER else null,
            dsf
        )
    }

    /**
     * Releases the main player and then the secondary one, clears the references so they are
     * recreated on demand, and marks the release for handleGetRecordVideoResponse.
     */
    private fun releasePlayer() {
        isReleasePlayerCalled = true
        if (exoPlayer != null) {
            shouldAutoPlay = exoPlayer!!.playWhenReady
            exoPlayer!!.release()
        }
        exoPlayer = null
        trackSelector = null
        eventLogger = null
        releaseSubPlayer()
    }

    /**
     * Also called on its own when the host time leaves every member clip window; the main player
     * keeps running.
     */
    private fun releaseSubPlayer() {
        isReleasePlayerCalled = true
        if (exoPlayerSub != null) {
            shouldAutoPlay = exoPlayerSub!!.playWhenReady
            exoPlayerSub!!.release()
        }
        exoPlayerSub = null
    }

    /**
     * Records the exit and stops the socket data before turning the listener off, then releases
     * the players and finishes.
     */
    private fun stopSocketAndReleasePlayer() {
        UnlockedAnalytics.videoPlaybackLeave(recordedVideoModel.nBroadcastSessionID)
        stopRecordedVideoData()
        socketChannelName?.let { SocketManager.setChannelListenerOFF(it) }
        releasePlayer()
        finish()
    }

    /**
     * The type is inferred from the URI's extension unless an override is given: .mpd gives DASH,
     * .ism gives SmoothStreaming, .m3u8 gives HLS, and anything else is a progressive stream.
     */
    private fun buildMediaSource(uri: Uri, overrideExtension: String?): MediaSource {
        val type = if (TextUtils.isEmpty(overrideExtension)) Util.inferContentType(uri) else Util.inferContentType(
            "." + overrideExtension!!
        )
        return when (type) {
            C.TYPE_DASH -> {
                val dashChunkSourceFactory = DefaultDashChunkSource.Factory(mediaDataSourceFactory)
                // DASH and SmoothStreaming fetch chunks through the metered factory and manifests
                // through a factory without the bandwidth meter.
                DashMediaSource.Factory(dashChunkSourceFactory, buildDataSourceFactory(false))
                    .createMediaSource(uri)
            }
            C.TYPE_SS -> {
                val ssChunkSourceFactory = DefaultSsChunkSource.Factory(mediaDataSourceFactory)
                SsMediaSource.Factory(ssChunkSourceFactory, buildDataSourceFactory(false))
                    .createMediaSource(uri)
            }
            C.TYPE_HLS -> HlsMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(uri)
            C.TYPE_OTHER -> ExtractorMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(uri)
            else -> {
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    /**
     * Registers a listener object bound to this activity on the channel; socket events reach the
     * handle methods below through it.
     */
    private fun initRecordedVideoListener(socketchannelName: String) {
        SocketManager.setChannelListenerON(socketchannelName, RecordedVideoSocketListener(this))
    }

    /**
     * Replaces the gift totals with the socket list and rebuilds the top three. It then links each
     * top gifter to their latest chat message, adds gift sums to chat rows and shows the star
     * total.
     */
    fun handleStarTransation(result: String) {
        val type = StarTransactionListType().getType()
        val giftTransactionList = Gson().fromJson<Any>(result, type) as MutableList<RecordedVideoGiftTransactionModel>
        totalGiftTransactionModelList = giftTransactionList


        // Example: sums 50, 10, 30 and 20 are sorted to 50, 30, 20, 10 and the first three are
        // kept; three or fewer entries are copied as they are.
        if (totalGiftTransactionModelList.size > 3) {
            sortGiftListAndAddFirstThreeItems(totalGiftTransactionModelList)
        } else {
            giftTransactionModelList.clear()
            giftTransactionModelList.addAll(totalGiftTransactionModelList)
        }

        addLatestMessageToGiftList()
        addLatestGiftToMessageList()

        // The star count is the sum of nSum over all senders, not only the top three.
        var stars = 0
        for (data in totalGiftTransactionModelList) {
            stars += data.nSum
        }

        // The parsing above runs on the calling thread; only the count update and the list handoff
        // are posted to the UI thread.
        runOnUiThread(StarTransactionCountRunnable(stars, this, giftTransactionList))
    }

    /**
     * Queues an incoming gift on the UI thread. The animation starts only when the queue was
     * empty; otherwise the running animation chain reaches the gift later.
     */
    fun handleLastGift(result: String) {
        val type = LastGiftTypeToken().getType()
        val giftTransactionModel = Gson().fromJson<Any>(result, type) as GiftTransactionModel

        runOnUiThread {
            if (giftsReceived.isEmpty()) {
                giftsReceived.add(giftTransactionModel)
                handleGiftAnimation(giftTransactionModel)
            } else {
                giftsReceived.add(giftTransactionModel)
            }
        }
    }

    /**
     * Fills the gift banner from the model, slides it in, and after the display time removes the
     * head of the queue and shows the next gift, if any.
     */
    private fun handleGiftAnimation(giftTransactionModel: GiftTransactionModel) {
        // Set Gift Image
        val giftImageUri = Uri.parse(giftTransactionModel.sStarTypeImageName ?: "")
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
        // Amounts in the queue become Ints, and a null amount counts as 5. Their maximum and the
        // queue length are passed to the display-time calculation.
        val intList = giftsReceived.map { it.nAmount?.toInt() ?: 5 }
        val giftDisplayTime = GiftTransactionHelper.calculateDisplayTime(giftTransactionModel.nAmount, intList.max(), giftsReceived.size)

        // Start Animation
        setSlideinRightAnimation(clGiftAnimate,giftDisplayTime)

        val handler = Handler()

        // Show the next queued gift once this one has been displayed
        handler.postDelayed({
            // The gift just shown is the queue head, so it is removed before the next head is
            // started.
            giftsReceived.removeAt(0)

            if (giftsReceived.size > 0) {
                handleGiftAnimation(giftsReceived.first())
            }

        }, ((giftDisplayTime + 1) * 1000).toLong())
    }

    /**
     * Slides the view in from the right over 250 ms without repeating. The listener receives the
     * display time and handles the rest of the banner's life.
     */
    fun setSlideinRightAnimation(view: View,displayTime : Double) {
        val animator = SlideInRightAnimator().setTarget(view)
                .setDuration(250)
                .setRepeatMode(-1)
                .setRepeatTimes(0)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setStartDelay(0)
                .addAnimatorListener(SlideInRightAnimatorListener(view,displayTime))
        animator.start()
    }

    /**
     * Adds the message to the chat and then re-links the pinned gifters, so that a gifter's newest
     * message shows under their pinned row.
     */
    fun handleMessage(result: String) {
        val type = MessageTypeToken().getType()
        val socketMessageModel = Gson().fromJson<SocketMessageModel>(result, type)
        if (socketMessageModel != null) {
            handleMessageFromSocket(socketMessageModel)
            addLatestMessageToGiftList()
        }
    }

    /**
     * Copies the sender's gift total onto the message when the sender appears in the gift list. An
     * item is added unless its ID equals the last item's ID.
     */
    fun handleMessageFromSocket(socketMessageModel: SocketMessageModel) {
        val recordedMessageModel = RecordedMessageModel()
        for (stars in totalGiftTransactionModelList) {
            if (socketMessageModel.sSendbirdUserID?.toInt() == stars.userID) {
                recordedMessageModel.nSum = stars.nSum
            }
        }
        recordedMessageModel.socketMessageModel = socketMessageModel

        var messageRecentPos = recordedMessageRecyclerAdapter.itemCount - 1

        if (recordedMessageRecyclerAdapter.itemCount > 0) {
            val recentItem = recordedMessageRecyclerAdapter.adapterMessageList.get(messageRecentPos)
            // Only the most recent item is compared, so a repeat of the latest message is skipped
            // but an older duplicate is not.
            if (recentItem.socketMessageModel?.lMessageID != recordedMessageModel.socketMessageModel?.lMessageID) {
                recordedMessageRecyclerAdapter.addMessageItem(recordedMessageModel)
                val layoutManager = rvLiveMessage.layoutManager as LinearLayoutManager
                // Auto-scroll happens only if the previous last item was visible, so a user
                // reading older messages is not pulled down.
                if (messageRecentPos == layoutManager.findLastVisibleItemPosition()) {
                    chatScrollSubject.onNext(0)
                }

            }
        } else {
            recordedMessageRecyclerAdapter.addMessageItem(recordedMessageModel)
        }
    }

    /**
     * The counter is increased on the calling thread. Every thousandth like, for example the
     * 1000th or the 2000th, plays the heart rain; every other like shows a single heart.
     */
    fun handleLike(result: String) {
        likeCount += 1
        runOnUiThread { tvLikeCount.text = String.format("%d", likeCount) }

        if (likeCount % 1000 == 0 && likeCount != 0) {
            createRainAnimation(llMainHead)
        } else {
            handleLikeAnim(ivLike)
        }

    }

    /**
     * Wraps each non-null bulk entry in a chat row without a gift sum and hands the whole list to
     * the UI thread in one runnable.
     */
    private fun handleBulkMessage(result: String) {
        val type = BulkMessageTypeToken().getType()
        val socketMessageModel = Gson().fromJson<MutableList<BulkSocketMessageModel?>>(result, type)
        if (socketMessageModel != null) {
            val recordedMessageModelList = ArrayList<RecordedMessageModel>()
            for (bulkMessageModel in socketMessageModel) {
                if (bulkMessageModel != null) {
                    val recordedMessageModel = RecordedMessageModel()
                    recordedMessageModel.socketMessageModel = bulkMessageModel.socketMessageModel
                    recordedMessageModelList.add(recordedMessageModel)
                }
            }
            runOnUiThread(BulkMessageRunnable(recordedMessageModelList, this))
        }
    }

    /**
     * Rebuilds only the top-three pinned list; unlike handleStarTransation it leaves the full gift
     * list and the star count unchanged.
     */
    private fun handleBulkStarTransaction(result: String) {
        val type = BulkStarTransactionListType().getType()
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
        if (jsonObj.has("gifts")) {
            val gifts = jsonObj.getString("gifts")
            runOnUiThread(java.lang.Runnable {
                tvStarCount.text = gifts
            })
        }
        if (jsonObj.has("likes")) {
            likeCount = jsonObj.getInt("likes")
            runOnUiThread { tvLikeCount.text = String.format("%d", likeCount) }
        }
        if (jsonObj.has("bulk_messages")) {
            val bulkMessages = jsonObj["bulk_messages"].toString()
            handleBulkMessage(bulkMessages)
        }
        if (jsonObj.has("bulk_gifts")) {
            // getJSONArray requires bulk_gifts to be an array; any other type throws
            // JSONException.
            val bulkgifts = jsonObj.getJSONArray("bulk_gifts").toString()
            handleBulkStarTransaction(bulkgifts)
        }
    }

    /**
     * Called before each recording is prepared, so that counters and both chat lists start empty
     * for the new video.
     */
    private fun callListAndCountValueInit() {
        tvStarCount.text =String.format("%d",0)
        tvLikeCount.text =String.format("%d",0)
        recordedMessageRecyclerAdapter.clearMessageListListAndNotify()
        recordedPinnedMessageRecyclerAdapter.clearAndNotify()
    }

    private fun handleLikeAnim(heartView: View) {
        runOnUiThread{
            particleService.showSingleHeartAnimation(heartView)
        }
    }

    //@_____ Services ____________


    private fun callGetBlockedUserApi() {


        // Fetches the broadcaster's blocked users and caches them in preferences. The block sheets
        // read that cache to choose between Block and UnBlock.
        userProfile?.let {
            val userId = it.nUserID.toString()
            val userToken = it.sToken
            val broadcasterId = it.nBroadcasterID
            val getBlockedUserRequest = GetBlockedUserRequest(
                nBroadcasterID = broadcasterId,
                nUserID = userId.toInt()
            )
            val userSession: UserSessionModel = UserSessionUtils.getUserSession()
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
     * 200 stores the list, 201 and 500 show the generic warning, and any other code does the same;
     * the busy animation is hidden in every branch.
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
     * Deletes a chat message on the server by its ID. The caller has already removed the row, so a
     * failure only shows a warning.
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
                        userId = userId.toInt(),
                        platform = userSession.nPlatform,
                        deviceId = userSession.sDeviceID,
                        version = userSession.sVersion,
                        request = deleteMessageRequest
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

        if (response.code() != 200) {
            warnError()
        }


    }

    /**
     * Blocks a user for the current broadcast session and channel. The cached blocked list is
     * updated in the response handler, not fetched again.
     */
    private fun blockUser(blockedUserId: Int) {
        dialogService.showBusyAnimation()

        val nBroadcastSessionID = recordedVideoModel.nBroadcastSessionID
        val nBroadcasterID = recordedVideoModel.nBroadcasterID
        val sChannelName = recordedVideoModel.sChannelName

        val blockedUser = BlockUserRequest(
            nUserID = blockedUserId,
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
                        userId = userId.toInt(),
                        platform = userSession.nPlatform,
                        deviceId = userSession.sDeviceID,
                        version = userSession.sVersion,
                        request = blockedUser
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
     * Shared by block and unblock, with isBlocked telling which one it was. On 200 the cached
     * blocked list is changed to match, so the next sheet shows the right label.
     */
    fun handleBlockUserResponse(response: Response<MediaUploadResponse>,userID: Int,isBlocked: Boolean) {
        val blockedUserResponse  = response.body()

        when (response.code()) {
            200 -> {
                dialogService.hideBusyAnimation()
                if (isBlocked){
                    val broadcasterID = recordedVideoModel.nBroadcasterID
                    val broadcastSessionId = recordedVideoModel.nBroadcastSessionID
                    val getBlockedUser = GetBlockedUser(0, userID, broadcasterID, broadcastSessionId)
                    var updatedGetBlockedUserResponse = PreferencesUtils.getBlockedUserResponse()
                    if (updatedGetBlockedUserResponse != null) {
                        // With no cached response, a new one holding only this user is created and
                        // saved.
                        updatedGetBlockedUserResponse.getBlockedUserList.add(getBlockedUser)
                    }else{
                        val blockedUserList = ArrayList<GetBlockedUser>()
                        blockedUserList.add(getBlockedUser)
                        updatedGetBlockedUserResponse = GetBlockedUserResponse(blockedUserList)
                    }


                    PreferencesUtils.saveBlockedUserResponse(updatedGetBlockedUserResponse)
                }else{

                    // Unblock removes the first cached entry with this user ID; with no cache
                    // there is nothing to change.
                    val blockedUserResponse = PreferencesUtils.getBlockedUserResponse()
                    if (blockedUserResponse != null) {
                        val updatedGetBlockedUserResponse =
                            findUserInBlockListAndDelete(userID, blockedUserResponse)
                        PreferencesUtils.saveBlockedUserResponse(updatedGetBlockedUserResponse)
                    }
                }
            }
            // A 201 carries a server message and an optional title; "Ups!" is used when the title
            // is missing.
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



    /**
     * Removes a user from the broadcaster's blocked list. The busy animation starts even when
     * there is no profile, in which case the method returns before the request.
     */
    fun callUnBlockUserApi(userID: Int) {
        dialogService.showBusyAnimation()

        val unBlockUserRequest = UnBlockUserRequest(nUserID = userID, nBroadcasterID = recordedVideoModel.nBroadcasterID)
        val userProfile = userProfile ?:return
        val userSession = UserSessionUtils.getUserSession()
        mCompositeDisposable.add(
            RetrofitClient.create()
                .unBlockUser(
                    token = userProfile.sToken,
                    userId = userProfile.nUserID,
                    platform = userSession.nPlatform,
                    deviceId = userSession.sDeviceID,
                    version = userSession.sVersion,
                    request =  unBlockUserRequest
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
     * Requests every recording of the current broadcaster; the player for the current recording is
     * created only from this request's response.
     */
    private fun callGetAllRecordVideoOfCurrentBroadcasterApi(showProgress: Boolean) {
        if(showProgress)
            dialogService.showBusyAnimation()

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
                    request = video
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response: Response<GetRecordedVideoResponse> ->  handleGetRecordVideoResponse(response) },
                    { error: Throwable -> handleError(error)}
                )
        )

    }

    /**
     * On 200 the other recordings are appended, leaving out the one already first in the list, and
     * playback of the current recording starts unless the player was released meanwhile.
     */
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
                        if(!isReleasePlayerCalled)
                            createPlayerAndPlayVideo(recordedVideoModel)
                    }else
                        warnError()
                } else warnError()
            }

            201 -> {
                getDialogService().hideBusyAnimation()
                if(responseBody == null || responseBody.sMessage == null) warnError()
                else getDialogService().showWarning(responseBody.sTitle ?: "Ups!", responseBody.sMessage, getString(R.string.ok_text))
            }

            500 -> {

                getDialogService().hideBusyAnimation()
                try {
                    val jsonData = response.errorBody()?.string()
                    val errorCode = JsonParser().parse(jsonData).asJsonObject["code"].asString
                    val apiMessage = JsonParser().parse(jsonData).asJsonObject["message"].asString

                    val userProfile = userService.userProfile
                    // An invalid_token code, or no stored profile, deletes the stored profile and
                    // shows the server's message.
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

    /**
     * Sets isSubscriptionActive from the server. Until it answers the flag stays false, so an
     * early paywall check can still stop playback.
     */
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
                    request =  isSubscribeRequest
                ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response: Response<MediaUploadResponse> ->  handleIsSubscribedResponse(response) },
                    { error: Throwable -> handleError(error)}
                )

        )
    }
    /**
     * Only 200 counts as subscribed. Every other code pauses both players and updates the buttons;
     * 500 shows the server's text and finishes the activity when dismissed.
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
                    val message = JsonParser().parse(jsonData).asJsonObject["message"].asString
                    val title = JsonParser().parse(jsonData).asJsonObject["title"].asString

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

    /**
     * Converts the displayed position text with MiscUtils into the value sent to the socket,
     * together with the start time, channel and session of the current recording.
     */
    fun callSocketSync(currentVideoTime: String) {
        val currVideoTimeSecondVersion = MiscUtils.stringToSecondFormat(currentVideoTime)
        
        val currentUserProfile = this.userProfile?:return
        SocketManager.syncPlayingVideoCurrentTime(
            currentUserProfile.nUserID,
            currVideoTimeSecondVersion,
            recordedVideoModel.sStartTime,
            socketChannelName,
            recordedVideoModel.nBroadcastSessionID
        )

    }

    /**
     * Deletes the recording on the server; the response handler ends the activity with the result.
     */
    private fun callDeleteVideoApi(recordedVideoModel: RecordedVideoModel, userInfo: UserProfile) {

        dialogService.showBusyAnimation()

        val deleteVideoRequestModel = DeleteBroadcasterVideoRequest(
            recordedVideoModel.nRecordedVideoID,
            userInfo.nUserID
        )
        val userSession = UserSessionUtils.getUserSession()
        val api = RetrofitClient.create()
        val observable: Observable<Response<GetDeleteRecordedVideoResponse>> = api.deleteBroadcasterVideo(
            userInfo.sToken,
            userInfo.nUserID,
            userSession.nPlatform,
            userSession.sDeviceID,
            userSession.sVersion,
            deleteVideoRequestModel
        ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

        mCompositeDisposable.add(
            observable.subscribe(
                this::handleDeleteVideoResponse,
                this::handleError
            )
        )
    }

    private fun handleDeleteVideoResponse(
        response: Response<GetDeleteRecordedVideoResponse>
    ) {
        val getFollowingResponse = response.body()
        when (response.code()) {
            200 -> {
                dialogService.hideBusyAnimation()
                val replaceVideoModel = getFollowingResponse?.recordedVideoModel
                val intent = Intent()
                // The caller gets the deleted recording and the replacement the server returned,
                // which may be null, under result code GOTO_RECORDEDVIDEOPLAY_ACTIVITY.
                intent.putExtra("Replace_Record_Video",  replaceVideoModel as Serializable?)
                intent.putExtra("Delete_Record_Video", recordedVideoModel as Serializable)
                setResult(ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY, intent)
                finish()
            }
            201 -> {
                dialogService.hideBusyAnimation()
                if (getFollowingResponse?.sMessage != null) {
                    val title = getFollowingResponse.sTitle ?: "Ups!"
                    dialogService.showWarning(title, getFollowingResponse.sMessage,
                        getString(R.string.ok_text)
                    )
                } else {
                    warnError()
                }
            }
            500 -> {
                dialogService.hideBusyAnimation()
                try {
                    var responseData: String? = null
                    val errorBody = response.errorBody()
                    if (errorBody != null) {
                        responseData = errorBody.string()
                    }
                    val jsonParser: JsonParser = JsonParser()
                    val code = jsonParser
                        .parse(responseData)
                        .asJsonObject.get("code").asString
                    val responseMsg = jsonParser.parse(responseData).asJsonObject.get("message")
                    val serverMessage = responseMsg.asString
                    val userProfileDetails = userService.userProfile
                    if (code == "invalid_token" || userProfileDetails == null) {
                        userService.deleteUserProfile()
                        if (serverMessage != null) {
                            dialogService.showWarning(
                                message = serverMessage
                            )
                        }
                    } else {
                        warnError()
                    }
                } catch (exception: Exception) {
                    warnError()
                }
            }
            else -> warnError()
        }
    }

    /**
     * Shared network failure handler: hides any busy animation and shows the generic warning.
     */
    fun handleError(error: Throwable) {
        dialogService.hideBusyAnimation()
        warnError()
    }

    /**
     * Deletes on the server when the row has a message ID, and always removes the row locally at
     * once, then re-links the pinned gifters because their latest message may be gone.
     */
    fun deleteMessage(messagePosition: Int) {
        val recordedMessageModel = recordedMessageRecyclerAdapter.adapterMessageList[messagePosition]
        recordedMessageModel.socketMessageModel?.lMessageID?.let {
            deleteMessage(it)
        }

        recordedMessageRecyclerAdapter.removeMessageItem(messagePosition)
        recordedMessageRecyclerAdapter.notifyItemRemoved(messagePosition)

        addLatestMessageToGiftList()
    }

    /**
     * Returns true when any cached entry has this user ID; the list is scanned from the start.
     */
    fun findUserInBlockList(
        userID: Int,
        getBlockedUserResponse: GetBlockedUserResponse
    ): Boolean {

        val userBlockedList = getBlockedUserResponse.getBlockedUserList
        for (user in userBlockedList) {
            if (user.nUserID == userID) {
                return true
            }
        }

        return false
    }

    /**
     * Shows one action in the bottom sheet: UnBlock for a blocked user, Block otherwise. Tapping
     * it starts the request and closes the sheet.
     */
    fun showBlockUnBlockUserDialog(userID: Int, userName: String, isBlockedUser: Boolean) {

        val contentView = layoutInflater.inflate(R.layout.bottom_sheet, null)
        val mBottomSheetDialog = BottomSheetDialog(this@PlayRecordedVideoActivity, R.style.SheetDialog)
        mBottomSheetDialog.setContentView(contentView)

        // set text
        contentView.findViewById<TextView>(R.id.tv_action)
            .apply {
                if (isBlockedUser) {
                    text = String.format("UnBlock %s", userName)
                } else {
                    text = String.format("Block %s", userName)
                }

                setOnClickListener {
                    if (isBlockedUser) {
                        callUnBlockUserApi(userID)
                    } else {
                        blockUser(userID)
                    }
                    mBottomSheetDialog.dismiss()
                }
            }

        contentView.findViewById<TextView>(R.id.tv_cancel)
            .apply {
                setOnClickListener { mBottomSheetDialog.dismiss() }
            }

        mBottomSheetDialog.show()
    }

    /**
     * Removes the first entry with this ID from the list inside the given response and returns
     * that same object. The loop stops right after the removal, so the iterator does not move past
     * the changed list.
     */
    fun findUserInBlockListAndDelete(
        userID: Int,
        getBlockedUserResponse: GetBlockedUserResponse
    ): GetBlockedUserResponse {

        val userBlockedList = getBlockedUserResponse.getBlockedUserList
        var index = 0
        for (user in userBlockedList) {
            if (user.nUserID == userID) {
                userBlockedList.removeAt(index)
                break
            }
            index++
        }

        return getBlockedUserResponse
    }

    /**
     * Same bottom sheet layout as the block dialog, with a single delete action that closes the
     * sheet before calling the API.
     */
    private fun showDeleteVideoDialog(recordedVideoModel: RecordedVideoModel, userProfile: UserProfile) {

        val contentView = layoutInflater.inflate(R.layout.bottom_sheet, null)
        val mBottomSheetDialog = BottomSheetDialog(this@PlayRecordedVideoActivity, R.style.SheetDialog)
        mBottomSheetDialog.setContentView(contentView)

        // set text
        contentView.findViewById<TextView>(R.id.tv_action)
            .apply {
                text = String.format("Delete your video")

                setOnClickListener {
                    mBottomSheetDialog.dismiss()
                    callDeleteVideoApi(recordedVideoModel, userProfile)
                }
            }

        contentView.findViewById<TextView>(R.id.tv_cancel)
            .apply {
                setOnClickListener { mBottomSheetDialog.dismiss() }
            }

        mBottomSheetDialog.show()
    }

    /**
     * Keeps the three entries with the highest nSum; ties keep their input order because the sort
     * is stable.
     */
    private fun sortGiftListAndAddFirstThreeItems(
        giftTransactionList: List<RecordedVideoGiftTransactionModel>
    ) {
        // clear any items from the previous list
        giftTransactionModelList.clear()

        val newList: List<RecordedVideoGiftTransactionModel> = giftTransactionList.sortedWith(compareByDescending { it.nSum })
        // add the first three items
        giftTransactionModelList.addAll(newList.take(3))
    }

    /**
     * Gives each pinned gifter the socket message of their newest chat line, or null when they
     * have none, then hands the list to the pinned adapter on the UI thread.
     */
    private fun addLatestMessageToGiftList() {
        // The adapter's list is copied and reversed, so the first match for a sender is their
        // newest message, and the loop does not iterate the adapter's own list.
        val threadSafeAdapterMessageList = recordedMessageRecyclerAdapter.adapterMessageList.toMutableList().reversed()
        for (giftTransaction in giftTransactionModelList) {

            val adapterMessageList: MutableList<RecordedMessageModel> = mutableListOf()
            for (message in threadSafeAdapterMessageList) {
                var isMatch = message.socketMessageModel?.sSendbirdUserID
                    ?.takeIf { it.toInt() == giftTransaction.userID } != null

                if (isMatch) {
                    adapterMessageList.add(message)
                }
            }

            if (adapterMessageList.isNotEmpty()) {
                giftTransaction.socketMessageModel = adapterMessageList[0].socketMessageModel
            } else {
                giftTransaction.socketMessageModel = null
            }
        }

        runOnUiThread {
            recordedPinnedMessageRecyclerAdapter.addGiftTransactionModelList(giftTransactionModelList)
        }
    }

    /**
     * Writes each gifter's total onto every chat row they sent, over a copy of the list, then
     * redraws the chat on the UI thread.
     */
    private fun addLatestGiftToMessageList() {
        val threadSafeAdapterMessageList = recordedMessageRecyclerAdapter.adapterMessageList.toMutableList()
        for (giftTransaction in totalGiftTransactionModelList) {
            for (message in threadSafeAdapterMessageList) {
                message.socketMessageModel?.sSendbirdUserID
                    ?.takeIf { it.toInt() == giftTransaction.userID }
                    ?.let {
                        message.nSum = giftTransaction.nSum
                    }
            }
        }

        runOnUiThread {
            recordedMessageRecyclerAdapter.notifyDataSetChanged()
        }
    }

    /*
     *  Call send seek synchronization socket method
     */
    fun callSeekSync(currentVideoTime: String) {
        // The scrubbed position text is converted the same way as in callSocketSync before the
        // seek is sent.
        val duration = MiscUtils.stringToSecondFormat(currentVideoTime)

        userProfile?.let {
            SocketManager.recordVideoSeek(it.nUserID, duration, recordedVideoModel.sStartTime, socketChannelName, recordedVideoModel.nBroadcastSessionID)
        }
    }

    /*
     * Stop Recorded Video data emit
     */
    fun stopRecordedVideoData() {

        // Tells the socket to stop sending data for the recording in recordedVideoModel, so it
        // must run before that field changes.
        userProfile?.let {
            SocketManager.stopRecordedVideoData(it.nUserID, recordedVideoModel.nRecordedVideoID)
        }
    }

    /*
     * Get Public USer
     */
    fun getPublicUser(userid : Int) {

        // Loads another user's public profile and shows it in a bio dialog; a missing token is
        // sent as an empty string.
        var request = PublicUserRequest(userid)

        userProfile?.let {
            val userSession = UserSessionUtils.getUserSession()
            val rri = RetrofitClient.create()
            val observable = rri.publicUser(it.sToken ?: "", it.nUserID,userSession.nPlatform,userSession.sDeviceID,userSession.sVersion,request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            val subscribe = observable.subscribe(::handlePublicUserResponse, ::handlePublicUserError)
            mCompositeDisposable.add(subscribe)

        }
    }
    /*
 *  Handling public user response
 */
    fun handlePublicUserResponse(response: retrofit2.Response<PublicUserResponse>) {

        // On 200 the bio dialog uses fallbacks for a missing name or description; a body or
        // profile that is null ends the method without any message.
        when (response.code()) {

            200 -> {
                val logoutResponse = response.body()
                val userProfile = logoutResponse?.userProfile
                if (logoutResponse == null || userProfile == null) {
                    return
                }


                val userName = userProfile.sUserName ?: "Mysterious"
                val description = userProfile.sDescription ?: "Hi! My username is ${userName} and I'm boring because I didn't set a bio. \uD83D\uDE02"
                val sAvatarFileName  = userProfile.sAvatarFileName
                dialogService.showBioDialog(userName,description, sAvatarFileName ?: "")



            }
            201 -> {

                dialogService.hideBusyAnimation()
                val body = response.body()
                if (body != null) {
                    warnError()
                }
            }
            500 -> {

                try {
                    val strResponse = response.errorBody()?.string()

                    val jsonObject = JsonParser().parse(strResponse)
                    val code = jsonObject.asJsonObject.get("code").asString

                    val json = JsonParser().parse(strResponse)
                    val message = json.asJsonObject.get("message").asString

                    message?.let {
                        dialogService.showWarning(message = it)
                    }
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
    //Handling Error

    fun handlePublicUserError(error: Throwable) {
        dialogService.hideBusyAnimation()
        warnError()
    }
    /**
     * Generic error dialog used by all handlers above; dismissing it does nothing else.
     */
    fun warnError() {
        dialogService.showWarningWithAction(
                message = getString(R.string.generic_unknownserver_error),
                actionText = getString(R.string.ok_text),
                headmessage = "Uh Oh! \uD83D\uDE14",
                onDismiss = { })
    }

    /*
     * call Subscription Paywall Activity
     */
    private fun callSubscriptionPage() {

        exoPlayer?.playWhenReady = false
        // Pauses the main player and opens the paywall with request code 602; its result comes
        // back to onActivityResult.
        startActivityForResult<SubscriptionPaywallActivity>(602, "Broadcaster_sessionID" to recordedVideoModel.nBroadcastSessionID)
    }

    /*
     * Check And Play secondary Video
     */
    private fun checkAndPlaySecondaryVideo(hostTime: Long) {

        // On each tick, finds the member clip whose window holds hostTime. A new clip starts from
        // 0 only when none is flagged as playing; when no window matches, the card is hidden and
        // the secondary player released.
        recordedVideoModel.member_videos?.let {
            try {


                // Window ends are inclusive. Example: a clip from "10000.2" to "20000" matches a
                // host time of 10000 through 20000.
                currentMemberVideo = it.find { question ->
                    question.sStartTime.toDouble().roundToLong() <= hostTime && question.sEndTime.toDouble().roundToLong() >= hostTime
                }

                currentMemberVideo?.let {
                    if (!isSecondaryVideoPlay) {
                        isSecondaryVideoPlay = true

                        cardView.visibility = View.VISIBLE
                        exoPlayerSubView.visibility = View.VISIBLE

                        createPlayerAndPlaySecondaryVideo(it, 0)
                        currentPlayingMemberVideo = currentMemberVideo

                    }
                } ?: {
                    // The let block returns Unit when a clip is found, so this lambda runs only
                    // when currentMemberVideo is null.
                    isSecondaryVideoPlay = false
                    cardView.visibility = View.INVISIBLE
                    exoPlayerSubView.visibility = View.INVISIBLE


                    releaseSubPlayer()
                }()
            } catch (e: Exception) {

                e.printStackTrace()
            }
        }
    }

    /*
     * Check Current Video And Seek Position
     */
    fun checkCurrentVideoAndSeekPosition() {

        // Run after a scrub: recomputes hostTime from the new position, and either seeks the
        // secondary player within the same clip or loads the clip found at the new time.
        var currentPlayerPosition: Long? = exoPlayer?.contentPosition

        currentPlayerPosition?.let {
            hostTime = it + recordedVideoModel.sStartTime.toDouble().roundToLong()


            recordedVideoModel.member_videos?.let {
                try {


                    currentMemberVideo = it.find { question ->
                        question.sStartTime.toDouble().roundToLong() <= hostTime && question.sEndTime.toDouble().roundToLong() >= hostTime
                    }

                    currentMemberVideo?.let {
                        val seekPosition: Long = findSeekPosition()
                        // The same clip is recognised by an equal sStartTime; the existing player
                        // is then seeked rather than prepared again.
                        if (currentPlayingMemberVideo != null && currentPlayingMemberVideo?.sStartTime.equals(it.sStartTime)) {

                            isSecondaryVideoPlay = true

                            cardView.visibility = View.VISIBLE
                            exoPlayerSubView.visibility = View.VISIBLE


                            exoPlayerSub?.seekTo(seekPosition)
                            exoPlayerSub?.playWhenReady = true

                            currentPlayingMemberVideo = currentMemberVideo

                        } else {

                            isSecondaryVideoPlay = true

                            cardView.visibility = View.VISIBLE
                            exoPlayerSubView.visibility = View.VISIBLE

                            createPlayerAndPlaySecondaryVideo(it, seekPosition)

                            currentPlayingMemberVideo = currentMemberVideo
                        }
                    } ?: {
                        isSecondaryVideoPlay = false
                    }()
                } catch (e: Exception) {

                    e.printStackTrace()
                }
            }

        }
    }

    /*
     * Find seek position
     */
    fun findSeekPosition(): Long {
        // Returns the offset into the current member clip at hostTime, or 0 when there is no clip
        // or when the offset is larger than the clip's length.
        var sStartTime: Long = 0
        var sEndTime: Long = 0
        var sTimeDiff: Long = 0

        var currentPosition: Long = 0


        currentMemberVideo?.let {
            sStartTime = it.sStartTime.toDouble().roundToLong()
            sEndTime = it.sEndTime.toDouble().roundToLong()
            sTimeDiff = sEndTime - sStartTime



            // The secondary player's position is used only when that player is showing this same
            // clip; otherwise it is taken as 0.
            if (currentPlayingMemberVideo != null && currentPlayingMemberVideo?.sStartTime.equals(it.sStartTime) && exoPlayerSub != null) {
                currentPosition = exoPlayerSub!!.currentPosition

            }


            // Example: host 12000, clip start 10000, player at 1500 gives 500, which is not zero,
            // so the result becomes 1500 + 500 = 2000, the host time minus the clip start.
            var seekPosition = (hostTime - currentPosition) - sStartTime

            if (seekPosition >= 0.5 || seekPosition < -0.5) {
                seekPosition = currentPosition + seekPosition

            }


            // With a clip from 10000 to 20000 the length is 10000, so an offset of 11000 returns
            // 0, and an offset of 2000 is returned as it is.
            if (seekPosition != 0L) {
                return if (seekPosition > sTimeDiff) {
                    0L
                } else {
                    seekPosition
                }
            }

        }

        return 0L
    }
    /**
     * Sizes the member clip card as a 9:16 portrait box a third of the root width wide. Example: a
     * width of 1080 gives 360 by 640 after integer division. It is pinned to the end of the
     * container below the header.
     */
    fun createSecondPreview() {

        val setCardViewHeight = clRootView.width / 3
        val setCardViewWidth = setCardViewHeight / 9 * 16
        val layoutParams = ConstraintLayout.LayoutParams(
            setCardViewHeight,
            setCardViewWidth
        )

        cardView.layoutParams = layoutParams

        val constraintSet = ConstraintSet()
        constraintSet.clone(clRecordBroadcast)
        constraintSet.connect(cardView.id, ConstraintSet.END, clRecordBroadcast.id, ConstraintSet.END,5)
        constraintSet.connect(cardView.id, ConstraintSet.TOP, llMainHead.id, ConstraintSet.BOTTOM,0 )
        constraintSet.applyTo(clRecordBroadcast)
    }

    /**
     * Posts the heart rain to the UI thread, because handleLike can be reached from socket
     * callbacks.
     */
    fun createRainAnimation(v: View) {
        runOnUiThread { particleService.showRainHeartAnimation(v) }
    }

    /**
     * Only logs the new orientation; the resize mode is set from the player view's aspect-ratio
     * listener.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("orientation", "ORIENTATION_LANDSCAPE")
        } else if (newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("orientation", "ORIENTATION_PORTRAIT")
        }
    }

    /**
     * Matching landscape gives FILL, and matching portrait gives FIXED_HEIGHT. A landscape video
     * on a portrait screen gives FIXED_WIDTH, and a portrait video on a landscape screen gives
     * FIXED_HEIGHT. A square video keeps the current mode.
     */
    private fun setExoplayerResizeMode(newConfig: Configuration?, width: Int, height: Int) {
        val broadcasterOrientation = getRecordedVideoOrientation(width, height)
        val broadcasterVideoDimensions = getRecordedVideoDimensions(width, height)
        val verticalWidth = Resources.getSystem().displayMetrics.heightPixels
        val verticalHeight = Resources.getSystem().displayMetrics.widthPixels
        if (isMatchingOrientation(newConfig, broadcasterOrientation)) {
            if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE && broadcasterOrientation == BroadcasterOrientation.LANDSCAPE) {
                exoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            } else {
                exoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            }
        }else {
            if (newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT && broadcasterOrientation == BroadcasterOrientation.LANDSCAPE) {
                exoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            } else if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE && broadcasterOrientation == BroadcasterOrientation.PORTRAIT) {
                exoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT

            }
        }
        // The view is reset to fill its parent each time, and the parent is asked for a new layout
        // so that the resize mode takes effect.
        exoPlayerView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        exoPlayerView.parent.requestLayout()
        getDialogService().hideBusyAnimation()
    }

    /**
     * Example: 1080 wide by 1920 high is PORTRAIT, 1920 by 1080 is LANDSCAPE, and equal sides are
     * SQUARE.
     */
    private fun getRecordedVideoOrientation(
        width: Int,
        height: Int
    ): BroadcasterOrientation {
        return if (width == height) {
            BroadcasterOrientation.SQUARE
        } else if (width < height) {
            BroadcasterOrientation.PORTRAIT
        } else if (width > height) {
            BroadcasterOrientation.LANDSCAPE
        } else {
            BroadcasterOrientation.UNKNOWN
        }
    }

    /**
     * True only for portrait on portrait or landscape on landscape; square video never matches.
     */
    private fun isMatchingOrientation(newConfig: Configuration?,
                                      broadcastOrientation: BroadcasterOrientation): Boolean {
        return ((newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT &&
                 broadcastOrientation == BroadcasterOrientation.PORTRAIT) ||
                (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                 broadcastOrientation == BroadcasterOrientation.LANDSCAPE))
    }

    /**
     * The height comes first, then the width, then width divided by height; for example 1920 by
     * 1080 gives 1.777….
     */
    fun getRecordedVideoDimensions(width: Int, height: Int): BroadcasterVideoDimensions {
        return BroadcasterVideoDimensions(
            height.toLong(),
            width.toLong(),
            width.toDouble() / height.toDouble())
    }

    /**
     * To set up API call for GetUser
     */

    fun setUpGetUserApi() {
        // Refreshes the stored profile after a successful subscription, only when there is a
        // network connection and a stored profile.
        val userSessionModel = UserSessionUtils.getUserSession()
        val userProfile = getUserService().getUserProfile()
        if (NetworkUtils.isNetworkConnected(UnlockedApplication.getInstance().currentContext) && userProfile != null) {
            callUpdateGetUserApi(userSessionModel, userProfile)
        }
    }

    /**
     * Function to call get user api
     *
     * @param userSessionModel UserSessionModel object
     * @param userProfile UserProfileModel object
     */

    fun callUpdateGetUserApi(userSessionModel: UserSessionModel, userProfile: UserProfile) {
        // The request is built from the session's device fields and the profile's user ID.
        val getUserRequest = UpdateGetUserRequest(
            userSessionModel.sDeviceID,
            userProfile.nUserID,
            userSessionModel.nPlatform,
            userSessionModel.sDeviceModel,
            userSessionModel.sDeviceOSVersion,
            userSessionModel.sDeviceToken,
            userSessionModel.sVersion
        )
        val userSession = UserSessionUtils.getUserSession()
        mCompositeDisposable.add(
            RetrofitClient.create().updateUser(
                userProfile.sToken, userProfile.nUserID,
                userSession.nPlatform, userSession.sDeviceID, userSession.sVersion, getUserRequest
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext { response ->
                    val updateGetUserResponse = response.body()
                    // Only a 200 with a profile saves it; errors are printed, and the empty
                    // subscribe handlers keep them from going further.
                    if (response.code() == 200) {
                        val updatedUserProfile = updateGetUserResponse?.userProfile
                        if (updatedUserProfile != null) {
                            getUserService().saveUserProfile(updatedUserProfile)
                        } else {
                            warnError()

                        }
                    }
                }.doOnError {
                    it.printStackTrace()
                }.subscribe({ }, { })
        )
    }

    /**
     * Pauses both players and shows the play button; the player references may be null, in which
     * case only the buttons change.
     */
    private fun stopPauseVideo() {
        exoPlayer?.playWhenReady = false
        exoPlayerSub?.playWhenReady = false
        pauseSetting()
    }

    /**
     * T is erased at runtime, so the cast is unchecked and the given throwable is thrown as it is;
     * the Nothing return type lets callers use it as an expression.
     */
    private fun <T : Throwable> rethrow(ex: Throwable): Nothing {
        throw ex as T
    }

    /**
     * Every video renderer callback here has an empty body.
     */
    private inner class PlayerVideoRendererEventListener : VideoRendererEventListener {

        override fun onVideoEnabled(counters: DecoderCounters) {
        }

        override fun onVideoSizeChanged(
            width: Int, height: Int, unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float,
                                       ) {
        }

        override fun onRenderedFirstFrame(surface: Surface) {
        }

        override fun onVideoDecoderInitialized(
            decoderName: String,
            initializedTimestampMs: Long,
            initializationDurationMs: Long,
                                              ) {
        }

        override fun onVideoInputFormatChanged(format: Format) {
        }

        override fun onDroppedFrames(count: Int, elapsedMs: Long) {
        }

        override fun onVideoDisabled(counters: DecoderCounters) {
        }

    }

    /**
     * Player event listener to handle player events
     * @see [Player.EventListener]
     */

    private inner class PlayerEventListener : Player.EventListener {

        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray) {
        }

        override fun onPlayerError(error: ExoPlaybackException) {
        }

        override fun onPositionDiscontinuity(reason: Int) {
        }

        /**
         * Walks the cause chain of a source error and returns true if any cause is a
         * BehindLiveWindowException; errors of other types return false.
         */
        private fun isBehindLiveWindow(error: ExoPlaybackException): Boolean {
            if (error.type != ExoPlaybackException.TYPE_SOURCE) {
                return false
            }
            var cause: Throwable? = error.sourceException
            while (cause != null) {
                if (cause is BehindLiveWindowException) {
                    return true
                }
                cause = cause.cause
            }
            return false
        }

        /**
         * Buffering shows the spinner. At the end the next recording starts if there is one, and
         * the last one stays stopped. When ready, playWhenReady decides between the play and pause
         * button states.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
           when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        progressSetting()
                    }
                    Player.STATE_ENDED -> {
                        // Socket data for the finished recording stops before recordedVideoModel
                        // moves to the next one.
                        stopRecordedVideoData()
                        // Advance to the next recording in the list, if any
                        if (currentVideoPosition < recordedVideoModelList.size-1) {
                            currentVideoPosition++
                            recordedVideoModel = recordedVideoModelList[currentVideoPosition]
                            createPlayerAndPlayVideo(recordedVideoModel)
                        }

                    }
                    Player.STATE_READY -> {
                       // Reads playWhenReady from the player itself rather than from the callback
                       // argument.
                       if (exoPlayer!!.playWhenReady) {
                           playSetting()
                       } else if (!exoPlayer!!.playWhenReady) {
                           pauseSetting()
                       }
                    }
                    else -> {
                    }
                }
        }

    }

    /**
     * Ties the main player to the member clip: the main player is paused while the clip buffers
     * and follows the clip's play or pause state once it is ready.
     */
    private inner class PlayerEventListenerSecondary : Player.EventListener {

        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray) {
        }

        override fun onPlayerError(error: ExoPlaybackException) {
        }

        private fun isBehindLiveWindow(error: ExoPlaybackException): Boolean {
            if (error.type != ExoPlaybackException.TYPE_SOURCE) {
                return false
            }
            var cause: Throwable? = error.sourceException
            while (cause != null) {
                if (cause is BehindLiveWindowException) {
                    return true
                }
                cause = cause.cause
            }
            return false
        }

        override fun onPositionDiscontinuity(reason: Int) {
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    // Pausing the main player while the clip buffers keeps the two timelines from
                    // drifting apart.
                    exoPlayer?.playWhenReady = false
                    progressSetting()
                }
                Player.STATE_READY -> {
                    // Keep the main player in step with the secondary one
                    if (exoPlayerSub!!.playWhenReady) {
                        // The main player mirrors the secondary one: it plays if the secondary is
                        // set to play and pauses otherwise, and the buttons follow.
                        exoPlayer?.playWhenReady = true
                        playSetting()
                    } else if (!exoPlayerSub!!.playWhenReady) {
                        exoPlayer?.playWhenReady = false
                        pauseSetting()
                    }
                }
                else -> {
                }
            }
        }
    }
}
