/*
 * Tests the subscription screens for seed user dan (id 4), who is not a subscriber. HomeActivity
 * sends a subscribers-only session to SubscriptionPaywallActivity, the older SubscriptionActivity
 * handles a recorded video, and the event and autograph screens start the paywall with request
 * code 602. In the paywall and the older screen restore finds nothing and continue or close ends
 * with Subscribe_Success false, and the backend still reports dan as no subscriber. tap() runs the
 * looper after every click, and paywall() drains started intents until the paywall's own appears.
 */
package com.valvolio.app.account

import android.app.Activity
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.valvolio.app.R
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.activities.AutographDetailActivity
import com.valvolio.app.ui.activities.EventDetailActivity
import com.valvolio.app.ui.activities.HomeActivity
import com.valvolio.app.ui.activities.SubscriptionActivity
import com.valvolio.app.ui.activities.SubscriptionPaywallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    /** Clicks [id] and lets the main looper run (ButterKnife takes one click per frame). */
    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        waitUntil { true }
    }

    /** The paywall [home] starts for a show (other screens it starts are passed over). */
    private fun paywall(home: Activity): Intent {
        var i: Intent? = null
        // Each poll takes the next started intent; other screens Home starts are dropped until one
        // targets the paywall with a session id.
        waitUntil { i = shadowOf(home).nextStartedActivity; i?.component?.className == SubscriptionPaywallActivity::class.java.name && i!!.hasExtra("Broadcaster_sessionID") }
        return i!!
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun subscribersOnlyShowOpensThePaywallWhereRestoreFindsNothingAndContinueStaysUnpaid() {
        signIn("seed-token-dan", 4)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val vera = Gson().fromJson("""{"broadcast_session_id":14,"broadcaster_id":6}""", LiveSessionModel::class.java)
        // Session 14 by broadcaster 6 is subscribers-only, so validating the audience must start
        // the paywall for that session.
        home.validateAudience(vera)
        val opened = paywall(home)
        assertEquals(14, opened.getIntExtra("Broadcaster_sessionID", 0))

        val p = Robolectric.buildActivity(SubscriptionPaywallActivity::class.java, opened).setup().get()
        // The yearly price appearing shows the plans have loaded.
        waitUntil { p.text(R.id.tv_yearlyAmount) == "$59.99" }
        // The weekly plan's texts sit in views whose ids say monthly.
        assertEquals(listOf("Go backstage", "Weekly", "$2.99", "Best value"),
            listOf(p.text(R.id.tv_title), p.text(R.id.tv_monthlySubscription), p.text(R.id.tv_monthlyAmount), p.text(R.id.tv_yearlyBadge)))
        p.tap(R.id.ll_monthlySubscription)
        assertEquals("Plan auto-renews at $2.99 per week", p.text(R.id.tv_renews_amount))
        // Yearly is chosen again before restore and continue.
        p.tap(R.id.ll_yearlySubscription)
        p.tap(R.id.tv_restore)
        waitUntil { dialogText().contains(p.getString(R.string.subs_restore_error_message)) }
        p.tap(R.id.btn_paywall_continue)
        waitUntil { p.isFinishing }
        // The paywall finishes with 602; the default of true makes a missing Subscribe_Success
        // extra fail the check.
        assertEquals(602, shadowOf(p).resultCode)
        assertFalse(shadowOf(p).resultIntent.getBooleanExtra("Subscribe_Success", true))

        assertFalse(fetch("seed-token-dan", 4).bSubscriber)
        // Nothing was bought, so the same session must open the paywall again.
        home.validateAudience(vera)
        paywall(home)
    }

    @Test
    fun legacySubscriptionScreenRestoresNothingContinuesUnpaidAndCloses() {
        signIn("seed-token-dan", 4)
        val video = Gson().fromJson("""{"recorded_video_id":21,"broadcast_session_id":14}""", RecordedVideoModel::class.java)
        // Builds a fresh screen on each call, with recorded video 21 of session 14 as its extra.
        fun screen() = Robolectric.buildActivity(SubscriptionActivity::class.java,
            Intent().putExtra("Record_Video_Data", video)).setup().get()
        val s = screen()
        s.tap(R.id.ll_yearlySubscription)
        s.tap(R.id.tv_restore)
        waitUntil { dialogText().contains(s.getString(R.string.subs_restore_error_message)) }
        s.tap(R.id.btn_continue)
        waitUntil { s.isFinishing }
        // This screen finishes with RESULT_OK, yet Subscribe_Success is false and dan is still no
        // subscriber.
        assertEquals(Activity.RESULT_OK, shadowOf(s).resultCode)
        assertFalse(shadowOf(s).resultIntent.getBooleanExtra("Subscribe_Success", true))
        assertFalse(fetch("seed-token-dan", 4).bSubscriber)

        val c = screen()
        c.tap(R.id.cv_close)
        // Close must finish the screen with Subscribe_Success false; one assertFalse covers both.
        assertFalse(shadowOf(c).resultIntent.getBooleanExtra("Subscribe_Success", true) || !c.isFinishing)
    }

    /** Validation codes of the event screens (event 33): a subscribers-only live opens the paywall with no extra, such a video with its session. */
    @Test
    fun eventAndAutographScreensOpenThePaywallForSubscribersOnlyLivesAndVideos() {
        signIn("seed-token-dan", 4)
        // sInstance caches the factory with the first Application it was given; clearing it lets
        // the factory be made again for this test's application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        for (cls in listOf(EventDetailActivity::class.java, AutographDetailActivity::class.java)) {
            val a = Robolectric.buildActivity(cls, Intent().putExtra("Event_id", 33)).setup().get()
            // The live row opens the paywall with no session extra (null), the recorded-video row
            // with session 1008.
            for ((id, session) in listOf(R.id.rl_eventlivesession to null, R.id.rl_eventrecordvideo to 1008)) {
                val rv = a.findViewById<RecyclerView>(id)
                // Waits until row 0 is bound, then clicks it.
                waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
                rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
                var s: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
                // Polls until the screen has started an activity for a result.
                waitUntil { s = shadowOf(a).nextStartedActivityForResult; s != null }
                assertEquals(listOf(SubscriptionPaywallActivity::class.java.name, 602), listOf(s!!.intent.component!!.className, s!!.requestCode))
                assertEquals(session, s!!.intent.extras?.get("Broadcaster_sessionID"))
            }
        }
    }
}
