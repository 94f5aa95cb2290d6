/*
 * Builds Home for a profile saved straight through UserService, with StartTest.profile plus a
 * username, a phone and a subscriber flag. It then checks the subscriber gate, dependency
 * injection, the tab lists, Main Stage search and refresh, and logout. list and count find a
 * fragment's RecyclerView by tag, and count gives 0 until the fragment has a view and an adapter,
 * so waits can poll it safely before the fragment exists. assertInjected walks the class and its
 * superclasses and fails on any null @Inject field. The backend is started before each test.
 */
package com.valvolio.app.ui.activities

import android.content.DialogInterface
import android.os.SystemClock
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.app.DialogFragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.MotionEvent
import android.view.View
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.models.CreateGuestUserRequest
import com.valvolio.app.utils.UserSessionUtils
import com.valvolio.app.services.UserService
import com.valvolio.app.testing.startBackend
import com.valvolio.app.testing.shownDialog
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.dialogs.BioEditDialog
import com.valvolio.app.ui.dialogs.UpcomingShowsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import javax.inject.Inject
import java.time.Duration
import android.os.Looper

/** Home, its subscriber gate and the injection of its screens. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before fun backend() { startBackend() }

    private fun home(id: Int, token: String, name: String, subscriber: Boolean): HomeActivity {
        UserService(RuntimeEnvironment.getApplication())
            .saveUserProfile(StartTest.profile(id, token, ""","username":"$name","phone":"+1555","subscriber":$subscriber"""))
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    private fun list(a: HomeActivity, tag: String, id: Int): RecyclerView? =
        a.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById(id)

    private fun count(a: HomeActivity, tag: String, id: Int) = list(a, tag, id)?.adapter?.itemCount ?: 0

    private fun pull(v: View) {
        val t = SystemClock.uptimeMillis()
        // A drag straight down from y 10 to y 600, with every event stamped at the same time, as
        // the pull-to-refresh gesture.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f))
            v.onTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
    }

    private fun assertInjected(o: Any) {
        var c: Class<*>? = o.javaClass
        while (c != null) {
            // Only fields the class itself declares are listed, which is why the loop climbs the
            // superclasses.
            c.declaredFields.filter { it.isAnnotationPresent(Inject::class.java) }
                .forEach { it.isAccessible = true; assertNotNull("${c!!.simpleName}.${it.name}", it.get(o)) }
            c = c.superclass
        }
    }

    @Test fun mainStageSendsANonSubscriberToThePaywall() {
        val a = home(4, "seed-token-dan", "dan", false)
        val nav = a.findViewById<BottomNavigationView>(R.id.bottom_nav)
        // Moves away and back, so selecting Main Stage runs the gate that applies to a
        // non-subscriber.
        nav.selectedItemId = R.id.action_community
        nav.selectedItemId = R.id.action_mainstage
        // A non-subscriber is sent to the paywall instead of Main Stage.
        assertEquals(SubscriptionPaywallActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun daggerFillsTheActivityMainStageAndTheDialogs() {
        val a = home(3, "seed-token-cleo", "cleo", true)
        assertInjected(a)
        val tag = HomeActivity.FragmentOpen.Home.getFragment()
        // Waits until Main Stage's fragment exists and has loaded rows before checking its fields.
        waitUntil { count(a, tag, R.id.rl_upcomingsession) > 0 }
        assertInjected(a.supportFragmentManager.findFragmentByTag(tag)!!)
        // Opens the profile editor from the drawer menu, which shows the BioEditDialog.
        a.findViewById<android.support.design.widget.NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_profile_edit, 0)
        waitUntil { a.supportFragmentManager.fragments.any { it is BioEditDialog } }
        // Every dialog fragment present is checked, then dismissed so the next dialog is the only
        // one open.
        a.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { assertInjected(it); it.dismiss() }
        val rv = list(a, tag, R.id.rl_upcomingsession)!!
        // Unspecified measure and a 480 by 1600 pixel layout, so the first upcoming row is bound
        // and can be clicked.
        rv.measure(0, 0); rv.layout(0, 0, 480, 1600)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { a.supportFragmentManager.fragments.any { it is UpcomingShowsDialog } }
        assertInjected(a.supportFragmentManager.fragments.first { it is UpcomingShowsDialog })
    }

    @Test fun eachTabLoadsItsListAndItsInjectedServices() {
        val a = home(3, "seed-token-cleo", "cleo", true)
        val nav = a.findViewById<BottomNavigationView>(R.id.bottom_nav)
        // Each tab's fragment tag and list id. The events and autographs tabs both use
        // rv_eventlist.
        for ((tab, tag, id) in listOf(Triple(R.id.action_ondemand, "onDemandFragment", R.id.rl_recordvideo),
                Triple(R.id.action_events, "eventsFragment", R.id.rv_eventlist),
                Triple(R.id.action_autographs, "AutographListFragment", R.id.rv_eventlist),
                Triple(R.id.action_community, "communityFragment", R.id.rv_communityThreads))) {
            nav.selectedItemId = tab
            // Each tab's list must load rows before its fragment's fields are checked.
            waitUntil { count(a, tag, id) > 0 }
            assertInjected(a.supportFragmentManager.findFragmentByTag(tag)!!)
        }
    }

    @Test fun subscriberGetsDrawerNavigationCameraAndMainStageWithSearchAndRefresh() {
        val a = home(3, "seed-token-cleo", "cleo", true)
        val nav = a.findViewById<BottomNavigationView>(R.id.bottom_nav)
        assertEquals(View.VISIBLE, nav.visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.fab_camera).visibility)
        assertTrue(a.findViewById<NavigationView>(R.id.nav_view).menu.size() > 0)
        nav.selectedItemId = R.id.action_community
        nav.selectedItemId = R.id.action_mainstage
        waitUntil { true } // the tab switch replaces Main Stage's fragment: count on the new one
        val tag = HomeActivity.FragmentOpen.Home.getFragment()
        // Needs more than one live row, so a search can return fewer than all.
        waitUntil { count(a, tag, R.id.rl_livesession) > 1 && count(a, tag, R.id.rl_upcomingsession) > 0 }
        val all = count(a, tag, R.id.rl_livesession)
        val search = a.supportFragmentManager.findFragmentByTag(tag)!!.view!!.findViewById<SearchView>(R.id.searchBar)
        // A fetch that comes in after the search shows every session again: search until none comes between.
        waitUntil { search.setQuery("", false); search.setQuery("ava", false); count(a, tag, R.id.rl_livesession) in 1 until all }
        pull(a.supportFragmentManager.findFragmentByTag(tag)!!.view!!.findViewById(R.id.swiperefresh))
        // Refreshing by pull restores the full live list.
        waitUntil { count(a, tag, R.id.rl_livesession) == all }
    }

    /** Logout makes no Branch call: the identity Home set stays until Home starts again. */
    @Config(shadows = [RecordingBranch::class], instrumentedPackages = ["io.branch.referral"])
    @Test fun logoutFromTheDrawerGivesBackAGuest() {
        RecordingBranch.calls.clear()
        val s = UserSessionUtils.getUserSession()
        // A new guest, so logout ends a real session of its own.
        val g = RetrofitClient.create().createGuestUser(s.nPlatform, s.sDeviceID, s.sVersion, CreateGuestUserRequest(s.sDeviceID,
            s.nPlatform, s.sDeviceModel, s.sDeviceOSVersion, s.nPushEnable, null)).blockingFirst().body()!!.userProfileList.first()
        val a = home(g.nUserID, g.sToken, "leaver", false)
        // Home's start makes its two Branch calls first.
        waitUntil { RecordingBranch.calls.size == 2 }
        a.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
        (shownDialog("log out") as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The saved profile switches to another token, which is the guest the app gives back.
        waitUntil { UserService(a).getUserProfile()?.sToken != g.sToken }
        // The camera button is hidden for the user after logout.
        assertEquals(View.GONE, a.findViewById<View>(R.id.fab_camera).visibility)
        // Branch records only the two calls from Home's start.
        assertEquals(listOf("reset", "identity ${g.nUserID}"), RecordingBranch.calls)
    }

}
