/*
 * Shows a broadcaster's public profile screen: name, bio and avatar, a Follow/Unfollow toggle, and
 * a two-column grid of upcoming sessions followed by recorded videos. onCreate reads the viewer
 * and broadcaster ids and the session list from the intent extras, then initUserInterface sets the
 * toggle from the saved follow list and starts the profile and recorded-video requests. Network
 * calls run on the io scheduler and are handled on the main thread, and every subscription goes
 * into mCompositeDisposable. Adapter clicks feed two PublishSubjects, which are throttled and
 * turned into a dialog or a player launch. A follow or unfollow success refreshes the saved follow
 * list through a follow-details request.
 */
package com.valvolio.app.ui.activities

import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonParser
import com.scu.miomin.shswiperefresh.core.SHSwipeRefreshLayout
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.helper.animationhelper.AnimationItemModel
import com.valvolio.app.helper.animationhelper.ItemDecorationAlbumColumns
import com.valvolio.app.models.BroadcasterProfileHistoryItems
import com.valvolio.app.models.FollowAndUnFollowResponse
import com.valvolio.app.models.FollowDetailsRequest
import com.valvolio.app.models.FollowDetailsResponse
import com.valvolio.app.models.FollowandUnFollowRequest
import com.valvolio.app.models.GetBroadcasterVideo
import com.valvolio.app.models.GetRecordedVideoResponse
import com.valvolio.app.models.LiveAndUpcomingSessionModel
import com.valvolio.app.models.PublicUserRequest
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.UpcomingBroadcastSessionModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.BroadcasterProfileHistoryRecyclerAdapter
import com.valvolio.app.ui.dialogs.UpcomingShowsDialog
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.startActivityForResult
import retrofit2.Response
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Binds its views with ButterKnife, so the bound view fields are usable only after the
 * ButterKnife.bind call in onCreate.
 */
class BroadcasterProfileHistoryActivity : BaseActivity() {

    @BindView(R.id.tv_username)
    lateinit var tvUsername: TextView


    @BindView(R.id.tv_description)
    lateinit var tvDescription: TextView


    @BindView(R.id.iv_profilePic)
    lateinit var ivProfilePic: ImageView


    @BindView(R.id.tv_follow)
    lateinit var tvFollow: TextView


    @BindView(R.id.tv_unfollow)
    lateinit var tvUnfollow: TextView

    @BindView(R.id.rl_profilehistoryItems)
    lateinit var rlProfilehistoryItems: RecyclerView


    @BindView(R.id.swiperefresh)
    lateinit var swiperefresh: SHSwipeRefreshLayout


    /**
     * Signed-in user captured in onCreate; when it is null, the profile and recorded-video
     * requests return without calling the server.
     */
    private var userProfile: UserProfile? = null
    private lateinit var broadcasterProfileHistoryRecyclerAdapter: BroadcasterProfileHistoryRecyclerAdapter

    /**
     * Both ids stay -1 when the launching intent lacks the "UserID" or "BroadcasterID" extra.
     * nUserID selects the profile and filters sessions; nBroadcasterID drives follow state and the
     * video request.
     */
    private var nUserID = -1
    private var nBroadcasterID = -1


    /**
     * The full session list passed in the intent; only the entries whose nUserId matches nUserID
     * are copied into the filtered list and shown.
     */
    var upcomingSessionModelList: MutableList<UpcomingBroadcastSessionModel> = mutableListOf()
    var filteredUpcomingSessionModelList: MutableList<UpcomingBroadcastSessionModel> = mutableListOf()


    /**
     * Layout animation used each time recorded videos are added; set from the first entry of
     * animationItems.
     */
    private var mSelectedItemModel: AnimationItemModel? = null

    private var mAnimationItemModels: Array<AnimationItemModel>? = null


    /**
     * Bridges adapter clicks into Rx so that each stream can be throttled and its subscription
     * disposed with the activity.
     */
    val recordedVideoPublisher: PublishSubject<java.util.ArrayList<RecordedVideoModel>> = PublishSubject.create()
    val upcomingShowsPublisher: PublishSubject<UpcomingBroadcastSessionModel> = PublishSubject.create()

    /**
     * The drawer layout is the root view handed to BaseActivity.
     */
    override fun getRootView(): View? = findViewById<DrawerLayout>(R.id.dl_community_root)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_broadcaster_profile_history)

        ButterKnife.bind(this)
        userProfile = userService.userProfile
        // The session extra is cast directly to a mutable list of upcoming sessions; when the
        // extra is absent, the empty default list is kept.
        nUserID = intent.getIntExtra("UserID", -1)
        nBroadcasterID = intent.getIntExtra("BroadcasterID", -1)
        val liveAndUpcommingModelList = intent.getSerializableExtra("LiveAndUpcommingModelList")
        if (liveAndUpcommingModelList != null) {
            upcomingSessionModelList = liveAndUpcommingModelList as MutableList<UpcomingBroadcastSessionModel>
        }
        initUserInterface()

    }

    /**
     * Order matters: the follow toggle needs the bound views, and the two requests are started
     * before the adapter is created below. Their results come through the main-thread scheduler,
     * so they arrive after this method returns, when the adapter already exists.
     */
    fun initUserInterface() {
        checkAndUpdateFollowAndUnFollow()


        // animationItems always returns a one-element array, so index 0 is always present.
        mAnimationItemModels = animationItems
        mSelectedItemModel = mAnimationItemModels!![0]

        swiperefresh = findViewById(R.id.swiperefresh)

        // Only pull-to-refresh is used; load-more is turned off, which leaves the other listener
        // callbacks empty.
        swiperefresh.setLoadmoreEnable(false)

        swiperefresh.setOnRefreshListener(object : SHSwipeRefreshLayout.SHSOnRefreshListener {
            override fun onRefresh() {

                // A pull reloads both the profile and the recorded videos; the video response
                // handlers end the refresh spinner and hide the busy animation.
                dialogService.showBusyAnimation()

                callPublicUserApi(nUserID)
                callGetAllRecordVideoOfCurrentBroadcasterApi()

            }

            override fun onLoading() {

            }

            override fun onLoadmorePullStateChange(percent: Float, state: Int) {

            }

            override fun onRefreshPulStateChange(percent: Float, state: Int) {

            }
        })

        callPublicUserApi(nUserID)

        callGetAllRecordVideoOfCurrentBroadcasterApi()

        // The click streams are subscribed before the adapter exists, so no click emitted by the
        // adapter can be missed.
        upcomingShowsClick()

        recordedVideoClick()

        broadcasterProfileHistoryRecyclerAdapter = BroadcasterProfileHistoryRecyclerAdapter(UnlockedApplication.getInstance().currentContext, object : BroadcasterProfileHistoryRecyclerAdapter.ProfileHistoryClickListener {
            override fun onRecordedVideoClick(recordedVideoModelList: java.util.ArrayList<RecordedVideoModel>) {
                recordedVideoPublisher.onNext(recordedVideoModelList)
            }

            override fun upcomingShowsClick(upcomingBroadcastSessionModel: UpcomingBroadcastSessionModel) {
                upcomingShowsPublisher.onNext(upcomingBroadcastSessionModel)
            }
        })

        // Remembers whether any upcoming session rows exist, so the span lookup below can give
        // header rows the full width.
        var upcomingShows = false
        // Keeps only the sessions whose owner id equals the profile's user id. For example, with
        // sessions owned by users 5, 7 and 5 and nUserID 5, two rows are built.
        filteredUpcomingSessionModelList.addAll(upcomingSessionModelList.filter { it.nUserId == nUserID})


        if (filteredUpcomingSessionModelList.size > 0) {
            upcomingShows = true
            for (upcomingSessionModel in filteredUpcomingSessionModelList) {
                broadcasterProfileHistoryRecyclerAdapter.clearList()

                // Upcoming rows are wrapped as non-live sessions and added to both the adapter's
                // session list and its item list.
                val liveAndUpcomingSessionModel = LiveAndUpcomingSessionModel()
                liveAndUpcomingSessionModel.upcomingBroadcastSessionModel = upcomingSessionModel
                liveAndUpcomingSessionModel.isLive = false

                broadcasterProfileHistoryRecyclerAdapter.liveAndUpcomingSessionModelList.add(liveAndUpcomingSessionModel)

                val broadcasterProfileHistoryItems = BroadcasterProfileHistoryItems()
                broadcasterProfileHistoryItems.liveAndUpcomingSessionModel = liveAndUpcomingSessionModel

                broadcasterProfileHistoryRecyclerAdapter.broadcasterProfileHistoryItems.add(broadcasterProfileHistoryItems)
            }
        } else {
            upcomingShows = false
        }

        val gridLayoutManager = GridLayoutManager(this, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With two columns, a header row takes both spans and fills a whole row, while every
            // other item takes one span, giving two per row. Headers are widened only when
            // upcoming rows exist.
            override fun getSpanSize(position: Int): Int {
                return if (upcomingShows && broadcasterProfileHistoryRecyclerAdapter.isHeader(position)) {
                    2


                } else {
                    1
                }
            }
        }
        rlProfilehistoryItems.layoutManager = gridLayoutManager
        rlProfilehistoryItems.adapter = broadcasterProfileHistoryRecyclerAdapter

        // The same 3dp spacing is applied around items in the two-column grid, matching the span
        // count above.
        val spacingInPixels = rlProfilehistoryItems.resources.getDimensionPixelSize(R.dimen.dimen_3dp)

        rlProfilehistoryItems.addItemDecoration(ItemDecorationAlbumColumns(spacingInPixels, 2))

    }

    /**
     * Reads the follow list saved in preferences. Follow is shown only when that list exists and
     * has no entry for nBroadcasterID; a missing list or a matching entry shows Unfollow.
     */
    fun checkAndUpdateFollowAndUnFollow() {

        val followDetailsResponse = PreferencesUtils.getFollowList()

        val filteredFollowerModel = followDetailsResponse?.followerDetailModelList?.filter { it.nBroadcasterID == nBroadcasterID }

        if (filteredFollowerModel != null && filteredFollowerModel.size == 0) {

            tvFollow.visibility = View.VISIBLE
            tvUnfollow.visibility = View.GONE
        } else {

            tvFollow.visibility = View.GONE
            tvUnfollow.visibility = View.VISIBLE
        }
    }

    /**
     * throttleFirst passes the first tap and drops any tap within the next 2000 ms. For example,
     * taps at 0 s, 1.5 s and 2.5 s open the dialog at 0 s and 2.5 s.
     */
    private fun upcomingShowsClick() {

        mCompositeDisposable.add(upcomingShowsPublisher.throttleFirst(2000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { upcomingBroadcastSessionModel ->
                    val dialog = UpcomingShowsDialog(upcomingBroadcastSessionModel)
                    dialog.show(supportFragmentManager, "upcomingShows")

                    // Each dialog opened is also reported to analytics with the session's
                    // broadcaster id.
                    UnlockedAnalytics.trackUpcomingShows(upcomingBroadcastSessionModel.nBroadcasterId)

                })
    }

    /**
     * Loads the public profile for the given user id and fills the header views. On success this
     * chain does not hide the busy animation; the recorded-video handlers, which run for the same
     * calls, hide it.
     */
    fun callPublicUserApi(userid: Int) {

        dialogService.showBusyAnimation()
        val publicUserRequest = PublicUserRequest(userid)

        // Without a signed-in user no request is made, and the busy animation shown above is
        // hidden again.
        if (userProfile == null) {
            dialogService.hideBusyAnimation()
            return
        }
        val userSession = UserSessionUtils.getUserSession()
        // The work happens in doOnNext and doOnError, and the subscribe callbacks are empty. The
        // empty error callback keeps a failed request from reaching RxJava's global error handler.
        mCompositeDisposable.add(retrofitClient.publicUser(userProfile!!.sToken, userProfile!!.nUserID,
                userSession.nPlatform, userSession.sDeviceID, userSession.sVersion, publicUserRequest)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map { publicUserResponse -> publicUserResponse.body()?.userProfile }
                .doOnNext { userProfile ->

                    if (userProfile != null) {
                        // A missing user name is shown as "mysterious", and that same fallback is
                        // used in the default bio below.
                        var userName: String? = userProfile.sUserName
                        if (userName == null) {
                            userName = "mysterious"
                        }
                        tvUsername.text = userName

                        tvDescription.text = userProfile.sDescription ?: "Hi! My username is " + userName + " and I'm boring because I didn't set a bio. 😂"

                        // Shows a placeholder until the avatar loads, requests a thumbnail at one
                        // tenth size first, and crops the result to fill the view.
                        Glide.with(this)
                                .load(Uri.parse(userProfile.sAvatarFileName))
                                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                                .apply(RequestOptions.centerCropTransform()).thumbnail(0.1f)
                                .into(ivProfilePic)

                        // Fades the avatar in each time the profile loads, including on
                        // pull-to-refresh.
                        setAnimation(ivProfilePic)

                    }
                }
                .doOnError { throwable ->
                    dialogService.hideBusyAnimation()
                    dialogService.showGenericServerWarning()
                }
                .subscribe({ }, { }))
    }

    /**
     * The toggle is flipped immediately, before the server answers. Both follow and unfollow share
     * handleFollowUnFollowResponse, whose non-200 branches set Unfollow visible.
     */
    @OnClick(R.id.tv_follow)
    fun onFollowClick() {

        callFollowApi()
        tvFollow.visibility = View.GONE
        tvUnfollow.visibility = View.VISIBLE

    }

    @OnClick(R.id.tv_unfollow)
    fun onUnfollowClick() {

        callUnFollowApi()

        tvFollow.visibility = View.VISIBLE
        tvUnfollow.visibility = View.GONE
    }

    @OnClick(R.id.btn_close)
    fun onCloseClick() {
        finish()
    }

    /**
     * Sends the viewer and broadcaster ids together with the session headers. The response is
     * handled by handleFollowUnFollowResponse and a thrown error by handleError.
     */
    private fun callFollowApi() {
        dialogService.showBusyAnimation()
        val userProfile = userService.userProfile
        if (userProfile != null) {
            val detailsRequest = FollowandUnFollowRequest(userProfile.nUserID, nBroadcasterID)
            val userSessionModel = UserSessionUtils.getUserSession()
            mCompositeDisposable.add(RetrofitClient.create().follow(userProfile.sToken, userProfile.nUserID,
                    userSessionModel.nPlatform, userSessionModel.sDeviceID,
                    userSessionModel.sVersion, detailsRequest)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(
                            { response -> handleFollowUnFollowResponse(response) },
                            { throwable -> handleError(throwable) }
                    )
            )
        }
    }

    /**
     * Same request shape as callFollowApi but sent to the unfollow endpoint, with the same
     * response and error handlers.
     */
    private fun callUnFollowApi() {
        dialogService.showBusyAnimation()
        val userProfile = userService.userProfile
        if (userProfile != null) {
            val detailsRequest = FollowandUnFollowRequest(userProfile.nUserID, nBroadcasterID)
            val userSessionModel = UserSessionUtils.getUserSession()
            mCompositeDisposable.add(RetrofitClient.create().unFollow(userProfile.sToken, userProfile.nUserID,
                    userSessionModel.nPlatform, userSessionModel.sDeviceID,
                    userSessionModel.sVersion, detailsRequest)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(
                            { response -> handleFollowUnFollowResponse(response) },
                            { throwable -> handleError(throwable) }
                    )
            )
        }
    }

    /**
     * Only a 200 with a follow model continues the chain, by refreshing the saved follow list, and
     * the busy animation stays up until that second request answers. Every other outcome hides the
     * busy animation and shows a warning.
     */
    fun handleFollowUnFollowResponse(response: Response<FollowAndUnFollowResponse>) {
        val detailsResponse = response.body()
        when (response.code()) {
            200 -> if (detailsResponse != null && detailsResponse.followAndUnFollowModel != null) {

                callFollowDetailApi()
            } else {
                dialogService.hideBusyAnimation()
                dialogService.showGenericServerWarning()
            }
            // A 201 carries a server message to display, and "Uh-Oh! 😔" is used when the server
            // gives no title.
            201 -> {
                tvFollow.visibility = View.GONE
                tvUnfollow.visibility = View.VISIBLE
                dialogService.hideBusyAnimation()
                if (detailsResponse != null && detailsResponse.sMessage != null) {
                    var title = detailsResponse.sTitle
                    if (title == null) {
                        title = "Uh-Oh! 😔"
                    }
                    dialogService.showWarning(title, detailsResponse.sMessage, getString(R.string.ok_text))
                } else {
                    dialogService.showGenericServerWarning()
                }
            }
            500 -> {
                tvFollow.visibility = View.GONE
                tvUnfollow.visibility = View.VISIBLE

                dialogService.hideBusyAnimation()
                // The error body is expected to be JSON with string fields "code" and "message". A
                // body that is not JSON, or lacks either field, throws and ends in the generic
                // warning.
                try {
                    val errorJsonString = response.errorBody()?.string()
                    val code = JsonParser().parse(errorJsonString).asJsonObject["code"].asString
                    val message = JsonParser().parse(errorJsonString).asJsonObject["message"].asString
                    val userProfile = userService.userProfile
                    // An "invalid_token" code, or a user who signed out meanwhile, deletes the
                    // stored profile and shows the server's message.
                    if (code == "invalid_token" || userProfile == null) {
                        userService.deleteUserProfile()
                        if (message != null) {
                            dialogService.showWarning(message = message)
                        }
                    } else {
                        dialogService.showGenericServerWarning()
                    }
                } catch (ex: Exception) {
                    tvFollow.visibility = View.GONE
                    tvUnfollow.visibility = View.VISIBLE

                    dialogService.hideBusyAnimation()
                    dialogService.showGenericServerWarning()
                }

            }
            else -> {
                tvFollow.visibility = View.GONE
                tvUnfollow.visibility = View.VISIBLE

                dialogService.hideBusyAnimation()
                dialogService.showGenericServerWarning()
            }
        }
    }

    /**
     * Fetches the viewer's full follow list. Its 200 response is saved to preferences, where
     * checkAndUpdateFollowAndUnFollow reads it, for example from onResume.
     */
    fun callFollowDetailApi() {
        val userProfile = userService.userProfile
        if (userProfile != null) {
            val detailsRequest = FollowDetailsRequest(userProfile.nUserID)
            val userSessionModel = UserSessionUtils.getUserSession()
            mCompositeDisposable.add(RetrofitClient.create().followDetails(userProfile.sToken, userProfile.nUserID,
                    userSessionModel.nPlatform, userSessionModel.sDeviceID,
                    userSessionModel.sVersion, detailsRequest)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(
                            { response -> handleFollowDetailsResponse(response) },
                            { throwable -> handleError(throwable) }
                    )
            )
        }
    }

    fun handleFollowDetailsResponse(response: Response<FollowDetailsResponse>) {
        val detailsResponse = response.body()

        // Every status code ends the busy animation started by the follow or unfollow call.
        dialogService.hideBusyAnimation()

        when (response.code()) {
            200 -> if (detailsResponse != null && detailsResponse.followerDetailModelList != null) {

                // Only the saved list changes here; the toggle was already flipped by the click
                // handler.
                PreferencesUtils.saveFollowList(detailsResponse)
            } else {
                dialogService.showGenericServerWarning()
            }
            201 -> if (detailsResponse != null && detailsResponse.sMessage != null) {
                var title = detailsResponse.sTitle
                if (title == null) {
                    title = "Ups!"
                }
                dialogService.showWarning(title, detailsResponse.sMessage, getString(R.string.ok_text))
            } else {
                dialogService.showGenericServerWarning()
            }
            500 -> {
                dialogService.hideBusyAnimation()
                try {
                    val errorJsonString = response.errorBody()?.string()
                    val code = JsonParser().parse(errorJsonString).asJsonObject["code"].asString
                    val message = JsonParser().parse(errorJsonString).asJsonObject["message"].asString
                    val userProfile = userService.userProfile
                    if (code == "invalid_token" || userProfile == null) {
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

            }
            else -> dialogService.showGenericServerWarning()
        }
    }

    /**
     * Requests every recorded video of nBroadcasterID on behalf of the signed-in viewer; without a
     * signed-in user it returns and the swipe spinner is not stopped here.
     */
    private fun callGetAllRecordVideoOfCurrentBroadcasterApi() {
        if (userProfile == null) {
            return
        }
        val userSession = UserSessionUtils.getUserSession()
        val broadcasterVideo = GetBroadcasterVideo(userProfile!!.nUserID, nBroadcasterID)
        mCompositeDisposable.add(RetrofitClient.create().broadcasterAllVideo(userProfile!!.sToken,
                userProfile!!.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion, broadcasterVideo)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                        { response -> handleGetRecordVideoResponse(response) },
                        { throwable -> handleError(throwable) }
                )
        )
    }

    /**
     * Each status branch ends the pull-to-refresh spinner and the busy animation before anything
     * else, so one video response clears both indicators started by a refresh.
     */
    private fun handleGetRecordVideoResponse(response: retrofit2.Response<GetRecordedVideoResponse>) {
        val getRecordedVideoResponse = response.body()
        when (response.code()) {
            200 -> {
                swiperefresh.finishRefresh()
                dialogService.hideBusyAnimation()
                val recordedVideoModelList = getRecordedVideoResponse?.recordedVideoModelList
                // A 200 without a video list is treated as a failure, and the grid is left as it
                // was.
                if (recordedVideoModelList == null) {
                    warnError()
                    return
                }
                // Cookie name/value pairs from the Set-Cookie headers, handed to the video player
                val cookies = HashMap<String, String>()
                for (cook in response.headers().values("Set-Cookie")) {

                    // Splits each header at the first "=" and at the first ";" or the end. For
                    // example, "a=b; Path=/" gives key "a" and value "b", and "k=v" gives key "k"
                    // and value "v".
                    val skey = cook.indexOf("=")
                    val sLastIndex = cook.indexOf(";").let { if (it < 0) cook.length else it }
                    cookies[cook.substring(0, skey)] = cook.substring(skey + 1, sLastIndex)
                }
                // Removes only previous recorded-video rows, so a refresh replaces the videos
                // without duplicating them and keeps the upcoming-session rows ahead of them.
                broadcasterProfileHistoryRecyclerAdapter.broadcasterProfileHistoryItems.removeAll { it.recordedVideoModel != null }
                broadcasterProfileHistoryRecyclerAdapter.notifyDataSetChanged()
                for (recordedVideoModel in recordedVideoModelList) {


                    val broadcasterProfileHistoryItems = BroadcasterProfileHistoryItems()
                    broadcasterProfileHistoryItems.recordedVideoModel = recordedVideoModel
                    // The same cookie map is handed to the adapter for each video; the player
                    // launch later reads it back from the adapter.
                    broadcasterProfileHistoryRecyclerAdapter.addCookie(cookies)
                    // Each added video re-runs the layout animation and a full data refresh, so
                    // the grid redraws as the list grows.
                    runLayoutAnimation(rlProfilehistoryItems, mSelectedItemModel!!)
                    broadcasterProfileHistoryRecyclerAdapter.broadcasterProfileHistoryItems.add(broadcasterProfileHistoryItems)
                }
            }
            // A 201 shows the server's message, with "Ups!" as the title when none is given.
            201 -> {
                swiperefresh.finishRefresh()
                dialogService.hideBusyAnimation()
                if (getRecordedVideoResponse != null && getRecordedVideoResponse.sMessage != null) {
                    var title = getRecordedVideoResponse.sTitle
                    if (title == null) {
                        title = "Ups!"
                    }
                    dialogService.showWarning(title, getRecordedVideoResponse.sMessage, getString(R.string.ok_text))
                } else {
                    warnError()
                }
            }
            // Uses the same error-body rules as the follow handler: "invalid_token" or no stored
            // user deletes the profile and shows the server message, and anything else shows the
            // generic warning.
            500 -> {
                swiperefresh.finishRefresh()
                dialogService.hideBusyAnimation()
                try {
                    val errorJsonString = response.errorBody()?.string()
                    val code = JsonParser().parse(errorJsonString).asJsonObject["code"].asString
                    val message = JsonParser().parse(errorJsonString).asJsonObject["message"].asString
                    val userProfile = userService.userProfile
                    if (code == "invalid_token" || userProfile == null) {
                        userService.deleteUserProfile()
                        if (message != null) {
                            dialogService.showWarning(message = message)
                        }
                    } else {
                        warnError()
                    }
                } catch (ex: Exception) {
                    warnError()
                }

            }
            else -> {
                swiperefresh.finishRefresh()
                dialogService.hideBusyAnimation()
                warnError()
            }
        }
    }


    /**
     * Shared failure path for the follow, unfollow, follow-details and recorded-video requests. It
     * stops the refresh spinner even when no pull is in progress, and it ignores the error itself.
     */
    fun handleError(error: Throwable) {
        swiperefresh.finishRefresh()
        dialogService.hideBusyAnimation()
        dialogService.showGenericServerWarning()
    }


    /**
     * Shows only the generic warning and leaves the busy animation and spinner to the caller.
     */
    fun warnError() {
        dialogService.showGenericServerWarning()
    }


    private fun recordedVideoClick() {

        // Uses the same 2000 ms throttle as the upcoming-shows stream. It opens the player for a
        // result with the video list and the cookie map taken from the adapter.
        mCompositeDisposable.add(recordedVideoPublisher.throttleFirst(2000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { recordedVideoModelList ->
                    startActivityForResult<PlayRecordedVideoActivity>(ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY, "Record_Video_Data_List" to recordedVideoModelList, "Cookie_Values" to broadcasterProfileHistoryRecyclerAdapter.cookieHashmap)
                })
    }

    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(this, R.anim.slow_fade_in)
        viewToAnimate.startAnimation(animation)
    }


    /**
     * Setting the controller alone does nothing; the data change plus scheduleLayoutAnimation
     * makes the animation run on the next layout pass.
     */
    private fun runLayoutAnimation(recyclerView: RecyclerView,
                                   itemModel: AnimationItemModel) {
        val controller = AnimationUtils.loadLayoutAnimation(
                recyclerView.context,
                itemModel.resourceId!!)

        recyclerView.layoutAnimation = controller
        recyclerView.adapter?.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()

    }

    /**
     * Builds a new one-entry array on each access; the label is not used by this activity, only
     * the resource id.
     */
    private val animationItems: Array<AnimationItemModel>
        get() {
            val items = arrayOf(AnimationItemModel("Slide from bottom", R.anim.layout_animation_from_bottom))
            return items
        }

    /**
     * Re-reads the saved follow list so the toggle matches any follow change made on another
     * screen while this one was paused.
     */
    override fun onResume() {
        checkAndUpdateFollowAndUnFollow()
        super.onResume()
    }


}
