/*
 * Runs the broadcaster's live screen. It publishes a camera stream into a named room, keeps a chat
 * channel, counts likes and stars, and shows a second member's stream on request. A start tap goes
 * through a throttled subject to create the room; the room and publisher callbacks then publish,
 * watch stream quality and create the chat channel. The start API call only runs once the
 * publisher and channel exist, and its response model gates the snapshot upload, message history,
 * second streams and ending the session. Quality verdicts pushed into signalRelay drive two timed
 * loops that step the publisher's quality matrix down or up.
 */
package com.valvolio.app.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.SurfaceView
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.brameren.common.RequestStatus
import com.brameren.environment.android.AndroidContext
import com.brameren.express.ExpressPublisher
import com.brameren.pcast.DataQualityReason
import com.brameren.pcast.DataQualityStatus
import com.brameren.pcast.Renderer
import com.brameren.pcast.UserMediaStream
import com.brameren.pcast.android.AndroidVideoRenderSurface
import com.brameren.room.ImmutableRoom
import com.google.gson.Gson
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.valvolio.app.R
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.helper.phenix.PhenixCore
import com.valvolio.app.helper.phenix.PhenixPublisher
import com.valvolio.app.helper.phenix.PhenixSubscriber
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.models.EndBroadcastRequest
import com.valvolio.app.models.LiveMessageModel
import com.valvolio.app.models.MultiStreamEndBroadcastRequest
import com.valvolio.app.models.MultiStreamStartRequest
import com.valvolio.app.models.PhenixQualityMatrix
import com.valvolio.app.models.StartBroadCastModel
import com.valvolio.app.models.StartBroadcastRequest
import com.valvolio.app.models.ValidateBroadcastModel
import com.valvolio.app.ui.adapters.LiveMessageRecyclerAdapter
import com.valvolio.app.ui.dialogs.MessageHistoryDialog
import com.valvolio.app.ui.dialogs.MultiStreamRequestUserListDialog
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.MiscConstants
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject
import java.io.File
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.google.gson.reflect.TypeToken
import com.sendbird.android.OpenChannel
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException
import com.sendbird.android.User
import com.valvolio.app.models.GiftTransactionModel
import com.valvolio.app.models.MultiStreamEndResponse
import com.valvolio.app.models.MultiStreamRequestModel
import com.valvolio.app.models.UserProfile
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.observers.DisposableSingleObserver
import kotlin.jvm.internal.Ref
import retrofit2.Response
import java.util.concurrent.TimeUnit

/**
 * Passes only false values, the inverse of BroadcastGoodSignalPredicate.
 */
private object BroadcastPoorSignalPredicate : Predicate<Boolean> {
    override fun test(it: Boolean): Boolean = !it
}

/**
 * Every 6 seconds, until the signal relay emits true, steps the publisher quality down.
 */
private class BroadcastDowngradeConsumer(private val activity: LiveSessionBroadcastActivity) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        // interval emits 0, 1, 2 … one second apart, and timeInterval keeps that tick index as
        // value(). The filter passes ticks 6, 12, 18 …, so the first step lands about 7 s after a
        // poor verdict and then every 6 s. The loop stops the first time signalRelay emits true.
        // distinctUntilChanged upstream means one loop starts per change from good to poor.
        activity.mCompositeDisposable.add(Observable.interval(1000, TimeUnit.MILLISECONDS)
                .timeInterval()
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(activity.signalRelay.filter { it })
                .filter { it.value() >= 6 && it.value() % 6 == 0L }
                .subscribe {
                    Log.d("signalRelay", "phenixPublisher downgrade resolution")
                    // With no current matrix nothing is stepped. A null result from
                    // downgradeQuality leaves both the matrix and the applied resolution as they
                    // are.
                    activity.currentQualityMatrix?.let {
                        val matrix = activity.phenixPublisher.downgradeQuality(it)
                        matrix?.let {
                            activity.currentQualityMatrix = matrix
                            activity.phenixPublisher.adjustResolution(activity.currentQualityMatrix)
                        }
                    }
                })
    }
}

/**
 * Passes only true verdicts, so each change from poor to good starts one upgrade loop.
 */
private object BroadcastGoodSignalPredicate : Predicate<Boolean> {
    override fun test(it: Boolean): Boolean = it
}

/**
 * Every 6 seconds, until the signal relay emits false, steps the publisher quality up.
 */
private class BroadcastUpgradeConsumer(private val activity: LiveSessionBroadcastActivity) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        // Uses the same tick arithmetic as the downgrade loop: the first step comes at tick 6
        // (about 7 s), then every 6 ticks. The loop ends when signalRelay next emits false.
        activity.mCompositeDisposable.add(Observable.interval(1000, TimeUnit.MILLISECONDS)
                .timeInterval()
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(activity.signalRelay.filter { it == false })
                .filter { it.value() >= 6 && it.value() % 6 == 0L }
                .subscribe {
                    Log.d("signalRelay", "phenixPublisher upgrade resolution")
                    activity.currentQualityMatrix?.let {
                        val matrix = activity.phenixPublisher.upgradeQuality(it)
                        matrix?.let {
                            activity.currentQualityMatrix = matrix
                            activity.phenixPublisher.adjustResolution(activity.currentQualityMatrix)
                        }
                    }
                })
    }
}

/**
 * Forwards the end-stream reply or error to the activity. The success path hides the second
 * surface only on HTTP 200.
 */
private class ForceEndSecondaryStreamObserver(private val userProfile: UserProfile,
                                              private val activity: LiveSessionBroadcastActivity,
                                              private val broadcastSessionId: Int) : DisposableSingleObserver<Response<MultiStreamEndResponse>>() {
    override fun onSuccess(response: Response<MultiStreamEndResponse>) {
        activity.handleMultiStreamEndResponse(response)
    }

    override fun onError(e: Throwable) {
        activity.handleError(e)
    }
}

/**
 * The TypeToken subclasses capture generic types for Gson, because the element type of a List is
 * erased at runtime.
 */
class HandleMultiStreamRequestListType: TypeToken<List<MultiStreamRequestModel>>()

class HandleMultiStreamStartClassType : TypeToken<MultiStreamRequestModel>()

class HandleLastGiftClassType : TypeToken<GiftTransactionModel>()

class HandleStarTransationListType : TypeToken<List<GiftTransactionModel>>()

/**
 * Shows the total star count on screen.
 */
private class HandleStarTransationRunnable(private val totalStarCount: Ref.IntRef,
                                           private val activity: LiveSessionBroadcastActivity) : Runnable {
    /**
     * Reads the reference when run, so it shows whatever total was stored last. handleSocket runs
     * it directly because socket data already reaches handleSocket on the UI thread.
     */
    override fun run() {
        activity.tvStarCount.text = "${totalStarCount.element}"
    }
}

private class BroadcastChatTouchListener(private val activity: LiveSessionBroadcastActivity) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning false keeps the EditText's own touch handling, such as showing the keyboard
        // and placing the cursor.
        if (MotionEvent.ACTION_UP == event!!.action) {

            activity.etChat.requestFocus()

            Handler().postDelayed({
                // Targets the last index, or 0 for an empty list; with 5 messages it scrolls to 4.
                // The 700 ms delay gives the list time to settle after focus changes.
                val position: Int = if (activity.liveMessageRecyclerAdapter.itemCount == 0) 0 else activity.liveMessageRecyclerAdapter.itemCount - 1
                activity.rvLiveMessage.smoothScrollToPosition(position)

                activity.newmsgcount = 0

                activity.ll_newmsgcount.visibility = View.GONE

            }, 700)

        }

        return false
    }
}
private class BroadcastNewMessageClickListener(private val activity: LiveSessionBroadcastActivity): View.OnClickListener{
    override fun onClick(view: View?) {
        // Scrolls to the newest message after 500 ms and resets the unread counter and badge.
        Handler().postDelayed({
            val position: Int = if (activity.liveMessageRecyclerAdapter.itemCount == 0) 0 else activity.liveMessageRecyclerAdapter.itemCount - 1
            activity.rvLiveMessage.smoothScrollToPosition(position)

            activity.newmsgcount = 0

            activity.ll_newmsgcount.visibility = View.GONE

        }, 500)
    }
}

/**
 * Adapts a Kotlin lambda to an RxJava Consumer so it can be passed to subscribe.
 */
private class SamConsumerWrapper(
        private val function: (t: Any?) -> Unit) : Consumer<Any?> {
    override fun accept(t: Any?) {
        function(t)
    }
}

private class BroadcastSendBirdConnectHandler(private val activity: LiveSessionBroadcastActivity,
                                     private val userName: String,
                                     private val avatarUrl: String) : SendBird.ConnectHandler {
    /**
     * A connect error shows a warning whose action closes the screen. Nothing further runs in that
     * case.
     */
    override fun onConnected(user: User?, e: SendBirdException?) {
        if (e != null) {
            activity.dialogService.showWarningWithAction(e.message!!) {
                activity.finish()
            }
            return
        }
        SendBird.updateCurrentUserInfo(userName, avatarUrl) {
            // If the nickname and avatar update fails, the connected user is not stored and
            // sharing is not offered.
            if (it != null) return@updateCurrentUserInfo
            activity.userArray = listOf(user)
            // Only users started as normal users get the share chooser, once they are connected.
            if (activity.isNormalUser) activity.startShare()
        }
    }
}

private object BroadcastExitChannelHandler : OpenChannel.OpenChannelGetHandler {
    /**
     * A null channel from the lookup is ignored. The exit result is not checked.
     */
    override fun onResult(openChannel: OpenChannel?, e: SendBirdException?) {
        openChannel?.let {
            it.exit {}
        }
    }
}

/** The broadcaster's live screen: a room published through helper/phenix, its chat, likes, gifts and second streams. */
class LiveSessionBroadcastActivity : BaseActivity(), PhenixCore.PhenixRoomExpressInterface, PhenixPublisher.PhenixPublisherInterface {
    /**
     * Holds the latest quality verdict, where true means all data flows with no reason given.
     * BehaviorSubject replays the latest value to each new subscriber.
     */
    val signalRelay: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * Starts from the SDK config default and is replaced by each non-null up or down step. While
     * it is null, no stepping happens.
     */
    var currentQualityMatrix: PhenixQualityMatrix? = null
    lateinit var phenixPublisher: PhenixPublisher
    lateinit var tvStarCount: TextView
    lateinit var etChat: EditText
    lateinit var liveMessageRecyclerAdapter: LiveMessageRecyclerAdapter
    lateinit var rvLiveMessage: RecyclerView
    /**
     * Counts unread chat messages behind the badge; the chat touch and badge click listeners reset
     * it to 0.
     */
    var newmsgcount = 0
    lateinit var ll_newmsgcount: LinearLayout
    var userArray: List<User?> = listOf()
    /**
     * Read from the launch intent; gates opening the share chooser after chat connect.
     */
    var isNormalUser = false
    var bEnableBroadcastButton = true
    var broadcastModel: ValidateBroadcastModel? = null
    var userProfile: UserProfile? = null
    var isPaid = false
    lateinit var openChannel: OpenChannel
    var openChannelUrl: String? = null
    private lateinit var tvLikeCount: TextView
    private lateinit var svPublish: SurfaceView
    private lateinit var svSecond: SurfaceView
    private lateinit var phenixRoomName: String
    private var categoryId = 0
    private var phenixCore: PhenixCore? = null
    private var secondSubscriber: PhenixSubscriber? = null
    private var startBroadCastModel: StartBroadCastModel? = null
    /**
     * Pending second-stream requests collected from the socket, in arrival order, with no
     * duplicate check. An entry is removed only when the start API for it returns a body.
     */
    private val multiStreamRequests = mutableListOf<MultiStreamRequestModel>()
    /**
     * Start taps are pushed here so throttleFirst can drop repeats that come within 500 ms of an
     * accepted tap.
     */
    private val broadcastStartPublisher = PublishSubject.create<Int>()
    /**
     * Request code that ties the video picker result back in onActivityResult.
     */
    private val PICK_VIDEO = 701

    override fun getRootView(): View? = findViewById(R.id.cl_broadcast_root)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_live_session_broadcast)
        AndroidContext.setContext(this)
        tvStarCount = findViewById(R.id.tv_starcount)
        tvLikeCount = findViewById(R.id.tv_likecount)
        etChat = findViewById(R.id.et_chat)
        rvLiveMessage = findViewById(R.id.rv_livemessage)
        ll_newmsgcount = findViewById(R.id.ll_newmsgcount)
        svPublish = findViewById(R.id.sv_publish)
        svSecond = findViewById(R.id.sv_second)
        // The launch intent must carry this extra; a missing one fails the cast, and the room name
        // below depends on it.
        broadcastModel = intent.getSerializableExtra("BroadCastModel") as ValidateBroadcastModel
        categoryId = intent.getIntExtra("Categoryid", 0)
        isNormalUser = intent.getBooleanExtra("NormalUser", false)
        phenixRoomName = broadcastModel!!.sChannelName
        userProfile = userService.userProfile
        currentQualityMatrix = PreferencesUtils.getPhenixSdkConfig()?.defaultConfig
        liveMessageRecyclerAdapter = LiveMessageRecyclerAdapter(this, object : LiveMessageRecyclerAdapter.BlockUserListener {
            override fun onBlockUserListener(user: User) = showMessageHistory(user.userId.toInt())
            override fun onPublicUserListener(userid: Int) {}
            override fun onTagUserListener(nickname: String) {}
            override fun onMainLayoutListener() {}
        })
        rvLiveMessage.layoutManager = LinearLayoutManager(this)
        rvLiveMessage.adapter = liveMessageRecyclerAdapter
        etChat.setOnTouchListener(BroadcastChatTouchListener(this))
        ll_newmsgcount.setOnClickListener(BroadcastNewMessageClickListener(this))
        // Sends only on Done with non-empty text and a known channel URL. The message is listed
        // only after the send succeeds. Any Done action is consumed even when nothing is sent.
        etChat.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE && v.text.isNotEmpty() && openChannelUrl != null) {
                openChannel.sendUserMessage(v.text.toString()) { message, e -> if (e == null) addMessage(message) }
                etChat.setText("")
            }
            actionId == EditorInfo.IME_ACTION_DONE
        }
        mCompositeDisposable.add(broadcastStartPublisher.throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(BroadcastStartConsumer(this)))
        findViewById<View>(R.id.btn_startbroadcast).setOnClickListener { broadcastStartPublisher.onNext(0) }
        findViewById<View>(R.id.iv_multistream_request).setOnClickListener { showMultiStreamRequests() }
        findViewById<View>(R.id.iv_close).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.iv_upload).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), PICK_VIDEO)
        }
        // Chat connect starts as soon as a profile exists; the handler stores the user and may
        // offer sharing.
        userProfile?.let { SendBird.connect(it.nUserID.toString(), it.sToken, BroadcastSendBirdConnectHandler(this, it.sUserName ?: "", it.sAvatarFileName ?: "")) }
    }

    fun initiatePhenixCore() {
        // Flags the start button as used and shows the busy animation. The room callbacks below
        // carry on from createRoom; its error callback hides the animation again.
        bEnableBroadcastButton = false
        dialogService.showBusyAnimation()
        phenixCore = PhenixCore(this)
        phenixCore!!.createRoom(phenixRoomName)
    }

    override fun onCreateRoom(room: ImmutableRoom?) {
        // Builds the publisher for the new room. onGetUserMedia and the publish-start path
        // dereference phenixPublisher, so they need it set.
        phenixPublisher = PhenixPublisher(phenixCore!!, this, false, PreferencesUtils.getPhenixSdkConfig())
    }

    override fun onCreateRoomError() = handleError(Exception("createRoom"))

    override fun onJoinRoom() {}

    override fun onJoinRoomError() {}

    override fun onMembersUpdated() {}

    /**
     * Publishes with the capabilities from the validated broadcast model.
     */
    override fun onGetUserMedia(userMediaStream: UserMediaStream) = phenixPublisher.publish(broadcastModel?.capabilities)

    override fun onGetRender(nRenderer: Renderer) {
        // Renders the local preview onto the main surface.
        nRenderer.start(AndroidVideoRenderSurface(svPublish.holder))
    }

    override fun onStartedPublish(requestStatus: RequestStatus, expressPublisher: ExpressPublisher) {
        // Both loops subscribe only after publishing starts, so quality verdicts that come earlier
        // are not acted on until then. Because signalRelay replays its last value, a verdict
        // stored before this point starts the matching loop at once.
        mCompositeDisposable.add(signalRelay.distinctUntilChanged().filter(BroadcastPoorSignalPredicate).subscribe(BroadcastDowngradeConsumer(this)))
        mCompositeDisposable.add(signalRelay.distinctUntilChanged().filter(BroadcastGoodSignalPredicate).subscribe(BroadcastUpgradeConsumer(this)))
        // Creates the chat channel named after the room; the passed handler receives the result.
        OpenChannel.createChannel(phenixRoomName, null, null, null, LiveSessionCreateChannelHandler(this))
    }

    override fun onSubscribeQualityChangedListener(status: DataQualityStatus, reason: DataQualityReason) {
        // Any status other than ALL, or any reason other than NONE, counts as a poor signal.
        signalRelay.onNext(status == DataQualityStatus.ALL && reason == DataQualityReason.NONE)
    }

    override fun onSnapShotListener() {
        val file = File(MiscConstants.DIRECTORY_BROADCAST_SNAPSHOT + "/snapshot.jpg")
        // Uploads nothing before the start API has returned a session. The outcome of the upload
        // is ignored.
        val model = startBroadCastModel ?: return
        RetrofitClient.createMedia().callUpdateBroadcastFirstFrame(userProfile!!.sToken!!, userProfile!!.nUserID,
                MultipartBody.Part.createFormData("first_frame", file.name, RequestBody.create(MediaType.parse("image/jpeg"), file)),
                RequestBody.create(MediaType.parse("text/plain"), model.nBroadcastSessionID.toString()))
                .subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    /**
     * Needs phenixPublisher initialised and reads the chat URL and stream ids gathered so far; a
     * missing URL or stream id is sent as an empty string.
     */
    fun callStartLiveApi() {
        val profile = userProfile ?: return
        val matrix = currentQualityMatrix
        // Bitrate and resolution are sent as strings built from the current quality matrix. The
        // preview surface's measured height and width are sent alongside them.
        val request = StartBroadcastRequest(broadcastModel!!.nBroadcasterID, "${matrix?.videoBitrate}", "${matrix?.videoResolution}", "",
                svPublish.height, svPublish.width, "30", openChannelUrl ?: "", phenixPublisher.streamId ?: "", phenixPublisher.sessionId,
                phenixRoomName, phenixCore?.roomId, isPaid, categoryId)
        val session = UserSessionUtils.getUserSession()
        mCompositeDisposable.add(retrofitClient.startBroadcast(profile.sToken, profile.nUserID, session.nPlatform, session.sDeviceID, session.sVersion, request)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    dialogService.hideBusyAnimation()
                    val body = response.body()
                    // Only HTTP 200 with a body counts as started. The socket listener, the chat
                    // handler and the snapshot all begin from here. Any other reply shows the
                    // server message, or a generic one, and ending the session follows.
                    if (response.code() == 200 && body != null) {
                        startBroadCastModel = body.startBroadCastModel
                        findViewById<View>(R.id.btn_startbroadcast).visibility = View.GONE
                        SocketManager.setChannelListenerON(phenixRoomName, object : SocketManager.SocketChannelListener {
                            override fun onSocketChannelListener(objectArray: Array<Any>) = runOnUiThread { handleSocket(objectArray[0] as JSONObject) }
                        })
                        SendBird.addChannelHandler(openChannelUrl, object : SendBird.ChannelHandler() {
                            override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) = addMessage(message)
                        })
                        phenixPublisher.takesnapShot()
                    } else {
                        dialogService.showWarningWithAction(body?.sMessage ?: getString(R.string.generic_unknownserver_error)) { closeLiveSession() }
                    }
                }, ::handleError))
    }

    private fun handleSocket(data: JSONObject) {
        // optString returns an empty string for a missing key, which matches no branch. Any
        // unknown code is ignored.
        val sData = data.optString("data")
        when (data.optString("code")) {
            "likes" -> tvLikeCount.text = JSONObject(sData).getString("count")
            "star_transaction" -> {
                val gifts: List<GiftTransactionModel> = Gson().fromJson(sData, HandleStarTransationListType().type)
                val totalStarCount = Ref.IntRef()
                // Sums nSum over every transaction in the list; amounts 5 and 10 show 15.
                totalStarCount.element = gifts.sumBy { it.nSum }
                HandleStarTransationRunnable(totalStarCount, this).run()
            }
            "multi_stream_request" -> multiStreamRequests.add(Gson().fromJson(sData, HandleMultiStreamStartClassType().type))
            "multi_stream_end" -> {
                // The remote side ended the second stream, so it stops and is hidden without
                // calling the end API.
                secondSubscriber?.stop()
                svSecond.visibility = View.GONE
            }
        }
    }

    private fun addMessage(message: BaseMessage) {
        liveMessageRecyclerAdapter.addMessageItem(LiveMessageModel(0, message))
        // Jumps straight to the newest item, with no smooth scroll or unread count.
        rvLiveMessage.scrollToPosition(liveMessageRecyclerAdapter.itemCount - 1)
    }

    private fun showMessageHistory(userId: Int) {
        val model = startBroadCastModel ?: return
        MessageHistoryDialog(userId, model.nBroadcastSessionID, model.nBroadcasterID, phenixRoomName).show(supportFragmentManager, "messageHistory")
    }

    private fun showMultiStreamRequests() {
        // Passes a copy, so requests arriving while the dialog is open do not change its list.
        MultiStreamRequestUserListDialog(multiStreamRequests.toList(), object : MultiStreamRequestUserListDialog.PickedMultiStreamerUser {
            override fun didPickedMultiStreamUser(multiStreamRequestModel: MultiStreamRequestModel) = callMultiStreamStartApi(multiStreamRequestModel)
        }).show(supportFragmentManager, "multiStreamRequests")
    }

    /**
     * Needs a started session, because the request uses startBroadCastModel's session id.
     */
    private fun callMultiStreamStartApi(model: MultiStreamRequestModel) {
        val profile = userProfile ?: return
        val session = UserSessionUtils.getUserSession()
        mCompositeDisposable.add(retrofitClient.callMultiStreamStart(profile.sToken, profile.nUserID, session.nPlatform, session.sDeviceID, session.sVersion,
                MultiStreamStartRequest(startBroadCastModel!!.nBroadcastSessionID, model.userID))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    val body = response.body() ?: return@subscribe dialogService.showGenericServerWarning()
                    // A reply without a body shows a warning and keeps the request in the list.
                    multiStreamRequests.remove(model)
                    svSecond.visibility = View.VISIBLE
                    secondSubscriber = PhenixSubscriber(phenixCore!!, object : PhenixSubscriber.SubscribeToMemberStreamListener {
                        override fun subscribeToMemberStreamSuccess(isFromSecondaryStream: Boolean) {}
                        // If subscribing to the member fails, the end API is called for the user
                        // id from the start reply.
                        override fun subscribeToMemberStreamFailure(isFromSecondaryStream: Boolean) = endSecondaryStream(body.nUserID)
                        override fun resetRender(renderer: Renderer) = renderer.start(AndroidVideoRenderSurface(svSecond.holder))
                    })
                    secondSubscriber!!.subscribeStream(body.sPhenixMemberSessionID, AndroidVideoRenderSurface(svSecond.holder), true)
                }, ::handleError))
    }

    /**
     * Asks the server to end the given user's second stream; the observer handles the reply. Needs
     * a started session.
     */
    fun endSecondaryStream(userId: Int) {
        val profile = userProfile ?: return
        val session = UserSessionUtils.getUserSession()
        mCompositeDisposable.add(retrofitClient.callMultiStreamEndBroadcast(profile.sToken, profile.nUserID, session.nPlatform, session.sDeviceID, session.sVersion,
                MultiStreamEndBroadcastRequest(startBroadCastModel!!.nBroadcastSessionID, userId))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribeWith(ForceEndSecondaryStreamObserver(profile, this, startBroadCastModel!!.nBroadcastSessionID)))
    }

    fun handleMultiStreamEndResponse(response: Response<MultiStreamEndResponse>) {
        // On any status other than 200 the second stream is left running.
        if (response.code() != 200) return dialogService.showGenericServerWarning()
        secondSubscriber?.stop()
        svSecond.visibility = View.GONE
    }

    fun startShare() {
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, ApiConstants.SHARE_URL + "/" + phenixRoomName), getString(R.string.menu_share)))
    }

    fun closeLiveSession() {
        val profile = userProfile
        val model = startBroadCastModel
        // Before the start API has returned a session, or without a profile, the screen closes
        // locally with no end call.
        if (profile == null || model == null) return finishLiveSession()
        val session = UserSessionUtils.getUserSession()
        mCompositeDisposable.add(retrofitClient.endBroadcast(profile.sToken, profile.nUserID, session.nPlatform, session.sDeviceID, session.sVersion,
                EndBroadcastRequest(model.nBroadcasterID, model.nBroadcastSessionID, model.sChannelName))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({ finishLiveSession() }, { finishLiveSession() }))
    }

    private fun finishLiveSession() {
        // Detaches the socket and chat listeners and leaves the channel before shutting down the
        // publisher and finishing. The publisher shutdown is skipped if the room never reached
        // onCreateRoom, because the lateinit field would throw.
        SocketManager.setChannelListenerOFF(phenixRoomName)
        openChannelUrl?.let { SendBird.removeChannelHandler(it) }
        openChannelUrl?.let { OpenChannel.getChannel(it, BroadcastExitChannelHandler) }
        if (::phenixPublisher.isInitialized) phenixPublisher.shutdown()
        finish()
    }

    /**
     * Back asks for confirmation before ending the broadcast.
     */
    override fun onBackPressed() = dialogService.showBroadCastEndAlertDialog { closeLiveSession() }

    fun handleError(e: Throwable) {
        // The error itself is not shown; every failure gets the same generic warning after the
        // busy animation is hidden.
        dialogService.hideBusyAnimation()
        dialogService.showGenericServerWarning()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns no data and stops here. Only a successful video pick is
        // forwarded, with its URI, path, room name and broadcaster id.
        val uri: Uri = data?.data ?: return
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK) startActivityForResult<MediaUploadActivity>(ActivityCodes.GOTO_MEDIA_UPLOAD,
                "VideoURI" to uri.toString(), "VideoPath" to uri.path, "PhenixRoomName" to phenixRoomName, "BroadcasterID" to broadcastModel!!.nBroadcasterID)
    }
}
