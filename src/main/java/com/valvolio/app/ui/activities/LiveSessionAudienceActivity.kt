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

class LiveSessionAudienceActivity : BaseActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
    PhenixCore.PhenixRoomExpressInterface, PhenixPublisher.PhenixPublisherInterface {

    @BindView(R.id.rv_livemessage)
    lateinit var rvLiveMessage: RecyclerView

    @BindView(R.id.cl_surfaceviewparent)
    lateinit var clSurfaceViewParent: ConstraintLayout

    private var giftGridRecyclerAdapter: GiftGridRecyclerAdapter? = null

    /**
     * This field has no default, so it must be assigned before first use or the read throws
     * UninitializedPropertyAccessException.
     */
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
    var newMsgCount: Int = 0

    @BindView(R.id.cl_getstar)
    lateinit var clGetStar: ConstraintLayout

    @BindView(R.id.cl_giftanimate)
    lateinit var clGiftAnimate: ConstraintLayout

    @BindView(R.id.rv_livegift)
    lateinit var rvLiveGift: RecyclerView

    /**
     * This list is typed as read-only. Changing its contents means assigning a new list.
     */
    var totalGiftTransactionModelList: List<GiftTransactionModel> = mutableListOf()

    @BindView(R.id.iv_multistream_request)
    lateinit var ivMultiStreamRequest: ImageView

    var isKeyboardOpen: Boolean = false
    /**
     * java.util.Timer runs its tasks on its own background thread, not the main thread. A Timer
     * cannot be restarted once it is cancelled.
     */
    var gridAnimationTimer: Timer? = null
    var musicIntentReceiver: MusicIntentReceiver? = null

    /**
     * BehaviorSubject replays its latest value to each new subscriber, so anyone subscribing
     * before the first emission still receives false at once.
     */
    val signalRelay = BehaviorSubject.createDefault(false)
    private var publisherOwnerSessionId: String? = null

    var phenixSdkConfig: PhenixSdkConfig? = null
    private var phenixCore: PhenixCore? = null

    @BindView(R.id.fl_video_view_container)
    lateinit var flVideoViewContainer: SurfaceView

    @BindView(R.id.fl_second_video_view_container)
    lateinit var flSecondVideoViewContainer: SurfaceView

    @BindView(R.id.cl_surface_view_container)
    lateinit var clSurfaceViewContainer: ConstraintLayout

    @BindView(R.id.cl_rootview)
    lateinit var clRootView: ConstraintLayout

    @BindView(R.id.cl_mainhead)
    lateinit var clMainHead: ConstraintLayout

    @BindView(R.id.cl_toolbar_header)
    lateinit var clToolbarHeader: ConstraintLayout

    @BindView(R.id.ll_chat)
    lateinit var llChat: LinearLayout

    @BindView(R.id.ll_giftgrid)
    lateinit var llGiftGrid: LinearLayout

    private var phenixSubscriber: PhenixSubscriber? = null
    private var secondPhenixSubscriber: PhenixSubscriber? = null
    /**
     * The adapters are lateinit as well, so both must be created before any message is added to or
     * removed from the lists.
     */
    private lateinit var pinnedMessageRecyclerAdapter: PinnedMessageRecyclerAdapter
    private lateinit var liveMessageRecyclerAdapter: LiveMessageRecyclerAdapter

    @BindView(R.id.iv_profilepicgift)
    lateinit var ivProfilepicGift: ImageView

    @BindView(R.id.tv_usernamegift)
    lateinit var tvUsernameGift: TextView

    @BindView(R.id.tv_giftmessage)
    lateinit var tvGiftMessage: TextView

    @BindView(R.id.iv_giftedImage)
    lateinit var ivGiftedImage: ImageView

    private var bGiftLayoutVisible: Boolean = false
    private var phenixRoomID: String? = null
    private var phenixRoomName: String? = null

    @BindView(R.id.iv_subviewcamera)
    lateinit var ivSubviewCamera: ImageView

    @BindView(R.id.iv_profilepic)
    lateinit var ivProfilePic: ImageView
    var phenixLocalPublisher: PhenixPublisher? = null
    /**
     * This value starts at 0, which is also a valid adapter position. A stored value of 0
     * therefore does not mean that no deletion is pending.
     */
    private var deleteMessagePosition: Int = 0
    private var giftsReceived: MutableList<GiftTransactionModel> = mutableListOf()
    private var giftTransactionModelList: MutableList<GiftTransactionModel> = mutableListOf()
    private val REQUEST_ID_MULTIPLE_PERMISSIONS: Int = 111
    private var starTypeModelList: MutableList<StarTypeModel> = mutableListOf()
    /**
     * PublishSubject replays nothing, so only subscribers attached before an emission receive it.
     * The same holds for endMultistreamPublisher.
     */
    private val followDialogPublisher = PublishSubject.create<Int>()
    private val endMultistreamPublisher = PublishSubject.create<Int>()
    private var phenixRendererSurfaceViewSurfaceHolder: SurfaceHolder? = null
    private var phenixRendererSecondSurfaceViewSurfaceHolder: SurfaceHolder? = null
    var currentQualityMatrix: PhenixQualityMatrix? = null
    private var containerHideValue: Int = 0
    var multiStreamJsonResult: JSONObject? = null


    private var broadcastSessionId: Int = 0
    private var isLocalBroadcasting: Boolean = false

    private var isSurfaceviewDrawn: Boolean = false
}
