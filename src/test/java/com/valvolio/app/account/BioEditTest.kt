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
        val d = BioEditDialog().apply { this.onSave = onSave }
        d.show(host.supportFragmentManager, "bioEdit")
        waitUntil { true }
        val dialog = d.dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.et_username)!!.setText(name)
        dialog.findViewById<EditText>(R.id.et_user_bio)!!.setText(bio)
        return dialog
    }

    @Test
    fun editProfileWithoutNetworkSaysSo() {
        val guest = signInGuest()
        val cm = host.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        edit("offline_name", "x").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { dialogText().contains(host.getString(R.string.internet_connection_error)) }
        assertEquals(guest.sUserName, profile().sUserName)
    }
}
