/*
 * Tests CommunityThreadPostActivity and the GIF search reached from CommunityCommentActivity, run
 * under Robolectric and checked against the backend. pickPhoto answers the gallery request, and
 * the crop request when asked, with a small PNG. postScreen builds the post screen for either a
 * thread or a poll. The tests post, wait for the screen to finish and read the newest thread or
 * poll back through backend. The GIF test types a query, picks a category and then a GIF, and
 * hands the search screen's result back to the comment screen.
 */
package com.valvolio.app.community

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.EditText
import com.valvolio.app.R
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.activities.CommunityCommentActivity
import com.valvolio.app.ui.activities.CommunityGifSearchActivity
import com.valvolio.app.ui.activities.CommunityThreadPostActivity
import com.valvolio.app.ui.activities.WebViewActivity
import com.valvolio.app.ui.adapters.GifItemsSearchRecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A new thread and poll, and the GIF search. */
@RunWith(RobolectricTestRunner::class)
class CommunityPostTest {
    private val app get() = UnlockedApplication.getInstance()

    /** Answers the gallery pick and, when asked, the crop. */
    private fun Activity.pickPhoto(crop: Boolean) {
        tap(R.id.tv_gallery)
        // The gallery intent is read off the activity's started-for-result queue and answered with
        // a file URI.
        val pick = shadowOf(this).nextStartedActivityForResult
        // Written again on every call, so this path always holds the same bytes.
        val photo = File(app.cacheDir, "pick.png").apply { writeBytes(PNG) }
        shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // With crop set, the screen then starts a crop request, which answerCrop fills with the
        // PNG.
        if (crop) answerCrop(this)
    }

    private fun postScreen(poll: Boolean = false) = Robolectric.buildActivity(CommunityThreadPostActivity::class.java,
        Intent(app, CommunityThreadPostActivity::class.java).putExtra("isFromPollTab", poll)).setup().get()

    @Test
    fun photoThreadTwoPhotoPollHelpAndRefusal() {
        signIn(CLEO, 3, "cleo")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val p = postScreen()
        p.findViewById<EditText>(R.id.et_post).setText("Photo thread")
        p.tap(R.id.iv_camera)
        p.pickPhoto(crop = true)
        p.tap(R.id.tv_post)
        waitUntil(30) { p.isFinishing }
        assertEquals(513, shadowOf(p).resultCode)
        // Element 0 of the answer for algorithm "1" is taken as the thread just posted.
        val newest = backend("community/threads/get", CLEO, "algorithm" to "1").getJSONArray("data").getJSONObject(0)
        assertEquals("Photo thread", newest.getString("thread_body"))
        assertTrue(newest.getString("community_thread_image_url").endsWith(".png"))

        val q = postScreen(poll = true)
        q.tap(R.id.tv_pollhelp)
        val help = shadowOf(q).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, help.component!!.className)
        // Only the started intent is checked; the web view screen itself is never built.
        assertEquals(ApiConstants.HOW_DO_CREATE_POLL_URL, help.getStringExtra("url"))
        q.findViewById<EditText>(R.id.et_pollquestion).setText("Red or blue?")
        // Each poll image slot is filled by a gallery pick without a crop.
        q.tap(R.id.iv_addfirstimage)
        q.pickPhoto(crop = false)
        q.tap(R.id.iv_addsecondimage)
        q.pickPhoto(crop = false)
        q.tap(R.id.tv_post)
        waitUntil(30) { q.isFinishing }
        // Algorithm "2" lists polls, and element 0 is taken as the poll just posted.
        val poll = backend("community/threads/get", CLEO, "algorithm" to "2").getJSONArray("data").getJSONObject(0)
        assertEquals("Red or blue?", poll.getJSONObject("poll").getString("poll_body"))

        // This user's stored username was never set on the backend, so posting must show the
        // generic server error and leave the screen open.
        signInFresh("no-name-on-server")
        val r = postScreen()
        r.findViewById<EditText>(R.id.et_post).setText("Refused")
        r.tap(R.id.tv_post)
        assertEquals(r.getString(R.string.generic_unknownserver_error), dialogText())
        assertFalse(r.isFinishing)
    }

    @Test
    fun gifSearchCategoriesTrendingWordAndPick() {
        signIn(CLEO, 3, "cleo")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The comment screen is given a CommunityThread built from JSON that holds only the new
        // thread's id.
        val thread = com.google.gson.Gson().fromJson("""{"community_thread_id":${newThread(BEN, "Gifs")}}""",
            com.valvolio.app.models.CommunityThread::class.java)
        val c = Robolectric.buildActivity(CommunityCommentActivity::class.java, Intent(app, CommunityCommentActivity::class.java)
            .putExtra("CommunityThread", thread).putExtra("CommunityOrReply", true)).setup().get()
        waitUntil { c.findViewById<RecyclerView>(R.id.rv_gifcategories).adapter!!.itemCount > 1 }
        c.tap(R.id.iv_gif)
        c.tap(R.id.tv_search)
        val s = follow(c, CommunityGifSearchActivity::class.java)
        val rv = s.findViewById<RecyclerView>(R.id.rl_gifItems)
        val adapter = rv.adapter as GifItemsSearchRecyclerAdapter
        // The search screen's first row must carry as many categories as the comment screen
        // loaded.
        assertEquals(c.findViewById<RecyclerView>(R.id.rv_gifcategories).adapter!!.itemCount,
            adapter.gifSearchItemList[0].categoryItemList!!.size)

        // Typed as a user does: each keystroke from the third sends a search.
        "party".indices.forEach { s.findViewById<SearchView>(R.id.searchBar).setQuery("party".take(it + 1), false) }
        // Nothing marks the answer to the last search, so the test lets one second pass before
        // reading the list.
        val answered = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > answered }
        // mapNotNull drops rows without a GIF model, such as the category row, so the search for
        // "party" must leave exactly one GIF, g2.
        assertEquals(listOf("g2"), adapter.gifSearchItemList.mapNotNull { it.gifItemModel?.sGifID })
        // Laid out again because the content changed. Row 0 holds the nested category list, which
        // is laid out wide so that its first item gets bound.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 3000)
        val categories = rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rv_recyclerItems)
        categories.measure(0, 0); categories.layout(0, 0, 3000, 200)
        categories.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping the first category must switch the adapter to "Trending".
        waitUntil { adapter.categoryName == "Trending" }

        rv.measure(0, 0); rv.layout(0, 0, 1080, 3000)
        // Rows changed with the category, so the list is laid out again before row 1 is clicked,
        // which must finish the search screen.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { s.isFinishing }
        // The result goes back to the comment screen, which must then show the picked image.
        giveResult(c, s)
        assertEquals(View.VISIBLE, c.findViewById<View>(R.id.iv_comment_image).visibility)
    }
}
