/*
 * Shows one community thread with its comments, replies, likes and poll in a RecyclerView, and
 * turns row actions into network calls. The thread comes either as a serialized intent extra or as
 * an id; the id path loads the thread details first and then chains into the comments call. Click
 * events from rows pass through PublishSubjects throttled to two seconds, and each subscription is
 * added to mCompositeDisposable. Every API call builds its request, sends the token, user id and
 * session fields, handles the result in doOnNext or doOnError, and ends with an empty subscribe.
 * The code treats index 0 of communityThreadsDetailModelList as the thread heading, with comment
 * rows after it; comments and replies returned by the comment screen are inserted into this list,
 * and updateCommentCount rewrites index 0.
 */
package com.valvolio.app.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.animationhelper.TransitionHelper
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.models.CommunityBlockRequest
import com.valvolio.app.models.CommunityCommentFlagRequest
import com.valvolio.app.models.CommunityCommentGetChildrenRequest
import com.valvolio.app.models.CommunityCommentsRequest
import com.valvolio.app.models.CommunityDetailsRequest
import com.valvolio.app.models.CommunityPoll
import com.valvolio.app.models.CommunityThread
import com.valvolio.app.models.CommunityThreadComments
import com.valvolio.app.models.CommunityThreadFlagRequest
import com.valvolio.app.models.CommunityThreadsDetailModel
import com.valvolio.app.models.CommunityVotePollRequest
import com.valvolio.app.models.PublicUserRequest
import com.valvolio.app.models.UpdateCommunityLikeRequest
import com.valvolio.app.models.UpdateGetUserRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.UserSessionModel
import com.valvolio.app.ui.adapters.CommunityThreadsDetailsRecyclerAdapter
import com.valvolio.app.ui.dialogs.FollowUnfollowDialog
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivityForResult

/**
 * Uses mCompositeDisposable, retrofitClient, userService, dialogService and particleService from
 * BaseActivity; every Rx chain below is added to that composite disposable.
 */
class CommunityDetailActivity : BaseActivity() {

    //region Views
    private lateinit var ivBack: ImageView
    /**
     * Internal so other classes in the module can reach it; setupUIAnimation casts its layout
     * manager to LinearLayoutManager, so the layout manager set on it must be of that type.
     */
    internal lateinit var rvCommunityThreads: RecyclerView
    private lateinit var tvComment: TextView
    //endregion Views
    lateinit var mContext: Context

    //region Variable`s
    private var userProfile: UserProfile? = null
    /**
     * Comes from the intent extra or the details API; updateCommentCount increments its comment
     * count, setPercentageApi writes poll results into it, and onPause copies it to the
     * application object.
     */
    internal var communityThread: CommunityThread? = null
    /**
     * Holds the comment most recently returned from CommunityCommentActivity, for either a new
     * comment or a reply.
     */
    private var communityThreadComments : CommunityThreadComments? = null
    /**
     * Row position a reply was started from; it is public and set from outside this class, and
     * onActivityResult walks backward from it to find the parent comment.
     */
    var selectedPosition = 0
    /**
     * Lateinit, so it must be assigned before updateCommentCount or
     * removeAllContentWithRespectToUserID run, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var communityThreadsDetailsRecyclerAdapter: CommunityThreadsDetailsRecyclerAdapter
    /**
     * Positions in this list are the positions getCommunityChildrensApi, setupUIAnimation and the
     * reply insertion pass around, so any insert or removal shifts the meaning of stored positions
     * such as selectedPosition.
     */
    var communityThreadsDetailModelList: MutableList<CommunityThreadsDetailModel> = arrayListOf()
    //endregion Variable`s

    //region Rx Variable's
    //post comment click publisher
    private val postCommentClickPublisher: PublishSubject<Int> = PublishSubject.create()
    //reply click publisher
    internal val replyClickPublisher: PublishSubject<CommunityThreadsDetailModel> = PublishSubject.create()
    //publi user publisher
    internal val publicUserPublisher: PublishSubject<Int> = PublishSubject.create()
    //followAllHeaderClick click publisher
    internal val followAllHeaderPublisher: PublishSubject<CommunityThread?> = PublishSubject.create()
    //followAllCommentClick click publisher
    internal val followAllCommentPublisher: PublishSubject<CommunityThreadComments?> = PublishSubject.create()
    //endregion Rx Variable's




    //region activity life cycle`s
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_detail)
        mContext = this@CommunityDetailActivity
        // The profile is cached once here, but the like, vote and public-user calls reload it from
        // userService first, so a registration finished meanwhile is seen.
        userProfile = userService.getUserProfile()

        // The safe cast gives null when the extra is missing or of another type, which makes
        // initUserInterface fall back to the id extra.
        communityThread = intent.getSerializableExtra("CommunityThread") as? CommunityThread

        // Must run after communityThread is read, because it chooses which API to call based on
        // whether that value is null.
        initUserInterface()
    }

    /**
     * Supplies this layout's DrawerLayout as the root view required by BaseActivity.
     */
    override fun getRootView(): View? = findViewById<DrawerLayout>(R.id.dl_community_root)

    override fun onStart() {
        super.onStart()
        // Registers the like socket listener again on every start, so likes pushed while the
        // screen is visible can update rows through setupUIAnimation.
        callCommunityCommentLikeSocketListener()
    }

    override fun onResume() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the keyboard's current state instead of forcing it open, so its
        // effect on each resume depends on whether the keyboard is already showing.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        super.onResume()
        // Same value as in onCreate; showMoreOptionDalog and the color and drawable lookups below
        // read mContext.
        mContext = this@CommunityDetailActivity
    }


    override fun onPause() {
        super.onPause()
        // Detaches the live session socket listener while the activity is not in the foreground.
        SocketManager.offLiveSessionListener()
        Log.d("offLiveSessionListener", "offLiveSessionListener$communityThread")
        // The null check keeps a thread that was not loaded from clearing the selection already
        // held by the application object.
        if (communityThread != null) {
            UnlockedApplication.getInstance()!!.selectedCommunityThreadModel = communityThread
        }
    }
    //endregion activity life cycle`s

    //region initUserInterface
    fun initUserInterface() {
        tvComment = findViewById(R.id.tv_comment)
        // Sets up the throttled subscription that the click listener below feeds; the emitted 0
        // carries no meaning and the subscriber ignores it.
        postCommentClick()
        tvComment.setOnClickListener{
            postCommentClickPublisher.onNext(0)
        }


        rvCommunityThreads = findViewById(R.id.rv_communityThreads)
        ivBack = findViewById(R.id.iv_back)
        ivBack.setOnClickListener{
            // Calls BaseActivity's onBackPressed directly, so any onBackPressed override in this
            // class is skipped.
            super.onBackPressed()
        }
        // With a thread extra, the comments load right away by its sCommunityThreadId; with only
        // an id extra such as 42, the details call runs first; a missing id reads as the default
        // -1 and nothing loads.
        if (communityThread !=null) {
            getCommunityThreadCommentsApi(communityThread!!.sCommunityThreadId)
        } else {
            var iCommunityThreadId = intent.getIntExtra("Community_thread_id",-1)
            if (iCommunityThreadId !=-1) {
                getCommunityThreadDetailsApi(iCommunityThreadId)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun postCommentClick()
    {
        // throttleFirst lets the first tap through and drops the rest for two seconds: taps at 0
        // ms, 500 ms and 2100 ms open the comment screen twice, for the first and third taps.
        this.mCompositeDisposable.add(this.postCommentClickPublisher.throttleFirst(2000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { integer: Int? ->
                if (communityThread != null) {
                    // CommunityOrReply true marks a top-level comment, where replyClick passes
                    // false; the result comes back under GOTO_COMMENTCOMMUNITY_ACTIVITY and is
                    // inserted at index 1 in onActivityResult.
                    startActivityForResult<CommunityCommentActivity>(ActivityCodes.GOTO_COMMENTCOMMUNITY_ACTIVITY, "CommunityThread" to communityThread!!, "CommunityOrReply" to true) }
            })
    }
    //endregion initUserInterface

    //region Api Call`s
    //callCommunityThreadComments Api
    private fun getCommunityThreadCommentsApi(communityThreadId: Int,isloading: Boolean = true){
        // The details path passes false because it has already shown the busy animation and chains
        // into this call.
        if (isloading) {
            dialogService?.showBusyAnimation()
        }

        // If userProfile is null the apply block below is skipped and no request is sent.
        val request = CommunityCommentsRequest(userProfile?.nUserID, communityThreadId)
        userProfile?.apply {
            val userSession = UserSessionUtils.getUserSession()
            // subscribeOn puts the network call on the io scheduler; because observeOn comes
            // before map, the mapper and the doOnNext consumer run on the main thread and may
            // touch views.
            mCompositeDisposable.add(
                retrofitClient.getCommunityThreadsComments(sToken,
                    nUserID,
                    userSession.nPlatform,
                    userSession.sDeviceID,
                    userSession.sVersion,
                    request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(CommunityThreadCommentsResponseMapper)
                    .doOnNext(CommunityCommentsConsumer<Any>(this@CommunityDetailActivity, request))
                    .doOnError {
                        // Failures end here; the empty error callback in subscribe keeps the error
                        // from reaching RxJava's global error handler.
                        dialogService?.hideBusyAnimation()
                        dialogService?.showGenericServerWarning()
                    }
                    .subscribe({ }, { })
            )
        }
    }

    //callCommunityThreadDetails Api
    private fun getCommunityThreadDetailsApi(communityThreadId: Int){
        // This animation stays up through the chained comments call, which is asked not to show
        // another one.
        dialogService?.showBusyAnimation()

        // Unlike the comments request, this one carries only the thread id; the user goes in the
        // headers.
        val request = CommunityDetailsRequest(communityThreadId)
        userProfile?.apply {
            val userSession = UserSessionUtils.getUserSession()
            mCompositeDisposable.add(
                retrofitClient.getCommunityThreadsDetails(sToken,
                    nUserID,
                    userSession.nPlatform,
                    userSession.sDeviceID,
                    userSession.sVersion,
                    request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(CommunityThreadDetailsResponseMapper)
                    .doOnNext {
                        // A null mapped result stops the chain with no comments call; otherwise
                        // the loaded thread is stored first so later likes, posts and flags can
                        // use it.
                        it?.let {
                            communityThread = it
                            getCommunityThreadCommentsApi(it.sCommunityThreadId, false)
                        }
                    }
                    .doOnError {
                        dialogService?.hideBusyAnimation()
                        dialogService?.showGenericServerWarning()
                    }
                    .subscribe({ }, { })
            )
        }
    }

    //callCommunityChilds Api
    fun getCommunityChildrensApi(parentId : Int, lastCommentId : Int, selectedItemPosition : Int){
        // Shows the busy animation before loading more children for the parent row at
        // selectedItemPosition.
        dialogService?.showBusyAnimation()

        // Built from the parent comment id and the id of the last child already loaded, as passed
        // in by the caller.
        val request = CommunityCommentGetChildrenRequest(parentId,lastCommentId)
        userProfile?.apply {
            val userSession = UserSessionUtils.getUserSession()
            mCompositeDisposable.add(
                retrofitClient.getCommunityCommentChildrens(sToken,
                    nUserID,
                    userSession.nPlatform,
                    userSession.sDeviceID,
                    userSession.sVersion,
                    request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(CommunityChildrensMapper)
                    .doOnNext {
                        it?.let { childrens ->

                            val cmtDetailModelList = mutableListOf<CommunityThreadsDetailModel>()
                            // Each returned child becomes a row built with the same arguments as a
                            // reply row in onActivityResult, keyed by its
                            // nCommunityThreadCommentId.
                            for(i in 0 until childrens?.communityThreadMoreReplyList!!.size){
                                val item = childrens?.communityThreadMoreReplyList!![i]
                                val CommentModel = CommunityThreadsDetailModel(false, null, item, item.nCommunityThreadCommentId!!, true)
                                // Only the last row of the batch carries the show-more flag, set
                                // from the response's final flag: with three children and final
                                // false, the third new row shows more and the first two do not.
                                if(i == childrens?.communityThreadMoreReplyList!!.size -1){
                                    // set "show more" true; in case all child`s not loaded
                                    if(!childrens.`final`!!){
                                        CommentModel.isShowMoreEnabled = true
                                    }else{
                                        CommentModel.isShowMoreEnabled = false
                                    }
                                }
                                cmtDetailModelList.add(CommentModel)
                            }

                            // The clicked row's show-more flag is turned off even when the batch
                            // is empty, so the same row cannot ask again.
                            communityThreadsDetailModelList?.get(selectedItemPosition)!!.isShowMoreEnabled = false
                            // Children go in right after the clicked row: with the clicked row at
                            // 4 and three children, they take positions 5 to 7 and later rows move
                            // down by three.
                            communityThreadsDetailModelList?.addAll(selectedItemPosition +1, cmtDetailModelList)
                            // The adapter is given the whole list again rather than just the
                            // inserted range.
                            communityThreadsDetailsRecyclerAdapter?.addList(communityThreadsDetailModelList)
                            // The busy animation is hidden here only when the mapped result was
                            // not null.
                            dialogService?.hideBusyAnimation()
                        }
                    }
                    .doOnError {
                        dialogService?.hideBusyAnimation()
                        dialogService?.showGenericServerWarning()
                    }
                    .subscribe({ }, { })
            )
        }
    }


    //call updateCommunityLike Api
    @SuppressLint("CheckResult")
    fun updateCommunityLikeApi(communityThreadsDetailModel: CommunityThreadsDetailModel, selectedItemPosition:Int) {
        // Reloaded so a user who registered after this screen opened can like without being sent
        // to registration again.
        userProfile = userService.getUserProfile()

        // A null or empty username counts as an unregistered user, who is sent to
        // RegistrationActivity instead of liking.
        if(userProfile?.sUserName == null || userProfile?.sUserName!!.isEmpty()) {
            val intent = Intent(this, RegistrationActivity::class.java)
            // From API 21 the registration screen opens with a scene transition built from
            // TransitionHelper's participants; older versions use a plain start.
            if (Build.VERSION.SDK_INT >= 21) {
                val pairs = TransitionHelper.createSafeTransitionParticipants(this, true)
                val transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, *pairs)
                ActivityCompat.startActivityForResult(this, intent, ActivityCodes.GOTO_REGISTER_ACTIVITY, transitionActivityOptions.toBundle())
            } else {
                startActivityForResult(intent, ActivityCodes.GOTO_REGISTER_ACTIVITY)
            }
            // Sets this activity's own result for whoever started it; it does not affect the
            // registration screen just launched.
            setResult(ActivityCodes.GOTO_REGISTER_ACTIVITY)
        }
        else {
            userProfile?.apply {
                val request : UpdateCommunityLikeRequest
                // A heading like is sent by thread id, and a comment like by its parent id plus
                // its own comment id.
                if (communityThreadsDetailModel.isHeading) {
                    request = UpdateCommunityLikeRequest(communityThreadsDetailModel.communityThread?.sCommunityThreadId)
                } else {
                    request = UpdateCommunityLikeRequest(communityThreadsDetailModel.communityThreadComments?.sParentID, communityThreadsDetailModel.communityThreadComments?.nCommunityThreadCommentId)
                }
                val userSession = UserSessionUtils.getUserSession()
                mCompositeDisposable.add(retrofitClient.updateCommunityLike(sToken,
                    nUserID,
                    userSession.nPlatform,
                    userSession.sDeviceID,
                    userSession.sVersion,
                    request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(CommunityLikeResponseMapper)
                    .doOnNext {
                        // Writes the server's status and activity type into the object the row
                        // model already holds, so the list entry changes in place; no adapter
                        // notify is made here.
                        if (communityThreadsDetailModel.isHeading) {
                            val thread = communityThreadsDetailModel.communityThread
                            thread?.nStatus = it?.nStatus
                            // like activity type
                            thread?.sActivityType = it?.nActivityType
                        }
                        else {
                            val comments = communityThreadsDetailModel.communityThreadComments
                            comments?.nStatus = it?.nStatus
                            // like activity type
                            comments?.sActivityType = it?.nActivityType
                        }
                    }
                    .doOnError {
                        // No busy animation was shown for likes, so only the warning is needed.
                        dialogService?.showGenericServerWarning()
                    }
                    .subscribe({ }, { })
                )
            }
        }
    }
    //endregion Api Call`s

    //region
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // These three checks look only at resultCode, so any child screen returning one of these
        // codes triggers the navigation, whatever request started it.
        if (resultCode == ActivityCodes.GOTO_LOGIN_ACTIVITY) {
            startActivityForResult(Intent(this, LoginActivity::class.java), ActivityCodes.GOTO_LOGIN_ACTIVITY)
        }
        if (resultCode == ActivityCodes.GOTO_USERLIST_ACTIVITY) {
            startActivityForResult(Intent(this, UserListActivity::class.java), ActivityCodes.GOTO_USERLIST_ACTIVITY)
        }
        if (resultCode == ActivityCodes.GOTO_HOME_GUEST_AND_NEWUSER) {
            val model = UserSessionUtils.getUserSession()
            // Refreshes the user record on the server with the stored session and the saved
            // profile, and caches the updated profile on success.
            callUpdateGetUserApi(
                userSessionModel = model,
                userProfile = userService.getUserProfile()!!
            )
        }


        // A new top-level comment goes in at index 1, right under the heading, so the newest
        // comment is listed first.
        if (requestCode == ActivityCodes.GOTO_COMMENTCOMMUNITY_ACTIVITY
            && resultCode == Activity.RESULT_OK)
        {
            communityThreadComments = data?.getSerializableExtra("CommunityThreadComments") as CommunityThreadComments?
            if (communityThreadComments != null) {
                val model = CommunityThreadsDetailModel(false, null, communityThreadComments!!)
                communityThreadsDetailModelList?.add(1, model)
                // Also rebuilds the heading with the higher count and refreshes the adapter, which
                // shows the inserted row as well.
                updateCommentCount()
            }



        }

        if (requestCode == ActivityCodes.GOTO_COMMENT_REPLY_COMMUNITY_ACTIVITY
            && resultCode == Activity.RESULT_OK)
        {
            // A reply result reuses communityThreadComments, replacing any comment kept from an
            // earlier result.
            communityThreadComments = data?.getSerializableExtra("CommunityThreadCommentsReply") as CommunityThreadComments?

            var selectionindex = selectedPosition
            var whileflag : Boolean = true

            // Walks back from selectedPosition to the first row that is not a child, the parent
            // comment, and inserts the reply just below it: with [heading, C1, R1, R2] and
            // selectedPosition 3, indexes 3 and 2 are children, index 1 is C1, and the reply lands
            // at 2.
            while(whileflag && selectionindex>0){
                if(!communityThreadsDetailModelList.get(selectionindex).isChild){
                    val model = CommunityThreadsDetailModel(false, null, communityThreadComments, communityThreadComments?.nCommunityThreadCommentId!!, true)
                    communityThreadsDetailModelList?.add(selectionindex+1, model)
                    whileflag = false
                }
                // The index still drops after the insert, but the cleared flag ends the loop; the
                // index 0 heading is never tested, so a selectedPosition of 0 inserts nothing.
                selectionindex--
            }

            // Runs even when the loop inserted nothing.
            updateCommentCount()

        }
    }
    //endregion

    //callCommunityUserUpdateApi Api
    fun callUpdateGetUserApi(userSessionModel : UserSessionModel,userProfile:UserProfile) {
        // The request body takes its device fields from the passed session model, while the
        // headers below read the current session from UserSessionUtils.
        val request = UpdateGetUserRequest(
            userSessionModel.sDeviceID,
            userProfile.nUserID,
            userSessionModel.nPlatform,
            userSessionModel.sDeviceModel,
            userSessionModel.sDeviceOSVersion,
            userSessionModel.sDeviceToken,
            userSessionModel.sVersion
        )
        val userSession = UserSessionUtils.getUserSession()
            mCompositeDisposable.add(
            retrofitClient.updateUser(userProfile.sToken,
                userProfile.nUserID,
                userSession.nPlatform,
                userSession.sDeviceID,
                userSession.sVersion,
                request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map(CommunityUpdateGetUserMapper)
                .doOnNext {
                    it?.let { response ->

                        userService.saveUserProfile(response)
                        this.userProfile = response

                    }
                }
                .doOnError {
                    // Only a warning is shown; no busy animation was started for this call.
                    dialogService?.showGenericServerWarning()
                }
                .subscribe({ }, { })
        )
    }

    /**
     * Rebuilds the heading row with the increased count: a thread at 4 comments shows 5.
     */
    fun updateCommentCount(){
        if(communityThread != null)
        {
            // The count goes up even when the list is empty and the heading is not replaced.
            communityThread!!.nCommentCount++
            val model = CommunityThreadsDetailModel(true, communityThread!!)
            if(communityThreadsDetailModelList.size > 0){
                communityThreadsDetailModelList[0] = model
                // A full data-set refresh also picks up any row inserted just before this call.
                communityThreadsDetailsRecyclerAdapter.notifyDataSetChanged()
            }
        }
    }

    //reply click
    @SuppressLint("CheckResult")
    fun replyClick() {
        // Each call adds another subscription, so this must be called once; calling it twice would
        // start the reply screen twice per click.
        this.mCompositeDisposable.add(this.replyClickPublisher.throttleFirst(2000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { communityThreadsDetailModel ->
                startActivityForResult<CommunityCommentActivity>(ActivityCodes.GOTO_COMMENT_REPLY_COMMUNITY_ACTIVITY, "CommunityThreadReply" to communityThreadsDetailModel, "CommunityOrReply" to false)
            })
    }

    //public user click
    @SuppressLint("CheckResult")
    internal fun publicUserClick() {
        // The emitted Int is a user id passed on as the public user to look up, at most once every
        // two seconds.
        this.mCompositeDisposable.add(this.publicUserPublisher.throttleFirst(2000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { nBroadcasterID ->
                callPublicUserApi(nBroadcasterID)
            })
    }

    @SuppressLint("CheckResult")
    internal fun followAllHeaderClick(){
        // Opens the follow dialog for the thread author, replacing a null bio with an empty
        // string.
        mCompositeDisposable.add(followAllHeaderPublisher.throttleFirst(2000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { communityThread ->
                callFollowUnFollowDialog(communityThread!!.nBroadcasterID,
                    communityThread.sUsername,
                    communityThread.sAvatarFileName,
                    communityThread.sBio?:"")
            })
    }

    //followAllComment dialog call method
    @SuppressLint("CheckResult")
    internal fun followAllCommentClick(){
        // Same as the header version, but the broadcaster, username, avatar and bio come from a
        // comment.
        mCompositeDisposable.add(followAllCommentPublisher.throttleFirst(2000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { communityThreadComment ->
                callFollowUnFollowDialog(communityThreadComment!!.nBroadcasterID,
                    communityThreadComment.sUsername,
                    communityThreadComment.sAvatarFileName,
                    communityThreadComment.sBio?:"")
            })
    }

    //callPublicUser Api
    fun callPublicUserApi(userid : Int) {
        // The looked-up user goes in the request body; the caller's own id and token go in the
        // headers.
        val request = PublicUserRequest(userid)
        userProfile = userService.getUserProfile()
        userProfile?.apply {
            val userSession = UserSessionUtils.getUserSession()
            mCompositeDisposable.add(
                retrofitClient.publicUser(sToken,
                    nUserID,
                    userSession.nPlatform,
                    userSession.sDeviceID,
                    userSession.sVersion,
                    request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(CommunityPublicUserMapper)
                    .doOnNext {
                        it?.let { response ->
                            var sUserName = response.sUserName
                            // A missing username falls back to "mysterious", and that fallback is
                            // also used inside the default description.
                            if (sUserName == null) {
                                sUserName = "mysterious"
                            }
                            var sDescription = response.sDescription
                            if (sDescription == null) {
                                sDescription = "Hi! My username is "+sUserName+" and I'm boring because I didn't set a bio. \ud83d\ude02"
                            }
                            // The avatar name falls back to an empty string when the response has
                            // none.
                            dialogService.showBioDialog(
                                sUserName!!,
                                sDescription!!,
                                response.sAvatarFileName ?: ""
                            )
                        }
                    }
                    .doOnError {
                        dialogService?.showGenericServerWarning()
                    }
                    .subscribe({ }, { })
            )
        }
    }

    private fun callFollowUnFollowDialog(
        nBroadcasterID: Int,
        sUsername: String?,
        sAvatarFileName: String?,
        sBio: String?) {
        // Null text fields become empty strings before the dialog gets them; follow actions come
        // back through CommunityFollowUnfollowListener.
        val followunfollow = FollowUnfollowDialog(
            nBroadcasterID,
            sUsername?:"",
            sAvatarFileName?:"",
            sBio?:"",
            CommunityFollowUnfollowListener())
        // Shown with the tag "followUnfollow" on this activity's support fragment manager.
        followunfollow.show(supportFragmentManager, "followUnfollow")
    }

    //callCommunityVote Api
    fun callCommunityVote(communityThread: CommunityThread,
                          vote: Int,
                          ivFirstTickImage: ImageView,
                          ivSecondTickImage: ImageView,
                          vFirstImagePercent: View,
                          vSecondImagePercent: View,
                          tvFirstImagePercent: TextView,
                          tvSecondImagePercent: TextView) {

        // Reloaded so a registration finished elsewhere is picked up before the username check.
        userProfile = userService.getUserProfile()
        if(userProfile?.sUserName == null || userProfile?.sUserName!!.isEmpty()) {
            // Unlike the like path, registration opens here with no scene transition and no
            // setResult.
            startActivityForResult<RegistrationActivity>(ActivityCodes.GOTO_REGISTER_ACTIVITY)
        }
        else {

            userProfile?.apply {
                val userSession = UserSessionUtils.getUserSession()
                // A thread with no poll returns from the whole method, so no request is sent.
                val request = communityThread.poll?.run {
                    CommunityVotePollRequest(nCommunityPollID, vote)
                } ?: return

                mCompositeDisposable.add(
                    retrofitClient.callCommunityVotePoll(sToken,
                        nUserID,
                        userSession.nPlatform,
                        userSession.sDeviceID,
                        userSession.sVersion,
                        request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .map(CommunityVoteResponseMapper)
                        .doOnNext(CommunityVoteSuccessConsumer<Any>(this,userSession,this@CommunityDetailActivity,communityThread,vote,ivFirstTickImage,ivSecondTickImage,vFirstImagePercent,vSecondImagePercent,tvFirstImagePercent,tvSecondImagePercent) )
                        .doOnError(CommunityVoteErrorConsumer<Any>(this,userSession,this@CommunityDetailActivity,communityThread,vote,ivFirstTickImage,ivSecondTickImage,vFirstImagePercent,vSecondImagePercent,tvFirstImagePercent,tvSecondImagePercent) )
                        .subscribe({ }, { })
                )
            }
        }

    }

    /**
     * Sizes and colors the two poll bars from the server percentages and copies the result into
     * the shown thread's poll.
     */
    internal fun setPercentageApi(ivFirstTickImage: ImageView,
                                  ivSecondTickImage: ImageView,
                                  vFirstImagePercent: View,
                                  vSecondImagePercent: View,
                                  tvFirstImagePercent: TextView,
                                  tvSecondImagePercent: TextView,
                                  communityPoll: CommunityPoll) {
        val firstGraphPercentageUpdate = communityPoll.nFirstImagePercentage
        val secondGraphPercentageUpdate = communityPoll.nSecondImagePercentage

        // Formats whole percentages, so 60 becomes "60%".
        tvFirstImagePercent.text = "%d%%".format(firstGraphPercentageUpdate)
        tvSecondImagePercent.text = "%d%%".format(secondGraphPercentageUpdate)
        // Full bar height is 190 dp in pixels; a 60/40 split gives bars of 0.6 and 0.4 of that
        // height, about 114 dp and 76 dp.
        val defaultValue = MiscUtils.dpToPx(190)
        val firstGraphValuePercent = defaultValue * (firstGraphPercentageUpdate!!.toDouble() / 100)
        val secondGraphValuePercent = defaultValue * (secondGraphPercentageUpdate.toDouble() / 100)
        // nVote 1 shows only the first tick, and nVote 2 only the second; the larger share gets
        // the up check and the reddish bar, and any other nVote leaves ticks and backgrounds as
        // they were while the bars are still sized.
        if (communityPoll.nVote == 1) {
            ivFirstTickImage.visibility = View.VISIBLE
            ivSecondTickImage.visibility = View.GONE
            if (firstGraphValuePercent > secondGraphValuePercent) {
                ivFirstTickImage.setImageResource(R.drawable.ic_uppollcheckmark)  ///   up
                ivSecondTickImage.setImageResource(R.drawable.ic_downpollcheckmark) ///down
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
            } else if (firstGraphValuePercent < secondGraphValuePercent) {
                ivFirstTickImage.setImageResource(R.drawable.ic_downpollcheckmark) /// down
                ivSecondTickImage.setImageResource(R.drawable.ic_uppollcheckmark)  /// up
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
            } else if (firstGraphValuePercent == secondGraphValuePercent) {
                ivFirstTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
            }
        } else if (communityPoll.nVote == 2) {
            ivFirstTickImage.visibility = View.GONE
            ivSecondTickImage.visibility = View.VISIBLE
            if (firstGraphValuePercent > secondGraphValuePercent) { //first > second
                ivFirstTickImage.setImageResource(R.drawable.ic_uppollcheckmark)   // up
                ivSecondTickImage.setImageResource(R.drawable.ic_downpollcheckmark) //down
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
            } else if (firstGraphValuePercent < secondGraphValuePercent) { //first < second
                ivSecondTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                ivFirstTickImage.setImageResource(R.drawable.ic_downpollcheckmark)
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
            } else if (firstGraphValuePercent == secondGraphValuePercent) {
                ivSecondTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
            }
        }
        // One Animation instance is started on both bars, so they slide in together.
        val translate: Animation = AnimationUtils.loadAnimation(this, R.anim.slide_from_bottom)
        // A 0% bar is hidden rather than laid out with zero height.
        if (firstGraphValuePercent != 0.0) {
            val layoutParams: ViewGroup.LayoutParams = vFirstImagePercent.getLayoutParams()
            layoutParams.height = firstGraphValuePercent.toInt()
            vFirstImagePercent.setLayoutParams(layoutParams)
            vFirstImagePercent.visibility = View.VISIBLE
            vFirstImagePercent.startAnimation(translate)
        } else vFirstImagePercent.visibility = View.GONE
        if (secondGraphValuePercent != 0.0) {
            val layoutParams: ViewGroup.LayoutParams = vSecondImagePercent.getLayoutParams()
            layoutParams.height = secondGraphValuePercent.toInt()
            vSecondImagePercent.setLayoutParams(layoutParams)
            vSecondImagePercent.visibility = View.VISIBLE
            vSecondImagePercent.startAnimation(translate)
        } else vSecondImagePercent.visibility = View.GONE
        tvFirstImagePercent.setVisibility(View.VISIBLE)
        tvSecondImagePercent.setVisibility(View.VISIBLE)
        // Writing the values back keeps the thread in memory in step with the display, so it
        // matches what onPause stores.
        communityThread?.poll?.nFirstImagePercentage = firstGraphPercentageUpdate
        communityThread?.poll?.nSecondImagePercentage = secondGraphPercentageUpdate
        communityThread?.poll?.nVote = communityPoll.nVote
        Log.d("onCommunityPollClick", "$firstGraphValuePercent : $secondGraphValuePercent")

    }


    internal fun showMoreOptionDalog(communityThreadsDetailModel: CommunityThreadsDetailModel, ivMoreOption: ImageView) {
        // Anchored to the row's more icon and aligned to its end edge.
        val popup = PopupMenu(mContext, ivMoreOption, Gravity.END)
        val inflater: MenuInflater = popup.menuInflater
        inflater.inflate(R.menu.community_option_menu, popup.menu)
        // The block item's title names the thread author when the row holds a thread, and the
        // comment author otherwise.
        if(communityThreadsDetailModel.communityThread != null){
            popup.menu.findItem(R.id.blockoption).setTitle("Block "+(communityThreadsDetailModel.communityThread?.sUsername?:""))
        }
        else {
            popup.menu.findItem(R.id.blockoption).setTitle("Block "+(communityThreadsDetailModel.communityThreadComments?.sUsername?:""))
        }
        // Menu choices go to MoreOptionMenuListener, which gets this activity and the row model.
        popup.setOnMenuItemClickListener (MoreOptionMenuListener(this,communityThreadsDetailModel))

        popup.show()
    }

    fun getCommunityCommentFlagApi(communityThreadsDetailModel: CommunityThreadsDetailModel){
        dialogService?.showBusyAnimation()

        // Returns without sending a request when no profile is saved.
        val userprofile = userService.getUserProfile() ?: return
        // The comment id is sent as a string.
        val request = CommunityCommentFlagRequest(communityThreadsDetailModel.communityThreadComments?.nCommunityThreadCommentId.toString())
        val userSession = UserSessionUtils.getUserSession()
        mCompositeDisposable.add(retrofitClient.callCommunityCommentFlag(userprofile.sToken,
            userprofile.nUserID,
            userSession.nPlatform,
            userSession.sDeviceID,
            userSession.sVersion,
            request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .map(CommunityCommentFlagMapper)
            .doOnNext {
                it?.let {
                    // The server's title and message are shown when present, with string resources
                    // as fallbacks; a null mapped result shows the generic warning instead.
                    val sTitle = it.sTitle ?: getString(R.string.default_error_title)
                    val sMessage = it.sMessage ?: getString(R.string.generic_communityflagging_error)

                    dialogService?.showWarning(sTitle, sMessage, getString(R.string.ok_text))
                } ?: run {
                    dialogService?.showGenericServerWarning()
                }
                // Hidden on both branches, after the dialog has been requested.
                dialogService?.hideBusyAnimation()
            }
            .doOnError {
                dialogService?.hideBusyAnimation()
                dialogService?.showGenericServerWarning()
            }
            .subscribe({ }, { })
        )
    }

    fun getCommunityUserBlockApi(userID : Int){
        dialogService?.showBusyAnimation()

        val userprofile = userService.getUserProfile() ?: return
        val request = CommunityBlockRequest(userID)
        val userSession = UserSessionUtils.getUserSession()
        // No mapper: doOnNext reads the raw Retrofit response, its code() and body().
        mCompositeDisposable.add(retrofitClient.callCommunityBlock(userprofile.sToken,
            userprofile.nUserID,
            userSession.nPlatform,
            userSession.sDeviceID,
            userSession.sVersion,
            request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnNext {
                val response = it.body()
                // A 200 with a body shows the server message and removes the blocked user's
                // content; a 200 without a body shows the generic warning; other codes show a
                // message only if there is a body.
                if(it.code() == 200 && response != null) {
                    val sTitle = response.sTitle ?: getString(R.string.default_error_title)
                    val sMessage = response.sMessage ?: getString(R.string.generic_communityflagging_error)
                    dialogService?.showWarning(sTitle, sMessage, getString(R.string.ok_text))
                    // remove all content by userID
                    removeAllContentWithRespectToUserID(userID)
                }
                else if (it.code() == 200) {
                    dialogService?.showGenericServerWarning()
                }
                else
                {
                    if(response != null) {
                        val sTitle = response.sTitle ?: getString(R.string.default_error_title)
                        val sMessage = response.sMessage ?: getString(R.string.generic_communityflagging_error)
                        dialogService?.showWarning(sTitle, sMessage, getString(R.string.ok_text))
                    }
                }
               dialogService?.hideBusyAnimation()
            }
            .doOnError {
                dialogService?.hideBusyAnimation()
                dialogService?.showGenericServerWarning()
            }
            .subscribe({ }, { })
        )
    }

    //remove content with respect to userID
    private fun removeAllContentWithRespectToUserID(userID : Int){
        // If the blocked user wrote the thread, the screen closes; otherwise every row whose
        // comment broadcaster is that user is removed.
        if( communityThreadsDetailModelList.size > 0){
            if(communityThreadsDetailModelList[0]?.communityThread?.nAuthorUserId == userID){
                super.onBackPressed()
            }else{
                // The heading row has no comment object, so its null comparison is false and it is
                // never removed here.
                communityThreadsDetailModelList.removeAll { it?.communityThreadComments?.nBroadcasterID == userID  }
                // The adapter gets the filtered list, then a full refresh.
                communityThreadsDetailsRecyclerAdapter.addList(communityThreadsDetailModelList)
                communityThreadsDetailsRecyclerAdapter.notifyDataSetChanged()
            }

        }
    }

    //communityThreadFlag Api
    fun getCommunityThreadFlagApi(communityThread: CommunityThread){
        // Follows the same flow as the comment flag call, but sends the thread id.
        dialogService?.showBusyAnimation()

        val userprofile = userService.getUserProfile() ?: return
        val request = CommunityThreadFlagRequest(communityThread.sCommunityThreadId)
        val userSession = UserSessionUtils.getUserSession()
        mCompositeDisposable.add(retrofitClient.callCommunityThreadFlag(userprofile.sToken,
            userprofile.nUserID,
            userSession.nPlatform,
            userSession.sDeviceID,
            userSession.sVersion,
            request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .map(CommunityFlagResponseMapper)
            .doOnNext {
                // Server text with resource fallbacks; a null mapped result shows the generic
                // warning instead.
                it?.let {
                    val sTitle = it.sTitle ?: getString(R.string.default_error_title)
                    val sMessage = it.sMessage ?: getString(R.string.generic_communityflagging_error)

                    dialogService?.showWarning(sTitle, sMessage, getString(R.string.ok_text))
                } ?: run {
                    dialogService?.showGenericServerWarning()
                }
                dialogService?.hideBusyAnimation()
            }
            .doOnError {
                dialogService?.hideBusyAnimation()
                dialogService?.showGenericServerWarning()
            }
            .subscribe({ }, { })
        )
    }

    //region CommunityCommentLike socket Listener
    fun callCommunityCommentLikeSocketListener() {
        // The listener gets this activity, so socket events can reach methods such as
        // setupUIAnimation.
        SocketManager.setCommunityLikeListener(CommunityCommentLikeSocketListener(this))
    }
    //endregion CommunityCommentLike socket Listener


    internal fun setupUIAnimation(uiIndex: Int, communitythreadsdetailmodel: CommunityThreadsDetailModel?){
        // runOnUiThread runs at once on the main thread and posts otherwise, so this can be called
        // from any thread.
        runOnUiThread(object : Runnable {
            override fun run() {
                val layoutManager: LinearLayoutManager? =
                    rvCommunityThreads.getLayoutManager() as LinearLayoutManager
                // findViewByPosition returns null for rows not currently laid out, so off-screen
                // rows get no update or animation.
                val currentView: View? = layoutManager?.findViewByPosition(uiIndex)

                if(currentView != null){
                    // Heading rows use iv_like and tv_likeCount, reply rows use the reply views,
                    // and top-level comment rows use the comment views.
                    if(communitythreadsdetailmodel!!.isHeading) {
                        val ivLike: ImageView = currentView.findViewById(R.id.iv_like)
                        val tvLikeCount: TextView = currentView.findViewById(R.id.tv_likeCount)
                        communitythreadsdetailmodel!!.communityThread?.let {

                            tvLikeCount.text = it?.nLikeCount.toString()

                            // A status of 0 shows the active like icon with an accent count, and
                            // any other value shows the plain icon with a black count.
                            if (it.nStatus != 0) {
                                tvLikeCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
                                ivLike.setImageResource(R.drawable.ic_like)
                            } else {
                                tvLikeCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                                ivLike.setImageResource(R.drawable.ic_like_active)
                            }
                            handleLikeAnim(ivLike)
                        }
                    } else {
                        // Same status rule as the heading, applied to the reply-row views.
                        if(communitythreadsdetailmodel.isChild){
                            val ivLike: ImageView = currentView.findViewById(R.id.iv_reply_like)
                            val tvLikeCount: TextView = currentView.findViewById(R.id.tv_reply_likeCount)
                            communitythreadsdetailmodel!!.communityThreadComments?.let {

                                tvLikeCount.text = it?.nLikeCount.toString()

                                if (it.nStatus != 0) {
                                    tvLikeCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
                                    ivLike.setImageResource(R.drawable.ic_like)
                                } else {
                                    tvLikeCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                                    ivLike.setImageResource(R.drawable.ic_like_active)
                                }
                                handleLikeAnim(ivLike)
                            }
                        } else {
                            val ivLike: ImageView = currentView.findViewById(R.id.iv_comment_like)
                            val tvLikeCount: TextView = currentView.findViewById(R.id.tv_comment_likeCount)
                            communitythreadsdetailmodel!!.communityThreadComments?.let {

                                tvLikeCount.text = it?.nLikeCount.toString()

                                if (it.nStatus != 0) {
                                    tvLikeCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
                                    ivLike.setImageResource(R.drawable.ic_like)
                                } else {
                                    tvLikeCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                                    ivLike.setImageResource(R.drawable.ic_like_active)
                                }
                                handleLikeAnim(ivLike)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Plays particleService's single-heart animation on the given view; if particleService is
     * null, nothing plays.
     */
    private fun handleLikeAnim(v: View) {
        runOnUiThread(object : Runnable {
            public override fun run() {
                particleService?.showSingleHeartAnimation(v)
            }
        })
    }


}
