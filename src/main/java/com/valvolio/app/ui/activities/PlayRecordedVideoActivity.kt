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
    lateinit var exoPlayerSeekBar: DefaultTimeBar
    @BindView(R.id.card_view)
    lateinit var cardView: CardView
    @BindView(R.id.cl_root_view)
    lateinit var clRootView: ConstraintLayout
    /**
     * Also unbound and lateinit, so reading it before assignment throws.
     */
    lateinit var recordedVideoModelList: List<RecordedVideoModel>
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
     * These three, like the seek bar, are never filled by ButterKnife and need an explicit
     * assignment before use.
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
    private var shouldAutoPlay: Boolean = true
    private var mediaDataSourceFactory: DataSource.Factory? = null
    /**
     * Belongs to each activity instance, not the companion, despite the constant-style name.
     */
    private val BANDWIDTH_METER = DefaultBandwidthMeter()
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * The main and sub views each get their own player. Both stay null until created, so every use
     * must check for null.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    private var exoPlayerSub: SimpleExoPlayer? = null
    private var cookieHashmap: HashMap<String, String> = HashMap()
    private var isPlayingVideo: Boolean = false
    private var currentVideoPosition: Int = 0
    private var currentPlayingMemberVideo: MemberVideoModel? = null
    private var currentMemberVideo: MemberVideoModel? = null
    private var hostTime: Long = 0
    private var containerHideValue: Int = 0

    private lateinit var recordedMessageRecyclerAdapter: RecordedMessageRecyclerAdapter
    private lateinit var recordedPinnedMessageRecyclerAdapter: RecordedPinnedMessageRecyclerAdapter

    lateinit var recordedVideoModel: RecordedVideoModel
    /**
     * These start empty rather than lateinit, so reading them before data arrives gives an empty
     * list instead of an exception.
     */
    private var totalGiftTransactionModelList: List<RecordedVideoGiftTransactionModel> = ArrayList()
    private var giftTransactionModelList: List<RecordedVideoGiftTransactionModel> = ArrayList()
    private var giftsReceived: List<GiftTransactionModel> = ArrayList()
    private var userProfile: UserProfile? = null

    private var socketChannelName: String? = null
    private var isReleasePlayerCalled: Boolean = false
    private var isSubscriptionActive: Boolean = false
    private var isSecondaryVideoPlay: Boolean = false
    private var likeCount: Int = 0

    /**
     * A PublishSubject hands subscribers only the values emitted after they subscribe. Anything
     * emitted earlier is dropped.
     */
    private val followDialogSubject: PublishSubject<Int> = PublishSubject.create()
    /**
     * Internal, so code elsewhere in this module can emit or subscribe. The same late-subscriber
     * rule applies.
     */
    internal val chatScrollSubject: PublishSubject<Int> = PublishSubject.create()

    companion object {
        val DEFAULT_COOKIE_MANAGER: CookieManager = CookieManager()

        init {
            // Applied once, when the companion is first loaded, and shared by every instance. Only
            // cookies from the server that set them are accepted.
            DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }

    }

}
