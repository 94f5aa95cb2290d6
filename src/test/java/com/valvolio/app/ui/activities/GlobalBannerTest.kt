/*
 * Checks the banner that a socket "global" event shows on Home, and the screen each deeplink code
 * opens. global() calls the socket's "global" listeners on a new thread and joins it, so the
 * payload arrives off the main thread as a socket message would. waitUntil then pumps the main
 * looper so the banner can be shown. snackbar() searches the window's view tree depth first for a
 * Snackbar layout. The direct onGlobalNotificationClick calls reach the same routing without a
 * banner, and the video code is checked both for a live broadcaster and for one who is not live.
 */
package com.valvolio.app.ui.activities

import android.support.design.widget.Snackbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valvolio.app.R
import com.valvolio.app.account.signIn
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.GlobalNotificationDeeplinkModel
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.utils.PreferencesUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GlobalBannerTest {

    /**
     * Returns the view itself if it is a Snackbar layout, otherwise the first one found among its
     * children, searched recursively, or null.
     */
    private fun snackbar(v: View): View? = v as? Snackbar.SnackbarLayout
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { snackbar(g.getChildAt(it)) } }

    /** The payload the backend's socket sends on `global`, delivered on the socket's own thread. */
    private fun global(code: String, value: String) = Thread {
        // A live banner payload whose deeplink code and value are the test's arguments. The key is
        // fixed.
        val payload = JSONObject("""{"data":{"main":{"title":"ava_live is live now","subtitle":"Tap to join",
            "image_url":"","banner_color":"#7B1FA2"},"deeplink":{"code":"$code","key":"k","value":"$value"}}}""")
        // Each listener registered for "global" receives the payload. With no listener, nothing
        // happens and the wait below fails.
        UnlockedApplication.getSocket().listeners("global").forEach { it.call(payload) }
    }.apply { start(); join() }

    @Test
    fun bannerOnTheScreenInFrontOpensItsLinks() {
        signIn("seed-token-cleo", 3)
        // Marked as not the first session, so the welcome screen that a first session starts is
        // not among the started activities read below.
        PreferencesUtils.setFirstTime(UnlockedApplication.getInstance(), false)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        global("video", "1")
        waitUntil { snackbar(home.window.decorView) != null }
        val banner = snackbar(home.window.decorView)!!
        // The banner shows the title and subtitle joined by a newline.
        assertEquals("ava_live is live now\nTap to join", banner.findViewById<TextView>(R.id.snackbar_text).text.toString())
        banner.performClick()
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        // A video link for user 1, whose session is live, opens the audience screen.
        assertEquals(LiveSessionAudienceActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // Each code opens its own screen. The value is an id, or for web the page address.
        for ((code, value, opens) in listOf(Triple("community-thread", "51", CommunityDetailActivity::class.java),
                Triple("web", "http://127.0.0.1:8090/files/help.html", WebViewActivity::class.java),
                Triple("event", "31", EventDetailActivity::class.java))) {
            home.onGlobalNotificationClick(GlobalNotificationDeeplinkModel(code, "k", value))
            assertEquals(opens.name, shadowOf(home).nextStartedActivity.component!!.className)
        }

        // lia_live is not live: her last recorded video opens in the player.
        home.onGlobalNotificationClick(GlobalNotificationDeeplinkModel("video", "k", "7"))
        // The recorded video opens for result with request code 505. The list extra holds one
        // video, id 27.
        waitUntil { shadowOf(home).peekNextStartedActivityForResult()?.requestCode == 505 }
        val video = shadowOf(home).nextStartedActivityForResult.intent.getSerializableExtra("Record_Video_Data_List") as ArrayList<*>
        assertEquals(27, (video.single() as RecordedVideoModel).nRecordedVideoID)
    }
}
