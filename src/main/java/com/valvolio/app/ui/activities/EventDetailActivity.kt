/*
 * Shows one event's detail screen and routes the user into its live sessions, upcoming shows,
 * recorded videos and web links. The event ID from the intent goes to EventDetailViewModel, and
 * LiveData observers registered in setupViewModel fill the screen through populateData. Taps from
 * the adapters are pushed into PublishSubjects and throttled, then sent to view-model validation
 * calls whose responses come back through other observers. Those observers open the audience
 * screen, the video player, a paywall, a ticket dialog or a location-based access check.
 * liveSessionModel, recordedVideoModel and isLiveSession are set on each tap and read later by
 * these asynchronous callbacks to decide which screen to open.
 */
package com.valvolio.app.ui.activities

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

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
import com.valvolio.app.ui.viewmodels.EventDetailViewModel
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

class EventDetailActivity : BaseActivity() {

    lateinit var viewModel: EventDetailViewModel
    /**
     * -1 means no event: the initial load and swipe refresh are both skipped.
     * showLocationRequestDialog overwrites it with the ID from the server's special-event data,
     * and callEventAccessViaLocationApi then sends that ID.
     */
    private var nEventID: Int = -1
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 100
    private lateinit var eventLiveSessionRecyclerAdapter: EventLiveSessionRecyclerAdapter
    /**
     * Built once in setUserInterface; getAnimationItems returns one entry, so index 0 is the only
     * choice.
     */
    private var mAnimationItemModels: Array<AnimationItemModel>? = null
    /**
     * Dereferenced with !! in gotoRecordedVideoActivity, so setUserInterface must run before any
     * recorded-video replacement.
     */
    private var mSelectedItemModel: AnimationItemModel? = null

    /**
     * populateData appends wrappers here, live sessions first and upcoming shows after, and then
     * hands the list to eventLiveSessionRecyclerAdapter.
     */
    var liveAndUpcomingSessionModelList: MutableList<LiveAndUpcomingSessionModel> = ArrayList()
    /**
     * ButterKnife fills these lateinit views in onCreate, so touching them before ButterKnife.bind
     * throws UninitializedPropertyAccessException.
     */
    @BindView(R.id.rl_eventlivesession)
    lateinit var rlLivesession: RecyclerView
    @BindView(R.id.iv_firstbannerimage)
    lateinit var ivFirstBanner: ImageView
    @BindView(R.id.iv_secondbannerimage)
    lateinit var ivSecondBanner: ImageView
    @BindView(R.id.v_fullschedule_divider)
    lateinit var vFullscheduleDivider: View
    @BindView(R.id.ll_eventfullschedule)
    lateinit var llEventFullSchedule: LinearLayout
    @BindView(R.id.ll_weblink_content)
    lateinit var llWeblinkContent: LinearLayout
    @BindView(R.id.rl_eventrecordvideo)
    lateinit var rlRecordVideo: RecyclerView
    @BindView(R.id.swiperefresh)
    lateinit var swiperefresh: com.scu.miomin.shswiperefresh.core.SHSwipeRefreshLayout
    /**
     * URL of the first banner from the last populateData call; a null value leaves the first
     * banner untouched.
     */
    private var eventBannerFileName: String? = null
    /**
     * Adapter click callbacks push items into these subjects. A PublishSubject drops items that
     * arrive before anything subscribes, so the throttled subscriptions are made before the
     * adapters exist.
     */
    val liveItemsPublisher: PublishSubject<LiveSessionModel> = PublishSubject.create()
    val upcomingShowsPublisher: PublishSubject<UpcomingBroadcastSessionModel> = PublishSubject.create()
    val recordedVideoPublisher: PublishSubject<RecordedVideoModel> = PublishSubject.create()
    /**
     * Last live session that got past the throttle. The validate-audience observer, the
     * attend-event callback and the location access call read it to open
     * LiveSessionAudienceActivity.
     */
    internal var liveSessionModel: LiveSessionModel?=null
    /**
     * True after a live-session tap and false after a recorded-video tap. After location or ticket
     * access succeeds, it decides whether the live audience screen or the video player opens.
     */
    internal var isLiveSession: Boolean = false
    /**
     * Set by populateData; the ticket icon and second banner do nothing while it is still null.
     */
    internal var eventDetailModel: EventDetailModel?=null
    /**
     * Last recorded video that got past the throttle, sent to the player as a one-item list and
     * used for the paywall's broadcast session ID.
     */
    internal var recordedVideoModel: RecordedVideoModel?=null

    /**
     * Created in setUserInterface. The cookie observer and the video-validate observer use it,
     * which is safe because LiveData only delivers once the activity is started, after onCreate
     * has returned.
     */
    internal lateinit var eventRecordVideoRecyclerAdapter: EventRecordVideoRecyclerAdapter

    /**
     * Bound by ButterKnife to the back icon and skips any back handling this class might add.
     */
    @OnClick(R.id.iv_back)
    fun onBackButtonPressed() {
        super.onBackPressed()
    }

    /**
     * Opens the ticket dialog with mode 0 and a no-op callback; showAttendEventConfirmDialog is
     * the only place that passes 1 with a real callback.
     */
    @OnClick(R.id.iv_ticketicon)
    fun onTicketIconPressed() {
        if (eventDetailModel != null) {
            EventTicketDialog(eventDetailModel!!,0,{}).show(supportFragmentManager, "event_ticket")
        }
    }

    /**
     * The second banner opens the ticket dialog only when the loaded event sets
     * bSecondResourceOpenTicketModal; otherwise the tap is ignored.
     */
    @OnClick(R.id.iv_secondbannerimage)
    fun onSecondBannerPressed() {
        eventDetailModel?.let {
            if (it.bSecondResourceOpenTicketModal) {
                EventTicketDialog(it,0,{}).show(supportFragmentManager, "event_ticket")
            }
        }
    }

    /**
     * BaseActivity uses this drawer layout as the screen's root view.
     */
    override fun getRootView(): View = findViewById<DrawerLayout>(R.id.dl_home_root)

    /**
     * The order matters: the layout must be inflated before ButterKnife binds, and the click
     * subscriptions and adapters in setUserInterface must exist before LiveData starts delivering
     * to the observers from setupViewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_detail)

        ButterKnife.bind(this)

        setupViewModel()
        setUserInterface()

        // When a stored deep-link model carries an event access token, a ticket redeem request is
        // sent once with that token and the current user's session headers.
        val branchDeepLinkModel = PreferencesUtils.getBranchDeepLinkModel()
        branchDeepLinkModel?.let {
            it.eventAccessToken?.let { eventAccessToken ->
                val eventTicketRedeemRequest = EventTicketRedeemRequest(eventAccessToken)

                // A missing profile passes null token and user ID to the request rather than
                // skipping it.
                val userProfile = userService.userProfile
                val userSession = UserSessionUtils.getUserSession()

                // subscribeOn applies to the upstream no matter where it sits, so the request runs
                // on the io scheduler and results arrive on the main thread. A success is ignored
                // and a failure is only logged.
                retrofitClient.getEventTicketRedeem(userProfile?.sToken, userProfile?.nUserID,
                        userSession.nPlatform, userSession.sDeviceID,
                        userSession.sVersion, eventTicketRedeemRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ }, { e -> Log.e("EventDetailActivity", "Ticket redeem request failed", e) })


                // Runs right after subscribing, without waiting for the response, so the stored
                // link is cleared whether or not the redeem succeeds and is never retried on a
                // later launch.
                PreferencesUtils.removeBranchDeepLinkModel()
            }
        }
    }

    /**
     * Reads the event ID, registers every LiveData observer, then starts the first load. The first
     * load passes true and swipe refresh passes false.
     */
    private fun setupViewModel() {
        nEventID = intent.getIntExtra("Event_id", -1)

        viewModel = ViewModelProviders.of(this).get(EventDetailViewModel::class.java)
        // Null emissions are ignored, so a failed load leaves the previous content on screen.
        viewModel.getEventDetail().observe(this, Observer<EventDetailModel> { eventDetail ->
            eventDetail?.let { populateData(it) }
        })
        // The cookie map is stored in the recorded-video adapter, which later passes it to
        // PlayRecordedVideoActivity as "Cookie_Values".
        viewModel.getCookieHashMap().observe(this, Observer<Map<String, String>> {
            if (it != null) {
                eventRecordVideoRecyclerAdapter.addCookie(it)
            }
        })
        // A null value counts as not loading and hides the busy animation.
        viewModel.isLoading().observe(this, Observer { isLoading ->
            if (isLoading == true)
                dialogService.showBusyAnimation()
            else
                dialogService.hideBusyAnimation()
        })
        // Any emission, whatever its value, ends the pull-to-refresh animation.
        viewModel.isSwipeRefreshing().observe(this, Observer {
            swiperefresh.finishRefresh()
        })

        // The body is a Gson JsonObject whose meaning depends on the HTTP status. A null body does
        // nothing at all, not even the generic warning in the last branch.
        viewModel.getValidateAudienceResponse().observe(this,
                Observer
                { response ->
                    if (response != null) {
                        val jsonObj = response.body()
                        jsonObj?.let {
                            val gson = Gson()

                            // A 201 carries a ValidateAudienceResponse. A null sBlockedStatus
                            // means the user may join, so the member session ID is copied onto the
                            // tapped session before the audience screen opens. Any other blocked
                            // status shows the server's title and message, or the defaults.
                            if (response.code() == 201) {
                                val jsonObject = it
                                val validateAudienceResponse = gson.fromJson(jsonObject, ValidateAudienceResponse::class.java)

                                if (validateAudienceResponse != null) {
                                    if (validateAudienceResponse.validateAudienceDataResponse.sBlockedStatus == null) {
                                        // If liveSessionModel is null, the assignment is skipped
                                        // and the audience screen receives a null
                                        // "Live_Video_Data" extra.
                                        liveSessionModel?.sPhenixMemberSessionID =
                                                validateAudienceResponse.validateAudienceDataResponse.phenixMemberSessionid

                                        startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveSessionModel)
                                    } else {

                                        val title = validateAudienceResponse.sTitle ?: "Oops!"
                                        val message = validateAudienceResponse.sMessage ?: "You don't have access to join this live!"
                                        dialogService.showWarning(title,message,getString(R.string.ok_text))
                                    }
                                }
                            } else if(response.code() == 200) {
                                val errorCode = it.get("code")?.asString
                                val title = it.get("title")?.asString ?: "Oops!"
                                val message = it.get("message")?.asString ?: "You don't have access to join this live!"
                                val jsonData = it.getAsJsonObject("data")

                                when (errorCode) {
                                    "non-subscriber" -> {
                                        // The !! relies on liveItemClick having stored the session
                                        // before it called validateAudience.
                                        paidStreamDialog(liveSessionModel!!)
                                        // return@let leaves the let block, so the generic warning
                                        // below is not shown as well.
                                        return@let
                                    }

                                    "special-event" -> {
                                        val eventDetailModel = gson.fromJson(jsonData, EventDetailModel::class.java)
                                        if (eventDetailModel != null) {
                                            showAttendEventConfirmDialog(eventDetailModel)
                                        }
                                        return@let
                                    }
                                    "paywall" ->{
                                        startActivityForResult<SubscriptionPaywallActivity>(602)
                                        return@let
                                    }
                                }
                                // Reached for an unknown or missing code, with server text or the
                                // defaults, for example title "Oops!" when the body has no "title"
                                // field.
                                dialogService.showWarning(title,message)
                                return@let
                            } else {
                                // Any status other than 200 or 201 that still has a body shows the
                                // fixed validation error text.
                                dialogService.showWarning("Oops!", getString(R.string.validate_audience_error_msg), "OK")
                            }
                        }
                    }
                })

        // A 200 opens the player for result 505 with the tapped video alone in a list plus the
        // adapter's cookies. Any other status is decoded from the error body.
        viewModel.getVideoValidateResponse().observe(this,
                Observer { response ->
                    if (response != null) {
                        val gson = Gson()
                        if (response.code() == 200) {
                            startActivityForResult<PlayRecordedVideoActivity>(505, "Record_Video_Data_List" to arrayListOf(recordedVideoModel), "Cookie_Values" to eventRecordVideoRecyclerAdapter.cookieHashmap)
                        } else {
                            try {
                                // The error body is read once into a string and parsed from that
                                // string each time. A null or malformed body, or a missing "code"
                                // field, throws and ends in the generic server warning in the
                                // catch.
                                val jObjError = response.errorBody()?.string()
                                val errorCode = JsonParser().parse(jObjError).asJsonObject.get("code").asString
                                val jsonData = JsonParser().parse(jObjError).asJsonObject.get("data")
                                val title = JsonParser().parse(jObjError).asJsonObject.get("title")?.asString ?: "Oops!"
                                val message = JsonParser().parse(jObjError).asJsonObject.get("message")?.asString ?: "You don't have access to join this live!"

                                // "non-subscriber" and "paywall" both open the paywall with the
                                // tapped video's broadcast session ID, and "special-event" asks
                                // about attending. return@Observer skips the warning that follows.
                                when (errorCode) {
                                    "non-subscriber" -> {
                                        startActivityForResult<SubscriptionPaywallActivity>(602,"Broadcaster_sessionID" to recordedVideoModel?.nBroadcastSessionID)
                                        return@Observer
                                    }

                                    "special-event" -> {
                                        val eventDetailModel = gson.fromJson(jsonData, EventDetailModel::class.java)
                                        if (eventDetailModel != null) {
                                            showAttendEventConfirmDialog(eventDetailModel)
                                        }
                                        return@Observer
                                    }

                                    "paywall" ->{
                                        startActivityForResult<SubscriptionPaywallActivity>(602,"Broadcaster_sessionID" to recordedVideoModel?.nBroadcastSessionID)
                                        return@Observer
                                    }
                                }
                                // Shown for any other code, using the server's title and message
                                // when present.
                                dialogService.showWarning(title,message)
                            }
                            catch (e: Exception)
                            {
                                dialogService.showGenericServerWarning()
                            }
                        }
                    }
                })

        // Without an event ID nothing is requested and the screen stays empty.
        if (nEventID != -1)
            viewModel.loadEventDetail(nEventID, true)
    }

    /**
     * Subscribes each click stream before creating the adapter that feeds it. Both rows scroll
     * horizontally, and load-more is turned off so only pull-to-refresh is active.
     */
    fun setUserInterface() {
        mAnimationItemModels = getAnimationItems()
        mSelectedItemModel = mAnimationItemModels!![0]

        liveItemClick()
        upcomingShowsClick()
        // The adapter's two callbacks push live taps and upcoming-show taps into their separate
        // subjects.
        this.eventLiveSessionRecyclerAdapter = EventLiveSessionRecyclerAdapter(UnlockedApplication.getInstance().currentActivity,
                {
                    liveItemsPublisher.onNext(it)
                },{
            upcomingShowsPublisher.onNext(it)
        })
        this.rlLivesession.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rlLivesession.adapter = eventLiveSessionRecyclerAdapter

        recordedVideoClick()

        // Its single callback pushes recorded-video taps into recordedVideoPublisher.
        eventRecordVideoRecyclerAdapter = EventRecordVideoRecyclerAdapter(UnlockedApplication.getInstance().currentActivity, {
            recordedVideoPublisher.onNext(it)
        })
        rlRecordVideo.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rlRecordVideo.adapter = eventRecordVideoRecyclerAdapter

        swiperefresh.setLoadmoreEnable(false)
        swiperefresh.setOnRefreshListener(object : SHSwipeRefreshLayout.SHSOnRefreshListener {
            override fun onLoading() { /*Nothing to do */
            }

            // A refresh reloads only when the network is connected and an event ID is present.
            override fun onRefresh() {
                if (NetworkUtils.isNetworkConnected(UnlockedApplication.getInstance().currentContext)) {
                    if (nEventID != -1) {
                        viewModel.loadEventDetail(nEventID, false)
                    }
                }
            }

            override fun onRefreshPulStateChange(percent: Float, state: Int) { /* Default implement. */
            }

            override fun onLoadmorePullStateChange(percent: Float, state: Int) { /* Default implement. */
            }
        })
    }

    /**
     * Stores the model and rebuilds every section from it. For example, 2 live sessions and 1
     * upcoming show give three wrapper entries (live, live, upcoming) after the adapter is
     * cleared. When both lists are null or empty, the row is hidden.
     */
    internal fun populateData(model: EventDetailModel) {
        eventDetailModel = model
        // The elvis binds tighter than the comparison, so a null list counts as size 0 and gives
        // false.
        val isUpcomingSessionsAvailable = model.upcomingBroadcastSessionModelList?.size ?: 0 > 0
        val isLiveSessionAvailable = model.liveSessionModelList?.size ?: 0 > 0
        if (!isLiveSessionAvailable && !isUpcomingSessionsAvailable) {
            rlLivesession.visibility = View.GONE
        } else {
            rlLivesession.visibility = View.VISIBLE
            eventLiveSessionRecyclerAdapter.clearList()
            if (isLiveSessionAvailable) {
                model.liveSessionModelList?.forEach {
                    val liveAndUpcomingSessionModel = LiveAndUpcomingSessionModel()
                    liveAndUpcomingSessionModel.liveSessionModel = it
                    liveAndUpcomingSessionModel.isLive = true
                    liveAndUpcomingSessionModelList.add(liveAndUpcomingSessionModel)
                }
            }

            if(isUpcomingSessionsAvailable) {
                model.upcomingBroadcastSessionModelList?.forEach {
                    val liveAndUpcomingSessionModel = LiveAndUpcomingSessionModel()
                    liveAndUpcomingSessionModel.upcomingBroadcastSessionModel = it
                    liveAndUpcomingSessionModel.isLive = false
                    liveAndUpcomingSessionModelList.add(liveAndUpcomingSessionModel)
                }
            }

            eventLiveSessionRecyclerAdapter.addList(liveAndUpcomingSessionModelList)
        }

        // The adapter gets a mutable copy of the list, so gotoRecordedVideoActivity can later
        // replace entries in place.
        if (model.recordedVideoModelList?.size ?: 0 > 0) {
            rlRecordVideo.visibility = View.VISIBLE
            eventRecordVideoRecyclerAdapter.adapterEventRecordedVideoModelList = model.recordedVideoModelList!!.toMutableList()
            // The whole list is redrawn, since the item count may have changed.
            eventRecordVideoRecyclerAdapter.notifyDataSetChanged()
        } else {
            rlRecordVideo.visibility = View.GONE
        }

        eventBannerFileName = model.sResourceURL
        val sSecondBannerFileName = model.sSecondResourceURL

        // Glide shows this drawable when either banner URL fails to load.
        val defaultBannerDrawable = ContextCompat.getDrawable(UnlockedApplication.getInstance().currentContext,R.drawable.event_default_banner)

        // The banners are made visible only when their URL is non-null. Each shows a loading GIF
        // placeholder and a thumbnail at 10% size first, is cropped to fill the view, and falls
        // back to the default banner on error.
        if (eventBannerFileName != null) {
            val bannerImageUrl = Uri.parse(eventBannerFileName)
            ivFirstBanner.visibility = View.VISIBLE
            val glideReqFirst = Glide.with(UnlockedApplication.getInstance().currentContext).load(bannerImageUrl).
                    error(Glide.with(UnlockedApplication.getInstance().currentContext).load(defaultBannerDrawable))
                    .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(RequestOptions.centerCropTransform())
                    .thumbnail(0.10f)
            glideReqFirst.into(ivFirstBanner)
        }

        if (sSecondBannerFileName != null) {
            val secondBannerImageUrl = Uri.parse(sSecondBannerFileName)
            ivSecondBanner.visibility = View.VISIBLE
            val glideReqSecond = Glide.with(UnlockedApplication.getInstance().currentContext).load(secondBannerImageUrl)
                    .error(Glide.with(UnlockedApplication.getInstance().currentContext).load(defaultBannerDrawable))
                    .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(RequestOptions.centerCropTransform())
                    .thumbnail(0.10f)
            glideReqSecond.into(ivSecondBanner)
        }

        // The schedule row gets its click listener either way and is hidden again when
        // bHideSchedule is set.
        llEventFullSchedule.visibility = View.VISIBLE
        llEventFullSchedule.setOnClickListener(EventDetailClickListener(model, EventDetailObserver(this)))
        if (model.bHideSchedule) {
            llEventFullSchedule.visibility = View.GONE
        }

        vFullscheduleDivider.visibility = View.VISIBLE
        // Old link rows are removed first, so each refresh rebuilds the list instead of adding to
        // it.
        llWeblinkContent.removeAllViews()
        if (model.webLinkModelList.size > 0) {
            for (i in 0 until model.webLinkModelList.size) {
                val webLinkModel = model.webLinkModelList[i]

                // Each link becomes an inflated row whose tag holds sURL; the click handler reads
                // the tag back when there is no redirect URI.
                val view = layoutInflater.inflate(R.layout.item_event_weblink, null)
                val ivIcon = view.findViewById<ImageView>(R.id.iv_weblink_icon)
                val tvTitle = view.findViewById<TextView>(R.id.tv_weblink_title)
                tvTitle.text = webLinkModel.sTitle
                view.tag = webLinkModel.sURL

                val iconUrl = webLinkModel.sIconURL
                val glideReq = Glide.with(UnlockedApplication.getInstance().currentContext).load(iconUrl)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .thumbnail(0.10f)
                glideReq.into(ivIcon)

                // Margins are in pixels. For 3 links, the first two get a bottom margin of 2 and
                // the last gets 0, which leaves gaps only between rows.
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                if ((i + 1) == model.webLinkModelList.size) {
                    layoutParams.setMargins(0, 0, 0, 0)
                } else {
                    layoutParams.setMargins(0, 0, 0, 2)
                }
                view.layoutParams = layoutParams
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // A redirect URI opens in an external browser; otherwise the tagged URL
                        // opens in EventWebLinkActivity along with the event ID.
                        if (webLinkModel.sRedirectUri != null) {
                            val launchBrowser = Intent(Intent.ACTION_VIEW)
                            launchBrowser.data = Uri.parse(webLinkModel.sRedirectUri)
                            startActivity(launchBrowser)
                        } else {
                            startActivity<EventWebLinkActivity>("Weblink_URL" to v.tag, "Event_id" to nEventID)
                        }
                    }
                })
                llWeblinkContent.addView(view)
            }
        }
    }

    /**
     * A redirect URI goes straight to the browser with no server check. Otherwise the view model
     * validates the session, and its result comes back through the getValidateAudienceResponse
     * observer. PaidStreamDialog also receives this method as its callback.
     */
    fun validateAudience(liveSessionModel: LiveSessionModel) {
        if (liveSessionModel.sRedirectUri != null) {
            val launchBrowser = Intent(Intent.ACTION_VIEW)
            launchBrowser.data = Uri.parse(liveSessionModel.sRedirectUri)
            startActivity(launchBrowser)
        } else {
            viewModel.validateAudience(liveSessionModel.nBroadcasterID,liveSessionModel.nBroadcastSessionID)
        }
    }

    /**
     * Same split for recorded videos. The server result comes back through the
     * getVideoValidateResponse observer.
     */
    fun videoValidate(recordedVideoModel: RecordedVideoModel) {
        if (recordedVideoModel.sRedirectUri != null) {
            val launchBrowser = Intent(Intent.ACTION_VIEW)
            launchBrowser.data = Uri.parse(recordedVideoModel.sRedirectUri)
            startActivity(launchBrowser)
        } else {
            viewModel.videoValidate(recordedVideoModel.nBroadcasterID,recordedVideoModel.nBroadcastSessionID)
        }
    }

    /**
     * The paid dialog opens only when the session has a charge amount; a null amount means nothing
     * is shown.
     */
    fun paidStreamDialog(liveSessionModel: LiveSessionModel) {
        liveSessionModel.nChargeAmount?.let {
            PaidStreamDialog(liveSessionModel, ::validateAudience).show(supportFragmentManager, "paidStream")
        }
    }

    /**
     * throttleFirst lets the first tap in each 5 second window through. Taps at 0 s, 2 s and 6 s
     * give two validations, at 0 s and 6 s. The flag and stored session are set before validating
     * so the response observers know what was tapped.
     */
    private fun liveItemClick() {
        mCompositeDisposable.add(liveItemsPublisher.
                throttleFirst(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<LiveSessionModel> {
                    override fun accept(liveSessionModel: LiveSessionModel) {
                        isLiveSession = true
                        this@EventDetailActivity.liveSessionModel = liveSessionModel
                        this@EventDetailActivity.validateAudience(liveSessionModel)
                    }
                }))
    }

    /**
     * Upcoming shows use a 1 second window. A redirect URI opens the browser; otherwise the tap is
     * tracked by broadcaster ID and the upcoming-shows dialog opens.
     */
    private fun upcomingShowsClick() {
        mCompositeDisposable.add(upcomingShowsPublisher.
                throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<UpcomingBroadcastSessionModel> {
                    override fun accept(upcomingBroadcastSessionModel: UpcomingBroadcastSessionModel) {
                        if (upcomingBroadcastSessionModel.sRedirectUri != null) {
                            val launchBrowser = Intent(Intent.ACTION_VIEW)
                            launchBrowser.data = Uri.parse(upcomingBroadcastSessionModel.sRedirectUri)
                            startActivity(launchBrowser)
                        } else {
                            UnlockedAnalytics.trackUpcomingShows(upcomingBroadcastSessionModel.nBroadcasterId)
                            UpcomingShowsDialog(upcomingBroadcastSessionModel).show(supportFragmentManager, "upcomingShows")
                        }
                    }
                }))
    }

    /**
     * Same 5 second throttle as live taps. It marks the tap as a recorded video and stores it
     * before validation.
     */
    private fun recordedVideoClick() {
        mCompositeDisposable.add(recordedVideoPublisher.
                throttleFirst(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<RecordedVideoModel> {
                    override fun accept(recordedVideoModel: RecordedVideoModel) {
                        isLiveSession = false
                        this@EventDetailActivity.recordedVideoModel = recordedVideoModel
                        this@EventDetailActivity.videoValidate(recordedVideoModel)
                    }
                }))
    }

    /**
     * When resultCode equals GOTO_RECORDEDVIDEOPLAY_ACTIVITY, both serializable extras are cast to
     * RecordedVideoModel and the list entry is replaced.
     */
    override fun onActivityResult (requestCode:Int,
                                   resultCode: Int,
                                   data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(resultCode ==ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY){
            val editedRecordedVideoModel = data?.getSerializableExtra("Replace_Record_Video") as RecordedVideoModel
            val deletedRecordedVideoModel = data?.getSerializableExtra("Delete_Record_Video") as RecordedVideoModel

            this.gotoRecordedVideoActivity(editedRecordedVideoModel,deletedRecordedVideoModel)
        }
    }

    /**
     * Finds the first video whose ID matches the deleted model and swaps the replacement in at the
     * same index. It then refreshes and replays the slide-in animation and stops. Example: IDs
     * [1,2,3] with deleted ID 2 gives [1, replacement, 3]. When no ID matches, nothing changes.
     */
    fun gotoRecordedVideoActivity(replaceRecordedVideoModel: RecordedVideoModel,deletedRecordedVideoModel: RecordedVideoModel){
        for (i in 0 until eventRecordVideoRecyclerAdapter.list.size) {
            val recordedVideoModel = eventRecordVideoRecyclerAdapter.list[i]
            if(recordedVideoModel.nRecordedVideoID != deletedRecordedVideoModel.nRecordedVideoID)
            {
                continue
            }

            eventRecordVideoRecyclerAdapter.list.removeAt(i)
            eventRecordVideoRecyclerAdapter.list.add(i,replaceRecordedVideoModel)

            eventRecordVideoRecyclerAdapter.refreshAdapter()
            runLayoutAnimation(rlRecordVideo, mSelectedItemModel!!)

            break
        }
    }

    /**
     * Loads the layout animation, redraws every item, then schedules the animation so it plays on
     * the next layout pass.
     */
    private fun runLayoutAnimation(recyclerView: RecyclerView, itemModel: AnimationItemModel) {
        val context = recyclerView.context
        val controller = AnimationUtils.loadLayoutAnimation(context, itemModel.resourceId)

        recyclerView.layoutAnimation = controller
        recyclerView.adapter?.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
    }

    /**
     * Only one animation, slide from bottom, is defined.
     */
    private fun getAnimationItems(): Array<AnimationItemModel> {
        return arrayOf(
                AnimationItemModel("Slide from bottom", R.anim.layout_animation_from_bottom))
    }

    /**
     * With bBlockLocationAccess set, the ticket dialog opens in mode 1 with a callback that opens
     * whatever was tapped. Otherwise the user is asked whether they are attending: Yes leads to
     * the location request and No to the ticket dialog in mode 0.
     */
    fun showAttendEventConfirmDialog(eventDetailModel: EventDetailModel)
    {
        if(eventDetailModel.bBlockLocationAccess) {
            val onAttendEventAccessCallback :()->Unit = {
                // Open the live session or the recorded video, depending on which one was tapped
               if(isLiveSession){
                   startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveSessionModel)
               }else{
                   startActivityForResult<PlayRecordedVideoActivity>(ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY, "Record_Video_Data_List" to arrayListOf(recordedVideoModel), "Cookie_Values" to eventRecordVideoRecyclerAdapter.cookieHashmap)
               }

            }

            // The callback reads isLiveSession and the stored models when it runs, not when the
            // dialog is created.
            EventTicketDialog(eventDetailModel,1,onAttendEventAccessCallback).show(supportFragmentManager, "event_ticket")
        }
        else
        {
            dialogService.showMultiActionDialog("","Are you attending\n"+eventDetailModel.sEventTitle,"Yes","No",
                    {
                        showLocationRequestDialog(eventDetailModel)
                    },
                    {
                        EventTicketDialog(eventDetailModel,0,{}).show(supportFragmentManager, "event_ticket")
                    })
        }
    }

    /**
     * Allow adopts the event's ID and checks permissions. If both are already granted, the
     * location is fetched at once; otherwise fetching waits for onRequestPermissionsResult. Don't
     * Allow falls back to the ticket dialog.
     */
    private fun showLocationRequestDialog(eventDetailModel: EventDetailModel)
    {
        dialogService.showMultiActionDialog("Enable Location Services","We need you to enable location services to grant you access to the event!","Allow","Don't Allow",
                {
                    nEventID = eventDetailModel.nEventID

                    if (nEventID != -1  && checkAndRequestLocationPermissions()) {
                        fetchLocationDetails()
                    }
                },
                {
                    EventTicketDialog(eventDetailModel,0,{}).show(supportFragmentManager, "event_ticket")
                })
    }

    /**
     * Reads the position once through LocationTrack. When no location is available, or either
     * coordinate is exactly 0.0, nothing happens and the user sees no message.
     */
    private fun fetchLocationDetails()
    {
        val locationObj = LocationTrack(this)

        if (locationObj.canGetLocation()) {
            val longitude = locationObj.getLongitude();
            val latitude = locationObj.getLatitude();

            if (latitude != 0.0 && longitude != 0.0) {
                callEventAccessViaLocationApi(latitude, longitude)
            }
        }
    }

    /**
     * Sends nEventID with the coordinates using the current session headers. Without a user
     * profile nothing is sent.
     */
    private fun callEventAccessViaLocationApi (latitude:Double,longitude:Double){
        val userProfile = userService.getUserProfile()

        userProfile?.let {
            val userSession = UserSessionUtils.getUserSession()
            val wrapper = EventAccessLocationRequest(nEventID,latitude, longitude)

            // A successful response opens the tapped live session or recorded video, chosen by
            // isLiveSession. An unsuccessful status or a stream error shows the generic server
            // warning.
            retrofitClient.getEventAccessViaLocation(it.sToken, it.nUserID, userSession.nPlatform,userSession.sDeviceID,userSession.sVersion, wrapper)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnNext { response ->
                        if (response.isSuccessful) {
                            if (isLiveSession) {
                                startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveSessionModel)
                            } else {
                                startActivityForResult<PlayRecordedVideoActivity>(ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY, "Record_Video_Data_List" to arrayListOf(recordedVideoModel), "Cookie_Values" to eventRecordVideoRecyclerAdapter.cookieHashmap)
                            }
                        } else {
                            dialogService.showGenericServerWarning()
                        }
                    }.subscribe({ }, { dialogService.showGenericServerWarning() })

        }
    }

    /**
     * Collects whichever of fine and coarse location are not yet granted. If any are missing, it
     * requests them and returns false, so the caller waits for the result callback. If both are
     * granted, it returns true.
     */
    private fun checkAndRequestLocationPermissions(): Boolean {

        val listPermissionsNeeded = ArrayList<String>()

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // The request is sent through the application's current activity, and its result
            // arrives with REQUEST_ID_MULTIPLE_PERMISSIONS.
            ActivityCompat.requestPermissions(UnlockedApplication.getInstance().currentActivity, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true
    }

    /**
     * Both permissions start as granted in the map, so one missing from the results still counts
     * as granted, and the actual results then overwrite them. Empty results, for example when the
     * request is interrupted, do nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {

                val perms = HashMap<String, Int>()
                // Initial
                perms[Manifest.permission.ACCESS_FINE_LOCATION] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.ACCESS_COARSE_LOCATION] = PackageManager.PERMISSION_GRANTED

                // Fill with results
                if (grantResults.isNotEmpty()) {
                    for (i in permissions.indices)
                        perms[permissions[i]] = grantResults[i]
                    // Check for both permissions
                    when {
                        (perms[Manifest.permission.ACCESS_FINE_LOCATION] == PackageManager.PERMISSION_GRANTED)
                                && (perms[Manifest.permission.ACCESS_COARSE_LOCATION] == PackageManager.PERMISSION_GRANTED) -> {
                            Log.d("onRequest", "read & write external storage & read phone state & camera services permission granted")
                            // process the normal flow
                            fetchLocationDetails();
                        }
                        else -> {
                            Log.d("onRequest", "Some permissions are not granted ask again ")
                            // If the system still lets the app explain, a dialog re-runs the
                            // request. Otherwise the user is sent toward the system settings page.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.getInstance().currentActivity,
                                            Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.getInstance().currentActivity,
                                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                dialogService.showUniActionDialog(getString(R.string.permission_needed), getString(R.string.permission_msg), getString(R.string.ok_text)) {
                                    checkAndRequestLocationPermissions()
                                }
                            } else {
                                Toast.makeText(this, "Go to App settings and enable permissions", Toast.LENGTH_SHORT).show()
                                dialogService.showMultiActionDialog(getString(R.string.permission_needed), getString(R.string.permission_msg), getString(R.string.go_to_app_settings), getString(R.string.cancel_text),
                                        {
                                            // The package URI opens this app's own details page in
                                            // system settings, where permissions can be turned on
                                            // by hand.
                                            startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
                                        })
                            }
                        }
                    }
                }
            }
        }
    }


}
