/*
 * Tests the Community tab of HomeActivity against the backend. It covers likes, poll votes,
 * reports, blocks and profile dialogs on feed rows, and a new GIF post that shows up in the feed.
 * It also checks that a guest is sent to registration. Data is seeded first through the shared
 * helpers, and feed() then opens the tab and waits for threads. The private row and tap extensions
 * find a thread's row by its id in the adapter list, lay it out and click a view inside it.
 */
package com.valvolio.app.community

import android.Manifest
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.testing.shownDialog
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.activities.CommunityDetailActivity
import com.valvolio.app.ui.activities.CommunityThreadPostActivity
import com.valvolio.app.ui.activities.HomeActivity
import com.valvolio.app.ui.activities.RegistrationActivity
import com.valvolio.app.ui.dialogs.BioDialog
import com.valvolio.app.ui.dialogs.FollowUnfollowDialog
import com.valvolio.app.ui.fragments.CommunityFragment
import com.valvolio.app.utils.MiscConstants
import com.valvolio.app.utils.PreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Reactions in the feed, and a new post back in the feed. */
@RunWith(RobolectricTestRunner::class)
class CommunityFeedTest {
    /**
     * A getter, so every access asks for the application instance again.
     */
    private val app get() = UnlockedApplication.getInstance()

    /** Home, then the Community tab, loaded. */
    private fun feed(): CommunityFragment {
        // Set before the activity is built, so that its setup already sees the flag.
        PreferencesUtils.setFirstTime(app, false)
        val a = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        a.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.action_community
        // The fragment shows up after the tab change, so the wait lasts until it exists and holds
        // at least one thread.
        waitUntil { (a.supportFragmentManager.findFragmentByTag("communityFragment") as? CommunityFragment)?.communityThreadList?.isNotEmpty() == true }
        return a.supportFragmentManager.findFragmentByTag("communityFragment") as CommunityFragment
    }

    /**
     * Looks the row up by thread id instead of position, because the adapter list mixes thread
     * rows with live-stream rows. An id not in the list gives -1, which no row has.
     */
    private fun CommunityFragment.row(thread: Int) = rvCommunitythreads.row(
        communityThreadRecyclerAdapter.communityThreaditemsList.indexOfFirst { it.communityThread?.sCommunityThreadId == thread })

    private fun CommunityFragment.tap(thread: Int, id: Int) = row(thread).findViewById<android.view.View>(id).performClick()

    @Test @Config(qualifiers = "h2000dp")
    fun likeVoteFlagBlockBioAndFollow() {
        // A fresh user reacts to threads seeded under other tokens, so every count starts from no
        // reactions by this user.
        signInFresh("fan")
        val ben = newThread(BEN, "Beats")
        val poll = newPoll(CLEO, "A or B")
        val mine = newThread(CLEO, "Like me")
        newComment(BEN, mine, "Hi")
        val f = feed()
        // On tab 1 the newest thread must come first, and the test waits for that before using any
        // rows.
        f.view!!.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        waitUntil { f.communityThreadList.firstOrNull()?.sCommunityThreadId == mine }

        // Live-stream rows come first. The screen is tall enough that the thread's row stays bound, so only the
        // socket's answer can bring its new count.
        assertTrue(f.communityThreadRecyclerAdapter.communityThreaditemsList[0].communityLiveStreams != null)
        f.tap(mine, R.id.iv_like)
        // One like on a thread with no earlier likes gives "1".
        waitUntil { f.row(mine).findViewById<TextView>(R.id.tv_likeCount).text == "1" }
        f.row(mine).performClick()
        val d = follow(f.activity!!, CommunityDetailActivity::class.java)
        // The detail list holds the thread and its one comment, so it has two entries, with the
        // thread first.
        waitUntil { d.communityThreadsDetailModelList.size == 2 }
        assertEquals(mine, d.communityThreadsDetailModelList[0].communityThread!!.sCommunityThreadId)

        f.tap(poll, R.id.iv_firstimage)
        // One vote for the first image, and none for the second, gives "100%".
        waitUntil { f.row(poll).findViewById<TextView>(R.id.tv_firstimagepercent).text == "100%" }

        f.tap(mine, R.id.iv_moreoption)
        // Menu item 0 reports the thread, and item 1, further down, blocks its author.
        menu(0)
        assertEquals("Thanks! We will review this thread.", dialogText())
        shownDialog().dismiss()

        f.tap(ben, R.id.iv_moreoption)
        menu(1)
        // Waits until no thread by author id 2 is left in the list.
        waitUntil { f.communityThreadList.none { it.nAuthorUserId == 2 } }
        assertTrue(dialogText().endsWith("is blocked. You will not see their posts any more."))
        shownDialog().dismiss()

        f.tap(mine, R.id.iv_profilePic)
        waitUntil { f.fragmentManager!!.fragments.any { it is FollowUnfollowDialog } }
        // With followAll set in the saved profile, the same tap must open BioDialog instead of
        // FollowUnfollowDialog.
        PreferencesUtils.saveUserProfile(PreferencesUtils.getUserProfile()!!.apply { followAll = true })
        f.tap(mine, R.id.iv_profilePic)
        waitUntil { f.fragmentManager!!.fragments.any { it is BioDialog } }
    }

    @Test
    fun newPostShowsInTheFeedAndAGuestSignsUpFirst() {
        // Storage permissions are granted first, since the picked GIF is written under the
        // community directory.
        signIn(CLEO, 3, "cleo")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val f = feed()
        val home = f.activity!!
        f.view!!.findViewById<android.view.View>(R.id.iv_postButton).performClick()
        val p = follow(home, CommunityThreadPostActivity::class.java)
        p.findViewById<EditText>(R.id.et_post).setText("Fresh from the feed")
        val gifs = p.findViewById<RecyclerView>(R.id.rv_gifItems)
        waitUntil { gifs.adapter!!.itemCount > 0 }
        p.tap(R.id.iv_gif)
        gifs.row(0).performClick()
        // Posting waits until the GIF file exists on disk and is not empty.
        waitUntil { java.io.File(MiscConstants.DIRECTORY_COMMUNITY).listFiles()!!.any { it.name.endsWith(".gif") && it.length() > 0 } }
        p.tap(R.id.tv_post)
        waitUntil(30) { p.isFinishing }
        // Home gets the post screen's result by hand, and the feed must then hold the new post
        // with its GIF URL.
        giveResult(home, p)
        waitUntil { f.communityThreadList.any { it.sThreadBody == "Fresh from the feed" && it.sCommunityThreadImageUrl!!.endsWith(".gif") } }

        // A guest profile without a username: both the post button and the like must start
        // RegistrationActivity instead.
        signInFresh(null)
        val g = feed()
        val h = shadowOf(g.activity)
        g.view!!.findViewById<android.view.View>(R.id.iv_postButton).performClick()
        waitUntil { h.peekNextStartedActivity() != null }
        assertEquals(RegistrationActivity::class.java.name, h.nextStartedActivity.component!!.className)
        g.tap(g.communityThreadList[0].sCommunityThreadId, R.id.iv_like)
        // The first intent was already taken above, so this one can only come from the like tap.
        assertEquals(RegistrationActivity::class.java.name, h.nextStartedActivity.component!!.className)
    }
}
