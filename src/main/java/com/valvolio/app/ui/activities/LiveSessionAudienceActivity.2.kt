package com.valvolio.app.ui.activities

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.brameren.common.RequestStatus
import com.brameren.express.ExpressPublisher
import com.brameren.pcast.DataQualityReason
import com.brameren.pcast.DataQualityStatus
import com.brameren.pcast.Renderer
import com.brameren.pcast.UserMediaStream
import com.brameren.pcast.VideoRenderSurface
import com.brameren.pcast.android.AndroidVideoRenderSurface
import com.valvolio.app.R
import com.valvolio.app.helper.phenix.PhenixCore
import com.valvolio.app.helper.phenix.PhenixPublisher
import com.valvolio.app.helper.phenix.PhenixSubscriber
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.GiftTransactionModel
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.QualityModel
import com.valvolio.app.ui.adapters.LiveMessageRecyclerAdapter
import com.valvolio.app.ui.adapters.PinnedMessageRecyclerAdapter
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.json.JSONObject

// Audience screen of a live session: Phenix stream callbacks, the multi-stream second view,
// and the swipe handling for chat and pinned gift messages.
class LiveSessionAudienceActivity : BaseActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
        PhenixCore.PhenixRoomExpressInterface, PhenixPublisher.PhenixPublisherInterface {
    private var phenixCore: PhenixCore? = null
    private var phenixSubscriber: PhenixSubscriber? = null
    private var secondPhenixSubscriber: PhenixSubscriber? = null
    var phenixLocalPublisher: PhenixPublisher? = null
    private var publisherOwnerSessionId: String? = null
    private var isLocalBroadcasting: Boolean = false
    private lateinit var pinnedMessageRecyclerAdapter: PinnedMessageRecyclerAdapter
    private var phenixRendererSurfaceViewSurfaceHolder: SurfaceHolder? = null
    /**
     * A BehaviorSubject replays the latest quality value, so the camera indicators subscribed
     * later in onStartedPublish take the current state at once instead of waiting for the next
     * quality change.
     */
    private val signalRelay: BehaviorSubject<Boolean> = BehaviorSubject.create()
    lateinit var liveMessageRecyclerAdapter: LiveMessageRecyclerAdapter
    val followDialogPublisher: PublishSubject<Int> = PublishSubject.create()

    @BindView(R.id.fl_video_view_container)
    lateinit var flVideoViewContainer: SurfaceView
    @BindView(R.id.fl_second_video_view_container)
    lateinit var flSecondVideoViewContainer: SurfaceView
    @BindView(R.id.iv_subviewcamera)
    lateinit var ivSubviewCamera: ImageView
    @BindView(R.id.iv_giftedImage)
    lateinit var ivGiftedImage: ImageView
    @BindView(R.id.iv_gift)
    lateinit var ivGift: ImageView
    @BindView(R.id.et_chat)
    lateinit var etChat: EditText
    @BindView(R.id.iv_multistream_request)
    lateinit var ivMultiStreamRequest: ImageView
    @BindView(R.id.tv_newmsgcount)
    lateinit var tvNewMsgCount: TextView
    @BindView(R.id.iv_like)
    lateinit var ivLike: ImageView
    @BindView(R.id.tv_likecount)
    lateinit var tvLikeCount: TextView
    @BindView(R.id.tv_totalstars)
    lateinit var tvTotalStars: TextView
    @BindView(R.id.iv_profilepic)
    lateinit var ivProfilePic: ImageView
    @BindView(R.id.tv_username)
    lateinit var tvUsername: TextView
    @BindView(R.id.tv_giftmessage)
    lateinit var tvGiftMessage: TextView
    @BindView(R.id.iv_profilepicgift)
    lateinit var ivProfilepicGift: ImageView
    @BindView(R.id.tv_usernamegift)
    lateinit var tvUsernameGift: TextView
    lateinit var liveSessionModel: LiveSessionModel
    val endMultistreamPublisher: PublishSubject<Int> = PublishSubject.create()
    var multiStreamJsonResult: JSONObject? = null

    override fun onCreateRoomError() {
        broadcasterConnectionError(false)
    }

    override fun onJoinRoomError() {
        broadcasterConnectionError(false)
    }

    override fun onJoinRoom() {
        // Copied to a local so the null check holds; with no owner session id, neither the main
        // nor the second view is subscribed.
        val sessionId = publisherOwnerSessionId
        sessionId?.let { sid ->
            // subscribe to stream for main video
            val surface = AndroidVideoRenderSurface(flVideoViewContainer.holder)
            phenixSubscriber?.subscribeStream(sid, surface, false)
            // subscribe to stream for multi-stream video
            val videoId = liveSessionModel.sPhenixMemberSessionID
            // The second view is subscribed only when the session carries a member session id.
            videoId?.let { secId ->
                secondPhenixSubscriber = PhenixSubscriber(phenixCore!!, PhenixSubscriber.SubscribeToMemberStreamListener { _, _, _, _ ->
                })
                val surface2 = AndroidVideoRenderSurface(flSecondVideoViewContainer.holder)
                // Same call as the main stream except for the last flag.
                secondPhenixSubscriber?.subscribeStream(secId, surface2, true)
            }
        }
    }

    override fun onGetUserMedia(userMediaStream: UserMediaStream) {
        phenixLocalPublisher?.publish()
    }

    override fun onGetRender(renderer: Renderer) {
        renderer.start(AndroidVideoRenderSurface(phenixRendererSurfaceViewSurfaceHolder) as VideoRenderSurface)
    }

    override fun onStartedPublish(requestStatus: RequestStatus, publisher: ExpressPublisher) {
        // enable echo cancellation
        phenixSubscriber?.resetRenderOptionWithAEC(true)
        // Set only after the publish has started, not when publishing is requested.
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

    override fun onSubscribeQualityChangedListener(status: DataQualityStatus, reason: DataQualityReason) {
        val qualityModel = QualityModel(status, reason)
        // Emits true only when status is ALL and reason is NONE; every other combination counts as
        // degraded and emits false.
        signalRelay.onNext((qualityModel.dataQualityStatus == DataQualityStatus.ALL
                && qualityModel.dataQualityReason == DataQualityReason.NONE))
    }

    override fun onMembersUpdated() {
        if (phenixCore != null) {
            // Nothing happens until both the core and a multi-stream result exist.
            multiStreamJsonResult?.let { it ->
                runOnUiThread {
                    flSecondVideoViewContainer.visibility = View.VISIBLE
                }
                handleMultiStreamStart(it)
            }
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        if (viewHolder is LiveMessageRecyclerAdapter.ViewHolder) {
            // For chat rows, the swiped position is used directly as the message index.
            sendBirdDeleteMessage(position)

        } else if (viewHolder is PinnedMessageRecyclerAdapter.ViewHolder) {
            // The position indexes the pinned list and is cast to GiftTransactionModel; deletion
            // needs the matching index in the chat list.
            val massage = (pinnedMessageRecyclerAdapter.giftModelList[position] as GiftTransactionModel).baseMessage
            massage?.let {
                // get the original message index
                val messageIndex = liveMessageRecyclerAdapter.getMessageIndex(it.messageId)
                // -1 means the pinned message is not in the chat list, so nothing is deleted.
                if (messageIndex != -1) {
                    sendBirdDeleteMessage(messageIndex)
                }
            }
        }
    }
}
