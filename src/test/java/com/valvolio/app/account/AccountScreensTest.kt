package com.valvolio.app.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.valvolio.app.R
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.activities.LoginActivity
import com.valvolio.app.ui.activities.MonikerPhoneNumberActivity
import com.valvolio.app.utils.SettingsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    /**
     * A bare AppCompatActivity that only acts as the caller, so the intents it starts and the
     * results sent to it can be read through shadowOf.
     */
    private val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Starts the screen the caller's code just started from [home]. */
    private fun <T : Activity> started(c: Class<T>): T = Robolectric.buildActivity(c, shadowOf(home).nextStartedActivity).setup().get()

    /** Picks the country (+1) and types the number, as a user does. */
    private fun phone(a: Activity, digits: String) {
        a.findViewById<com.hbb20.CountryCodePicker>(R.id.ccp_picker).setCountryForPhoneCode(1)
        a.findViewById<EditText>(R.id.et_phonenumber).setText(digits)
    }

    private fun otp(phoneDigits: String) = backendTestFile("otp.log").readLines().last { it.startsWith("$phoneDigits ") }.substringAfter(' ')

    /** Logs in from the drawer's "Login" with [digits] (+1), a wrong code first; the screen's result code. */
    private fun login(digits: String): Int {
        signInGuest()
        // Request code 501 is the caller's own; login returns the result code the login screen
        // sets, which the tests compare with 510 or 503.
        home.startActivityForResult(Intent(home, LoginActivity::class.java), 501)
        val a = started(LoginActivity::class.java)
        phone(a, digits)
        assertTrue(a.findViewById<View>(R.id.btn_next).isEnabled)
        a.findViewById<View>(R.id.btn_next).performClick()
        // The pager's second page is the code entry, so reaching item 1 means the number step is
        // done.
        waitUntil { a.findViewById<ViewPager>(R.id.vp_login).currentItem == 1 }
        val code = otp("1$digits")
        val otpField = a.findViewById<EditText>(R.id.et_mobilenumber)
        // The wrong code always differs from the issued one: 2222 when the issued code is 1111,
        // otherwise 1111.
        otpField.setText(if (code == "1111") "2222" else "1111")
        // The wrong code must raise a dialog saying it is "not right" before the right code is
        // typed into the same field.
        waitUntil { dialogText().contains("not right") }
        otpField.setText(code)
        waitUntil { a.isFinishing }
        return shadowOf(a).resultCode
    }

    @Test
    fun loginRefusesAWrongCodeThenTakesTheIssuedOne() {
        // A phone with a single profile finishes the login screen with 510 and leaves dan as the
        // stored profile.
        assertEquals(510, login("2015550104"))
        assertEquals("dan", profile().sUserName)
    }

    @Test
    fun loginWithAPhoneOfSeveralProfilesPicksOneInTheUserList() {
        // A phone shared by several profiles finishes with 503, and the user list screen is then
        // opened to choose between them.
        assertEquals(503, login("2015550123"))
        home.startActivityForResult(Intent(home, com.valvolio.app.ui.activities.UserListActivity::class.java), 503)
        val list = started(com.valvolio.app.ui.activities.UserListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rv_userlist)
        // Measuring and laying out the list at 480x800 binds its view holders; without a layout
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0); rv.layout(0, 0, 480, 800)
        assertEquals(2, rv.adapter!!.itemCount)
        (0..1).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }.first { texts(it).contains("vera_fan") }.performClick()
        // Choosing a profile finishes the list with 502 and stores user id 9.
        assertEquals(502, shadowOf(list).resultCode)
        assertEquals(9, profile().nUserID)
    }

    @Test
    fun signUpChecksTheNameThenRegistersWithAGalleryAvatar() {
        signInGuest()
        shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        SettingsHelper.startRegistrationActivity(home)
        val a = started(com.valvolio.app.ui.activities.RegistrationActivity::class.java)
        val name = a.findViewById<EditText>(R.id.et_username)
        name.setText("ab")
        // Two characters fail the three-character minimum: the field shows that error and the
        // set-name button stays disabled.
        assertEquals(a.getString(R.string.mustbe_atleast_3_characters), name.error)
        assertFalse(a.findViewById<View>(R.id.btn_setusername).isEnabled)
        name.setText("ava_live")
        a.findViewById<View>(R.id.btn_setusername).performClick()
        waitUntil { dialogText().contains("already taken") }

        // nanoTime modulo 1000000 gives a suffix of at most six digits, e.g. newuser_482913, so
        // repeated runs rarely reuse a name.
        val user = "newuser_" + System.nanoTime() % 1000000
        Thread.sleep(600)
        name.setText(user)
        a.findViewById<View>(R.id.btn_setusername).performClick()
        // The phone step is shown in the same activity and is detected by its country picker
        // appearing.
        waitUntil { a.findViewById<View>(R.id.ccp_picker) != null }
        // The suffix ranges from 1000 to 9999, e.g. nanoTime ending in 12345 gives 1000 + 3345, so
        // the number is 2015554345.
        val phone = "201555" + (1000 + System.nanoTime() % 9000)
        phone(a, phone)
        assertTrue(a.findViewById<View>(R.id.btn_next).isEnabled)
        a.findViewById<View>(R.id.btn_next).performClick()
        waitUntil { a.findViewById<View>(R.id.btn_setavatar) != null }
        a.findViewById<View>(R.id.iv_profilepic).performClick()
        // waitUntil { true } lets queued main-looper work run once, so the chooser dialog exists
        // before it is read.
        waitUntil { true }
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 of the avatar chooser is the gallery, as the GET_CONTENT action checked next
        // shows.
        chooser.listView.performItemClick(null, 1, 1)
        waitUntil { true }
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val png = File(a.cacheDir, "pick.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // Answers the gallery pick with an 8x8 PNG written to the cache directory.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(png)))
        Thread.sleep(600)
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Registers an activity for ACTION_IMAGE_CAPTURE so the camera intent resolves under
        // Robolectric's package manager.
        shadowOf(a.packageManager).addResolveInfoForIntent(camera, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; this.name = "Camera" } })
        a.findViewById<View>(R.id.iv_profilepic).performClick()
        waitUntil { true }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        waitUntil { true }
        val shot = shadowOf(a).nextStartedActivityForResult
        // The capture output is a URI from the app's own provider, so the test writes the photo
        // into the profile directory under the URI's last segment, as a camera app would.
        val out = shot.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.valvolio.app.provider", out.authority)
        File(com.valvolio.app.utils.MiscConstants.DIRECTORY_PROFILE, out.lastPathSegment!!).outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null)
        a.findViewById<View>(R.id.btn_setavatar).performClick()
        // Registration counts as done only when the screen is finishing and the stored profile has
        // an avatar file name; it must finish with 510 and the new name.
        waitUntil(30) { a.isFinishing && profile().sAvatarFileName != null }
        assertEquals(510, shadowOf(a).resultCode)
        assertEquals(user, profile().sUserName)
    }

    @Test
    fun avatarRetryUploadsAGalleryPicture() {
        val guest = signInGuest()
        shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // The avatar screen is built directly, without a caller.
        val a = Robolectric.buildActivity(com.valvolio.app.ui.activities.UpdateAvatarActivity::class.java).setup().get()
        a.findViewById<View>(R.id.iv_profilepic).performClick()
        waitUntil { true }
        // The gallery here is a separate view, not a list item.
        a.findViewById<View>(R.id.tv_gallery).performClick()
        waitUntil { true }
        val png = File(a.cacheDir, "pick.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(png)))
        a.findViewById<View>(R.id.btn_setavatar).performClick()
        // An avatar name that differs from the guest's first one shows the upload reached the
        // backend and the stored profile.
        waitUntil { profile().sAvatarFileName != guest.sAvatarFileName }
    }

    @Test
    fun monikerAccountAddsAPhone() {
        signInGuest()
        // FromWhere=LOGOUT must come back unchanged in the result intent, together with result
        // code 514.
        home.startActivityForResult(Intent(home, MonikerPhoneNumberActivity::class.java).putExtra("FromWhere", "LOGOUT"), 514)
        val a = started(MonikerPhoneNumberActivity::class.java)
        val phone = "201555" + (1000 + System.nanoTime() % 9000)
        phone(a, phone)
        assertTrue(a.findViewById<View>(R.id.btn_update).isEnabled)
        a.findViewById<View>(R.id.btn_update).performClick()
        waitUntil { a.isFinishing }
        assertEquals(514, shadowOf(a).resultCode)
        assertEquals("LOGOUT", shadowOf(a).resultIntent.getStringExtra("FromWhere"))
        assertTrue(profile().sPhone.endsWith(phone))
    }

    @Test
    fun notificationSettingsAreReadAndToggled() {
        signInGuest()
        SettingsHelper.startNotificationSettingsActivity(home)
        val a = started(com.valvolio.app.ui.activities.NotificationSettingsActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rv_notificationlist)
        waitUntil { rv.childCount > 0 }
        val sw = rv.getChildAt(0).findViewById<SwitchCompat>(R.id.sw_notification)
        val was = sw.isChecked
        // The switch is marked pressed before the click, as it would be under a finger.
        sw.isPressed = true
        sw.performClick()
        // The pause and looper run give the toggle's request time to finish before a second screen
        // reads the settings again.
        Thread.sleep(1000)
        waitUntil { true }
        val again = Robolectric.buildActivity(com.valvolio.app.ui.activities.NotificationSettingsActivity::class.java).setup().get()
        val rv2 = again.findViewById<RecyclerView>(R.id.rv_notificationlist)
        // A fresh instance of the screen must show its first switch in the opposite state from
        // before.
        waitUntil { rv2.childCount > 0 && rv2.getChildAt(0).findViewById<SwitchCompat>(R.id.sw_notification).isChecked != was }
    }

    @Test
    fun helpTermsPrivacyAndShareOpenFromTheDrawerHelpers() {
        signInGuest()
        // The help helper loads exactly the URL it is given into the screen's WebView.
        SettingsHelper.startHelp(home, "http://127.0.0.1:8090/files/help.html")
        assertEquals("http://127.0.0.1:8090/files/help.html", shadowOf(started(com.valvolio.app.ui.activities.HelpActivity::class.java).findViewById<WebView>(R.id.wv_termsandpolicy)).lastLoadedUrl)
        SettingsHelper.startTermsOfService(home)
        assertEquals(ApiConstants.TERMS_AND_CONDITION_URL, shadowOf(started(com.valvolio.app.ui.activities.WebViewActivity::class.java).findViewById<WebView>(R.id.wv_termsandpolicy)).lastLoadedUrl)
        SettingsHelper.startPrivacyPolicy(home)
        assertEquals(ApiConstants.PRIVACY_POLICY_URL, shadowOf(started(com.valvolio.app.ui.activities.WebViewActivity::class.java).findViewById<WebView>(R.id.wv_termsandpolicy)).lastLoadedUrl)
        SettingsHelper.startShare(home)
        // startShare opens a chooser that wraps an ACTION_SEND intent carrying a link; comparing a
        // pair checks both actions in one assertion.
        val chooser = shadowOf(home).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to Intent.ACTION_CHOOSER, send.action to chooser.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("http"))
    }
}
