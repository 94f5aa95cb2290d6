/*
 * Shows the signed-in user's recorded videos in a two-column grid and lets them search, pull to
 * refresh, page with "load more", and reload when a socket event arrives. After onAttach injects
 * the services, onCreateView builds the UI, starts the first load and registers the socket
 * listener. A full load through callGetRecordVideoApi replaces the adapter list. A paged load
 * through callGetRecordVideoRefreshApi appends the items that come after the last video ID in the
 * list. Both requests run on the IO scheduler, and their handlers branch on the HTTP code on the
 * main thread. Every Rx subscription goes into mCompositeDisposable, which is created in onCreate
 * and cleared in onDestroyView.
 */
package com.valvolio.app.ui.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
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
import com.valvolio.app.helper.animationhelper.AnimationItemModel
import com.valvolio.app.helper.animationhelper.ItemDecorationAlbumColumns
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.models.GetRecordedVideoResponse
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.RecordedVideoRequest
import com.valvolio.app.models.RefreshRecordedVideoRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.services.BaseServiceModule
import com.valvolio.app.services.DaggerServiceComponent
import com.valvolio.app.services.DialogService
import com.valvolio.app.services.ParticleServiceModule
import com.valvolio.app.services.TweakService
import com.valvolio.app.services.UserService
import com.valvolio.app.ui.activities.BroadcasterProfileHistoryActivity
import com.valvolio.app.ui.activities.HomeActivity
import com.valvolio.app.ui.adapters.RecordVideoRecyclerAdapter
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.NetworkUtils
import com.valvolio.app.utils.ResponseUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

/**
 * Must be hosted by a HomeActivity, because the menu, the menu button and the video clicks all
 * cast the activity or context to that type.
 */
class OnDemandFragment : Fragment() {

    private lateinit var menuButton: ImageView
    private lateinit var rlRecordVideo: RecyclerView
    private lateinit var recordVideoRecyclerAdapter: RecordVideoRecyclerAdapter
    private lateinit var swiperefresh: SHSwipeRefreshLayout
    private lateinit var searchView: SearchView

    /**
     * Holds the layout animations that can be played on the grid; it has one entry and only index
     * 0 is read.
     */
    private var mAnimationItemModels: Array<AnimationItemModel>? = null
    private var mSelectedItemModel: AnimationItemModel? = null

    /**
     * These stay null until createFooterView runs from setUserInterface; the refresh listener
     * dereferences them with !! on that basis.
     */
    private var footerProgressBar: ProgressBar? = null
    private var footerImageView: ImageView? = null
    private var footerTextView: TextView? = null

    @Inject
    lateinit var userService: UserService

    @Inject
    lateinit var userTweakService: TweakService

    @Inject
    lateinit var dialogService: DialogService

    private val retrofitRequestInterface = RetrofitClient.create()

    /**
     * Set to true when the first load starts and back to false in handleError.
     */
    var isUpdatingUser = false
    /**
     * It is nullable and every add uses ?.add, so a subscription made while it is null would be
     * dropped without being disposed.
     */
    var mCompositeDisposable: CompositeDisposable? = null

    /**
     * Video taps are pushed through this subject instead of being handled directly, so that
     * recordedVideoClick can throttle them.
     */
    val recordedVideoPublisher: PublishSubject<RecordedVideoModel> = PublishSubject.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true)

        mCompositeDisposable = CompositeDisposable()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Injection uses the fragment's activity, not the passed context, and casts it to
        // AppCompatActivity, so a host of any other type throws here.
        context?.apply {
            DaggerServiceComponent
                    .builder()
                    .baseServiceModule(BaseServiceModule((activity as AppCompatActivity)))
                    .particleServiceModule(ParticleServiceModule((activity as AppCompatActivity)))
                    .build()
                    .inject(this@OnDemandFragment)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_ondemand, container, false)

        // setUserInterface has to run first, because the load and socket paths touch the lateinit
        // adapter and swiperefresh and would otherwise throw UninitializedPropertyAccessException.
        setUserInterface(rootView)
        callBusinessLogic()
        setSocketListener()

        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clearing the menu first leaves only the items from search_menu.
        menu.clear()
        inflater?.inflate(R.menu.search_menu, menu)

        // This cast throws ClassCastException when the host is not a HomeActivity.
        val activity = this@OnDemandFragment.context as HomeActivity

        val supportActionbar = activity.supportActionBar

        // Using the action bar's themed context styles the new SearchView like the bar; without an
        // action bar it falls back to the activity.
        val context = supportActionbar?.themedContext ?: activity

        // This menu SearchView is a separate view from the searchView field, which is the
        // searchBar from the layout and is the one that drives queries.
        val searchView = SearchView(context)

        val searchMenuItem = menu.findItem(R.id.action_search)

        // Display the searchView in ActionBar
        searchMenuItem.actionView = searchView
    }

    /**
     * Looks up the views, builds the adapter, the two-column grid and the refresh footer, and
     * wires the search, click and pull listeners; onCreateView calls it each time the view is
     * rebuilt.
     */
    fun setUserInterface(rootView: View) {

        mAnimationItemModels = getAnimationItems()

        // Throws if getAnimationItems ever returns an empty array.
        mSelectedItemModel = mAnimationItemModels!![0]
        menuButton = rootView.findViewById(R.id.menuButton)

        menuButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (activity as HomeActivity).menuButtonClick()
            }
        })

        rlRecordVideo = rootView.findViewById(R.id.rl_recordvideo)

        swiperefresh = rootView.findViewById(R.id.swiperefresh)

        setupSearchViewListener(rootView)

        // Subscribing before the adapter is built works because the subscriber reads
        // recordVideoRecyclerAdapter only when a click is emitted.
        recordedVideoClick()

        // A null currentActivity makes the cast to Context throw here.
        recordVideoRecyclerAdapter = RecordVideoRecyclerAdapter(mContext = UnlockedApplication.instance?.currentActivity as Context, recordedVideoClickListener = object : RecordVideoRecyclerAdapter.RecordedVideoClickListener {

            override fun onProfileHistoryClickListener(recordedVideoModel: RecordedVideoModel) {
                activity?.let {
                    it.startActivity<BroadcasterProfileHistoryActivity>(
                            "UserID" to recordedVideoModel.nUserID,
                            "BroadcasterID" to recordedVideoModel.nBroadcasterID)
                }
            }

            override fun onRecordedVideoClickListener(recordedVideoModel: RecordedVideoModel) {
                recordedVideoPublisher.onNext(recordedVideoModel)
            }

        })

        rlRecordVideo.layoutManager = GridLayoutManager(activity, 2)
        rlRecordVideo.adapter = recordVideoRecyclerAdapter
        // The spacing is 3dp, and the column count of 2 has to match the GridLayoutManager span
        // above.
        rlRecordVideo.addItemDecoration(ItemDecorationAlbumColumns(rlRecordVideo.resources.getDimensionPixelSize(R.dimen.dimen_3dp), 2))

        swiperefresh.setFooterView(createFooterView())

        swiperefresh.setOnRefreshListener(object : SHSwipeRefreshLayout.SHSOnRefreshListener {
            override fun onLoadmorePullStateChange(p0: Float, p1: Int) {
                // A pull state of 1 turns the footer arrow to 180 degrees and a state of 2 turns
                // it back to 0; any other value leaves the footer as it is.
                when (p1) {
                    1 -> {
                        footerImageView!!.visibility = View.VISIBLE
                        footerImageView!!.rotation = 180f
                    }

                    2 -> {
                        footerImageView!!.visibility = View.VISIBLE
                        footerImageView!!.rotation = 0f
                    }
                }
            }

            override fun onRefreshPulStateChange(p0: Float, p1: Int) {

            }

            // Pages by using the ID of the last item in the list as a cursor; for example, with
            // IDs 50, 49, 48 shown, it asks for videos after 48 and passes the current query text.
            // With no profile or an empty list it ends load-more at once, so the footer does not
            // stay in its loading state.
            override fun onLoading() {
                footerTextView!!.text = "loading more"
                footerImageView!!.visibility = View.GONE

                footerProgressBar!!.visibility = View.VISIBLE

                val mUserProfile = userService.getUserProfile()

                if (mUserProfile != null) {
                    if (recordVideoRecyclerAdapter.adapterRecordedVideoModelList.size > 0) {

                        val recordVideoRefreshModel: RecordedVideoModel = recordVideoRecyclerAdapter.adapterRecordedVideoModelList[recordVideoRecyclerAdapter.adapterRecordedVideoModelList.size - 1]
                        callGetRecordVideoRefreshApi(mUserProfile, recordVideoRefreshModel.nRecordedVideoID, false, searchView.query.toString())
                    } else {
                        swiperefresh.finishLoadmore()
                    }
                } else {
                    swiperefresh.finishLoadmore()
                }
            }

            override fun onRefresh() {
                dialogService.showBusyAnimation()
                // A pull to refresh reloads the whole list with whatever text is in the search
                // box, so an active filter is kept.
                getRecordedVideos(true, searchView.query.toString())
            }

        })
    }

    private fun setupSearchViewListener(rootView: View) {
        val searchViewListener = object : SearchView.OnQueryTextListener {
            // Non-empty text goes through the debounced subject. Null or empty text reloads the
            // unfiltered list at once, with no debounce. Returning false lets the SearchView carry
            // out its default action.
            private fun doQuery(query: String?): Boolean {
                if (query != null && query.isNotEmpty()) {
                    recordedVideoQuerySubject.onNext(query)
                } else {
                    getRecordedVideos(false)
                }
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return doQuery(query)
            }

            override fun onQueryTextChange(query: String?): Boolean {
                return doQuery(query)
            }

            val recordedVideoQuerySubject: PublishSubject<String> = PublishSubject.create()
            // The init block runs when the listener object is created, so the search subscription
            // is added to the composite during setUserInterface and is cleared along with the
            // view.
            init {
                mCompositeDisposable
                        ?.add(recordedVideoQuerySubject
                        .distinctUntilChanged()
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .subscribe {
                            // debounce emits on RxJava's computation scheduler, so this request
                            // starts off the main thread. With showProgress false it touches no
                            // views, and callGetRecordVideoApi moves the result back to the main
                            // thread.
                            getRecordedVideos(false, it)
                        })
            }
        }

        searchView = rootView.findViewById(R.id.searchBar)
        searchView.setOnQueryTextListener(searchViewListener)

        // Tapping anywhere on the card focuses the search bar and expands it.
        rootView.findViewById<CardView>(R.id.search_view_card)
                .setOnClickListener {
                    searchView.requestFocus()
                    searchView.isIconified = false
                }
    }

    private fun callBusinessLogic() {

        // With no network only a warning is shown and nothing is fetched; the grid stays empty
        // until a refresh or a search.
        val network = NetworkUtils.isNetworkConnected(UnlockedApplication.instance!!.currentContext)
        if (network) {
            isUpdatingUser = true
            callHomePageContentApi()
        } else {
            val internetConnectionError = getString(R.string.internet_connection_error)
            dialogService.showWarning(message = internetConnectionError)
        }
    }

    private fun recordedVideoClick() {
        // Only the first tap in each 5-second window gets through; for example, taps at 0 s, 2 s
        // and 6 s let through the ones at 0 s and 6 s. The handler receives the cookies saved from
        // the last full load.
        mCompositeDisposable?.add(recordedVideoPublisher
                .throttleFirst(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (activity as HomeActivity).callVideoValidateApi(it, recordVideoRecyclerAdapter.cookieHashmap) })
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the search, click and request subscriptions while leaving the composite
        // usable, so the next onCreateView can add new ones.
        mCompositeDisposable?.clear()
    }

    /**
     * Registered every time the view is created and removed only in onDetach, so events can arrive
     * while the view is gone.
     */
    fun setSocketListener() {
        //set event listener
        SocketManager.setLiveSessionListener(object : SocketManager.LiveSessionListener {
            override fun onLiveSessionListener(objectArray: Array<Any>) {
                // Only the JSONException from getString is caught; an empty array or a first
                // element that is not a JSONObject throws out of this callback.
                val data: JSONObject = objectArray[0] as JSONObject
                try {
                    val code = data.getString("code")
                    val userProfile = userService.getUserProfile()
                    if (userProfile != null) {
                        when (code) {
                            "home_page_refresh_RecordedVideos" -> {
                                // The socket-triggered reload ignores the current search text and
                                // shows no busy animation.
                                callGetRecordVideoApi(userProfile, false)
                            }
                        }
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            }
        })
    }

    /**
     * The same handler serves full and paged loads, so it stops both the refresh and the load-more
     * indicators.
     */
    fun handleError(error: Throwable) {
        isUpdatingUser = false
        dialogService.hideBusyAnimation()
        swiperefresh.finishRefresh()
        swiperefresh.finishLoadmore()
        warnError()
    }

    /**
     * Does nothing when no user profile is stored.
     */
    fun getRecordedVideos(showProgress: Boolean, filter: String? = null) {
        userService.getUserProfile()?.let { callGetRecordVideoApi(it, showProgress, filter) }
    }

    fun callGetRecordVideoApi(userProfile: UserProfile, showProgress: Boolean, filter: String? = null) {
        if (showProgress) {
            dialogService.showBusyAnimation()
        }

        val mUserSession = UserSessionUtils.getUserSession()
        // The request runs on the IO scheduler, and the handlers run on the main thread so they
        // can update views.
        mCompositeDisposable?.add(retrofitRequestInterface.getRecordedVideo(userProfile.sToken, userProfile.nUserID, mUserSession.nPlatform, mUserSession.sDeviceID, mUserSession.sVersion, RecordedVideoRequest(filter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<Response<GetRecordedVideoResponse>> { this.handleGetRecordVideoResponse(it) }, Consumer<Throwable> { this.handleError(it) }))
    }

    private fun handleGetRecordVideoResponse(response: Response<GetRecordedVideoResponse>) {
        val recordedVideoResponse = response.body()

        // The refresh indicator is stopped before branching, so it ends whatever code comes back.
        swiperefresh.finishRefresh()

        when (response.code()) {
            200 -> {
                dialogService.hideBusyAnimation()

                val cookieHashMap = HashMap<String, String>()
                // Each Set-Cookie value is split at its first "=" and cut at its first ";" or at
                // the end of the string. For example, "sid=abc; Path=/" gives key "sid" and value
                // "abc". A later cookie with the same name overwrites an earlier one, and a value
                // with no "=" makes substring throw.
                response.headers().values("Set-Cookie").mapIndexed { _, s ->
                    val cookieStartIndex = s.indexOf("=")
                    // a cookie without attributes has no ";"
                    val cookieEndIndex = s.indexOf(";").let { if (it < 0) s.length else it }
                    val cookieKey = s.substring(0, cookieStartIndex)
                    val cookieValue = s.substring(cookieStartIndex + 1, cookieEndIndex)
                    cookieHashMap.put(cookieKey, cookieValue)
                }

                // The list and cookies are replaced only when the body holds a list, so a 200
                // without one keeps the old items.
                if (recordedVideoResponse?.recordedVideoModelList != null) {
                    recordVideoRecyclerAdapter.clearList()
                    recordVideoRecyclerAdapter.addList(recordedVideoResponse.recordedVideoModelList)
                    runLayoutAnimation(rlRecordVideo, mSelectedItemModel!!)

                    recordVideoRecyclerAdapter.addCookie(cookieHashMap)
                } else {
                    Log.e("HomeFragment", "recordedVideoResponse empty")
                    warnError()
                }

            }
            // A 201 is treated as a server message shown to the user, not as data.
            201 -> {
                dialogService.hideBusyAnimation()

                if (recordedVideoResponse != null && recordedVideoResponse.sMessage != null) {
                    val title = recordedVideoResponse?.sTitle ?: getString(R.string.default_error_title)
                    val message = recordedVideoResponse?.sMessage
                    val buttontext = getString(R.string.ok_text)

                    dialogService.showWarning(title, message!!, buttontext)
                } else {
                    Log.e("HomeFragment", "get recorded video message was empty")
                    warnError()
                }
            }

            500 -> {
                dialogService.hideBusyAnimation()

                try {
                    val eCode = ResponseUtils.getErrorCode(response.errorBody())
                    val errorMessage = ResponseUtils.getErrorMessage(response.errorBody())
                    val mUserProfile = userService.getUserProfile()


                    // An invalid token or a missing local profile removes the stored profile; the
                    // server's message is shown only when it is present.
                    if (eCode == "invalid_token" || mUserProfile == null) {
                        userService.deleteUserProfile()
                        if (errorMessage != null) {
                            dialogService.showWarning(message = errorMessage)
                        }
                    } else {
                        Log.e("HomeFragment", "error while getting recorded video")
                        warnError()
                    }
                } catch (er: Exception) {
                    Log.e("HomeFragment", "encountered exception while getting recorded video " + er.localizedMessage)
                    warnError()
                }

            }
            else -> {
                dialogService.hideBusyAnimation()
                Log.e("HomeFragment", "encountered unknown error when getting video")
                warnError()
            }
        }
    }

    /**
     * The request sends the last shown video ID and the filter, and the result is appended by
     * handleGetRecordVideoRefreshResponse.
     */
    fun callGetRecordVideoRefreshApi(userProfile: UserProfile, lastRecordedVideoID: Int, showProgress: Boolean, filter: String? = null) {
        if (showProgress) {
            dialogService.showBusyAnimation()
        }

        val getRecordedVideoRefreshRequest = RefreshRecordedVideoRequest(lastRecordedVideoID, filter)
        val mUserSession = UserSessionUtils.getUserSession()
        mCompositeDisposable?.add(retrofitRequestInterface.getRecordedVideoRefresh(userProfile.sToken, userProfile.nUserID, mUserSession.nPlatform, mUserSession.sDeviceID, mUserSession.sVersion, getRecordedVideoRefreshRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<Response<GetRecordedVideoResponse>> { this.handleGetRecordVideoRefreshResponse(it) }, Consumer<Throwable> { this.handleError(it) }))
    }

    private fun handleGetRecordVideoRefreshResponse(response: Response<GetRecordedVideoResponse>) {

        val getRecordeVideoResponse = response.body()

        // Both indicators are stopped, because this response can end either a pull to refresh or a
        // load-more.
        swiperefresh.finishRefresh()
        swiperefresh.finishLoadmore()

        when (response.code()) {
            200 -> {
                dialogService.hideBusyAnimation()
                if (getRecordeVideoResponse?.recordedVideoModelList != null) {
                    // Appends to the existing list without clearing it, which is what lets
                    // load-more pages add up.
                    recordVideoRecyclerAdapter.addList(getRecordeVideoResponse.recordedVideoModelList)
                    runLayoutAnimation(rlRecordVideo, mSelectedItemModel!!)
                } else {
                    Log.e("HomeFragment", "recorded video response was empty")
                    warnError()
                }
            }

            201 -> {
                dialogService.hideBusyAnimation()

                if (getRecordeVideoResponse != null && getRecordeVideoResponse.sMessage != null) {
                    val title = getRecordeVideoResponse.sTitle ?: getString(R.string.default_error_title)
                    val message = getRecordeVideoResponse.sMessage
                    val buttontext = getString(R.string.ok_text)

                    dialogService.showWarning(title, message!!, buttontext)
                } else {
                    warnError()
                }
            }
            500 -> {
                dialogService.hideBusyAnimation()

                try {
                    val eCode = ResponseUtils.getErrorCode(response.errorBody())
                    val errorMessage = ResponseUtils.getErrorMessage(response.errorBody())
                    val mUserProfile = userService.getUserProfile()

                    if (eCode == "invalid_token" || mUserProfile == null) {
                        userService.deleteUserProfile()
                        if (errorMessage != null) {
                            dialogService.showWarning(message = errorMessage)
                        }
                    } else {
                        Log.e("HomeFragment", "encountered error while getting recorded video")
                        warnError()
                    }
                } catch (er: Exception) {
                    Log.e("HomeFragment", "encountered exception while getting recorded video " + er.localizedMessage)
                    warnError()
                }

            }
            else -> {
                warnError()

            }
        }
    }

    private fun warnError() {
        dialogService.showGenericServerWarning()
    }

    /**
     * Replaces the first item whose ID matches the deleted one with the replacement, at the same
     * position. For example, with IDs [7, 5, 3] and a deleted ID of 5, index 1 is swapped. The
     * non-local return leaves forEach right after changing the list, so iteration never continues
     * over the modified list. When nothing matches, the list is left unchanged.
     */
    fun gotoRecordedVideoActivity(replaceRecordedVideoModel: RecordedVideoModel, deletedRecordedVideoModel: RecordedVideoModel) {
        var i = 0
        recordVideoRecyclerAdapter.adapterRecordedVideoModelList.forEach {
            if (it.nRecordedVideoID == deletedRecordedVideoModel.nRecordedVideoID) {
                recordVideoRecyclerAdapter.adapterRecordedVideoModelList.removeAt(i)
                recordVideoRecyclerAdapter.adapterRecordedVideoModelList.add(i, replaceRecordedVideoModel)
                recordVideoRecyclerAdapter.refreshAdapter()
                runLayoutAnimation(rlRecordVideo, mSelectedItemModel!!)
                return
            }
            i = i + 1
        }
    }

    private fun createFooterView(): View {
        // Inflating with a null parent means the root layout parameters from the XML are not
        // applied.
        val view = LayoutInflater.from(swiperefresh.context).inflate(R.layout.layout_footer, null)
        footerProgressBar = view.findViewById(R.id.footer_pb_view)
        // The MULTIPLY filter tints the spinner drawable black.
        footerProgressBar!!.indeterminateDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY)
        footerImageView = view.findViewById(R.id.footer_image_view)
        footerTextView = view.findViewById(R.id.footer_text_view)

        footerProgressBar!!.visibility = View.GONE
        footerImageView!!.visibility = View.VISIBLE
        footerImageView!!.setImageResource(R.drawable.ic_arrowdown)

        footerTextView!!.text = "load more"

        return view
    }

    /*
     * Here is the place where you can let the magic begin. Add
     * as many view animation descriptions in this array as you
     * want.
     */
    private fun getAnimationItems(): Array<AnimationItemModel> {
        // setUserInterface reads index 0, so this array must keep at least one entry.
        return arrayOf(
                AnimationItemModel("Slide from bottom",
                        R.anim.layout_animation_from_bottom))
    }

    private fun runLayoutAnimation(recyclerView: RecyclerView, itemModel: AnimationItemModel) {

        val context = recyclerView.context

        // A new controller is loaded on each run.
        val controller = AnimationUtils.loadLayoutAnimation(context, itemModel.resourceId)

        recyclerView.layoutAnimation = controller
        // The adapter is notified before the animation is scheduled, so the re-laid-out items play
        // the animation on the next layout pass.
        recyclerView.adapter?.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The branch checks resultCode, not requestCode. Both extras must be present, because a
        // null intent or a missing extra makes the cast throw.
        if (resultCode == ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY) {
            val replaceRecordedVideoModel = data?.getSerializableExtra("Replace_Record_Video") as RecordedVideoModel
            val deletedRecordedVideoModel = data.getSerializableExtra("Delete_Record_Video") as RecordedVideoModel
            gotoRecordedVideoActivity(replaceRecordedVideoModel, deletedRecordedVideoModel)
        }
    }

    /**
     * Runs the first full load with the busy animation and no filter.
     */
    private fun callHomePageContentApi() {
        getRecordedVideos(true)
    }

    override fun onDetach() {
        super.onDetach()

        // Removes the socket listener registered in setSocketListener once the fragment leaves its
        // activity.
        SocketManager.offLiveSessionListener()
    }


}
