/*
 * Shows the signed-in user's followers and following lists in two tabs of a pager. On creation it
 * requests follow details from the server with the stored user profile and session values. On
 * success it saves the response body to preferences and only then builds the pager. After that,
 * each tab selection asks the matching fragment to reload its own list. The close button leaves
 * the screen through the base activity's back handling.
 */
package com.valvolio.app.ui.activities

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.View

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.models.FollowDetailsRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.UserSessionModel
import com.valvolio.app.ui.adapters.FollowerViewPagerAdapter
import com.valvolio.app.ui.fragments.FollowersFragment
import com.valvolio.app.ui.fragments.FollowingFragment
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils
import com.valvolio.app.view.NonSwipeableViewPager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FollowerListActivity : BaseActivity() {

    @BindView(R.id.tab_followers) lateinit var tabFollowers : TabLayout
    @BindView(R.id.vp_followerList) lateinit var vpFollowerList : NonSwipeableViewPager

    /**
     * Built when the activity is constructed, but it stays empty until setupViewPager adds both
     * fragments.
     */
    private val adapter : FollowerViewPagerAdapter = FollowerViewPagerAdapter(supportFragmentManager)

    @OnClick(R.id.img_follower_list_close) fun onCloseClick() {
        super@FollowerListActivity.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follower_list)
        ButterKnife.bind(this)

        // The pager is not built here, so the tabs only appear after the follow details response
        // arrives.
        getFollowDetailsApi()
    }


    override fun getRootView(): View {
        return findViewById<DrawerLayout>(R.id.follower_list_root)
    }

    private fun setUpPager() {
        // The adapter must be filled and attached first, because setupWithViewPager creates the
        // tabs from the adapter's pages and titles.
        setupViewPager(vpFollowerList)
        tabFollowers.setupWithViewPager(vpFollowerList)

        tabFollowers.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Position 0 is the Followers page, as added first in setupViewPager. Every other
                // case, including a null tab, reloads the Following page at index 1.
                if(tab!=null && tab.position == 0) {
                    val followersFragment = adapter.getItem(0) as FollowersFragment
                    followersFragment.getFollowersListApi()
                } else {
                    val followingFragment = adapter.getItem(1) as FollowingFragment
                    followingFragment.getFollowDetailsApi()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

        })
    }

    private fun getFollowDetailsApi() {
        dialogService.showBusyAnimation()

        val userProfile : UserProfile? = userService.userProfile
        if(userProfile!=null) {

            val userSession : UserSessionModel = UserSessionUtils.getUserSession()
            // The request body carries the user id, which is also sent as a separate argument.
            val mReq : FollowDetailsRequest = FollowDetailsRequest(userProfile.nUserID)

            // The call runs on the IO scheduler, and results come back on the main thread because
            // the handlers touch dialogs and views.
            mCompositeDisposable.add(RetrofitClient.create()
                    .followDetails(
                            userProfile.sToken,
                            userProfile.nUserID,
                            userSession.nPlatform,
                            userSession.sDeviceID,
                            userSession.sVersion,
                            mReq
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnNext {
                        dialogService.hideBusyAnimation()
                        val follower = it.body()
                        // A null body skips the save, but the pager is still set up below.
                        if(follower !=null) {
                            PreferencesUtils.saveFollowList(follower)
                        }

                        setUpPager()
                    }
                    .doOnError{
                        dialogService.hideBusyAnimation()
                        dialogService.showGenericServerWarning()
                    }
                    // errors are already handled in doOnError
                    .subscribe({ }, { })
            )
        }
    }

    private fun setupViewPager(viewPager: ViewPager) {
        // The order of these calls fixes the tab positions that the selection listener depends on.
        adapter.addFragment(FollowersFragment(), "Followers")
        adapter.addFragment(FollowingFragment(), "Following")
        viewPager.adapter = adapter
    }
}
