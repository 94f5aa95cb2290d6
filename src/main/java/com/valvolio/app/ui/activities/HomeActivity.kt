/*
 * Runs the main screen: a navigation drawer, a bottom navigation bar that swaps fragments into one
 * container, and a camera button that starts the broadcast flow. Taps from the drawer and from the
 * camera button go through PublishSubjects throttled to 500 ms before they are handled. Retrofit
 * calls run on the io scheduler, deliver their responses on the main thread, and are added to
 * mCompositeDisposable, which onDestroy clears. The fragmentOpen field records which tab is shown
 * and drives the camera button's visibility, the back-button path and the slide direction of each
 * fragment change. The live, recorded and event flows share liveSessionModel, recordedVideoModel,
 * eventDetailModel, cookieHashmap and isLiveSession, which are set before the later dialogs,
 * permission callbacks and event access calls read them.
 */
package com.valvolio.app.ui.activities

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.valvolio.app.BuildConfig
import com.valvolio.app.R
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.LocationTrack
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.helper.animationhelper.TadaNotificationAnimator
import com.valvolio.app.helper.animationhelper.TransitionHelper
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.models.EventAccessLocationRequest
import com.valvolio.app.models.EventDetailModel
import com.valvolio.app.models.GetHelpUrlResponse
import com.valvolio.app.models.GetServerAssetRequest
import com.valvolio.app.models.GetSubscriptionPaywallConfigRequest
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.LogoutRequest
import com.valvolio.app.models.LogoutResponse
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.ServerAssetResponse
import com.valvolio.app.models.SubscriptionPaywallConfigResponse
import com.valvolio.app.models.UpdateGetUserRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.UserSessionModel
import com.valvolio.app.models.ValidateAudienceRequest
import com.valvolio.app.models.ValidateAudienceResponse
import com.valvolio.app.models.ValidateBroadCastResponse
import com.valvolio.app.models.ValidateBroadcastModel
import com.valvolio.app.models.ValidateBroadcastRequest
import com.valvolio.app.models.VideoValidateRequest
import com.valvolio.app.ui.dialogs.CategoriesDialog
import com.valvolio.app.ui.dialogs.EventTicketDialog
import com.valvolio.app.ui.dialogs.PaidStreamDialog
import com.valvolio.app.ui.fragments.AutographListFragment
import com.valvolio.app.ui.fragments.CommunityFragment
import com.valvolio.app.ui.fragments.EventFragment
import com.valvolio.app.ui.fragments.HomeFragment
import com.valvolio.app.ui.fragments.OnDemandFragment
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.NetworkUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.ResponseUtils
import com.valvolio.app.utils.SettingsHelper
import com.valvolio.app.utils.UserSessionUtils

import io.branch.referral.Branch

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_home.view.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import retrofit2.Response

/**
 * Every response handler in this class updates views or dialogs directly. Each Retrofit chain
 * calls observeOn(AndroidSchedulers.mainThread()) before subscribing so that this work happens on
 * the UI thread.
 */
class HomeActivity : BaseActivity() {

    /**
     * Set by callVideoValidateApi and read later, when an event ticket dialog or an event access
     * call opens PlayRecordedVideoActivity. It must therefore hold the video the user last tried
     * to play, and it stays null until a video has gone through validation.
     */
    var recordedVideoModel:RecordedVideoModel ?=null
    /**
     * Set by showLocationRequestDialog when the user agrees to share location.
     * callEventAccessViaLocationApi reads it after the permission prompt or the location lookup
     * returns, and it sends nothing while this field is null.
     */
    var eventDetailModel: EventDetailModel?=null
    /**
     * Request code passed to requestPermissions for both location permissions.
     * onRequestPermissionsResult acts only on this code and ignores results for any other request
     * code.
     */
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 100
    /**
     * Receives drawer item taps. setupMenu subscribes with throttleFirst, so several taps within
     * 500 ms open only one screen.
     */
    private val menuItemClick: PublishSubject<MenuItem> = PublishSubject.create()
    /**
     * Each onNext starts the broadcast validation flow, and the emitted Int is ignored. Both the
     * camera button and the GOTO_GUEST_PHONENUMBER result with FromWhere LIVEBROADCAST feed it, so
     * both paths share the same throttle.
     */
    private val broadcastActivityPublisher : PublishSubject<Int> = PublishSubject.create()

    /**
     * Holds the subscription to the Branch session setup started in onCreate. It is kept apart
     * from mCompositeDisposable.
     */
    private var generalDisposable: Disposable? = null

    /**
     * Kept as a field so onDestroy can unregister the same instance. SharedPreferences holds
     * registered listeners only weakly, so this field reference is what keeps the listener alive
     * while the activity exists.
     */
    private lateinit var prefChangeListener: SharedPreferences.OnSharedPreferenceChangeListener

    private var homeFragment = HomeFragment()
    /**
     * Cookie values that travel with a recorded video. callVideoValidateApi replaces the map, and
     * every path that opens PlayRecordedVideoActivity forwards it as the Cookie_Values extra.
     */
    var cookieHashmap = HashMap<String,String>()
    /**
     * Badge view inflated by addPremiumBadgeView. Because it is lateinit, reading it before that
     * method has run throws UninitializedPropertyAccessException.
     */
    private lateinit var notificationBadge : View

    /**
     * Names the fragment currently in ll_home_container. Each constant carries the tag used when
     * that fragment is placed with replace, except Autograph, whose switch method passes its own
     * tag string "AutographListFragment".
     */
    enum class FragmentOpen(private val fragment: String) {
        Home("homeFragment"),
        OnDemand("onDemandFragment"),
        Autograph("autographFragment"),
        Event("eventsFragment"),
        Community("communityFragment");
        fun getFragment(): String {
            return fragment
        }
    }

    /**
     * Starts at Home. Every open and switch method sets it right after committing its transaction,
     * and the is...Visible checks read only this field, so it must change together with the
     * fragment transaction.
     */
    private var fragmentOpen = FragmentOpen.Home

    /**
     * Set by validateAudience before its API call is made. The event ticket dialog,
     * callEventAccessApi and the location-based flow open LiveSessionAudienceActivity with this
     * value.
     */
    var liveSessionModel: LiveSessionModel ?=null

    /**
     * Chooses which player the event flows open afterwards. validateAudience sets it to true and
     * callVideoValidateApi sets it to false, so whichever of the two ran last decides.
     */
    var isLiveSession = false
    /**
     * Returns the drawer layout from activity_home as this screen's root view.
     */
    override fun getRootView(): View = dl_home_root

    /**
     * setContentView must run first, because the synthetic accessors used below (nav_view,
     * fab_camera, bottom_nav) look up views in the inflated layout, and every setup call after it
     * touches them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // Runs the Branch session setup on the io scheduler. If the init callback has not fired
        // within 30000 ms (30 s), the timeout ends the stream with an error.
        generalDisposable = initBranch()
                .subscribeOn(Schedulers.io())
                .timeout(30000,TimeUnit.MILLISECONDS)
                .subscribe { }

        // For a signed-in profile this can already open the home fragment, request the welcome
        // asset or launch the paywall, all before the bottom bar listener is attached.
        checkUserhasSubscriberPermission()
        setupMenu()

        // Fills the drawer header from the stored profile, so the name, avatar and star count are
        // correct before the user first opens the drawer.
        updateDrawerHeader()

        // Subscribes the camera-button stream and sets the button's initial visibility for the tab
        // that is currently shown.
        setupBroadcastActivity()

        setupBottomNav()

        // The button pushes into broadcastActivityPublisher instead of calling the API itself, so
        // its taps are throttled like every other broadcast trigger.
        fab_camera.setOnClickListener {
            broadcastActivityPublisher.onNext(0)
        }

        /** Registering for SharedPreferenceChangeListener */
        prefChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences: SharedPreferences, key: String? ->
                    when (key) {
                        "userprofile_object" -> {
                            // Refreshes the header whenever the profile stored under this key is
                            // rewritten, so the name, avatar and stars follow the stored profile
                            // without any other call.
                            updateDrawerHeader()
                        }
                        else -> {

                        }
                    }
                }
        // This must name the same preferences file that onDestroy uses, or the unregister call
        // will not find this listener.
        getSharedPreferences("unlocked_android_pref", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(prefChangeListener)


        // Logs the page visit and the app session once for each creation of this activity.
        UnlockedAnalytics.pageVisit(getString(R.string.analytics_home))
        UnlockedAnalytics.appSession()
        checkForNotificationClick()
        // Requests the Phenix SDK config. Both subscribe callbacks are empty, so this screen
        // discards the response and any error.
        getPhenixSdkConfig()
    }

    /**
     * Clearing mCompositeDisposable cancels every pending call this screen registered, so no
     * response handler runs against views that no longer exist.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCompositeDisposable.clear()
        // Detaches this screen from SocketManager's live-session listener.
        SocketManager.offLiveSessionListener()
        getSharedPreferences("unlocked_android_pref", Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(prefChangeListener)
    }

    /**
     * Wraps the Branch session start in a Single that succeeds with 0 once the init callback
     * fires. It succeeds whether or not Branch reported an error, so the caller's stream finishes
     * either way.
     */
    private fun initBranch(): Observable<Int>{
        return Single.create(SingleOnSubscribe<Int> { emitter ->

            var branch : Branch? = null

            // The prod flavour uses Branch.getInstance, and every other flavour uses
            // getAutoInstance with this activity as the context.
            if(BuildConfig.FLAVOR.equals("prod")) {
                branch = Branch.getInstance()
            }else {
                branch = Branch.getAutoInstance(this)
            }

            // Clears the Branch user session before the identity below is set on it.
            branch.resetUserSession()


            // With no stored profile the safe call yields null, and toString turns that into the
            // text "null", which is then set as the identity.
            branch.setIdentity(getUserService().getUserProfile()?.nUserID.toString())

            // Passes true and this activity to initSession. The callback logs either the referring
            // params or the error message under the BRANCH SDK tag.
            branch.initSession({ referringParams, error ->
                if (error == null) {
                    Log.i("BRANCH SDK", referringParams.toString())
                } else {
                    Log.i("BRANCH SDK", error.message)
                }
                // Success is emitted on both branches, so an init error still completes the Single
                // instead of leaving it pending until the timeout.
                emitter.onSuccess(0)
            },true,this)
        }).toObservable()
    }

    /**
     * The listener returns true so the item counts as selected, but it handles nothing itself and
     * only forwards the item into menuItemClick.
     */
    private fun setupMenu(){
        nav_view.setNavigationItemSelectedListener {
            menuItemClick.onNext(it)
            true
        }
        // A null tint list keeps the drawer icons in their own colours instead of tinting them
        // with the theme colour.
        nav_view.itemIconTintList = null
        // throttleFirst emits on the computation scheduler, so observeOn brings onNavSelect back
        // to the main thread. For example, taps at 0 ms and 300 ms produce one call, and a tap at
        // 600 ms produces a second.
        mCompositeDisposable.add(menuItemClick.throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            onNavSelect(it)
        })
    }

    /**
     * Like the other authenticated calls here, it sends the profile's token and user ID with the
     * session's platform, device ID and version. With no profile, the token and ID are sent as
     * null.
     */
    private fun getPhenixSdkConfig(){
        val userProfile = getUserService().getUserProfile()
        val userSession = UserSessionUtils.getUserSession()
        mCompositeDisposable.add(getRetrofitClient().getPhenixSdkConfig(userProfile?.sToken,userProfile?.nUserID,userSession.nPlatform,
                userSession.sDeviceID, userSession.sVersion).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({ }, { }))
    }

    /**
     * Sets the camera button's visibility first, then subscribes the throttled broadcast stream
     * for the rest of the activity's life.
     */
    private fun setupBroadcastActivity(){

        setUpFloatingActionButton()

        // Each emission that passes the throttle takes one of two paths. A moniker-generated
        // username goes to the phone number screen first; any other profile goes straight to
        // validateBroadcast.
        mCompositeDisposable.add(broadcastActivityPublisher.throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {

           if(getUserService().isMonikerGeneratedUsername()){
               // FromWhere set to LIVEBROADCAST lets onActivityResult emit on this publisher again
               // once the phone number step returns, which resumes the flow.
               this@HomeActivity.startActivityForResult<MonikerPhoneNumberActivity>(ActivityCodes.GOTO_GUEST_PHONENUMBER, "FromWhere" to "LIVEBROADCAST")
           }else{
               val userProfile = getUserService().getUserProfile()

               // With no profile, no request is sent and no busy animation is shown.
               userProfile?.let {
                   val userSession = UserSessionUtils.getUserSession()
                   val validateBroadcastRequest = ValidateBroadcastRequest(userProfile.nUserID)
                   // The busy animation shown here is hidden by onValidateBroadcasterSuccess or by
                   // handleError, whichever ends the call.
                   dialogService.showBusyAnimation()
                   mCompositeDisposable.add(getRetrofitClient().validateBroadcast(it.sToken,
                           it.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion,
                           validateBroadcastRequest)
                           .observeOn(AndroidSchedulers.mainThread())
                           .subscribeOn(Schedulers.io()).subscribe(::onValidateBroadcasterSuccess, ::handleError))

               }
           }
        }
        )


    }


    private fun checkForNotificationClick(){
        intent.getStringExtra("clickFrom")
    }


    /**
     * Rebuilds the whole header from the stored profile on every call, so it can run repeatedly:
     * on drawer open, on a profile change, after logout and on each home refresh.
     */
    private fun updateDrawerHeader(){

        val userProfile = getUserService().getUserProfile()

       // A visitor is anyone with no profile or with a null or empty user name. For example, a
       // profile whose sUserName is "" counts as a visitor and sees the guest menu group and the
       // login button.
       var isVisitor = ((userProfile == null || userProfile.sUserName == null) || (userProfile?.sUserName?.isEmpty() ?: true))

        // The two groups are shown one at a time: guest actions for visitors, account actions for
        // everyone else.
        nav_view.menu.setGroupVisible(R.id.nav_group_actions_guest,isVisitor)

        nav_view.menu.setGroupVisible(R.id.nav_group_actions,!isVisitor)

        val headerView = nav_view.getHeaderView(0)

        val ivProfilePic = headerView.findViewById<ImageView>(R.id.iv_profilepic)

        val tvUsername = headerView.findViewById<TextView>(R.id.tv_username)

        val tvStars = headerView.findViewById<TextView>(R.id.tv_starscount)

        val btnLogin = headerView.findViewById<Button>(R.id.btn_login)

        // The listener is set again on every header refresh, and each call replaces the previous
        // one. The login result comes back under GOTO_LOGIN_ACTIVITY.
        btnLogin.setOnClickListener {
            startActivityForResult(Intent(this,LoginActivity::class.java),ActivityCodes.GOTO_LOGIN_ACTIVITY)
        }

        if(isVisitor){
            btnLogin.visibility = Button.VISIBLE
        }else{
            btnLogin.visibility = Button.GONE
        }

        // Without an avatar file name the request loads Uri.EMPTY. If that load fails, the error
        // request shows avatar_default.
        var profileImageUri = Uri.EMPTY

        if(userProfile?.sAvatarFileName != null){
            profileImageUri = Uri.parse(userProfile?.sAvatarFileName)
        }

        val default = ContextCompat.getDrawable(this,R.drawable.avatar_default)

        // skipMemoryCacheOf(true) means the avatar is not served from Glide's memory cache, so a
        // new image saved under the same URI is loaded again. The loader gif is shown while the
        // request is pending.
        Glide.with(this)
                .load(profileImageUri)
                .error(Glide.with(this).load(default))
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.centerCropTransform())
                .transition(GenericTransitionOptions.with(R.anim.fade_in))
                .into(ivProfilePic)


        // The Elvis operator falls back to "Guest" only when the profile or the name is null. An
        // empty name is shown as empty text.
        val userName : String ?= userProfile?.sUserName ?: "Guest"

        tvUsername.text = userName

        // Shows 0 stars when there is no profile or nStars is null.
        tvStars.text=  (userProfile?.nStars ?: 0).toString()


    }



    /**
     * Replaces the activity's intent, so later reads of intent see the extras from the newest
     * launch.
     */
    override fun onNewIntent(intent: Intent) {
         setIntent(intent)
    }

    /**
     * When the drawer is open, it closes the drawer and unchecks every drawer item, so no item
     * stays highlighted the next time the drawer opens. It then dispatches on the item ID.
     */
    private fun onNavSelect(item: MenuItem) {
       if(dl_home_root.isDrawerOpen(nav_view)){
           dl_home_root.closeDrawers()
           for (i in 0 until dl_home_root.nav_view.menu.size()){
               dl_home_root.nav_view.menu.getItem(i).isChecked = false
           }
       }
        when (item.itemId) {
            R.id.nav_sign_up -> {
                SettingsHelper.startRegistrationActivity(this)
            }
            R.id.nav_profile_edit -> {
                // Passes updateDrawerHeader as a function reference for SettingsHelper to call.
                SettingsHelper.startBioDialog(this, ::updateDrawerHeader)
            }
            R.id.nav_help -> {
                openHelp()
            }
            R.id.nav_notification_settings -> {
                SettingsHelper.startNotificationSettingsActivity(this)
            }
            R.id.nav_manage_squad -> {
                SettingsHelper.startFollowerListActivity(this)
            }
            // The member and guest share items both start the same share flow.
            R.id.nav_share, R.id.nav_share_guest -> {
                SettingsHelper.startShare(this)
            }
            R.id.nav_star_purchase -> {
                SettingsHelper.startStarPurchaseActivity(this)
            }
            R.id.nav_logout -> {
                // Goes through checkForLogout, so moniker-generated users confirm a phone number
                // before they log out.
                checkForLogout()
            }
            R.id.nav_terms_of_service -> {
                SettingsHelper.startTermsOfService(this)
            }
            R.id.nav_privacy_policy -> {
                SettingsHelper.startPrivacyPolicy(this)
            }
            R.id.nav_broadcastschedule ->{
                SettingsHelper.startBroadcastScheduleActivity(this)

            }
            else -> {
                // Items not listed above fall back to the default options-menu handling.
                super.onOptionsItemSelected(item)
            }
        }

    }

    /**
     * Moniker-generated users are sent to the phone number screen with FromWhere set to LOGOUT,
     * and onActivityResult calls logout when that screen returns. All other users log out
     * directly.
     */
    private fun checkForLogout(){
        if(getUserService().isMonikerGeneratedUsername()){
            this@HomeActivity.startActivityForResult<MonikerPhoneNumberActivity>(ActivityCodes.GOTO_GUEST_PHONENUMBER, "FromWhere" to "LOGOUT")
        }else{
            logout()
        }
    }

    /**
     * Does nothing without a stored profile. Otherwise the confirmation dialog comes first, and
     * connectivity is checked only after the user confirms, so the warning reflects the network
     * state at that moment.
     */
    private fun logout(){
        val userProfile = getUserService().getUserProfile()
        if (userProfile != null) {
            dialogService.showLogoutDialog {
                // Connectivity is checked through the application's current context rather than
                // through this activity.
                if(NetworkUtils.isNetworkConnected(UnlockedApplication.getInstance().currentContext)) {
                    dialogService.showBusyAnimation()
                    val logoutRequest = LogoutRequest(userProfile.nUserID)
                    val userSession = UserSessionUtils.getUserSession()
                    // The busy animation shown just before is hidden by onLogoutSuccess or by
                    // handleError.
                    mCompositeDisposable.add(getRetrofitClient().logout(userProfile.sToken, userProfile.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion,logoutRequest)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(::onLogoutSuccess, ::handleError))
                }else{
                    dialogService.showWarning(message =getString(R.string.internet_connection_error))

                }
            }
        }
    }




    /**
     * Handles the Response of the API call to logout the user from the app
     */
    fun onLogoutSuccess(response: Response<LogoutResponse>){
        // The body is read before the status switch. Retrofit gives a null body for non-2xx codes,
        // so the 201 and else branches must cope with a null body.
        val logoutResponse = response.body()
        dialogService.hideBusyAnimation()
        // Retrofit treats both 200 and 201 as success. Here 201 means a body that carries a title
        // and a message to show, not a completed logout.
        when(response.code()){
            200->{
                if(logoutResponse != null) {
                    // The logout response carries a replacement profile, which is saved over the
                    // signed-in one. A 200 without that profile is treated as a server error, and
                    // the screen stays as it was.
                    val userProfile = logoutResponse.userProfile
                    if (userProfile != null) {
                        getUserService().saveUserProfile(userProfile)
                        dl_home_root.closeDrawers()
                        updateDrawerHeader()
                        Snackbar.make(cl_home, "You have been successfully logged out", 3000).show()
                        // Hides the camera button at once. switchToCommunity then checks it again
                        // against the newly saved profile.
                        fab_camera.visibility = FloatingActionButton.GONE
                        switchToCommunity()

                    }else{
                        dialogService.showGenericServerWarning()
                    }
                }else{
                    dialogService.showGenericServerWarning()
                }
            }
            201->{
                if(logoutResponse?.sMessage != null){
                    // Uses the title "Ups!" when the server sends no title.
                    dialogService.showWarning(title = logoutResponse.sTitle?: "Ups!" ,message =logoutResponse.sMessage, positiveText = getString(R.string.ok_text))
                }else{
                    dialogService.showGenericServerWarning()
                }
            }
            else->{
                dialogService.showGenericServerWarning()
            }
        }

    }

    /**
     * Needs a stored profile and a network connection. Without a profile nothing happens; without
     * a connection a connection warning is shown.
     */
    private fun openHelp(){
        val userProfile = getUserService().getUserProfile()
        if (userProfile != null) {
            val userSession = UserSessionUtils.getUserSession()
            if(NetworkUtils.isNetworkConnected(UnlockedApplication.getInstance().currentContext)){
                dialogService.showBusyAnimation()
                mCompositeDisposable.add(getRetrofitClient().getHelpUrl(userProfile.sToken, userProfile.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(::onGetHelpUrlSuccess, ::handleError))
            }else{
                dialogService.showWarning(message =getString(R.string.internet_connection_error))
            }
        }
    }

    /**
     * Handles the Response of the API call to Get the help Url from server
     */
    private fun onGetHelpUrlSuccess(response: Response<GetHelpUrlResponse>){
        val getHelpUrlResponse = response.body()
        dialogService.hideBusyAnimation()
        when(response.code()){
            200->{
                // Both the body and its helpUrl must be present before the page URL is handed to
                // SettingsHelper.startHelp. Otherwise the generic warning is shown.
                if(getHelpUrlResponse != null && getHelpUrlResponse.helpUrl != null){
                    SettingsHelper.startHelp(this,getHelpUrlResponse.helpUrl.helpPageUrl)
                }else{
                    dialogService.showGenericServerWarning()
                }
            }
            201->{
                if(getHelpUrlResponse != null && getHelpUrlResponse.sMessage != null){
                    // A 201 with a message shows that message, using help_error_title when no
                    // title came back. A 201 without a message, or any other code, shows the
                    // generic warning.
                    dialogService.showWarning(title = getHelpUrlResponse.sTitle?: getString(R.string.help_error_title) ,message =getHelpUrlResponse.sMessage, positiveText = getString(R.string.ok_text))
                }else{
                    warnError()
                }
            }
            else->{
                warnError()
            }
        }
    }

    /**
     * Fetches the subscription paywall configuration for the given broadcast ID, which may be
     * null. Failures are ignored by the empty error callback.
     */
    private fun getPaywallConfig(broadCastId: Int?){
        var getSubscriptionPaywallConfigRequest = GetSubscriptionPaywallConfigRequest(broadCastId)
        mCompositeDisposable.add(getRetrofitClient().getSubscriptionPaywallConfig(getSubscriptionPaywallConfigRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(::onGetPaywallConfig, { }))
    }

    /**
     * Only a 200 with a body updates the cached paywall config. Every other outcome leaves the
     * previously saved config unchanged.
     */
    private fun onGetPaywallConfig(response: Response<SubscriptionPaywallConfigResponse>){
        when(response.code()){
            200->{
                response.body()?.let {
                    PreferencesUtils.savePaywallConfig(it.subscriptionPaywallConfig)
                }
            }
            else->{

            }
        }
    }

    /**
     * Requests the asset named "welcome-image" for the given broadcast ID.
     * checkUserhasSubscriberPermission passes 0.
     */
    private fun getWelcomeImageAsset(broadCastId: Int){
        val getServerAssetRequest = GetServerAssetRequest(broadCastId,"welcome-image")
        mCompositeDisposable.add(getRetrofitClient().getServerAsset(getServerAssetRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(::onGetWelcomeAsset, { }))
    }

    /**
     * Saves the asset before opening the welcome screen. A non-200 code, a null body or a failed
     * call skips the welcome screen without any message.
     */
    private fun onGetWelcomeAsset(response: Response<ServerAssetResponse>){
        when(response.code()){
            200->{
                response.body()?.let {
                    PreferencesUtils.saveServerAsset(it.serverAsset)
                    startActivityForResult<UnlockedWelcomeActivity>(ActivityCodes.GOTO_WELCOME_SCREEN)
                }
            }
            else->{

            }
        }
    }

    // TO setup the bottom navigation
    private fun setupBottomNav() {
        // Every handled tab returns true, so the bar marks that tab as selected. The Main Stage
        // tab may open the paywall instead of Home and still returns true.
        bottom_nav.setOnNavigationItemSelectedListener { it: MenuItem ->
            when (it.itemId) {
                R.id.action_mainstage -> {
                    checkForSubscriberOnTabClick()
                    true
                }
                R.id.action_autographs -> {
                    switchToOnAutograph()
                    true
                }
                R.id.action_ondemand -> {
                    switchToOnDemand()
                    true
                }
                R.id.action_events -> {
                    switchToEvents()
                    true
                }
                R.id.action_community -> {
                    // Clears the application's background flag before Community is shown.
                    UnlockedApplication.getInstance().setIsAppInBackground(false)
                    switchToCommunity()
                    true
                }
                else -> false
            }
        }
        // Applies the Lacc icon once during setup. Each switchTo method applies it again after its
        // fragment change.
        useLaccIcon()
    }

    /**
     * Opens the drawer and refreshes the header in the same step, so the drawer shows the latest
     * stored profile.
     */
    fun menuButtonClick(){
        dl_home_root.openDrawer(nav_view)
        updateDrawerHeader()
    }


    /**
     * The camera button shows only on the Community, Home or OnDemand tab, and only when the
     * profile has a non-null user name. The Autograph and Event tabs and guests hide it. Each open
     * and switch method calls this again after changing fragmentOpen.
     */
    fun setUpFloatingActionButton() {
        val userProfile = getUserService().getUserProfile()
        if ((isCommunityVisible() || isHomeVisible() || isOnDemandVisible()) && (userProfile?.sUserName != null)) {
            fab_camera.visibility = FloatingActionButton.VISIBLE
        } else {
            fab_camera.visibility = FloatingActionButton.GONE
        }
    }

    /**
     * A 200 with a broadcast model opens the broadcaster, either directly or through the category
     * picker. A 200 without a body or model only hides the busy animation.
     */
    fun onValidateBroadcasterSuccess(response: Response<ValidateBroadCastResponse>){
        val validateBroadCastResponse = response.body()

        when(response.code()){
            200 ->{
                dialogService.hideBusyAnimation()
                if(validateBroadCastResponse != null){
                     val broadcastModel = validateBroadCastResponse.validateBroadcastModel
                    if(broadcastModel != null){
                        // Null or empty categories skip the picker, and the broadcaster opens with
                        // a null category and isNormalUser set to false.
                        if(broadcastModel.categories == null || broadcastModel.categories.isEmpty()){
                            openBroadcastActivity(broadcastModel,null,false)
                        }else{
                            showCategoryDialog(broadcastModel)
                        }
                    }
                }
            }
            else ->{
                dialogService.hideBusyAnimation()
                // Status strings can be read only from a parsed body, which Retrofit provides for
                // 2xx codes such as 201. Non-2xx codes have a null body here and reach warnError.
                if(validateBroadCastResponse != null && validateBroadCastResponse.sBroadcastStatus != null){
                   if(validateBroadCastResponse.sBroadcastStatus == "tos_not_accepted") {
                       // tos_not_accepted opens the terms screen with the model's tosUrl, or with
                       // ApiConstants.BROADCAST_TERMS_URL when tosUrl is null. Its result is
                       // handled under GOTO_BROADCAST_TOS_ACTIVITY.
                       this@HomeActivity.startActivityForResult<BroadcastTermsOfServiceActivity>(ActivityCodes.GOTO_BROADCAST_TOS_ACTIVITY,"url" to (validateBroadCastResponse.validateBroadcastModel.tosUrl ?: ApiConstants.BROADCAST_TERMS_URL))
                    }else if(validateBroadCastResponse.sBroadcastStatus == "blocked" || validateBroadCastResponse.sBroadcastStatus == "not_verified"
                               || validateBroadCastResponse.sBroadcastStatus == "channel_running") {
                       // Any status other than the ones listed, or a listed status that arrives
                       // without a message, shows nothing.
                       if (validateBroadCastResponse.sMessage != null) {
                           dialogService.showWarning(title = validateBroadCastResponse.sTitle
                                   ?: getString(R.string.default_error_title), message = validateBroadCastResponse.sMessage, positiveText = getString(R.string.ok_text))
                       }
                   }
                }else{
                    warnError()
                }
            }
        }
    }

    /**
     * Choosing a category opens the broadcaster with that category ID and isNormalUser set to
     * true. When categories is null it opens directly with category 0.
     */
    private fun showCategoryDialog(validateBroadcastModel: ValidateBroadcastModel){
        if(validateBroadcastModel.categories != null){
            val dialog = CategoriesDialog(validateBroadcastModel.categories, object:CategoriesDialog.BroadcastCategories {
                override fun categoryItemClick(categoryId: Int) {
                    openBroadcastActivity(validateBroadcastModel,categoryId,true)
                }
            })
            dialog.show(supportFragmentManager, "categoryDialog")
        }else{
            openBroadcastActivity(validateBroadcastModel,0,false)
        }
    }

    /**
     * categoryId is null when the model had no categories (from onValidateBroadcasterSuccess) and
     * 0 when showCategoryDialog found categories null. It is a real ID only when chosen in the
     * picker.
     */
    fun openBroadcastActivity(validateBroadcastModel: ValidateBroadcastModel,categoryId:Int?,isNormalUser:Boolean){

        this@HomeActivity.startActivityForResult<LiveSessionBroadcastActivity>(ActivityCodes.GOTO_BROADCAST_ACTIVITY,
         "BroadCastModel" to (validateBroadcastModel),"Categoryid" to categoryId,"NormalUser" to isNormalUser)
    }

    /**
     * Shared onError for the calls that show a busy animation. The throwable is not inspected, so
     * every failure leads to the generic warning.
     */
    fun handleError(throwable: Throwable) {
        dialogService.hideBusyAnimation()
        warnError()
    }

    private fun warnError(){
        dialogService.showGenericServerWarning()
    }

    /**
     * Branches on resultCode, so what happens next depends on the code the child screen returned,
     * whichever request started it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(resultCode){
            ActivityCodes.GOTO_LOGIN_ACTIVITY -> {
                // A GOTO_LOGIN_ACTIVITY result launches the login screen again.
                startActivityForResult(Intent(this, LoginActivity::class.java), ActivityCodes.GOTO_LOGIN_ACTIVITY)
            }
            ActivityCodes.GOTO_HOME_ACTIVITY -> {
                // Reads Subscriber_Status as a Serializable cast to Boolean. When there is no data
                // intent, false is passed.
                homeRefreshOnActivityResult(if (data != null) data.getSerializableExtra("Subscriber_Status") as Boolean else false)
            }

            ActivityCodes.GOTO_USERLIST_ACTIVITY->{
                startActivityForResult(Intent(this,UserListActivity::class.java),ActivityCodes.GOTO_USERLIST_ACTIVITY)
            }
            ActivityCodes.GOTO_REGISTER_ACTIVITY->{
                // The scene-transition animation needs API 21 (Lollipop) or newer. Older devices
                // start the registration screen without it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityCompat.startActivityForResult(this, Intent(this, RegistrationActivity::class.java),ActivityCodes.GOTO_REGISTER_ACTIVITY,
                            ActivityOptionsCompat.makeSceneTransitionAnimation(this, *TransitionHelper.createSafeTransitionParticipants(this, true)).toBundle())
                }else{
                    startActivityForResult(Intent(this,RegistrationActivity::class.java),ActivityCodes.GOTO_REGISTER_ACTIVITY)
                }
            }
            ActivityCodes.GOTO_BROADCAST_TOS_ACTIVITY->{
                // Continues the broadcast flow after the terms step, using the model returned in
                // the ValidateBroadCastModel extra.
                showCategoryDialog(data?.getSerializableExtra("ValidateBroadCastModel") as ValidateBroadcastModel)
            }
            // Refreshes Home, then sends the device details through updateUser. A 200 response
            // from that call runs checkUserhasSubscriberPermission again.
            ActivityCodes.GOTO_HOME_GUEST_AND_NEWUSER->{
                homeRefreshOnActivityResult(false)
                val userSession = UserSessionUtils.getUserSession()
                val userProfile = getUserService().getUserProfile()
                if(userProfile != null){
                    callUpdateGetUserApi(userSession,userProfile)
                }
            }

            // Handles result code 602, the same number this file passes as the request code when
            // it starts SubscriptionPaywallActivity. OnBack_Press takes priority over
            // Subscribe_Success.
            602 ->{
                if(data != null){
                    val subscribeSuccess = data.getBooleanExtra("Subscribe_Success",false)
                    if(data.getBooleanExtra("OnBack_Press",false)){
                        if(!isCommunityVisible()){
                            homeRefreshOnActivityResult(false)
                        }else{
                            // Only re-checks the Community item, because the bar may have
                            // highlighted Main Stage when that tab's tap opened the paywall.
                            bottom_nav.menu.findItem(R.id.action_community).isChecked = true
                        }
                    }else if(subscribeSuccess){
                        homeRefreshOnActivityResult(true)
                    }else {
                        homeRefreshOnActivityResult(false)
                    }
                }else {
                  homeRefreshOnActivityResult(false)
                }
            }
            // The phone number screen returns FromWhere, which selects between resuming the
            // broadcast flow and logging out. A missing extra does nothing.
            ActivityCodes.GOTO_GUEST_PHONENUMBER->{
                if(data != null){
                    var userClickFrom = data.getStringExtra("FromWhere")
                    if(userClickFrom != null){
                        when(userClickFrom){
                           "LIVEBROADCAST"->{
                                // Emitting again passes through the same 500 ms throttle as a
                                // camera-button tap.
                                broadcastActivityPublisher.onNext(0)
                            }
                           "LOGOUT" ->{
                               logout()
                           }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every call opens a new HomeFragment, closes the drawer, and refreshes the header and the
     * camera button.
     */
    fun homeRefreshOnActivityResult(isSubscriber : Boolean){
        openHomeFragment()
        dl_home_root.closeDrawers()
        updateDrawerHeader()
        setUpFloatingActionButton()
    }

    /**
     * Back closes the drawer first. Away from Home, subscribers return to Home and non-subscribers
     * go to Community; a non-subscriber already on Community leaves normally. On Home, back also
     * leaves normally. With no profile and not on Home, back does nothing.
     */
    override fun onBackPressed() {
        val userProfile = getUserService().getUserProfile()
        if(dl_home_root.isDrawerOpen(nav_view)){
            dl_home_root.closeDrawers()
        } else if (!isHomeVisible()){
            if(userProfile != null){
                if(userProfile.bSubscriber){
                    val menuHome = bottom_nav.menu.findItem(R.id.action_mainstage)
                    menuHome.isChecked = true
                    switchToHome()
                }else if(!isCommunityVisible()){
                    val menuCommunity = bottom_nav.menu.findItem(R.id.action_community)
                    menuCommunity.isChecked = true
                    switchToCommunity()
                }else{
                    super.onBackPressed()
                }
            }
        }else{
            super.onBackPressed()
        }


    }

    /**
     * Reaches into the bottom bar's internal views: child 0 is the menu view, and its child 1 is
     * the second tab item, which receives the badge and the tada animation.
     */
    private fun addPremiumBadgeView() {
        val bottomNavigationMenuView = bottom_nav.getChildAt(0) as BottomNavigationMenuView
        val bottomNavigationItemView =  bottomNavigationMenuView.getChildAt(1) as BottomNavigationItemView
        // attachToRoot is false, so inflate returns the badge itself. The badge is then added to
        // the tab item rather than to the menu view passed as parent.
        notificationBadge = LayoutInflater.from(this).inflate(R.layout.premium_badge_view, bottomNavigationMenuView,false)
        bottomNavigationItemView.addView(notificationBadge)
        setItemTadaAnimation(notificationBadge)
    }

    /**
     * Returns early only when tweaks exist and bLaccHacks is false, so with no stored tweaks the
     * icon is still replaced. Child 3 of the menu view is the fourth tab item.
     */
    private fun useLaccIcon(){
        val userTweaks = getUserTweakService().getUserTweaks()
        if(userTweaks != null && !userTweaks.bLaccHacks){
            return
        }
        val bottomNavigationMenuView = bottom_nav.getChildAt(0) as BottomNavigationMenuView
        val laccMenuView = bottomNavigationMenuView.getChildAt(3) as BottomNavigationItemView
        // setIconSize takes a pixel value, so this sets the icon to 140 px in width and height.
        laccMenuView.setIconSize(140)
        laccMenuView.setIconTintList(null)
        laccMenuView.setIcon(ContextCompat.getDrawable(this,R.drawable.lacc_avatar_moved))
        // An empty title and an unchecked state make the tab show only the avatar drawable. The
        // null tint list above keeps the drawable's own colours.
        laccMenuView.setTitle("")
        laccMenuView.setChecked(false)
    }

    /**
     * Starts the tada animation on the given view with a 2000 ms duration and no start delay. All
     * four listener callbacks are empty.
     */
    private fun setItemTadaAnimation(view: View) {
        TadaNotificationAnimator().setTarget(view)
                .setDuration(2000)
                .setRepeatMode(ValueAnimator.INFINITE)
                .setRepeatTimes(3)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setStartDelay(0)
        .addAnimatorListener(object :
                Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        }).start()
    }

    /**
     * A redirect URI skips validation and opens the link with ACTION_VIEW. Otherwise the session
     * is stored in liveSessionModel and isLiveSession is set, so later event, paywall and ticket
     * steps open the live player. Without a profile no request is sent.
     */
    fun validateAudience(liveSessionModel: LiveSessionModel){
        if(liveSessionModel.sRedirectUri!=null){
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(liveSessionModel.sRedirectUri))
            startActivity(browserIntent)
        }else{
            isLiveSession=true
            val userProfile = getUserService().getUserProfile()
            this.liveSessionModel=liveSessionModel

            if (userProfile != null) {
                val userSession = UserSessionUtils.getUserSession()
                val accessAudienceRequest=ValidateAudienceRequest(userProfile.nUserID, liveSessionModel.nBroadcasterID,liveSessionModel.nBroadcastSessionID)

                // Response handling runs in doOnNext on the main thread, and the subscribe
                // callbacks are empty, so errors are handled only by doOnError's generic warning.
                mCompositeDisposable.add(getRetrofitClient().validateAudienceApi(userProfile.sToken,
                        userProfile.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion,accessAudienceRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).doOnNext {response ->
                            dialogService.hideBusyAnimation()

                            val gson = Gson()

                            // A 200 here does not grant access. The body's code field chooses
                            // between the paywall, the special-event prompt, the paid stream
                            // dialog and a warning; 201 is the status that lets the user in.
                            when(response.code()){
                                200->{
                                    response.body()?.let { responseBody ->
                                        val code = responseBody.get("code")?.asString
                                        val title = responseBody.get("title")?.asString
                                        val message = responseBody.get("message")?.asString
                                        val data = responseBody.getAsJsonObject("data")

                                        when(code){
                                            "paywall" ->{
                                                // Opens the paywall with the number 602 and the
                                                // broadcast session ID, so its result reaches the
                                                // 602 branch of onActivityResult when the paywall
                                                // returns that code.
                                                this.startActivityForResult<SubscriptionPaywallActivity>(
                                                        602,"Broadcaster_sessionID" to  liveSessionModel.nBroadcastSessionID)
                                            }
                                            "special-event" ->{
                                                // Gson maps the data object onto EventDetailModel. A
                                                // null data object gives null, and the attend dialog
                                                // is then skipped.
                                                val eventData = gson.fromJson(data,EventDetailModel::class.java)
                                                eventData?.let{
                                                    showAttendEventConfirmDialog(eventData)
                                                }
                                            }

                                            "non-subscriber" ->{
                                                showPaidStreamDialog(liveSessionModel)
                                            }

                                            else->{
                                                dialogService.showWarning(title = title?: "Oops!",
                                                        message = message?:"You don't have access to join this live!")
                                            }
                                        }

                                    }
                                }
                                201->{
                                    response.body()?.let {
                                        // The 201 body is parsed again into
                                        // ValidateAudienceResponse. A null sBlockedStatus means
                                        // access: the Phenix member session ID is copied onto the
                                        // session before the audience screen opens. Any blocked
                                        // status shows a warning with fallback texts instead.
                                        val validateAudienceResponse = gson.fromJson(it, ValidateAudienceResponse::class.java)
                                        validateAudienceResponse?.let {
                                            if (validateAudienceResponse.validateAudienceDataResponse.sBlockedStatus == null) {
                                                liveSessionModel.sPhenixMemberSessionID = validateAudienceResponse.validateAudienceDataResponse.phenixMemberSessionid
                                                this.startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveSessionModel)
                                            } else {
                                                dialogService.showWarning(title = validateAudienceResponse.sTitle ?: "Oops!", message = validateAudienceResponse.sMessage
                                                        ?: "You don't have access to join this live!", positiveText = getString(R.string.ok_text))
                                            }
                                        }
                                    }
                                }
                                else ->{
                                    // The error body can be read only once, so it is read into a
                                    // string before being parsed. Any parse failure shows the
                                    // generic warning.
                                    try {
                                        val responseBody = response.errorBody()?.string()

                                        val title = JsonParser().parse(responseBody).asJsonObject.get("title")?.asString
                                        // message uses get(...).asString without a safe call, so a
                                        // missing message throws and ends in the catch block.
                                        val message = JsonParser().parse(responseBody).asJsonObject.get("message").asString

                                        dialogService.showWarning(title = title?:"Oops!",
                                                message = message?:"You don't have access to join this live!")
                                    } catch (e: Exception) {
                                        warnError()
                                    }
                                }
                            }
                        }.doOnError { err ->
                            dialogService.showGenericServerWarning()
                        }.subscribe({ }, { }))
            }
        }
    }

    /**
     * Events that block location access show the ticket dialog, whose callback opens the live or
     * recorded player according to isLiveSession. Other events ask whether the user is attending:
     * onDismiss leads to the location prompt, and onCancel calls the access API without location.
     */
    fun showAttendEventConfirmDialog(eventDetailModel: EventDetailModel){
        if(eventDetailModel.bBlockLocationAccess){
            val eventTicketDialog =  EventTicketDialog(eventDetailModel,1, {
                if(isLiveSession){
                    this.startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveSessionModel)
                }else{
                    // Wraps the single recorded video in a list for the Record_Video_Data_List
                    // extra and forwards the cookies held in cookieHashmap.
                    this.startActivityForResult<PlayRecordedVideoActivity>(ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY, "Record_Video_Data_List" to arrayListOf(recordedVideoModel), "Cookie_Values" to cookieHashmap)

                }
            })
            eventTicketDialog.show(supportFragmentManager, "event_ticket")

        }else{
            dialogService.showMultiActionDialog(
                    title = "",
                    message = "Are you attending\n${eventDetailModel.sEventTitle}",
                    positiveLabel = "Yes",
                    negativeLabel = "No",
                    onDismiss = {
                        showLocationRequestDialog(eventDetailModel)
                    },
                    onCancel = {
                        callEventAccessApi(false,eventDetailModel)
                    }
            )

        }
    }

    /**
     * This and the four checks below each compare fragmentOpen with one constant. They reflect the
     * last open or switch call, not what the fragment manager actually holds.
     */
    private fun isHomeVisible(): Boolean {
        return when (fragmentOpen) {
            FragmentOpen.Home -> {
                true
            }
            else -> {
                false
            }
        }
    }

    private fun isOnDemandVisible(): Boolean {
        return when (fragmentOpen) {
            FragmentOpen.OnDemand -> {
                true
            }
            else -> {
                false
            }
        }
    }

    private fun isAutographVisible(): Boolean {
        return when (fragmentOpen) {
            FragmentOpen.Autograph -> {
                true
            }
            else -> {
                false
            }
        }
    }

    private fun isEventsVisible(): Boolean {
        return when (fragmentOpen) {
            FragmentOpen.Event -> {
                true
            }
            else -> {
                false
            }
        }
    }

    private fun isCommunityVisible(): Boolean {
        return when (fragmentOpen) {
            FragmentOpen.Community -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Unlike switchToHome, this sets no animation and does not re-apply the Lacc icon. It replaces
     * the container with a new HomeFragment even when Home is already showing.
     */
    private fun openHomeFragment(){
        var fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.ll_home_container, HomeFragment(),FragmentOpen.Home.getFragment())
        fragmentTransaction.commit()
        val menuHome = bottom_nav.menu.findItem(R.id.action_mainstage)
        menuHome.isChecked = true
        fragmentOpen = FragmentOpen.Home
        setUpFloatingActionButton()
    }

    /**
     * Same steps as openHomeFragment for the Community tab: no animation, new fragment, then the
     * menu check, the state change and the camera-button update.
     */
    private fun openCommunityFragment(){
        var fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.ll_home_container, CommunityFragment(),FragmentOpen.Community.getFragment())
        fragmentTransaction.commit()
        val menuCommunity = bottom_nav.menu.findItem(R.id.action_community)
        menuCommunity.isChecked = true
        fragmentOpen = FragmentOpen.Community
        setUpFloatingActionButton()
    }

    /**
     * Sets the forward enter and exit animations plus the pop pair. The new fragment slides in
     * from the left and the old one leaves to the right.
     */
    private fun animateFragmentToLeft(transaction: FragmentTransaction){
        transaction.setCustomAnimations(R.anim.enter_from_left,R.anim.exit_to_right,R.anim.enter_from_right,R.anim.exit_to_left)
    }

    /**
     * Mirror of animateFragmentToLeft: the new fragment slides in from the right and the old one
     * leaves to the left.
     */
    private fun animateFragmentToRight(transaction: FragmentTransaction){
        transaction.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right)
    }

    /**
     * Animates only when coming from another tab. Tapping Home again still replaces the fragment,
     * with no animation.
     */
    private fun switchToHome() {
        var fragmentTransaction = supportFragmentManager.beginTransaction()
        if (!isHomeVisible()) {
            animateFragmentToLeft(fragmentTransaction)
        }
        fragmentTransaction.replace(R.id.ll_home_container, HomeFragment(), FragmentOpen.Home.getFragment())
                .commit()
        fragmentOpen = FragmentOpen.Home
        val menuHome = bottom_nav.menu.findItem(R.id.action_mainstage)
        menuHome.isChecked = true
        setUpFloatingActionButton()
        useLaccIcon()
    }

    /**
     * Coming from Home slides right, and coming from any other tab slides left. Tapping OnDemand
     * again replaces it without animation.
     */
    private fun switchToOnDemand() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (!isOnDemandVisible() && isHomeVisible()) {
            animateFragmentToRight(fragmentTransaction)
        } else if(!isOnDemandVisible()) {
            animateFragmentToLeft(fragmentTransaction)
        }
        fragmentTransaction.replace(R.id.ll_home_container, OnDemandFragment(), FragmentOpen.OnDemand.getFragment())
                .commit()
        fragmentOpen = FragmentOpen.OnDemand
        val menuVideoFeed = bottom_nav.menu.findItem(R.id.action_ondemand)
        menuVideoFeed.isChecked = true
        setUpFloatingActionButton()
        useLaccIcon()
    }

    private fun switchToOnAutograph() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // For example, moving from OnDemand to Autograph slides right, and moving from Events or
        // Community to Autograph slides left.
        if (!isAutographVisible() && (isHomeVisible() || isOnDemandVisible())) {
            animateFragmentToRight(fragmentTransaction)
        } else if(!isAutographVisible()){
            animateFragmentToLeft(fragmentTransaction)
        }
        // Uses the tag "AutographListFragment" rather than the Autograph enum's tag.
        fragmentTransaction.replace(R.id.ll_home_container, AutographListFragment(), "AutographListFragment")
                .commit()
        fragmentOpen = FragmentOpen.Autograph
        val menuVideoFeed = bottom_nav.menu.findItem(R.id.action_autographs)
        menuVideoFeed.isChecked = true
        setUpFloatingActionButton()
        useLaccIcon()
    }


    private fun switchToEvents() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Coming from Community slides left, and coming from Home, OnDemand or Autograph slides
        // right.
        if (!isEventsVisible() && isCommunityVisible()) {
            animateFragmentToLeft(fragmentTransaction)
        } else if(!isEventsVisible()) {
            animateFragmentToRight(fragmentTransaction)
        }
        fragmentTransaction.replace(R.id.ll_home_container, EventFragment(), FragmentOpen.Event.getFragment())
                .commit()
        fragmentOpen = FragmentOpen.Event
        val menuVideoFeed = bottom_nav.menu.findItem(R.id.action_events)
        menuVideoFeed.isChecked = true
        setUpFloatingActionButton()
        useLaccIcon()
    }

    private fun switchToCommunity() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Switching from any other tab slides right. Tapping Community again replaces it without
        // animation.
        if (!isCommunityVisible()) {
            animateFragmentToRight(fragmentTransaction)
        }
        fragmentTransaction.replace(R.id.ll_home_container, CommunityFragment(), FragmentOpen.Community.getFragment())
                .commit()
        fragmentOpen = FragmentOpen.Community
        val menuVideoFeed = bottom_nav.menu.findItem(R.id.action_community)
        menuVideoFeed.isChecked = true
        setUpFloatingActionButton()
        useLaccIcon()
    }

    /**
     * Runs only when a profile is stored. The welcome asset is requested only on the first launch,
     * and the paywall may open on top when bPaywallonFirstSession is set. Home is opened in every
     * case. callUpdateGetUserApi also calls this method, so that tweak can open the paywall again
     * after a user update.
     */
    private fun checkUserhasSubscriberPermission(){
        if(getUserService().getUserProfile() != null ){
            if (getUserService().isFirstTime()) getWelcomeImageAsset(0)
            // The first-time flag is cleared before the asset response arrives, so a failed asset
            // call is not retried on the next launch.
            getUserService().setFirstTime(false)

            val userTweaks = getUserTweakService().getUserTweaks()

            if(userTweaks != null && userTweaks.bPaywallonFirstSession){
                startActivityForResult<SubscriptionPaywallActivity>(602)
            }

            // Opens Home after the paywall has been started, so the Home tab is already in place
            // when the paywall closes.
            homeRefreshOnActivityResult(true)

        }
    }

    /**
     * Subscribers go to Home. Non-subscribers see the paywall unless tweaks exist with
     * bPaywallOverMainStage set to false; with no stored tweaks the paywall opens. With no profile
     * the tap does nothing.
     */
    private fun checkForSubscriberOnTabClick(){
        val userProfile = getUserService().getUserProfile()
        if(userProfile != null){
            if(userProfile.bSubscriber){
                switchToHome()
            }else{
                val userTweaks = getUserTweakService().getUserTweaks()

                if(userTweaks != null){
                    if(userTweaks.bPaywallOverMainStage){
                        startActivityForResult<SubscriptionPaywallActivity>(602)
                    }else{
                        switchToHome()
                    }
                }else{
                    startActivityForResult<SubscriptionPaywallActivity>(602)
                }
            }
        }
    }

    /**
     * Sends the device ID, model, OS version, device token and app version along with the user ID,
     * so the server holds the current device details for this user.
     */
    fun callUpdateGetUserApi(userSessionModel:UserSessionModel, userProfile:UserProfile){
        var updateGetUserRequest = UpdateGetUserRequest(userSessionModel.sDeviceID, userProfile.nUserID,
                userSessionModel.nPlatform, userSessionModel.sDeviceModel, userSessionModel.sDeviceOSVersion, userSessionModel.sDeviceToken, userSessionModel.sVersion)
        mCompositeDisposable?.add(getRetrofitClient().updateUser(userProfile.sToken, userProfile.nUserID,userSessionModel.nPlatform,
                userSessionModel.sDeviceID,userSessionModel.sVersion, updateGetUserRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext { response ->
                    val updateGetUserResponse = response.body()
                    when (response.code()) {
                        200 -> {
                            val updatedUserProfile = updateGetUserResponse?.userProfile
                            if (updatedUserProfile != null) {
                                // Saves the returned profile, then runs
                                // checkUserhasSubscriberPermission again so the welcome, paywall
                                // and Home logic see the updated profile.
                                getUserService().saveUserProfile(updatedUserProfile)
                                checkUserhasSubscriberPermission()
                            } else {
                                dialogService.showGenericServerWarning()
                            }
                        }
                        201 -> {
                            if (updateGetUserResponse?.sMessage != null) {
                                dialogService.showWarning(title = updateGetUserResponse.sTitle
                                        ?: getString(R.string.default_error_title), message = updateGetUserResponse.sMessage, positiveText = getString(R.string.ok_text))
                            } else {
                                dialogService.showGenericServerWarning()
                            }
                        }
                        500 -> {
                            try {
                                // On a 500, an invalid_token error code or a missing stored
                                // profile deletes the stored profile and shows the server's
                                // message if there is one. Any other error code, or a failure
                                // while reading the body, shows the generic warning.
                                val errorCodeFromApi = ResponseUtils.getErrorCode(response.errorBody())
                                if (errorCodeFromApi.equals("invalid_token") || getUserService().getUserProfile() == null) {
                                    getUserService().deleteUserProfile()
                                    val errorMessage = ResponseUtils.getErrorMessage(response.errorBody())
                                    errorMessage?.let {
                                        dialogService.showWarning(message = errorMessage)
                                    }
                                } else {
                                    dialogService.showGenericServerWarning()
                                }
                            } catch (e: Exception) {
                                dialogService.showGenericServerWarning()
                            }
                        }
                        else -> {
                            dialogService.showGenericServerWarning()
                        }
                    }

                }.doOnError { err ->
                    dialogService.showGenericServerWarning()
                }.subscribe({ }, { }))
    }

    /**
     * The dialog is shown only when the session has a charge amount; with a null nChargeAmount
     * nothing is shown. The dialog receives validateAudienceForGlobalNotification as its
     * validateAudience callback.
     */
    private fun showPaidStreamDialog(liveSessionModel:LiveSessionModel){
        val chargeAmount = liveSessionModel.nChargeAmount
        if (chargeAmount != null) {
            val paidStreamDialog =  PaidStreamDialog(liveSessionModel,validateAudience = this::validateAudienceForGlobalNotification)
            paidStreamDialog.show(supportFragmentManager, "paidStream")
        }
    }

    /**
     * The event is stored in eventDetailModel before permissions are requested, because the
     * permission result arrives later in onRequestPermissionsResult and
     * callEventAccessViaLocationApi reads the event from that field. If permissions are already
     * granted, the location is fetched at once.
     */
    private fun showLocationRequestDialog(it: EventDetailModel){

        dialogService.showMultiActionDialog(
                title = "Enable Location Services",
                message = "We need you to enable location services to grant you access to the event!",
                positiveLabel = "Allow" ,
                negativeLabel = "Don't Allow",
                onDismiss = {
                    eventDetailModel=it
                    if(checkAndRequestLocationPermissions()){
                        fetchLocationDetails()
                    }
                },
                onCancel ={
                    callEventAccessApi(false,it)
                }
        )

    }

    /**
     * Used when the user declines to attend or declines location: it sends the event ID with the
     * coordinates 0.0, 0.0. A 200 opens the player directly, a 201 shows the ticket dialog whose
     * callback opens it, and any other code shows nothing.
     */
    private fun callEventAccessApi(isLocationAccess: Boolean, eventDetailModel: EventDetailModel) {
        val userProfile = getUserService().getUserProfile() ?: return
        val userSession = UserSessionUtils.getUserSession()
        // openSession chooses the live player or the recorded player from isLiveSession, the same
        // choice that showAttendEventConfirmDialog makes.
        val openSession = {
            if (isLiveSession) this.startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveSessionModel)
            else this.startActivityForResult<PlayRecordedVideoActivity>(ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY, "Record_Video_Data_List" to arrayListOf(recordedVideoModel), "Cookie_Values" to cookieHashmap)
        }
        mCompositeDisposable.add(getRetrofitClient().getEventAccessViaLocation(userProfile.sToken, userProfile.nUserID, userSession.nPlatform, userSession.sDeviceID,
                userSession.sVersion, EventAccessLocationRequest(eventDetailModel.nEventID, 0.0, 0.0))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    when (response.code()) {
                        200 -> openSession()
                        201 -> EventTicketDialog(eventDetailModel, 1, openSession).show(supportFragmentManager, "event_ticket")
                    }
                }, { dialogService.showGenericServerWarning() }))
    }

    /**
     * Returns true only when fine and coarse location are both already granted. Otherwise it
     * requests the missing ones and returns false, leaving the next step to
     * onRequestPermissionsResult. Example: with coarse granted and fine denied, it requests only
     * fine and returns false.
     */
    private fun checkAndRequestLocationPermissions(): Boolean {
        var flag = true
        var permissionsNeeded = ArrayList<String>()


        if(ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        if(permissionsNeeded.isNotEmpty()) {
            // Requests through the application's current activity, so the result is delivered to
            // that activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(UnlockedApplication.getInstance().currentActivity, permissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            flag = false
        }
        return flag


    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {
                // The map starts with both permissions marked granted, so a permission missing
                // from the result arrays is not counted as denied. Example: only fine was
                // requested and it was granted, so both read as granted and the location is
                // fetched.
                val perms = HashMap<String, Int>()
                // Initial
                perms[Manifest.permission.ACCESS_FINE_LOCATION] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.ACCESS_COARSE_LOCATION] = PackageManager.PERMISSION_GRANTED

                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is ignored without any prompt.
                if (grantResults.isNotEmpty()) {
                    for (i in permissions.indices)
                        perms[permissions[i]] = grantResults[i]

                    if (perms[Manifest.permission.ACCESS_FINE_LOCATION] == PackageManager.PERMISSION_GRANTED && perms[Manifest.permission.ACCESS_COARSE_LOCATION] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("onRequest", "read & write external storage & read phone state & camera services permission granted")
                        fetchLocationDetails()
                    } else {
                        Log.d("onRequest", "Some permissions are not granted ask again ")
                        // When neither permission would show a rationale, the denial is handled as
                        // final and the user is offered the app's system settings page. Otherwise
                        // the reason is shown and the request runs again when that dialog is
                        // dismissed.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.getInstance().currentActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(UnlockedApplication.getInstance().currentActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            Toast.makeText(this,"Go to App settings and enable permissions",Toast.LENGTH_SHORT).show()

                            // Dialog with two options: go to settings or cancel
                            dialogService.showMultiActionDialog(title = getString(R.string.permission_needed),
                                    message = getString(R.string.permission_msg),
                                    positiveLabel = getString(R.string.go_to_app_settings),
                                    negativeLabel = getString(R.string.cancel_text),
                                    onDismiss = { startActivity(Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))})

                        }else{
                            dialogService.showUniActionDialog(title = getString(R.string.permission_needed),
                                    message = getString(R.string.permission_msg), positiveLabel = getString(R.string.ok_text), onDismiss = {
                                checkAndRequestLocationPermissions()
                            } )

                        }
                    }
                }
            }
        }
    }

        /**
         * Does nothing without a profile or a stored eventDetailModel. Response handling follows
         * validateAudience, except that the paid-stream and audience-screen steps are skipped
         * while liveSessionModel is null.
         */
        private fun callEventAccessViaLocationApi(latitude: Double, longitude: Double) {
            val userProfile = getUserService().getUserProfile()
            if (userProfile != null) {
                val userSession = UserSessionUtils.getUserSession()
                eventDetailModel?.let {
                    val eventAccessLocationRequest=EventAccessLocationRequest(it.nEventID,latitude,longitude)

                    mCompositeDisposable.add(getRetrofitClient().getEventAccessViaLocation(userProfile.sToken,
                            userProfile.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion,eventAccessLocationRequest)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io()).doOnNext {response ->
                                dialogService.hideBusyAnimation()
                                val gson = Gson()

                                when(response.code()){
                                    200->{
                                        response.body()?.let { responseBody ->
                                            val code = responseBody.get("code")?.asString
                                            val title = responseBody.get("title")?.asString
                                            val message = responseBody.get("message")?.asString
                                            val data = responseBody.getAsJsonObject("data")

                                            when(code){
                                                "paywall" ->{
                                                    this.startActivityForResult<SubscriptionPaywallActivity>(
                                                            602,"Broadcaster_sessionID" to  liveSessionModel?.nBroadcastSessionID)
                                                }
                                                "special-event" ->{
                                                    val eventData = gson.fromJson<EventDetailModel>(data,EventDetailModel::class.java)
                                                    eventData?.let {_eventData ->
                                                        showAttendEventConfirmDialog(_eventData)
                                                    }

                                                }

                                                "non-subscriber" ->{
                                                    liveSessionModel?.let { liveSession ->
                                                        showPaidStreamDialog(liveSession)
                                                    }
                                                }

                                                else->{
                                                    dialogService.showWarning(title = title?:"Oops!",
                                                            message = message?:"You don't have access to join this live!")
                                                }
                                            }

                                        }
                                    }

                                    201->{
                                        response.body()?.let {
                                            val validateAudienceResponse = gson.fromJson(it, ValidateAudienceResponse::class.java)
                                            validateAudienceResponse?.let {
                                                if (validateAudienceResponse.validateAudienceDataResponse.sBlockedStatus == null) {
                                                    liveSessionModel?.let { liveSession ->
                                                        liveSession.sPhenixMemberSessionID = validateAudienceResponse.validateAudienceDataResponse.phenixMemberSessionid
                                                        this.startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveSession)
                                                    }
                                                } else {
                                                    dialogService.showWarning(title = validateAudienceResponse.sTitle ?: "Oops!", message = validateAudienceResponse.sMessage
                                                            ?: "You don't have access to join this live!", positiveText = getString(R.string.ok_text))
                                                }
                                            }
                                        }
                                    }

                                    else -> {
                                        try {
                                            // A 2xx body with a code other than 200 or 201 is used
                                            // if present; otherwise the error body is parsed. A
                                            // missing title falls back to "Oops!" and a missing
                                            // message to audience_validate_error.
                                            val errorJson = response.body() ?: JsonParser().parse(response.errorBody()?.string()).asJsonObject
                                            dialogService.showWarning(title = errorJson.get("title")?.asString?:"Oops!",
                                                    message = errorJson.get("message")?.asString?: getString(R.string.audience_validate_error))
                                        } catch (e: Exception) {
                                            warnError()
                                        }
                                    }
                                }

                            }.doOnError { err ->
                                dialogService.showGenericServerWarning()
                            }.subscribe({ }, { }))

                }


            }
        }

        /**
         * Calls the location API only when LocationTrack can get a location and neither coordinate
         * is exactly 0.0. For example, a latitude of 0.0 with any longitude sends nothing and
         * shows no message.
         */
        private fun fetchLocationDetails() {
            var locationTrack = LocationTrack(this)
            if (locationTrack.canGetLocation()) {

                if (locationTrack.latitude != 0.0 && locationTrack.longitude != 0.0) {
                    callEventAccessViaLocationApi(locationTrack.latitude, locationTrack.longitude)

                }

            }
        }

        /**
         * Recorded-video counterpart of validateAudience. A redirect URI opens the browser;
         * otherwise it stores the video and cookies, sets isLiveSession to false and asks the
         * server. A 200 opens PlayRecordedVideoActivity with 505 as the request code.
         */
        fun callVideoValidateApi(recordedVideoModel: RecordedVideoModel, cookieHashmap:HashMap<String,String>){
            if(recordedVideoModel.sRedirectUri!=null){
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(recordedVideoModel.sRedirectUri))
                startActivity(browserIntent)
            }else{
                isLiveSession=false
                this.recordedVideoModel=recordedVideoModel
                this.cookieHashmap=cookieHashmap
                val userProfile = getUserService().getUserProfile()

                if (userProfile != null) {
                    val userSession = UserSessionUtils.getUserSession()
                    val videoValidateRequest= VideoValidateRequest(recordedVideoModel.nBroadcasterID, recordedVideoModel.nBroadcastSessionID)
                    mCompositeDisposable.add(getRetrofitClient().getVideoValidate(userProfile.sToken, userProfile.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion,
                            videoValidateRequest).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io()).doOnNext { response ->

                                val responseData = response.body()
                                dialogService.hideBusyAnimation()
                                val gson = Gson()
                                // Any code other than 200 is read from errorBody. A failure while
                                // parsing, or a missing code or message field, shows the generic
                                // warning.
                                when (response.code()) {
                                    200 -> {
                                        this.startActivityForResult<PlayRecordedVideoActivity>(505, "Record_Video_Data_List" to arrayListOf(recordedVideoModel), "Cookie_Values" to cookieHashmap)

                                    }
                                    else -> {
                                        try {
                                            val responseBody = response.errorBody()?.string()

                                            val errorCode = JsonParser().parse(responseBody).asJsonObject.get("code").asString
                                            val data = JsonParser().parse(responseBody).asJsonObject.get("data")
                                            val title = JsonParser().parse(responseBody).asJsonObject.get("title")?.asString
                                            val message = JsonParser().parse(responseBody).asJsonObject.get("message").asString

                                            when (errorCode) {
                                                "paywall" -> {
                                                    this.startActivityForResult<SubscriptionPaywallActivity>(
                                                            602, "Broadcaster_sessionID" to recordedVideoModel.nBroadcastSessionID)
                                                }
                                                "special-event" -> {
                                                    val event = gson.fromJson<EventDetailModel>(data,EventDetailModel::class.java)

                                                    event?.let {_event ->
                                                        showAttendEventConfirmDialog(_event)
                                                    }
                                                }

                                                "non-subscriber" -> {
                                                    this.startActivityForResult<SubscriptionPaywallActivity>(
                                                            602, "Broadcaster_sessionID" to recordedVideoModel.nBroadcastSessionID)
                                                }

                                                else -> {
                                                    dialogService.showWarning(title = title
                                                            ?: "Oops!", message = message
                                                            ?: "You don't have access to join this live!")
                                                }
                                            }

                                        } catch (e: Exception) {
                                            warnError()
                                        }
                                    }
                                }

                            }.doOnError { err ->
                                dialogService.showGenericServerWarning()
                            }
                            .subscribe({ }, { }))
                }
            }

        }


}
