/*
 * Tests BioEditDialog, which edits name, bio and avatar. A taken name ends in the generic server
 * error and changes nothing, a new name with a gallery avatar is saved on the backend and in the
 * stored profile, and with no network the dialog reports a connection error. edit() shows the
 * dialog on a bare host activity, runs the looper so the dialog exists, and fills both fields
 * before the caller presses the positive button.
 */
package com.valvolio.app.account

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import com.valvolio.app.R
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.dialogs.BioEditDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BioEditTest {
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** BioEditDialog as SettingsHelper.startBioDialog shows it. */
    private fun edit(name: String, bio: String, onSave: () -> Unit = {}): AlertDialog {
        // onSave is the dialog's success callback, which the tests turn into a flag.
        val d = BioEditDialog().apply { this.onSave = onSave }
        d.show(host.supportFragmentManager, "bioEdit")
        waitUntil { true }
        val dialog = d.dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.et_username)!!.setText(name)
        dialog.findViewById<EditText>(R.id.et_user_bio)!!.setText(bio)
        return dialog
    }

    @Test
    fun editProfileSavesNameBioAndAGalleryAvatar() {
        val guest = signInGuest()
        shadowOf(host.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val name = "edited_" + System.nanoTime() % 1000000
        var saved = false
        edit("ava_live", "Hello there") { saved = true }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { dialogText().contains(host.getString(R.string.generic_unknownserver_error)) }
        // One assertion holds three checks: the backend name, the stored name and the onSave flag
        // all stay as they were.
        assertEquals(listOf(guest.sUserName, guest.sUserName, false), listOf(fetch(guest.sToken, guest.nUserID).sUserName, profile().sUserName, saved))
        val dialog = edit(name, "Hello there") { saved = true }
        dialog.findViewById<View>(R.id.iv_profilepic)!!.performClick()
        dialog.findViewById<View>(R.id.tv_gallery)!!.performClick()
        val png = File(host.cacheDir, "pick.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val shadow = shadowOf(host)
        // The gallery pick is started from the host activity, so its result is taken from and
        // delivered through the host's shadow.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until onSave has run and the backend reports an avatar other than the guest's
        // first one.
        waitUntil(30) { saved && fetch(guest.sToken, guest.nUserID).sAvatarFileName != guest.sAvatarFileName }
        val fresh = fetch(guest.sToken, guest.nUserID)
        assertEquals(name to "Hello there", fresh.sUserName to fresh.sDescription)
        assertEquals(name, profile().sUserName)
    }

    @Test
    fun editProfileWithoutNetworkSaysSo() {
        val guest = signInGuest()
        val cm = host.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the dialog's connectivity check see no network, so the
        // stored name must stay the guest's.
        shadowOf(cm).setActiveNetworkInfo(null)
        edit("offline_name", "x").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { dialogText().contains(host.getString(R.string.internet_connection_error)) }
        assertEquals(guest.sUserName, profile().sUserName)
    }
}
