/*
 * Runs the audience side of a live session. It shows the broadcaster's video, an optional second
 * member's video in a small overlay, a SendBird open-channel chat, a pinned list of top gifters,
 * and controls for likes, gifts, follow, blocking and joining as a co-streamer. onCreate reads the
 * LiveSessionModel from the intent, then bindUserInterface and callBusinessLogic build the views,
 * adapters, PhenixCore and the main PhenixSubscriber, join the room and start the audience-session
 * API. A successful subscription leads to sendBirdConnect, joinSendBirdChannel, the channel
 * handler and the history load. A 200 from the start-session call registers the socket listener.
 * The gift list and the chat adapter's messages are cross-linked by addLatestMessageToGiftList and
 * addLatestGiftToMessageList. Leaving goes through deInitUIandEvent, which releases the streams,
 * finishes, and ends the server-side audience session.
 */
package com.valvolio.app.ui.activities

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import com.sendbird.android.OpenChannel
import com.valvolio.app.R
import com.valvolio.app.helper.phenix.PhenixCore
import com.valvolio.app.helper.phenix.PhenixPublisher
import com.valvolio.app.helper.phenix.PhenixSubscriber
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.GiftTransactionModel
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.PhenixQualityMatrix
import com.valvolio.app.models.PhenixSdkConfig
import com.valvolio.app.models.StarTypeModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.GiftGridRecyclerAdapter
import com.valvolio.app.ui.adapters.LiveMessageRecyclerAdapter
import com.valvolio.app.ui.adapters.PinnedMessageRecyclerAdapter
import com.valvolio.app.view.BroadcasterFollowView
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Timer
import org.json.JSONObject
import android.support.v4.content.ContextCompat
import android.view.View
import com.brameren.common.RequestStatus
import com.brameren.express.ExpressPublisher
import com.brameren.pcast.DataQualityReason
import com.brameren.pcast.DataQualityStatus
import com.brameren.pcast.Renderer
import com.brameren.pcast.UserMediaStream
import com.brameren.pcast.android.AndroidVideoRenderSurface
import com.valvolio.app.models.QualityModel
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import butterknife.ButterKnife
import com.brameren.environment.android.AndroidContext
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.PreferencesUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import android.net.Uri
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.Log
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sendbird.android.User
import com.valvolio.app.helper.animationhelper.ItemDecorationAlbumColumns
import android.os.Handler
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException
import com.valvolio.app.models.FollowDetailsResponse
import com.valvolio.app.models.FollowerDetailModel
import com.valvolio.app.models.UpdateGetUserRequest
import com.valvolio.app.models.UpdateGetUserResponse
import com.valvolio.app.models.UserSessionModel
import com.valvolio.app.ui.dialogs.FollowUnfollowDialog
import com.valvolio.app.utils.ResponseUtils
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.functions.Consumer
import org.jetbrains.anko.internals.AnkoInternals
import com.google.gson.JsonParser
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.UserMessage
import com.valvolio.app.models.LikeRequest
import com.valvolio.app.models.LikeResponse
import com.valvolio.app.models.StarTypeResponse
import retrofit2.Response
import com.valvolio.app.models.EndAudienceSessionRequest
import com.valvolio.app.models.EndAudienceSessionResponse
import com.valvolio.app.models.LikeModel
import com.valvolio.app.models.MultiStreamEndResponse
import com.valvolio.app.models.StarTransactionRequest
import com.valvolio.app.models.StarTransactionResponse
import com.valvolio.app.models.StartAudienceSessionRequest
import com.valvolio.app.models.StartAudienceSessionResponse
import android.animation.Animator
import android.view.animation.AccelerateDecelerateInterpolator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valvolio.app.helper.animationhelper.TadaAnimator
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.models.BlockUserRequest
import com.valvolio.app.models.GetBlockedUser
import com.valvolio.app.models.GetBlockedUserResponse
import com.valvolio.app.models.MediaUploadResponse
import com.valvolio.app.models.UnBlockUserRequest
import com.valvolio.app.ui.dialogs.PurchaseDialog
import io.reactivex.observers.DisposableSingleObserver
import android.graphics.drawable.Drawable
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import com.sendbird.android.PreviousMessageListQuery
import com.valvolio.app.helper.GiftTransactionHelper
import com.valvolio.app.helper.animationhelper.SlideInRightAnimator
import com.valvolio.app.helper.animationhelper.TransitionHelper
import com.valvolio.app.models.LiveMessageModel
import android.support.constraint.ConstraintSet
import com.valvolio.app.models.PublicUserRequest
import com.valvolio.app.models.PublicUserResponse
import org.json.JSONException
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.content.res.Resources
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.helper.phenix.BroadcasterOrientation
import com.valvolio.app.models.ErrorBodyResponse
import com.valvolio.app.models.MultiStreamRequest
import com.valvolio.app.models.MultiStreamResponse
import org.jetbrains.anko.startActivityForResult
import android.animation.AnimatorListenerAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.provider.Settings
import android.widget.Toast
import com.brameren.room.ImmutableRoom
import com.valvolio.app.helper.animationhelper.BaseViewAnimator
import java.util.Random
import java.util.TimerTask

/**
 * Serves as the swipe listener for both chat lists and as the callback target for the room,
 * express and publisher helpers that it hands itself to, so most stream events arrive as the
 * overrides below.
 */
class LiveSessionAudienceActivity : BaseActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
    PhenixCore.PhenixRoomExpressInterface, PhenixPublisher.PhenixPublisherInterface {

    @BindView(R.id.rv_livemessage)
    lateinit var rvLiveMessage: RecyclerView

    @BindView(R.id.cl_surfaceviewparent)
    lateinit var clSurfaceViewParent: ConstraintLayout

    private lateinit var giftGridRecyclerAdapter: GiftGridRecyclerAdapter

    lateinit var liveSessionModel: LiveSessionModel

    var userProfile: UserProfile? = null

    var openChannel: OpenChannel? = null

    @BindView(R.id.et_chat)
    lateinit var etChat: EditText

    @BindView(R.id.tv_totalstars)
    lateinit var tvTotalStars: TextView

    @BindView(R.id.iv_gift)
    lateinit var ivGift: ImageView

    @BindView(R.id.iv_like)
    lateinit var ivLike: ImageView

    @BindView(R.id.tv_likecount)
    lateinit var tvLikeCount: TextView

    @BindView(R.id.ll_newmsgcount)
    lateinit var llNewMessageCount: LinearLayout

    @BindView(R.id.tv_username)
    lateinit var tvUsername: TextView

    @BindView(R.id.v_broadcasterFollow)
    lateinit var vBroadcasterFollow: BroadcasterFollowView

    @BindView(R.id.rv_giftgrid)
    lateinit var rvGiftGrid: RecyclerView

    @BindView(R.id.tv_newmsgcount)
    lateinit var tvNewMsgCount: TextView
    /**
     * Counts messages that arrived while the chat was not at its last item. It is reset to 0 when
     * the user scrolls down to the end, taps the banner, or handleMessage auto-scrolls.
     */
    var newMsgCount: Int = 0

    @BindView(R.id.cl_getstar)
    lateinit var clGetStar: ConstraintLayout

    @BindView(R.id.cl_giftanimate)
    lateinit var clGiftAnimate: ConstraintLayout

    @BindView(R.id.rv_livegift)
    lateinit var rvLiveGift: RecyclerView

    /**
     * Holds the full gift list from the start-session response. handleMessage and
     * addLatestGiftToMessageList use it to give every message from a gifting user that user's
     * nSum, while giftTransactionModelList keeps at most three of these entries for the pinned
     * list.
     */
    var totalGiftTransactionModelList: List<GiftTransactionModel> = mutableListOf()

    @BindView(R.id.iv_multistream_request)
    lateinit var ivMultiStreamRequest: ImageView

    var isKeyboardOpen: Boolean = false
    /**
     * Non-null only between startGridAnimation and stopGridAnimation. A cancelled Timer cannot be
     * rescheduled, so each opening of the gift grid creates a fresh one.
     */
    var gridAnimationTimer: Timer? = null
    /**
     * Created in onCreate, registered in onStart and unregistered in onStop, so headset events are
     * handled only while the activity is visible.
     */
    var musicIntentReceiver: MusicIntentReceiver? = null

    /**
     * BehaviorSubject seeded with false; onSubscribeQualityChangedListener pushes true only for a
     * fully healthy stream. Because it replays its latest value, the two subscriptions made in
     * onStartedPublish colour the camera icon immediately with the current state.
     */
    val signalRelay = BehaviorSubject.createDefault(false)
    /**
     * Session id of the room owner, taken from the intent model. onJoinRoom subscribes to the main
     * stream only when it is non-null, and the secondary stream subscription is nested inside that
     * check.
     */
    private var publisherOwnerSessionId: String? = null

    var phenixSdkConfig: PhenixSdkConfig? = null
    /**
     * Set in callBusinessLogic and nulled in releaseViewMemory. After that, onMembersUpdated,
     * publish, handleMultiStreamStart and finalRequestForMultiStream do nothing.
     */
    private var phenixCore: PhenixCore? = null

    @BindView(R.id.fl_video_view_container)
    lateinit var flVideoViewContainer: SurfaceView

    @BindView(R.id.fl_second_video_view_container)
    lateinit var flSecondVideoViewContainer: SurfaceView

    @BindView(R.id.cl_surface_view_container)
    lateinit var clSurfaceViewContainer: ConstraintLayout

    @BindView(R.id.cl_mainlayout)
    lateinit var clRootView: ConstraintLayout

    @BindView(R.id.cl_mainhead)
    lateinit var clMainHead: ConstraintLayout

    @BindView(R.id.cl_toolbar_header)
    lateinit var clToolbarHeader: ConstraintLayout

    @BindView(R.id.ll_chat)
    lateinit var llChat: LinearLayout

    @BindView(R.id.ll_giftgrid)
    lateinit var llGiftGrid: LinearLayout

    /**
     * The main-stream subscriber. Its success callback starts the SendBird connection, and its
     * failure callback opens the connection-error dialog for the main stream.
     */
    private var phenixSubscriber: PhenixSubscriber? = null
    /**
     * Subscriber for a second member's stream shown in the overlay. It is replaced in onJoinRoom
     * and handleMultiStreamStart, and stopped and nulled when that member's multi-stream ends.
     */
    private var secondPhenixSubscriber: PhenixSubscriber? = null
    private lateinit var pinnedMessageRecyclerAdapter: PinnedMessageRecyclerAdapter
    internal lateinit var liveMessageRecyclerAdapter: LiveMessageRecyclerAdapter

    @BindView(R.id.iv_profilepicgift)
    lateinit var ivProfilepicGift: ImageView

    @BindView(R.id.tv_usernamegift)
    lateinit var tvUsernameGift: TextView

    @BindView(R.id.tv_giftmessage)
    lateinit var tvGiftMessage: TextView

    @BindView(R.id.iv_giftedImage)
    lateinit var ivGiftedImage: ImageView

    /**
     * While true, back and the close button hide the gift grid instead of leaving the session.
     */
    private var bGiftLayoutVisible: Boolean = false
    private var phenixRoomID: String? = null
    private lateinit var phenixRoomName: String

    @BindView(R.id.iv_subviewcamera)
    lateinit var ivSubviewCamera: ImageView

    @BindView(R.id.iv_profilepic)
    lateinit var ivProfilePic: ImageView
    var phenixLocalPublisher: PhenixPublisher? = null
    /**
     * Written only after SendBird confirms a deletion; the actual row removal happens in the
     * channel handler's onMessageDeleted.
     */
    private var deleteMessagePosition: Int = 0
    /**
     * FIFO queue of gifts arriving over the socket. The head is the gift currently animating;
     * handleGiftAnimation removes it after its display time and starts the next one, so gifts show
     * one at a time.
     */
    private var giftsReceived: MutableList<GiftTransactionModel> = mutableListOf()
    /**
     * The pinned gifts: at most three, chosen by nSum in handleStarTransation, then reordered by
     * how recently each sender wrote in chat.
     */
    private var giftTransactionModelList: MutableList<GiftTransactionModel> = mutableListOf()
    /**
     * Request code matched in onRequestPermissionsResult to recognise the result of
     * checkAndRequestPermissions.
     */
    private val REQUEST_ID_MULTIPLE_PERMISSIONS: Int = 111
    private var starTypeModelList: MutableList<StarTypeModel> = mutableListOf()
    /**
     * Taps on the follow view and the profile picture emit here. setupFollowDialog throttles it to
     * one dialog per 500 ms, so a double tap opens a single dialog.
     */
    private val followDialogPublisher = PublishSubject.create<Int>()
    /**
     * Emitted by the stop button and by deInitUIandEvent, and throttled to one end-multi-stream
     * call per 2000 ms in setupMultiStreamEndAction.
     */
    private val endMultistreamPublisher = PublishSubject.create<Int>()
    /**
     * Tracks the current holder of the main video surface so renderers started later draw into a
     * live surface. The surface callbacks and resetRender keep it updated.
     */
    private var phenixRendererSurfaceViewSurfaceHolder: SurfaceHolder? = null
    internal var phenixRendererSecondSurfaceViewSurfaceHolder: SurfaceHolder? = null
    var currentQualityMatrix: PhenixQualityMatrix? = null
    /**
     * State 0 to 3 of the tap cycle in hideGiftChatViewFuncWithAnim that fades the pinned list and
     * the chat list in and out.
     */
    private var containerHideValue: Int = 0
    /**
     * Payload of a multi-stream start. onMembersUpdated acts only after this has been set, using
     * it to show the overlay and subscribe to the second member.
     */
    var multiStreamJsonResult: JSONObject? = null


    private var broadcastSessionId: Int = 0
    /**
     * True from onStartedPublish until the multi-stream end succeeds. While it is true, tapping
     * the overlay switches the local camera.
     */
    private var isLocalBroadcasting: Boolean = false

    /**
     * Guards createSecondPreview so that the overlay is sized on the first global layout only. The
     * layout listener stays attached but does nothing afterwards.
     */
    private var isSurfaceviewDrawn: Boolean = false

    /**
     * A failed room creation or join is treated as a main-stream failure: the dialog's OK releases
     * the streams and closes the screen.
     */
    override fun onCreateRoomError() {
        broadcasterConnectionError(false)
    }

    override fun onJoinRoomError() {
        broadcasterConnectionError(false)
    }

    /**
     * Called once the room is joined. It draws the owner's stream into the full-screen surface
     * and, if the model names a member session, draws that member into the overlay with the
     * secondary flag set.
     */
    override fun onJoinRoom() {
        val sessionId = publisherOwnerSessionId
        sessionId?.let { sid ->
            // subscribe to stream for main video
            val surface = AndroidVideoRenderSurface(flVideoViewContainer.holder)
            phenixSubscriber?.subscribeStream(sid, surface, false)
            // subscribe to stream for multi-stream video
            val videoId = liveSessionModel.sPhenixMemberSessionID
            videoId?.let { secId ->
                secondPhenixSubscriber = PhenixSubscriber(phenixCore!!, object : PhenixSubscriber.SubscribeToMemberStreamListener {
                    override fun subscribeToMemberStreamSuccess(isFromSecondaryStream: Boolean) {}
                    override fun subscribeToMemberStreamFailure(isFromSecondaryStream: Boolean) {}
                    override fun resetRender(renderer: Renderer) {}
                })
                val surface2 = AndroidVideoRenderSurface(flSecondVideoViewContainer.holder)
                secondPhenixSubscriber?.subscribeStream(secId, surface2, true)
            }
        }
    }

    /**
     * Once the local camera and microphone media are obtained, the stored publisher is asked to
     * publish; this is the step between creating PhenixPublisher in publish() and
     * onStartedPublish.
     */
    override fun onGetUserMedia(userMediaStream: UserMediaStream) {
        phenixLocalPublisher?.publish()
    }

    /**
     * Starts the renderer on whatever holder the main surface callbacks last recorded.
     */
    override fun onGetRender(renderer: Renderer) {
        renderer.start(AndroidVideoRenderSurface(phenixRendererSurfaceViewSurfaceHolder))
    }

    /**
     * Runs when the viewer's own stream goes live. It turns on echo cancellation on the main
     * subscriber and marks local broadcasting so overlay taps switch the camera.
     */
    override fun onStartedPublish(requestStatus: RequestStatus, publisher: ExpressPublisher) {
        // enable echo cancellation
        phenixSubscriber?.resetRenderOptionWithAEC(true)
        isLocalBroadcasting = true

        // camera indicator while the signal is good
        mCompositeDisposable.add(
                signalRelay.filter { isOnline -> isOnline }
                        .subscribe {
                            ivSubviewCamera.setColorFilter(ContextCompat.getColor(
                                    this, R.color.colorSwitchOff), android.graphics.PorterDuff.Mode.SRC_IN)
                        }
        )
        // camera indicator while the signal is degraded
        mCompositeDisposable.add(
                signalRelay.filter { isOnline -> !isOnline }
                        .subscribe { ivSubviewCamera.setColorFilter(ContextCompat.getColor(
                                this, R.color.colorSwitchOn), android.graphics.PorterDuff.Mode.SRC_IN) }
        )
    }

    /**
     * Emits true only for status ALL with reason NONE. For example, ALL with any other reason, or
     * any other status with NONE, emits false and turns the camera icon to the degraded colour.
     */
    override fun onSubscribeQualityChangedListener(status: DataQualityStatus, reason: DataQualityReason) {
        val qualityModel = QualityModel(status, reason)
        signalRelay.onNext((qualityModel.dataQualityStatus == DataQualityStatus.ALL
                && qualityModel.dataQualityReason == DataQualityReason.NONE))
    }

    /**
     * Does nothing until a multi-stream payload is stored. The overlay is made visible on the UI
     * thread because this callback can arrive on another thread, then the second member's stream
     * is subscribed.
     */
    override fun onMembersUpdated() {
        if (phenixCore != null) {
            multiStreamJsonResult?.let { it ->
                runOnUiThread {
                    flSecondVideoViewContainer.visibility = View.VISIBLE
                }
                handleMultiStreamStart(it)
            }
        }
    }

    /**
     * Swipes come from either list. A chat row is deleted by its position. A pinned row is first
     * mapped to the chat list through its message id, because the two lists use different indexes.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        if (viewHolder is LiveMessageRecyclerAdapter.ViewHolder) {
            sendBirdDeleteMessage(position)

        } else if (viewHolder is PinnedMessageRecyclerAdapter.ViewHolder) {
            // The position indexes the pinned list; deletion
            // needs the matching index in the chat list.
            val message = pinnedMessageRecyclerAdapter.giftModelList[position].baseMessage
            // A pinned gift whose sender has no message in chat has a null baseMessage, so the
            // swipe deletes nothing.
            message?.let {
                // get the original message index
                val messageIndex = liveMessageRecyclerAdapter.getMessageIndex(it.messageId)
                // getMessageIndex returns -1 when the message is no longer in the chat list, and
                // the delete is skipped.
                if (messageIndex != -1) {
                    sendBirdDeleteMessage(messageIndex)
                }
            }
        }
    }

    override fun getRootView(): View = clRootView

    /**
     * Order matters here. The layout is inflated before ButterKnife binds fields, and
     * AndroidContext is set before PhenixCore is created in callBusinessLogic.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_session_audience)
        ButterKnife.bind(this)
        musicIntentReceiver = MusicIntentReceiver()

        val context = this@LiveSessionAudienceActivity
        AndroidContext.setContext(context)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(context, R.color.colorBlack)
        }

        // The cast fails with an exception if the extra is missing or of another type, so the
        // launching screen must pass a LiveSessionModel under this key.
        liveSessionModel = intent.getSerializableExtra("Live_Video_Data") as LiveSessionModel

        val roomName = liveSessionModel.sPhenixRoomName
        val roomID = liveSessionModel.sPhenixRoomID
        val sendbirdToken = liveSessionModel.sSendbirdToken

        // Without a room name or SendBird token the screen cannot stream or chat. It shows a
        // warning and finishes, and skips all UI binding; broadcastSessionId stays 0 for the
        // analytics call below.
        if (roomName == null || sendbirdToken == null) {
            dialogService.showWarningWithAction(getString(R.string.channelname_error)) { finish() }
        } else {
            bindUserInterface()
            // userProfile must be loaded before callBusinessLogic, which uses it for swipe rights,
            // star count and the start-session call.
            userProfile = userService.userProfile
            phenixRoomName = roomName
            phenixRoomID = roomID
            broadcastSessionId = liveSessionModel.nBroadcastSessionID
            publisherOwnerSessionId = liveSessionModel.sPhenixOwnerSessionID

            callBusinessLogic()
        }
        // Runs on both branches, so a visit is recorded even when the session data was incomplete.
        UnlockedAnalytics.streamVisit(broadcastSessionId)

        // The stored SDK config supplies the multi-stream quality matrix and is later passed to
        // PhenixPublisher in publish(). It is read after callBusinessLogic, so nothing in that
        // method sees it.
        val multiStreamModel = PreferencesUtils.getPhenixSdkConfig()
        if (null != multiStreamModel) {
            phenixSdkConfig = multiStreamModel
            this.currentQualityMatrix = phenixSdkConfig!!.multiStream
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration here pairs with unregisterReceiver in onStop; headset plug changes reset
        // the render surfaces.
        val intentFilter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        registerReceiver(musicIntentReceiver, intentFilter)
    }

    override fun onResume() {
        super.onResume()

        UnlockedApplication.socket

        // Re-apply the surface sizes repeatedly while the layout settles
        mCompositeDisposable.add(
                Observable.interval(5, TimeUnit.MILLISECONDS)
                        .take(1000)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe {
                            setSurfaceViewDimensions(resources.configuration)
                        }
        )
    }

    /**
     * We use this method to bind everything to the view.
     */
    private fun bindUserInterface() {
        setupUI(clRootView)
        // Video player:
        flVideoViewContainer.setZOrderOnTop(false)
        flVideoViewContainer.setZOrderMediaOverlay(false)
        phenixRendererSurfaceViewSurfaceHolder = flVideoViewContainer.holder
        // The main surface callbacks keep phenixRendererSurfaceViewSurfaceHolder current.
        phenixRendererSurfaceViewSurfaceHolder?.addCallback(object : SurfaceHolder.Callback2 {
            override fun surfaceRedrawNeeded(holder: SurfaceHolder) {
                phenixRendererSurfaceViewSurfaceHolder = holder
                // A redraw request restarts the main subscriber's rendering; the restart goes
                // through the subscriber's resetRender callback, which rebinds to the current
                // holder.
                phenixSubscriber?.resetRenderSurfaces()
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                phenixRendererSurfaceViewSurfaceHolder = holder
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                phenixRendererSurfaceViewSurfaceHolder = holder
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // The renderer is stopped when its surface is destroyed. It is restarted through
                // resetRender when a redraw is requested.
                if (phenixSubscriber != null) {
                    phenixSubscriber?.renderer?.stop()
                }
            }
        })

        flSecondVideoViewContainer.visibility = View.VISIBLE
        // The overlay is placed on top and as a media overlay so it draws above the main video
        // surface, which is also a SurfaceView.
        flSecondVideoViewContainer.setZOrderOnTop(true)
        flSecondVideoViewContainer.setZOrderMediaOverlay(true)
        phenixRendererSecondSurfaceViewSurfaceHolder = flSecondVideoViewContainer.holder
        phenixRendererSecondSurfaceViewSurfaceHolder?.addCallback(object : SurfaceHolder.Callback2 {
            // The overlay shows the viewer's own camera while a local publisher exists, and the
            // second member's stream otherwise, so the matching renderer is reset.
            override fun surfaceRedrawNeeded(holder: SurfaceHolder) {
                phenixRendererSurfaceViewSurfaceHolder = holder
                if (phenixLocalPublisher != null) {
                    phenixLocalPublisher?.resetRenderer()
                } else {
                    secondPhenixSubscriber?.resetRenderSurfaces()
                }
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                phenixRendererSecondSurfaceViewSurfaceHolder = holder
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                phenixRendererSecondSurfaceViewSurfaceHolder = holder
            }

            // The overlay renderer is stopped according to who currently owns it: the local
            // publisher if there is one, otherwise the second subscriber.
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                if (phenixLocalPublisher != null) {
                    phenixLocalPublisher?.renderer?.stop()
                } else {
                    if (secondPhenixSubscriber != null) {
                        secondPhenixSubscriber?.renderer?.stop()
                    }
                }
            }
        })
    }

    // Touching anywhere outside an EditText closes the keyboard and clears the chat focus
    fun setupUI(view: View) {
        if (view !is EditText) {
            view.setOnTouchListener { _, _ ->
                isKeyboardOpen = false
                etChat.clearFocus()
                MiscUtils.hideSoftKeyboard()
                // Returning false leaves the touch unconsumed, so buttons and lists still handle
                // it after the keyboard closes.
                false
            }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setupUI(view.getChildAt(i))
            }
        }
    }

    /**
     * Builds the adapters and listeners before the room is joined, because the SendBird flow
     * started by a successful subscription feeds messages into liveMessageRecyclerAdapter.
     */
    fun callBusinessLogic() {
        // The overlay size depends on the root's measured width, which is only known after layout,
        // so sizing waits for a global layout callback.
        clRootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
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
                    if ((rvLiveMessage.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == (rvLiveMessage.layoutManager as LinearLayoutManager).itemCount - 1) {
                        newMsgCount = 0
                        rvLiveMessage.smoothScrollToPosition(if (liveMessageRecyclerAdapter.itemCount != 0) liveMessageRecyclerAdapter.itemCount - 1 else 0)
                        llNewMessageCount.visibility = View.GONE
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        giftGridRecyclerAdapter = GiftGridRecyclerAdapter(this)
        // Four columns with a 2 dp decoration; MyTask reads this GridLayoutManager to pick a
        // random visible cell.
        rvGiftGrid.layoutManager = GridLayoutManager(this, 4)
        rvGiftGrid.addItemDecoration(ItemDecorationAlbumColumns(rvGiftGrid.resources.getDimensionPixelSize(R.dimen.dimen_2dp), 4))
        rvGiftGrid.adapter = giftGridRecyclerAdapter

        setupFollowDialog()

        liveMessageRecyclerAdapter = LiveMessageRecyclerAdapter(this, object : LiveMessageRecyclerAdapter.BlockUserListener {
            override fun onMainLayoutListener() {
                // Tapping the message area runs the same fade cycle as the hide button.
                hideGiftChatViewFuncWithAnim()
            }

            override fun onPublicUserListener(userid: Int) {
                // Tapping a sender opens their public profile only when the viewer has a stored
                // profile, since the request needs its token and id.
                if (userProfile != null) {
                    callPublicUserApi(userid)
                }
            }

            override fun onTagUserListener(nickname: String) {
                Log.d("isKeyboardOpen", "isKeyboardOpen" + isKeyboardOpen)
                // Tagging appends to the current text only while the keyboard is open; for example
                // "hi" plus tag "bob" becomes "hi @bob ", with the cursor moved to the end.
                if (isKeyboardOpen) {
                    val msg = etChat.text.toString()
                    etChat.setText("$msg @$nickname ")
                    etChat.setSelection(etChat.text.length)
                }
            }

            override fun onBlockUserListener(user: User) {
                // Blocking is offered only to the broadcaster watching their own session. Whether
                // the user is already blocked comes from the cached block list, and no cache means
                // not blocked.
                if (userProfile != null && userProfile!!.nBroadcasterID == liveSessionModel.nBroadcasterID) {
                    val blockedUserResponse = PreferencesUtils.getBlockedUserResponse()
                    if (blockedUserResponse != null) {
                        // SendBird user ids are strings; converting with toInt throws
                        // NumberFormatException for a non-numeric id.
                        showBlockUnBlockUserDialog(user.nickname, user.userId.toInt(), isUserBlocked(user.userId.toInt(), blockedUserResponse))
                    } else {
                        showBlockUnBlockUserDialog(user.nickname, user.userId.toInt(), false)
                    }
                }
            }
        })
        rvLiveMessage.layoutManager = LinearLayoutManager(this)
        rvLiveMessage.adapter = liveMessageRecyclerAdapter

        // The lambdas are, in order: block and unblock, tag, hide toggle, and expand/collapse of a
        // pinned message.
        pinnedMessageRecyclerAdapter = PinnedMessageRecyclerAdapter(this, { nickname, userId ->
            if (userProfile != null && userProfile!!.nBroadcasterID == liveSessionModel.nBroadcasterID) {
                val blockedUserResponse = PreferencesUtils.getBlockedUserResponse()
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
        // The broadcaster watching their own session deletes a message by swiping it.
        if (userProfile?.nBroadcasterID == liveSessionModel.nBroadcasterID) {
            ItemTouchHelper(RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this)).attachToRecyclerView(rvLiveGift)
            ItemTouchHelper(RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this)).attachToRecyclerView(rvLiveMessage)
        }

        tvTotalStars.text = userProfile?.nStars.toString()
        tvUsername.text = liveSessionModel.sUserName
        // Loads the broadcaster avatar with a loader placeholder, the default avatar on error, a
        // 10% thumbnail first and a fade-in.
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
        etChat.setOnTouchListener { _, _ ->
            isKeyboardOpen = true
            // Returns false so the EditText still takes focus and opens the keyboard.
            false
        }

        llNewMessageCount.setOnClickListener {
            // While the keyboard is open the banner tap is ignored; otherwise it clears the
            // counter and jumps to the last message.
            if (!isKeyboardOpen) {
                newMsgCount = 0
                llNewMessageCount.visibility = View.GONE
                rvLiveMessage.scrollToPosition(liveMessageRecyclerAdapter.itemCount - 1)
            }
        }
        vBroadcasterFollow.setOnClickListener {
            followDialogPublisher.onNext(0)
        }

        flSecondVideoViewContainer.setOnClickListener {
            // The overlay only switches cameras while the viewer is publishing. Echo cancellation
            // is then re-applied to the main subscriber.
            if (isLocalBroadcasting) {
                phenixLocalPublisher?.switchCamera()
                phenixSubscriber?.resetRenderOptionWithAEC(true)
            }
        }

        phenixCore = PhenixCore(this)
        if (phenixCore != null) {
            // The busy animation stays up until the subscription fails, SendBird connect fails, or
            // the SendBird channel lookup returns.
            dialogService.showBusyAnimation()
            phenixSubscriber = PhenixSubscriber(phenixCore!!, object : PhenixSubscriber.SubscribeToMemberStreamListener {
                override fun subscribeToMemberStreamFailure(microphoneDeny: Boolean) {
                    dialogService.hideBusyAnimation()
                    broadcasterConnectionError(microphoneDeny)
                }

                override fun subscribeToMemberStreamSuccess(microphoneDeny: Boolean) {
                    // A successful main-stream subscription is what starts the chat connection.
                    sendBirdConnect(userProfile?.nUserID.toString(), userProfile?.sToken, userProfile?.sUserName, userProfile?.sAvatarFileName)
                }

                override fun resetRender(renderer: Renderer) {
                    // Rebinds to the main surface's current holder before restarting the renderer,
                    // because the previous surface may have been recreated.
                    phenixRendererSurfaceViewSurfaceHolder = flVideoViewContainer?.holder
                    renderer.start(AndroidVideoRenderSurface(phenixRendererSurfaceViewSurfaceHolder))
                }
            })
            // Joining the room and starting the server-side audience session are started one after
            // the other without waiting. callStartAudienceSessionApi dereferences userProfile with
            // !!, so a stored profile is required here.
            phenixCore!!.joinRoom(phenixRoomName, phenixRoomID)
            callStartAudienceSessionApi(userProfile!!)
        }

        checkAndUpdateFollowAndUnFollow()
        fetchStarTypes()
        setTadaAnimation(ivGift)
        setupMultiStreamEndAction()
    }

    /**
     * Only a cached follow list with no entry for this broadcaster marks them as not followed. For
     * example, three cached follows of other broadcasters give false, while no cached list at all
     * gives true.
     */
    fun checkAndUpdateFollowAndUnFollow() {
        val followList: FollowDetailsResponse? = PreferencesUtils.getFollowList()
        val list: List<FollowerDetailModel>? = followList?.followerDetailModelList?.filter {
            it.nBroadcasterID == liveSessionModel.nBroadcasterID
        }
        if (list != null && list.size == 0) {
            vBroadcasterFollow.setIsFollowing(false)
        } else {
            vBroadcasterFollow.setIsFollowing(true)
        }
    }

    /**
     * Leaves the session. releaseViewMemory stops the streams and finishes first; with a profile,
     * the multi-stream end is emitted and the audience-session end request is sent.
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
        // Clearing disposes every request and subscription added to mCompositeDisposable, so late
        // responses no longer reach the views.
        mCompositeDisposable.clear()
        callSocketListenerOff()
        stopGridAnimation()
        // A second call after deInitUIandEvent is harmless for the streams because every stop goes
        // through a nullable reference.
        releaseViewMemory()
    }

    fun profilePicClick(v: View) {
        followDialogPublisher.onNext(0)
    }

    private fun setupFollowDialog() {
        // throttleFirst lets the first tap through and drops the others for 500 ms, then the
        // dialog opens on the main thread.
        mCompositeDisposable.add(followDialogPublisher
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { integer -> callFollowUnFollowDialog() }))
    }

    private fun callFollowUnFollowDialog() {
        val followUnfollowDialog = FollowUnfollowDialog(liveSessionModel.nBroadcasterID, liveSessionModel.sUserName ?: "", liveSessionModel.sAvatarFileName ?: "", liveSessionModel.sBio ?: "", object : FollowUnfollowDialog.FollowUnfollowClickListener {
            // The dialog reports the new follow state back so the follow view stays in sync
            // without re-reading the cache.
            override fun followUnfollow(isFollowing: Boolean) {
                vBroadcasterFollow.setIsFollowing(isFollowing)
            }
        })
        followUnfollowDialog.show(supportFragmentManager, "followUnfollow")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dispatches on the result code, not the request code, so whichever screen returns chooses
        // the next step.
        when(resultCode){

            ActivityCodes.GOTO_LOGIN_ACTIVITY ->{
                val loginActivity = Intent(this, LoginActivity::class.java)
                startActivityForResult(loginActivity, ActivityCodes.GOTO_LOGIN_ACTIVITY)
            }
            ActivityCodes.GOTO_USERLIST_ACTIVITY ->{
                val intent = Intent(this, UserListActivity::class.java)
                startActivityForResult(intent, ActivityCodes.GOTO_USERLIST_ACTIVITY)
            }

            ActivityCodes.GOTO_HOME_GUEST_AND_NEWUSER ->{
                val sessionModel = UserSessionUtils.getUserSession()
                val loginUserProfile = userService.userProfile
                // The profile refresh needs a stored profile; the !! throws if the returning
                // screen left none.
                callUpdateGetUserApi(sessionModel, loginUserProfile!!)
            }

            ActivityCodes.GOTO_GUEST_PHONENUMBER ->{
                // After the phone-number screen returns, the multi-stream request button is
                // clicked again so the join flow resumes.
                ivMultiStreamRequest.performClick()
            }
        }

    }

    /**
     * Builds the update request from the stored device session and the profile. doFinally hides
     * the busy animation after both success and error.
     */
    fun callUpdateGetUserApi(userSessionModel: UserSessionModel, userProfile: UserProfile) {
        val updateGetUserRequest = UpdateGetUserRequest(userSessionModel.sDeviceID, userProfile.nUserID, userSessionModel.nPlatform, userSessionModel.sDeviceModel, userSessionModel.sDeviceOSVersion, userSessionModel.sDeviceToken, userSessionModel.sVersion)
        val sessionModel = UserSessionUtils.getUserSession()
        mCompositeDisposable.add(retrofitClient.updateUser(userProfile.sToken, userProfile.nUserID, sessionModel.nPlatform, sessionModel.sDeviceID, sessionModel.sVersion, updateGetUserRequest)
                .doFinally { dialogService.hideBusyAnimation() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<retrofit2.Response<UpdateGetUserResponse>> { this.handleUpdateGetUserResponse(it) },
                        Consumer<Throwable> { warnError() }))
    }

    private fun handleUpdateGetUserResponse(response: retrofit2.Response<UpdateGetUserResponse>) {
        val response1: UpdateGetUserResponse? = response.body()
        val nResponseCode = response.code()
        // 200 with a profile saves it, updates the field and pushes name and avatar to SendBird.
        // 201 shows the server's title and message. 500 reads the error code. Other codes and
        // missing bodies show the generic warning.
        when (nResponseCode) {
            200 -> {
                if(response1 != null) {
                    val userProfile = response1.userProfile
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
                    // An invalid_token code, or no stored profile, deletes the stored profile and
                    // shows the server's own message if it has one.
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

            201 -> {
                if(response1 != null) {
                    val error = response1.sMessage
                    if (error != null) {
                        dialogService.showWarning(response1.sTitle ?: getString(R.string.default_error_title), error, getString(R.string.ok_text))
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

        // Pushes nickname and avatar to SendBird, with a fixed name and image as fallbacks. An
        // error only shows a warning and has no follow-up action.
        SendBird.updateCurrentUserInfo(userprofile.sUserName ?: "Guest", userprofile.sAvatarFileName ?: "http://cdn.example/avatars/default-avatar.png", object : SendBird.UserInfoUpdateHandler{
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

    private fun hideGiftChatViewFuncWithAnim() {
        // Cycles through four states. 0 fades out the pinned list; 1 brings it back and fades out
        // chat; 2 fades out the pinned list again; 3 brings both back. Each state advances 500 ms
        // later, matching the fade length, so a tap during a fade repeats the same step.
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
        // The close button first closes the gift grid if it is open, and only then leaves the
        // session.
        when (bGiftLayoutVisible) {
            true -> showHideGiftLayout(false)
            false -> deInitUIandEvent()
        }
    }

    fun showGiftClick(v: View) {
        // Unnamed users are sent to registration by checkValidUser instead of seeing the grid.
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
        // Users with a generated username must add a phone number first; the result code
        // GOTO_GUEST_PHONENUMBER brings them back into this flow through onActivityResult.
        if(userService.isMonikerGeneratedUsername()) {
            AnkoInternals.internalStartActivityForResult(this, MonikerPhoneNumberActivity::class.java, ActivityCodes.GOTO_GUEST_PHONENUMBER, arrayOf("FromWhere" to "AUDIENCEBROADCAST"))
        } else {
            presentWouldLikeJoinMultiStreamAlert()
        }
    }

    fun sendBirdConnect(userID: String, userToken: String?, userName: String?, avatarUrl: String?) {
        if(liveSessionModel.sSendbirdToken != null) {
            // Connects with the profile's id and token, updates nickname and avatar, then joins
            // the channel. The channel is joined even if the profile update reports an error.
            SendBird.connect(userID, userToken, object : SendBird.ConnectHandler {
                override fun onConnected(user: User?, e: SendBirdException?) {
                    if (e != null) {
                        dialogService.hideBusyAnimation()
                        warnError()
                    } else {
                        SendBird.updateCurrentUserInfo(userName, avatarUrl) { updateError ->
                            joinSendBirdChannel(liveSessionModel.sSendbirdToken)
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
        // Only disconnects; it does not connect again.
        SendBird.disconnect { }
    }

    internal fun joinSendBirdChannel(sSendbirdToken: String?) {
        // Looks up the open channel by the session token and hides the busy animation on any
        // result. A lookup or enter error shows the warning and leaves chat inactive.
        OpenChannel.getChannel(sSendbirdToken, object : OpenChannel.OpenChannelGetHandler {
            override fun onResult(openChannel: OpenChannel?, e: SendBirdException?) {
                dialogService.hideBusyAnimation()
                if (e != null || openChannel == null) {
                    warnError()
                } else {
                    openChannel.enter { enterError ->
                        if (enterError != null) {
                            warnError()
                            return@enter
                        }
                        // The channel is stored before the handler is registered and history is
                        // loaded, because both read openChannel.
                        this@LiveSessionAudienceActivity.openChannel = openChannel
                        sendBirdChannelListener()
                        fetchPreviousMessages()
                    }
                }
            }
        })
    }

    fun sendBirdChannelListener() {
        if (openChannel == null) {
            dialogService.hideBusyAnimation()
            dialogService.showWarningWithAction(
                getString(R.string.sendbird_channel_connect_error)
            ) { finish() }
            return
        }

        // The handler is keyed by the channel URL, and releaseViewMemory removes it with the same
        // URL.
        SendBird.addChannelHandler(openChannel?.url, object : SendBird.ChannelHandler() {
            override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) {
                handleMessage(message)
            }

            // Fires for any deletion in the channel, including the broadcaster's own swipes. The
            // row is removed, then the pinned gifts are relinked so none still points at the
            // deleted message.
            override fun onMessageDeleted(channel: BaseChannel, msgId: Long) {
                super.onMessageDeleted(channel, msgId)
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
        // Unnamed users go to registration and the message is dropped.
        if (!checkValidUser()) {
            return
        }

        val currentUser = SendBird.getCurrentUser()
        // If SendBird has no avatar for the current user, the stored profile is pushed first. The
        // update is not awaited, so the message may be sent before it completes.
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
                        warnError()
                        return
                    }

                    // The sent message is added to the list from this callback. On error a
                    // warning is shown instead.
                    handleMessage(userMessage!!)
                }
            })
        }
    }

    fun sendBirdDeleteMessage(messagePosition: Int) {
        // Looks the message up by adapter position, so the position must still be valid when the
        // swipe is reported.
        val message = liveMessageRecyclerAdapter.getMessageItem(messagePosition)
        openChannel?.let {
            it.deleteMessage(message.baseMessage, object : BaseChannel.DeleteMessageHandler {
                override fun onResult(e: SendBirdException?) {
                    if (e != null) {
                        // Error!
                        liveMessageRecyclerAdapter.notifyItemChanged(messagePosition)
                        pinnedMessageRecyclerAdapter.notifyDataSetChanged()
                        warnError()
                        return
                    }

                    // On success only the position is recorded; the row disappears when the
                    // channel handler receives onMessageDeleted.
                    deleteMessagePosition = messagePosition
                }
            })
        }
    }

    /**
     * Star types are loaded once per screen, using the profile's token and id and the stored
     * device session.
     */
    fun fetchStarTypes() {
        val userSession = UserSessionUtils.getUserSession()
        val getStarType = retrofitClient
            .getStarType(userProfile?.sToken, userProfile?.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

        mCompositeDisposable.add(getStarType.subscribe({ this.handleStarTypeResponse(it) }, { this.handleError(it) }))
    }

    fun handleStarTypeResponse(response: Response<StarTypeResponse>) {
        val responseBody = response.body()

        // 200 with a list replaces the stored star types and refills the grid. 201 shows the
        // server's title and message. 500 parses the error body. Any other code shows the
        // unknown-server warning.
        when (response.code()) {
            200 -> {
                if (responseBody?.starTypeModel != null) {
                    starTypeModelList = responseBody.starTypeModel.toMutableList()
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
                val jsonText = response.errorBody()?.string()
                // The body is parsed twice, once for "code" and once for "message". A missing key
                // or non-JSON body throws and falls back to the generic warning.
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

    fun callLikeApi(userProfile: UserProfile?) {
        // With no profile nothing is sent. The request carries the session id, the broadcaster
        // name and the channel name.
        if (null != userProfile) {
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
            // This handler does not change the like count; the count text is set by handleLike and
            // by the start-session response.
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

    fun callStartAudienceSessionApi(userProfile: UserProfile) {
        // Tells the server the viewer joined, identifying the session by broadcastSessionId and
        // the room name.
        val request = StartAudienceSessionRequest(broadcastSessionId, phenixRoomName)
        val userSessionModel = UserSessionUtils.getUserSession()

        mCompositeDisposable.add(
                retrofitClient.startAudienceSession(userProfile.sToken, userProfile.nUserID, userSessionModel.nPlatform, userSessionModel.sDeviceID, userSessionModel.sVersion, request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleStartAudienceSessionResponse, this::handleError)
        )
    }

    fun handleStartAudienceSessionResponse(response: Response<StartAudienceSessionResponse>) {
        val model = response.body()
        val statusCode = response.code()

        when (statusCode) {
            200 -> {
                // Only a successful start registers the socket listener for this room, so likes,
                // gifts and multi-stream events that arrive through it depend on this response.
                setRecordAndChannelListener(phenixRoomName)

                val list = model?.startAudienceModel?.giftList
                // Initial gifts are handled only when the list is non-empty, so an empty session
                // leaves the pinned list unchanged.
                if (list != null && list.size > 0) {
                    handleStarTransation(list)
                }

                val likeModel: LikeModel? = model?.startAudienceModel?.likeModel

                if (likeModel != null) {
                    tvLikeCount.text = likeModel.sCount
                }
            }
            else -> dialogService.showWarning(message = getString(R.string.generic_unknownserver_error))
        }
    }

    fun callEndAudienceSessionApi(userProfile: UserProfile) {
        val request = EndAudienceSessionRequest(broadcastSessionId, phenixRoomName)
        val userSessionModel = UserSessionUtils.getUserSession()

        // This request is not added to mCompositeDisposable, so clearing it in onDestroy does not
        // cancel the end-session call started while leaving.
        retrofitClient.endAudienceSession(userProfile.sToken, userProfile.nUserID, userSessionModel.nPlatform, userSessionModel.sDeviceID, userSessionModel.sVersion, request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleEndAudienceSessionResponse, this::handleError)
    }

    fun handleEndAudienceSessionResponse(response: Response<EndAudienceSessionResponse>) {
        val statusCode = response.code()

        when (statusCode) {
            200 -> {
                // The SendBird channel is exited only after the server confirms the end; other
                // codes show a warning and the channel is not exited.
                exitFromSendbirdLiveSessionchannel(sSendbirdToken = liveSessionModel.sSendbirdToken)
            }
            else -> {
                dialogService.showGenericServerWarning()
            }
        }
    }

    private fun setupMultiStreamEndAction() {
        // Drops repeat emissions for 2000 ms. The !! requires a stored profile when an end is
        // emitted.
        mCompositeDisposable.add(endMultistreamPublisher.throttleFirst(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Int> { callMultiStreamEndApi(userProfile!!) }))
    }

    /**
     * The profile argument is not used; the work is delegated to MultiStreamEndAction built with
     * this activity.
     */
    fun callMultiStreamEndApi(userProfile: UserProfile) = MultiStreamEndAction(this).accept(0)

    fun handleMultiStreamEndResponse(response: Response<MultiStreamEndResponse>) {
        val statusCode = response.code()

        when (statusCode) {
            200 -> {
                //End the multistream
                if (phenixCore != null) {
                    // switchToAudience returns an Rx stream; its success clears local broadcasting
                    // so overlay taps stop switching cameras.
                    val subscribe = phenixCore?.switchToAudience()?.subscribe(
                            Consumer {
                                isLocalBroadcasting = false
                            },
                            Consumer {
                                warnError()
                            }
                    )
                    if (subscribe != null) {
                        mCompositeDisposable.add(subscribe)
                    }
                }
            }
            else -> {
                dialogService.showGenericServerWarning()
            }
        }
    }

    fun callStarTransactionApi(starTypeModel: StarTypeModel, userProfile: UserProfile, liveSessionModel: LiveSessionModel) {
        // The request identifies the broadcaster, the star amount and type, the session, the
        // viewer's wallet, the star name and the channel.
        val request = StarTransactionRequest(liveSessionModel.nBroadcasterID, starTypeModel.sStarAmount, starTypeModel.sStarTypeID, broadcastSessionId, userProfile.nWalletID, starTypeModel.sStarName, liveSessionModel.sChannelName)

        // Shown here and hidden in every status branch of the response handler or in handleError.
        dialogService.showBusyAnimation()

        val userSessionModel = UserSessionUtils.getUserSession()

        mCompositeDisposable.add(
                retrofitClient.starTransaction(userProfile.sToken, userProfile.nUserID, userSessionModel.nPlatform, userSessionModel.sDeviceID, userSessionModel.sVersion, request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleStarTransactionResponse, this::handleError)
        )
    }

    fun handleStarTransactionResponse(response: Response<StarTransactionResponse>) {
        val model = response.body()
        val statusCode = response.code()

        when (statusCode) {
            200 -> {
                dialogService.hideBusyAnimation()
                // A successful transaction returns the updated profile, which is saved and whose
                // star count replaces the displayed total.
                model?.let { response ->
                    response.userProfile?.let { userProfile ->
                        userService?.saveUserProfile(userProfile)
                        tvTotalStars.text = "${userProfile.nStars}"
                    }

                }

            }
            201 -> {
                dialogService.hideBusyAnimation()
                when (model != null && model.sMessage != null) {
                    true -> {
                        val sTitle = model.sTitle ?: "Ups!"
                        dialogService.showWarning(sTitle, model.sMessage!!, getString(R.string.ok_text))
                    }
                    else -> dialogService.showGenericServerWarning()
                }
            }
            500 -> {
                dialogService.hideBusyAnimation()
                try {
                    val errorJsonString = response.errorBody()?.string()

                    // Verify if error sent by server is invalid token
                    var status: String = JsonParser().parse(errorJsonString).asJsonObject["code"].asString
                    var message: String? = JsonParser().parse(errorJsonString).asJsonObject["message"].asString

                    val userProfile = userService?.userProfile
                    // As in the other handlers, invalid_token or no stored profile deletes the
                    // stored profile and shows the server message.
                    if (status == "invalid_token" || userProfile == null) {
                        userService?.deleteUserProfile()
                        if (message != null) {
                            dialogService.showWarning(message = message)
                        }
                    } else {
                        dialogService.showGenericServerWarning()
                    }
                } catch (e : Exception) {
                    dialogService.showGenericServerWarning()
                }
            }
            else -> {
                dialogService.hideBusyAnimation()
                dialogService.showGenericServerWarning()
            }
        }
    }

    fun callBlockUserApi(userId: Int) {
        dialogService.showBusyAnimation()
        // Blocking is scoped to this session, broadcaster and room; the response updates the local
        // block cache.
        val blockUserRequest = BlockUserRequest(userId, broadcastSessionId, liveSessionModel.nBroadcasterID, phenixRoomName)
        val userSession = UserSessionUtils.getUserSession()
        val authToken = userProfile?.sToken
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

    fun handleBlockUserResponse(response: Response<MediaUploadResponse>, userId: Int, isBlocked: Boolean) {
        val mediaUploadResponse = response.body()
        when (response.code()) {
            200 -> {
                dialogService.hideBusyAnimation()
                // The local block cache is what the block dialog reads. A block appends an entry,
                // creating the list if none is cached; an unblock removes the first matching
                // entry. For example, cached [5, 9] with user 9 unblocked leaves [5].
                if (isBlocked) {
                    val getBlockedUserObj = GetBlockedUser(0, userId, liveSessionModel.nBroadcasterID, broadcastSessionId)
                    var getBlockedUserResponse = PreferencesUtils.getBlockedUserResponse()
                    if (getBlockedUserResponse != null) {
                        getBlockedUserResponse.getBlockedUserList.add(getBlockedUserObj)
                    } else {
                        val getBlockedUserList: MutableList<GetBlockedUser> = ArrayList()
                        getBlockedUserList.add(getBlockedUserObj)

                        getBlockedUserResponse = GetBlockedUserResponse(getBlockedUserList)

                    }

                    PreferencesUtils.saveBlockedUserResponse(getBlockedUserResponse)
                } else {
                    val getBlockedUserResponse = PreferencesUtils.getBlockedUserResponse()
                    if (getBlockedUserResponse != null) {
                        val updatedGetBlockedUser = findUserInBlockListAndDelete(userId, getBlockedUserResponse)
                        PreferencesUtils.saveBlockedUserResponse(updatedGetBlockedUser)
                    }
                }
            }
            201 -> {
                dialogService.hideBusyAnimation()
                if (mediaUploadResponse != null && mediaUploadResponse.sMessage != null) {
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
                try {
                    val errorString = response.errorBody()?.string()

                    // The parsed values are not shown; every 500 response gives the generic
                    // warning.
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
        // Unblocking sends only the user and the broadcaster, and uses the same response handler
        // with isBlocked false.
        val unBlockUserRequest = UnBlockUserRequest(userId, liveSessionModel.nBroadcasterID)
        val userSession = UserSessionUtils.getUserSession()
        val authToken = userProfile?.sToken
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

    /**
     * Shared error path for network failures: it hides the busy animation and shows the generic
     * warning.
     */
    fun handleError(error: Throwable) {
        dialogService.hideBusyAnimation()
        dialogService.showGenericServerWarning()
    }


    fun setTadaAnimation(view: View) {
        val tadaAnim = TadaAnimator()
        // Plays a 1200 ms tada on the gift button, repeated twice, to draw attention when the
        // screen opens.
        val animator = tadaAnim.setTarget(view).setDuration(1200).setRepeatMode(-1).setRepeatTimes(2).setInterpolator(AccelerateDecelerateInterpolator()).setStartDelay(0)
                .addAnimatorListener(TadaAnimatorListener())
        animator.start()

    }

    /**
     * Listener with no behaviour, passed because the animator builder takes one.
     */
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

    fun showHideGiftLayout(show: Boolean) {
        // Opening the grid hides chat and like controls, shows the grid and the get-star bar,
        // refreshes the star total from the stored profile, logs the page visit and starts the
        // grid animation. Closing reverses this and stops the timer first.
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
        // The grid is closed before the purchase dialog so the two do not overlap.
        showHideGiftLayout(false)
        val purchaseDialog = PurchaseDialog()
        purchaseDialog.show(supportFragmentManager, "purchaseStars")
    }



    fun populateGiftRecyclerView() {
        // An empty star-type list leaves whatever the grid already shows.
        if (starTypeModelList.size > 0) {
            giftGridRecyclerAdapter.clearList()
            giftGridRecyclerAdapter.addList(starTypeModelList)
        }
    }


    fun setRecordAndChannelListener(channelName: String) {
        // Subscribes this room's socket channel with a listener built from this activity;
        // callSocketListenerOff removes it by room name in onDestroy.
        SocketManager.setChannelListenerON(channelName, LiveSessionAudienceSocketListener(this))
    }

    fun handleLike(result: String) {
        val obj = JSONObject(result)
        // The count comes as a string under "count", and the text update is posted to the UI
        // thread because this can be called from a socket thread.
        val likeCount = obj.getString("count")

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


    fun handleStarTransation(giftTransactionList: List<GiftTransactionModel>) {
        // More than three gifts keeps the top three by nSum; otherwise all are pinned. Messages
        // are then linked to gifts and sums are copied onto messages.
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


    /**
     * Named TypeToken subclass that captures the generic type for Gson.
     */
    inner class GiftTransactionTypeToken : TypeToken<GiftTransactionModel>()

    fun handleLastGift(result: String) {
        val gson = Gson()
        val type = GiftTransactionTypeToken().type
        /**
         * Parses the socket payload into a gift; a payload that does not match
         * GiftTransactionModel fails here.
         */
        val giftTransactionModel = gson.fromJson<Any>(result, type) as GiftTransactionModel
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

    fun handleMessage(baseMessage: BaseMessage) {
        val liveMessageModel = LiveMessageModel()
        // A message from a gifting user shows that user's nSum; if several entries match, the last
        // one wins.
        for (giftTransaction in totalGiftTransactionModelList) {
            if ((baseMessage as? UserMessage)?.sender?.userId?.toInt() == giftTransaction.userID) {
                liveMessageModel.nSum = giftTransaction.nSum
            }
        }
        liveMessageModel.baseMessage = baseMessage
        // Recorded before the add, so it is the index of what was the last message.
        val previousAdapterPos = liveMessageRecyclerAdapter.itemCount - 1
        liveMessageRecyclerAdapter.addMessageItem(liveMessageModel)
        val llm = rvLiveMessage.layoutManager as LinearLayoutManager
        val lastVisibleItemPosition = llm.findLastVisibleItemPosition()
        // Counts the message as unseen only when the previous last message was not the last
        // visible row and the sender is not the viewer. For example, with 20 messages and row 12
        // last visible, someone else's message makes "1 new message". The viewer's own messages,
        // or arriving while already at the end, scroll down after 700 ms instead.
        if (previousAdapterPos != lastVisibleItemPosition && (baseMessage as? UserMessage)?.sender?.userId?.toInt() ?: null != userProfile?.nUserID ?: null) {
            newMsgCount += 1
            if (newMsgCount == 1) {
                tvNewMsgCount.text = "$newMsgCount new message"
            } else {
                tvNewMsgCount.text = "$newMsgCount new messages"
            }
            llNewMessageCount.visibility = View.VISIBLE
        } else {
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
        // Relinks pinned gifts so a gifter's newest message shows in the pinned list.
        addLatestMessageToGiftList()
    }

    internal fun handleUserBlocking(data: String?, message: String?, title: String) {
        val classType = object : TypeToken<GetBlockedUser>() {}.type
        val user: GetBlockedUser? = Gson().fromJson<GetBlockedUser>(data, classType)
        // Only acts when the blocked user is the viewer. The dialog's action leaves the session.
        if (userProfile?.nUserID == user?.nUserID) {
            dialogService.showWarningWithAction(message ?: "Looks like you've been blocked by the broadcaster! Contact us if you think it's a mistake.",
                    getString(R.string.ok_text),
                    title) { deInitUIandEvent() }
        }
    }

    fun handleGiftAnimation(giftTransactionModel: GiftTransactionModel) {
        val uri = Uri.parse(giftTransactionModel.sStarTypeImageName ?: "")
        // Both images load through the application's current activity. The avatar falls back to
        // the default drawable on error.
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
        ivProfilepicGift.clearColorFilter()
        tvGiftMessage.text = giftTransactionModel.sMessage
        tvUsernameGift.text = giftTransactionModel.sUserName

        // Display time depends on this gift's amount, the largest amount still queued (a null
        // amount counts as 5) and the queue length.
        val maxReceivedAmount = giftsReceived.map { it.nAmount ?: 5 }.max()
        val totalTime = GiftTransactionHelper.calculateDisplayTime(giftTransactionModel.nAmount,
                maxReceivedAmount, giftsReceived.size)
        setSlideinRightAnimation(clGiftAnimate, totalTime)
        val handler = Handler()
        // After totalTime + 1 seconds the head is removed and the next queued gift starts. For
        // example, totalTime 3.0 gives 4000 ms, while the banner hides at 250 + 3000 ms, leaving a
        // 750 ms gap between gifts.
        handler.postDelayed(
                {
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

        // Slides the target in over 250 ms with no repeats; the view becomes visible when the
        // slide starts.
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
                        // Hides the gift banner once the display time has passed after the
                        // slide-in ends.
                        Handler().postDelayed({ targetView.visibility = View.GONE }, (seconds * 1000).toLong())
                    }

                    override fun onAnimationCancel(animator: Animator) {}

                    override fun onAnimationRepeat(animator: Animator) {}
                })
        animator.start()
    }

    fun giftItemSelected(starTypeModel: StarTypeModel) {
        // The star check uses the stored profile rather than the field, because a transaction may
        // have just updated it.
        val userProfile = userService.userProfile ?: return
        showHideGiftLayout(false)
        // Not enough stars opens the purchase dialog instead. For example, 40 stars for a 50-star
        // gift leads to the purchase dialog.
        if (userProfile.nStars < starTypeModel.sStarAmount) {
            callPurchaseGiftScreen()
            return
        }
        callStarTransactionApi(starTypeModel, userProfile, liveSessionModel)
    }

    private fun callSocketListenerOff() {
        // Removes the room listener registered in setRecordAndChannelListener, using the same room
        // name.
        liveSessionModel.sPhenixRoomName?.let {
            SocketManager.setChannelListenerOFF(it)
        }
    }

    internal fun fetchPreviousMessages() {
        val prevMessageListQuery = openChannel?.createPreviousMessageListQuery()
        // Loads the 20 latest messages with reverse true, which returns newest first. Load errors
        // leave the chat empty without a warning.
        prevMessageListQuery?.load(20, true, PreviousMessageListQuery.MessageListQueryResult { messages, e ->
            if (e != null || messages == null) {
                return@MessageListQueryResult
            }
            // newest messages come first, show them oldest first
            for (message in messages.reversed()) {
                // Each message goes through handleMessage, so history gets gift sums, the counter
                // logic and pinned relinking.
                handleMessage(message)
            }
        })
    }


    fun exitFromSendbirdLiveSessionchannel(sSendbirdToken: String?) {
        // Users without a name are finished directly, without any channel lookup.
        if (userProfile?.sUserName == null || userProfile?.sUserName!!.isEmpty()) {
            finish()
            return
        }
        // Finishes in every outcome: after exiting the channel, or at once if the lookup fails.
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
        if (bGiftLayoutVisible) {
            showHideGiftLayout(false)
        } else {
            // Back behaves like the close button, except that it also clears the chat field's
            // focus first.
            deInitUIandEvent()
        }
    }

    fun handleLikeAnim(v: View) {
        runOnUiThread { particleService.showSingleHeartAnimation(v) }
    }

    fun checkValidUser(): Boolean {
        // Refreshes the field from the store, so a profile completed elsewhere counts immediately.
        userProfile = userService.userProfile
        if (userProfile?.sUserName == null || userProfile?.sUserName!!.isEmpty()) {
            val intent = Intent(this, RegistrationActivity::class.java)
            // Uses a shared-element transition on API 21 and up, and a plain start below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityCompat.startActivityForResult(this, intent, ActivityCodes.GOTO_REGISTER_ACTIVITY,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(this, *TransitionHelper.createSafeTransitionParticipants(this, true))
                                .toBundle()
                )
            } else {
                startActivityForResult(intent, ActivityCodes.GOTO_REGISTER_ACTIVITY);
            }
            // Also sets this activity's result to the registration code.
            setResult(ActivityCodes.GOTO_REGISTER_ACTIVITY)
            return false
        }
        return true
    }

    fun showBlockUnBlockUserDialog(username: String?, userId: Int, isBlockedUser: Boolean) {
        // One bottom sheet whose single action toggles between block and unblock, chosen from
        // isBlockedUser.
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
            dialog.dismiss()
        }
        tvCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun isUserBlocked(userId: Int, getBlockedUserResponse: GetBlockedUserResponse): Boolean {
        // Matches on user id alone, not on session or broadcaster.
        return getBlockedUserResponse.getBlockedUserList.any { user -> user.nUserID == userId }
    }

    private fun findUserInBlockListAndDelete(userId: Int, getBlockedUserResponse: GetBlockedUserResponse): GetBlockedUserResponse {
        var index = 0
        // Removes only the first match, then stops iterating; stopping there also avoids changing
        // the list while iterating it.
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
        // Sorts by nSum descending and keeps three. For example, sums 50, 10, 30, 20 keep 50, 30,
        // 20.
        val sorted = giftTransactionList.sortedWith(compareByDescending { it.nSum })
        giftTransactionModelList.addAll(sorted.take(3))
    }

    fun addLatestMessageToGiftList() {
        // Reversed so find returns each gifter's newest message.
        val messageList = liveMessageRecyclerAdapter.adapterMessageList.toMutableList().reversed()
        for (gift in giftTransactionModelList) {
            val message: LiveMessageModel? = messageList.find { message ->
                val baseMessage = message.baseMessage as? UserMessage
                val sender = baseMessage?.sender
                val userId = sender?.userId
                baseMessage != null && sender != null && userId != null && userId.toInt() == gift.userID
            }

            // Gifts whose sender has no message get null, which clears any earlier link.
            gift.baseMessage = message?.baseMessage
        }
        // Gifts whose senders wrote most recently come first
        giftTransactionModelList.sortWith(Comparator { first, second ->
            compareValues(second.baseMessage?.createdAt, first.baseMessage?.createdAt)
        })

        runOnUiThread { pinnedMessageRecyclerAdapter.addGiftTransactionModelList(giftTransactionModelList) }
    }

    fun addLatestGiftToMessageList() {
        // The copied list still holds the same message models, so setting nSum changes the
        // adapter's items before the list is handed back.
        val messageList = liveMessageRecyclerAdapter.adapterMessageList.toMutableList()

        for (gift in totalGiftTransactionModelList) {
            val foundMessages = messageList.filter { message ->
                val baseMessage = message.baseMessage as? UserMessage
                val sender = baseMessage?.sender
                val userId = sender?.userId
                baseMessage != null && sender != null && userId != null && userId.toInt() == gift.userID
            }

            for (foundMessage in foundMessages) {
                foundMessage.nSum = gift.nSum
            }
        }

        runOnUiThread { liveMessageRecyclerAdapter.addMessageList(messageList) }
    }

    internal fun releaseViewMemory() {
        // Renderers stop before their subscribers, the channel handler is removed before the
        // channel reference is dropped, and the activity finishes.
        phenixSubscriber?.renderer?.stop()
        phenixSubscriber?.stop()
        secondPhenixSubscriber?.renderer?.stop()
        secondPhenixSubscriber?.stop()
        openChannel?.url?.let { SendBird.removeChannelHandler(it) }
        openChannel = null
        phenixCore = null
        finish()
    }

    private fun handleMultiStreamStart(dataJSONObject: JSONObject) {
        // Without "phenix_session_id" nothing happens. Otherwise a new secondary subscriber
        // replaces the old one.
        if (dataJSONObject.has("phenix_session_id")) {
            val phenixSessionId = dataJSONObject.getString("phenix_session_id")
            phenixCore?.run {
                secondPhenixSubscriber = PhenixSubscriber(this, object : PhenixSubscriber.SubscribeToMemberStreamListener {
                    override fun subscribeToMemberStreamFailure(isFromSecondaryStream: Boolean) {
                        // Failures of this subscriber open the connection-error dialog with the
                        // secondary flag, so OK leaves the screen open and Retry retries only the
                        // overlay.
                        broadcasterConnectionError(isFromSecondaryStream)
                    }

                    override fun subscribeToMemberStreamSuccess(isFromSecondaryStream: Boolean) {}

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
     * getInt throws JSONException if "user_id" is not an integer, as the annotation declares.
     */
    @Throws(JSONException::class)
    internal fun handleMultiStreamEnd(dataJSONObject: JSONObject) {
        if (dataJSONObject.has("user_id")) {
            val nUserId = dataJSONObject.getInt("user_id")
            val myUserProfile = getUserService().userProfile
            myUserProfile?.let {
                // If the ended stream is the viewer's own, local publishing stops; otherwise the
                // overlay is hidden and the second subscriber is stopped and dropped.
                if (nUserId == it.nUserID) {
                    stopLocalPublishing()
                } else {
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
            // Any open dialog tagged BaseDialogFragment.TAG suppresses a new one, so repeated
            // failures do not stack dialogs.
            if (supportFragmentManager.findFragmentByTag(BaseDialogFragment.TAG) != null) return@runOnUiThread
            BroadcasterConnectionErrowDialog(error, errorTitle, object : AlertDialogMessageListener {
                override fun onActionPress(result: AlertActionResult) {
                    when (result) {
                        AlertActionResult.OKAY -> {
                            // OK closes the screen only for a main-stream failure; a secondary
                            // failure just dismisses the dialog.
                            if (!isFromSecondaryStream) {
                                releaseViewMemory()
                            }
                        }
                        AlertActionResult.CANCEL -> {
                        }
                        AlertActionResult.RETRY -> {
                            // The failed stream is retried; the express layer is reinitialised
                            // only when a second subscriber exists.
                            if (isFromSecondaryStream) {
                                secondPhenixSubscriber?.retry()
                                if (secondPhenixSubscriber != null)
                                    phenixCore!!.initializeExpress()
                            } else {
                                phenixSubscriber?.retry()
                            }
                        }
                    }
                }
            }).show(supportFragmentManager, BaseDialogFragment.TAG)
        }
    }

    /**
     * Sizes the overlay to a third of the root width at 9:16, using integer division. For example,
     * a width of 1080 gives 360 by 640, and 1000 gives 333 by 592.
     */
    fun createSecondPreview() {
        isSurfaceviewDrawn = true
        val surfaceviewwidth = (clRootView.width / 3)
        val surfaceViewHeight = (surfaceviewwidth / 9) * 16
        val params = ConstraintLayout.LayoutParams(surfaceviewwidth, surfaceViewHeight)
        clSurfaceViewParent.layoutParams = params
        val constraintSet = ConstraintSet()
        constraintSet.clone(clMainHead)
        // Pins the overlay 20 px from the head's end edge and directly below the toolbar header.
        constraintSet.connect(clSurfaceViewParent.id, ConstraintSet.END, clMainHead.id, ConstraintSet.END, 20)
        constraintSet.connect(clSurfaceViewParent.id, ConstraintSet.TOP, clToolbarHeader.id, ConstraintSet.BOTTOM, 0)
        constraintSet.applyTo(clMainHead)
    }

    fun callPublicUserApi(userid: Int) {
        val publicuserrequest = PublicUserRequest(userid)
        userProfile?.let {
            val userSessionModel = UserSessionUtils.getUserSession()
            // A missing token is sent as an empty string.
            mCompositeDisposable.add(retrofitClient.publicUser(it.sToken
                    ?: "", it.nUserID, userSessionModel.nPlatform,
                    userSessionModel.sDeviceID, userSessionModel.sVersion, publicuserrequest).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<Response<PublicUserResponse>> { t -> handlePublicUserResponse(t) },
                            Consumer<Throwable> { t -> handlePublicUserError(t) }))

        }
    }

    ///Callback of user info from user ID
    fun handlePublicUserResponse(response: Response<PublicUserResponse>) {
        when (response.code()) {
            200 -> {
                response.body()?.let {
                    if (it.userProfile != null) {

                        //building the user info objects to display
                        val userName = it.userProfile.sUserName ?: "mysterious"
                        val userBio = it.userProfile.sDescription
                            ?: "Hi! My username is ${userName} and I'm boring because I didn't set a bio. \uD83D\uDE02"
                        val userImageID = it.userProfile.sAvatarFileName

                        dialogService.showBioDialog(userName, userBio, userImageID ?: "")
                    }
                }
            }
            201 -> {
                dialogService.hideBusyAnimation()
                response.body()?.let {
                    warnError()
                }
            }
            //status codes for other reasons of denial
            500 -> {
                try {
                    val jsonError = response.errorBody()?.string()
                    // The code is read but not used; only the server message is shown, and a parse
                    // failure falls back to warnError.
                    JsonParser().parse(jsonError).asJsonObject.get("code").asString
                    //check content of error
                    val message =
                        JsonParser().parse(jsonError).asJsonObject.get("message").asString
                    message?.let {
                        dialogService.showWarning(message = it)
                    }
                } catch (e: Exception) {
                    warnError()
                }
            }
            else -> {
                ///for anything not expected
                dialogService.hideBusyAnimation()
                warnError()
            }

        }
    }

    ///error from call to user ID
    fun handlePublicUserError(error: Throwable) {
        ///for anything called amiss
        dialogService.hideBusyAnimation()
        warnError()
    }

    //helper function if unable to process any request
    fun warnError() {
        dialogService.showWarningWithAction(
            getString(R.string.generic_unknownserver_error),
            getString(R.string.ok_text),
            "Uh Oh! \uD83D\uDE14"
        ) { }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        //set the dimensions of the subscriber video when we change the layout to take care of appropriate surface size
        setSurfaceViewDimensions(newConfig)
        // Checks whether a hardware keyboard is available
        if (newConfig != null && newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Log.d("Keyboard visibility", "keyboard visible")
        } else if (newConfig != null && newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Log.d("Keyboard visibility", "keyboard hidden")
        }
    }


    /**
     * Function to update the dimensions of the video view to appropriately account for orientation
     */
    private fun setSurfaceViewDimensions(newConfig: Configuration?) {
        ///first we check the orientation of the broadcaster, then we apply matching or opposite changes to the video view

        //current orientations
        val subscriberOrientation = phenixSubscriber?.broadcastOrientation
        // Screen size comes from the system display metrics, and the broadcast size from the main
        // subscriber.
        val broadcastSize = phenixSubscriber?.broadcastDimensions
        var heightOfSurfaceView = Resources.getSystem().displayMetrics.heightPixels
        var widthOfSurfaceView = Resources.getSystem().displayMetrics.widthPixels

        ///options
        if (isMatchingOrientation(newConfig, subscriberOrientation)) {
            //full bleed
            flVideoViewContainer.layoutParams =
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
        } else {
            // Portrait device, landscape broadcast: full width, with height = width / aspectRatio,
            // centred vertically. For example, 1080 / 1.78 gives about 607 px.
            if (newConfig?.orientation == ORIENTATION_PORTRAIT && subscriberOrientation == BroadcasterOrientation.LANDSCAPE) {
                //set to be a wide rectangle
                broadcastSize?.aspectRatio?.let {
                    heightOfSurfaceView = (widthOfSurfaceView.toDouble() / it).toInt()
                }
                flVideoViewContainer.layoutParams =
                    ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        heightOfSurfaceView
                    )

                val constraintSet = ConstraintSet()
                constraintSet.clone(clSurfaceViewContainer)
                constraintSet.connect(
                    R.id.fl_video_view_container,
                    ConstraintSet.TOP,
                    R.id.cl_surface_view_container,
                    ConstraintSet.TOP
                )
                constraintSet.connect(
                    R.id.fl_video_view_container,
                    ConstraintSet.BOTTOM,
                    R.id.cl_surface_view_container,
                    ConstraintSet.BOTTOM
                )
                constraintSet.applyTo(clSurfaceViewContainer)
            } else if (newConfig?.orientation == ORIENTATION_LANDSCAPE && subscriberOrientation == BroadcasterOrientation.PORTRAIT) {
                //set to be a tall rectangle
                broadcastSize?.aspectRatio?.let {
                    widthOfSurfaceView = (heightOfSurfaceView.toDouble() * it).toInt()
                }
                flVideoViewContainer.layoutParams =
                    ConstraintLayout.LayoutParams(
                        widthOfSurfaceView,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )

                val constraintSet = ConstraintSet()
                constraintSet.clone(clSurfaceViewContainer)
                constraintSet.connect(
                    R.id.fl_video_view_container,
                    ConstraintSet.END,
                    R.id.cl_surface_view_container,
                    ConstraintSet.END
                )
                constraintSet.connect(
                    R.id.fl_video_view_container,
                    ConstraintSet.START,
                    R.id.cl_surface_view_container,
                    ConstraintSet.START
                )
                constraintSet.applyTo(clSurfaceViewContainer)
            }
        }

        ///request layout once
        flVideoViewContainer.parent.requestLayout()
        flVideoViewContainer.visibility = View.VISIBLE
    }

    /**
     * True when the device orientation matches the broadcaster's orientation
     */
    private fun isMatchingOrientation(
        newConfig: Configuration?,
        subscriberOrientation: BroadcasterOrientation?
    ) = (newConfig?.orientation == ORIENTATION_PORTRAIT && subscriberOrientation == BroadcasterOrientation.PORTRAIT)
            || (newConfig?.orientation == ORIENTATION_LANDSCAPE && subscriberOrientation == BroadcasterOrientation.LANDSCAPE)

    ///publisher calls
    ///to trigger publish
    internal fun publish() {
        // The view swap runs on the UI thread: close is replaced by stop, and the overlay and
        // camera icon appear.
        runOnUiThread {
            val closeView = findViewById<ImageView>(R.id.iv_close)
            closeView.visibility = View.GONE

            val stopView = findViewById<ImageView>(R.id.iv_stopliverecord)
            stopView.visibility = View.VISIBLE

            flSecondVideoViewContainer.visibility = View.VISIBLE

            ivSubviewCamera.visibility = View.VISIBLE
        }


        ///Form the required objects
        phenixCore?.let {
            // Creates the local publisher with the stored SDK config. It publishes from
            // onGetUserMedia, and isLocalBroadcasting turns true in onStartedPublish.
            phenixLocalPublisher = PhenixPublisher(it, this, true, phenixSdkConfig)
        }
    }

    ///present alert for joining multi stream on user acceptance
    private fun presentWouldLikeJoinMultiStreamAlert() {
        // Without a broadcaster name no alert is shown.
        liveSessionModel.sUserName?.let {
            val alertMessage =
                "Would you like to join this stream with $it You will be on camera \uD83C\uDFA5 \n \uD83D\uDD25"
            dialogService.showMultiActionDialog("", alertMessage, "Yes!", "Cancel", {
                // If permissions are missing they are requested, and onRequestPermissionsResult
                // continues the flow once they are granted.
                if (checkAndRequestPermissions()) {
                    phenixCore?.let {
                        //go to final step prior to multi stream request if we have permissions already
                        finalRequestForMultiStream(
                            liveSessionModel.nBroadcastSessionID,
                            phenixLocalPublisher != null
                        )
                    }
                }
            })
        }
    }

    ///execute the final request for multi stream with fully prepared ID
    private fun finalRequestForMultiStream(broadcastSessionId: Int, isStreaming: Boolean) {

        //if already broadcasting, skip the api call
        if (isStreaming == true) {
            dialogService.showWarning("\uD83E\uDD20 Woah There...", "Looks like you're already streaming!")
        } else {
            // The core switches to participant mode first, because the request needs the core's
            // session id. A switch failure shows warnError.
            phenixCore?.switchToParticipate()?.let { singleOfUnit ->
                mCompositeDisposable.add(
                    singleOfUnit.subscribe(
                        {
                            ///request joining the live session as a participant
                            phenixCore?.sessionId?.let { sessionId ->
                                userProfile?.let {

                                    //with broadcast session ID and the Phenix session ID
                                    val continueMultiStreamRequest = MultiStreamRequest(
                                        broadcastSessionId,
                                        sessionId
                                    )
                                    val deviceInfo = UserSessionUtils.getUserSession()

                                    mCompositeDisposable.add(
                                        getRetrofitClient().callMultiStreamRequest(
                                            it.sToken, it.nUserID,
                                            deviceInfo.nPlatform, deviceInfo.sDeviceID,
                                            deviceInfo.sVersion, continueMultiStreamRequest
                                        )
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.io())
                                            .subscribe(
                                                { handleMultiStreamResponse(it) },
                                                { handleMultiStreamError(it) }
                                            )
                                    )
                                }
                            }

                        },
                        {
                            warnError()
                        }
                    )
                )
            }
        }
    }

    /**
     * Network failures of the multi-stream request are delegated to MultiStreamErrorHandler built
     * with this activity.
     */
    fun handleMultiStreamError(error: Throwable) = MultiStreamErrorHandler(this)(error)

    //////Callback of Multi stream request
    fun handleMultiStreamResponse(response: Response<MultiStreamResponse>) {
        val multiStreamResponse = response.body()

        fun presentVerifyDialog() {
            val title = multiStreamResponse?.sTitle ?: "\uD83D\uDCFDStay Tuned! \uD83D\uDE0E"
            val alertMessage = multiStreamResponse?.sMessage ?: "We love your enthusiasm, but we're not quite ready to let the camera roll."
            dialogService.showWarning(title, alertMessage)
        }

        //status codes for other reasons of denial
        when (response.code()) {

            // 200 shows the server's title and message, and 201 shows the "stay tuned" dialog with
            // fallbacks.
            200 -> {
                dialogService.showWarning(
                    multiStreamResponse?.sTitle
                            ?: "", multiStreamResponse?.sMessage ?: ""
                )
            }
            201 -> {
                dialogService.hideBusyAnimation()
                presentVerifyDialog()
            }
            403 -> {
                dialogService.hideBusyAnimation()
                // Retrofit gives no body for a 403, so the error body is parsed instead; the
                // warnings below use the fallback texts.
                val multiStreamErrorType = object : TypeToken<ErrorBodyResponse>() {}.type
                val errorResponse: ErrorBodyResponse? =
                    PreferencesUtils.gson.fromJson(response.errorBody()?.string(), multiStreamErrorType)

                if (errorResponse != null) {

                    // tos_not_accepted opens the terms screen, using the server's terms URL or the
                    // default; paywall opens the subscription screen. An unrecognised code does
                    // nothing.
                    if (errorResponse.sCode == "tos_not_accepted") {

                        //not yet accepted the tos, send them through the terms page
                        val broadcastTermsUrl = errorResponse.multiStreamTos?.tosUrl
                            ?: ApiConstants.BROADCAST_TERMS_URL
                        startActivityForResult<BroadcastTermsOfServiceActivity>(509, "url" to broadcastTermsUrl)
                    } else if (errorResponse.sCode == "blocked" || errorResponse.sCode == "not_verified" || errorResponse.sCode == "channel_running" || errorResponse.sCode == "android_multi_stream_block") {
                        dialogService.showWarning(
                            multiStreamResponse?.sTitle
                                ?: "\uD83D\uDCFDStay Tuned! \uD83D\uDE0E", multiStreamResponse?.sMessage
                                ?: "We love your enthusiasm, but we're not quite ready to let the camera roll."
                        )
                    } else if (errorResponse.sCode == "paywall") {
                        //go to the paywall so they can buy a subscription
                        startActivityForResult<SubscriptionPaywallActivity>(602)
                    }
                } else {
                    warnError()
                }
            }
            else -> {
                //for anything not expected
                dialogService.hideBusyAnimation()
                warnError()
            }
        }
    }

    fun stopLocalPublishing() {
        runOnUiThread {
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_stopliverecord).visibility = View.GONE
            flSecondVideoViewContainer.visibility = View.GONE
            ivSubviewCamera.visibility = View.GONE
        }

        // Stops the local preview, drops the publisher so a new join is allowed, and turns echo
        // cancellation off on the main subscriber.
        phenixLocalPublisher?.stopLocalRender()
        this@LiveSessionAudienceActivity.phenixLocalPublisher = null
        phenixSubscriber?.resetRenderOptionWithAEC(false)
    }


    /**
     * function to check permission granted
     */
    fun checkAndRequestPermissions(): Boolean {
        val read = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val write = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Below Jelly Bean the audio permission is treated as granted.
        val recordAudio = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
        else
            PackageManager.PERMISSION_GRANTED
        val camera = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)

        val listPermissionsNeeded = ArrayList<String>()

        if (read != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (write != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA)
        }
        if (recordAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.RECORD_AUDIO)
        }
        // Only missing permissions are requested; false tells the caller to wait for
        // onRequestPermissionsResult.
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(UnlockedApplication.instance.currentActivity,
                listPermissionsNeeded.toTypedArray<String>(),
                REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    /**
     * Handles the result of the permission request
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray,
    ) {
        Log.d("onRequest", "Permission callback called-------")
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {

                // Starts as granted so permissions absent from the result, which were granted
                // earlier, count as granted.
                val perms: MutableMap<String, Int> = HashMap()
                // Initialize the map with all permissions
                perms[android.Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[android.Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
                perms[android.Manifest.permission.RECORD_AUDIO] = PackageManager.PERMISSION_GRANTED

                // Fill with actual results from user
                if (grantResults.isNotEmpty()) {
                    for (i in permissions.indices)
                        perms[permissions[i]] = grantResults[i]
                    // Check for all permissions
                    if (perms[android.Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                        && perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                        && perms[android.Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED
                        && perms[android.Manifest.permission.RECORD_AUDIO] == PackageManager.PERMISSION_GRANTED
                    ) {
                        Log.d("onRequest",
                            "read & write external storage & read phone state & camera services permission granted")

                                // Once all four permissions are granted the multi-stream request
                                // continues, provided the core still exists.
                                if(phenixCore != null) finalRequestForMultiStream(liveSessionModel.nBroadcastSessionID, phenixLocalPublisher != null)

                    } else {
                        Log.d("onRequest", "Some permissions are not granted ask again ")

                        // If the system would show a rationale the user only denied this time, so
                        // a dialog explains why and finishes on OK.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.currentActivity,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.currentActivity,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.currentActivity,
                                android.Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.instance.currentActivity,
                                android.Manifest.permission.RECORD_AUDIO)
                        ) {
                            dialogService.showUniActionDialog(
                                getString(R.string.permission_needed),
                                getString(R.string.permission_msg),
                                getString(R.string.ok_text)) {

                                finish()
                            }
                        } else {
                            //permission is denied (and never ask again is  checked)
                            //shouldShowRequestPermissionRationale will return false
                            val toast = Toast.makeText(this,
                                "Go to App settings and enable permissions",
                                Toast.LENGTH_SHORT)
                            toast.show()

                            // With permanent denial the dialog can open app settings; cancelling
                            // finishes the screen.
                            dialogService.showMultiActionDialog(
                                getString(R.string.permission_needed),
                                getString(R.string.permission_msg),
                                getString(R.string.go_to_app_settings),
                                getString(R.string.cancel_text),
                                onDismiss = {
                                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                                    startActivity(intent)
                                },
                                onCancel = {
                                    finish()
                                })
                        }
                    }
                }
            }
        }
    }


    /**
     * Starts from fully transparent but visible, then fades to opaque over 500 ms; clearing the
     * listener stops an earlier fade-out from hiding the view afterwards.
     */
    fun setCrossFadeVisibleAnimation(viewToAnimate: View) {
        // Set the content view to 0% opacity but visible, so that it is visible
        // (but fully transparent) during the animation.
        viewToAnimate.alpha = 0f
        viewToAnimate.visibility = View.VISIBLE

        // Animate the content view to 100% opacity, and clear any animation listener set on the view.
        viewToAnimate.animate().alpha(1f).setDuration(500).setListener(null)
    }

    /**
     * Fades to transparent over 500 ms and then sets GONE, so the view stops taking touches.
     */
    fun setCrossFadeInVisibleAnimation(viewToAnimate: View) {
        // Animate the view to 0% opacity. After the animation ends, set its visibility to GONE

        viewToAnimate.animate().alpha(0f).setDuration(500).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                viewToAnimate.visibility = View.GONE
            }
        })
    }

    /*******************************************************Grid Animation****************************************************************/

    fun startGridAnimation() {
        // The first task runs after 1000 ms, then every 2500 ms, on the timer's own thread.
        gridAnimationTimer = Timer()
        gridAnimationTimer?.scheduleAtFixedRate(MyTask(rvGiftGrid,giftGridRecyclerAdapter), 1000,2500)
    }

    fun stopGridAnimation() {
        gridAnimationTimer?.cancel()
        gridAnimationTimer= null
    }

    /**
     * Picks a random visible grid cell and plays a tada on it on the UI thread.
     */
    inner class MyTask(val rvGiftGrid: RecyclerView, val giftGridRecyclerAdapter: GiftGridRecyclerAdapter):TimerTask() {
        override fun run() {

            val layoutManager = rvGiftGrid.getLayoutManager() as GridLayoutManager
            val firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition()


            val minRange = firstVisibleItemIndex  //your min value
            val maxRange = lastVisibleItemIndex  //your max value
            val random = Random()
            // The index is uniform over the visible range, ends included. For example, first 0 and
            // last 7 gives nextInt(8), so 0 to 7.
            val index = random.nextInt(maxRange - minRange + 1) + minRange

            val view = giftGridRecyclerAdapter.getView(index)
            if(view!=null) {
                runOnUiThread {
                    setGridItemTadaAnimation(view)
                }
            }
        }

    }

    fun setGridItemTadaAnimation(view: View) {
        // Plays a 1000 ms tada on one grid cell, repeated twice, with an empty listener.
        val tadaAnimator: BaseViewAnimator = TadaAnimator().setTarget(view).setDuration(1000).setRepeatTimes(2).setInterpolator(AccelerateDecelerateInterpolator()).setStartDelay(0).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {}
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        tadaAnimator.start()
    }

    fun createRainAnimation(v: View) {
        runOnUiThread {
            // Posted to the UI thread because handleLike may run off it.
            particleService.showRainHeartAnimation( v)
        }
    }


    /*****************************************************Audio headset connect/disconnect***********************************************************************/

    inner class MusicIntentReceiver  : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action.equals(AudioManager.ACTION_HEADSET_PLUG)) {
                // The "state" extra is 0 for unplugged and 1 for plugged. Either change resets
                // both subscribers' render surfaces, and a missing extra (-1) only logs.
                val state = intent?.getIntExtra("state", -1)
                when (state) {
                    0 -> {
                        Log.d("MusicIntentReceiver", "Headset is unplugged")
                        phenixSubscriber?.resetRenderSurfaces()
                        secondPhenixSubscriber?.resetRenderSurfaces()
                    }
                    1 -> {
                        Log.d("MusicIntentReceiver", "Headset is plugged")
                        phenixSubscriber?.resetRenderSurfaces()
                        secondPhenixSubscriber?.resetRenderSurfaces()
                    }
                    else -> {
                        Log.d("MusicIntentReceiver", "I have no idea what the headset state is")
                    }
                }
            }
        }

    }


    /*****************************************lifecycle callbacks*****************************************************/

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with registerReceiver in onStart.
        unregisterReceiver(musicIntentReceiver)
    }


    /**
     * Room creation and snapshots need no handling in the audience view.
     */
    override fun onCreateRoom(immutableRoom: ImmutableRoom?) {

    }
    override fun onSnapShotListener() {

    }
}
