/*
 * Tests following through FollowUnfollowDialog and the following and followers lists. Follows are
 * read back from the follow list the app stores in preferences, which both dialog tests empty
 * first. list() attaches a fragment to the host's content view and returns its RecyclerView.
 */
package com.valvolio.app.account

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.valvolio.app.R
import com.valvolio.app.models.FollowDetailsResponse
import com.valvolio.app.testing.shownDialog
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.dialogs.FollowUnfollowDialog
import com.valvolio.app.ui.fragments.FollowersFragment
import com.valvolio.app.ui.fragments.FollowingFragment
import com.valvolio.app.utils.PreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FollowTest {
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Broadcaster ids of the stored follow list; throws when no list is stored.
     */
    private fun following() = PreferencesUtils.getFollowList()!!.followerDetailModelList.map { it.nBroadcasterID }

    private fun list(f: android.support.v4.app.Fragment, id: Int): RecyclerView {
        // commitNow attaches the fragment synchronously, so its view is non-null right after.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        return f.view!!.findViewById(id)
    }

    @Test
    fun followDialogFollowsThenFollowingListShowsTheBioAndUnfollows() {
        signInGuest()
        PreferencesUtils.saveFollowList(FollowDetailsResponse(emptyList(), null, null))
        var followed: Boolean? = null
        FollowUnfollowDialog(1, "ava_live", "", "", object : FollowUnfollowDialog.FollowUnfollowClickListener {
            override fun followUnfollow(isFollowing: Boolean) { followed = isFollowing }
        }).show(host.supportFragmentManager, "follow")
        waitUntil { true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_follow).performClick()
        // The listener reporting true ends the follow, after which user 1 is the only stored
        // entry.
        waitUntil { followed == true }
        assertEquals(listOf(1), following())

        val f = FollowingFragment()
        val rv = list(f, R.id.rv_following)
        // Loads the following list that the wait below counts.
        f.getFollowDetailsApi()
        waitUntil { rv.childCount == 1 }
        // Tapping the single row's avatar opens a dialog showing ava_live with an unfollow action.
        rv.getChildAt(0).findViewById<View>(R.id.iv_profilepicmessage).performClick()
        waitUntil { dialogText().contains("ava_live") }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_unfollow).performClick()
        // Unfollowing must both clear the stored list and remove the row.
        waitUntil { following().isEmpty() && rv.childCount == 0 }
    }

    @Test
    fun aRefusedFollowPutsTheFollowButtonBack() {
        // Signed in as seed user 1, the same user the dialog offers to follow, so the backend
        // refuses.
        signIn("seed-token-ava", 1)
        PreferencesUtils.saveFollowList(FollowDetailsResponse(emptyList(), null, null))
        FollowUnfollowDialog(1, "ava_live", "", "", object : FollowUnfollowDialog.FollowUnfollowClickListener {
            override fun followUnfollow(isFollowing: Boolean) {}
        }).show(host.supportFragmentManager, "follow")
        waitUntil { true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_follow).performClick()
        shownDialog("You cannot follow yourself.")
        // After the refusal the dialog shows Follow again and hides Unfollow.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tv_follow).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_unfollow).visibility)
    }

    @Test
    fun followersListShowsWhoFollowsMe() {
        signIn("seed-token-ava", 1)
        val rv = list(FollowersFragment(), R.id.rv_followers)
        // User 1 has at least two seeded followers, cleo among them.
        waitUntil { rv.childCount >= 2 }
        assertEquals(true, texts(rv).contains("cleo"))
    }
}
