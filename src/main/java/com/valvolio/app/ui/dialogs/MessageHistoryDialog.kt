/*
 * A dialog fragment that shows one user's profile header followed by that user's messages in a
 * broadcast session, and lets the viewer block or unblock that user. Each time the fragment
 * resumes, it fetches the public profile and rebuilds the adapter list with a header item at index
 * 0. That fetch then chains into the message-history fetch, which appends one item per message.
 * Block and unblock share one response handler: it updates the block list cached in preferences
 * and then reads it back to set the header's blocked flag. Every request joins one
 * CompositeDisposable, which is created in onCreateDialog and disposed in onDestroy, so
 * onCreateDialog must run before any request can take effect.
 */
package com.valvolio.app.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView

import com.google.gson.JsonParser
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.interfaces.RetrofitRequestInterface
import com.valvolio.app.models.BlockUserRequest
import com.valvolio.app.models.GetBlockedUser
import com.valvolio.app.models.GetBlockedUserResponse
import com.valvolio.app.models.MediaUploadResponse
import com.valvolio.app.models.MessageHistoryHeader
import com.valvolio.app.models.MessageHistoryItem
import com.valvolio.app.models.MessageHistoryModel
import com.valvolio.app.models.MessageHistoryRequest
import com.valvolio.app.models.PublicUserRequest
import com.valvolio.app.models.UnBlockUserRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.MessageHistoryItemRecyclerAdapter
import com.valvolio.app.utils.DialogUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * the framework needs when it recreates the fragment. After recreation, onCreate refills these
 * values from the saved bundle.
 */
class MessageHistoryDialog(var userId: Int = 0, var broadcastSessionID: Int = 0,
                           var broadcasterID: Int = 0, var phenixRoomName: String = "") : DialogFragment() {

    private lateinit var rvMessageHistory: RecyclerView
    private lateinit var messageHistoryItemRecyclerAdapter: MessageHistoryItemRecyclerAdapter
    private lateinit var tvUsername: TextView
    private var userProfile: UserProfile? = null
    /**
     * Set in onAttach and dereferenced with !! in onCreateDialog, so the dialog can only be built
     * while the fragment is attached.
     */
    private var mContext: Context? = null
    /**
     * Stays null until onCreateDialog runs. Until then, every request method below skips adding
     * its request, and the request is never subscribed.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Built once when the fragment is constructed and used by the profile and history calls. The
     * block and unblock calls create a fresh client on each call instead.
     */
    private val retrofitRequestInterface: RetrofitRequestInterface = RetrofitClient.create()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bundle is non-null only when the fragment is recreated. These keys must match the
        // ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getInt("userId")
            broadcastSessionID = savedInstanceState.getInt("broadcastSessionID")
            broadcasterID = savedInstanceState.getInt("broadcasterID")
            // getString can return null, so the room name falls back to an empty string.
            phenixRoomName = savedInstanceState.getString("phenixRoomName") ?: ""
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("userId", userId)
        outState.putInt("broadcastSessionID", broadcastSessionID)
        outState.putInt("broadcasterID", broadcasterID)
        outState.putString("phenixRoomName", phenixRoomName)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The view is inflated with no parent because the AlertDialog provides the container it
        // sits in.
        val layoutInflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.dialog_message_history, null)

        tvUsername = view.findViewById(R.id.tv_username)
        rvMessageHistory = view.findViewById(R.id.rv_messageHistory)

        // The request methods need this to exist. onResume's profile fetch runs after this method
        // in the fragment lifecycle.
        mCompositeDisposable = CompositeDisposable()
        // This cached profile supplies the token and user id for block and unblock. The profile
        // and history calls read a fresh copy from preferences instead.
        userProfile = PreferencesUtils.getUserProfile()
        messageHistoryItemRecyclerAdapter = MessageHistoryItemRecyclerAdapter(UnlockedApplication.instance.currentContext,
                object: MessageHistoryItemRecyclerAdapter.MessageHistoryClickListener{
                    // The adapter passes the header's current state. True means the user is
                    // already blocked, so an unblock is sent; false sends a block.
                    override fun onBlockClickListener(isBlocked: Boolean) {
                        if(isBlocked){
                            callUnBlockUserApi()
                        } else {
                            callBlockUserApi()
                        }
                    }
                })
        rvMessageHistory.adapter = messageHistoryItemRecyclerAdapter
        rvMessageHistory.layoutManager = LinearLayoutManager(UnlockedApplication.instance.currentContext)

        val dialog = AlertDialog.Builder(UnlockedApplication.instance.currentContext)
                .setView(view)
                .create()

        // Touching outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    /**
     * Copies the cached block status into the header item, which must already sit at index 0, and
     * refreshes only that row. If the first item has no header, the safe call makes the assignment
     * do nothing.
     */
    fun setBlockList(){
        val getBlockedUserResponse = PreferencesUtils.getBlockedUserResponse()
        if(getBlockedUserResponse != null){
            val isBlocked = findUserInBlockList(userId, getBlockedUserResponse)
            messageHistoryItemRecyclerAdapter.messageHistoryItemList[0]
                    .messageHistoryHeader?.isBlocked = isBlocked
            messageHistoryItemRecyclerAdapter.notifyItemChanged(0)
        } else {
            messageHistoryItemRecyclerAdapter.messageHistoryItemList[0]
                    .messageHistoryHeader?.isBlocked = false
            messageHistoryItemRecyclerAdapter.notifyItemChanged(0)
        }
    }

    /**
     * Returns true on the first matching entry and false for an empty list.
     */
    fun findUserInBlockList(userId: Int, getBlockedUserResponse: GetBlockedUserResponse):Boolean{
        return getBlockedUserResponse.getBlockedUserList.any{ it.nUserID == userId }
    }

    /**
     * Keeps index in step with the iterator and removes only the first matching entry, changing
     * the passed object in place. It returns straight after removeAt, so the iterator is never
     * advanced over the changed list. Example: ids [5, 9, 9] with userId 9 stop at index 1 and
     * leave [5, 9]. If no entry matches, the object comes back unchanged.
     */
    fun findUserInBlockListAndDelete(userId: Int, getBlockedUserResponse: GetBlockedUserResponse):GetBlockedUserResponse{
        val iterate = getBlockedUserResponse.getBlockedUserList.iterator()
        var index = 0
        iterate.forEach {
            if(it.nUserID == userId){
                getBlockedUserResponse.getBlockedUserList.removeAt(index)
                return getBlockedUserResponse
            }
            index++
        }

        return getBlockedUserResponse
    }

    /**
     * Does nothing without a saved profile. The busy animation shown here is hidden either at the
     * end of callMessageHistoryApi or on error.
     */
    fun callPublicUserApi(){
        val publicUserRequest = PublicUserRequest(userId)
        val userProfile = PreferencesUtils.getUserProfile()
        if(userProfile != null){
            DialogUtils.showBusyAnimation()
            val userSessionModel = UserSessionUtils.getUserSession()
            this.mCompositeDisposable?.add(retrofitRequestInterface.publicUser(userProfile.sToken,
                    userProfile.nUserID, userSessionModel.nPlatform,
                    userSessionModel.sDeviceID, userSessionModel.sVersion, publicUserRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map{ response -> response.body()?.userProfile }
                    .doOnNext { userProfile ->
                        if (userProfile != null) {
                            // Falls back to a placeholder when the server sends no username.
                            tvUsername.text = userProfile.sUserName ?: "mysterious"
                            // Clearing first stops each resume from adding duplicates, and it
                            // places the new header at index 0 as setBlockList expects.
                            messageHistoryItemRecyclerAdapter.messageHistoryItemList.clear()
                            val messageHistoryItem = MessageHistoryItem()
                            val messageHistoryHeader = MessageHistoryHeader()
                            messageHistoryHeader.userProfile = userProfile
                            messageHistoryItem.messageHistoryHeader = messageHistoryHeader
                            messageHistoryItemRecyclerAdapter.messageHistoryItemList.add(messageHistoryItem)
                            // Runs after the header is added, because it writes into index 0.
                            setBlockList()
                        }
                        // History is requested whether or not a profile came back, and its items
                        // are appended after any header.
                        callMessageHistoryApi()
                    }
                    .doOnError {
                        // Errors are reported here. The empty handlers passed to subscribe keep
                        // them from reaching RxJava's global error handler.
                        DialogUtils.hideBusyAnimation()
                        DialogUtils.showGenericServerWarning()
                    }.subscribe({}, {}))


        }
    }

    /**
     * Requests messages for this user in this broadcast session. Items are appended, never
     * cleared, so the list depends on callPublicUserApi having reset it just before.
     */
    fun callMessageHistoryApi(){
        val messageHistoryRequest = MessageHistoryRequest(broadcastSessionID, userId)
        val userProfile = PreferencesUtils.getUserProfile()
        if(userProfile != null){
            val userSessionModel = UserSessionUtils.getUserSession()
            this.mCompositeDisposable?.add(retrofitRequestInterface.getMessageHistory(userProfile.sToken,
                    userProfile.nUserID, userSessionModel.nPlatform,
                    userSessionModel.sDeviceID, userSessionModel.sVersion, messageHistoryRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map{ response -> response.body()?.data }
                    .doOnNext { data ->
                        if(data != null){
                            for (messageHistoryModel:MessageHistoryModel in data){
                                val messageHistoryItem = MessageHistoryItem()
                                messageHistoryItem.messageHistoryModel = messageHistoryModel
                                messageHistoryItemRecyclerAdapter.messageHistoryItemList.add(messageHistoryItem)
                            }
                        }
                        // A full refresh, which also shows the header added earlier without its
                        // own insert notification.
                        messageHistoryItemRecyclerAdapter.notifyDataSetChanged()
                        // Ends the busy animation started in callPublicUserApi.
                        DialogUtils.hideBusyAnimation()
                    }
                    .doOnError {
                        DialogUtils.hideBusyAnimation()
                        DialogUtils.showGenericServerWarning()
                    }.subscribe({}, {}))


        }
    }

    /**
     * Sends the session, broadcaster and room along with the user. On a response, the handler is
     * told this was a block (isBlocked = true).
     */
    fun callBlockUserApi(){
        DialogUtils.showBusyAnimation()
        val blockUserRequest = BlockUserRequest(userId, broadcastSessionID, broadcasterID, phenixRoomName)
        val userSessionModel = UserSessionUtils.getUserSession()
        if(mCompositeDisposable != null){
            mCompositeDisposable!!.add(RetrofitClient.create().blockUser(this.userProfile?.sToken,
                    this.userProfile?.nUserID, userSessionModel.nPlatform,
                    userSessionModel.sDeviceID, userSessionModel.sVersion, blockUserRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(object : DisposableSingleObserver<Response<MediaUploadResponse>>() {

                        override fun onSuccess(response: Response<MediaUploadResponse>) {
                            handleBlockUserResponse(response, userId, true)
                        }

                        override fun onError(e: Throwable) {
                            handleError(e)
                        }
                    }))
        }
    }

    /**
     * The HTTP status chooses the outcome. 200 updates the cached block list and the header. 201
     * shows the server's own title and message. 500 and any other code, like transport failures in
     * handleError, show a warning.
     */
    fun handleBlockUserResponse(response: Response<MediaUploadResponse>, userId: Int, isBlocked: Boolean){
        val mediaUploadResponse = response.body()
        when(response.code()){
            200 -> {
                DialogUtils.hideBusyAnimation()
                if(isBlocked){
                    // findUserInBlockList reads only this entry's user id. The remaining arguments
                    // are filled from this dialog or left as 0 and empty strings.
                    val getBlockedUser = GetBlockedUser(0, userId, broadcasterID, broadcastSessionID, "", "", "")
                    var getBlockedUserResponse = PreferencesUtils.getBlockedUserResponse()
                    if(getBlockedUserResponse != null){
                        getBlockedUserResponse.getBlockedUserList.add(getBlockedUser)
                    } else {
                        // With nothing cached yet, a new list holding just this entry is started.
                        val listOfGetBlockedUser = mutableListOf<GetBlockedUser>()
                        listOfGetBlockedUser.add(getBlockedUser)
                        getBlockedUserResponse = GetBlockedUserResponse(listOfGetBlockedUser)
                    }

                    // Saved before setBlockList, because setBlockList reads the list back from
                    // preferences.
                    PreferencesUtils.saveBlockedUserResponse(getBlockedUserResponse)

                    setBlockList()
                }else {
                    // With no cached list there is nothing to remove, and the header is left as it
                    // is.
                    val getBlockedUserResponse = PreferencesUtils.getBlockedUserResponse()
                    if(getBlockedUserResponse != null){
                        val newBlockedUserResponse = findUserInBlockListAndDelete(userId, getBlockedUserResponse)
                        PreferencesUtils.saveBlockedUserResponse(newBlockedUserResponse)
                        setBlockList()
                    }

                }
            }

            201 -> {
                DialogUtils.hideBusyAnimation()
                // The message is shown only when the body has one, with a default title if sTitle
                // is null.
                if(mediaUploadResponse != null && mediaUploadResponse.sMessage != null) {
                    DialogUtils.showWarning(UnlockedApplication.instance.currentActivity, mediaUploadResponse.sTitle ?: "Ups!", mediaUploadResponse.sMessage, getString(R.string.ok_text))
                } else {
                    DialogUtils.showGenericServerWarning(UnlockedApplication.instance.currentActivity)
                }

            }

            500 -> {
                DialogUtils.hideBusyAnimation()
                try {
                    // The error body is read once and parsed twice. Any parse failure or missing
                    // field drops to the catch, and both paths end with the same generic warning.
                    val jsonObject = response.errorBody()?.string()
                    val code = JsonParser().parse(jsonObject).asJsonObject.get("code").asString
                    val message = JsonParser().parse(jsonObject).asJsonObject.get("message").asString
                    DialogUtils.showGenericServerWarning(UnlockedApplication.instance.currentActivity)
                }catch (e: Exception){
                    DialogUtils.showGenericServerWarning(UnlockedApplication.instance.currentActivity)
                }

            }

            else -> {
                // Any status not listed above gets the unknown-server-error text.
                DialogUtils.hideBusyAnimation()
                DialogUtils.showWarning(UnlockedApplication.instance.currentActivity, message = getString(R.string.generic_unknownserver_error))
            }
        }
    }


    /**
     * Sends only the user and broadcaster. On a response, the handler is told this was an unblock
     * (isBlocked = false), which removes the entry from the cache.
     */
    fun callUnBlockUserApi(){
        DialogUtils.showBusyAnimation()
        val unBlockUserRequest = UnBlockUserRequest(userId, broadcasterID)
        val userSessionModel = UserSessionUtils.getUserSession()
        if(mCompositeDisposable != null){
            mCompositeDisposable!!.add(RetrofitClient.create().unBlockUser(this.userProfile?.sToken,
                    this.userProfile?.nUserID, userSessionModel.nPlatform,
                    userSessionModel.sDeviceID, userSessionModel.sVersion, unBlockUserRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(object : DisposableSingleObserver<Response<MediaUploadResponse>>() {

                        override fun onSuccess(response: Response<MediaUploadResponse>) {
                            handleBlockUserResponse(response, userId, false)
                        }

                        override fun onError(e: Throwable) {
                            handleError(e)
                        }
                    }))
        }
    }

    /**
     * Handles block and unblock failures that produced no HTTP response: it stops the busy
     * animation and shows the unknown-server-error warning.
     */
    fun handleError(error: Throwable){
        DialogUtils.hideBusyAnimation()
        DialogUtils.showWarning(
                UnlockedApplication.instance.currentActivity,
                message = getString(R.string.generic_unknownserver_error))
    }


    /**
     * show fade in animation for views
     */
    fun setAnimation(viewToAnimate: View) {
        // Loads the animation from the attached context, so it must be called while the fragment
        // is attached.
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in)
        viewToAnimate.startAnimation(animation)
    }

    override fun onResume() {
        // Fetches again on every resume, and each fetch rebuilds the list from scratch.
        callPublicUserApi()
        super.onResume()
    }

    override fun onDestroy() {
        // Disposing cancels requests still in flight, so their callbacks don't touch the views of
        // a destroyed dialog.
        mCompositeDisposable?.dispose()
        super.onDestroy()
    }
}
