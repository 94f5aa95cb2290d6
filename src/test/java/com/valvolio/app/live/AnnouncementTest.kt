/*
 * Fetches the announcement URL for a signed-in user from user/notice/ and shows it through
 * DialogService. It then checks how the dialog's WebViewClient handles links. An ordinary URL is
 * left for the WebView to load. A link carrying redirect_link and dismiss=true starts the store
 * and removes the dialog's fragment.
 */
package com.valvolio.app.live

import android.net.Uri
import android.support.v7.app.AppCompatActivity
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.models.UserNoticeRequest
import com.valvolio.app.services.DialogService
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.dialogs.AnnouncementDialog
import com.valvolio.app.utils.UserSessionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnnouncementTest {

    /** The notice from user/notice/ opens in the dialog; an action link opens the store and closes it. */
    @Test
    fun noticeShowsAndActionLinkOpensStoreAndCloses() {
        val p = signIn("seed-token-cleo", 3)
        val s = UserSessionUtils.getUserSession()
        val url = RetrofitClient.create().fetchAnnouncement(p.sToken, p.nUserID, s.nPlatform, s.sDeviceID, s.sVersion,
                UserNoticeRequest(s.sDeviceID)).blockingFirst().body()!!.notice!!.noticeUrl!!
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        DialogService(activity).showAnnouncementDialog(url)
        waitUntil { activity.supportFragmentManager.findFragmentByTag("showAnnouncement") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("showAnnouncement") as AnnouncementDialog
        assertEquals(url, shadowOf(dialog.webView).lastLoadedUrl)
        // false means the WebView loads this link itself.
        assertFalse(dialog.webView.webViewClient.shouldOverrideUrlLoading(dialog.webView, "https://example.org/other"))
        dialog.webView.webViewClient.shouldOverrideUrlLoading(dialog.webView,
                "https://app-actions.example/go?redirect_link=" + Uri.encode("market://details?id=x") + "&dismiss=true")
        // The market link must be sent to the Play Store package.
        assertEquals("com.android.vending", shadowOf(activity).nextStartedActivity.`package`)
        waitUntil { activity.supportFragmentManager.findFragmentByTag("showAnnouncement") == null }
        assertNull(activity.supportFragmentManager.findFragmentByTag("showAnnouncement"))
    }
}
