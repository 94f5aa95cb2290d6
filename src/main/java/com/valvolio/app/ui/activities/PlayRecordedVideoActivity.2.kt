package com.valvolio.app.ui.activities

import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.RecordedVideoGiftTransactionModel
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.SocketMessageModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.RecordedMessageRecyclerAdapter
import com.valvolio.app.ui.adapters.RecordedPinnedMessageRecyclerAdapter

class PlayRecordedVideoActivity : BaseActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    /* View Bindings */
    @BindView(R.id.exo_player_view)
    lateinit var exoPlayerView: PlayerView
    @BindView(R.id.rv_livemessage)
    lateinit var rvLiveMessage: RecyclerView
    @BindView(R.id.rv_livegift)
    lateinit var rvLiveGift: RecyclerView

    private lateinit var recordedMessageRecyclerAdapter: RecordedMessageRecyclerAdapter
    lateinit var recordedVideoModel: RecordedVideoModel
    lateinit var recordedVideoModelList: List<RecordedVideoModel>
    lateinit var exoPlayerSeekBar: DefaultTimeBar
    lateinit var tvExoPosition: TextView
    lateinit var ivExoPlay: ImageView
    lateinit var ivExoPause: ImageView
    var currentVideoPosition: Int = 0
    var userProfile: UserProfile? = null
    /* ExoPlayer */
    var exoPlayer: SimpleExoPlayer? = null
    var exoPlayerSub: SimpleExoPlayer? = null

    private var isReleasePlayerCalled: Boolean = false

    private lateinit var recordedPinnedMessageRecyclerAdapter: RecordedPinnedMessageRecyclerAdapter

    override fun getRootView(): View {
        return findViewById<ConstraintLayout>(R.id.cl_rootview)
    }

    /**
     * Called when activity started
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_recorded_video)
        // Binding must come before bindUserInterface, which reads the lateinit exoPlayerView.
        ButterKnife.bind(this)
        // statusBarColor is only available from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window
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
        super.onPause()
        // Both players are paused together, but only when the main player exists; a sub player
        // without a main one is left as it is.
        if (exoPlayer != null) {
            exoPlayer?.playWhenReady = false
            exoPlayerSub?.playWhenReady = false
        }
    }

    /**
     * Called when activity resumed
     */
    override fun onResume() {
        super.onResume()
        UnlockedApplication.socket
        // The release flag is cleared each time the activity comes back to the foreground.
        isReleasePlayerCalled = false
        if (exoPlayer != null) {
            exoPlayer?.playWhenReady = true
            exoPlayerSub?.playWhenReady = true
        }
    }

    /**
     * Called when back button pressed
     */
    override fun onBackPressed() {
        // super is not called, so a back press does nothing beyond this call.
        stopSocketAndReleasePlayer()
    }

    /**
     * Method called bind user interface
     */
    private fun bindUserInterface() {
        // These views belong to the player's controller layout, so they are looked up inside
        // exoPlayerView rather than the activity.
        exoPlayerSeekBar = exoPlayerView.findViewById(R.id.exo_progress)
        tvExoPosition = exoPlayerView.findViewById(R.id.exo_position)
        ivExoPlay = exoPlayerView.findViewById(R.id.exo_play)
        ivExoPause = exoPlayerView.findViewById(R.id.exo_paused)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        // For a message row the swiped position already indexes the message list.
        if (viewHolder is RecordedMessageRecyclerAdapter.ViewHolder) {
            deleteMessage(position)
        }
        else if (viewHolder is RecordedPinnedMessageRecyclerAdapter.ViewHolder) {

            // Find the message behind the swiped pinned item
            with(recordedPinnedMessageRecyclerAdapter) {
                // Here position indexes the pinned adapter's list, not the message list, so it
                // cannot be passed to deleteMessage directly.
                val recordedVideoGiftTransactionModel: RecordedVideoGiftTransactionModel = giftModelList[position] as RecordedVideoGiftTransactionModel
                val socketMessageModel: SocketMessageModel? = recordedVideoGiftTransactionModel.socketMessageModel

                /* The message is looked up in the message adapter
                * and deleted there if it is present
                * */
                if (socketMessageModel != null) {
                    // The pinned item is mapped back to its message by ID; -1 means the message is
                    // not in the message list, and then nothing is deleted.
                    val objectPosition = recordedMessageRecyclerAdapter.findMessagePosition(socketMessageModel.lMessageID)
                    if (objectPosition != -1) {
                        deleteMessage(objectPosition)
                    }
                }
            }
        }
    }
}
