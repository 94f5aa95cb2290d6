/*
 * Drives the community thread screen under Robolectric. Each test seeds threads and comments
 * through helpers, then opens CommunityDetailActivity with a thread id in its intent. It waits for
 * communityThreadsDetailModelList to reach an expected row count before touching any row. Rows are
 * reached by adapter position, so a row index is also an index into that list. Comment tests move
 * to CommunityCommentActivity, wait for it to finish and hand its result back to the detail screen
 * before checking the new list entry.
 */
package com.valvolio.app.community

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.robolectric.shadows.ShadowDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.testing.shownDialog
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.activities.CommunityCommentActivity
import com.valvolio.app.ui.activities.CommunityDetailActivity
import com.valvolio.app.utils.MiscConstants
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Thread detail and comments. */
@RunWith(RobolectricTestRunner::class)
class CommunityThreadTest {
    /**
     * A getter, so it is read on every access and always returns the Application of the test that
     * is running.
     */
    private val app get() = UnlockedApplication.getInstance()

    /** The thread screen as the global banner's deep link opens it. */
    private fun open(thread: Int, rows: Int): CommunityDetailActivity {
        // The thread id goes in the "Community_thread_id" extra; setup() takes the activity
        // through create, start and resume, so loading has begun when this returns.
        val a = Robolectric.buildActivity(CommunityDetailActivity::class.java,
            Intent(app, CommunityDetailActivity::class.java).putExtra("Community_thread_id", thread)).setup().get()
        // Loading is asynchronous, so the caller passes the exact row count to wait for. For
        // example, a thread with one comment and five replies gives 5 rows, because only three
        // replies show at first.
        waitUntil { a.communityThreadsDetailModelList.size == rows }
        return a
    }

    /**
     * Uses the same index the tests use on communityThreadsDetailModelList.
     */
    private fun CommunityDetailActivity.row(i: Int) = findViewById<RecyclerView>(R.id.rv_communityThreads).row(i)

    @Test
    fun deepLinkShowsCommentsRepliesAndMoreReplies() {
        signInFresh()
        val thread = newThread(BEN, "Detail")
        val comment = newComment(CLEO, thread, "Top")
        val replies = (1..5).map { newComment(BEN, thread, "Reply $it", comment) }
        // Five rows: index 0 is the thread, 1 is the top comment, and 2 to 4 are replies 1 to 3,
        // which the drop(2) check matches by id.
        val a = open(thread, 5)
        assertEquals(replies.take(3), a.communityThreadsDetailModelList.drop(2).map { it.communityThreadComments!!.nCommunityThreadCommentId })

        // Row 4 holds the last visible reply; its show-more control loads the other two replies,
        // so the list grows from 5 to 7 and index 6 holds replies[4].
        a.row(4).findViewById<View>(R.id.ll_showmore).performClick()
        waitUntil { a.communityThreadsDetailModelList.size == 7 }
        assertEquals(replies[4], a.communityThreadsDetailModelList[6].communityThreadComments!!.nCommunityThreadCommentId)
    }

    @Test
    fun aMissingThreadWarnsAndLeavesNoErrorUnhandled() {
        signInFresh()
        val errors = mutableListOf<Throwable>()
        // Rx errors that no subscriber handles reach this global handler; collecting them lets the
        // test prove none escaped while the missing thread was loading.
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            Robolectric.buildActivity(CommunityDetailActivity::class.java,
                Intent(app, CommunityDetailActivity::class.java).putExtra("Community_thread_id", 999999)).setup()
            // The warning dialog must appear first, so the failed load has finished before the
            // errors are checked.
            shownDialog()
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // Reset in finally, so the collecting handler never carries into later tests, even
            // when an assertion fails.
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun commentWithGifShowsInTheThread() {
        signIn(CLEO, 3, "cleo")
        // The chosen gif is written into MiscConstants.DIRECTORY_COMMUNITY, so storage permissions
        // are granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val thread = newThread(BEN, "Comments")
        newComment(BEN, thread, "Parent")
        val a = open(thread, 2)

        a.findViewById<View>(R.id.tv_comment).performClick()
        val c = follow(a, CommunityCommentActivity::class.java)
        val gifs = c.findViewById<RecyclerView>(R.id.rv_gifItems)
        // The gif list fills asynchronously; the clicks below need it to have items.
        waitUntil { gifs.adapter!!.itemCount > 0 }
        c.findViewById<View>(R.id.iv_gif).performClick()
        waitUntil { c.findViewById<View>(R.id.ll_gifContainer).visibility == View.VISIBLE }
        // A manual measure and layout makes the list bind its item views, so
        // findViewHolderForAdapterPosition(0) returns a holder to click.
        gifs.measure(0, 0); gifs.layout(0, 0, 1000, 300)
        gifs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        c.findViewById<EditText>(R.id.et_commentText).setText("Look")
        // Waits until a non-empty .gif file exists, so the chosen gif is saved before tv_send is
        // pressed.
        waitUntil { File(MiscConstants.DIRECTORY_COMMUNITY).listFiles()!!.any { it.name.endsWith(".gif") && it.length() > 0 } }
        c.findViewById<View>(R.id.tv_send).performClick()
        waitUntil { c.isFinishing }
        giveResult(a, c)
        // The new comment sits at index 1, directly after the thread and ahead of the earlier
        // comment.
        val added = a.communityThreadsDetailModelList[1].communityThreadComments!!
        assertEquals("Look", added.sMessageBody)
        assertTrue(added.sMessageImageUrl!!.endsWith(".gif"))
    }

    @Test
    fun likesVoteFlagsAndBlocksInTheDetail() {
        signInFresh("fan")
        val poll = newPoll(CLEO, "Left or right")
        val ben = newComment(BEN, poll, "Mine")
        newComment(CLEO, poll, "Hers")
        // Three rows: the poll followed by its two comments.
        val a = open(poll, 3)
        val list = a.communityThreadsDetailModelList
        a.row(0).findViewById<View>(R.id.ll_likes).performClick()
        waitUntil { list[0].communityThread!!.nLikeCount == 1 }
        // The comment's position is found by id, because this test does not fix the order of the
        // two comments.
        val b = list.indexOfFirst { it.communityThreadComments?.nCommunityThreadCommentId == ben }
        a.row(b).findViewById<View>(R.id.ll_comment_likes).performClick()
        waitUntil { list[b].communityThreadComments!!.nLikeCount == 1 }
        a.row(0).findViewById<View>(R.id.iv_firstimage).performClick()
        // The signed-in user is the only voter, so the first image gets 100%.
        waitUntil { a.row(0).findViewById<TextView>(R.id.tv_firstimagepercent).text == "100%" }

        // Reports the comment first and the thread second. Option 0 of each more-options menu,
        // once confirmed, shows a thanks message that names what was reported.
        for ((row, more, what) in listOf(Triple(b, R.id.iv_commentmoreoption, "comment"), Triple(0, R.id.iv_moreoption, "thread"))) {
            a.row(row).findViewById<View>(more).performClick()
            menu(0)
            confirm()
            assertEquals("Thanks! We will review this $what.", dialogText())
            shownDialog().dismiss()
        }
        // Option 1 on the comment, once confirmed, removes that comment, so the list shrinks from
        // 3 rows to 2.
        a.row(b).findViewById<View>(R.id.iv_commentmoreoption).performClick()
        menu(1)
        confirm()
        waitUntil { list.size == 2 }
        shownDialog().dismiss()
        // Option 1 on the thread, once confirmed, finishes the whole screen.
        a.row(0).findViewById<View>(R.id.iv_moreoption).performClick()
        menu(1)
        confirm()
        waitUntil { a.isFinishing }
    }

    @Test
    fun photoReplyFromTheCameraAfterEmptyAndOfflineSends() {
        signIn(CLEO, 3, "cleo")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves when the
        // screen starts the camera.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        val thread = newThread(BEN, "Photos")
        val parent = newComment(BEN, thread, "Parent")
        val a = open(thread, 2)
        // Replying from row 1 targets the parent comment, so the sent reply carries its id as
        // sParentID.
        a.row(1).findViewById<View>(R.id.ll_comment_reply).performClick()
        val c = follow(a, CommunityCommentActivity::class.java)
        val shown = ShadowDialog.getLatestDialog()
        c.tap(R.id.tv_send)
        // Sending an empty comment opens no new dialog: the latest dialog is still the same
        // object.
        assertSame(shown, ShadowDialog.getLatestDialog())

        c.tap(R.id.iv_camera)
        c.tap(R.id.tv_camera)
        val cam = shadowOf(c).nextStartedActivityForResult.intent
        // Writes PNG bytes to cleo.png in the community directory before RESULT_OK is delivered,
        // so a photo exists when the screen handles the capture.
        File(MiscConstants.DIRECTORY_COMMUNITY, "cleo.png").writeBytes(PNG)
        shadowOf(c).receiveResult(cam, Activity.RESULT_OK, null)
        answerCrop(c)
        assertEquals(View.VISIBLE, c.findViewById<View>(R.id.iv_comment_image).visibility)

        val net = shadowOf(c.getSystemService(ConnectivityManager::class.java))
        val online = c.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network, sending shows the connection error and the comment screen stays
        // open.
        net.setActiveNetworkInfo(null)
        c.tap(R.id.tv_send)
        assertEquals(c.getString(R.string.internet_connection_error), dialogText())
        assertFalse(c.isFinishing)
        shownDialog().dismiss()
        net.setActiveNetworkInfo(online)
        c.tap(R.id.tv_send)
        waitUntil(30) { c.isFinishing }
        giveResult(a, c)
        // Index 2, right after its parent comment at index 1.
        val reply = a.communityThreadsDetailModelList[2].communityThreadComments!!
        assertEquals(parent, reply.sParentID)
        assertTrue(reply.sMessageImageUrl!!.endsWith(".png"))
    }
}
