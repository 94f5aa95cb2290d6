package com.valvolio.app.live

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.provider.CalendarContract
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.view.View.MeasureSpec
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.models.BlockUserRequest
import com.valvolio.app.models.FollowDetailsRequest
import com.valvolio.app.models.GetBlockedUserRequest
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.UnBlockUserRequest
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.activities.HomeActivity
import com.valvolio.app.ui.activities.LiveSessionAudienceActivity
import com.valvolio.app.ui.adapters.LiveSessionRecyclerAdapter
import com.valvolio.app.ui.adapters.MainStageLiveSessionRecyclerAdapter
import com.valvolio.app.ui.dialogs.UpcomingShowsDialog
import com.valvolio.app.utils.UserSessionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WatchLiveTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val api get() = RetrofitClient.create()

    /** Home signed in as [token]'s user, and Main Stage's [list] once it has rows. */
    private fun mainStage(token: String, id: Int, list: Int = R.id.rl_livesession): Pair<HomeActivity, RecyclerView> {
        signIn(token, id)
        val a = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tag = HomeActivity.FragmentOpen.Home.getFragment()
        var rv: RecyclerView? = null
        waitUntil { rv = a.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById(list); (rv?.adapter?.itemCount ?: 0) > 0 }
        return a to rv!!
    }

    private fun tap(rv: RecyclerView, pick: (RecyclerView.ViewHolder) -> Boolean) {
        rv.measure(MeasureSpec.makeMeasureSpec(6000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 6000, 6000)
        (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!! }.first(pick).itemView.performClick()
    }

    /** Taps [broadcaster]'s live row on Main Stage and returns what the app starts then. */
    private fun tapLive(token: String, id: Int, broadcaster: Int): Pair<HomeActivity, Intent> {
        val (a, rv) = mainStage(token, id)
        tap(rv) { (it as MainStageLiveSessionRecyclerAdapter.ViewHolder).liveSessionModel?.nBroadcasterID == broadcaster }
        var i: Intent? = null
        waitUntil { i = shadowOf(app).nextStartedActivity; i != null }
        return a to i!!
    }

    /** The audience screen opened from Main Stage, once it is in the chat. */
    private fun watch(token: String, id: Int, broadcaster: Int): LiveSessionAudienceActivity {
        val a = Robolectric.buildActivity(LiveSessionAudienceActivity::class.java, tapLive(token, id, broadcaster).second).setup().get()
        waitUntil { a.openChannel != null && a.findViewById<TextView>(R.id.tv_likecount).text.isNotEmpty() }
        return a
    }

    private fun dialog(text: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .lastOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.contains(text) == true }

    private fun press(text: String) {
        waitUntil { dialog(text) != null }
        dialog(text)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun messages(a: LiveSessionAudienceActivity) = a.findViewById<RecyclerView>(R.id.rv_livemessage)

    private fun chat(a: LiveSessionAudienceActivity, text: String) =
            a.findViewById<EditText>(R.id.et_chat).run { setText(text); onEditorAction(EditorInfo.IME_ACTION_DONE) }

    private fun <T> call(token: String, id: Int, f: (String, Int, Int, String, String) -> T): T {
        val s = UserSessionUtils.getUserSession()
        return f(token, id, s.nPlatform, s.sDeviceID, s.sVersion)
    }

    /** J22: an upcoming show from Main Stage: follow its broadcaster, then add it to the calendar. */
    @Test
    fun upcomingShowFollowsAndAddsToCalendar() {
        val (a, rv) = mainStage("seed-token-cleo", 3, R.id.rl_upcomingsession)
        tap(rv) { (it as LiveSessionRecyclerAdapter.ViewHolder).liveAndUpcomingSessionModel?.upcomingBroadcastSessionModel?.nBroadcasterId == 7 }
        waitUntil { a.supportFragmentManager.findFragmentByTag("upcomingShows") != null }
        val d = (a.supportFragmentManager.findFragmentByTag("upcomingShows") as UpcomingShowsDialog).dialog!!
        d.findViewById<View>(R.id.tv_follow).performClick()
        val follows = { call("seed-token-cleo", 3) { t, i, p, dv, v -> api.followDetails(t, i, p, dv, v, FollowDetailsRequest(i)).blockingFirst().body()!!
                .followerDetailModelList.any { it.nBroadcasterID == 7 } } }
        waitUntil { follows() }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        shadowOf(a.contentResolver).setCursor(CalendarContract.Calendars.CONTENT_URI, object : BaseCursor() {
            var rows = 1
            override fun moveToNext() = rows-- > 0
            override fun getLong(c: Int) = 9L
            override fun getString(c: Int) = CalendarContract.Calendars.CAL_ACCESS_OWNER.toString()
        })
        d.findViewById<View>(R.id.ll_addCalendar).performClick()
        val event = shadowOf(a.contentResolver).insertStatements.first { it.uri == CalendarContract.Events.CONTENT_URI }.contentValues
        assertEquals("Lia unplugged", event.getAsString(CalendarContract.Events.TITLE))
        assertEquals(9L, event.getAsLong(CalendarContract.Events.CALENDAR_ID))
        d.findViewById<View>(R.id.tv_unFollow).performClick()
        waitUntil { !follows() }
    }
}
