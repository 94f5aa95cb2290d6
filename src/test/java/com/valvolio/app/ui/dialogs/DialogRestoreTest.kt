/*
 * Shows each of eleven dialog fragments on a fresh HelpActivity, checks it is added, recreates the
 * activity and checks that no fragment with that tag is left. The list holds factories, so each
 * pass builds a new dialog with the data and listener it needs, and each host screen is taken down
 * before the next pass.
 */
package com.valvolio.app.ui.dialogs

import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import com.google.gson.Gson
import com.valvolio.app.models.BroadcastScheduleModel
import com.valvolio.app.models.EventDetailModel
import com.valvolio.app.models.FullSheduleModel
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.MultiStreamRequestModel
import com.valvolio.app.models.UpcomingBroadcastSessionModel
import com.valvolio.app.testing.startBackend
import com.valvolio.app.ui.activities.AlertActionResult
import com.valvolio.app.ui.activities.AlertDialogMessageListener
import com.valvolio.app.ui.activities.BroadcasterConnectionErrowDialog
import com.valvolio.app.ui.activities.HelpActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogRestoreTest {
    /**
     * Used by UpcomingShowsDialog and BroadcastScheduleDialog; the times here are JSON strings,
     * unlike the numbers given to FullSheduleModel.
     */
    private val SHOW = """{"username": "lia_live", "avatar_file_name": "avatar_red.png", "start_time": "1798761600000", "end_time": "1798765200000"}"""

    @Before
    fun setUp() {
        startBackend()
    }

    /**
     * The screen behind a dialog is made again (a rotation, or a return after the process was gone):
     * the framework makes the dialog without its data or listener, so it closes instead of crashing.
     */
    @Test
    fun aDialogUpWhenItsScreenIsMadeAgainCloses() {
        val gson = Gson()
        // Factories rather than instances, so a dialog is built only on the pass that shows it.
        val dialogs = listOf<() -> DialogFragment>(
                { MultiStreamRequestUserListDialog(emptyList(), object : MultiStreamRequestUserListDialog.PickedMultiStreamerUser {
                    override fun didPickedMultiStreamUser(multiStreamRequestModel: MultiStreamRequestModel) {}
                }) },
                { UpcomingShowsDialog(gson.fromJson(SHOW, UpcomingBroadcastSessionModel::class.java)) },
                { CategoriesDialog(emptyList(), object : CategoriesDialog.BroadcastCategories {
                    override fun categoryItemClick(categoryId: Int) {}
                }) },
                { BroadcastScheduleDialog(gson.fromJson(SHOW, BroadcastScheduleModel::class.java)) },
                { BioUnfollowDialog("lia", "", "", object : BioUnfollowDialog.UnfollowClickListener {
                    override fun unfollowClick() {}
                }) },
                { FollowUnfollowDialog(3, "lia", "", "", object : FollowUnfollowDialog.FollowUnfollowClickListener {
                    override fun followUnfollow(isFollowing: Boolean) {}
                }) },
                { FullScheduleDetailDialog(gson.fromJson("""{"panel_title": "Closing night", "panel_start": 1798761600000, "panel_end": 1798765200000}""", FullSheduleModel::class.java), null) },
                { EventTicketDialog(gson.fromJson("""{"event_id": 31, "event_title": "Summer Gala"}""", EventDetailModel::class.java), 0) {} },
                { AcceptTosDialog(object : AcceptTosDialog.AcceptTosClickListener {
                    override fun acceptTosClick() {}
                }) },
                { PaidStreamDialog(gson.fromJson("""{"broadcast_session_id": 12, "username": "lia_live", "avatar_file_name": "avatar_red.png"}""", LiveSessionModel::class.java)) {} },
                { BroadcasterConnectionErrowDialog("The stream failed.", "Error", object : AlertDialogMessageListener {
                    override fun onActionPress(result: AlertActionResult) {}
                }) })
        for (dialog in dialogs) {
            // HelpActivity, given the "url" extra as about:blank, is the host screen.
            val screen = Robolectric.buildActivity(HelpActivity::class.java,
                    Intent(RuntimeEnvironment.getApplication(), HelpActivity::class.java).putExtra("url", "about:blank")).setup()
            dialog().show(screen.get().supportFragmentManager, "shown")
            // show() commits a fragment transaction that runs later, so the looper is idled before
            // the fragment is looked up.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(screen.get().supportFragmentManager.findFragmentByTag("shown")!!.isAdded)
            // recreate destroys the screen and builds it again from its saved state, restoring the
            // dialog fragment with it.
            screen.recreate()
            shadowOf(Looper.getMainLooper()).idle()
            // Null for the tag means the restored dialog removed itself.
            assertNull(screen.get().supportFragmentManager.findFragmentByTag("shown"))
            // Takes the screen down so the next pass starts with its own.
            screen.pause().stop().destroy()
        }
    }
}
