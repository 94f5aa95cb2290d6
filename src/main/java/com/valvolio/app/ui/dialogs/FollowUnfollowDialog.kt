/*
 * A dialog that shows a broadcaster's avatar, name and description and lets the user follow or
 * unfollow them. onCreateDialog builds the view, picks the visible button from the follow list
 * cached in preferences, and wires the two buttons. Each tap flips the buttons and isfollowing at
 * once, then sends the follow or unfollow request. A successful reply triggers a fetch of the
 * user's full follow list; that list is saved to preferences before the listener gets isfollowing
 * and the dialog closes. A refused or failed reply flips the state back and shows a warning, and
 * every request is held in one CompositeDisposable that is cleared when the view is destroyed.
 */
package com.valvolio.app.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonParser
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.FollowAndUnFollowResponse
import com.valvolio.app.models.FollowDetailsResponse
import com.valvolio.app.models.FollowandUnFollowRequest
import com.valvolio.app.models.FollowDetailsRequest
import com.valvolio.app.utils.DialogUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response
import com.valvolio.app.ui.fragments.FollowUnfollowNoOpListener

/**
 * The broadcaster ID is sent in the follow and unfollow requests and matched against the cached
 * follow list. The name, avatar string and description are only displayed. The listener is told
 * the final state only after the server has confirmed the change and the follow list has been
 * refreshed.
 */
class FollowUnfollowDialog(private val broadcasterID: Int, private val userName: String, private val userAvatarFileName: String, private val description: String,  val  followUnfollowClickListener:FollowUnfollowClickListener) : DialogFragment() {
    /** Only for the framework's restore: the data and listener are gone, so the dialog closes. */
    constructor() : this(0, "", "", "", FollowUnfollowNoOpListener())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the framework rebuilt this fragment through the no-argument
        // constructor. Setting showsDialog to false before dismissing keeps the dialog with empty
        // data from being shown.
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }


    /**
     * This is the state the user last chose. The click handlers set it before any reply arrives,
     * revertFollowState flips it back, and handleFollowDetailsResponse passes it to the listener.
     */
    private   var isfollowing = false
    /**
     * This is set in onAttach. onCreateDialog and setAnimation dereference it, so they only work
     * once the fragment is attached.
     */
    private var mContext: Context? = null
    lateinit var ivProfilePic: ImageView
    lateinit var tvUsername: TextView
    lateinit var tvDescription: TextView
    lateinit var tvFollow: TextView
    lateinit var tvUnFollow: TextView
    private var mCompositeDisposable: CompositeDisposable? = null

  init {
      // The disposable is created at construction and never reassigned in this class, so the null
      // checks in the request methods always pass.
      mCompositeDisposable = CompositeDisposable()
  }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onDestroyView() {
        // Clearing disposes any pending request, so its handlers cannot run against views that no
        // longer exist. The busy animation is hidden because a disposed request would never reach
        // the code that hides it.
        mCompositeDisposable?.clear()
        DialogUtils.hideBusyAnimation()
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // This throws if the fragment is not attached.
        val layoutInflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = layoutInflater.inflate(R.layout.dialog_follow_unfollow, null)

        tvUsername = dialogView.findViewById(R.id.tv_username) as TextView
        tvDescription = dialogView.findViewById(R.id.tv_description) as TextView
        ivProfilePic = dialogView.findViewById(R.id.iv_profilepic) as ImageView
        tvFollow = dialogView.findViewById(R.id.tv_follow) as TextView
        tvUnFollow = dialogView.findViewById(R.id.tv_unfollow) as TextView

        tvUsername.text = userName
        tvDescription.text = description

        // The avatar string is parsed as a URI. While it loads, the loader GIF shows as a
        // placeholder; if the load fails, the default avatar drawable is loaded instead. A
        // thumbnail at 10% size is shown first, and the image is center-cropped.
        val imageURL = Uri.parse(userAvatarFileName)
        Glide.with(this)
                .load(imageURL)
                .error(Glide.with(this)
                        .load((ContextCompat.getDrawable(activity!!, R.drawable.avatar_default))))
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .thumbnail(0.1f)
                .into(ivProfilePic)

        setAnimation(ivProfilePic)
        // This has to run after the findViewById assignments above, because it writes the lateinit
        // button views.
        checkAndUpdateFollowAndUnFollow()

        // The buttons swap before the server answers. The response and error handlers undo the
        // swap if the request is refused or fails.
        tvFollow.setOnClickListener {

            callFollowApi()
            tvFollow.visibility = View.GONE
            tvUnFollow.visibility = View.VISIBLE
            isfollowing = true
        }
        tvUnFollow.setOnClickListener {

            callUnFollowApi()
            tvFollow.visibility = View.VISIBLE
            tvUnFollow.visibility = View.GONE
            isfollowing = false
        }

        val builder = AlertDialog.Builder(activity!!)
                .setView(dialogView)



        val alertDialog = builder.create()
        // Touching outside the dialog cancels it.
        alertDialog.setCanceledOnTouchOutside(true)
        return alertDialog
    }




    /**
     * The cached list is filtered by broadcaster ID. For example, with cached IDs 5 and 9,
     * broadcasterID 7 gives an empty match and shows Follow, while 9 gives one match and shows
     * Unfollow. This method sets only the views, not isfollowing.
     */
    fun checkAndUpdateFollowAndUnFollow(){
        var followDetailsResponse = PreferencesUtils.getFollowList()
        var followItem = followDetailsResponse?.followerDetailModelList?.filter { it->
        it.nBroadcasterID == broadcasterID
        }

        // Only an explicitly empty match shows "follow"; a missing list counts as following
        if(followItem!=null  && followItem.size == 0) {
            tvFollow.visibility = View.VISIBLE
            tvUnFollow.visibility = View.GONE
        }
        else{
            tvFollow.visibility = View.GONE
            tvUnFollow.visibility = View.VISIBLE
        }


    }
    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in)
        viewToAnimate.startAnimation(animation)
    }



    /**
     * Without a stored user profile, no request is sent and no busy animation appears. The busy
     * animation shown here stays up through the follow detail fetch on success. The token, user ID
     * and session values go with the request, and the request body carries the user ID and
     * broadcasterID. The request runs on the IO scheduler and its result is delivered on the main
     * thread, so the handlers can touch views.
     */
    private fun callFollowApi() {
        var nUserProfile = PreferencesUtils.getUserProfile()
        if (nUserProfile != null) {
            DialogUtils.showBusyAnimation()
            val followAndUnFollowRequest = FollowandUnFollowRequest(nUserProfile?.nUserID!!, broadcasterID)
            val userSession = UserSessionUtils.getUserSession()
            if (mCompositeDisposable != null) {
                mCompositeDisposable!!.add(RetrofitClient.create().follow(
                        nUserProfile?.sToken, nUserProfile!!.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion,
                        followAndUnFollowRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { result -> handleFollowUnFollowResponse(result) }
                        ) { throwable -> handleFollowUnFollowError(throwable) })
            }

        }

    }

    /**
     * This mirrors callFollowApi with the same request body and handlers; only the endpoint
     * differs.
     */
    private fun callUnFollowApi() {
        var nUserProfile = PreferencesUtils.getUserProfile()
        if (nUserProfile != null) {
            DialogUtils.showBusyAnimation()
            val followAndUnFollowRequest = FollowandUnFollowRequest(nUserProfile?.nUserID!!, broadcasterID)
            val userSession = UserSessionUtils.getUserSession()
            if (mCompositeDisposable != null) {
                mCompositeDisposable!!.add(RetrofitClient.create().unFollow(
                        nUserProfile?.sToken, nUserProfile!!.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion,
                        followAndUnFollowRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { result -> handleFollowUnFollowResponse(result) }
                        ) { throwable -> handleFollowUnFollowError(throwable) })
            }

        }

    }

    fun handleFollowUnFollowResponse(response: Response<FollowAndUnFollowResponse>) {

        val followAndUnFollowResponse = response.body()

        val code = response.code()
        // A 200 reply with a model starts the follow detail fetch and leaves the busy animation
        // running for it.
        when (code) {
            200 -> {
                if (followAndUnFollowResponse != null && followAndUnFollowResponse.followAndUnFollowModel != null) {
                    callFollowDetailApi()
                } else {
                    DialogUtils.showGenericServerWarning(UnlockedApplication.getInstance().currentActivity)
                }

            }

            201 -> {

                // A 201 refuses the request: the buttons go back to their state before the tap and
                // the server's message is shown.
                revertFollowState()
                DialogUtils.hideBusyAnimation()
                if (followAndUnFollowResponse != null && followAndUnFollowResponse.sMessage != null) {
                    var title= followAndUnFollowResponse.sTitle
                    if(title == null)
                        // This title is used when the server sends a message but no title.
                        title = "Uh-Oh! \uD83D\uDE14"
                    DialogUtils.showWarning(UnlockedApplication.getInstance().currentActivity, title, followAndUnFollowResponse.sMessage,getString(R.string.ok_text))
                } else {
                    DialogUtils.showGenericServerWarning(UnlockedApplication.getInstance().currentActivity)
                }

            }


            // The error body is parsed as JSON with "code" and "message" fields. If the code is
            // "invalid_token" or no stored profile remains, the stored profile is deleted and the
            // server's message is shown.
            500 -> {
                revertFollowState()
                DialogUtils.hideBusyAnimation()
                try {
                    val errorJson = response.errorBody()?.string()
                    val code = JsonParser().parse(errorJson).asJsonObject.get("code").asString
                    val message = JsonParser().parse(errorJson).asJsonObject.get("message").asString
                    val localUserProfile = PreferencesUtils.getUserProfile()
                    if (code == "invalid_token" || localUserProfile == null) {
                        PreferencesUtils.deleteUserProfileFromPref()
                        if (message != null)
                            DialogUtils.showWarning(UnlockedApplication.getInstance().currentActivity, message = message)

                    } else {
                        DialogUtils.showGenericServerWarning(UnlockedApplication.getInstance().currentActivity)
                    }
                }catch (ex :Exception){
                    // The state was already reverted above, so this only redraws the current state
                    // rather than flipping it a second time. This branch is reached when the body
                    // is missing or lacks either field.
                    showFollowState()
                    DialogUtils.hideBusyAnimation()
                    DialogUtils.showGenericServerWarning(UnlockedApplication.getInstance().currentActivity)

                }


            }
            else -> {
                // Any other status code reverts the tap and shows the generic warning.
                revertFollowState()
                DialogUtils.hideBusyAnimation()
                DialogUtils.showGenericServerWarning(UnlockedApplication.getInstance().currentActivity)
            }
        }
    }


    /**
     * This fetches the user's whole follow list after a successful follow or unfollow. It shows no
     * busy animation of its own because the one from the earlier request is still up.
     */
    fun callFollowDetailApi() {
        var nUserProfile = PreferencesUtils.getUserProfile()
        if (nUserProfile != null) {
            val followDetailsRequest = FollowDetailsRequest(nUserProfile?.nUserID!!)
            val userSession = UserSessionUtils.getUserSession()
            if (mCompositeDisposable != null) {
                mCompositeDisposable!!.add(RetrofitClient.create().followDetails(
                        nUserProfile?.sToken, nUserProfile!!.nUserID, userSession.nPlatform, userSession.sDeviceID, userSession.sVersion,
                        followDetailsRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { result -> handleFollowDetailsResponse(result) }
                        ) { throwable -> handleError(throwable) })
            }

        }

    }


    fun handleFollowDetailsResponse(response: Response<FollowDetailsResponse>) {

        val followDetailsResponse = response.body()
        // The busy animation is hidden for every status code, since this is the last request in
        // the chain.
        DialogUtils.hideBusyAnimation()
        val code = response.code()
        when (code) {
            200 -> {
                if (followDetailsResponse != null && followDetailsResponse.followerDetailModelList != null) {

                    // The list is saved first, so the next checkAndUpdateFollowAndUnFollow sees
                    // this change. Then the listener is told, and then the dialog closes.
                    PreferencesUtils.saveFollowList(followDetailsResponse)
                    followUnfollowClickListener.followUnfollow(isfollowing)
                    dismiss()

                } else {
                    DialogUtils.showGenericServerWarning(UnlockedApplication.getInstance().currentActivity)
                }

            }

            // From here on, the follow or unfollow itself has already succeeded, so no branch
            // reverts the buttons and the dialog stays open.
            201 -> {
                if (followDetailsResponse != null && followDetailsResponse.sMessage != null) {
                    var title = followDetailsResponse.sTitle
                    if(title == null)
                        title = "Ups!"
                    DialogUtils.showWarning(UnlockedApplication.getInstance().currentActivity, title, followDetailsResponse.sMessage,getString(R.string.ok_text))
                } else {
                    DialogUtils.showGenericServerWarning(UnlockedApplication.getInstance().currentActivity)
                }

            }


            // This branch applies the same token handling as the 500 case in
            // handleFollowUnFollowResponse, but it does not revert the buttons.
            500 -> {
                DialogUtils.hideBusyAnimation()
                try {
                    val errorJson = response.errorBody()?.string()
                    val code = JsonParser().parse(errorJson).asJsonObject.get("code").asString
                    val message = JsonParser().parse(errorJson).asJsonObject.get("message").asString
                    val localUserProfile = PreferencesUtils.getUserProfile()
                    if (code == "invalid_token" || localUserProfile == null) {

                        PreferencesUtils.deleteUserProfileFromPref()
                        if (message != null)
                            DialogUtils.showWarning(UnlockedApplication.getInstance().currentActivity, message = message)

                    } else {
                        DialogUtils.showGenericServerWarning(UnlockedApplication.getInstance().currentActivity)
                    }
                }catch (ex :Exception){
                    DialogUtils.showGenericServerWarning(UnlockedApplication.getInstance().currentActivity)

                }


            }
            else -> {
                DialogUtils.showGenericServerWarning(UnlockedApplication.getInstance().currentActivity)
            }
        }
    }

    /**
     * This handles transport errors from the follow detail fetch and, through
     * handleFollowUnFollowError, from follow and unfollow.
     */
    fun handleError(error: Throwable) {
        DialogUtils.hideBusyAnimation()
        DialogUtils.showGenericServerWarning(UnlockedApplication.getInstance().currentActivity)
    }

    /**
     * A follow or unfollow request that never got a response undoes the tap before the generic
     * warning is shown.
     */
    private fun handleFollowUnFollowError(error: Throwable) {
        revertFollowState()
        handleError(error)
    }

    /**
     * This renders isfollowing into the buttons: exactly one of Follow and Unfollow is visible.
     */
    private fun showFollowState() {
        tvFollow.visibility = if (isfollowing) View.GONE else View.VISIBLE
        tvUnFollow.visibility = if (isfollowing) View.VISIBLE else View.GONE
    }

    /**
     * This undoes a tap. For example, tapping Follow sets isfollowing to true; a 201 reply then
     * makes it false and shows Follow again.
     */
    private fun revertFollowState() {
        isfollowing = !isfollowing
        showFollowState()
    }

    /**
     * If set, this runs after every dismiss() of this fragment, including the dismiss on the
     * success path.
     */
    var onSave: (() -> Unit)? = null

    override fun dismiss() {
        super.dismiss()
        onSave?.invoke()
    }

    /**
     * This is called once per confirmed change, with true after a follow and false after an
     * unfollow.
     */
    interface FollowUnfollowClickListener  {
        fun followUnfollow(isFollowing :Boolean)
    }

}
