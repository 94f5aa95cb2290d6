/*
 * Shows the signed-in user's followers in a RecyclerView and lets the user follow a follower,
 * unfollow them or open their public profile. onCreateView builds the adapter with two click
 * callbacks, creates the CompositeDisposable and then starts the followers request. Every request
 * is added to that disposable, and onDestroyView disposes it. Network calls run on the io
 * scheduler and their results are handled on the main thread, where the adapter rows change. A
 * follow list saved through PreferencesUtils is shared state: the followers load reads it to mark
 * rows as followed, and a successful follow or unfollow call rewrites it.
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
import com.valvolio.app.interfaces.RetrofitRequestInterface
import com.valvolio.app.models.FollowDetailsRequest
import com.valvolio.app.models.FollowDetailsResponse
import com.valvolio.app.models.FollowandUnFollowRequest
import com.valvolio.app.models.FollowerDetailModel
import com.valvolio.app.models.FollowersModel
import com.valvolio.app.models.PublicUserRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.UserSessionModel
import com.valvolio.app.ui.adapters.FollowersListRecyclerAdapter
import com.valvolio.app.ui.dialogs.FollowUnfollowDialog
import com.valvolio.app.utils.DialogUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FollowersFragment : Fragment() {
    private lateinit var rvFollowers: RecyclerView
    private lateinit var followersListRecyclerAdapter: FollowersListRecyclerAdapter
    /**
     * Created in onCreateView. Every add uses a safe call, so while this is null a request is
     * neither built nor subscribed.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    private val retrofitRequestInterface: RetrofitRequestInterface = RetrofitClient.create()
    /**
     * Cached by getFollowersListApi, callFollowApi and unFollowUser. callPublicUserApi reads only
     * this copy, so it does nothing until one of those has run with a stored profile.
     */
    private var userProfile: UserProfile? = null
    /**
     * Followers from the last load that have a user name. callFollowApi searches this list by
     * broadcaster ID to copy entries into the saved follow list.
     */
    private var followersDetailModelList: MutableList<FollowerDetailModel> = mutableListOf()
    /**
     * Row models given to the adapter as its data. The positions passed to the click callbacks
     * index into the adapter's data.
     */
    private var filteredFollowersList: MutableList<FollowersModel> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_followers, container, false)
        rvFollowers = rootView.findViewById(R.id.rv_followers)
        followersListRecyclerAdapter = FollowersListRecyclerAdapter(UnlockedApplication.getInstance().getCurrentContext(), {
            // Follow-button callback: a row already marked as following is unfollowed and any
            // other row is followed. Rows without a detail model are ignored.
            followerModel: FollowersModel,
            position: Int ->
            val model: FollowerDetailModel? = followerModel.followerDetailModel
            if(model != null) {
                if(followerModel.isFollowing) {
                    unFollowUser(model.nBroadcasterID, position)
                } else {
                    callFollowApi(model.nBroadcasterID, position)
                }
            }
        }, {
            // Row-tap callback, which opens the follower's public profile dialog.
            followerModel: FollowerDetailModel, position: Int ->
            callPublicUserApi(followerModel, position)
        })
        rvFollowers.adapter = followersListRecyclerAdapter
        rvFollowers.layoutManager = LinearLayoutManager(UnlockedApplication.getInstance().getCurrentContext())
        // Must exist before getFollowersListApi runs, or the first load is skipped.
        mCompositeDisposable = CompositeDisposable()
        getFollowersListApi()
        return rootView
    }

    override fun onDestroyView() {
        // Disposing stops pending requests, so their handlers no longer run after the view is
        // gone.
        mCompositeDisposable?.dispose()
        super.onDestroyView()
    }

    /**
     * Loads the followers of the stored profile. With no stored profile no request is made, and
     * the cached userProfile becomes null.
     */
    fun getFollowersListApi() {
        val userProfile: UserProfile? = PreferencesUtils.getUserProfile()
        userProfile?.let {
            val userSession: UserSessionModel = UserSessionUtils.getUserSession()
            val followDetailsRequest: FollowDetailsRequest = FollowDetailsRequest(it.nUserID)
            // subscribeOn puts the call on io. Because observeOn comes before map and doOnNext,
            // the mapping and adapter updates run on the main thread. Results are handled in
            // doOnNext and doOnError, and the empty error callback in subscribe keeps RxJava from
            // rethrowing the error.
            mCompositeDisposable?.add(retrofitRequestInterface.getFollowersList(it.sToken,
                    it.nUserID,
                    userSession.nPlatform,
                    userSession.sDeviceID,
                    userSession.sVersion,
                    followDetailsRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map { response ->
                        response.body()?.followerDetailModelList
                    }
                    .doOnNext { followersDetailsList ->
                        followersDetailsList?.let { followersDetails ->
                            followersDetailModelList = followersDetails.filter {
                                // Followers without a user name are dropped, so row positions
                                // count only named followers.
                                it.sUserName != null
                            }.toMutableList()
                            // Adapter and row list are emptied before the rebuild, so a reload
                            // does not add a second copy of each row.
                            followersListRecyclerAdapter.clearList()
                            filteredFollowersList.clear()
                            // The saved follow list is read once per load and checked for each
                            // follower.
                            val followList: FollowDetailsResponse? = PreferencesUtils.getFollowList()
                            val followersList = followList?.followerDetailModelList
                            // The loop variable shadows the field of the same name; inside the
                            // loop it is one follower.
                            for (followersDetailModelList: FollowerDetailModel in followersDetailModelList) {
                                val followersModel = FollowersModel()
                                // Matches saved entries by broadcaster ID. Example: with saved IDs
                                // 5 and 9, follower 9 gets a non-empty match and isFollowing true,
                                // while follower 7 gets an empty match and false.
                                val filteredLocalFollowerList = followersList?.filter {
                                    it.nBroadcasterID == followersDetailModelList.nBroadcasterID
                                }
                                // Without a locally saved follow list the follower counts as followed
                                followersModel.isFollowing = (filteredLocalFollowerList != null && filteredLocalFollowerList.isEmpty()).not()
                                followersModel.followerDetailModel = followersDetailModelList
                                filteredFollowersList.add(followersModel)
                            }
                            // The rebuilt rows replace the adapter data, and the whole list is
                            // redrawn.
                            followersListRecyclerAdapter.data = filteredFollowersList
                            followersListRecyclerAdapter.notifyDataSetChanged()
                        }
                    }
                    .doOnError {
                        // On failure only a warning is shown, and rows from any earlier load stay
                        // as they were.
                        DialogUtils.showGenericServerWarning()
                    }
                    .subscribe({ }, { }))
            }
        // Cached for callPublicUserApi, which sends this profile's token and user ID.
        this.userProfile = userProfile
    }

    /**
     * Fetches the tapped follower's public profile by nUserID and shows it in a
     * FollowUnfollowDialog. selectedPosition ties the dialog's result back to the row.
     */
    private fun callPublicUserApi(followerModel: FollowerDetailModel, selectedPosition: Int) {
        // The busy animation is hidden again in both doOnNext and doOnError.
        DialogUtils.showBusyAnimation()
        val publicUserRequest: PublicUserRequest = PublicUserRequest(followerModel.nUserID)
        userProfile?.let {
            val userSession: UserSessionModel = UserSessionUtils.getUserSession()
            mCompositeDisposable?.add(retrofitRequestInterface.publicUser(it.sToken,
                    it.nUserID,
                    userSession.nPlatform,
                    userSession.sDeviceID,
                    userSession.sVersion,
                    publicUserRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map { response ->
                        response.body()?.userProfile
                    }
                    .doOnNext { userProfile ->
                        DialogUtils.hideBusyAnimation()
                        // When the response holds no profile, no dialog is shown.
                        if(userProfile != null) {
                            // Fallbacks for missing fields: the name becomes "mysterious", the
                            // description is built from that name, and the avatar is an empty
                            // string.
                            var name = userProfile?.sUserName ?: "mysterious"
                            var sDescription = userProfile?.sDescription ?:
                            "Hi! My username is $name and I'm boring because I didn't set a bio. 😂"

                            val followUnfollowDialog: FollowUnfollowDialog =
                                    FollowUnfollowDialog(followerModel.nBroadcasterID,
                                            name,
                                            userProfile?.sAvatarFileName ?: ""
                                    , sDescription,
                                    object : FollowUnfollowDialog.FollowUnfollowClickListener {
                                        override fun followUnfollow(isFollowing: Boolean) {
                                            // Only this row's flag changes and only this row is
                                            // redrawn. This callback itself does not touch the
                                            // saved follow list.
                                            val followModel: FollowersModel = followersListRecyclerAdapter.data.get(selectedPosition)
                                            followModel.isFollowing = isFollowing
                                            followersListRecyclerAdapter.notifyItemChanged(selectedPosition)
                                        }
                                    })
                            followUnfollowDialog.show(this.activity?.supportFragmentManager, "followUnfollow")
                        }
                    }
                    .doOnError {
                        DialogUtils.hideBusyAnimation()
                        DialogUtils.showGenericServerWarning()
                    }
                    .subscribe({ }, { }))
        }
    }

    /**
     * Follows broadcasterID. On success it appends that follower to the saved follow list and
     * marks the row as followed.
     */
    private fun callFollowApi(broadcasterID: Int, selectedPosition: Int) {
        DialogUtils.showBusyAnimation()
        val userProfile = PreferencesUtils.getUserProfile()
        userProfile?.let {
            val userSession: UserSessionModel = UserSessionUtils.getUserSession()
            val followAndUnFollowRequest = FollowandUnFollowRequest(it.nUserID, broadcasterID)
            mCompositeDisposable?.add(retrofitRequestInterface.follow(it.sToken,
                    it.nUserID,
                    userSession.nPlatform,
                    userSession.sDeviceID,
                    userSession.sVersion,
                    followAndUnFollowRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map { response ->
                        response.body()?.followAndUnFollowModel
                    }
                    .doOnNext {
                        DialogUtils.hideBusyAnimation()
                        // The field is never null, so this block always runs; the filter inside
                        // reads the field's followers.
                        followersDetailModelList?.apply {
                            val followList: FollowDetailsResponse? = PreferencesUtils.getFollowList()
                            // The saved list is copied into a mutable list. When nothing is saved,
                            // the list is null and nothing is written, but the row is still marked
                            // as followed.
                            val list = followList?.followerDetailModelList?.toMutableList()
                            val followerModel = followersDetailModelList.filter {
                                it.nBroadcasterID == broadcasterID
                            }
                            // Appended without a duplicate check. Example: saved IDs 3 and 7,
                            // following 7 again saves 3, 7, 7.
                            list?.addAll(followerModel)
                            list?.let { savedList ->
                                val followListResponse: FollowDetailsResponse =
                                        FollowDetailsResponse(savedList.toList(), null, null)
                                PreferencesUtils.saveFollowList(followListResponse)
                            }
                            // The row flag is set from the request itself; the response model
                            // passed to doOnNext is not read.
                            val followModel: FollowersModel = followersListRecyclerAdapter.data.get(selectedPosition)
                            followModel.isFollowing = true
                            followersListRecyclerAdapter.notifyItemChanged(selectedPosition)

                        }
                    }
                    .doOnError {
                        DialogUtils.hideBusyAnimation()
                        DialogUtils.showGenericServerWarning()
                    }
                    .subscribe({ }, { }))
        }
        // The profile read here replaces the cache, including with null.
        this.userProfile = userProfile
    }

    /**
     * Unfollows broadcasterID. On success it removes every saved entry with that ID and marks the
     * row as not followed.
     */
    private fun unFollowUser(broadcasterID: Int, selectedPosition: Int) {
        DialogUtils.showBusyAnimation()
        val userProfile = PreferencesUtils.getUserProfile()
        userProfile?.let {
            val userSession: UserSessionModel = UserSessionUtils.getUserSession()
            val followAndUnFollowRequest = FollowandUnFollowRequest(it.nUserID, broadcasterID)
            mCompositeDisposable?.add(retrofitRequestInterface.unFollow(it.sToken,
                    it.nUserID,
                    userSession.nPlatform,
                    userSession.sDeviceID,
                    userSession.sVersion,
                    followAndUnFollowRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map { response ->
                        response.body()?.followAndUnFollowModel
                    }
                    .doOnNext {
                        DialogUtils.hideBusyAnimation()
                        val followList: FollowDetailsResponse? = PreferencesUtils.getFollowList()
                        val followerDetailModel = followList?.followerDetailModelList
                        // Removes all matches. Example: saved IDs 3, 7, 7, unfollowing 7 saves
                        // only 3.
                        val filteredList = followerDetailModel?.filter {
                            it.nBroadcasterID != broadcasterID
                        }
                        // With no saved list nothing is written, but the row is still marked as
                        // not followed.
                        filteredList?.let {
                            val followListResponse: FollowDetailsResponse =
                                    FollowDetailsResponse(filteredList, null, null)
                            PreferencesUtils.saveFollowList(followListResponse)
                        }
                        val followModel: FollowersModel = followersListRecyclerAdapter.data.get(selectedPosition)
                        followModel.isFollowing = false
                        followersListRecyclerAdapter.notifyItemChanged(selectedPosition)
                    }
                    .doOnError {
                        DialogUtils.hideBusyAnimation()
                        DialogUtils.showGenericServerWarning()
                    }
                    .subscribe({ }, { }))
        }
        // The profile read here replaces the cache, including with null.
        this.userProfile = userProfile
    }
}
