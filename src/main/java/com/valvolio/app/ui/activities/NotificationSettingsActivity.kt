/*
 * Shows the user's notification settings loaded from the server and sends each toggle change back.
 * onCreate inflates the layout, binds the views and close button, then builds the adapter, whose
 * toggle callback calls the update request, and starts the initial load. Both requests take the
 * user profile token and ID plus session platform, device ID and version, run on the io scheduler,
 * deliver results on the main thread, and are added to mCompositeDisposable. The load replaces the
 * adapter's list, and a failed request shows a generic server warning.
 */
package com.valvolio.app.ui.activities

import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.NotificationItemModel
import com.valvolio.app.models.NotificationUpdateRequest
import com.valvolio.app.ui.adapters.NotificationItemAdapter
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/*
notification setting screen
* */
class NotificationSettingsActivity : BaseActivity() {

    lateinit var icClose:ImageView
    lateinit var rvNotificationItemList:RecyclerView
    lateinit var notificationItemAdapter:NotificationItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)

        // Order matters: businessLogic reads rvNotificationItemList, a lateinit field that would
        // throw if accessed before initUserInterface assigns it.
        this.initUserInterface()
        this.businessLogic()
    }

    override fun getRootView(): View {
        return findViewById<DrawerLayout>(R.id.notification_settings_root)
    }

    fun initUserInterface() {
        icClose = findViewById(R.id.iv_close)
        rvNotificationItemList = findViewById(R.id.rv_notificationlist)

        icClose.setOnClickListener { super.onBackPressed() }
    }

    fun businessLogic()    {
        // The callback receives the toggled item and its new checked state, so every toggle fires
        // its own update request.
        notificationItemAdapter= NotificationItemAdapter(UnlockedApplication.getInstance().getCurrentContext(),{notificationItem,isChecked->
            updateNotificationSettingsApi(notificationItem, isChecked)
        })
        rvNotificationItemList.adapter=notificationItemAdapter
        rvNotificationItemList.layoutManager=LinearLayoutManager(UnlockedApplication.getInstance().getCurrentContext())
        // The load starts only after the adapter is attached, so its result lands in the visible
        // list.
        getNotificationSettingsApi()
    }

    private fun getNotificationSettingsApi() {
        val userProfile = this.getUserService().getUserProfile()

        // Without a profile nothing is requested: no busy animation, and the list stays empty.
        if(userProfile!=null)
        {
            this.getDialogService().showBusyAnimation()
            val session = UserSessionUtils.getUserSession()

            // The subscribe handlers are empty because the work happens in doOnNext and doOnError,
            // and passing an error handler keeps RxJava from raising an unhandled-error exception.
            mCompositeDisposable.add(this.getRetrofitClient().getNotificationSettings(userProfile.sToken, userProfile.nUserID, session.nPlatform, session.sDeviceID, session.sVersion).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).map { resp -> resp.body()?.data }.doOnNext {
                this.getDialogService().hideBusyAnimation()
                if (it != null)
                {
                    // Replaces the whole list with a mutable copy, then redraws every row.
                    this.notificationItemAdapter.data = it.toMutableList()
                    this.notificationItemAdapter.notifyDataSetChanged()
                }
            }.doOnError {
                // The busy animation is hidden on failure too, otherwise it would stay on screen.
                this.getDialogService().hideBusyAnimation()
                this.getDialogService().showGenericServerWarning()
            }.subscribe({ }, { }))
        }
    }

    private fun updateNotificationSettingsApi(notificationItemModel: NotificationItemModel, isChecked: Boolean) {
        val userProfile = this.getUserService().getUserProfile()

        if(userProfile!=null)
        {
            val session = UserSessionUtils.getUserSession()
            // Only the item's sKey and the new checked state are sent.
            val updateRequest = NotificationUpdateRequest(notificationItemModel.sKey, isChecked)
            mCompositeDisposable.add(this.getRetrofitClient().updateNotificationSettings(userProfile.sToken, userProfile.nUserID, session.nPlatform, session.sDeviceID, session.sVersion, updateRequest).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).map { resp -> resp.body() }.doOnNext {

            }.doOnError {
                // On failure only the warning is shown, and the adapter's data is not changed
                // here.
                this.getDialogService().showGenericServerWarning()
            }.subscribe({ }, { }))
        }
    }
}
