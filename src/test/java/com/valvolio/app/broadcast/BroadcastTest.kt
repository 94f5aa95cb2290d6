/*
 * Drives HomeActivity's camera button and schedule menu under Robolectric, against the test
 * backend, a socket.io connection and SendBird. The companion helpers are shared by all tests:
 * home signs a seeded user in and builds Home, and next waits for an activity another one started
 * and builds it from that intent. row lays out a RecyclerView so that a row's view exists, and
 * live reads the current live sessions through the API. Each test chains these steps: sign in,
 * click, follow the started activity, act, then wait on the UI, the socket events or the backend.
 */
package com.valvolio.app.broadcast

import android.app.Activity
import android.content.DialogInterface
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.support.design.widget.NavigationView
import android.view.ViewGroup
import android.widget.NumberPicker
import com.valvolio.app.ui.activities.BroadcastScheduleActivity
import com.valvolio.app.ui.activities.MediaUploadActivity
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.view.View
import com.sendbird.android.OpenChannel
import com.sendbird.android.SendBird
import com.valvolio.app.R
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.live.signIn
import com.valvolio.app.models.LikeRequest
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.MultiStreamRequest
import com.valvolio.app.models.StarTransactionRequest
import com.valvolio.app.testing.shownDialog
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.activities.BroadcastTermsOfServiceActivity
import com.valvolio.app.ui.activities.HomeActivity
import com.valvolio.app.ui.activities.LiveSessionBroadcastActivity
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils
import io.socket.client.IO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** Going live from Home's camera button, the terms and categories, the schedule, the upload and the refusals of broadcaster/validate. */
@RunWith(RobolectricTestRunner::class)
class BroadcastTest {
    companion object {
        fun home(token: String, id: Int): HomeActivity {
            // The sign-in runs before setup, so Home is built with this user already in place.
            signIn(token, id)
            return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        }

        /** Builds the next activity of class [c] that [a] started, with the intent it built. */
        fun <T : Activity> next(a: Activity, c: Class<T>): T {
            // nextStartedActivity removes each intent as it reads it, so the loop skips any other
            // activity [a] started before one of class [c]. It keeps polling until that one
            // appears.
            var i: Intent? = null
            waitUntil { i = shadowOf(a).nextStartedActivity; i?.component?.className == c.name }
            // Building from the captured intent passes its extras, such as Categoryid, on to the
            // new activity.
            return Robolectric.buildActivity(c, i).setup().get()
        }

        fun row(rv: RecyclerView, i: Int): View {
            // Without a measure and layout pass the RecyclerView binds no holders and
            // findViewHolderForAdapterPosition returns null. The 480 by 1600 box decides which
            // rows get bound.
            rv.measure(0, 0); rv.layout(0, 0, 480, 1600)
            // The !! fails the test when row [i] falls outside the laid-out area.
            return rv.findViewHolderForAdapterPosition(i)!!.itemView
        }

        fun live(): List<LiveSessionModel> {
            val s = UserSessionUtils.getUserSession()
            // Always asks as the seeded token with user id 3, whoever is signed in, so tests must
            // pick their own session out by nBroadcasterID.
            return RetrofitClient.create().getLiveSession("seed-token-cleo", 3, s.nPlatform, s.sDeviceID, s.sVersion)
                    .blockingFirst().body()!!.liveSessionModelList
        }
    }

    @Test fun liaGoesLiveGetsChatLikesStarsASecondStreamBlocksAChatterAndEnds() {
        // Socket callbacks run off the test thread, so the event codes go into a copy-on-write
        // list that the test can read while they are still being added.
        val events = CopyOnWriteArrayList<String>()
        // forceNew gives this test its own connection instead of a shared one.
        val socket = IO.socket(ApiConstants.SOCKET_URL, IO.Options().apply { forceNew = true })
        // Listening starts before the broadcast, so the home refresh event cannot be missed.
        socket.on("live_sessions") { events.add((it[0] as JSONObject).optString("code")) }
        socket.connect()
        val h = home("seed-token-lia", 7)
        h.findViewById<View>(R.id.fab_camera).performClick()
        val b = next(h, LiveSessionBroadcastActivity::class.java)
        val room = b.broadcastModel!!.sChannelName
        // The room name exists only once the broadcast screen is built, so this listener comes
        // after it. It collects the session_ended code awaited at the end.
        socket.on(room) { events.add((it[0] as JSONObject).optString("code")) }
        b.findViewById<View>(R.id.btn_startbroadcast).performClick()
        // The start button hides once the broadcast runs, and the test takes that as the sign that
        // the session is live.
        waitUntil { b.findViewById<View>(R.id.btn_startbroadcast).visibility == View.GONE }
        waitUntil { "home_page_refresh_live" in events }
        // This session id goes into the multi-stream, like and star requests below.
        val sid = live().first { it.nBroadcasterID == 7 }.nBroadcastSessionID
        // User 3 joins the broadcast's SendBird open channel and sends one message, which must
        // become the only item in the live message adapter.
        SendBird.connect("3") { _, _ ->
            OpenChannel.getChannel(b.openChannelUrl) { c, _ -> c.sendUserMessage("hello lia") { _, _ -> } }
        }
        waitUntil { b.liveMessageRecyclerAdapter.itemCount == 1 }
        val s = UserSessionUtils.getUserSession()
        // Other users act straight through the API: user 1 asks to join as a second stream, user 3
        // likes, and user 1 sends a star transaction. Each request carries the session id.
        RetrofitClient.create().callMultiStreamRequest("seed-token-ava", 1, s.nPlatform, s.sDeviceID, s.sVersion, MultiStreamRequest(sid, "member-ava")).blockingFirst()
        RetrofitClient.create().like("seed-token-cleo", 3, s.nPlatform, s.sDeviceID, s.sVersion, LikeRequest(sid, "cleo", room)).blockingFirst()
        RetrofitClient.create().starTransaction("seed-token-ava", 1, s.nPlatform, s.sDeviceID, s.sVersion, StarTransactionRequest(7, 10, 1, sid, 0, "Star", room)).blockingFirst()
        // One like gives a count of "1", and the single transaction's 10 gives a star count of
        // "10". Both must arrive without reloading the screen.
        waitUntil { b.findViewById<TextView>(R.id.tv_likecount).text == "1" && b.tvStarCount.text == "10" }
        b.findViewById<View>(R.id.iv_multistream_request).performClick()
        waitUntil { b.supportFragmentManager.findFragmentByTag("multiStreamRequests")?.view != null }
        // Accepting row 0, the only request sent, must show the second stream view.
        row(b.supportFragmentManager.findFragmentByTag("multiStreamRequests")!!.view!!.findViewById(R.id.rl_multistreamuserlist), 0).performClick()
        waitUntil { b.findViewById<View>(R.id.sv_second).visibility == View.VISIBLE }
        // Tapping the chatter's picture opens their message history. The lambda looks the dialog
        // up again on each poll, because it appears later.
        row(b.rvLiveMessage, 0).findViewById<View>(R.id.iv_profilepicmessage).performClick()
        val history = { (b.supportFragmentManager.findFragmentByTag("messageHistory") as DialogFragment?)?.dialog?.findViewById<RecyclerView>(R.id.rv_messageHistory) }
        // A missing dialog or adapter counts as zero items, so the wait keeps polling instead of
        // throwing.
        waitUntil { history()?.adapter?.itemCount ?: 0 > 0 }
        // The row's action blocks user 3, and the wait below checks the blocked-user list kept in
        // preferences.
        row(history()!!, 0).findViewById<View>(R.id.tv_action).performClick()
        waitUntil { PreferencesUtils.getBlockedUserResponse()?.getBlockedUserList?.any { it.nUserID == 3 } == true }
        // Closing asks for confirmation, and its positive button ends the session.
        b.findViewById<View>(R.id.iv_close).performClick()
        (shownDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The activity finishing and the room's session_ended event are awaited together.
        waitUntil { b.isFinishing && "session_ended" in events }
        socket.close()
        // After the socket closes, user 7 must no longer be among the live sessions.
        assertFalse(live().any { it.nBroadcasterID == 7 })
    }

    @Test fun vipKaiChoosesAPaidStream() {
        // For user 92, the start button opens a startBroadcast dialog instead of going live at
        // once.
        val h = home("seed-token-kai", 92)
        h.findViewById<View>(R.id.fab_camera).performClick()
        val b = next(h, LiveSessionBroadcastActivity::class.java)
        b.findViewById<View>(R.id.btn_startbroadcast).performClick()
        waitUntil { (b.supportFragmentManager.findFragmentByTag("startBroadcast") as DialogFragment?)?.dialog?.isShowing == true }
        val d = (b.supportFragmentManager.findFragmentByTag("startBroadcast") as DialogFragment).dialog as AlertDialog
        // The dialog offers a 50-star charge, and checking the switch then confirming must store
        // 50 as the session's nChargeAmount.
        assertEquals("50", d.findViewById<TextView>(R.id.tv_chargeTitleStars)!!.text)
        d.findViewById<Switch>(R.id.chargeSwitch)!!.isChecked = true
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { b.findViewById<View>(R.id.btn_startbroadcast).visibility == View.GONE }
        assertEquals(50, live().first { it.nBroadcasterID == 92 }.nChargeAmount)
        // Ends the session directly instead of through the close dialog.
        b.closeLiveSession()
        waitUntil { b.isFinishing }
    }

    @Test fun aViewerAcceptsTheTermsPicksACategoryAndReachesTheBroadcastScreen() {
        val h = home("seed-token-dan", 4)
        h.findViewById<View>(R.id.fab_camera).performClick()
        val t = next(h, BroadcastTermsOfServiceActivity::class.java)
        // The scroll is what the test relies on to bring up the acceptTos dialog.
        t.wvTermsAndCondition.scrollTo(0, 10)
        waitUntil { t.supportFragmentManager.findFragmentByTag("acceptTos") != null }
        val d = (t.supportFragmentManager.findFragmentByTag("acceptTos") as DialogFragment).dialog as AlertDialog
        d.findViewById<EditText>(R.id.et_username)!!.setText("Dan")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { t.isFinishing }
        // Robolectric does not deliver a finished activity's result by itself, so the terms
        // screen's code and data are handed to Home by hand.
        shadowOf(h).receiveResult(t.intent, shadowOf(t).resultCode, shadowOf(t).resultIntent)
        waitUntil { (h.supportFragmentManager.findFragmentByTag("categoryDialog") as DialogFragment?)?.dialog?.isShowing == true }
        val c = (h.supportFragmentManager.findFragmentByTag("categoryDialog") as DialogFragment).dialog
        // Picking row 1 must leave the broadcast screen with a Categoryid extra of 2.
        row(c.findViewById(R.id.rv_categories), 1).findViewById<View>(R.id.tv_categoryname).performClick()
        c.findViewById<View>(R.id.btn_startstream).performClick()
        val b = next(h, LiveSessionBroadcastActivity::class.java)
        assertEquals(2, b.intent.getIntExtra("Categoryid", 0))
        assertTrue(b.isNormalUser)
    }

    @Test fun validateRefusesTheRunningTheBlockedAndTheUnverified() {
        // Each of these three seeded users must get a dialog instead of the broadcast screen.
        for ((token, id) in listOf("seed-token-ava" to 1, "seed-token-bo" to 90, "seed-token-una" to 91)) {
            val h = home(token, id)
            h.findViewById<View>(R.id.fab_camera).performClick()
            shownDialog("live").dismiss()
            // generateSequence drains every intent Home started, stopping at the first null, so
            // the check covers all of them and not just the latest.
            assertFalse(generateSequence { shadowOf(h).nextStartedActivity }.any { it.component!!.className == LiveSessionBroadcastActivity::class.java.name })
        }
    }

    private fun schedules(h: HomeActivity): BroadcastScheduleActivity {
        // Opens the schedule screen through the drawer's menu item, as a tap on it would.
        h.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_broadcastschedule, 0)
        return next(h, BroadcastScheduleActivity::class.java)
    }

    private fun open(a: BroadcastScheduleActivity, row: Int): Dialog {
        row(a.rvBroadcastScheduleList, row).performClick()
        // The row click shows the BroadcastSchedule dialog fragment, and its dialog is returned
        // only once it is showing.
        waitUntil { (a.supportFragmentManager.findFragmentByTag("BroadcastSchedule") as DialogFragment?)?.dialog?.isShowing == true }
        return (a.supportFragmentManager.findFragmentByTag("BroadcastSchedule") as DialogFragment).dialog
    }

    @Test fun avaReschedulesAndDeletesHerRequestedShows() {
        val h = home("seed-token-ava", 1)
        val a = schedules(h)
        // User 1 starts with two scheduled shows.
        waitUntil { a.broadcastScheduleAdapter.itemCount == 2 }
        var d = open(a, 1)
        val day = d.findViewById<ViewGroup>(R.id.single_day_picker).getChildAt(0) as NumberPicker
        day.value = 2
        // Setting value does not fire the listener, so the change from 0 to 2 is sent to it by
        // hand.
        shadowOf(day).onValueChangeListener.onValueChange(day, 0, 2)
        d.findViewById<View>(R.id.tv_reschedule_cancel).performClick()
        waitUntil { !d.isShowing }
        d = open(a, 0)
        d.findViewById<View>(R.id.tv_delete).performClick()
        waitUntil { !d.isShowing }
        // A new Home and schedule screen must load one show, since row 0 was deleted, and that
        // show must still be pending.
        val again = schedules(home("seed-token-ava", 1))
        waitUntil { again.broadcastScheduleAdapter.itemCount == 1 }
        assertEquals("pending", again.broadcastScheduleAdapter.data[0].sEventStatus)
    }

    @Test fun liaUploadsAVideoFromTheBroadcastScreen() {
        // Every source reports a 5000 ms duration with no preparation delay, so the blank file
        // passes as a video.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
        // The file holds only 2048 zero bytes; its duration comes from the provider set above.
        val video = File.createTempFile("clip", ".mp4").apply { writeBytes(ByteArray(2048)) }
        val h = home("seed-token-lia", 7)
        h.findViewById<View>(R.id.fab_camera).performClick()
        val b = next(h, LiveSessionBroadcastActivity::class.java)
        b.findViewById<View>(R.id.iv_upload).performClick()
        // The picker's answer is faked with the file's URI, after which the broadcast screen
        // starts MediaUploadActivity.
        shadowOf(b).receiveResult(shadowOf(b).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        val m = next(b, MediaUploadActivity::class.java)
        (shownDialog("Your video is up.", 20) as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the success dialog must finish the upload screen.
        waitUntil { m.isFinishing }
    }
}
