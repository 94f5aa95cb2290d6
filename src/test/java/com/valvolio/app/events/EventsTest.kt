/*
 * Exercises the event and autograph detail screens, the ticket dialog, the web link screen and the
 * full schedule. Every test first calls guest(), which calls startBackend, clears the view-model
 * factory singleton, sets a new device id and saves a newly created guest profile. This keeps
 * users and tickets from one test out of the next. Screens are built through Robolectric from
 * intents that carry an event id. Helpers wait for asynchronous results: dialogs are found by
 * their visible text, started intents by polling the shadow activity, and the ticket dialog by its
 * fragment tag.
 */
package com.valvolio.app.events

import android.Manifest
import android.arch.lifecycle.ViewModelProvider
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.CalendarContract
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.valvolio.app.R
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.BranchDeepLinkModel
import com.valvolio.app.models.CreateGuestUserRequest
import com.valvolio.app.models.EventDetailModel
import com.valvolio.app.models.EventDetailRequest
import com.valvolio.app.models.GlobalNotificationDeeplinkModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.testing.startBackend
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.activities.AutographDetailActivity
import com.valvolio.app.ui.activities.EventDetailActivity
import com.valvolio.app.ui.activities.EventWebLinkActivity
import com.valvolio.app.ui.activities.FullScheduleActivity
import com.valvolio.app.ui.activities.LiveSessionAudienceActivity
import com.valvolio.app.ui.activities.PlayRecordedVideoActivity
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowDialog
import java.net.URLEncoder

/** Events and autographs against the backend stand-in; the Summer Gala (31) is a special event. */
@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private val app get() = UnlockedApplication.getInstance()

    private fun guest(): UserProfile {
        startBackend()
        // The support library keeps the first test's Application in this factory, and with it that test's user.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // The nanoTime suffix gives each call its own device id; the session read next carries it
        // into the guest request.
        PreferencesUtils.saveToSharedPreference(app, "DeviceID", "events-" + System.nanoTime())
        val s = UserSessionUtils.getUserSession()
        // Blocking calls create the guest; the first returned profile is saved so that screens
        // opened later read this user from preferences.
        return RetrofitClient.create().createGuestUser(s.nPlatform, s.sDeviceID, s.sVersion,
                CreateGuestUserRequest(s.sDeviceID, s.nPlatform, "m", "o", 1, null)).blockingFirst().body()!!.userProfileList[0]
                .also { PreferencesUtils.saveUserProfile(it) }
    }

    /**
     * Fetches this user's tickets for event 31, so a test can wait until a redeemed ticket is
     * recorded before clicking rows that need one.
     */
    private fun tickets(p: UserProfile) = UserSessionUtils.getUserSession().let { s ->
        RetrofitClient.create().getEventTicket(p.sToken, p.nUserID, s.nPlatform, s.sDeviceID, s.sVersion, EventDetailRequest(31))
                .blockingFirst().body()!!.data.ticketList
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(i: Intent): T = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<T>, i).setup().get()

    private fun <T : Activity> detail(cls: Class<T>, id: Int): T = open(Intent(app, cls).putExtra("Event_id", id))

    private fun started(a: Activity): Intent {
        // Polls with the longer limit, then consumes the intent with nextStartedActivity, so the
        // next call sees the activity started after it.
        waitUntil(30) { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    /**
     * Joins the text of every TextView under v, depth first and separated by spaces; a view that
     * is neither a group nor a TextView adds an empty string.
     */
    private fun texts(v: View): String = if (v is ViewGroup) (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }
    else (v as? TextView)?.text?.toString() ?: ""

    /** The showing dialog whose texts hold [text]. */
    private fun dialogWith(text: String): Dialog {
        // Waits for a showing dialog that matches, then takes the last match, which is the most
        // recently shown one.
        waitUntil { ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains(text) } }
        return ShadowDialog.getShownDialogs().last { it.isShowing && texts(it.window!!.decorView).contains(text) }
    }

    private fun RecyclerView.click(i: Int) {
        // Scrolls first so the position gets a bound holder; idling the main looper afterwards
        // runs whatever the click posted.
        scrollToPosition(i)
        waitUntil { findViewHolderForAdapterPosition(i) != null }
        findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun ticketDialog(a: FragmentActivity): Dialog {
        a.findViewById<View>(R.id.iv_ticketicon).performClick()
        // The ticket dialog is a DialogFragment added under the tag "event_ticket"; the wait
        // covers its asynchronous commit.
        waitUntil { a.supportFragmentManager.findFragmentByTag("event_ticket") != null }
        return (a.supportFragmentManager.findFragmentByTag("event_ticket") as DialogFragment).dialog!!
    }

    private fun Dialog.shows(id: Int) = waitUntil { findViewById<View>(id).visibility == View.VISIBLE }

    private fun Dialog.redeem(code: String) {
        findViewById<EditText>(R.id.et_redeemcode).setText(code)
        findViewById<View>(R.id.btn_redeemcontinue).performClick()
    }

    /**
     * The single web link view is added only after the detail loads, so its count marks the load
     * as finished.
     */
    private fun gala(): EventDetailActivity = detail(EventDetailActivity::class.java, 31).also { a -> waitUntil { a.llWeblinkContent.childCount == 1 } }

    @Test
    fun eventDetailShowsRowsAndLinksAndRedeemsTheSavedBranchToken() {
        val p = guest()
        // Saves a branch model that carries an access token; opening the detail redeems the token
        // and clears the model, which the assertNull checks.
        PreferencesUtils.saveBranchDeepLinkModel(Gson().fromJson("""{"event_access_token":"GALA-0002"}""", BranchDeepLinkModel::class.java))
        val a = gala()
        assertNull(PreferencesUtils.getBranchDeepLinkModel())
        // Event 31 has two live-session rows and one recorded-video row.
        assertEquals(2, a.rlLivesession.adapter!!.itemCount)
        assertEquals(1, a.rlRecordVideo.adapter!!.itemCount)
        a.llWeblinkContent.getChildAt(0).performClick()
        started(a).let { assertEquals(EventWebLinkActivity::class.java.name, it.component!!.className); assertEquals(31, it.getIntExtra("Event_id", 0)) }
        a.llEventFullSchedule.performClick()
        assertEquals(31, (started(a).getSerializableExtra("event_details_model") as EventDetailModel).nEventID)
        // An "event" notification with id "31" starts another detail screen for that id.
        a.onGlobalNotificationClick(GlobalNotificationDeeplinkModel("event", "", "31"))
        assertEquals(31, started(a).getIntExtra("Event_id", 0))

        // Rows open their screens directly only once the redeemed ticket is on the server, so the
        // test polls for the ticket first.
        waitUntil { !tickets(p).isNullOrEmpty() }
        a.rlLivesession.click(0)
        assertEquals(LiveSessionAudienceActivity::class.java.name, started(a).component!!.className)
        a.rlRecordVideo.click(0)
        assertEquals(PlayRecordedVideoActivity::class.java.name, started(a).component!!.className)
        val d = ticketDialog(a)
        d.shows(R.id.cl_qrcodelayout)
        assertNotNull(d.findViewById<ImageView>(R.id.iv_qrcodeimage).drawable)
    }

    @Test
    fun specialEventRowsAskForAccessFirstAndUpcomingRowOpensItsDialog() {
        guest()
        val a = gala()
        // Without a ticket, a row of this special event first asks whether the user is attending;
        // the negative button2 leads to the ticket dialog.
        a.rlLivesession.click(0)
        dialogWith("Are you attending\nSummer Gala").findViewById<View>(android.R.id.button2).performClick()
        waitUntil { a.supportFragmentManager.findFragmentByTag("event_ticket") != null }
        a.rlRecordVideo.click(0)
        dialogWith("Are you attending")
        // Row 1 is an upcoming session: it shows the upcomingShows dialog and starts no activity.
        a.rlLivesession.click(1)
        waitUntil { a.supportFragmentManager.findFragmentByTag("upcomingShows") != null }
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun ticketCodeIsRedeemedOnceAndShownAsQrCode() {
        guest()
        val d = ticketDialog(gala())
        // A new guest has no ticket, so the dialog opens on the layout without a QR code.
        d.shows(R.id.cl_nullqrcodelayout)
        d.findViewById<View>(R.id.cl_third_option).performClick()
        d.redeem("NOPE-0000")
        // An unknown code shows an error and leaves the dialog open for another attempt.
        dialogWith("This code is not valid.")
        d.redeem("GALA-0003")
        d.shows(R.id.cl_qrcodelayout)
        assertNotNull(d.findViewById<ImageView>(R.id.iv_qrcodeimage).drawable)
        // A second, fresh guest tries the code that was just redeemed and gets the
        // already-redeemed message.
        guest()
        d.redeem("GALA-0003")
        dialogWith("This code was already redeemed.")
    }

    @Test
    fun digitalTicketIsBoughtWithStarsAndTooFewOpenTheStarShop() {
        guest()
        val a = gala()
        val d = ticketDialog(a)
        d.shows(R.id.cl_nullqrcodelayout)
        d.findViewById<View>(R.id.cl_second_option).performClick()
        assertEquals("100 star", d.findViewById<TextView>(R.id.tv_staramount).text.toString())
        // With too few stars for the 100-star price, continue opens the purchaseStars fragment
        // instead of buying.
        d.findViewById<View>(R.id.btn_continue).performClick()
        waitUntil { a.supportFragmentManager.findFragmentByTag("purchaseStars") != null }
        // Saves a profile with 1000 stars, more than the 100 needed, so the same button now buys
        // the pass.
        PreferencesUtils.saveUserProfile(Gson().fromJson("""{"user_id":3,"token":"seed-token-cleo","stars":1000}""", UserProfile::class.java))
        d.findViewById<View>(R.id.btn_continue).performClick()
        d.shows(R.id.cl_qrcodelayout)
        assertEquals("Summer Gala digital pass", d.findViewById<TextView>(R.id.tv_title).text.toString())
        // The digital pass shows its title but hides the QR image.
        assertEquals(View.GONE, d.findViewById<View>(R.id.iv_qrcodeimage).visibility)
    }

    @Test
    fun withoutNetworkTheDetailEndsItsLoadingAndShowsNoRows() {
        guest()
        val url = ApiConstants.SERVER_URL
        // Sends API calls away from the running backend; finally restores the URL so later tests
        // reach it again.
        ApiConstants.SERVER_URL = "http://127.0.0.1:9"
        try {
            val a = detail(EventDetailActivity::class.java, 31)
            // A dialog was shown and none is showing any more, so the loading dialog was dismissed
            // after the failed request.
            waitUntil { ShadowDialog.getShownDialogs().isNotEmpty() && ShadowDialog.getShownDialogs().none { it.isShowing } }
            assertEquals(0, a.rlLivesession.adapter!!.itemCount)
        } finally {
            ApiConstants.SERVER_URL = url
        }
    }

    @Test
    fun webPageGetsUserAndEventAndPdfGoesThroughTheViewer() {
        val p = guest()
        val page = ApiConstants.SERVER_URL + "/files/gala.html"
        val a = open<EventWebLinkActivity>(Intent(app, EventWebLinkActivity::class.java).putExtra("Weblink_URL", page).putExtra("Event_id", 31))
        // The page URL gains the user id, the URL-encoded token and the event id as query
        // parameters.
        assertEquals("$page?ser_id=${p.nUserID}&token=${URLEncoder.encode(p.sToken, "UTF-8")}&event_id=31", shadowOf(a.wvEventWeblink).lastLoadedUrl)
        val pdf = ApiConstants.SERVER_URL + "/files/programme.pdf"
        val b = open<EventWebLinkActivity>(Intent(app, EventWebLinkActivity::class.java).putExtra("Weblink_URL", pdf))
        // A .pdf link loads through the embedded viewer URL; with no Event_id extra, no user
        // parameters are appended.
        assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url=$pdf", shadowOf(b.wvEventWeblink).lastLoadedUrl)
    }

    @Test
    fun fullScheduleShowsDaysAndSessionsAndAddsOneToTheCalendar() {
        guest()
        val e = gala()
        e.llEventFullSchedule.performClick()
        val a = open<FullScheduleActivity>(started(e))
        val rv = a.findViewById<RecyclerView>(R.id.rv_eventfulldata)
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        // Row 0 holds a nested list of 6 days.
        val days = rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rv_fullScheduleitem)
        assertEquals(6, days.adapter!!.itemCount)
        days.click(4)
        // Picking day 4 reloads the outer list to 3 items, and item 2 opens the "Closing night"
        // dialog.
        waitUntil { rv.adapter!!.itemCount == 3 }
        rv.click(2)
        waitUntil { a.supportFragmentManager.findFragmentByTag("FullSchedule") != null }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // One calendar row whose first column is 5, so the inserted event is filed under calendar
        // 5.
        shadowOf(a.contentResolver).setCursor(CalendarContract.Calendars.CONTENT_URI,
                RoboCursor().apply { setResults(arrayOf(arrayOf<Any>(5L, "me", "Mine", "me", "700"))) })
        val d = (a.supportFragmentManager.findFragmentByTag("FullSchedule") as DialogFragment).dialog!!
        assertEquals("Closing night", d.findViewById<TextView>(R.id.tv_eventname).text.toString())
        d.findViewById<View>(R.id.ll_addCalendar).performClick()
        dialogWith("Closing night has been added to your calendar.")
        val event = shadowOf(a.contentResolver).insertStatements[0].contentValues
        assertEquals("Closing night", event.getAsString(CalendarContract.Events.TITLE))
        assertEquals(5L, event.getAsLong(CalendarContract.Events.CALENDAR_ID))
    }

    @Test
    fun autographDetailRunsTheUpcomingSpecialEventAndLocationFlows() {
        guest()
        // Event 32 has one live-session row, and its recorded-video list is hidden; that row opens
        // the upcoming dialog.
        val a = detail(AutographDetailActivity::class.java, 32)
        waitUntil { a.rlLivesession.adapter!!.itemCount == 1 }
        assertEquals(View.GONE, a.rlRecordVideo.visibility)
        a.rlLivesession.click(0)
        waitUntil { a.supportFragmentManager.findFragmentByTag("upcomingShows") != null }

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // Both providers are enabled and a last known network location is set, so the location
        // check can be answered without waiting for updates.
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 40.7128; longitude = -74.006 })
        val b = detail(AutographDetailActivity::class.java, 31)
        waitUntil { b.llWeblinkContent.childCount == 1 }
        b.rlLivesession.click(0)
        // Answering yes leads to the location prompt, and accepting that starts the live session.
        dialogWith("Are you attending").findViewById<View>(android.R.id.button1).performClick()
        dialogWith("Enable Location Services").findViewById<View>(android.R.id.button1).performClick()
        assertEquals(LiveSessionAudienceActivity::class.java.name, started(b).component!!.className)
        // The location is read once, so no listener stays registered with the screen behind it.
        assertEquals(emptyList<Any>(), lm.locationUpdateListeners)
    }
}
