package com.valvolio.app.community

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.google.gson.Gson
import com.valvolio.app.models.CommunityThread
import com.valvolio.app.models.CommunityThreadsDetailModel
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.activities.CommunityCommentActivity
import com.valvolio.app.ui.activities.CommunityDetailActivity
import com.valvolio.app.ui.activities.RegistrationActivity
import com.valvolio.app.utils.MiscConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** J46 thread detail, J47 comments and replies. */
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

    private fun CommunityDetailActivity.rowOf(comment: Int) =
        communityThreadsDetailModelList.indexOfFirst { it.communityThreadComments?.nCommunityThreadCommentId == comment }

    private fun CommunityDetailActivity.row(i: Int): View {
        val rv = findViewById<RecyclerView>(R.id.rv_communityThreads)
        rv.scrollToPosition(i)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 6000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun CommunityDetailActivity.menu(row: Int, button: Int, item: Int) {
        row(row).findViewById<View>(button).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        confirmDialog()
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
    fun likesVoteFlagAndBlockInAThread() {
        signInFresh()
        val thread = newPoll(BEN)
        val mine = newComment(CLEO, thread, "Nice")
        val gala = newComment("seed-token-gala", thread, "Hello")
        val a = open(thread, 3)
        val header = a.communityThreadsDetailModelList[0].communityThread!!

        a.row(0).findViewById<View>(R.id.ll_likes).performClick()
        waitUntil { header.nLikeCount == 1 && a.row(0).findViewById<TextView>(R.id.tv_likeCount).text == "1" }
        a.row(a.rowOf(mine)).findViewById<View>(R.id.ll_comment_likes).performClick()
        waitUntil { a.communityThreadsDetailModelList[a.rowOf(mine)].communityThreadComments!!.nLikeCount == 1 }

        a.row(0).findViewById<View>(R.id.iv_firstimage).performClick()
        waitUntil { a.row(0).findViewById<TextView>(R.id.tv_firstimagepercent).text == "100%" }
        assertEquals(1, header.poll!!.nVote)

        a.menu(a.rowOf(mine), R.id.iv_commentmoreoption, R.id.flagoption)
        assertEquals("Thanks! We will review this comment.", dialogText())
        a.menu(0, R.id.iv_moreoption, R.id.flagoption)
        assertEquals("Thanks! We will review this thread.", dialogText())
        a.menu(a.rowOf(gala), R.id.iv_commentmoreoption, R.id.blockoption)
        waitUntil { a.rowOf(gala) == -1 }
        assertTrue(dialogText().contains("is blocked"))
    }

    @Test
    fun commentWithGifAndPhotoReplyShowInTheThread() {
        signIn(CLEO, 3, "cleo")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val thread = newThread(BEN, "Comments")
        val parent = newComment(BEN, thread, "Parent")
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

        a.row(a.rowOf(parent)).findViewById<View>(R.id.ll_comment_reply).performClick()
        val r = follow(a, CommunityCommentActivity::class.java)
        pickCroppedPhoto(r)
        r.findViewById<View>(R.id.tv_send).performClick()
        waitUntil { r.isFinishing }
        giveResult(a, r)
        val reply: CommunityThreadsDetailModel = a.communityThreadsDetailModelList[a.rowOf(parent) + 1]
        assertTrue(reply.isChild && reply.communityThreadComments!!.sMessageImageUrl!!.startsWith("file:"))
    }

    /** Gallery pick, then the square crop, answered as the picker and android-crop would. */
    private fun pickCroppedPhoto(c: CommunityCommentActivity) {
        c.findViewById<View>(R.id.tv_gallery).performClick()
        val pick = shadowOf(c).nextStartedActivityForResult
        val photo = File(app.cacheDir, "pick.png").apply { writeBytes(PNG) }
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = shadowOf(c).nextStartedActivityForResult.intent
        val out = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(out.path!!).writeBytes(PNG)
        shadowOf(c).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(MediaStore.EXTRA_OUTPUT, out))
    }

    @Test
    fun emptyCommentNoNetworkRefusedUploadAndGuest() {
        signIn(CLEO, 3, "cleo")
        val gone = Gson().fromJson("""{"community_thread_id":999999}""", CommunityThread::class.java)
        val c = Robolectric.buildActivity(CommunityCommentActivity::class.java, Intent(app, CommunityCommentActivity::class.java)
            .putExtra("CommunityThread", gone).putExtra("CommunityOrReply", true)).setup().get()
        val send = c.findViewById<View>(R.id.tv_send)
        send.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(c.isFinishing)

        pickCroppedPhoto(c)
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        send.performClick()
        assertEquals(c.getString(R.string.internet_connection_error), dialogText())
        cm.setActiveNetworkInfo(network)
        ShadowDialog.reset()

        c.findViewById<EditText>(R.id.et_commentText).setText("Hi")
        send.performClick()
        assertEquals(c.getString(R.string.generic_unknownserver_error), dialogText())
        assertFalse(c.isFinishing)

        signInFresh(null)
        send.performClick()
        waitUntil { shadowOf(c).peekNextStartedActivity()?.component?.className == RegistrationActivity::class.java.name }
    }
}
