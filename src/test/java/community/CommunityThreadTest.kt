package com.valvolio.app.community

import android.Manifest
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.activities.CommunityCommentActivity
import com.valvolio.app.ui.activities.CommunityDetailActivity
import com.valvolio.app.utils.MiscConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J46 thread detail, J47 comments. */
@RunWith(RobolectricTestRunner::class)
class CommunityThreadTest {
    private val app get() = UnlockedApplication.getInstance()

    /** The thread screen as the global banner's deep link opens it. */
    private fun open(thread: Int, rows: Int): CommunityDetailActivity {
        val a = Robolectric.buildActivity(CommunityDetailActivity::class.java,
            Intent(app, CommunityDetailActivity::class.java).putExtra("Community_thread_id", thread)).setup().get()
        waitUntil { a.communityThreadsDetailModelList.size == rows }
        return a
    }

    private fun CommunityDetailActivity.row(i: Int): View {
        val rv = findViewById<RecyclerView>(R.id.rv_communityThreads)
        rv.scrollToPosition(i)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 6000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun deepLinkShowsCommentsRepliesAndMoreReplies() {
        signInFresh()
        val thread = newThread(BEN, "Detail")
        val comment = newComment(CLEO, thread, "Top")
        val replies = (1..5).map { newComment(BEN, thread, "Reply $it", comment) }
        val a = open(thread, 5)
        assertEquals(replies.take(3), a.communityThreadsDetailModelList.drop(2).map { it.communityThreadComments!!.nCommunityThreadCommentId })

        a.row(4).findViewById<View>(R.id.ll_showmore).performClick()
        waitUntil { a.communityThreadsDetailModelList.size == 7 }
        assertEquals(replies[4], a.communityThreadsDetailModelList[6].communityThreadComments!!.nCommunityThreadCommentId)
    }

    @Test
    fun commentWithGifShowsInTheThread() {
        signIn(CLEO, 3, "cleo")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val thread = newThread(BEN, "Comments")
        newComment(BEN, thread, "Parent")
        val a = open(thread, 2)

        a.findViewById<View>(R.id.tv_comment).performClick()
        val c = follow(a, CommunityCommentActivity::class.java)
        val gifs = c.findViewById<RecyclerView>(R.id.rv_gifItems)
        waitUntil { gifs.adapter!!.itemCount > 0 }
        c.findViewById<View>(R.id.iv_gif).performClick()
        waitUntil { c.findViewById<View>(R.id.ll_gifContainer).visibility == View.VISIBLE }
        gifs.measure(0, 0); gifs.layout(0, 0, 1000, 300)
        gifs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        c.findViewById<EditText>(R.id.et_commentText).setText("Look")
        waitUntil { File(MiscConstants.DIRECTORY_COMMUNITY).listFiles()!!.any { it.name.endsWith(".gif") && it.length() > 0 } }
        c.findViewById<View>(R.id.tv_send).performClick()
        waitUntil { c.isFinishing }
        giveResult(a, c)
        val added = a.communityThreadsDetailModelList[1].communityThreadComments!!
        assertEquals("Look", added.sMessageBody)
        assertTrue(added.sMessageImageUrl!!.endsWith(".gif"))
    }
}

