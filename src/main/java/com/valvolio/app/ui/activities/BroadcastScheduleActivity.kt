/*
 * Shows the signed-in user's requested broadcast schedule as a vertical list and opens a detail
 * dialog when an entry is tapped. onCreate binds the close button and the list, then builds the
 * adapter and starts one schedule request. The request runs on the IO scheduler and its response
 * is handled on the main thread. There, a 200 fills the adapter and a 201 shows the server's
 * warning. The busy animation shown before the request is hidden on every path, including when no
 * user profile exists.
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
import com.valvolio.app.models.GetBroadcastScheduleResponse
import com.valvolio.app.ui.adapters.BroadcastScheduleAdapter
import com.valvolio.app.ui.dialogs.BroadcastScheduleDialog
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BroadcastScheduleActivity : BaseActivity() {

    lateinit var icClose: ImageView
    lateinit var rvBroadcastScheduleList: RecyclerView
    lateinit var broadcastScheduleAdapter: BroadcastScheduleAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broadcast_schedule)

        // Must run before businessLogic, which reads the lateinit list view; in the reverse order
        // that access would throw UninitializedPropertyAccessException.
        initUserInterface()
        businessLogic()
    }

    override fun getRootView(): View {
        return findViewById<DrawerLayout>(R.id.broadcast_schedule_root)
    }

    fun initUserInterface() {
        icClose = findViewById(R.id.iv_close)
        rvBroadcastScheduleList = findViewById(R.id.rv_broadcastschedulelist)

        icClose.setOnClickListener { onBackPressed() }
    }

    fun businessLogic() {
        // The callback receives whatever item the adapter reports as tapped and shows it in a
        // BroadcastScheduleDialog under the tag BroadcastSchedule.
        broadcastScheduleAdapter =
            BroadcastScheduleAdapter(UnlockedApplication.getInstance().currentContext) {
                val dialog =
                    BroadcastScheduleDialog(it)
                dialog.show(supportFragmentManager, "BroadcastSchedule")
            }
        rvBroadcastScheduleList.adapter = broadcastScheduleAdapter
        rvBroadcastScheduleList.layoutManager =
            LinearLayoutManager(UnlockedApplication.getInstance().currentContext)

        getRequestedScheduleApi()

    }

    private fun getRequestedScheduleApi() {
        dialogService.showBusyAnimation()

        val userProfile =
            userService.getUserProfile()

        // Without a profile there is no token or user ID to send, so the request is skipped and
        // only the busy animation is cleared.
        if (userProfile != null) {
            val userSession = UserSessionUtils.getUserSession()

            mCompositeDisposable.add(
                retrofitClient.getRequestedSchedule(
                    userProfile.sToken,
                    userProfile.nUserID,
                    userSession.nPlatform,
                    userSession.sDeviceID,
                    userSession.sVersion
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnNext {
                        dialogService.hideBusyAnimation()
                        val response: GetBroadcastScheduleResponse? = it.body()

                        // Only 200 and 201 are acted on; any other code ends with nothing but the
                        // busy animation hidden.
                        when (it.code()) {
                            200 -> {
                                if (response != null) {
                                    val scheduleList = response.data

                                    if (scheduleList != null) {
                                        // Replaces the whole list with a mutable copy of data; a
                                        // null body or null data leaves the current list
                                        // untouched.
                                        broadcastScheduleAdapter.data = scheduleList.toMutableList()
                                        broadcastScheduleAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                            201 -> {
                                // A 201 needs a message to show, and the title falls back to Ups!
                                // when it is absent; without a body or message the generic warning
                                // appears instead.
                                if (response != null && response.sMessage != null) {
                                    var title = response.sTitle

                                    if (title == null) {
                                        title = "Ups!"
                                    }

                                    dialogService.showWarning(
                                        title,
                                        response.sMessage,
                                        getString(R.string.ok_text)
                                    )
                                } else {
                                    dialogService.showGenericServerWarning()
                                }
                            }
                        }
                    }.doOnError {
                        // Network and conversion failures land here; the empty error consumer in
                        // subscribe keeps RxJava from passing this already handled error on to its
                        // global error handler.
                        dialogService.hideBusyAnimation()

                        dialogService.showGenericServerWarning()
                    }.subscribe({}, {})
            )
        } else {
            dialogService.hideBusyAnimation()
        }
    }
}
