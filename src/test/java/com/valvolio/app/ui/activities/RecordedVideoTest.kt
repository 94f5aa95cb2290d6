/*
 * Robolectric tests that drive the recorded-video player, the broadcaster's profile history,
 * Home's On Demand list and an event's detail screen against the setup from startBackend, then
 * check views, started activities, results and what the backend returns afterward. Each test first
 * stores a user through signIn or signInGuest, then builds its activity with setup(), which runs
 * it through create, start and resume. Two things move each test forward: idle and idleFor advance
 * the main looper's clock and run the tasks due by then, and waitUntil is given a condition to
 * reach. play and onDemand are the two ways in; answer and clickSheetAction respond to the dialogs
 * and sheets they lead to.
 */
package com.valvolio.app.ui.activities

import android.Manifest
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.TextView
import com.valvolio.app.R
import com.valvolio.app.account.signInGuest
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.RecordedVideoRequest
import com.valvolio.app.models.UpdateGetUserRequest
import com.valvolio.app.testing.startBackend
import com.valvolio.app.ui.adapters.EventRecordVideoRecyclerAdapter
import com.valvolio.app.ui.adapters.RecordVideoRecyclerAdapter
import com.valvolio.app.testing.shownDialog
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecordedVideoTest {

    @Before
    fun setUp() {
        // Runs before every test, so it comes ahead of each RetrofitClient call in signIn and in
        // the tests' final backend checks.
        startBackend()
        // The player relays itself out on every layout pass; fewer frames keep simulated seconds cheap.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(250))
    }

    /** Stores a seeded user as the app does, and finds a video in the On Demand list with the cookies it came with. */
    private fun signIn(token: String, id: Int, title: String): Pair<RecordedVideoModel, HashMap<String, String>> {
        // The session supplies the platform, device id and version that both API calls below
        // repeat.
        val s = UserSessionUtils.getUserSession()
        val api = RetrofitClient.create()
        // blockingFirst waits for the first response; Retrofit's body() is null for a non-2xx
        // response, so a rejected token fails here with a NullPointerException rather than storing
        // an empty profile.
        PreferencesUtils.saveUserProfile(api.updateUser(token, id, s.nPlatform, s.sDeviceID, s.sVersion,
                UpdateGetUserRequest(s.sDeviceID, id, s.nPlatform, "", "", null, s.sVersion)).blockingFirst().body()!!.userProfile)
        val response = api.getRecordedVideo(token, id, s.nPlatform, s.sDeviceID, s.sVersion, RecordedVideoRequest(title)).blockingFirst()
        val cookies = HashMap<String, String>()
        // Each Set-Cookie header keeps its name and the value up to the first ';', so "sid=abc;
        // Path=/" gives cookies["sid"] = "abc"; a later header with the same name overwrites an
        // earlier one.
        response.headers().values("Set-Cookie").forEach { cookies[it.substringBefore('=')] = it.substringAfter('=').substringBefore(';') }
        // single() throws unless the title matches exactly one video, so each seed title used with
        // signIn must find one.
        return response.body()!!.recordedVideoModelList.single() to cookies
    }

    /** Opens the player with the intent HomeActivity.callVideoValidateApi builds, and waits for the broadcaster's playlist. */
    private fun play(token: String, id: Int, title: String): PlayRecordedVideoActivity {
        val (video, cookies) = signIn(token, id, title)
        // The one found video goes in as a one-item list, next to the cookie map.
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayRecordedVideoActivity::class.java)
                .putExtra("Record_Video_Data_List", arrayListOf(video)).putExtra("Cookie_Values", cookies)
        val activity = Robolectric.buildActivity(PlayRecordedVideoActivity::class.java, intent).setup().get()
        // The list starts with only the intent's video; a second entry shows the rest of the
        // playlist has arrived.
        waitUntil { activity.recordedVideoModelList.size == 2 }
        return activity
    }

    private fun clickSheetAction(text: String) {
        // The sheet is read as the latest dialog, so this must follow the click that opens it;
        // checking the label first makes a wrong sheet fail here instead of running another
        // action.
        val action = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_action)
        assertEquals(text, action.text.toString())
        action.performClick()
    }

    @Test
    fun subscriberWatchesWithReplayedChatGiftsLikesAndPlaylist() {
        val a = play("seed-token-cleo", 3, "rainy")
        // IDs come in playlist order, with the intent's video 21 first.
        assertEquals(listOf(21, 25), a.recordedVideoModelList.map { it.nRecordedVideoID })
        // Two chat lines and two gifts are present before playback reaches any timed entry.
        waitUntil { a.rvLiveMessage.adapter!!.itemCount == 2 && a.rvLiveGift.adapter!!.itemCount == 2 }
        assertEquals("60", a.tvStarCount.text.toString())
        assertEquals("12", a.tvLikeCount.text.toString())

        // The chat line sent at 3 s replays as playback passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Four looper seconds at the 250 ms frame delay are 16 frames, enough to pass the 3 s line
        // and make the count three.
        waitUntil { a.rvLiveMessage.adapter!!.itemCount == 3 }

        // A chat name opens the bio.
        a.rvLiveMessage.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_profilepicmessage).performClick()
        waitUntil { a.supportFragmentManager.findFragmentByTag("showBio") != null }

        // A tap on the video hides the gift list.
        a.clRecordBroadcast.performClick()
        // One looper second lets the hide finish before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, a.rvLiveGift.visibility)

        // ivNext moves to 25, the second playlist entry, and ivExoPrevious goes back to 21.
        a.ivNext.performClick()
        assertEquals(25, a.recordedVideoModel.nRecordedVideoID)
        a.ivExoPrevious.performClick()
        assertEquals(21, a.recordedVideoModel.nRecordedVideoID)
        a.ivClose.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun freePreviewEndsInThePaywallForANonSubscriber() {
        val a = play("seed-token-dan", 4, "midnight")
        // This waits one real second by the wall clock, which idleFor does not advance, before
        // play is pressed.
        val answered = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > answered }
        a.ivExoPlay.performClick()
        // The seed's preview is 3000 ms: the paywall waits until the position passes 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Two looper seconds in, the position sits between 00:01 and 00:03, still short of the 3 s
        // preview end.
        assertTrue(a.tvExoPosition.text.toString() in listOf("00:01", "00:02", "00:03"))
        // peek leaves the queue as it is, so null here means no paywall has started yet.
        assertNull(shadowOf(a).peekNextStartedActivityForResult())
        // Three more seconds bring the looper to 5 s, past the preview, and the paywall is then
        // started for result 602.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val paywall = shadowOf(a).nextStartedActivityForResult
        assertEquals(SubscriptionPaywallActivity::class.java.name, paywall.intent.component!!.className)
        assertEquals(602, paywall.requestCode)
        // Returns a failed subscription; the player then finishes with OnBack_Press set to true.
        shadowOf(a).receiveResult(paywall.intent, 602, Intent().putExtra("Subscribe_Success", false))
        assertTrue(a.isFinishing)
        assertTrue(shadowOf(a).resultIntent.getBooleanExtra("OnBack_Press", false))
    }

    @Test
    fun ownerBlocksAndUnblocksAChatterDeletesAMessageAndTheVideo() {
        val a = play("seed-token-ben", 2, "loop sketches")
        waitUntil { a.rvLiveMessage.adapter!!.itemCount == 1 }
        // Read afresh on each call; a null stored response counts as no blocked users. User 4 is
        // the chatter whose sheet says "dan".
        val blocked = { PreferencesUtils.getBlockedUserResponse()?.getBlockedUserList.orEmpty().any { it.nUserID == 4 } }
        // The row is looked up again on each call, since it can be rebound after a block.
        val chatter = { a.rvLiveMessage.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_profilepicmessage) }
        chatter().performClick()
        // The sheet's label follows the current state, so blocking then unblocking checks both
        // "Block dan" and "UnBlock dan".
        clickSheetAction("Block dan")
        waitUntil { blocked() }
        chatter().performClick()
        clickSheetAction("UnBlock dan")
        waitUntil { !blocked() }

        // Calls the swipe callback directly with LEFT, as ItemTouchHelper would after a swipe,
        // which removes the only message.
        a.onSwiped(a.rvLiveMessage.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT, 0)
        assertEquals(0, a.rvLiveMessage.adapter!!.itemCount)

        // The owner's own avatar opens the sheet holding "Delete your video"; idle lets it show
        // before the latest dialog is read.
        a.findViewById<View>(R.id.iv_profilepic).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        clickSheetAction("Delete your video")
        waitUntil { a.isFinishing }
        assertEquals(505, shadowOf(a).resultCode)
        // The deleted video, 26, goes back in Delete_Record_Video with result code 505.
        assertEquals(26, (shadowOf(a).resultIntent.getSerializableExtra("Delete_Record_Video") as RecordedVideoModel).nRecordedVideoID)
        val s = UserSessionUtils.getUserSession()
        // The same title search now gives an empty list, so the delete reached the backend and not
        // only the screen.
        assertTrue(RetrofitClient.create().getRecordedVideo("seed-token-ben", 2, s.nPlatform, s.sDeviceID, s.sVersion,
                RecordedVideoRequest("loop sketches")).blockingFirst().body()!!.recordedVideoModelList.isEmpty())
    }

    @Test
    fun broadcasterProfileListsPastVideosFollowsUnfollowsAndOpensOne() {
        // Only the stored profile matters here; the returned video and cookies are dropped.
        signIn("seed-token-gala", 5, "rainy")
        val intent = Intent(RuntimeEnvironment.getApplication(), BroadcasterProfileHistoryActivity::class.java)
                .putExtra("UserID", 1).putExtra("BroadcasterID", 1)
        val a = Robolectric.buildActivity(BroadcasterProfileHistoryActivity::class.java, intent).setup().get()
        waitUntil { a.rlProfilehistoryItems.adapter!!.itemCount == 2 && a.tvUsername.text.toString() == "ava_live" }
        // Reads the stored follow list afresh each call; null counts as not following.
        val following = { PreferencesUtils.getFollowList()?.followerDetailModelList.orEmpty().any { it.nBroadcasterID == 1 } }
        a.tvFollow.performClick()
        waitUntil { following() }
        a.tvUnfollow.performClick()
        waitUntil { !following() }

        // Tapping the first past video starts the player for result 505.
        a.rlProfilehistoryItems.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        val player = shadowOf(a).nextStartedActivityForResult
        assertEquals(PlayRecordedVideoActivity::class.java.name, player.intent.component!!.className)
        assertEquals(505, player.requestCode)
    }

    /** Opens On Demand on Home and returns a tap on the video [id] in its list. */
    private fun onDemand(home: HomeActivity, id: Int): () -> Unit {
        // Setting selectedItemId acts as a tap on the On Demand tab and calls the navigation's
        // selection listener.
        home.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.action_ondemand
        // Looked up anew on each call, since the fragment and its view appear only after the tab
        // is handled; a missing step gives null.
        val rv = { home.supportFragmentManager.findFragmentByTag("onDemandFragment")?.view?.findViewById<RecyclerView>(R.id.rl_recordvideo) }
        // Gives -1 while the fragment, adapter or video is missing, because a null list turns into
        // an empty one.
        val at = { (rv()?.adapter as? RecordVideoRecyclerAdapter)?.adapterRecordedVideoModelList.orEmpty().indexOfFirst { it.nRecordedVideoID == id } }
        waitUntil { at() >= 0 }
        return {
            // findViewHolderForAdapterPosition returns null for rows not laid out, so the list is
            // scrolled, measured and laid out at 480 by 1600 first; the index is read again each
            // time.
            rv()!!.apply { scrollToPosition(at()); measure(0, 0); layout(0, 0, 480, 1600) }.findViewHolderForAdapterPosition(at())!!.itemView.performClick()
            // Runs the work the click posted before the caller checks anything.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Answers the showing dialog whose message holds [text] with [button]. */
    private fun answer(text: String, button: Int = android.R.id.button1): String {
        val dialog = shownDialog(text)
        // Without an alertTitle view this is the string "null", because toString is called on the
        // null result.
        val title = dialog.findViewById<TextView>(R.id.alertTitle)?.text.toString()
        // button1 is AlertDialog's positive button and button2 its negative.
        dialog.findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return title
    }

    @Test
    fun onDemandVideoIsValidatedThenPlayed() {
        signIn("seed-token-cleo", 3, "rainy")
        PreferencesUtils.setFirstTime(RuntimeEnvironment.getApplication(), false)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Taps video 21 once, straight away.
        onDemand(home, 21)()
        waitUntil { shadowOf(home).peekNextStartedActivityForResult() != null }
        val player = shadowOf(home).nextStartedActivityForResult
        assertEquals(PlayRecordedVideoActivity::class.java.name, player.intent.component!!.className)
        assertEquals(505, player.requestCode)
    }

    @Test
    fun specialEventVideoOnHomeTakesATicketOrTheLocation() {
        val app = RuntimeEnvironment.getApplication()
        signInGuest()
        PreferencesUtils.setFirstTime(app, false)
        // Both location permissions are granted and GPS is enabled, so the location path can run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java)).apply { setProviderEnabled(LocationManager.GPS_PROVIDER, true) }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Kept as a closure so the loop can tap event video 24 again on each pass.
        val gala = onDemand(home, 24)
        gala()
        // Answering the attendance question with button2 leads to the event_ticket fragment.
        answer("Are you attending\nSummer Gala", android.R.id.button2)
        waitUntil { home.supportFragmentManager.findFragmentByTag("event_ticket") != null }
        // Far from the venue, then at it.
        for ((latitude, title, message) in listOf(Triple(45.0, "Not at the venue", "Access opens when you are at Summer Gala."),
                Triple(40.72, "You're in", "Welcome to Summer Gala!"))) {
            // Only latitude changes between passes, longitude stays -74.0; the expected titles
            // mark the first pass as away from the venue and the second as at it.
            locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; longitude = -74.0 })
            Thread.sleep(5000) // On Demand takes one tap per 5 s.
            gala()
            // This time attendance and the location prompt are both answered with button1, and the
            // third dialog's title is the outcome.
            answer("Are you attending")
            answer("enable location services")
            assertEquals(title, answer(message))
        }
    }

    @Test
    fun aVideoDeletedInThePlayerIsReplacedInTheEventList() {
        // sInstance holds the AndroidViewModelFactory that getInstance builds once from an
        // application; clearing it lets one be made for this test's application rather than one
        // from an earlier test.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val (video, _) = signIn("seed-token-gala", 5, "gala")
        val a = Robolectric.buildActivity(EventDetailActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), EventDetailActivity::class.java).putExtra("Event_id", 31)).setup().get()
        waitUntil { a.rlRecordVideo.adapter!!.itemCount == 1 }
        // The row must be measured and laid out before findViewHolderForAdapterPosition can return
        // it.
        a.rlRecordVideo.apply { measure(0, 0); layout(0, 0, 480, 1600) }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        // Returns what the player sends after a delete: the deleted video and a copy of it with ID
        // 99 as replacement.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, 505,
                Intent().putExtra("Replace_Record_Video", video.copy(nRecordedVideoID = 99)).putExtra("Delete_Record_Video", video))
        // One row holding 99 means the replacement took the deleted row's place rather than being
        // added beside it.
        assertEquals(99, (a.rlRecordVideo.adapter as EventRecordVideoRecyclerAdapter).list.single().nRecordedVideoID)
    }
}
