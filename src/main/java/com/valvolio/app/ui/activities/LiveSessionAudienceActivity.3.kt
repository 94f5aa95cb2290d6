package com.valvolio.app.ui.activities

import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import butterknife.BindView
import butterknife.ButterKnife
import com.brameren.environment.android.AndroidContext
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.helper.phenix.PhenixCore
import com.valvolio.app.helper.phenix.PhenixPublisher
import com.valvolio.app.helper.phenix.PhenixSubscriber
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.PhenixQualityMatrix
import com.valvolio.app.models.PhenixSdkConfig
import com.valvolio.app.models.UserProfile
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.PreferencesUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LiveSessionAudienceActivity : BaseActivity(),
        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
        PhenixCore.PhenixRoomExpressInterface,
        PhenixPublisher.PhenixPublisherInterface {

    internal var phenixRendererSurfaceViewSurfaceHolder: SurfaceHolder? = null
    internal var phenixRendererSecondSurfaceViewSurfaceHolder: SurfaceHolder? = null
    @BindView(R.id.clRootView)
    lateinit var clRootView: ConstraintLayout
    @BindView(R.id.fl_video_view_container)
    lateinit var flVideoViewContainer: SurfaceView
    @BindView(R.id.fl_second_video_view_container)
    lateinit var flSecondVideoViewContainer: SurfaceView
    internal var currentQualityMatrix: PhenixQualityMatrix? = null
    lateinit var liveSessionModel: LiveSessionModel
    private lateinit var musicIntentReceiver: MusicIntentReceiver
    private var broadcastSessionId: Int = 0
    private var userProfile: UserProfile? = null
    private var phenixRoomName: String? = null
    private var phenixRoomID: String? = null
    private var publisherOwnerSessionId: String? = null
    private var phenixSubscriber: PhenixSubscriber? = null
    private var secondPhenixSubscriber: PhenixSubscriber? = null
    internal var phenixLocalPublisher: PhenixPublisher? = null
    private var phenixSdkConfig: PhenixSdkConfig? = null

    override fun getRootView(): View = clRootView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_session_audience)
        ButterKnife.bind(this)
        musicIntentReceiver = MusicIntentReceiver()

        val context = this@LiveSessionAudienceActivity
        // Set before callBusinessLogic runs, so every later Phenix call sees this activity as its
        // context.
        AndroidContext.setContext(context)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(context, R.color.colorBlack)
        }

        // The cast throws if the extra is absent or holds another type.
        liveSessionModel = intent.getSerializableExtra("Live_Video_Data") as LiveSessionModel

        val roomName = liveSessionModel.sPhenixRoomName
        val roomID = liveSessionModel.sPhenixRoomID
        val sendbirdToken = liveSessionModel.sSendbirdToken

        // Only the room name and the Sendbird token are required; roomID may still be null. On
        // failure the activity finishes after the warning, and the surfaces are never bound.
        if (roomName == null || sendbirdToken == null) {
            dialogService.showWarningWithAction(getString(R.string.channelname_error)) { finish() }
        } else {
            bindUserInterface()
            userProfile = userService.userProfile
            phenixRoomName = roomName
            phenixRoomID = roomID
            broadcastSessionId = liveSessionModel.nBroadcastSessionID
            publisherOwnerSessionId = liveSessionModel.sPhenixOwnerSessionID

            callBusinessLogic()
        }
        // Reported even when the session data was rejected, in which case broadcastSessionId is
        // still 0.
        UnlockedAnalytics.streamVisit(broadcastSessionId)

        val multiStreamModel = PreferencesUtils.phenixSdkConfig
        if (null != multiStreamModel) {
            phenixSdkConfig = multiStreamModel
            // Without a stored SDK config, currentQualityMatrix stays null.
            this.currentQualityMatrix = phenixSdkConfig!!.multiStream
        }
    }

    override fun onStart() {
        super.onStart()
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
                            // observeOn delivers each tick on the main thread. 1000 ticks at 5 ms
                            // re-apply the sizes about 1000 times over roughly five seconds after
                            // every resume.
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
        phenixRendererSurfaceViewSurfaceHolder?.addCallback(object : SurfaceHolder.Callback2 {
            override fun surfaceRedrawNeeded(holder: SurfaceHolder) {
                phenixRendererSurfaceViewSurfaceHolder = holder
                // A redraw rebinds the subscriber's render surfaces to the current holder.
                phenixSubscriber?.resetRenderSurfaces()
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                phenixRendererSurfaceViewSurfaceHolder = holder
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                phenixRendererSurfaceViewSurfaceHolder = holder
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                if (phenixSubscriber != null) {
                    // Stops rendering once the surface is gone. It does nothing while no
                    // subscriber exists.
                    phenixSubscriber?.renderer?.stop()
                }
            }
        })

        flSecondVideoViewContainer.visibility = View.VISIBLE
        // The second surface is placed above the window, so it draws over the main video and the
        // other views. The main video stays behind the window.
        flSecondVideoViewContainer.setZOrderOnTop(true)
        flSecondVideoViewContainer.setZOrderMediaOverlay(true)
        phenixRendererSecondSurfaceViewSurfaceHolder = flSecondVideoViewContainer.holder
        phenixRendererSecondSurfaceViewSurfaceHolder?.addCallback(object : SurfaceHolder.Callback2 {
            override fun surfaceRedrawNeeded(holder: SurfaceHolder) {
                phenixRendererSurfaceViewSurfaceHolder = holder
                // The second surface shows the local publisher's preview when a publisher exists,
                // and otherwise the second subscriber's stream.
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
        // EditTexts get no listener, so tapping one still focuses it and opens the keyboard.
        if (view !is EditText) {
            view.setOnTouchListener { _, _ ->
                isKeyboardOpen = false
                etChat.clearFocus()
                MiscUtils.hideSoftKeyboard()
                // Returning false leaves the touch unconsumed, so normal clicks and scrolling
                // still work.
                false
            }
        }
        if (view is ViewGroup) {
            // Recursing over the children covers every view under the root, not just the root
            // itself.
            for (i in 0 until view.childCount) {
                setupUI(view.getChildAt(i))
            }
        }
    }
}
