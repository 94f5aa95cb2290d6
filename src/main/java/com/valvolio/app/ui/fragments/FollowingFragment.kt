/*
 * Shows the user's followed broadcasters in a list and lets them unfollow one or open a follower's
 * profile. The list first comes from the follow list cached in preferences, and
 * getFollowDetailsApi can refresh it from the server, caching it again. Unfollowing, either from a
 * row or from the bio dialog opened by tapping a row, goes through callUnfollowApi, which removes
 * every entry with that broadcaster ID from both the cache and the adapter. Each request sends the
 * stored profile's token and user ID plus the session's platform, device ID and version. Requests
 * are held in one CompositeDisposable, which is cleared when the view is destroyed.
 */
package com.valvolio.app.ui.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.FollowDetailsRequest
import com.valvolio.app.models.FollowDetailsResponse
import com.valvolio.app.models.FollowandUnFollowRequest
import com.valvolio.app.models.FollowerDetailModel
import com.valvolio.app.models.PublicUserRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.FollowingListRecyclerAdapter
import com.valvolio.app.ui.dialogs.BioUnfollowDialog
import com.valvolio.app.utils.DialogUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FollowingFragment : Fragment() {

    private lateinit var rvFollowing: RecyclerView
    private lateinit var followingListRecyclerAdapter: FollowingListRecyclerAdapter
    /**
     * Created in onCreateView, so a request started before then is silently dropped by the safe
     * call.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    private val retrofitRequestInterface = RetrofitClient.create()
    private var userProfile: UserProfile? = null
    /**
     * Fragment-side copy of the shown list; callUnfollowApi filters it to rebuild the cache.
     */
    private var followerDetailModelList = mutableListOf<FollowerDetailModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_following, container, false)

        rvFollowing = fragmentView.findViewById(R.id.rv_following)
        // The first lambda is the row's unfollow action and takes only the broadcaster ID; the
        // second handles a row tap and opens the profile dialog.
        followingListRecyclerAdapter = FollowingListRecyclerAdapter(
            UnlockedApplication.instance.currentContext,
            { followerModel, selectedPosition ->
                callUnfollowApi(followerModel.nBroadcasterID,
                    selectedPosition
                )
            }, {
                    followerModel, selectedPosition -> callPublicUserApi(followerModel, selectedPosition)
            }
        )
        rvFollowing.adapter = followingListRecyclerAdapter
        rvFollowing.layoutManager =
            LinearLayoutManager(UnlockedApplication.instance.currentContext)
        // Requests started after this point are tracked, so onDestroyView can dispose any still
        // pending.
        mCompositeDisposable = CompositeDisposable()
        // Fills the list from the cache only, without a network call.
        syncFollowingsList()

        return fragmentView
    }

    override fun onDestroyView() {
        // clear() disposes pending requests but leaves the composite usable if the view is created
        // again.
        mCompositeDisposable?.clear()
        super.onDestroyView()
    }

    fun syncFollowingsList() {
        // With no cached list, or a cached list whose model list is null, the adapter keeps its
        // current rows.
        PreferencesUtils.getFollowList()?.followerDetailModelList?.let {
            followerDetailModelList = it.toMutableList()
            // Empties the adapter before replacing its data, then redraws every row with
            // notifyDataSetChanged.
            followingListRecyclerAdapter.clearList()
            followingListRecyclerAdapter.data = followerDetailModelList
            followingListRecyclerAdapter.notifyDataSetChanged()
        }
    }

    fun getFollowDetailsApi() {
        // userProfile is reassigned here; with no stored profile it becomes null and no request is
        // sent.
        userProfile = PreferencesUtils.getUserProfile()?.apply {
            val userSession = UserSessionUtils.getUserSession()
            val followDetailsRequest = FollowDetailsRequest(this.nUserID)

            // subscribeOn(io) makes the call off the main thread whatever its position in the
            // chain, while observeOn(main) runs map and doOnNext on the main thread.
            mCompositeDisposable?.add(retrofitRequestInterface.followDetails(
                this.sToken,
                this.nUserID,
                userSession.nPlatform,
                userSession.sDeviceID,
                userSession.sVersion,
                followDetailsRequest
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map { it ->
                    it.body()?.let {
                        // The list is cached before the rows change, so a later syncFollowingsList
                        // shows the same data.
                        PreferencesUtils.saveFollowList(it)
                    }
                    // If the body or its list is null, map yields null, which RxJava 2 turns into
                    // an error, so the warning dialog is shown instead.
                    it.body()?.followerDetailModelList
                }
                .doOnNext {
                    it?.let {
                        followerDetailModelList = it.toMutableList()
                        followingListRecyclerAdapter.clearList()
                        followingListRecyclerAdapter.data = followerDetailModelList
                        followingListRecyclerAdapter.notifyDataSetChanged()
                    }
                }
                .doOnError {
                    // The empty error consumer in subscribe only keeps the error from reaching
                    // RxJava's global handler; all user feedback happens here.
                    DialogUtils.showGenericServerWarning()
                }
                .subscribe({}, {}))
        }
    }

    /**
     * selectedPosition is the tapped row; rows are dropped by broadcaster ID once the server accepts the unfollow.
     */
    internal fun callUnfollowApi(broadcasterID: Int, selectedPosition: Int) {
        // The busy animation is hidden in doOnNext on success or in doOnError on failure.
        DialogUtils.showBusyAnimation()
        userProfile = PreferencesUtils.getUserProfile()?.apply {
            val userSession = UserSessionUtils.getUserSession()
            val followandUnFollowRequest = FollowandUnFollowRequest(
                this.nUserID,
                broadcasterID
            )

            mCompositeDisposable?.add(retrofitRequestInterface.unFollow(
                this.sToken,
                this.nUserID,
                userSession.nPlatform,
                userSession.sDeviceID,
                userSession.sVersion,
                followandUnFollowRequest
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map { it ->
                    it.body()?.followAndUnFollowModel
                }
                .doOnNext {
                    // The content of the response model is not checked, so any non-null response
                    // counts as a successful unfollow. For example, rows with IDs [5, 8, 5] and an
                    // unfollow of 5 leave [8] in both the cache and the list.
                    DialogUtils.hideBusyAnimation()
                    followerDetailModelList?.let {
                        // Persist the cached follow list without the unfollowed broadcaster
                        val modifiedList = followerDetailModelList.filter {
                            it.nBroadcasterID != broadcasterID
                        }

                        // Only the filtered list is filled in; the response's other two fields are
                        // null in the cached copy.
                        val updatedFollowDetailsList =
                            FollowDetailsResponse(modifiedList, null, null)
                        PreferencesUtils.saveFollowList(updatedFollowDetailsList)
                        // The rows are removed by the same ID filter as the cache above.
                        followingListRecyclerAdapter.data.removeAll { it.nBroadcasterID == broadcasterID }
                        followingListRecyclerAdapter.notifyDataSetChanged()
                    }
                }
                .doOnError {
                    DialogUtils.hideBusyAnimation()
                    DialogUtils.showGenericServerWarning()
                }
                .subscribe({}, {}))
        }
    }

    /**
     * selectedPosition is not used here; it is only passed on to callUnfollowApi from the dialog.
     */
    private fun callPublicUserApi(followerModel: FollowerDetailModel, selectedPosition: Int) {
        DialogUtils.showBusyAnimation()
        val publicUserRequest = PublicUserRequest(
            followerModel.nUserID
        )
        // Uses the userProfile field set by an earlier getFollowDetailsApi or callUnfollowApi
        // call; if it is null, no request is sent.
        userProfile?.apply {
            val userSession = UserSessionUtils.getUserSession()

            mCompositeDisposable?.add(retrofitRequestInterface.publicUser(
                this.sToken,
                this.nUserID,
                userSession.nPlatform,
                userSession.sDeviceID,
                userSession.sVersion,
                publicUserRequest
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map { it ->
                    it.body()?.userProfile
                }
                .doOnNext {
                    DialogUtils.hideBusyAnimation()
                    // Fills in a default name and bio when the profile has none, and passes an
                    // empty avatar file name.
                    it?.let {userProfile ->
                        val userName = userProfile.sUserName ?: "mysterious"
                        val bio = userProfile.sDescription ?: "Hi! My username is $userName and I'm boring because I didn't set a bio. 😂"
                        val dialog = BioUnfollowDialog(userName, bio,
                            userProfile.sAvatarFileName ?: "",
                            object : BioUnfollowDialog.UnfollowClickListener {
                                override fun unfollowClick() {
                                    // The dialog's unfollow button uses the same path as the row's
                                    // unfollow action.
                                    callUnfollowApi(followerModel.nBroadcasterID, selectedPosition)
                                }
                            })
                        // If the fragment has no activity, a null fragment manager is passed.
                        dialog.show(activity?.supportFragmentManager, "bioUnfollow")
                    }
                }
                .doOnError {
                    DialogUtils.hideBusyAnimation()
                    DialogUtils.showGenericServerWarning()
                }
                .subscribe({}, {}))
        }
    }
}
