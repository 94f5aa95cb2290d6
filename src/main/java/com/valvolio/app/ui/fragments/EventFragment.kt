/*
 * Shows the user's events in a RecyclerView and opens the detail screen for a tapped row.
 * Dependencies are injected on attach, views and a fresh disposable container are set up in
 * onCreateView, and each onStart fetches events if the network is up. The request lives in the
 * composite disposable, which onDestroyView disposes. A tweak from the tweak service can jump
 * straight to one event's detail screen.
 */
package com.valvolio.app.ui.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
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
import com.valvolio.app.services.BaseServiceModule
import com.valvolio.app.services.DaggerServiceComponent
import com.valvolio.app.services.ParticleServiceModule
import com.valvolio.app.services.TweakService
import com.valvolio.app.ui.activities.EventDetailActivity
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
import javax.inject.Inject

class EventFragment : Fragment() {

    private var mCompositeDisposable: CompositeDisposable? = null
    private var userProfile: UserProfile? = null
    private lateinit var eventListRecyclerView: RecyclerView
    private lateinit var eventListRecyclerAdapter: EventListRecyclerAdapter
    private val retrofitRequestInterface = RetrofitClient.create()
    private lateinit var menuButton: ImageView
    @Inject lateinit var userTweakService: TweakService

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Injection runs only with a non-null context, and it casts the host activity to
        // AppCompatActivity, so the fragment must sit in one.
        context?.let {
            DaggerServiceComponent.builder()
                    .baseServiceModule(BaseServiceModule(activity as AppCompatActivity))
                    .particleServiceModule(ParticleServiceModule(activity as AppCompatActivity))
                    .build()
                    .inject(this)
        }

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_eventlist, container, false)
        // A new container is made per view creation because the previous one was disposed in
        // onDestroyView and cannot take new subscriptions.
        mCompositeDisposable = CompositeDisposable()
        menuButton = view.findViewById(R.id.menuButton)
        menuButton.setOnClickListener {
            (activity as HomeActivity).menuButtonClick()
        }
        eventListRecyclerAdapter = EventListRecyclerAdapter( UnlockedApplication.getInstance().currentContext) {eventModel->
            activity?.startActivity<EventDetailActivity>("Event_id" to eventModel.nEventID)
        }
        eventListRecyclerView = view.findViewById(R.id.rv_eventlist)
        eventListRecyclerView.adapter = eventListRecyclerAdapter
        eventListRecyclerView.layoutManager = LinearLayoutManager(activity)

        //navigate to EventDetailActivity based on user's tweaks
        val userTweaks = userTweakService.getUserTweaks()
        // Redirects only when the tweak flag is set and the event id is positive; an id of 0 keeps
        // the list shown.
        if (userTweaks != null && userTweaks.bLaccHacks && userTweaks.nLaccEventId > 0) {
            activity?.startActivity<EventDetailActivity>("Event_id" to userTweaks.nLaccEventId)
        }
        return view
    }

    override fun onDestroyView() {
        mCompositeDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the list refreshes each time the fragment becomes visible;
        // offline, nothing is requested.
        val isNetwork = NetworkUtils.isNetworkConnected(UnlockedApplication.getInstance().currentContext)
        if(isNetwork){
           getEventListApi()
        }
    }
    fun getEventListApi(){
        val user = PreferencesUtils.getUserProfile()
        // Without a saved profile no request is made, since the token and user id come from it.
        if (user != null) {
            val userSession =  UserSessionUtils.getUserSession()
            // The chain maps the Retrofit response through EventListMapper, updates the adapter in
            // doOnNext and warns in doOnError; the empty error consumer in subscribe stops errors
            // from reaching RxJava's global error handler.
            mCompositeDisposable?.add(retrofitRequestInterface.getEventList(user.sToken,user.nUserID,userSession.nPlatform,userSession.sDeviceID,userSession.sVersion)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .map { EventListMapper.apply(it) }
                    .doOnNext {
                        DialogUtils.hideBusyAnimation()
                        // The adapter is reset first, so a null result from EventListMapper leaves
                        // it empty rather than showing stale rows.
                        eventListRecyclerAdapter.data = ArrayList()
                        if(it != null && eventListRecyclerAdapter.data.size == 0){
                            eventListRecyclerAdapter.data = it
                            eventListRecyclerAdapter.notifyDataSetChanged()
                        }
                    }
                    .doOnError {
                        DialogUtils.showGenericServerWarning()
                    }
                    .subscribe({}, {}))
        }
        // Stored even when null, so a missing profile clears any earlier value.
        userProfile = user
    }

}
