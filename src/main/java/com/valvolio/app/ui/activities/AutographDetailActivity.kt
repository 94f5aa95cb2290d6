/*
 * Shows one event's detail screen: a horizontal list of live and upcoming sessions, a horizontal
 * list of recorded videos, up to two banners and a column of web-link rows, all filled from the
 * AutographDetailViewModel LiveData that setupViewModel observes. Taps on list items go into
 * throttled PublishSubjects, whose handlers store the tapped model and isLiveSession and then ask
 * the view model to validate access. The response observers then open the paywall, a paid-stream
 * dialog, the player or live screen, or the special-event flow. That flow runs from an attendance
 * prompt to a location prompt, a permission check, a location fetch and a location-access call,
 * and ends in opening the stored content or a ticket dialog. Observers are registered in onCreate
 * before setUserInterface creates the adapters, which works because LiveData only delivers to an
 * observer once the activity is started.
 */
package com.valvolio.app.ui.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.PermissionChecker
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.scu.miomin.shswiperefresh.core.SHSwipeRefreshLayout
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.LocationTrack
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.helper.animationhelper.AnimationItemModel
import com.valvolio.app.models.EventAccessLocationRequest
import com.valvolio.app.models.EventDetailModel
import com.valvolio.app.models.EventTicketRedeemRequest
import com.valvolio.app.models.LiveAndUpcomingSessionModel
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.UpcomingBroadcastSessionModel
import com.valvolio.app.models.ValidateAudienceResponse
import com.valvolio.app.ui.adapters.EventLiveSessionRecyclerAdapter
import com.valvolio.app.ui.adapters.EventRecordVideoRecyclerAdapter
import com.valvolio.app.ui.dialogs.EventTicketDialog
import com.valvolio.app.ui.dialogs.PaidStreamDialog
import com.valvolio.app.ui.dialogs.UpcomingShowsDialog
import com.valvolio.app.ui.viewmodels.AutographDetailViewModel
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.NetworkUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Activity for one event, identified by the "Event_id" intent extra; -1 or a missing extra means
 * nothing is loaded.
 */
class AutographDetailActivity : BaseActivity() {

    /**
     * Holds live sessions followed by upcoming broadcasts; populateData hides it when the event
     * has neither.
     */
    @BindView(R.id.rl_eventlivesession)
    lateinit var rlLivesession: RecyclerView

    /**
     * Holds the event's recorded videos; populateData hides it when that list is null or empty.
     */
    @BindView(R.id.rl_eventrecordvideo)
    lateinit var rlRecordVideo: RecyclerView

    /**
     * Pull-to-refresh container; load-more is switched off in setUserInterface, so only onRefresh
     * does work.
     */
    @BindView(R.id.swiperefresh)
    lateinit var swiperefresh: SHSwipeRefreshLayout

    @BindView(R.id.iv_firstbannerimage)
    lateinit var ivFirstBanner: ImageView

    @BindView(R.id.iv_secondbannerimage)
    lateinit var ivSecondBanner: ImageView

    /**
     * Parent for the web-link rows that populateData inflates; it is emptied before each rebuild.
     */
    @BindView(R.id.ll_weblink_content)
    lateinit var llWeblinkContent: LinearLayout

    lateinit var viewModel: AutographDetailViewModel
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 100

    /**
     * URL string of the first banner, taken from sResourceURL on each populate.
     */
    private var eventBannerFileName: String? = null

    private lateinit var eventLiveSessionRecyclerAdapter: EventLiveSessionRecyclerAdapter
    /**
     * Animation used by runLayoutAnimation after a recorded video is replaced; always the first
     * entry from getAnimationItems.
     */
    private lateinit var mSelectedItemModel: AnimationItemModel
    private lateinit var eventRecordVideoRecyclerAdapter: EventRecordVideoRecyclerAdapter
    /**
     * The last model passed to populateData; the 201 branch of the location-access call builds its
     * ticket dialog from it.
     */
    private var eventDetailModel: EventDetailModel? = null
    private lateinit var mAnimationItemModels: Array<AnimationItemModel>
    /**
     * Merged list handed to the live-session adapter; populateData appends one wrapper per live
     * session, then one per upcoming broadcast.
     */
    var liveAndUpcomingSessionModelList: MutableList<LiveAndUpcomingSessionModel> = mutableListOf()
    /**
     * Last tapped recorded video, stored by the recorded-video handler before validation and read
     * by the player launches.
     */
    internal var recordedVideoModel: RecordedVideoModel? = null
    /**
     * Last tapped live session, stored by the live-item handler before validation and read by the
     * response observer and the ticket callbacks.
     */
    internal var liveSessionModel: LiveSessionModel? = null
    /**
     * Event id read from the intent; showLocationRequestDialog overwrites it with the special
     * event's id before the location-access request reads it.
     */
    private var nEventID = -1
    /**
     * Chooses what the access flows open once access is granted: true makes them open the live
     * audience screen and false the recorded-video player.
     */
    internal var isLiveSession = false

    /**
     * Bound to the back icon; it takes the same path as the system back button.
     */
    @OnClick(R.id.iv_back)
    fun onBackButtonPressed() {
        super.onBackPressed()
    }


    /**
     * Binds views, registers observers (which also starts the first load), builds the lists, then
     * redeems any pending deep-link ticket.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_autograph_detail)
        ButterKnife.bind(this)
        setupViewModel()
        setUserInterface()

        // A stored deep-link model with an event access token triggers one ticket redeem, and a
        // model without a token is left in place.
        val deepLinkModel = PreferencesUtils.getBranchDeepLinkModel()
        deepLinkModel?.let { deeplink ->
            deeplink.eventAccessToken?.let {
                val eventTicketRedeemRequest = EventTicketRedeemRequest(it)
                val profile = userService.userProfile
                val sessionModel = UserSessionUtils.getUserSession()

                // The redeem sends the profile token, user id and session headers; a success
                // result is ignored and an error is only logged.
                retrofitClient.getEventTicketRedeem(
                    profile?.sToken,
                    profile?.nUserID,
                    sessionModel.nPlatform,
                    sessionModel.sDeviceID,
                    sessionModel.sVersion,
                    eventTicketRedeemRequest
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ }, { error -> Log.e("AutographDetail", "Ticket redeem failed", error) })
                // The deep-link model is removed as soon as the request is started, whatever its
                // outcome, so the next create does not redeem it again.
                PreferencesUtils.removeBranchDeepLinkModel()
            }

        }
    }

    /**
     * Gives the base class the drawer layout as this screen's root view.
     */
    override fun getRootView(): View? {
        return this.findViewById<DrawerLayout>(R.id.dl_home_root)
    }

    /**
     * Reads the event id first, because the final load call needs it. ViewModelProviders scopes
     * the view model to this activity, so it survives configuration changes.
     */
    private fun setupViewModel() {
        nEventID = intent.getIntExtra("Event_id", -1)
        viewModel = ViewModelProviders.of(this).get(AutographDetailViewModel::class.java)

        // Every non-null detail model rebuilds the whole screen through populateData.
        viewModel.getAutographDetail().observe(this, Observer { eventDetailModel ->
            eventDetailModel?.let { populateData(it) }
        })

        // Forwards the cookie map to the recorded-video adapter, which later passes it to the
        // player as "Cookie_Values".
        viewModel.getCookieHashMap().observe(this, Observer { hashMap ->
            hashMap?.let { eventRecordVideoRecyclerAdapter.addCookie(it) }
        })

        // Only an explicit true shows the busy animation; false or null hides it.
        viewModel.isLoading().observe(this, Observer { isLoading ->
            if (isLoading == true) {
                dialogService.showBusyAnimation()
            } else {
                dialogService.hideBusyAnimation()
            }
        })

        // Any emission ends the refresh spinner, whatever value it carries.
        viewModel.isSwipeRefreshing().observe(this, Observer {
            swiperefresh.finishRefresh()
        })

        // Routes the answer to a live-session tap. A null body does nothing; 200 is decided by the
        // body's "code" string, 201 carries the audience session and any other status shows a
        // generic error.
        viewModel.getValidateAudienceResponse().observe(this, Observer { response ->
            //do not use !!, already doing a null check...
            response ?: return@Observer
            response.body()?.let {
                val gson = Gson()
                // For example, status 200 with code "special-event" parses "data" as an
                // EventDetailModel and starts the attendance prompt, while an unknown code shows
                // the body's title and message with fallbacks.
                when (response.code()) {
                    200 -> {
                        val code = it["code"]?.asString
                        val title = it["title"]?.asString
                        val message = it["message"]?.asString
                        val data = it.getAsJsonObject("data")

                        when (code) {
                            "paywall" -> {
                                // The paywall opens with request code 602, and this observer shows
                                // nothing else for that response.
                                startActivityForResult(
                                    Intent(this, SubscriptionPaywallActivity::class.java),
                                    602
                                )
                                return@Observer
                            }
                            "non-subscriber" -> {
                                // liveSessionModel was stored by the live-item handler before this
                                // request was sent.
                                paidStreamDialog(liveSessionModel!!)
                                return@Observer
                            }
                            "special-event" -> {
                                gson.fromJson(data, EventDetailModel::class.java)?.let {
                                    showAttendEventConfirmDialog(it)
                                }
                                return@Observer
                            }
                            else -> {
                                dialogService.showWarning(
                                    title ?: "Oops!",
                                    message ?: "You don't have access to join this live!"
                                )
                            }
                        }
                    }
                    201 -> {
                        // Status 201 means the body maps onto ValidateAudienceResponse.
                        val validateAudienceResponse = gson.fromJson(it, ValidateAudienceResponse::class.java)
                        validateAudienceResponse?.let { validateAudienceResponse ->
                            if (validateAudienceResponse.validateAudienceDataResponse.sBlockedStatus == null) {
                                liveSessionModel?.sPhenixMemberSessionID =
                                    validateAudienceResponse.validateAudienceDataResponse.phenixMemberSessionid

                                startActivity<LiveSessionAudienceActivity>(
                                    "Live_Video_Data" to liveSessionModel
                                )
                            } else {
                                // A blocked user sees the server's title and message, with fixed
                                // fallbacks when either is missing.
                                dialogService.showWarning(
                                    validateAudienceResponse.sTitle ?: "Oops!",
                                    validateAudienceResponse.sMessage
                                        ?: "You don't have access to join this live!",
                                    getString(R.string.ok_text)
                                )
                            }
                        }
                    }
                    else -> {
                        dialogService.showWarning(
                            title = "Oops!",
                            message = getString(R.string.validate_audience_error_msg),
                            positiveText = "OK"
                        )
                    }
                }
            }
        })

        // Routes the answer to a recorded-video tap. Status 200 opens the player with request code
        // 505, a one-element list holding the tapped video, and the adapter's cookies.
        viewModel.getVideoValidateResponse().observe(this, Observer { response ->
            //do not use !!, already doing a null check...
            response ?: return@Observer
            val gson = Gson()
            when (response.code()) {
                200 -> {
                    startActivityForResult<PlayRecordedVideoActivity>(
                        505,
                        "Record_Video_Data_List" to arrayListOf(recordedVideoModel),
                        "Cookie_Values" to eventRecordVideoRecyclerAdapter.cookieHashmap
                    )
                }
                else -> {
                    try {
                        // OkHttp lets a response body be read only once, so the error text is read
                        // into this string before it is parsed.
                        val jsonObjectString = response.errorBody()?.string()
                        // A missing or non-object body, or a missing "code" or "message" field,
                        // throws here and lands in the catch below; "title" alone is optional.
                        val code = JsonParser().parse(jsonObjectString).asJsonObject["code"].asString
                        val dataJson = JsonParser().parse(jsonObjectString).asJsonObject["data"]
                        val title = JsonParser().parse(jsonObjectString).asJsonObject["title"]?.asString
                        val message = JsonParser().parse(jsonObjectString).asJsonObject["message"].asString

                        when (code) {
                            "paywall", "non-subscriber" -> {
                                // Both paywall codes open the paywall with the tapped video's
                                // broadcast session id.
                                val brId = recordedVideoModel?.nBroadcastSessionID
                                startActivityForResult<SubscriptionPaywallActivity>(
                                    602,
                                    "Broadcaster_sessionID" to brId
                                )
                                return@Observer
                            }
                            "special-event" -> {
                                gson.fromJson(dataJson, EventDetailModel::class.java)?.let {
                                    showAttendEventConfirmDialog(it)
                                }
                                return@Observer
                            }
                            else -> {
                                dialogService.showWarning(
                                    title = title ?: "Oops!",
                                    message = message ?: "You don't have access to join this live!"
                                )
                            }
                        }

                    } catch (e: Exception) {
                        dialogService.showGenericServerWarning()
                    }
                }
            }
        })

        // The refresh listener sends the same load with false instead of true.
        if (nEventID != -1) {
            viewModel.loadAutographDetail(nEventID, true)
        }
    }

    /**
     * Subscribes the click streams before the adapters exist; a PublishSubject does not replay, so
     * subscribing first makes sure no tap is lost.
     */
    fun setUserInterface() {

        mAnimationItemModels = getAnimationItems()
        mSelectedItemModel = mAnimationItemModels[0]

        liveItemClick()
        upcomingShowsClick()
        // The adapter's two callbacks only push into the subjects, so every tap goes through the
        // throttling set up in liveItemClick and upcomingShowsClick.
        eventLiveSessionRecyclerAdapter =
                EventLiveSessionRecyclerAdapter(
                    UnlockedApplication.instance.currentActivity,
                    { liveSessionModel ->
                        liveItemsPublisher.onNext(liveSessionModel)
                    },
                    { broadcastSession ->
                        upcomingShowsPublisher.onNext(broadcastSession)
                    })
            rlLivesession.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            rlLivesession.adapter = eventLiveSessionRecyclerAdapter

        recordedVideoClick()
        eventRecordVideoRecyclerAdapter =
            EventRecordVideoRecyclerAdapter(
                UnlockedApplication.instance.currentActivity,
                { recordedVideoModel ->
                    recordedVideoPublisher.onNext(recordedVideoModel)
                }
            )
        rlRecordVideo.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rlRecordVideo.adapter = eventRecordVideoRecyclerAdapter

        swiperefresh.setLoadmoreEnable(false)
        // Only onRefresh does anything; it reloads when the network is up and an event id is
        // known.
        swiperefresh.setOnRefreshListener(object : SHSwipeRefreshLayout.SHSOnRefreshListener {
            override fun onLoading() {
            }

            override fun onRefreshPulStateChange(percent: Float, state: Int) {
            }

            override fun onLoadmorePullStateChange(percent: Float, state: Int) {
            }

            override fun onRefresh() {
                if (NetworkUtils.isNetworkConnected(UnlockedApplication.instance.currentContext) && nEventID != -1) {
                    viewModel.loadAutographDetail(nEventID, false)
                }
            }
        })
    }

    /**
     * Rebuilds the sessions list, the recorded list, the banners and the web links from one detail
     * model, and keeps the model for later flows.
     */
    private fun populateData(eventDetailModel: EventDetailModel) {
        this.eventDetailModel = eventDetailModel
        val isUpcomingBroadcastSessionAvailable: Boolean
        val isLiveSessionAvailable: Boolean

        // A list counts as available only when it is non-null and holds at least one item.
        isUpcomingBroadcastSessionAvailable = !(eventDetailModel.upcomingBroadcastSessionModelList == null || eventDetailModel.upcomingBroadcastSessionModelList.size <= 0)
        isLiveSessionAvailable = !(eventDetailModel.liveSessionModelList == null || eventDetailModel.liveSessionModelList.size <= 0)

        // When both lists are empty the section is hidden and the adapter is left untouched.
        if (isLiveSessionAvailable || isUpcomingBroadcastSessionAvailable) {
            rlLivesession.visibility = View.VISIBLE
            eventLiveSessionRecyclerAdapter.clearList()

            // Live sessions are added before upcoming ones, so they come first. For example, two
            // live sessions and one upcoming broadcast give three wrappers, and only the first two
            // have isLive set to true.
            if (isLiveSessionAvailable) {
                eventDetailModel.liveSessionModelList?.let {liveSessionModel ->
                    liveSessionModel.forEach {
                        val liveAndUpcomingSessionModel = LiveAndUpcomingSessionModel()
                        liveAndUpcomingSessionModel.liveSessionModel = it
                        liveAndUpcomingSessionModel.isLive = true
                        liveAndUpcomingSessionModelList.add(liveAndUpcomingSessionModel)
                    }
                }

            }

            if (isUpcomingBroadcastSessionAvailable) {
                eventDetailModel.upcomingBroadcastSessionModelList?.let { upcomingBroadcastSessionModel ->
                    upcomingBroadcastSessionModel.forEach {
                        val liveAndUpcomingSessionModel = LiveAndUpcomingSessionModel()
                        liveAndUpcomingSessionModel.upcomingBroadcastSessionModel = it
                        liveAndUpcomingSessionModel.isLive = false
                        liveAndUpcomingSessionModelList.add(liveAndUpcomingSessionModel)
                    }
                }

            }

            eventLiveSessionRecyclerAdapter.addList(liveAndUpcomingSessionModelList)
        } else {
            rlLivesession.visibility = View.GONE
        }

        if (eventDetailModel.recordedVideoModelList != null && eventDetailModel.recordedVideoModelList.size > 0) {
            rlRecordVideo.visibility = View.VISIBLE
            // The adapter gets a mutable copy, so it can later remove and insert items without
            // touching the model's list.
            eventRecordVideoRecyclerAdapter.adapterEventRecordedVideoModelList =
                eventDetailModel.recordedVideoModelList.toMutableList()

            // The whole list is replaced, so the adapter is told the data set changed.
            eventRecordVideoRecyclerAdapter.notifyDataSetChanged()
        } else {
            rlRecordVideo.visibility = View.GONE
        }

        /*Banner 1*/
        this.eventBannerFileName = eventDetailModel.sResourceURL
        // Each banner loads only when its URL is non-null; a null URL leaves that ImageView's
        // visibility as it was.
        val bannerFileName2 = eventDetailModel.sSecondResourceURL
        // The default banner drawable is the error fallback for both banner requests.
        val drawable = ContextCompat.getDrawable(UnlockedApplication.instance.currentContext, R.drawable.event_default_banner)

        if (eventBannerFileName != null) {
            val uri = Uri.parse(eventBannerFileName)
            ivFirstBanner.visibility = View.VISIBLE
            // Shows a loader placeholder, then a tenth-size thumbnail, then the center-cropped
            // image, and falls back to the default banner if loading fails.
            val imageRequest = Glide.with(UnlockedApplication.instance.currentContext)
                .load(uri)
                .error(Glide.with(UnlockedApplication.instance.currentContext).load(drawable))
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .thumbnail(0.1f)

            imageRequest.into(ivFirstBanner)
        }

        /*Banner 2*/
        if (bannerFileName2 != null) {
            val uri = Uri.parse(bannerFileName2)
            ivSecondBanner.visibility = View.VISIBLE
            val imageRequest = Glide.with(UnlockedApplication.instance.currentContext)
                .load(uri)
                .error(Glide.with(UnlockedApplication.instance.currentContext).load(drawable))
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .thumbnail(0.1f)

            imageRequest.into(ivSecondBanner)
        }

        // Existing link views are removed first, so an empty list leaves none.
        llWeblinkContent.removeAllViews()
        if (eventDetailModel.webLinkModelList.size > 0) {

            for (i in 0 until eventDetailModel.webLinkModelList.size) {
                val sEventWebLinkModel = eventDetailModel.webLinkModelList[i]
                // Inflated without a parent, so the layout params are set by hand below.
                val view = layoutInflater.inflate(R.layout.item_event_weblink, null)
                val ivIcon = view.findViewById<ImageView>(R.id.iv_weblink_icon)
                val tvTitle = view.findViewById<TextView>(R.id.tv_weblink_title)
                val imgIcon = sEventWebLinkModel.sIconURL
                tvTitle.text = sEventWebLinkModel.sTitle
                // The row's tag holds its target URL; the click listener reads it back from the
                // clicked view.
                view.tag = sEventWebLinkModel.sURL

                Glide.with(UnlockedApplication.instance.currentContext)
                    .load(imgIcon)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .thumbnail(0.1f)
                    .into(ivIcon)

                val llParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Rows get a 2-pixel bottom gap except the last. With three links, rows 0 and 1
                // get 2 and row 2 gets 0.
                if (i + 1 == eventDetailModel.webLinkModelList.size) {
                    llParams.setMargins(0, 0, 0, 0)
                } else {
                    llParams.setMargins(0, 0, 0, 2)
                }
                view.layoutParams = llParams
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Opens the web-link screen with the tagged URL and the current event id.
                        startActivity<EventWebLinkActivity>(
                            "Weblink_URL" to v!!.tag,
                            "Event_id" to nEventID
                        )
                    }
                })
                llWeblinkContent.addView(view)
            }
        }
    }

    /**
     * Sends the live session's broadcaster and session ids for validation; PaidStreamDialog gets
     * this method as a reference so it can ask again.
     */
    fun validateAudience(liveSessionModel: LiveSessionModel) {
        viewModel.validateAudience(liveSessionModel.nBroadcasterID, liveSessionModel.nBroadcastSessionID)
    }

    /**
     * Sends the recorded video's broadcaster and session ids; the answer arrives through
     * getVideoValidateResponse.
     */
    fun videoValidate(recordedVideoModel: RecordedVideoModel) {
        viewModel.videoValidate(recordedVideoModel.nBroadcasterID, recordedVideoModel.nBroadcastSessionID)
    }

    /**
     * Shows a dialog only when the session has a charge amount; without one, the non-subscriber
     * answer shows nothing.
     */
    fun paidStreamDialog(liveSessionModel: LiveSessionModel) {
        if (liveSessionModel.nChargeAmount != null) {
            val paidStreamDialog = PaidStreamDialog(liveSessionModel, ::validateAudience)
            paidStreamDialog.show(supportFragmentManager, "paidStream")
        }
    }

    /**
     * Adapter callbacks emit here. throttleFirst passes the first tap and drops later ones inside
     * the window: with a 5-second window, taps at 0 s and 3 s give one emission, and a tap at 6 s
     * passes again.
     */
    val liveItemsPublisher = PublishSubject.create<LiveSessionModel>()
    val upcomingShowsPublisher = PublishSubject.create<UpcomingBroadcastSessionModel>()
    val recordedVideoPublisher = PublishSubject.create<RecordedVideoModel>()

    /**
     * Live taps are throttled for 5 seconds. The handler marks the flow as live and stores the
     * session before validating, because the response observer reads both.
     */
    private fun liveItemClick() {
        mCompositeDisposable.add(liveItemsPublisher.throttleFirst(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<LiveSessionModel> {
                override fun accept(liveSessionModel: LiveSessionModel) {
                    isLiveSession = true
                    liveSessionModel.let {
                        this@AutographDetailActivity.liveSessionModel = liveSessionModel
                        validateAudience(liveSessionModel)
                    }

                }
            })
        )
    }

    /**
     * Upcoming-show taps are throttled for only 1 second, since they open a dialog and send no
     * request; each one is also logged to analytics with the broadcaster id.
     */
    private fun upcomingShowsClick() {
        mCompositeDisposable.add(upcomingShowsPublisher.throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<UpcomingBroadcastSessionModel> {
                override fun accept(upcomingBroadcastSessionModel: UpcomingBroadcastSessionModel) {
                    UnlockedAnalytics.trackUpcomingShows(upcomingBroadcastSessionModel.nBroadcasterId)
                    val upcomingShowsDialog = UpcomingShowsDialog(upcomingBroadcastSessionModel)
                    upcomingShowsDialog.show(supportFragmentManager, "upcomingShows")
                }
            }))
    }

    /**
     * Recorded-video taps are throttled for 5 seconds, then marked as not live, stored for the
     * player launch and validated.
     */
    private fun recordedVideoClick() {
        mCompositeDisposable.add(recordedVideoPublisher.throttleFirst(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<RecordedVideoModel> {
                override fun accept(recordVideoModel: RecordedVideoModel) {
                    isLiveSession = false
                    recordedVideoModel = recordVideoModel
                    videoValidate(recordVideoModel)
                }
            }))
    }

    /**
     * This compares resultCode, not requestCode, against GOTO_RECORDEDVIDEOPLAY_ACTIVITY, then
     * reads the replacement and deleted video models from the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY) {
            val rvModel = data?.getSerializableExtra("Replace_Record_Video") as RecordedVideoModel
            val drModel = data?.getSerializableExtra("Delete_Record_Video") as RecordedVideoModel

            gotoRecordedVideoActivity(rvModel, drModel)
        }
    }

    /**
     * Finds the first item whose recorded video id matches the deleted model and swaps in the
     * replacement at that position. For example, [A, B, C] with B matched becomes [A, R, C]. If
     * nothing matches, the list stays unchanged.
     */
    fun gotoRecordedVideoActivity(replaceRecordedVideoModel: RecordedVideoModel, deletedRecordedVideoModel: RecordedVideoModel) {
        val recordVideoList = eventRecordVideoRecyclerAdapter.list
        var index = 0

        for (model in eventRecordVideoRecyclerAdapter.list) {
            if (model.nRecordedVideoID == deletedRecordedVideoModel.nRecordedVideoID) {
                eventRecordVideoRecyclerAdapter.list.removeAt(index)
                eventRecordVideoRecyclerAdapter.list.add(index, replaceRecordedVideoModel)

                // The adapter is refreshed and animated only when a match is found, and the loop
                // stops after the first match.
                eventRecordVideoRecyclerAdapter.refreshAdapter()
                runLayoutAnimation(rlRecordVideo, mSelectedItemModel)

                break
            }
            ++index
        }
    }


    /**
     * Setting the animation and then notifying rebinds the children, so scheduleLayoutAnimation
     * plays on the updated items.
     */
    private fun runLayoutAnimation(recyclerView: RecyclerView, itemModel: AnimationItemModel) {
        val controller = AnimationUtils.loadLayoutAnimation(recyclerView.context, itemModel.resourceId)

        recyclerView.layoutAnimation = controller
        recyclerView.adapter?.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
    }

    /**
     * Returns a single slide-from-bottom entry, which is why index 0 is the only one read.
     */
    private fun getAnimationItems(): Array<AnimationItemModel> {
        return arrayOf(
            AnimationItemModel(
                "Slide from bottom",
                R.anim.layout_animation_from_bottom
            )
        )
    }

    /**
     * Asks whether the user attends the special event. onDismiss goes on to the location prompt,
     * and onCancel opens the ticket dialog, whose success opens the live screen or the player
     * depending on isLiveSession.
     */
    fun showAttendEventConfirmDialog(eventDetailModel: EventDetailModel) {
        dialogService.showMultiActionDialog(
            title = "",
            message = "Are you attending\n" + eventDetailModel.sEventTitle,
            positiveLabel = "Yes",
            negativeLabel = "No",
            onDismiss = {
                showLocationRequestDialog(eventDetailModel)
            },
            onCancel = {
                EventTicketDialog(eventDetailModel, 1,
                    onRedeemSuccess = {
                        if (isLiveSession) {
                            startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveSessionModel)
                        } else {
                            startActivityForResult<PlayRecordedVideoActivity>(
                                ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY,
                                "Record_Video_Data_List" to arrayListOf(recordedVideoModel),
                                "Cookie_Values" to eventRecordVideoRecyclerAdapter.cookieHashmap
                            )
                        }
                    }
                ).show(supportFragmentManager, "event_ticket")
            }
        )
    }

    /**
     * onDismiss switches nEventID to the special event's id and, if permissions are already held,
     * fetches the location at once; otherwise onRequestPermissionsResult fetches it after a grant.
     * onCancel opens the same ticket dialog as the attendance prompt.
     */
    private fun showLocationRequestDialog(eventDetailModel: EventDetailModel) {
        dialogService.showMultiActionDialog(
            title = "Enable Location Services",
            message = "We need you to enable location services to grant you access to the event!",
            positiveLabel = "Allow",
            negativeLabel = "Don't Allow",
            onDismiss = {
                nEventID = eventDetailModel.nEventID
                if (nEventID != -1) {
                    if (checkAndRequestLocationPermissions()) {
                        fetchLocationDetails()
                    }
                }
            },
            onCancel = {
                EventTicketDialog(eventDetailModel, 1,
                    onRedeemSuccess = {
                        if (isLiveSession) {
                            startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveSessionModel)
                        } else {
                            startActivityForResult<PlayRecordedVideoActivity>(
                                ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY,
                                "Record_Video_Data_List" to arrayListOf(recordedVideoModel),
                                "Cookie_Values" to eventRecordVideoRecyclerAdapter.cookieHashmap
                            )
                        }
                    }
                ).show(supportFragmentManager, "event_ticket")
            }
        )

    }

    /**
     * Reads one fix from LocationTrack and calls the access API only when a location is available
     * and neither coordinate is exactly 0.0. For example, latitude 0.0 with longitude 12.3 sends
     * nothing.
     */
    private fun fetchLocationDetails() {
        var latitude: Double
        var longitude: Double
        val gps: LocationTrack = LocationTrack(this)

        if (gps.canGetLocation()) {
            latitude = gps.latitude
            longitude = gps.longitude

            if (latitude != 0.0 && longitude != 0.0) {
                callEventAccessViaLocationApi(latitude, longitude)
            }
        }
    }

    /**
     * Nothing is sent without a user profile. The request carries the current nEventID with the
     * coordinates.
     */
    private fun callEventAccessViaLocationApi(latitude: Double, longitude: Double) {
        val profile = userService.userProfile

        profile?.let {
            val sessionModel = UserSessionUtils.getUserSession()
            val locationRequest = EventAccessLocationRequest(nEventID, latitude, longitude)

            mCompositeDisposable.add(retrofitClient.getEventAccessViaLocation(
                it.sToken,
                it.nUserID,
                sessionModel.nPlatform,
                sessionModel.sDeviceID,
                sessionModel.sVersion,
                locationRequest
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    // doOnNext comes after observeOn, so these screen launches run on the main
                    // thread. Status 200 opens the stored content, 201 asks for a ticket, and
                    // other codes do nothing.
                    when (it.code()) {
                        200 -> {
                            if (isLiveSession) {
                                startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveSessionModel)
                            } else {
                                startActivityForResult<PlayRecordedVideoActivity>(
                                    ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY,
                                    "Record_Video_Data_List" to arrayListOf(recordedVideoModel),
                                    "Cookie_Values" to eventRecordVideoRecyclerAdapter.cookieHashmap
                                )
                            }
                        }
                        201 -> {
                            // The ticket dialog here is built from the screen's stored
                            // eventDetailModel and is skipped while that is still null.
                            eventDetailModel?.let {
                                EventTicketDialog(it, 1,
                                    onRedeemSuccess = {
                                        if (isLiveSession) {
                                            startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveSessionModel)
                                        } else {
                                            startActivityForResult<PlayRecordedVideoActivity>(
                                                ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY,
                                                "Record_Video_Data_List" to arrayListOf(
                                                    recordedVideoModel
                                                ),
                                                "Cookie_Values" to eventRecordVideoRecyclerAdapter.cookieHashmap
                                            )
                                        }
                                    }
                                ).show(supportFragmentManager, "event_ticket")
                            }
                        }
                    }
                }.subscribe({ }, { error -> Log.e("AutographDetail", "Event access via location failed", error) }))
        }
    }

    /**
     * Returns true only when both fine and coarse location are already granted. Otherwise it
     * requests the missing ones through the current activity and returns false, and the flow
     * resumes in onRequestPermissionsResult.
     */
    private fun checkAndRequestLocationPermissions(): Boolean {
        val locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val locationPermission2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        val listPermissionsNeeded = ArrayList<String>()

        if (locationPermission != PermissionChecker.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (locationPermission2 != PermissionChecker.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                UnlockedApplication.instance.currentActivity!!,
                listPermissionsNeeded.toTypedArray(),
                REQUEST_ID_MULTIPLE_PERMISSIONS
            )
            return false
        }
        return true
    }

    /**
     * An empty grantResults array, as when the request is interrupted, does nothing. Otherwise
     * each returned result overwrites its seeded entry.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val perms = HashMap<String, Int>()
        //both location permissions default to granted until the results say otherwise
        perms[Manifest.permission.ACCESS_FINE_LOCATION] = PackageManager.PERMISSION_GRANTED
        perms[Manifest.permission.ACCESS_COARSE_LOCATION] = PackageManager.PERMISSION_GRANTED

        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {
                if (grantResults.isNotEmpty()) {
                    for (i in permissions.indices) {
                        perms[permissions[i]] = grantResults[i]
                    }
                    // Both permissions must be granted to fetch the location; a permission missing
                    // from the results keeps its seeded granted value.
                    if (perms[Manifest.permission.ACCESS_FINE_LOCATION]!! == PackageManager.PERMISSION_GRANTED && perms[Manifest.permission.ACCESS_COARSE_LOCATION]!! == PackageManager.PERMISSION_GRANTED) {
                        Log.d("onRequest", "read & write external storage & read phone state & camera services permission granted")
                        fetchLocationDetails()
                    } else {
                        Log.d("onRequest", "Some permissions are not granted ask again ")
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                UnlockedApplication.instance.currentActivity!!,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) || ActivityCompat.shouldShowRequestPermissionRationale(
                                UnlockedApplication.instance.currentActivity!!,
                                Manifest
                                    .permission.ACCESS_COARSE_LOCATION
                            )
                        ) {
                            // When a rationale may be shown, an explanation dialog offers to
                            // request the permissions again.
                            dialogService.showUniActionDialog(
                                title = getString(R.string.permission_needed),
                                message = getString(R.string.permission_msg),
                                positiveLabel = getString(R.string.ok_text),
                                onDismiss = {
                                    checkAndRequestLocationPermissions()
                                }
                            )
                        } else {
                            // Without a rationale, the system no longer shows the prompt, so the
                            // user is sent to this app's settings page instead.
                            Toast.makeText(this, "Go to App settings and enable permissions", Toast.LENGTH_SHORT).show()
                            dialogService.showMultiActionDialog(
                                title = getString(R.string.permission_needed),
                                message = getString(R.string.permission_msg),
                                positiveLabel = getString(R.string.go_to_app_settings),
                                negativeLabel = getString(R.string.cancel_text),
                                onDismiss = {
                                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
                                }
                            )
                        }
                    }
                }
            }

        }
    }
}
