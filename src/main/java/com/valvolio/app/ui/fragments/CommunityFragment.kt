/*
 * Shows the community feed: live-stream rows followed by community threads in one RecyclerView,
 * with Hot/New/Poll tabs, pull-to-refresh and load-more paging. A refresh goes through
 * getCommunityLiveStreamApi, which clears both lists, stores the live streams and then calls
 * getCommunityThreadApi(0); each thread page is appended to communityThreadList, and
 * addListToAdapter rebuilds the adapter rows with the live streams first. Adapter callbacks either
 * push into PublishSubjects, which are throttled and handled on the main thread, or call the like,
 * vote and more-options methods directly. Socket listeners reload the feed when streams start or
 * end and patch like counts in place. All Rx work shares mCompositeDisposable, which is created in
 * onCreate, cleared in onDestroyView and disposed in onDestroy.
 */
package com.valvolio.app.ui.fragments

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.scu.miomin.shswiperefresh.core.SHSwipeRefreshLayout
import com.valvolio.app.R
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.interfaces.RetrofitRequestInterface
import com.valvolio.app.models.CommunityBlockRequest
import com.valvolio.app.models.CommunityLiveStreams
import com.valvolio.app.models.CommunityPoll
import com.valvolio.app.models.CommunityThread
import com.valvolio.app.models.CommunityThreadFlagRequest
import com.valvolio.app.models.CommunityThreadLiveStreamRequest
import com.valvolio.app.models.CommunityThreadStreamRequest
import com.valvolio.app.models.CommunityThreaditems
import com.valvolio.app.models.CommunityVotePollRequest
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.PublicUserRequest
import com.valvolio.app.models.UpdateCommunityLikeRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.services.BaseServiceModule
import com.valvolio.app.services.DaggerServiceComponent
import com.valvolio.app.services.DialogService
import com.valvolio.app.services.ParticleService
import com.valvolio.app.services.ParticleServiceModule
import com.valvolio.app.services.UserService
import com.valvolio.app.ui.activities.CommunityDetailActivity
import com.valvolio.app.ui.activities.CommunityThreadPostActivity
import com.valvolio.app.ui.activities.HomeActivity
import com.valvolio.app.ui.activities.RegistrationActivity
import com.valvolio.app.ui.adapters.CommunityThreadRecyclerAdapter
import com.valvolio.app.ui.dialogs.FollowUnfollowDialog
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONException
import org.json.JSONObject

/**
 * The host activity must be a HomeActivity for the menu button and live-row taps, and an
 * AppCompatActivity for injection in onAttach, because the casts there throw for any other
 * activity.
 */
class CommunityFragment : Fragment() {
    lateinit var rvCommunitythreads: RecyclerView
    /**
     * Built once per fragment instance and used by every feed, like, vote, flag and block call;
     * the anonymous-id call in callAnonymousIdApi uses the separate client from
     * RetrofitClient.createGif().
     */
    private val retrofitRequestInterface: RetrofitRequestInterface = RetrofitClient.create()
    private lateinit var ivMenuButton: ImageView
    private lateinit var ivPostButton: ImageView

    /**
     * These click streams are fed by the adapter callbacks and the post button; each one is
     * subscribed once with throttleFirst, so taps inside the window after the first are dropped
     * (2000 ms for posting, 1000 ms for live, user and follow taps, 500 ms for opening a thread).
     */
    val postClickPublisher = PublishSubject.create<Int>()!!
    val liveItemsPublisher = PublishSubject.create<LiveSessionModel>()!!
    val publicUserPublisher = PublishSubject.create<Int>()!!
    val followAllPublisher = PublishSubject.create<CommunityThread>()!!
    val communityThreadPublisher = PublishSubject.create<CommunityThread>()!!

    /**
     * Created in onCreate, so it exists before onCreateView adds subscriptions; because every add
     * goes through ?., a request made while it is null is silently not tracked.
     */
    private var mCompositeDisposable: CompositeDisposable? = null

    /**
     * Holds the live streams from the latest live-stream response; its size is the adapter index
     * of the first thread row, which the like socket listener and addCommunityThreadToAdapter rely
     * on.
     */
    private var communityLiveStreamsList: MutableList<CommunityLiveStreams> = mutableListOf()
    /**
     * Holds every thread page loaded since the last refresh: it is emptied in
     * getCommunityLiveStreamApi and grown by each getCommunityThreadApi page, and addListToAdapter
     * rebuilds the adapter from it.
     */
    var communityThreadList: MutableList<CommunityThread> = mutableListOf()
    lateinit var communityThreadRecyclerAdapter: CommunityThreadRecyclerAdapter

    private var userProfile: UserProfile? = null
    /**
     * Sort mode sent with both feed requests, set from the tab index (0 Hot, 1 New, 2 Poll); value
     * 2 also makes postClick open the post screen in poll mode.
     */
    private var algorithm = 0

    private var selectedPosition = 0

    private lateinit var tabslayout: TabLayout
    private lateinit var mContext: Context
    private lateinit var swiperefresh: SHSwipeRefreshLayout

    private lateinit var footerTextView: TextView
    private lateinit var footerImageView: ImageView
    private lateinit var footerProgressBar: ProgressBar

    private var moreOptionSelectedCommunityThread: CommunityThread? = null

    @Inject
    lateinit var userService: UserService

    @Inject
    lateinit var dialogService: DialogService

    @Inject
    lateinit var particleService: ParticleService

    /**
     * Builds the Dagger component with modules wrapping the host activity and injects userService,
     * dialogService and particleService; this must finish before onCreateView, which calls
     * dialogService straight away. Nothing is injected when the context is null.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.let {
            val baseServiceModule = BaseServiceModule(activity as AppCompatActivity)
            val particleServiceModule = ParticleServiceModule(activity as AppCompatActivity)
            val builder = DaggerServiceComponent.builder()

            builder.baseServiceModule(baseServiceModule).particleServiceModule(particleServiceModule).build().inject(this)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_community, container, false)

        // Kept for ContextCompat drawable and colour lookups and the popup menu; onResume sets it
        // again.
        mContext = requireContext()
        swiperefresh = view.findViewById(R.id.swiperefresh)
        // The footer must be created here, before the listener is attached, because onLoading and
        // the pull-state callback write to the footer views that createFooterView assigns.
        swiperefresh.setFooterView(createFooterView())
        swiperefresh.setOnRefreshListener(object : SHSwipeRefreshLayout.SHSOnRefreshListener {
            override fun onLoading() {
                footerTextView.text = "loading more"
                footerImageView.visibility = View.GONE
                footerProgressBar.visibility = View.VISIBLE

                // Paging uses the thread id of the last adapter row as the cursor. For example,
                // with rows [live, live, thread 57], getCommunityThreadApi(57) is called; when the
                // list is empty or the last row is a live stream with no thread, the footer is
                // closed without any request.
                if (communityThreadRecyclerAdapter.communityThreaditemsList.size > 0) {
                    val lastItem = communityThreadRecyclerAdapter.communityThreaditemsList[communityThreadRecyclerAdapter.communityThreaditemsList.size - 1]
                    lastItem.communityThread?.let {
                        getCommunityThreadApi(it.sCommunityThreadId)
                    } ?: swiperefresh.finishLoadmore()
                } else {
                    swiperefresh.finishLoadmore()
                }
            }

            override fun onLoadmorePullStateChange(distance: Float, pullState: Int) {
                // 1: pulled past the trigger point, 2: not yet past it
                when (pullState) {
                    1 -> {
                        footerImageView.visibility = View.VISIBLE
                        // The arrow is turned upside down once releasing the pull would load the
                        // next page, and set back when the pull drops below that point.
                        footerImageView.rotation = 180f
                    }
                    2 -> {
                        footerImageView.visibility = View.VISIBLE
                        footerImageView.rotation = 0f
                    }
                }
            }

            override fun onRefreshPulStateChange(distance: Float, pullState: Int) {
            }

            // A pull-down reload runs the whole chain again: live streams first, then page 0 of
            // the threads, and getCommunityThreadApi hides the busy animation at the end.
            override fun onRefresh() {

                dialogService.showBusyAnimation()
                getCommunityLiveStreamApi()
            }
        })

        ivMenuButton = view.findViewById(R.id.menuButton)

        ivMenuButton.setOnClickListener {
            (activity as HomeActivity).menuButtonClick()
        }

        ivPostButton = view.findViewById(R.id.iv_postButton)

        // The subscription is set up before the click listener, so even the first tap on the post
        // button reaches a subscriber.
        postClick()
        ivPostButton.setOnClickListener {
            postClickPublisher.onNext(0)
        }

        tabslayout = view.findViewById(R.id.tabs)
        // The tab order has to match the algorithm values in onTabSelected, because the tab
        // position is used directly as the sort mode.
        tabslayout.addTab(tabslayout.newTab().setText("Hot"))
        tabslayout.addTab(tabslayout.newTab().setText("New"))
        tabslayout.addTab(tabslayout.newTab().setText("Poll"))

        tabslayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Positions 0, 1 and 2 become algorithm 0, 1 and 2; a null tab or any other
                // position keeps the current value. Every selection then reloads the feed from
                // page 0.
                algorithm = if (tab?.position == 0) 0 else if (tab?.position == 1) 1 else if (tab?.position == 2) 2 else algorithm
                dialogService.showBusyAnimation()
                getCommunityLiveStreamApi()
            }

        })

        rvCommunitythreads = view.findViewById(R.id.rv_communityThreads)

        // These subscribe the remaining subjects before the adapter exists, so no callback from
        // the adapter reaches a subject without a subscriber.
        liveItemClick()
        publicUserClick()
        followAllUserClick()
        communityThreadClick()

        // Adapter callbacks, in order: a live row goes to liveItemsPublisher; an author tap with
        // status true shows the public bio and with status false opens the follow dialog; the more
        // icon opens the popup menu; a like calls the API; a row tap records its index and opens
        // the detail screen; a poll vote with a non-null thread calls callCommunityVote.
        communityThreadRecyclerAdapter = CommunityThreadRecyclerAdapter(
                mContext,
                { communitylive ->
                    liveItemsPublisher.onNext(communitylive)
                },
                { communitythread, status ->
                    if (status) {
                        publicUserPublisher.onNext(communitythread.nAuthorUserId)
                    } else {
                        followAllPublisher.onNext(communitythread)
                    }
                },
                { communitythread, ivMoreOption ->
                    showMoreOptionDalog(communitythread, ivMoreOption)
                },
                { communitythread, uiindex ->
                    updateCommunityLikeApi(communitythread, uiindex)
                },
                { communitythread, uiindex ->
                    selectedPosition = uiindex
                    communityThreadPublisher.onNext(communitythread)
                },
                { ivFirstTickImage, ivSecondTickImage, vFirstImagePercent, vSecondImagePercent, tvFirstImagePercent, tvSecondImagePercent, vote, communityThread ->
                    if (communityThread != null) {
                        callCommunityVote(communityThread, vote, ivFirstTickImage, ivSecondTickImage, vFirstImagePercent, vSecondImagePercent, tvFirstImagePercent, tvSecondImagePercent)
                    }
                }
        )

        rvCommunitythreads.adapter = communityThreadRecyclerAdapter
        rvCommunitythreads.layoutManager = LinearLayoutManager(activity)

        // Starts the first load; the like socket listener is registered here, once per view, while
        // the stream listener is registered in onStart.
        dialogService.showBusyAnimation()
        getCommunityLiveStreamApi()
        callAnonymousIdApi()
        callCommunityLikeSocketListener()

        return view
    }

    /**
     * onCreate runs before onCreateView, so the composite exists when the click subscriptions are
     * added to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        mCompositeDisposable = CompositeDisposable()
    }

    override fun onStart() {
        super.onStart()
        // Registered again on every start so feed reloads follow stream start and end events;
        // onDestroy and onDetach remove it.
        callCommunityStreamSocketListener()
    }

    /**
     * Reads the profile fresh on every tap. A non-null, non-empty username opens the post screen
     * for a result, with isFromPollTab true only when algorithm is 2; otherwise the host activity
     * opens registration.
     */
    fun postClick() {
        mCompositeDisposable?.add(
                postClickPublisher
                        .throttleFirst(2000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            val isFromPollTab = algorithm == 2
                            userProfile = userService.userProfile

                            if (userProfile?.sUserName != null && userProfile?.sUserName?.length != 0) {
                                startActivityForResult(Intent(activity, CommunityThreadPostActivity::class.java).putExtra("isFromPollTab", isFromPollTab), ActivityCodes.GOTO_CREATEPOST_ACTIVITY)
                            } else {
                                activity?.startActivityForResult<RegistrationActivity>(ActivityCodes.GOTO_REGISTER_ACTIVITY)
                            }
                        })
    }

    /**
     * Hands the tapped live session to HomeActivity.validateAudience, at most once per second.
     */
    private fun liveItemClick() {
        mCompositeDisposable?.add(
                liveItemsPublisher
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            (activity as HomeActivity).validateAudience(it)
                        })
    }

    /**
     * Turns a throttled author tap into a public-profile request for that author id.
     */
    private fun publicUserClick() {
        mCompositeDisposable?.add(
                publicUserPublisher
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            callPublicUserApi(it)
                        })
    }

    /**
     * Opens the follow dialog for the tapped thread's broadcaster, at most once per second.
     */
    private fun followAllUserClick() {
        mCompositeDisposable?.add(
                followAllPublisher
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            callFollowUnFollowDialog(it)
                        })
    }

    private fun communityThreadClick() {
        mCompositeDisposable?.add(
                communityThreadPublisher
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // Passes the thread as the "CommunityThread" extra; changes made on
                            // the detail screen come back through UnlockedApplication, which
                            // onResume reads.
                            activity?.startActivity<CommunityDetailActivity>("CommunityThread" to it)
                        })
    }

    /**
     * Requests the page of threads after lastThreadId (0 for the first page) using the current
     * algorithm. The response is observed on the main thread, so doOnNext can change lists and
     * views; a non-null body is appended and the adapter rebuilt, and on both success and error
     * the refresh and load-more indicators and the busy animation are stopped.
     */
    fun getCommunityThreadApi(lastThreadId: Int) {
        val requestObj = CommunityThreadStreamRequest(algorithm, lastThreadId)

        userProfile = userService.userProfile

        val user = userProfile
        val string = UserSessionUtils.getUserSession()

        // This if-expression sends the request and also sets userProfile to the same user, or to
        // null when no one is logged in, in which case nothing is requested.
        userProfile = if (user != null) {
            mCompositeDisposable?.add(retrofitRequestInterface.getCommunityThreads(
                    user.sToken, user.nUserID,
                    string.nPlatform,
                    string.sDeviceID,
                    string.sVersion,
                    requestObj
            ).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map { it.body() }
                    .doOnNext {
                        it?.let {
                            communityThreadList.addAll(it.data)
                            addListToAdapter()
                        }

                        swiperefresh.finishRefresh()
                        swiperefresh.finishLoadmore()
                        dialogService.hideBusyAnimation()
                    }
                    .doOnError {
                        swiperefresh.finishRefresh()
                        swiperefresh.finishLoadmore()
                        dialogService.hideBusyAnimation()
                        dialogService.showGenericServerWarning()
                    }
                    .subscribe({}, {}))
            user
        } else {
            null
        }
    }

    /**
     * Starts every full reload: fetches the live streams for the current algorithm, then clears
     * both lists, stores the streams and asks for thread page 0. On error it stops the refresh
     * indicator and the busy animation and shows the server warning; nothing is requested while
     * userProfile is null.
     */
    fun getCommunityLiveStreamApi() {
        userProfile = userService.userProfile
        userProfile = if (userProfile != null) {
            val requestObj = CommunityThreadLiveStreamRequest(algorithm)

            val user = userProfile
            val string = UserSessionUtils.getUserSession()
            mCompositeDisposable?.add(retrofitRequestInterface.getCommunityLiveStreams(
                    user!!.sToken, user.nUserID,
                    string.nPlatform,
                    string.sDeviceID,
                    string.sVersion,
                    requestObj
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map { it.body() }
                    .doOnNext {
                        it?.let {
                            communityLiveStreamsList.clear()
                            communityThreadList.clear()
                            communityLiveStreamsList.addAll(it.data)
                            // This has to follow the clears, so that page 0 builds the list from
                            // scratch and threads from the last refresh are not repeated.
                            getCommunityThreadApi(0)
                        }
                    }
                    .doOnError {
                        swiperefresh.finishRefresh()
                        dialogService.hideBusyAnimation()
                        dialogService.showGenericServerWarning()
                    }
                    .subscribe({}, {}))
            user
        } else {
            null
        }
    }

    /**
     * Null username, avatar and bio are passed as empty strings; the dialog gets a listener that
     * does nothing, so following or unfollowing does not change this screen.
     */
    private fun callFollowUnFollowDialog(communitythread: CommunityThread) {
        val followUnfollowDialog = FollowUnfollowDialog(
                communitythread.nBroadcasterID,
                communitythread.sUsername ?: "",
                communitythread.sAvatarFileName ?: "",
                communitythread.sBio ?: "",
                FollowUnfollowNoOpListener()
        )
        followUnfollowDialog.show(activity?.supportFragmentManager, "followUnfollow")
    }

    /**
     * Uses the userProfile field as last refreshed by another method, not a fresh read from
     * userService; when it is null no request is sent.
     */
    fun callPublicUserApi(userId: Int) {
        val requestObj = PublicUserRequest(userId)

        val user = userProfile
        if (user != null) {
            val string = UserSessionUtils.getUserSession()
            mCompositeDisposable?.add(retrofitRequestInterface.publicUser(user.sToken, user.nUserID,
                    string.nPlatform,
                    string.sDeviceID,
                    string.sVersion,
                    requestObj)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map { it.body() }
                    .doOnNext {
                        it?.userProfile?.let {
                            // A missing username is shown as "mysterious", and the generated text
                            // is used as the bio only when sDescription is null.
                            val name = it.sUserName ?: "mysterious"
                            val static = "Hi! My username is $name and I'm boring because I didn't set a bio. \uD83D\uDE02"
                            dialogService.showBioDialog(
                                    it.sUserName ?: "mysterious",
                                    it.sDescription ?: static,
                                    it.sAvatarFileName ?: ""
                            )
                        }
                    }
                    .doOnError {

                        dialogService.showGenericServerWarning()
                    }
                    .subscribe({}, {}))
        }
    }

    //call like api here
    fun updateCommunityLikeApi(communityThread: CommunityThread, uiIndex: Int) {
        userProfile = userService.userProfile
        if (userProfile?.sUserName != null && userProfile?.sUserName?.length != 0) {
            val user = userProfile
            if (user != null) {
                val string = UserSessionUtils.getUserSession()
                val requestObj = UpdateCommunityLikeRequest(communityThread.sCommunityThreadId)
                mCompositeDisposable?.add(retrofitRequestInterface.updateCommunityLike(user.sToken, user.nUserID,
                        string.nPlatform,
                        string.sDeviceID,
                        string.sVersion,
                        requestObj
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doOnNext {
                            // nStatus 0 is the value that makes setupUIAnimation draw the
                            // accent-coloured active like icon.
                            communityThread.nStatus = 0
                            communityThread.sActivityType = 1
                            setupUIAnimation(uiIndex, communityThread)

                            swiperefresh.finishRefresh()
                        }
                        .doOnError {
                            dialogService.showGenericServerWarning()
                        }
                        .subscribe({}, {}))
            }
        } else {
            activity?.startActivityForResult<RegistrationActivity>(ActivityCodes.GOTO_REGISTER_ACTIVITY)
        }
    }

    /**
     * Gated on a non-empty username like updateCommunityLikeApi; also needs the thread to have a
     * poll. It sends the poll id and the chosen vote, and a returned poll replaces the thread's
     * poll before the result bars are drawn on the views the adapter passed in.
     */
    fun callCommunityVote(communityThread: CommunityThread, vote: Int, ivFirstTickImage: ImageView, ivSecondTickImage: ImageView, vFirstImagePercent: View, vSecondImagePercent: View, tvFirstImagePercent: TextView, tvSecondImagePercent: TextView) {
        userProfile = userService.userProfile
        if (userProfile?.sUserName != null && userProfile?.sUserName?.length != 0) {
            val user = userProfile
            if (user != null) {
                val string = UserSessionUtils.getUserSession()
                val poll = communityThread.poll
                if (poll != null) {
                    val requestObj = CommunityVotePollRequest(poll.nCommunityPollID, vote)
                    if (mCompositeDisposable != null) {
                        mCompositeDisposable?.add(retrofitRequestInterface.callCommunityVotePoll(user.sToken, user.nUserID,
                                string.nPlatform,
                                string.sDeviceID,
                                string.sVersion,
                                requestObj)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .map { it.body() }
                                .doOnNext {
                                    it?.data?.let { votedPoll ->
                                        communityThread.poll = votedPoll
                                        // notifyDataSetChanged is called before setPercentageApi
                                        // draws on the row views the adapter passed in.
                                        communityThreadRecyclerAdapter.notifyDataSetChanged()
                                        setPercentageApi(ivFirstTickImage, ivSecondTickImage, vFirstImagePercent, vSecondImagePercent, tvFirstImagePercent, tvSecondImagePercent, votedPoll)
                                    }
                                }
                                .doOnError {
                                    dialogService.showGenericServerWarning()
                                }
                                .subscribe({}, {}))
                    }
                }
            }
        } else {
            activity?.startActivityForResult<RegistrationActivity>(ActivityCodes.GOTO_REGISTER_ACTIVITY)
        }
    }

    /**
     * Hides the keyboard and applies a thread changed elsewhere, held in
     * UnlockedApplication.selectedCommunityThreadModel, to the adapter row with the same thread
     * id. The holder is cleared only when a row matches, so a thread with no loaded row stays
     * pending for later resumes.
     */
    override fun onResume() {
        super.onResume()
        hideSoftKeyboard()
        mContext = requireContext()

        val data = UnlockedApplication.getInstance().selectedCommunityThreadModel
        data?.let {
            for (i in communityThreadRecyclerAdapter.communityThreaditemsList.indices) {
                val adapterItem = communityThreadRecyclerAdapter.communityThreaditemsList[i]
                if (adapterItem.communityThread?.sCommunityThreadId == it.sCommunityThreadId) {
                    adapterItem.communityThread = it
                    communityThreadRecyclerAdapter.notifyItemChanged(i)
                    UnlockedApplication.getInstance().selectedCommunityThreadModel = null
                    break
                }
            }
        }

    }

    /**
     * Fetches an anonymous id for the GIF API and stores it in the global
     * ApiConstants.TENOR_ANON_ID; a response with no body or no id stores an empty string.
     */
    fun callAnonymousIdApi() {
        val apiKey = ApiConstants.TENOR_API_KEY

        mCompositeDisposable?.add(RetrofitClient.createGif().getAnonymousId(
                apiKey)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map { it.body()?.sAnonId ?: "" }
                .doOnNext {
                    ApiConstants.TENOR_ANON_ID = it
                }
                .doOnError {

                    dialogService.showGenericServerWarning()
                }
                .subscribe({}, {}))
    }

    /**
     * On "new_streams" or "end_streams" it reloads the whole feed, but only while a user profile
     * exists; other codes are ignored, and a missing "code" field only prints the JSONException.
     */
    fun callCommunityStreamSocketListener() {
        SocketManager.setCommunityStreamListener(object : SocketManager.CommunityStreamListener {
            override fun onCommunityStreamListener(args: Array<Any>) {
                // The first socket argument must be a JSONObject; the cast throws for any other
                // type or for an empty array.
                val data = args[0] as JSONObject
                try {
                    val code = data.getString("code")
                    when (code) {
                        "new_streams" -> {
                            if (userService.userProfile != null) {
                                getCommunityLiveStreamApi()
                            }
                        }
                        "end_streams" -> {
                            if (userService.userProfile != null) {
                                getCommunityLiveStreamApi()
                            }
                        }
                        else -> {
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    fun callCommunityLikeSocketListener() {
        SocketManager.setCommunityLikeListener(object : SocketManager.CommunityStreamListener {
            override fun onCommunityStreamListener(args: Array<Any>) {
                val data = args[0] as JSONObject
                // These getInt calls sit outside any try block, so a payload without nLikeCount or
                // nPostId makes JSONException escape this callback.
                val nLikeCount = data.getInt("nLikeCount")
                val nPostId = data.getInt("nPostId")

                // The loop and the adapter change are posted with runOnUiThread so the list and
                // the adapter are only touched on the UI thread. The live-stream rows come before
                // the threads in the adapter, so the row is i past them.
                activity?.runOnUiThread {
                    if (communityThreadList.size > 0) {
                        for (i in communityThreadList.indices) {
                            if (communityThreadList[i].sCommunityThreadId == nPostId) {
                                communityThreadList[i].nLikeCount = nLikeCount
                                // For example, with 2 live streams and the match at thread index
                                // 3, adapter row 5 is redrawn.
                                communityThreadRecyclerAdapter.notifyItemChanged(i + communityLiveStreamsList.size)

                                break
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Must be called while the fragment is attached: with no activity the non-null cast to
     * InputMethodManager throws.
     */
    fun hideSoftKeyboard() {
        val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Wraps each loaded thread and inserts the wrappers right after the live-stream rows without
     * clearing the adapter first. For example, 2 live streams and 3 threads put the new rows at
     * indices 2 to 4 and notify that range.
     */
    fun addCommunityThreadToAdapter() {
        if (communityThreadList.size > 0) {
            val tempArrayList = mutableListOf<CommunityThreaditems>()

            for (communityThread in communityThreadList) {
                val communityThreaditems = CommunityThreaditems()
                communityThreaditems.communityThread = communityThread

                tempArrayList.add(communityThreaditems)
            }

            communityThreadRecyclerAdapter.communityThreaditemsList.addAll(communityLiveStreamsList.size, tempArrayList)
            communityThreadRecyclerAdapter.notifyItemRangeChanged(communityLiveStreamsList.size, tempArrayList.size)
        }
    }

    /**
     * Rebuilds every adapter row: live streams first, then threads, replacing the old rows through
     * clearList. For example, 2 streams and 5 threads give 7 rows, and range 0 to 6 is notified.
     */
    fun addListToAdapter() {
        val communityThreaditemsList = mutableListOf<CommunityThreaditems>()
        if (communityLiveStreamsList.size > 0) {
            //first add live in the adapter
            for (communityLiveStreams in communityLiveStreamsList) {
                val communitythreaditems = CommunityThreaditems()
                communitythreaditems.communityLiveStreams = communityLiveStreams
                communityThreaditemsList.add(communitythreaditems)
            }
        }
        if (communityThreadList.size > 0) {
            //then add the remaining threads in the adapter
            for (communityThread in communityThreadList) {
                val communitythreaditems = CommunityThreaditems()
                communitythreaditems.communityThread = communityThread
                communityThreaditemsList.add(communitythreaditems)
            }
        }

        communityThreadRecyclerAdapter.clearList()
        communityThreadRecyclerAdapter.communityThreaditemsList.addAll(communityThreaditemsList)
        communityThreadRecyclerAdapter.notifyItemRangeChanged(0, communityThreaditemsList.size)
    }

    /**
     * Inflates the load-more footer, tints its spinner black and shows it at rest: arrow visible,
     * spinner hidden, text "load more"; onLoading switches it to the spinner.
     */
    private fun createFooterView(): View {
        val layoutInflater = LayoutInflater.from(swiperefresh.context)
        val footerView = layoutInflater.inflate(R.layout.layout_footer, null)
        footerProgressBar = footerView.findViewById<View>(R.id.footer_pb_view) as ProgressBar
        footerProgressBar.indeterminateDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY)
        footerImageView = footerView.findViewById<View>(R.id.footer_image_view) as ImageView
        footerTextView = footerView.findViewById<View>(R.id.footer_text_view) as TextView
        footerProgressBar.visibility = View.GONE
        footerImageView.visibility = View.VISIBLE
        footerImageView.setImageResource(R.drawable.ic_arrowdown)
        footerTextView.text = "load more"
        return footerView
    }

    /**
     * Slides the view down by its own height over one second; the listener callbacks are all
     * empty.
     */
    private fun showAnim(view: View) {
        view.animate().translationY(view.height.toFloat()).setDuration(1000).setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        })
    }

    /**
     * Scales each option's percentage to a bar up to 250 dp tall, in pixels: 60 and 40 give 150 dp
     * and 100 dp. For a vote of 1 or 2 only that side's tick is shown; the higher side gets the up
     * checkmark and the reddish background. On a tie, only the voted side is marked. With any
     * other vote value, ticks and backgrounds are left as they were.
     */
    fun setPercentageApi(ivFirstTickImage: ImageView, ivSecondTickImage: ImageView, vFirstImagePercent: View, vSecondImagePercent: View, tvFirstImagePercent: TextView, tvSecondImagePercent: TextView, communityPoll: CommunityPoll) {
        val firstPercent = communityPoll.nFirstImagePercentage
        val secondPercent = communityPoll.nSecondImagePercentage

        tvFirstImagePercent.text = String.format("%d%%", firstPercent)
        tvSecondImagePercent.text = String.format("%d%%", secondPercent)

        // dpToPx converts to pixels, so the bar heights below are in pixels and are truncated by
        // toInt when applied.
        val _250Dp = MiscUtils.dpToPx(250).toDouble()

        val percentageHeight1 = (firstPercent / 100.0) * _250Dp
        val percentageHeight2 = (secondPercent / 100.0) * _250Dp

        if (communityPoll.nVote == 1) {
            ivFirstTickImage.visibility = View.VISIBLE
            ivSecondTickImage.visibility = View.GONE
            if (percentageHeight1 > percentageHeight2) {
                ivFirstTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                ivSecondTickImage.setImageResource(R.drawable.ic_downpollcheckmark)
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
            } else if (percentageHeight1 < percentageHeight2) {
                ivFirstTickImage.setImageResource(R.drawable.ic_downpollcheckmark)
                ivSecondTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
            } else {
                // On a tie only the voted option's tick image is set; the other tick is hidden
                // above anyway.
                ivFirstTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
            }
        } else if (communityPoll.nVote == 2) {
            ivFirstTickImage.visibility = View.GONE
            ivSecondTickImage.visibility = View.VISIBLE
            if (percentageHeight1 > percentageHeight2) {
                ivFirstTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                ivSecondTickImage.setImageResource(R.drawable.ic_downpollcheckmark)
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
            } else if (percentageHeight1 < percentageHeight2) {
                ivFirstTickImage.setImageResource(R.drawable.ic_downpollcheckmark)
                ivSecondTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
            } else {
                ivSecondTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
            }
        }

        // Both bars share one Animation instance, so they run the slide together.
        val animation = AnimationUtils.loadAnimation(activity, R.anim.slide_from_bottom)

        // A 0% option hides its bar instead of giving it zero height; the percentage labels are
        // shown either way.
        if (percentageHeight1 != 0.0) {
            val lp = vFirstImagePercent.layoutParams
            lp.height = percentageHeight1.toInt()
            vFirstImagePercent.layoutParams = lp
            vFirstImagePercent.visibility = View.VISIBLE
            vFirstImagePercent.startAnimation(animation)
        } else {
            vFirstImagePercent.visibility = View.GONE
        }
        if (percentageHeight2 != 0.0) {
            val lp = vSecondImagePercent.layoutParams
            lp.height = percentageHeight2.toInt()
            vSecondImagePercent.layoutParams = lp
            vSecondImagePercent.visibility = View.VISIBLE
            vSecondImagePercent.startAnimation(animation)
        } else {
            vSecondImagePercent.visibility = View.GONE
        }
        tvFirstImagePercent.visibility = View.VISIBLE
        tvSecondImagePercent.visibility = View.VISIBLE
        Log.d("onCommunityPollClick", percentageHeight1.toString() + " : " + percentageHeight2.toString())
    }

    /**
     * Opens a popup anchored to the tapped more icon; the block item's title carries the author's
     * username. The block item blocks the author, and every other item flags the thread; returning
     * true marks the click as handled.
     */
    private fun showMoreOptionDalog(communityThread: CommunityThread, view: ImageView) {
        moreOptionSelectedCommunityThread = communityThread
        val menu = PopupMenu(mContext, view, Gravity.END)
        val inflater = menu.menuInflater
        inflater.inflate(R.menu.community_option_menu, menu.menu)
        val blockMenu = menu.menu.findItem(R.id.blockoption)
        blockMenu.title = "Block " + communityThread.sUsername
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.blockoption -> getCommunityUserBlockApi(communityThread)
                else -> getCommunityThreadFlagApi(communityThread)
            }
            true
        }
        menu.show()
    }

    /**
     * Shows the busy animation before checking for a user, then reports the server's title and
     * message, or the default strings when they are null; a missing body gets the generic warning.
     */
    fun getCommunityThreadFlagApi(communityThread: CommunityThread) {
        dialogService.showBusyAnimation()
        val user = userService.userProfile
        if (user != null) {
            val requestObj = CommunityThreadFlagRequest(communityThread.sCommunityThreadId)

            val string = UserSessionUtils.getUserSession()
            mCompositeDisposable?.add(retrofitRequestInterface.callCommunityThreadFlag(user.sToken, user.nUserID,
                    string.nPlatform,
                    string.sDeviceID,
                    string.sVersion,
                    requestObj)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map { it.body() }
                    .doOnNext {
                        if (it != null) {
                            dialogService.showWarning(
                                    it.sTitle ?: getString(R.string.default_error_title),
                                    it.sMessage ?: getString(R.string.generic_communityflagging_error),
                                    getString(R.string.ok_text)
                            )
                        } else {
                            dialogService.showGenericServerWarning()
                        }

                        dialogService.hideBusyAnimation()
                    }
                    .doOnError {
                        dialogService.hideBusyAnimation()
                        dialogService.showGenericServerWarning()
                    }.subscribe({}, {}))
        }
    }

    /**
     * Decides from the HTTP status: any non-200 response with a body only shows its message, while
     * a 200 with a body shows the message and removes all of that author's content from the feed.
     * A 200 without a body shows the generic warning.
     */
    fun getCommunityUserBlockApi(communityThread: CommunityThread) {
        dialogService.showBusyAnimation()
        val user = userService.userProfile
        if (user != null) {
            val requestObj = CommunityBlockRequest(communityThread.nAuthorUserId)

            val string = UserSessionUtils.getUserSession()

            mCompositeDisposable?.add(retrofitRequestInterface.callCommunityBlock(user.sToken, user.nUserID,
                    string.nPlatform,
                    string.sDeviceID,
                    string.sVersion,
                    requestObj)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnNext {
                        val body = it.body()
                        if (it.code() != 200) {
                            if (body != null) {
                                dialogService.showWarning(
                                        body.sTitle
                                                ?: getString(R.string.default_error_title),
                                        body.sMessage
                                                ?: getString(R.string.generic_communityflagging_error),
                                        getString(R.string.ok_text))
                            }
                        } else {
                            if (body != null) {
                                dialogService.showWarning(
                                        body.sTitle
                                                ?: getString(R.string.default_error_title),
                                        body.sMessage
                                                ?: getString(R.string.generic_communityflagging_error),
                                        getString(R.string.ok_text))

                                removeAllContentWithRespectToUserID(communityThread.nAuthorUserId)

                            } else {
                                dialogService.showGenericServerWarning()
                            }
                        }

                        dialogService.hideBusyAnimation()
                    }
                    .doOnError {
                        dialogService.hideBusyAnimation()
                        dialogService.showGenericServerWarning()
                    }.subscribe({}, {}))
        }
    }

    /**
     * Removes the author's sessions from inside every live-stream group, not the groups
     * themselves, so a group can remain with no sessions. It then drops the author's threads and
     * rebuilds the adapter; map is used only for its side effects.
     */
    private fun removeAllContentWithRespectToUserID(userId: Int) {
        //first check in livesession
        communityLiveStreamsList.map {
            it.liveSessionsList.removeAll { it.nUserID == userId }
        }

        //second check in threads
        communityThreadList.removeAll { it.nAuthorUserId == userId }

        addListToAdapter()
    }

    /**
     * Matches resultCode, not requestCode, against GOTO_CREATEPOST_ACTIVITY; on a match the whole
     * feed is reloaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == ActivityCodes.GOTO_CREATEPOST_ACTIVITY) {
            getCommunityLiveStreamApi()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the in-flight requests and click subscriptions but keeps the composite
        // usable, so a recreated view can add new subscriptions in onCreateView.
        mCompositeDisposable?.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After dispose, RxJava disposes anything later added to this composite at once, so no
        // request started after this point runs.
        mCompositeDisposable?.dispose()
        SocketManager.offCommunityStreamListener()
    }

    override fun onDetach() {
        super.onDetach()
        // Both socket listeners are removed here; the like listener is removed only here.
        SocketManager.offCommunityStreamListener()
        SocketManager.offCommunityLikeListener()
    }

    /**
     * Finds the row's view through the layout manager; a row that is off screen has no view, so
     * nothing is drawn. The count text is updated, and nStatus 0 selects the accent colour and
     * active icon while any other value restores black and the plain icon; the heart particle
     * effect then plays on the like icon.
     */
    fun setupUIAnimation(position: Int, communityThread: CommunityThread) {
        activity?.runOnUiThread {
            val layoutManager = rvCommunitythreads.layoutManager as LinearLayoutManager
            val view = layoutManager.findViewByPosition(position)
            if (view != null) {
                val ivLike = view.findViewById<View>(R.id.iv_like) as? ImageView
                val tvLikeCount = view.findViewById<View>(R.id.tv_likeCount) as? TextView
                tvLikeCount?.text = communityThread.nLikeCount.toString()

                when {
                    communityThread.nStatus != 0 -> {
                        tvLikeCount?.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
                        ivLike?.setImageResource(R.drawable.ic_like)
                    }
                    else -> {
                        tvLikeCount?.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                        ivLike?.setImageResource(R.drawable.ic_like_active)
                    }
                }

                //particle like animation
                if (ivLike != null) {
                    handleLikeAnim(ivLike)
                }
            }
        }
    }

    private fun handleLikeAnim(view: View) {
       // Plays the single-heart particle effect from particleService on the like icon.
       particleService.showSingleHeartAnimation(view)
    }
}
