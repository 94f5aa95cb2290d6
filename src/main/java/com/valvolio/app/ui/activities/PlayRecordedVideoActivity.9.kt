package com.valvolio.app.ui.activities

import android.content.Intent
import android.support.design.widget.BottomSheetDialog
import android.widget.TextView
import com.google.gson.JsonParser
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.models.DeleteBroadcasterVideoRequest
import com.valvolio.app.models.GetBlockedUserResponse
import com.valvolio.app.models.GetDeleteRecordedVideoResponse
import com.valvolio.app.models.RecordedMessageModel
import com.valvolio.app.models.RecordedVideoGiftTransactionModel
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.RecordedMessageRecyclerAdapter
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.net.CookieManager
import retrofit2.Response

/**
 * Screen for a recorded broadcast: syncs playback time over the socket, lists recorded messages,
 * pins the top three gifters and can delete the video, returning the outcome through result code
 * 505.
 */
class PlayRecordedVideoActivity : BaseActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    private lateinit var recordedMessageRecyclerAdapter: RecordedMessageRecyclerAdapter
    lateinit var recordedVideoModel : RecordedVideoModel
    private var socketChannelName: String? = null
    var userProfile : UserProfile? = null

    private val totalGiftTransactionModelList: MutableList<RecordedVideoGiftTransactionModel> = mutableListOf()
    private val giftTransactionModelList: MutableList<RecordedVideoGiftTransactionModel> = mutableListOf()

    fun callSocketSync(currentVideoTime: String) {
        // The player's time string is sent as seconds.
        val currVideoTimeSecondVersion = MiscUtils.stringToSecondFormat(currentVideoTime)
        
        // Without a profile there is no user ID, so no sync is sent.
        val currentUserProfile = this.userProfile?:return
        SocketManager.syncPlayingVideoCurrentTime(
            currentUserProfile.nUserID,
            currVideoTimeSecondVersion,
            recordedVideoModel.sStartTime,
            socketChannelName,
            recordedVideoModel.nBroadcastSessionID
        )

    }

    private fun callDeleteVideoApi(recordedVideoModel: RecordedVideoModel, userInfo: UserProfile) {

        dialogService.showBusyAnimation()

        val deleteVideoRequestModel = DeleteBroadcasterVideoRequest(
            recordedVideoModel.nRecordedVideoID,
            userInfo.nUserID
        )
        val userSession = UserSessionUtils.getUserSession()
        val api = RetrofitClient.create()
        // The request runs on the io scheduler; both handlers run on the main thread.
        val observable: Observable<Response<GetDeleteRecordedVideoResponse>> = api.deleteBroadcasterVideo(
            userInfo.sToken,
            userInfo.nUserID,
            userSession.nPlatform,
            userSession.sDeviceID,
            userSession.sVersion,
            deleteVideoRequestModel
        ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

        mCompositeDisposable.add(
            observable.subscribe(
                this::handleDeleteVideoResponse,
                this::handleError
            )
        )
    }

    private fun handleDeleteVideoResponse(
        response: Response<GetDeleteRecordedVideoResponse>
    ) {
        val getFollowingResponse = response.body()
        when (response.code()) {
            200 -> {
                dialogService.hideBusyAnimation()
                val replaceVideoModel = getFollowingResponse?.recordedVideoModel
                val intent = Intent()
                intent.putExtra("Replace_Record_Video",  replaceVideoModel as Serializable?)
                intent.putExtra("Delete_Record_Video", recordedVideoModel as Serializable)
                // Replace_Record_Video is null when the body or its model is missing;
                // Delete_Record_Video always carries this screen's video.
                setResult(505, intent)
                finish()
            }
            // 201 is treated as a refusal: the server's message is shown, titled "Ups!" when no
            // title is sent.
            201 -> {
                dialogService.hideBusyAnimation()
                if (getFollowingResponse?.sMessage != null) {
                    val title = getFollowingResponse.sTitle ?: "Ups!"
                    dialogService.showWarning(title, getFollowingResponse.sMessage,
                        getString(R.string.ok_text)
                    )
                } else {
                    warnError()
                }
            }
            500 -> {
                dialogService.hideBusyAnimation()
                // A 500 body is expected to be JSON with "code" and "message"; a missing body, bad
                // JSON or missing field ends in the generic warning.
                try {
                    var responseData: String? = null
                    val errorBody = response.errorBody()
                    if (errorBody != null) {
                        // The error body can be read only once, so it is kept as a string and
                        // parsed from that.
                        responseData = errorBody.string()
                    }
                    val jsonParser: JsonParser = JsonParser()
                    val parseString = jsonParser
                        .parse(responseData)
                        .asJsonObject.get("code")
                    val code = parseString.asString
                    val responseMsg = jsonParser.parse(responseData).asJsonObject.get("message")
                    val serverMessage = responseMsg.asString
                    val userProfileDetails = userService.userProfile
                    // The stored profile is deleted on an invalid token, or when no profile is
                    // stored.
                    if (code == "invalid_token" || userProfileDetails == null) {
                        userService.deleteUserProfile()
                        if (serverMessage != null) {
                            dialogService.showWarning(
                                message = serverMessage
                            )
                        }
                    } else {
                        warnError()
                    }
                } catch (exception: Exception) {
                    warnError()
                }
            }
            else -> warnError()
        }
    }

    fun handleError(error: Throwable) {
        dialogService.hideBusyAnimation()
        warnError()
    }

    fun deleteMessage(messagePosition: Int) {
        val recordedMessageModel = recordedMessageRecyclerAdapter.adapterMessageList[messagePosition] as RecordedMessageModel
        // The server-side delete runs only when the message has an ID; the row is removed from the
        // list either way.
        recordedMessageModel.socketMessageModel?.lMessageID?.let {
            deleteMessage(it)
        }

        recordedMessageRecyclerAdapter.removeMessageItem(messagePosition)
        recordedMessageRecyclerAdapter.notifyItemRemoved(messagePosition)

        // Refreshes the pins, since the removed row may have been a gifter's latest message.
        addLatestMessageToGiftList()
    }

    fun findUserInBlockList(
        userID: Int,
        getBlockedUserResponse: GetBlockedUserResponse
    ): Boolean {

        val userBlockedList = getBlockedUserResponse.getBlockedUserList
        // An empty list returns false.
        for (user in userBlockedList) {
            if (user.nUserID == userID) {
                return true
            }
        }

        return false
    }

    fun showBlockUnBlockUserDialog(userID: Int, userName: String, isBlockedUser: Boolean) {

        val contentView = layoutInflater.inflate(R.layout.bottom_sheet, null)
        val mBottomSheetDialog = BottomSheetDialog(this@PlayRecordedVideoActivity, R.style.SheetDialog)
        mBottomSheetDialog.setContentView(contentView)

        // set text
        contentView.findViewById<TextView>(R.id.tv_action)
            .apply {
                if (isBlockedUser) {
                    text = String.format("UnBlock %s", userName)
                } else {
                    text = String.format("Block %s", userName)
                }

                setOnClickListener {
                    if (isBlockedUser) {
                        callUnBlockUserApi(userID)
                    } else {
                        blockUser(userID)
                    }
                    // The sheet closes once the block or unblock call has been made.
                    mBottomSheetDialog.dismiss()
                }
            }

        contentView.findViewById<TextView>(R.id.tv_cancel)
            .apply {
                setOnClickListener { mBottomSheetDialog.dismiss() }
            }

        mBottomSheetDialog.show()
    }

    fun findUserInBlockListAndDelete(
        userID: Int,
        getBlockedUserResponse: GetBlockedUserResponse
    ): GetBlockedUserResponse {

        val userBlockedList = getBlockedUserResponse.getBlockedUserList
        var index = 0
        // index mirrors the loop position so removeAt hits the matched user; only the first match
        // is removed, and the break stops iteration right after the list changes.
        for (user in userBlockedList) {
            if (user.nUserID == userID) {
                userBlockedList.removeAt(index)
                break
            }
            index++
        }

        // The same response object is returned with its list changed in place.
        return getBlockedUserResponse
    }

    private fun showDeleteVideoDialog(recordedVideoModel: RecordedVideoModel, userProfile: UserProfile) {

        val contentView = layoutInflater.inflate(R.layout.bottom_sheet, null)
        val mBottomSheetDialog = BottomSheetDialog(this@PlayRecordedVideoActivity, R.style.SheetDialog)
        mBottomSheetDialog.setContentView(contentView)

        // set text
        contentView.findViewById<TextView>(R.id.tv_action)
            .apply {
                text = String.format("Delete your video")

                // The sheet closes before the busy animation starts.
                setOnClickListener {
                    mBottomSheetDialog.dismiss()
                    callDeleteVideoApi(recordedVideoModel, userProfile)
                }
            }

        contentView.findViewById<TextView>(R.id.tv_cancel)
            .apply {
                setOnClickListener { mBottomSheetDialog.dismiss() }
            }

        mBottomSheetDialog.show()
    }

    private fun sortGiftListAndAddFirstThreeItems(
        giftTransactionList: List<RecordedVideoGiftTransactionModel>
    ) {
        // clear any items from the previous list
        giftTransactionModelList.clear()

        // Highest nSum first. Sums 5, 20, 10 and 1 keep 20, 10 and 5; with fewer than three
        // entries all are kept.
        val newList: List<RecordedVideoGiftTransactionModel> = giftTransactionList.sortedWith(compareByDescending { it.nSum })
        // add the first three items
        giftTransactionModelList.addAll(newList.take(3))
    }

    private fun addLatestMessageToGiftList() {
        // Iterates a reversed copy, so the first match for each gifter is their newest message and
        // later adapter changes do not affect this pass.
        val threadSafeAdapterMessageList = recordedMessageRecyclerAdapter.adapterMessageList.toMutableList().reversed()
        for (giftTransaction in giftTransactionModelList) {

            // Collected per gift entry; only the first element is used.
            val adapterMessageList: MutableList<RecordedMessageModel> = mutableListOf()
            for (message in threadSafeAdapterMessageList) {
                var isMatch = message.socketMessageModel?.sSendbirdUserID
                    ?.takeIf { it.toInt() == giftTransaction.userID } != null

                if (isMatch) {
                    adapterMessageList.add(message)
                }
            }

            if (adapterMessageList.isNotEmpty()) {
                // Pins the gifter's latest message; with no message left from that user, the pin's
                // message is cleared to null.
                giftTransaction.socketMessageModel = adapterMessageList[0].socketMessageModel
            } else {
                giftTransaction.socketMessageModel = null
            }
        }

        // The pinned adapter is always updated on the main thread, whichever thread called this.
        runOnUiThread {
            recordedPinnedMessageRecyclerAdapter.addGiftTransactionModelList(giftTransactionModelList)
        }
    }

    private fun addLatestGiftToMessageList() {
        val threadSafeAdapterMessageList = recordedMessageRecyclerAdapter.adapterMessageList.toMutableList()
        for (giftTransaction in totalGiftTransactionModelList) {
            for (message in threadSafeAdapterMessageList) {
                message.socketMessageModel?.sSendbirdUserID
                    ?.takeIf { it.toInt() == giftTransaction.userID }
                    ?.let {
                        // Every message from a gifting user shows that user's total; if the same
                        // user appears twice in the list, the later entry's sum wins.
                        message.nSum = giftTransaction.nSum
                    }
            }
        }

        runOnUiThread {
            recordedMessageRecyclerAdapter.notifyDataSetChanged()
        }
    }

    companion object {

        val DEFAULT_COOKIE_MANAGER = CookieManager()

    }
}
