/*
 * Runs the app's home screen: a horizontal list of live sessions, a two-column grid of upcoming
 * broadcasts, a search bar that filters both lists, and pull-to-refresh. onAttach injects the
 * services, and onCreateView builds the views before starting the network calls. When the network
 * is up, those calls fetch live sessions, follow details, a notice and the star package, and the
 * socket listener re-fetches live sessions on certain event codes. Responses land on the main
 * thread and replace liveSessionModelList and upcomingSessionModelList, the master lists that
 * search filters from. Every Rx subscription goes into mCompositeDisposable, which is cleared in
 * onDestroyView, and the socket listener is removed in onDetach.
 */
package com.valvolio.app.ui.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.scu.miomin.shswiperefresh.core.SHSwipeRefreshLayout
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.helper.animationhelper.AnimationItemModel
import com.valvolio.app.helper.animationhelper.ItemDecorationAlbumColumns
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.models.FollowDetailsRequest
import com.valvolio.app.models.FollowDetailsResponse
import com.valvolio.app.models.GetLiveSessionsResponse
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.StarPackageResponse
import com.valvolio.app.models.UpcomingBroadcastSessionModel
import com.valvolio.app.models.UserNoticeRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.services.BaseServiceModule
import com.valvolio.app.services.DaggerServiceComponent
import com.valvolio.app.services.DialogService
import com.valvolio.app.services.ParticleServiceModule
import com.valvolio.app.services.TweakService
import com.valvolio.app.services.UserService
import com.valvolio.app.ui.activities.BroadcasterProfileHistoryActivity
import com.valvolio.app.ui.activities.HomeActivity
import com.valvolio.app.ui.adapters.MainStageLiveSessionRecyclerAdapter
import com.valvolio.app.ui.adapters.UpcomingSessionRecyclerAdapter
import com.valvolio.app.ui.dialogs.PaidStreamDialog
import com.valvolio.app.ui.dialogs.UpcomingShowsDialog
import com.valvolio.app.utils.NetworkUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.ResponseUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

/**
 * The injected services are lateinit and set in onAttach, so any code that reaches them before the
 * fragment is attached throws UninitializedPropertyAccessException.
 */
class HomeFragment : Fragment() {
    /**
     * Source of the profile whose token and user ID go with every authenticated request here, and
     * which the 500-error paths delete on an invalid token.
     */
    @Inject lateinit var userService: UserService
    @Inject lateinit var userTweakService: TweakService
    @Inject lateinit var dialogService: DialogService


    /**
     * Built when the fragment is constructed, before injection, and shared by every request in
     * this class.
     */
    private val retrofitRequestInterface = RetrofitClient.create()

    /**
     * Set in setUserInterface to the first and only entry of getAnimationItems.
     */
    private var mSelectedItemModel: AnimationItemModel? = null
    private var mAnimationItemModels: Array<AnimationItemModel>? = null

    private lateinit var swiperefresh:  SHSwipeRefreshLayout
    /**
     * Master copy of the last non-empty live list from the server; filterLiveSessions reads this,
     * not the adapter, so clearing the search restores the full list.
     */
    var liveSessionModelList: MutableList<LiveSessionModel> = mutableListOf()
    /**
     * Master copy of upcoming broadcasts, used by filterUpcomingSessions and passed whole as an
     * extra when a broadcaster profile is opened.
     */
    var upcomingSessionModelList:MutableList<UpcomingBroadcastSessionModel> = mutableListOf()

    private lateinit var menuButton: ImageView

    private var footerTextView: TextView? = null
    private var footerProgressBar: ProgressBar? = null
    private var footerImageView: ImageView? = null
    private lateinit var searchView :SearchView


    private lateinit var rlLivesession : RecyclerView
    private lateinit var mainStageLiveSessionRecyclerAdapter: MainStageLiveSessionRecyclerAdapter

    private lateinit var rlUpcomingSession : RecyclerView
    private lateinit var upcomingSessionRecyclerAdapter: UpcomingSessionRecyclerAdapter

    /**
     * Live-card clicks are pushed here by the adapter so liveItemClick can throttle them, and
     * likewise upcomingShowsPublisher for upcoming cards.
     */
    val liveItemsPublisher=PublishSubject.create<LiveSessionModel>()
    val upcomingShowsPublisher=PublishSubject.create<UpcomingBroadcastSessionModel>()
    /**
     * Created in onCreate, which runs before onCreateView; the safe calls below subscribe nothing
     * while it is null.
     */
    private var mCompositeDisposable :CompositeDisposable?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true)
        mCompositeDisposable = CompositeDisposable()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // Injection is skipped when no context is given; the host activity must be an
        // AppCompatActivity or the casts throw.
        context?.let {
            DaggerServiceComponent.builder()
                    .baseServiceModule(BaseServiceModule(activity as AppCompatActivity))
                    .particleServiceModule(ParticleServiceModule(activity as AppCompatActivity))
                    .build()
                    .inject(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_home, container, false)

        // The order matters: callBusinessLogic and the socket callback touch the adapters,
        // RecyclerViews and swiperefresh, which are lateinit and only assigned in
        // setUserInterface.
        setUserInterface(rootView)
        callBusinessLogic()
        setSocketListener()
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clears whatever the host already put in the menu, so it holds only the search item after
        // inflation.
        menu.clear()
        inflater?.inflate(R.menu.search_menu, menu)

        val menuItem  = menu.findItem(R.id.action_search)

        // Builds the SearchView with the action bar's themed context so it matches the toolbar, or
        // with the fragment's context when there is no action bar; the host must be a
        // HomeActivity.
        val menuView = SearchView((context as HomeActivity).supportActionBar?.themedContext ?: context)

        menuItem.actionView = menuView
    }

    fun setUserInterface(rootView: View) {
        mAnimationItemModels =  getAnimationItems()
        // Index 0 is safe because getAnimationItems returns a single-element array.
        mSelectedItemModel = mAnimationItemModels!![0]

        menuButton = rootView.findViewById(R.id.menuButton)
        // The in-layout menu button is handled by HomeActivity, not by this fragment.
        menuButton.setOnClickListener({
            (activity as HomeActivity).menuButtonClick()
        })

        // The search listener only touches the adapters when the user types, and both adapters are
        // assigned further down in this method.
        setupSearchViewListener(rootView)

        rlUpcomingSession = rootView.findViewById(R.id.rl_upcomingsession)
        swiperefresh = rootView.findViewById(R.id.swiperefresh)
        // Subscribes the throttled click stream before the adapter exists, so the first click
        // already has an observer.
        liveItemClick()

        // The adapter gets the application's current activity as its Context, and its click
        // callback only forwards the model into liveItemsPublisher.
        mainStageLiveSessionRecyclerAdapter = MainStageLiveSessionRecyclerAdapter(
            UnlockedApplication.getInstance().currentActivity as Context,
            { it -> liveItemsPublisher.onNext(it) }
        )

        rlLivesession = rootView.findViewById(R.id.rl_livesession)
        rlLivesession.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))
        rlLivesession.adapter = mainStageLiveSessionRecyclerAdapter

        upcomingShowsClick()
        upcomingSessionRecyclerAdapter = UpcomingSessionRecyclerAdapter(
            UnlockedApplication.getInstance().currentActivity as Context,
                { upcomingBroadcastSessionModel-> upcomingShowsPublisher.onNext(upcomingBroadcastSessionModel)},
                { upcomingBroadcastSessionModel ->
                    activity?.let {
                        // Anko startActivity puts the pairs into the intent as extras;
                        // activity?.let skips the launch when the fragment is no longer attached.
                        it.startActivity<BroadcasterProfileHistoryActivity>(
                                        "UserID" to upcomingBroadcastSessionModel.nUserId,
                                        "BroadcasterID" to upcomingBroadcastSessionModel.nBroadcasterId,
                                        "LiveAndUpcommingModelList" to upcomingSessionModelList
                                                                           )
                    }
                }
        )
        // The column count 2 here must match the 2 passed to ItemDecorationAlbumColumns below, or
        // the spacing is computed for the wrong grid.
        rlUpcomingSession.setLayoutManager(GridLayoutManager(activity, 2))
        rlUpcomingSession.setAdapter(upcomingSessionRecyclerAdapter)
        rlUpcomingSession.addItemDecoration(ItemDecorationAlbumColumns(
                rlUpcomingSession.getResources().getDimensionPixelSize(R.dimen.dimen_3dp),  2))

        // Only pull-to-refresh is used; load-more is turned off, so onLoading and the pull-state
        // callbacks stay empty.
        swiperefresh.setLoadmoreEnable(false)
        swiperefresh.setOnRefreshListener(object : SHSwipeRefreshLayout.SHSOnRefreshListener {
            override fun onLoadmorePullStateChange(percent: Float, state: Int) {
            }

            override fun onRefreshPulStateChange(percent: Float, state: Int) {

            }

            override fun onRefresh() {
                // Passes false so no busy dialog appears, since the refresh indicator already
                // shows progress; onGetLiveSessions or handleError calls finishRefresh to stop it.
                getLiveVideos(false)
            }

            override fun onLoading() {

            }
        })
    }

    private fun setupSearchViewListener(rootView: View)
    {
        val queryListener = object :SearchView.OnQueryTextListener
        {
            val upcomingsessionPublishSubject=PublishSubject.create<List<UpcomingBroadcastSessionModel>>()
            val livesessionPublishSubject=PublishSubject.create<List<LiveSessionModel>>()
            init {
                // Each subject drops a list equal to the previous one, then waits for 300 ms of
                // quiet before emitting, so a burst of lists yields only the last one before the
                // adapter is refilled.
                mCompositeDisposable?.add(upcomingsessionPublishSubject.distinctUntilChanged()
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .subscribe(
                                {

                                    with(upcomingSessionRecyclerAdapter)
                                    {
                                        clearList()
                                        addList(it)
                                    }
                                }))
                // observeOn moves delivery back to the main thread, because debounce emits on a
                // background scheduler and adapters must be changed on the UI thread.
                mCompositeDisposable?.add(livesessionPublishSubject.distinctUntilChanged()
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {

                                    with(mainStageLiveSessionRecyclerAdapter) {
                                        clearList()
                                        addList(it.toMutableList())
                                    }
                                })
                )


            }

            // Filters both lists from the master copies and refills each adapter with the result.
            // For example, "ann" keeps users named "Anna" and "JOANNE". A null query returns the
            // full lists, and an empty one matches every name through contains(""), so both
            // branches end up showing everything. Returning false lets SearchView run its default
            // handling.
            private fun doQuery(query:String?): Boolean {
                when {
                    query!=null&&query.isNotEmpty()->{
                        filterLiveSessions(query).let {
                            with(mainStageLiveSessionRecyclerAdapter){
                                clearList()
                                addList(it.toMutableList())
                            }
                        }

                        filterUpcomingSessions(query).let {
                            with(upcomingSessionRecyclerAdapter)
                            {
                                clearList()
                                addList(it)
                            }
                        }
                    }
                    else -> {
                        filterLiveSessions(query).let {
                            with(mainStageLiveSessionRecyclerAdapter){
                                clearList()
                                addList(it.toMutableList())
                            }
                        }

                        filterUpcomingSessions(query).let {
                            with(upcomingSessionRecyclerAdapter)
                            {
                                clearList()
                                addList(it)
                            }
                        }
                    }
                }

                return false
            }

            // Submitting and each keystroke both filter at once, through the same doQuery.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return doQuery(query)
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return doQuery(newText)
            }

        }

        searchView = rootView.findViewById(R.id.searchBar)
        searchView.setOnQueryTextListener(queryListener)
        // Tapping the card over the search bar focuses it and expands it, so the whole card acts
        // as the search field.
        rootView.findViewById<CardView>(R.id.search_over_layout).setOnClickListener {
            searchView.requestFocus()
            searchView.isIconified = false
        }

    }

    /**
     * Starts the first load. When offline, only a warning is shown and no request is made, so both
     * lists stay empty until a pull-to-refresh.
     */
    private fun callBusinessLogic() {

        val userProfile = userService.getUserProfile()

        val networkAvailable = NetworkUtils.isNetworkConnected(UnlockedApplication.getInstance().currentContext)
                if (networkAvailable) {
            // Starts the live-session load with the busy animation, plus the follow-details
            // request.
            callHomePageContentApi()

            val userSessionModel = UserSessionUtils.getUserSession()
            // The profile may be null here, so the notice request can go out with a null token and
            // user ID.
            mCompositeDisposable?.add(retrofitRequestInterface
                    .fetchAnnouncement(userProfile?.sToken,
                            userProfile?.nUserID,
                            userSessionModel.nPlatform,
                            userSessionModel.sDeviceID,
                            userSessionModel.sVersion,
                            UserNoticeRequest(sUserDeviceID =UserSessionUtils.getUserSession().sDeviceID))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                val noticeUrl = it.body()?.notice?.noticeUrl
                // A dialog appears only for code 200 with a notice URL; other codes are ignored,
                // and failures are only logged, with no warning shown.
                if (it.code() == 200 && noticeUrl != null) {
                    dialogService.showAnnouncementDialog(url = noticeUrl)
                }
            }, {
                Log.e("HomeFragment", "Error fetching user announcement " + it.message)
            })
                    )

            // The star package is requested whenever the network is up, with or without a profile.
            getStarPackage()
        }
        else {
            val alterMessage = getString(R.string.internet_connection_error)
            dialogService.showWarning(message = alterMessage)
        }
    }

    private fun liveItemClick()
    {
        // throttleFirst passes the first click and drops any others for 5 s. For example, taps at
        // 0 s, 2 s and 6 s yield two validateAudience calls, at 0 s and 6 s.
        mCompositeDisposable?.add(
            liveItemsPublisher
                 .throttleFirst(5000,TimeUnit.MILLISECONDS)
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe {
                    (activity as HomeActivity).validateAudience(it)

                }
        )
    }

    private fun upcomingShowsClick()
    {
        // Same scheme with a 1 s window; the main thread is needed because the subscriber starts
        // an activity or shows a dialog.
        mCompositeDisposable?.add(
                upcomingShowsPublisher
                        .throttleFirst(1000,TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // The let block returns Unit from startActivity, which is non-null, so
                            // the run branch runs only when sRedirectUri is null; inside run, it
                            // is the upcoming-session model again.
                            it.sRedirectUri?.let {
                                    // A redirect URI is opened with ACTION_VIEW by whatever app
                                    // handles it, with no analytics or dialog.
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.data = Uri.parse(it)
                                    startActivity(intent)
                            }?:run{

                                UnlockedAnalytics.trackUpcomingShows(it.nBroadcasterId)
                                val upcomingShowsDialog = UpcomingShowsDialog(it)
                                upcomingShowsDialog.show(activity?.supportFragmentManager, "upcomingShows")
                            }
                        }
        )
    }

    override fun onStart() {
        super.onStart()

    }

    /**
     * The request runs on the io scheduler and its result arrives on the main thread, where it may
     * show dialogs; any error goes to handleError.
     */
    private fun getStarPackage() {
        val baseObservable: Observable<Response<StarPackageResponse>> = retrofitRequestInterface
                .getStarPackage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

        mCompositeDisposable?.add(baseObservable.subscribe({
            this.onGetStarPackage(it)
        },

                {this.handleError(it)}
                                                          )
                                 )
    }

    /**
     * On code 200, a non-null body is stored in shared preferences under "starpackage_object". On
     * 201, a body with sMessage shows a server alert whose title falls back to a default string.
     * Any other code, or a 201 without a message, shows the generic server warning.
     */
    private fun onGetStarPackage(response: Response<StarPackageResponse>) {

        val body = response.body()
        val statusCode = response.code()

        when (statusCode) {

            200 -> {
                if (body != null) {
                    val currentContext = UnlockedApplication.getInstance().currentContext

                    PreferencesUtils.saveObjectToSharedPreference(currentContext, "starpackage_object", body)
                } else {
                    Log.e("HomeFragment", "Star package response empty")
                    warnError()
                }
            }

            201 -> {

                if(body?.sMessage!=null)
                {
                    val alertText = body.sTitle ?: getString(R.string.default_error_title)
                    val alertMessage = body.sMessage
                    val okText = getString(R.string.ok_text)

                    dialogService.showWarning(title = alertText, message = alertMessage, positiveText = okText)
                }

                else
                    warnError()
            }

            else -> warnError()
        }
    }

    fun setSocketListener() {
        // Only one listener is kept here, and SocketManager.offLiveSessionListener in onDetach
        // removes it.
        SocketManager.setLiveSessionListener(object : SocketManager.LiveSessionListener {
            override fun onLiveSessionListener(parameters: Array<Any>) {
                // The first argument is cast to JSONObject; getString throws JSONException when
                // "code" is missing, which is caught and printed.
                val receiveData = parameters[0] as JSONObject
                try {
                    var eventCode = receiveData.getString("code")
                    val userProfile = userService.getUserProfile()

                    if (userProfile != null)
                        // Either refresh code reloads live sessions without the busy dialog; with
                        // no stored profile the event is ignored.
                        when(eventCode){
                            "home_page_refresh_live", "home_page_refresh_RecordedVideos_unexpected" ->{
                                getLiveSessions(userProfile = userProfile, isLoading = false)
                            }
                        }

                } catch (e: JSONException) {

                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Only sessions with a non-null charge get the dialog; validateAudience is passed by reference
     * so the dialog can continue the join itself.
     */
    fun paidStreamDialog(liveSessionModel: LiveSessionModel) {
        if (liveSessionModel.nChargeAmount != null) {
            val paidStreamDialog = PaidStreamDialog(
                    liveSessionModel,
                    (activity as HomeActivity)::validateAudience
                )
            paidStreamDialog.show(activity?.supportFragmentManager, "paidStream")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes the current subscriptions but keeps the container usable, so a view
        // recreated from the back stack can subscribe again in onCreateView.
        mCompositeDisposable?.clear()
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with setSocketListener; the listener stays registered until detach, which is later
        // than onDestroyView.
        SocketManager.offLiveSessionListener()
    }

    /**
     * Shared error handler for the live-session, follow-details and star-package requests; hiding
     * the busy animation and finishing the refresh are called even when neither was started.
     */
    fun handleError(throwable: Throwable)
    {
        dialogService.hideBusyAnimation()
        swiperefresh.finishRefresh()
        warnError()
    }

    /**
     * Loads live sessions only when a profile is stored; without one, no request is made.
     */
    private fun getLiveVideos(showLoading: Boolean) {

        val userProfile = userService.getUserProfile()


        if (userProfile != null)
        getLiveSessions(userProfile = userProfile, isLoading = showLoading)
    }


    /**
     * The busy animation is shown only when isLoading is true: for the first load, not for
     * pull-to-refresh or socket events.
     */
    fun getLiveSessions(userProfile: UserProfile, isLoading: Boolean) {
        if(isLoading)
            dialogService.showBusyAnimation()
        val userSession = UserSessionUtils.getUserSession()
        mCompositeDisposable?.add(
            retrofitRequestInterface.getLiveSession(userProfile.sToken,
                    userProfile.nUserID,
                    userSession.nPlatform,
                    userSession.sDeviceID,
                    userSession.sVersion).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { onGetLiveSessions(it) },
                    { handleError(it) })
        )

    }

    /**
     * Hides the busy animation and stops the refresh indicator before looking at the status code,
     * so both stop for every outcome.
     */
    fun onGetLiveSessions(response: Response<GetLiveSessionsResponse>) {
        val body = response.body()

        dialogService.hideBusyAnimation()
        swiperefresh.finishRefresh()
        val statusCode = response.code()

        when (statusCode) {

            200 -> {
                if (body != null) {

                    // A non-empty list replaces the master list and the adapter. An empty one only
                    // hides the RecyclerView, so the master list keeps the previous items, and
                    // search still sees them.
                    if(body.liveSessionModelList.size>0) {
                        rlLivesession.smoothScrollToPosition(0)
                        rlLivesession.visibility=View.VISIBLE
                        with(mainStageLiveSessionRecyclerAdapter)
                        {
                            clearList()
                            liveSessionModelList.clear()
                            liveSessionModelList.addAll(body.liveSessionModelList)
                            // The adapter receives a copy made with toMutableList, so clearing the
                            // adapter later does not empty the master list.
                            addList(liveSessionModelList.toMutableList())
                        }
                    }
                    else
                        rlLivesession.visibility=View.GONE

                    if(body.upcomingBroadcastSessionModelList.size>0) {
                        rlUpcomingSession.smoothScrollToPosition(0)
                        rlUpcomingSession.visibility=View.VISIBLE
                        with(upcomingSessionRecyclerAdapter)
                        {
                            clearList()
                            upcomingSessionModelList.clear()
                            upcomingSessionModelList.addAll(body.upcomingBroadcastSessionModelList)
                            // Unlike the live list, the master list is passed directly here, not
                            // through toMutableList.
                            addList(upcomingSessionModelList)
                        }
                    }
                    else
                        rlUpcomingSession.visibility=View.GONE


                } else {
                    Log.e("HomeFragment", "Live sessions response empty")
                    warnError()
                }
            }

            // A 201 carries a server message; the title and message fall back to local strings
            // when missing.
            201 -> {
                //Show alert
                if(body != null) {

                    val alertText = body.sTitle ?: getString(R.string.default_error_title)
                    val alertMessage = body.sMessage ?: getString(R.string.generic_unknownserver_error)
                    val okText = getString(R.string.ok_text)

                    dialogService.showWarning(title = alertText, message = alertMessage, positiveText = okText)
                }
                else
                    warnError()
            }

            // Reads the error body through ResponseUtils. On "invalid_token", or with no stored
            // profile, the profile is deleted and the server's message is shown if there is one.
            // Any other error, or an exception while parsing, shows the generic warning.
            500 -> {

                try {
                    val errorJson = response?.errorBody()
                    val errorCode = ResponseUtils.getErrorCode(errorJson)
                    val errorMessage = ResponseUtils.getErrorMessage(errorJson)

                    val userProfile = userService.getUserProfile()

                    if (errorCode == "invalid_token" || userProfile == null) {
                        userService.deleteUserProfile()
                        if (errorMessage != null)
                            dialogService.showWarning(message = errorMessage)
                    } else {
                        Log.e("HomeFragment", "Encountered error while getting live sessions " + errorMessage)
                        warnError()
                    }

                } catch (exception: Exception) {
                    Log.e("HomeFragment", "Exception while getting live sessions " + exception.localizedMessage)
                    warnError()
                }
            }

            else -> {
                Log.e("HomeFragment", "Unknown error while getting live sessions")
                warnError()
            }
        }
    }

    /**
     * Skipped when no profile is stored; runs alongside the live-session request started by
     * callHomePageContentApi.
     */
    fun callFollowDetailApi() {

        val userProfile = userService.getUserProfile()
        if (userProfile != null)
        {
            val followDetailsRequest = FollowDetailsRequest(nUserID = userProfile.nUserID)
            val userSessionModel = UserSessionUtils.getUserSession()

            mCompositeDisposable?.add(
                    retrofitRequestInterface
                    .followDetails(userProfile.sToken,
                            userProfile.nUserID,
                            userSessionModel.nPlatform,
                            userSessionModel.sDeviceID,
                            userSessionModel.sVersion,
                            followDetailsRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            {handleFollowDetailsResponse(it)},
                            {handleError(it)})
                    )


        }
    }

    /**
     * On code 200, the follow list is saved to preferences only when the body and its list are
     * both non-null. A 201 with a message shows it as an alert. The 500 branch repeats the token
     * handling of onGetLiveSessions, and it alone hides the busy animation here.
     */
    fun handleFollowDetailsResponse(response: Response<FollowDetailsResponse>) {
        val body = response.body()


        val statusCode = response.code()

        when (statusCode) {

            200 -> {
                if (body != null) {
                    if (body.followerDetailModelList != null)
                        PreferencesUtils.saveFollowList(body)
                    else warnError()
                } else warnError()
            }

            201 -> {

                if (body != null)
                    if (body.sMessage != null)
                    {

                        val alertText = body.sTitle ?: getString(R.string.default_error_title)
                        val alertMessage = body.sMessage
                        val okText = getString(R.string.ok_text)

                        dialogService.showWarning(title = alertText, message = alertMessage, positiveText = okText)
                    }

                    else
                        warnError()
                else
                    warnError()
            }

            500 -> {
                dialogService.hideBusyAnimation()
                try {
                    val errorJson = response?.errorBody()
                    val errorCode = ResponseUtils.getErrorCode(errorJson)
                    val errorMessage = ResponseUtils.getErrorMessage(errorJson)

                    val userProfile = userService.getUserProfile()

                    if (errorCode == "invalid_token" || userProfile == null) {
                        userService.deleteUserProfile()
                        if (errorMessage != null)
                            dialogService.showWarning(message = errorMessage)
                    } else
                        warnError()

                } catch (exception: Exception) {
                    warnError()
                }
            }

            else -> warnError()
        }
    }

    /**
     * Every unexpected status, empty body and request failure in this class ends up in this one
     * generic dialog.
     */
    private fun warnError() {
        dialogService.showGenericServerWarning()
    }


    /**
     * Loads the layout animation from the model's resource, then calls notifyDataSetChanged so
     * every child is laid out again, and scheduleLayoutAnimation so the animation plays on that
     * next layout pass.
     */
    private fun runLayoutAnimation(recyclerView: RecyclerView, itemModel: AnimationItemModel) {
        val layoutAnimationController = AnimationUtils.loadLayoutAnimation(recyclerView.context, itemModel.resourceId)

        recyclerView.layoutAnimation = layoutAnimationController
        recyclerView.adapter?.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()



    }

    private fun getAnimationItems(): Array<AnimationItemModel> {

        // A single entry, which is why setUserInterface can take index 0.
        return arrayOf(AnimationItemModel("Slide from bottom", R.anim.layout_animation_from_bottom))
    }

    /**
     * A non-null filter keeps sessions whose sUserName contains it, ignoring case; a null name
     * counts as "" and matches only an empty filter. For example, "bo" on ["Bob", null, "Anna"]
     * gives ["Bob"], and "" gives all three. A null filter returns a copy of the whole master
     * list.
     */
    fun filterLiveSessions(filter: String?) : List<LiveSessionModel>{
        val filteredList = mutableListOf<LiveSessionModel>()

        if(filter != null)
        {
            val liveSessionFilteredList = liveSessionModelList.filter { (it.sUserName ?: "").contains(filter,true) }

            liveSessionFilteredList.toMutableList().forEach{
                filteredList.add(it)
            }

            return filteredList
        }
        else if(filteredList.isEmpty())
        {
            liveSessionModelList.forEach {
                filteredList.add(it)
            }
        }
        return filteredList
    }

    /**
     * Same rules as filterLiveSessions, applied to upcomingSessionModelList and matched on
     * sUsername.
     */
    fun filterUpcomingSessions(filter: String?) : List<UpcomingBroadcastSessionModel>{
        val filteredList = mutableListOf<UpcomingBroadcastSessionModel>()

        if(filter != null)
        {
            val upcomingSessionFilteredList = upcomingSessionModelList.filter { (it.sUsername ?: "").contains(filter,true) }

            upcomingSessionFilteredList.toMutableList().forEach{
                filteredList.add(it)
            }

            return filteredList
        }
        else if(filteredList.isEmpty())
        {
            upcomingSessionModelList.forEach {
                filteredList.add(it)
            }
        }
        return filteredList
    }

    /**
     * Both requests start at once, and their responses may arrive in either order; only the
     * live-session load shows the busy animation.
     */
    private fun callHomePageContentApi() {
        getLiveVideos(true)
        callFollowDetailApi()
    }
}
