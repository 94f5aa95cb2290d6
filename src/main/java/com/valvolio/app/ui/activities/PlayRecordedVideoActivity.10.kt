package com.valvolio.app.ui.activities

import android.support.v7.widget.CardView
import android.view.View
import butterknife.BindView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.gson.JsonParser
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.models.MemberVideoModel
import com.valvolio.app.models.PublicUserRequest
import com.valvolio.app.models.PublicUserResponse
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.math.roundToLong
import org.jetbrains.anko.startActivityForResult

class PlayRecordedVideoActivity : BaseActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    private var socketChannelName: String? = null
    lateinit var recordedVideoModel: RecordedVideoModel
    private var hostTime: Long = 0
    private var isSecondaryVideoPlay: Boolean = false

    @BindView(R.id.card_view)
    lateinit var cardView: CardView

    @BindView(R.id.exo_player_subview)
    lateinit var exoPlayerSubView: com.google.android.exoplayer2.ui.PlayerView

    private var exoPlayer: SimpleExoPlayer? = null
    private var exoPlayerSub: SimpleExoPlayer? = null
    private var currentMemberVideo: MemberVideoModel? = null
    private var currentPlayingMemberVideo: MemberVideoModel? = null
    private var userProfile: UserProfile? = null

    /*
     *  Call send seek synchronization socket method
     */
    fun callSeekSync(currentVideoTime: String) {
        val duration = MiscUtils.stringToSecondFormat(currentVideoTime)

        // Nothing is sent to the socket until a user profile is loaded.
        userProfile?.let {
            SocketManager.recordVideoSeek(it.nUserID, duration, recordedVideoModel.sStartTime, socketChannelName, recordedVideoModel.nBroadcastSessionID)
        }
    }

    /*
     * Stop Recorded Video data emit
     */
    fun stopRecordedVideoData() {

        userProfile?.let {
            SocketManager.stopRecordedVideoData(it.nUserID, recordedVideoModel.nRecordedVideoID)
        }
    }

    /*
     * Get Public USer
     */
    fun getPublicUser(userid : Int) {

        var request = PublicUserRequest(userid)

        // No request is made without a profile. A null token is sent as an empty string.
        userProfile?.let {
            val userSession = UserSessionUtils.getUserSession()
            val rri = RetrofitClient.create()
            val observable = rri.publicUser(it.sToken ?: "", it.nUserID,userSession.nPlatform,userSession.sDeviceID,userSession.sVersion,request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            val subscribe = observable.subscribe(::handlePublicUserResponse, ::handlePublicUserError)
            // Kept so the request is disposed together with the activity's other subscriptions.
            mCompositeDisposable.add(subscribe)

        }
    }
    /*
 *  Handling public user response
 */
    fun handlePublicUserResponse(response: retrofit2.Response<PublicUserResponse>) {

        when (response.code()) {

            200 -> {
                val logoutResponse = response.body()
                val userProfile = logoutResponse?.userProfile
                // A 200 reply with no body or no profile is ignored silently.
                if (logoutResponse == null || userProfile == null) {
                    return
                }


                val userName = userProfile.sUserName ?: "Mysterious"
                val description = userProfile.sDescription ?: "Hi! My username is ${userName} and I'm boring because I didn't set a bio. \uD83D\uDE02"
                val sAvatarFileName  = userProfile.sAvatarFileName
                // sAvatarFileName must be non-null here. !! throws otherwise.
                dialogService.showBioDialog(userName,description, sAvatarFileName!!)



            }
            201 -> {

                dialogService.hideBusyAnimation()
                val body = response.body()
                // A 201 reply that has a body is still reported as a generic error.
                if (body != null) {
                    warnError()
                }
            }
            500 -> {

                // Shows the server's "message" field. A non-JSON or missing body, or a missing
                // field, falls back to the generic warning.
                try {
                    val strResponse = response.errorBody()?.string()

                    val jsonObject = JsonParser().parse(strResponse)
                    val code = jsonObject.asJsonObject.get("code").asString

                    val json = JsonParser().parse(strResponse)
                    val message = json.asJsonObject.get("message").asString

                    message?.let {
                        dialogService.showWarning(msgText = it)
                    }
                } catch (e: Exception) {
                    warnError()
                }

            }
            else -> {
                dialogService.hideBusyAnimation()
                warnError()


            }
        }
    }
    //Handling Error

    fun handlePublicUserError(error: Throwable) {
        dialogService.hideBusyAnimation()
        warnError()
    }
    fun warnError() {
        dialogService.showWarningWithAction(
                msgText = getString(R.string.generic_unknownserver_error),
                actionTxt = getString(R.string.ok_text),
                title = "Uh Oh! \uD83D\uDE14",
                action = { })
    }

    /*
     * call Subscription Paywall Activity
     */
    private fun callSubscriptionPage() {

        // Pauses the main video before the paywall opens. Its result returns under request code
        // 602.
        exoPlayer?.playWhenReady = false
        startActivityForResult<SubscriptionPaywallActivity>(602, "Broadcaster_sessionID" to recordedVideoModel.nBroadcastSessionID)
    }

    /*
     * Check And Play secondary Video
     */
    private fun checkAndPlaySecondaryVideo(hostTime: Long) {

        recordedVideoModel.member_videos?.let {
            try {


                // Takes the first member video whose rounded window contains hostTime, with both
                // ends inclusive.
                currentMemberVideo = it.find { question ->
                    question.sStartTime.toDouble().roundToLong() <= hostTime && question.sEndTime.toDouble().roundToLong() >= hostTime
                }

                currentMemberVideo?.let {
                    // Repeated calls inside the same window do not rebuild the player. Only the
                    // first call starts it at 0.
                    if (!isSecondaryVideoPlay) {
                        isSecondaryVideoPlay = true

                        cardView.visibility = View.VISIBLE
                        exoPlayerSubView.visibility = View.VISIBLE

                        createPlayerAndPlaySecondaryVideo(it, 0)
                        currentPlayingMemberVideo = currentMemberVideo

                    }
                } ?: {
                    isSecondaryVideoPlay = false
                    cardView.visibility = View.INVISIBLE
                    exoPlayerSubView.visibility = View.INVISIBLE


                    releaseSubPlayer()
                }()
            } catch (e: Exception) {

                e.printStackTrace()
            }
        }
    }

    /*
     * Check Current Video And Seek Position
     */
    fun checkCurrentVideoAndSeekPosition() {

        var currentPlayerPosition: Long? = exoPlayer?.contentPosition

        currentPlayerPosition?.let {
            // Host time is the main player position plus the recording's rounded start offset.
            hostTime = it + recordedVideoModel.sStartTime.toDouble().roundToLong()


            recordedVideoModel.member_videos?.let {
                try {


                    currentMemberVideo = it.find { question ->
                        question.sStartTime.toDouble().roundToLong() <= hostTime && question.sEndTime.toDouble().roundToLong() >= hostTime
                    }

                    currentMemberVideo?.let {
                        val seekPosition: Long = findSeekPosition()
                        // Clips are matched by their sStartTime string, so a clip with the same
                        // start counts as the one already loaded.
                        if (currentPlayingMemberVideo != null && currentPlayingMemberVideo?.sStartTime.equals(it.sStartTime)) {

                            isSecondaryVideoPlay = true

                            cardView.visibility = View.VISIBLE
                            exoPlayerSubView.visibility = View.VISIBLE


                            // The same clip is still loaded, so it is seeked instead of rebuilt.
                            exoPlayerSub?.seekTo(seekPosition)
                            exoPlayerSub?.playWhenReady = true

                            currentPlayingMemberVideo = currentMemberVideo

                        } else {

                            isSecondaryVideoPlay = true

                            cardView.visibility = View.VISIBLE
                            exoPlayerSubView.visibility = View.VISIBLE

                            createPlayerAndPlaySecondaryVideo(it, seekPosition)

                            currentPlayingMemberVideo = currentMemberVideo
                        }
                    } ?: {
                        isSecondaryVideoPlay = false
                    }()
                } catch (e: Exception) {

                    e.printStackTrace()
                }
            }

        }
    }

    /*
     * Find seek position
     */
    fun findSeekPosition(): Long {
        var sStartTime: Long = 0
        var sEndTime: Long = 0
        var sTimeDiff: Long = 0

        var currentPosition: Long = 0


        // Reads currentMemberVideo, so callers must set it first. Returns 0 when it is null.
        currentMemberVideo?.let {
            sStartTime = it.sStartTime.toDouble().roundToLong()
            sEndTime = it.sEndTime.toDouble().roundToLong()
            sTimeDiff = sEndTime - sStartTime



            if (currentPlayingMemberVideo != null && currentPlayingMemberVideo?.sStartTime.equals(it.sStartTime) && exoPlayerSub != null) {
                currentPosition = exoPlayerSub!!.currentPosition

            }


            // With a Long, the ±0.5 test below passes for any non-zero value, and it adds
            // currentPosition back. So the result is always hostTime - sStartTime. Example:
            // hostTime 12000, start 10000, currentPosition 1500 gives 500, then 2000.
            var seekPosition = (hostTime - currentPosition) - sStartTime

            if (seekPosition >= 0.5 || seekPosition < -0.5) {
                seekPosition = currentPosition + seekPosition

            }


            if (seekPosition != 0L) {
                // A position past the clip length (end - start) falls back to 0, so the clip
                // starts over.
                return if (seekPosition > sTimeDiff) {
                    0L
                } else {
                    seekPosition
                }
            }

        }

        return 0L
    }
}
