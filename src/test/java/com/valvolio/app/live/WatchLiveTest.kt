/*
 * Drives the live-watching flows under Robolectric against the backend that signIn starts. Each
 * test signs a user in, opens Home, waits for Main Stage's list to fill and taps a row. It then
 * checks the started intent, or builds the audience screen from that intent. The helpers chain as
 * mainStage, then tapLive, then started, then watch, and every wait goes through waitUntil, which
 * pumps the main looper so server replies and chat callbacks are delivered. Several tests change
 * server state through the API as another user, such as a block, a multistream start or an ended
 * broadcast. Blocks are undone in finally blocks so later tests meet the same state.
 */
package com.valvolio.app.live

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.provider.CalendarContract
import android.support.design.widget.BottomSheetDialog
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.view.View.MeasureSpec
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.brameren.express.RoomExpress
import com.sendbird.android.OpenChannel
import com.sendbird.android.SendBird
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.models.BlockUserRequest
import com.valvolio.app.models.CreateGuestUserRequest
import com.valvolio.app.models.EndBroadcastRequest
import com.valvolio.app.models.FollowDetailsRequest
import com.valvolio.app.models.GetBlockedUserRequest
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.MultiStreamStartRequest
import com.valvolio.app.models.StartBroadcastRequest
import com.valvolio.app.models.UnBlockUserRequest
import com.valvolio.app.models.UpcomingBroadcastSessionModel
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.activities.BroadcastTermsOfServiceActivity
import com.valvolio.app.ui.activities.HomeActivity
import com.valvolio.app.ui.activities.LiveSessionAudienceActivity
import com.valvolio.app.ui.activities.MonikerPhoneNumberActivity
import com.valvolio.app.ui.activities.RegistrationActivity
import com.valvolio.app.ui.activities.SubscriptionPaywallActivity
import com.valvolio.app.ui.adapters.LiveSessionRecyclerAdapter
import com.valvolio.app.ui.adapters.MainStageLiveSessionRecyclerAdapter
import com.valvolio.app.ui.dialogs.UpcomingShowsDialog
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Runs on Robolectric, so activities, dialogs, the started-activity queue and the content resolver
 * are shadows that the tests can read.
 */
@RunWith(RobolectricTestRunner::class)
class WatchLiveTest {
    /**
     * A getter rather than a stored value, so each use reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Calls RetrofitClient.create() on every access instead of keeping one client between calls.
     */
    private val api get() = RetrofitClient.create()

    /** Home signed in as [token]'s user, and Main Stage's [list] once it has rows. */
    private fun mainStage(token: String, id: Int, list: Int = R.id.rl_livesession): Pair<HomeActivity, RecyclerView> {
        // Saves the signed-in profile first, so Home starts as this user and requests the lists
        // with this user's token.
        signIn(token, id)
        val a = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Main Stage's fragment is found by the tag HomeActivity gives it, not by position.
        val tag = HomeActivity.FragmentOpen.Home.getFragment()
        var rv: RecyclerView? = null
        // Looks the fragment and list up again on each round because they do not exist until the
        // fragment's view is created. It waits for at least one row because tap needs bound
        // holders.
        waitUntil { rv = a.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById(list); (rv?.adapter?.itemCount ?: 0) > 0 }
        // rv cannot be null here, because the wait only ends after an adapter with rows was found.
        return a to rv!!
    }

    private fun tap(rv: RecyclerView, pick: (RecyclerView.ViewHolder) -> Boolean) {
        // Measures and lays out a 6000 by 6000 pixel box so that every row gets a bound holder.
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, and the !!
        // on that result would throw. first(pick) throws if no holder matches.
        rv.measure(MeasureSpec.makeMeasureSpec(6000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 6000, 6000)
        (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!! }.first(pick).itemView.performClick()
    }

    /** Taps [broadcaster]'s live row on Main Stage. */
    private fun tapLive(token: String, id: Int, broadcaster: Int): HomeActivity {
        // Main Stage for this user, already holding at least one live row.
        val (a, rv) = mainStage(token, id)
        // Empties the queue of activities started so far, for example by Home on launch or by an
        // earlier tap. started() then returns the activity this tap opens. The loop condition pops
        // one entry per round, and the body does nothing.
        while (shadowOf(app).nextStartedActivity != null) Unit
        // The row is chosen by the broadcaster id in the model bound to it, so the order of the
        // list does not matter.
        tap(rv) { (it as MainStageLiveSessionRecyclerAdapter.ViewHolder).liveSessionModel?.nBroadcasterID == broadcaster }
        return a
    }

    private fun started(): Intent {
        var i: Intent? = null
        // Polls until an activity start is recorded, and consumes it, so each call returns the
        // next start only once.
        waitUntil { i = shadowOf(app).nextStartedActivity; i != null }
        return i!!
    }

    /** The audience screen opened from Main Stage, once it is in the chat. */
    private fun watch(token: String, id: Int, broadcaster: Int): LiveSessionAudienceActivity {
        // The tap goes through Main Stage's access check, and this helper assumes it answers by
        // opening the stream.
        tapLive(token, id, broadcaster)
        val i = started()
        // The audience screen's session travels in the "Live_Video_Data" extra. The same model
        // supplies the room values used below.
        val m = i.getSerializableExtra("Live_Video_Data") as LiveSessionModel
        // Calls RoomExpress.publishElsewhere with the room ID, or the room name when the ID is
        // null, and with the owner's session ID. This happens before the screen is built. Either
        // !! throws if the model lacks the value.
        RoomExpress.publishElsewhere(m.sPhenixRoomID ?: m.sPhenixRoomName!!, m.sPhenixOwnerSessionID!!)
        // Builds the audience activity from the exact intent Home started, as the system would.
        val a = Robolectric.buildActivity(LiveSessionAudienceActivity::class.java, i).setup().get()
        // Ready once the chat channel is joined and the like count shows text. Tests later parse
        // that text as a number.
        waitUntil { a.openChannel != null && a.findViewById<TextView>(R.id.tv_likecount).text.isNotEmpty() }
        return a
    }

    /**
     * The newest AlertDialog still showing whose message contains text, or null if there is none.
     * Unlike shownDialog, it skips other dialog types and does not check that the message is
     * visible.
     */
    private fun dialog(text: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .lastOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.contains(text) == true }

    private fun press(text: String) {
        waitUntil { dialog(text) != null }
        // Confirms with the positive button. It looks the dialog up again because the wait's
        // result is not kept.
        dialog(text)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Grants the storage, camera and microphone permissions that joining on camera checks, so no
     * permission prompt interrupts the flow.
     */
    private fun camera() = shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    private fun messages(a: LiveSessionAudienceActivity) = a.findViewById<RecyclerView>(R.id.rv_livemessage)

    /**
     * Sets the text and fires the keyboard's done action, which is how the screen sends a message.
     */
    private fun chat(a: LiveSessionAudienceActivity, text: String) =
            a.findViewById<EditText>(R.id.et_chat).run { setText(text); onEditorAction(EditorInfo.IME_ACTION_DONE) }

    /**
     * Passes the token and user id, then the platform, device id and version from the current
     * session. This matches the argument order the API methods below take.
     */
    private fun <T> call(token: String, id: Int, f: (String, Int, Int, String, String) -> T): T {
        val s = UserSessionUtils.getUserSession()
        return f(token, id, s.nPlatform, s.sDeviceID, s.sVersion)
    }

    /** An upcoming show from Main Stage: follow its broadcaster, then add it to the calendar. */
    @Test
    fun upcomingShowFollowsAndAddsToCalendar() {
        // User 3's Main Stage, waiting on the upcoming-shows list rather than the live one.
        val (a, rv) = mainStage("seed-token-cleo", 3, R.id.rl_upcomingsession)
        // Taps the upcoming show of broadcaster 7. The row opens the upcomingShows dialog
        // fragment.
        tap(rv) { (it as LiveSessionRecyclerAdapter.ViewHolder).liveAndUpcomingSessionModel?.upcomingBroadcastSessionModel?.nBroadcasterId == 7 }
        waitUntil { a.supportFragmentManager.findFragmentByTag("upcomingShows") != null }
        val d = (a.supportFragmentManager.findFragmentByTag("upcomingShows") as UpcomingShowsDialog).dialog!!
        d.findViewById<View>(R.id.tv_follow).performClick()
        // Asks the server for the follow list on every call, so the waits below see the server's
        // state and not the dialog's.
        val follows = { call("seed-token-cleo", 3) { t, i, p, dv, v -> api.followDetails(t, i, p, dv, v, FollowDetailsRequest(i)).blockingFirst().body()!!
                .followerDetailModelList.any { it.nBroadcasterID == 7 } } }
        // Following is asynchronous, so the test polls until broadcaster 7 appears among user 3's
        // follows.
        waitUntil { follows() }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // One-row calendar cursor. moveToNext returns true once, as rows goes from 1 to 0, then
        // false. Every long column reads 9, and every string column reads the owner access level,
        // so the single calendar looks writable with id 9.
        val calendars = object : BaseCursor() {
            var rows = 1
            var closed = false
            override fun moveToNext() = rows-- > 0
            override fun getLong(c: Int) = 9L
            override fun getString(c: Int) = CalendarContract.Calendars.CAL_ACCESS_OWNER.toString()
            // Records the close so the test can assert the cursor was released.
            override fun close() { closed = true }
        }
        // Any query for the calendars table now receives this cursor.
        shadowOf(a.contentResolver).setCursor(CalendarContract.Calendars.CONTENT_URI, calendars)
        d.findViewById<View>(R.id.ll_addCalendar).performClick()
        assertTrue(calendars.closed)
        // The event inserted into Events after the add-to-calendar tap.
        val event = shadowOf(a.contentResolver).insertStatements.first { it.uri == CalendarContract.Events.CONTENT_URI }.contentValues
        assertEquals("Lia unplugged", event.getAsString(CalendarContract.Events.TITLE))
        val start = event.getAsLong(CalendarContract.Events.DTSTART)
        // The start must fall between 4 and 5 days from now, counted at 86400000 ms per day.
        assertTrue(start in System.currentTimeMillis() + 4 * 86400000L..System.currentTimeMillis() + 5 * 86400000L)
        // The dialog's time text must be the event start in this pattern, for example "Tuesday,
        // Mar 03 at 6:50 PM".
        assertEquals(SimpleDateFormat("EEEE, MMM dd 'at' h:mm a", Locale.US).format(Date(start)),
                d.findViewById<TextView>(R.id.tv_dateTime).text.toString())
        // The event goes to the calendar id 9 read from the cursor.
        assertEquals(9L, event.getAsLong(CalendarContract.Events.CALENDAR_ID))
        d.findViewById<View>(R.id.tv_unFollow).performClick()
        // Unfollowing is asynchronous as well, so the test polls until broadcaster 7 is gone from
        // the server's list.
        waitUntil { !follows() }

        // An adapter built outside any list, with listeners that do nothing, only to call
        // dateTimeDiffer directly.
        val adapter = LiveSessionRecyclerAdapter(a, object : LiveSessionRecyclerAdapter.ValidateAudienceListener {
            override fun validateAudienceListenerSuccess(liveSessionModel: LiveSessionModel) {}
            override fun upcomingShowsClick(upcomingBroadcastSessionModel: UpcomingBroadcastSessionModel) {}
        })
        // Passes now, the start, and the start's milliseconds as a string, and returns the label
        // the adapter shows.
        val label = { now: Calendar, start: Calendar -> adapter.dateTimeDiffer(now, start, start.timeInMillis.toString()) }
        // Months are zero-based Calendar constants, and seconds are set to 0.
        val at = { y: Int, m: Int, d: Int, h: Int, min: Int -> Calendar.getInstance(Locale.US).apply { set(y, m, d, h, min, 0) } }
        // Across a year end: 10:00 on Dec 31 to 12:00 on Jan 1 is 26 hours ahead, and it is
        // labelled "Tomorrow".
        assertEquals("Tomorrow", label(at(2025, Calendar.DECEMBER, 31, 10, 0), at(2026, Calendar.JANUARY, 1, 12, 0)))
        // A start 50 minutes before now, on the same day, gets an empty label.
        assertEquals("", label(at(2026, Calendar.MARCH, 3, 19, 40), at(2026, Calendar.MARCH, 3, 18, 50)))
    }

    /** Each answer of audience/validate to a tap on Main Stage. */
    @Test
    fun accessCheckOpensTheStreamThePaywallThePaidStreamAndTheEventOrRefuses() {
        // Broadcaster 1 is open to user 4, so the tap starts the audience screen with user 4's
        // member session in the model.
        tapLive("seed-token-dan", 4, 1)
        val open = started()
        assertEquals(LiveSessionAudienceActivity::class.java.name, open.component!!.className)
        assertEquals("member-4-11", (open.getSerializableExtra("Live_Video_Data") as LiveSessionModel).sPhenixMemberSessionID)
        // Broadcaster 6's stream starts the subscription paywall instead.
        tapLive("seed-token-dan", 4, 6)
        assertEquals(SubscriptionPaywallActivity::class.java.name, started().component!!.className)
        // Broadcaster 2's stream shows the paidStream fragment on Home rather than starting an
        // activity.
        val paid = tapLive("seed-token-dan", 4, 2)
        waitUntil { paid.supportFragmentManager.findFragmentByTag("paidStream") != null }
        // Broadcaster 5 is answered with an "Are you attending" confirmation dialog.
        tapLive("seed-token-dan", 4, 5)
        waitUntil { dialog("Are you attending") != null }
        val block = BlockUserRequest(4, 11, 1, "ava_live_11")
        // Blocks user 4 as user 1, the owner of broadcaster 1's session, so the next tap on that
        // session is refused.
        call("seed-token-ava", 1) { t, i, p, d, v -> api.blockUser(t, i, p, d, v, block).blockingGet() }
        try {
            tapLive("seed-token-dan", 4, 1)
            waitUntil { dialog("blocked") != null }
        } finally {
            // Runs even when the wait fails, so user 4 is not left blocked for later tests.
            call("seed-token-ava", 1) { t, i, p, d, v -> api.unBlockUser(t, i, p, d, v, UnBlockUserRequest(4, 1)).blockingGet() }
        }
    }

    /** A viewer joins from Main Stage, sees earlier messages, chats, likes over the room's socket and leaves the session and the chat. */
    @Test
    fun viewerChatsLikesAndLeaves() {
        // Before the viewer joins, connects as user 4 and posts "earlier" to channel-11, so the
        // chat list has history to load. Both calls return at once and finish in callbacks.
        OpenChannel.getChannel("channel-11") { ch, _ -> SendBird.connect("4") { _, _ -> }; ch.sendUserMessage("earlier") { _, _ -> } }
        val a = watch("seed-token-cleo", 3, 1)
        val list = messages(a).adapter!!
        waitUntil { list.itemCount > 0 }
        // The history count becomes the base for the message sent next.
        val n = list.itemCount
        chat(a, "hi all")
        // The viewer's own message must add exactly one row.
        waitUntil { list.itemCount == n + 1 }
        val likes = a.findViewById<TextView>(R.id.tv_likecount)
        val before = likes.text.toString().toInt()
        a.findViewById<View>(R.id.iv_like).performClick()
        // One tap must raise the shown count by exactly one.
        waitUntil { likes.text == "${before + 1}" }
        // Kept before closing so the participant count can still be read after the screen
        // finishes.
        val channel = a.openChannel!!
        val inside = channel.participantCount
        a.findViewById<View>(R.id.iv_close).performClick()
        // Closing must both finish the screen and take the viewer out of the chat channel,
        // lowering the count by one.
        waitUntil { a.isFinishing && channel.participantCount == inside - 1 }
    }

    /** The gift catalogue, a gift paid from stars that comes back pinned and animated; too few stars open the purchase. */
    @Test
    fun giftIsPaidFromStarsAndTooFewStarsOpenThePurchase() {
        // User 3 has enough stars for the gift it picks, and user 4 does not. User 4 runs second,
        // so its break ends the test.
        for ((token, id) in listOf("seed-token-cleo" to 3, "seed-token-dan" to 4)) {
            val a = watch(token, id, 1)
            // The star balance before sending, from the profile the screen holds.
            val stars = a.userService.userProfile!!.nStars
            a.findViewById<View>(R.id.iv_gift).performClick()
            val grid = a.findViewById<RecyclerView>(R.id.rv_giftgrid)
            // The catalogue must load exactly three gifts.
            waitUntil { grid.adapter!!.itemCount == 3 }
            // User 3 taps the first gift and user 4 the third.
            tap(grid) { it.adapterPosition == if (id == 3) 0 else 2 }
            if (id == 4) {
                // User 4 gets the purchaseStars fragment instead of a sent gift.
                waitUntil { a.supportFragmentManager.findFragmentByTag("purchaseStars") != null }
                break
            }
            // The gift at position 0 must cost 10 stars. For example, 120 stars before leaves
            // "110".
            waitUntil { a.findViewById<TextView>(R.id.tv_totalstars).text == "${stars - 10}" }
            // The pinned gift names its sender.
            waitUntil { a.findViewById<TextView>(R.id.tv_usernamegift).text == "cleo" }
            assertTrue(a.findViewById<RecyclerView>(R.id.rv_livegift).adapter!!.itemCount > 0)
            // Leaves the audience screen before the next user's turn.
            a.onBackPressed()
        }
    }

    /** Asking to join on camera; the broadcaster's multiStreamStart starts publishing; stop returns to audience. */
    @Test
    fun viewerJoinsOnCameraAndStops() {
        camera()
        // User 7 watches broadcaster 1 with camera permissions already granted.
        val a = watch("seed-token-lia", 7, 1)
        a.findViewById<View>(R.id.iv_multistream_request).performClick()
        // The two confirmations come in this order: the offer to join, then the notice that the
        // broadcaster will let the viewer in.
        press("Would you like to join")
        press("let you in soon")
        // As the broadcaster, starts the multistream for user 7 through the API, as the
        // broadcaster's own screen would.
        call("seed-token-ava", 1) { t, i, p, d, v -> api.callMultiStreamStart(t, i, p, d, v, MultiStreamStartRequest(11, 7)).blockingGet() }
        val stop = a.findViewById<View>(R.id.iv_stopliverecord)
        // Publishing has begun once the stop button shows and a local publisher exists.
        waitUntil { stop.visibility == View.VISIBLE && a.phenixLocalPublisher != null }
        stop.performClick()
        // Stopping hides the stop button and brings back the close button of a plain viewer.
        waitUntil { stop.visibility == View.GONE && a.findViewById<View>(R.id.iv_close).visibility == View.VISIBLE }
        a.onBackPressed()
    }

    /** Paywall gate: a non-subscriber asking to join on camera gets the paywall and does not publish. */
    @Test
    fun nonSubscriberAskingToJoinOnCameraGetsThePaywall() {
        camera()
        // User 5 has no subscription.
        val a = watch("seed-token-gala", 5, 1)
        a.findViewById<View>(R.id.iv_multistream_request).performClick()
        press("Would you like to join")
        var r: ShadowActivity.IntentForResult? = null
        // Polls the activity's own started-for-result queue until the paywall appears, skipping
        // any other starts.
        waitUntil { r = shadowOf(a).nextStartedActivityForResult; r?.intent?.component?.className == SubscriptionPaywallActivity::class.java.name }
        // The paywall is started with request code 602, and no local publisher is created.
        assertEquals(602, r!!.requestCode)
        assertTrue(a.phenixLocalPublisher == null)
    }

    /** Gates and a guest chatting: no phone opens the moniker screen, terms not accepted the terms, a guest's chat the sign-up. */
    @Test
    fun cameraGatesAndGuestChat() {
        camera()
        val s = UserSessionUtils.getUserSession()
        // A new guest created through the API, using the device fields of the current session.
        val g = api.createGuestUser(s.nPlatform, s.sDeviceID, s.sVersion, CreateGuestUserRequest(s.sDeviceID, s.nPlatform, s.sDeviceModel,
                s.sDeviceOSVersion, s.nPushEnable, null)).blockingFirst().body()!!.userProfileList.first()
        val a = watch(g.sToken!!, g.nUserID, 1)
        a.findViewById<View>(R.id.iv_multistream_request).performClick()
        // A guest asking to join on camera is sent to the moniker and phone number screen first.
        assertEquals(MonikerPhoneNumberActivity::class.java.name, started().component!!.className)
        chat(a, "hello")
        // A guest's chat message starts registration instead of being sent.
        assertEquals(RegistrationActivity::class.java.name, started().component!!.className)
        // User 8 passes the earlier gates but has not accepted the broadcast terms.
        val m = watch("seed-token-max", 8, 1)
        m.findViewById<View>(R.id.iv_multistream_request).performClick()
        press("Would you like to join")
        // After the join confirmation, user 8 gets the terms screen instead of the request.
        assertEquals(BroadcastTermsOfServiceActivity::class.java.name, started().component!!.className)
    }

    /** A viewer the broadcaster blocks is sent out; a session the broadcaster ends closes the screen. */
    @Test
    fun blockedViewerIsSentOutAndEndedSessionCloses() {
        val a = watch("seed-token-cleo", 3, 1)
        // While user 3 watches, broadcaster 1's owner blocks user 3.
        call("seed-token-ava", 1) { t, i, p, d, v -> api.blockUser(t, i, p, d, v, BlockUserRequest(3, 11, 1, "ava_live_11")).blockingGet() }
        try {
            // Confirming the "blocked" dialog finishes the audience screen.
            press("blocked")
            waitUntil { a.isFinishing }
        } finally {
            // Unblocks even if the waits fail, so later tests can still watch as user 3.
            call("seed-token-ava", 1) { t, i, p, d, v -> api.unBlockUser(t, i, p, d, v, UnBlockUserRequest(3, 1)).blockingGet() }
        }
        // Starts a live session for user 7 through the API. The model returned carries the session
        // id and channel name that ending it needs.
        val live = call("seed-token-lia", 7) { t, i, p, d, v -> api.startBroadcast(t, i, p, d, v, StartBroadcastRequest(7, "1000", "720x1280", "",
                1280, 720, "30", "channel-lia", "stream-lia", "owner-lia", "room-lia", "lia-1", false, 1)).blockingFirst() }.body()!!.startBroadCastModel
        // User 3 joins the live session just started.
        val b = watch("seed-token-cleo", 3, 7)
        // Ends the session as its owner, with the session id and channel name from the start call.
        call("seed-token-lia", 7) { t, i, p, d, v -> api.endBroadcast(t, i, p, d, v, EndBroadcastRequest(7, live.nBroadcastSessionID, live.sChannelName)).blockingFirst() }
        press("This live has ended")
        // Confirming the ended dialog closes the viewer's screen.
        waitUntil { b.isFinishing }
    }

    /** The broadcaster watching their own session blocks and unblocks a chatter and swipes a message away. */
    @Test
    fun ownerBlocksUnblocksAndSwipesAMessageAway() {
        // User 1 watches the session of broadcaster 1, which is its own.
        val a = watch("seed-token-ava", 1, 1)
        val rv = messages(a)
        val n = rv.adapter!!.itemCount
        // Switches the chat connection to user 3 to post a message as that chatter, then back to
        // user 1. Both connects return at once and finish later.
        SendBird.connect("3") { _, _ -> }
        a.openChannel!!.sendUserMessage("hello ava") { _, _ -> }
        SendBird.connect("1") { _, _ -> }
        // The chatter's message lands at position n, which is the row tapped below.
        waitUntil { rv.adapter!!.itemCount == n + 1 }
        // Reads user 1's blocked list from the server on each call.
        val blocked = { call("seed-token-ava", 1) { t, i, p, d, v -> api.getBlockedUser(t, i, p, d, v, GetBlockedUserRequest(3, 1)).blockingFirst()
                .body()!!.getBlockedUserList.any { it.nUserID == 3 } } }
        // The sheet first offers "Block 3" and then, once user 3 is blocked, "Unblock 3".
        for ((action, after) in listOf("Block 3" to true, "Unblock 3" to false)) {
            tap(rv) { it.adapterPosition == n }
            // The sheet opens from the chatter's profile picture inside the message row.
            rv.findViewHolderForAdapterPosition(n)!!.itemView.findViewById<View>(R.id.iv_profilepicmessage).performClick()
            val sheet = ShadowDialog.getShownDialogs().filterIsInstance<BottomSheetDialog>().last { it.isShowing }
            assertEquals(action, sheet.findViewById<TextView>(R.id.tv_action)!!.text)
            sheet.findViewById<View>(R.id.tv_action)!!.performClick()
            // The wait ends only when the server and the locally saved blocked list agree, so both
            // are updated.
            waitUntil { blocked() == after && PreferencesUtils.getBlockedUserResponse()?.getBlockedUserList?.any { it.nUserID == 3 } == after }
        }
        // A swipe handler must be attached to the list. It appears as an ItemTouchHelper among its
        // decorations.
        assertTrue((0 until rv.itemDecorationCount).any { rv.getItemDecorationAt(it) is ItemTouchHelper })
        // Calls the activity's swipe callback directly with a left swipe on the chatter's row.
        a.onSwiped(rv.findViewHolderForAdapterPosition(n)!!, ItemTouchHelper.LEFT, n)
        // The swiped message is removed, bringing the list back to its size before the chatter
        // posted.
        waitUntil { rv.adapter!!.itemCount == n }
        a.onBackPressed()
    }
}
