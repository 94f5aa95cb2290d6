/*
 * Checks two jobs Home runs on start. For a signed-in user, Home resets the Branch session and
 * then sets the identity to the user id. For a first session, it starts the welcome screen with
 * request code 512, and that screen shows the server's image and can only be left through its
 * button. RecordingBranch is a Robolectric shadow that replaces both Branch methods and appends to
 * a static list, so the test can check which calls were made and in what order. The list outlives
 * each test, so each test clears it before starting Home.
 */
package com.valvolio.app.ui.activities

import android.graphics.drawable.BitmapDrawable
import android.widget.Button
import android.widget.ImageView
import com.valvolio.app.R
import com.valvolio.app.account.signIn
import com.valvolio.app.account.signInGuest
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.utils.PreferencesUtils
import io.branch.referral.Branch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import java.util.concurrent.CopyOnWriteArrayList

/** Records the identity calls Home makes on Branch (whose servers can't be reached here). */
@Implements(value = Branch::class, isInAndroidSdk = false)
class RecordingBranch {
    /**
     * Replaces Branch's session reset and only records it.
     */
    @Implementation
    fun resetUserSession() {
        calls += "reset"
    }

    /**
     * Replaces Branch's identity call and records the id it was given.
     */
    @Implementation
    fun setIdentity(userId: String) {
        calls += "identity $userId"
    }

    companion object {
        /**
         * Static and thread-safe, because the shadowed calls may come from another thread while
         * the test reads the list.
         */
        val calls = CopyOnWriteArrayList<String>()
    }
}

/**
 * Installs the shadow, and instruments Branch's package so that the shadow can replace its
 * methods.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingBranch::class], instrumentedPackages = ["io.branch.referral"])
class HomeStartJobsTest {

    @Test
    fun homeResetsTheBranchSessionAndSetsTheSignedInIdentity() {
        RecordingBranch.calls.clear()
        signIn("seed-token-cleo", 3)
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Waits for both calls because Home may make them after setup returns.
        waitUntil { RecordingBranch.calls.size == 2 }
        // The order matters: the reset comes before the identity.
        assertEquals(listOf("reset", "identity 3"), RecordingBranch.calls)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aFirstSessionShowsTheWelcomeScreenWithTheServerImageUntilItsButton() {
        // A guest with the first-session flag set.
        signInGuest()
        PreferencesUtils.setFirstTime(UnlockedApplication.getInstance(), true)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        var started: ShadowActivity.IntentForResult? = null
        waitUntil {
            // Drains the for-result queue until the welcome screen is found. Once found, it is
            // kept and the queue is not read again.
            started = started ?: generateSequence { shadowOf(home).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == UnlockedWelcomeActivity::class.java.name }
            started != null
        }
        // Home expects the welcome screen back under request code 512.
        assertEquals(512, started!!.requestCode)
        val welcome = Robolectric.buildActivity(UnlockedWelcomeActivity::class.java, started!!.intent).setup().get()
        // No "welcome-image" asset is saved yet, so the image checked next has to come from the
        // server.
        assertNull(PreferencesUtils.getServerAsset("welcome-image"))
        // The server's purple banner replaces the placeholder once it has loaded.
        waitUntil { (welcome.findViewById<ImageView>(R.id.backgroundImage).drawable as? BitmapDrawable)?.bitmap?.run { getPixel(width / 2, height / 2) } == 0xFF6C3CAA.toInt() }
        welcome.onBackPressed()
        // Back is swallowed: the welcome screen stays open.
        assertTrue(!welcome.isFinishing)
        welcome.findViewById<Button>(R.id.btn_welcomescreen).performClick()
        waitUntil { welcome.isFinishing }
        // The button finishes the screen with result code 512.
        assertEquals(512, shadowOf(welcome).resultCode)
    }
}
