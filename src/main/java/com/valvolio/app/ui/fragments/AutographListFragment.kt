/*
 * Shows the user's autograph list from the server in a scrolling list and opens a detail screen
 * when an entry is tapped. onCreateView builds the list and its adapter, onStart requests the data
 * when a network is available, and getEventListApi places the result into the adapter. Each
 * request subscription is kept in a CompositeDisposable created with the view and cleared in
 * onDestroyView, so a response never reaches a destroyed view.
 */
package com.valvolio.app.ui.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.activities.AutographDetailActivity
import com.valvolio.app.ui.activities.HomeActivity
import com.valvolio.app.ui.adapters.EventListRecyclerAdapter
import com.valvolio.app.utils.DialogUtils
import com.valvolio.app.utils.NetworkUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.startActivity

class AutographListFragment : Fragment() {

    private val retrofitRequestInterface = RetrofitClient.create()

    /**
     * Created afresh in every onCreateView and cleared in onDestroyView, so each view gets its own
     * set of subscriptions.
     */
    private var mCompositeDisposable: CompositeDisposable? = null

    private lateinit var autographListRecyclerView: RecyclerView

    private lateinit var menuButton: ImageView

    private lateinit var autographListRecyclerAdapter: EventListRecyclerAdapter

    private var userProfile: UserProfile? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_eventlist, container, false)

        mCompositeDisposable = CompositeDisposable()

        menuButton = view.findViewById<ImageView>(R.id.menuButton)
        // The cast means this fragment must be hosted by HomeActivity; any other host throws when
        // the button is tapped.
        menuButton.setOnClickListener {
            (activity as HomeActivity).menuButtonClick()
        }

        // The tapped item's nEventID is sent to AutographDetailActivity under the extra key
        // "Event_id".
        autographListRecyclerAdapter = EventListRecyclerAdapter(UnlockedApplication.instance.currentContext!!) {
            activity?.startActivity<AutographDetailActivity>("Event_id" to it.nEventID)
        }

        autographListRecyclerView = view.findViewById<RecyclerView>(R.id.rv_eventlist)
        autographListRecyclerView.adapter = autographListRecyclerAdapter
        autographListRecyclerView.layoutManager = LinearLayoutManager(activity)

        return view
    }

    override fun onStart() {
        super.onStart()
        // With no connection no request is made, and the list keeps whatever it already shows.
        if (NetworkUtils.isNetworkConnected(UnlockedApplication.instance.currentContext!!)) {
            getEventListApi()
        }
    }

    override fun onDestroyView() {
        mCompositeDisposable?.clear()
        super.onDestroyView()
    }


    fun getEventListApi() {
        val userProfile = PreferencesUtils.getUserProfile()
        if (userProfile != null) {
            val userSessionModel = UserSessionUtils.getUserSession()
            // Fetching runs on the io scheduler while map and doOnNext run on the main thread, so
            // the adapter is only changed on the UI thread.
            mCompositeDisposable?.add(
                    retrofitRequestInterface.getAutographList(
                            userProfile.sToken, userProfile.nUserID,
                            userSessionModel.nPlatform, userSessionModel.sDeviceID, userSessionModel.sVersion
                    )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .map {
                                // A missing body or missing data field becomes an empty list, so
                                // the adapter never receives null.
                                it.body()?.data ?: ArrayList()
                            }
                            .doOnNext {
                                DialogUtils.hideBusyAnimation()
                                // The adapter's list is cleared before the response list is placed
                                // in it and the list is redrawn.
                                autographListRecyclerAdapter.data = ArrayList()

                                if (it != null && autographListRecyclerAdapter.data.size == 0) {
                                    autographListRecyclerAdapter.data = it
                                    autographListRecyclerAdapter.notifyDataSetChanged()
                                }
                            }
                            .doOnError {
                                DialogUtils.showGenericServerWarning()
                            }
                            .subscribe({ }, { })
            )
        }
        // Keeps the profile that was read, which is null when no user is stored.
        this@AutographListFragment.userProfile = userProfile
    }

}
