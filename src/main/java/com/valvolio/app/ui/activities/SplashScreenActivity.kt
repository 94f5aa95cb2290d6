/*
 * Shows the splash screen while it finds out whether the app was opened from a Branch link, then
 * signs the device's user in before moving to HomeActivity. onStart runs initBranch and waits for
 * it to emit, for up to 30 seconds. If the network is up, it then calls callTweaksApi. Once the
 * tweaks are saved, that call refreshes the stored profile through callUpdateGetUserApi, or
 * creates a guest user through callCreateGuestUserApi when no profile is stored. Branch data that
 * arrives while no user is logged in is saved in preferences and used up after guest creation.
 * When several profiles come back, UserListActivity is shown, and its result returns through
 * onActivityResult.
 */
package com.valvolio.app.ui.activities

import android.content.Intent
import android.view.View

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.models.BranchDeepLinkModel
import com.valvolio.app.models.CreateGuestUserRequest
import com.valvolio.app.models.CreateGuestUserResponse
import com.valvolio.app.models.EventTicketRedeemRequest
import com.valvolio.app.models.UpdateGetUserRequest
import com.valvolio.app.models.UpdateGetUserResponse
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.UserSessionModel
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.ResponseUtils
import com.valvolio.app.utils.UserSessionUtils

import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivity

import org.json.JSONObject

import retrofit2.Response

class SplashScreenActivity : BaseActivity() {
    /**
     * Holds the subscription to the Branch-init chain started in onStart; it is kept apart from
     * mCompositeDisposable.
     */
    private var generalDisposable: Disposable? = null

    override fun getRootView(): View? {
        return null
    }

    override fun onStart() {
        super.onStart()

        // Every onStart starts a new Branch session. The emitted 1 or 0 is not read; the emission
        // only gates the sign-in calls below. 30000 ms is a 30-second limit.
        generalDisposable = initBranch()
            .subscribeOn(Schedulers.io())
            .timeout(30000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Connectivity is checked only after Branch has finished, so Branch data is
                // already saved when callCreateGuestUserApi reads it.
                if (networkService.isNetworkConnected()) {
                    val userSession = UserSessionUtils.getUserSession()
                    val userProfile = userService.getUserProfile()
                    callTweaksApi(userProfile, userSession)
                } else {
                    dialogService.showWarning(
                        message = getString(R.string.internet_connection_error)
                    )
                }
            })
    }

    /**
     * Fetches tweak settings for this device and platform version, and uses their arrival as the
     * trigger for the user call.
     */
    private fun callTweaksApi(userProfile: UserProfile?, userSessionModel: UserSessionModel) {
        mCompositeDisposable.add(
            retrofitClient
                .getTweakDetails(
                    userSessionModel.nPlatform,
                    userSessionModel.sDeviceID,
                    userSessionModel.sVersion
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .filter { it.body()?.data != null }
                .map { it.body()?.data!! }
                .doOnNext {
                    // The filter above drops responses whose body or data is null. For those, no
                    // user call is made and no dialog is shown.
                    it?.let { userTweaksModel ->
                        userTweakService.saveUserTweaks(userTweaksModel)

                        // A stored profile means an existing user to refresh; without one, a guest
                        // account is created.
                        userProfile?.let {
                            callUpdateGetUserApi(userSessionModel, it)
                        } ?: run {
                            callCreateGuestUserApi(userSessionModel)
                        }
                    }
                }
                .doOnError {
                    // Only transport or stream errors reach this point. The empty error handler in
                    // subscribe stops RxJava from raising an unhandled-error exception after the
                    // dialog.
                    dialogService.showGenericServerWarning()
                }.subscribe({}, {})
        )
    }


    /**
     * Sends the stored user's token and ID, plus device details from the session, so the server
     * can refresh and return the profile.
     */
    fun callUpdateGetUserApi(userSessionModel: UserSessionModel, userProfile: UserProfile) {
        val req = UpdateGetUserRequest(
            userSessionModel.sDeviceID,
            userProfile.nUserID,
            userSessionModel.nPlatform,
            userSessionModel.sDeviceModel,
            userSessionModel.sDeviceOSVersion,
            userSessionModel.sDeviceToken,
            userSessionModel.sVersion
        )
        mCompositeDisposable.add(
            retrofitClient
                .updateUser(
                    userProfile.sToken,
                    userProfile.nUserID,
                    userSessionModel.nPlatform,
                    userSessionModel.sDeviceID,
                    userSessionModel.sVersion,
                    req
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext { response: Response<UpdateGetUserResponse> ->
                    val updateGetUserResponse = response.body()

                    // 200 saves the profile and goes home, 201 shows the server's own message, 500
                    // handles a rejected token, and any other code shows the generic warning.
                    when (response.code()) {
                        HttpURLConnection.HTTP_OK -> {
                            if (updateGetUserResponse?.userProfile != null) {
                                userService.saveUserProfile(updateGetUserResponse.userProfile)
                                startActivity<HomeActivity>()
                                finish()
                            } else {
                                dialogService.showGenericServerWarning()
                            }
                        }
                        HttpURLConnection.HTTP_CREATED -> {
                            if (updateGetUserResponse?.sMessage != null) {
                                dialogService.showWarning(
                                    updateGetUserResponse.sTitle
                                        ?: getString(R.string.default_error_title),
                                    updateGetUserResponse.sMessage,
                                    getString(R.string.ok_text)
                                )
                            } else {
                                dialogService.showGenericServerWarning()
                            }
                        }
                        // The session is dropped when the error code is "invalid_token", or when
                        // no profile is stored anymore. The server's message is shown only if one
                        // can be read; otherwise no dialog appears in that case. Any other 500
                        // error, or a failure while reading the error body, shows the generic
                        // warning.
                        HttpURLConnection.HTTP_INTERNAL_ERROR -> { // invalid token
                            try {
                                var showGenericError = true
                                if (ResponseUtils.getErrorCode(response.errorBody()) == "invalid_token"
                                    || userService.getUserProfile() == null
                                ) {
                                    userService.deleteUserProfile()
                                    ResponseUtils.getErrorMessage(response.errorBody())
                                        ?.let { errorMessage ->
                                            dialogService.showWarning(
                                                message = errorMessage
                                            )
                                        }
                                    showGenericError = false
                                }
                                if (showGenericError) {
                                    dialogService.showGenericServerWarning()
                                }
                            } catch (exception: Exception) {
                                dialogService.showGenericServerWarning()
                            }
                        }
                        else -> dialogService.showGenericServerWarning()
                    }
                }
                .doOnError {
                    dialogService.showGenericServerWarning()
                }
                .subscribe({}, {})
        )
    }


    /**
     * Registers the device as a guest. The special access token from a saved Branch link is passed
     * on when there is one, otherwise null.
     */
    private fun callCreateGuestUserApi(userSessionModel: UserSessionModel) {
        val branchDeepLinkModel = PreferencesUtils.getBranchDeepLinkModel()
        val createGuestUserRequest = CreateGuestUserRequest(
            userSessionModel.sDeviceID, userSessionModel.nPlatform,
            userSessionModel.sDeviceModel, userSessionModel.sDeviceOSVersion,
            userSessionModel.nPushEnable, branchDeepLinkModel?.specialUserAccessToken
        )

        mCompositeDisposable.add(
            retrofitClient
                .createGuestUser(
                    userSessionModel.nPlatform,
                    userSessionModel.sDeviceID,
                    userSessionModel.sVersion,
                    createGuestUserRequest
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext { response: Response<CreateGuestUserResponse> ->
                    val createGuestUserResponse = response.body()
                    when (response.code()) {
                        HttpURLConnection.HTTP_OK -> {
                            if (createGuestUserResponse != null) {
                                // Exactly one profile logs in directly. More than one lets the
                                // user pick on UserListActivity. An empty list shows the generic
                                // warning.
                                if (createGuestUserResponse.userProfileList.size == 1) {
                                    val userProfile =
                                        createGuestUserResponse.userProfileList[0]
                                    userService.saveUserProfile(userProfile)
                                    userService.setFirstTime(true)

                                    // Saved Branch data is applied now that a user exists.
                                    // Tracking a referral and redeeming an event ticket each
                                    // remove the saved model afterwards, so it is not applied a
                                    // second time.
                                    PreferencesUtils.getBranchDeepLinkModel()?.let { branchModel ->
                                        branchModel.sReferralId?.let {
                                            UnlockedAnalytics.trackReferralId(
                                                it.toInt(),
                                                branchModel.bIsFirstSession
                                            )
                                            // Clear and remove used BranchIO Data
                                            PreferencesUtils.removeBranchDeepLinkModel()
                                        }

                                        branchModel.eventAccessToken?.let { eventAccessToken ->
                                            val userSession = UserSessionUtils.getUserSession()
                                            // Fire-and-forget: both handlers are empty, so the
                                            // outcome of the redemption does not affect
                                            // navigation.
                                            retrofitClient
                                                .getEventTicketRedeem(
                                                    userProfile.sToken,
                                                    userProfile.nUserID,
                                                    userSession.nPlatform,
                                                    userSession.sDeviceID,
                                                    userSession.sVersion,
                                                    EventTicketRedeemRequest(eventAccessToken)
                                                )
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.io())
                                                .subscribe({}, {})

                                            PreferencesUtils.removeBranchDeepLinkModel()
                                        }
                                    }

                                    // Continue to the home screen
                                    startActivity<HomeActivity>()
                                    finish()

                                } else if (createGuestUserResponse.userProfileList.size > 1) {
                                    // multiple user list screen to select which user to login
                                    UnlockedApplication.getInstance().userProfileList =
                                        createGuestUserResponse.userProfileList

                                    val selectUserIntent =
                                        Intent(
                                            this@SplashScreenActivity,
                                            UserListActivity::class.java
                                        )

                                    // HomeActivity is opened later in onActivityResult when this
                                    // screen returns GOTO_HOME_ACTIVITY.
                                    startActivityForResult(
                                        selectUserIntent,
                                        ActivityCodes.GOTO_USERLIST_ACTIVITY
                                    )
                                } else {
                                    dialogService.showGenericServerWarning()
                                }
                            }
                        }
                        // A body with a non-empty message shows that message, with the default
                        // title when sTitle is null. An empty message shows the generic warning,
                        // and a null body shows nothing.
                        HttpURLConnection.HTTP_CREATED -> {
                            if (createGuestUserResponse != null) {
                                if (createGuestUserResponse.sMessage.isNullOrEmpty()) {
                                    dialogService.showGenericServerWarning()
                                } else {
                                    dialogService.showWarning(
                                        createGuestUserResponse.sTitle
                                            ?: getString(R.string.default_error_title),
                                        createGuestUserResponse.sMessage,
                                        getString(R.string.ok_text)
                                    )
                                }
                            }
                        }
                        else -> dialogService.showGenericServerWarning()
                    }
                }
                .doOnError {
                    dialogService.showGenericServerWarning()
                }
                .subscribe({}, {})
        )
    }

    /**
     * Turns Branch's callback-based initSession into a stream that emits once: 1 when a Branch
     * link was clicked, 0 when it was not or Branch reported an error. The activity's intent data
     * is passed as the link that opened the app.
     */
    private fun initBranch(): Observable<Int> {
        return Single.create<Int> { emitter ->
            // Init branch
            val branch = Branch.getInstance()

            branch.initSession(object : Branch.BranchReferralInitListener {
                override fun onInitFinished(
                    referringParams: JSONObject?,
                    error: BranchError?
                ) {
                    if (error == null) {
                        // The referring parameters are reparsed from their JSON text into
                        // BranchDeepLinkModel with Gson.
                        val branchDeepLinkModel = Gson().fromJson<BranchDeepLinkModel>(
                            referringParams.toString(),
                            object : TypeToken<BranchDeepLinkModel>() {}.type
                        )

                        branchDeepLinkModel?.let { branchModel ->

                            if (branchModel.bClickedBrnachLink) {
                                // A logged-out user's link data is kept until
                                // callCreateGuestUserApi creates an account; a logged-in user's
                                // referral and event ticket are handled right away.
                                val userProfile = userService.getUserProfile()

                                // if user is not logged in then save the data for later
                                if (userProfile == null) {
                                    // Persist the branchIO deeplink data for later
                                    PreferencesUtils.saveBranchDeepLinkModel(branchModel)
                                } else {
                                    // Already logged in user
                                    branchModel.sReferralId?.let {
                                        UnlockedAnalytics.trackReferralId(
                                            it.toInt(),
                                            branchModel.bIsFirstSession
                                        )
                                    }

                                    branchModel.eventAccessToken?.let { eventAccessToken ->
                                        val userSession = UserSessionUtils.getUserSession()
                                        retrofitClient
                                            .getEventTicketRedeem(
                                                userProfile.sToken,
                                                userProfile.nUserID,
                                                userSession.nPlatform,
                                                userSession.sDeviceID,
                                                userSession.sVersion,
                                                EventTicketRedeemRequest(eventAccessToken)
                                            )
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.io())
                                            .subscribe({}, {})
                                    }
                                }

                                // Indicates if the referral link was clicked
                                emitter.onSuccess(1)
                            } else {
                                // Indicates if the referral link was not clicked
                                emitter.onSuccess(0)
                            }
                        }

                    } else {
                        emitter.onSuccess(0)
                    }
                }
            }, intent.data, this)
        }.toObservable()
    }

    /**
     * Only resultCode is checked, so any child activity that finishes with GOTO_HOME_ACTIVITY
     * leads to HomeActivity and closes the splash screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(resultCode == ActivityCodes.GOTO_HOME_ACTIVITY){
            startActivity<HomeActivity>()
            finish()
        }
    }
}
