package com.valvolio.app.ui.activities

import android.widget.TextView
import butterknife.BindView
import com.google.gson.JsonParser
import com.valvolio.app.R
import com.valvolio.app.helper.phenix.PhenixCore
import com.valvolio.app.helper.phenix.PhenixPublisher
import com.valvolio.app.helper.recycler.RecyclerItemTouchHelper
import com.valvolio.app.models.EndAudienceSessionRequest
import com.valvolio.app.models.EndAudienceSessionResponse
import com.valvolio.app.models.LikeModel
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.MultiStreamEndResponse
import com.valvolio.app.models.StarTransactionRequest
import com.valvolio.app.models.StarTransactionResponse
import com.valvolio.app.models.StarTypeModel
import com.valvolio.app.models.StartAudienceSessionRequest
import com.valvolio.app.models.StartAudienceSessionResponse
import com.valvolio.app.models.UserProfile
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import retrofit2.Response

class LiveSessionAudienceActivity : BaseActivity(),
        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
        PhenixCore.PhenixRoomExpressInterface,
        PhenixPublisher.PhenixPublisherInterface {
    private lateinit var phenixRoomName : String
    private var broadcastSessionId : Int = 0
    lateinit var liveSessionModel: LiveSessionModel
    private var userProfile: UserProfile? = null

    @BindView(R.id.tv_totalstars)
    lateinit var tvTotalStars: TextView
    @BindView(R.id.tv_likecount)
    lateinit var tvLikeCount: TextView

    /**
     * A PublishSubject delivers only to current subscribers, so any value emitted before
     * setupMultiStreamEndAction subscribes is lost.
     */
    private val endMultistreamPublisher: PublishSubject<Int> = PublishSubject.create<Int>()
    private var isLocalBroadcasting : Boolean = false

    private var phenixCore: PhenixCore? = null


    fun callStartAudienceSessionApi(userProfile: UserProfile) {
        val request = StartAudienceSessionRequest(broadcastSessionId, phenixRoomName)
        val userSessionModel = UserSessionUtils.getUserSession()

        // The subscribeOn position in the chain does not matter: the request runs on the io
        // scheduler and the handlers run on the main thread.
        mCompositeDisposable.add(
                retrofitClient.startAudienceSession(userProfile.sToken, userProfile.nUserID, userSessionModel.nPlatform, userSessionModel.sDeviceID, userSessionModel.sVersion, request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleStartAudienceSessionResponse, this::handleError)
        )
    }

    fun handleStartAudienceSessionResponse(response: Response<StartAudienceSessionResponse>) {
        val model = response.body()
        val statusCode = response.code()

        when (statusCode) {
            200 -> {
                // The room listeners are attached only after the server accepts the audience
                // session.
                setRecordAndChannelListener(phenixRoomName)

                val list = model?.startAudienceModel?.giftList
                // A null or empty gift list is skipped.
                if (list != null && list.size > 0) {
                    handleStarTransation(list)
                }

                val likeModel: LikeModel? = model?.startAudienceModel?.likeModel

                if (likeModel != null) {
                    tvLikeCount.text = likeModel.sCount
                }
            }
            else -> dialogService.showWarning(message = getString(R.string.generic_unknownserver_error))
        }
    }

    fun callEndAudienceSessionApi(userProfile: UserProfile) {
        val request = EndAudienceSessionRequest(broadcastSessionId, phenixRoomName)
        val userSessionModel = UserSessionUtils.getUserSession()

        retrofitClient.endAudienceSession(userProfile.sToken, userProfile.nUserID, userSessionModel.nPlatform, userSessionModel.sDeviceID, userSessionModel.sVersion, request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleEndAudienceSessionResponse, this::handleError)
    }

    fun handleEndAudienceSessionResponse(response: Response<EndAudienceSessionResponse>) {
        val statusCode = response.code()

        when (statusCode) {
            200 -> {
                // The Sendbird channel is left only after the server confirms the session end.
                exitFromSendbirdLiveSessionchannel(sSendbirdToken = liveSessionModel.sSendbirdToken)
            }
            else -> {
                dialogService.showGenericServerWarning()
            }
        }
    }

    private fun setupMultiStreamEndAction() {
        // throttleFirst passes only the first emission in each 2000 ms window, so repeated end
        // requests collapse into one call. For example, emissions at 0, 500 and 1900 ms make one
        // call, and one at 2100 ms makes another.
        mCompositeDisposable.add(endMultistreamPublisher.throttleFirst(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Int> { callMultiStreamEndApi(userProfile!!) }))
    }

    fun handleMultiStreamEndResponse(response: Response<MultiStreamEndResponse>) {
        val statusCode = response.code()

        when (statusCode) {
            200 -> {
                //End the multistream
                if (phenixCore != null) {
                    val subscribe = phenixCore?.switchToAudience()?.subscribe(
                            Consumer {
                                isLocalBroadcasting = false
                            },
                            Consumer {
                                warnError()
                            }
                    )
                    // The disposable is tracked only when phenixCore produced a subscription.
                    if (subscribe != null) {
                        mCompositeDisposable.add(subscribe)
                    }
                }
            }
            else -> {
                dialogService.showGenericServerWarning()
            }
        }
    }

    fun callStarTransactionApi(starTypeModel: StarTypeModel, userProfile: UserProfile, liveSessionModel: LiveSessionModel) {
        val request = StarTransactionRequest(liveSessionModel.nBroadcasterID, starTypeModel.sStarAmount, starTypeModel.sStarTypeID, broadcastSessionId, userProfile.nWalletID, starTypeModel.sStarName, liveSessionModel.sChannelName)

        // The 200, 201 and 500 branches of handleStarTransactionResponse hide this animation
        // again.
        dialogService.showBusyAnimation()

        val userSessionModel = UserSessionUtils.getUserSession()

        mCompositeDisposable.add(
                retrofitClient.starTransaction(userProfile.sToken, userProfile.nUserID, userSessionModel.nPlatform, userSessionModel.sDeviceID, userSessionModel.sVersion, request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleStarTransactionResponse, this::handleError)
        )
    }

    fun handleStarTransactionResponse(response: Response<StarTransactionResponse>) {
        val model = response.body()
        val statusCode = response.code()

        when (statusCode) {
            200 -> {
                dialogService.hideBusyAnimation()
                // The returned profile is saved first and then supplies the star total shown on
                // screen.
                model?.let { response ->
                    response.userProfile?.let { userProfile ->
                        userService?.saveUserProfile(userProfile)
                        tvTotalStars.text = "${userProfile.nStars}"
                    }

                }

            }
            201 -> {
                dialogService.hideBusyAnimation()
                // A 201 carries a server-written message. The title falls back to "Ups!" and a
                // missing message falls back to the generic warning.
                when (model != null && model.sMessage != null) {
                    true -> {
                        val sTitle = model.sTitle ?: "Ups!"
                        dialogService.showWarning(sTitle, model.sMessage!!, getString(R.string.ok_text))
                    }
                    else -> dialogService.showGenericServerWarning()
                }
            }
            500 -> {
                dialogService.hideBusyAnimation()
                // A missing or unparsable error body, or a missing "code" field, throws into the
                // catch below and ends in the generic warning.
                try {
                    val errorJsonString = response.errorBody()?.string()

                    // Verify if error sent by server is invalid token
                    var status: String = JsonParser().parse(errorJsonString).asJsonObject["code"].asString
                    var message: String? = JsonParser().parse(errorJsonString).asJsonObject["message"].asString

                    val userProfile = userService?.userProfile
                    // The stored profile is cleared when the server reports an invalid token or
                    // when no profile is stored locally.
                    if (status == "invalid_token" || userProfile == null) {
                        userService?.deleteUserProfile()
                        if (message != null) {
                            dialogService.showWarning(message = message)
                        }
                    } else {
                        dialogService.showGenericServerWarning()
                    }
                } catch (e : Exception) {
                    dialogService.showGenericServerWarning()
                }
            }
            else -> {
                dialogService.showGenericServerWarning()
            }
        }
    }


}
