package com.valvolio.app.live

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.ValidateAudienceRequest
import com.valvolio.app.models.ValidateBroadcastRequest
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.utils.UserSessionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
class LiveSessionTest {
    private val pkg = "com.valvolio.app.ui.activities."

    @Before
    fun screensBuilt() = assumeTrue(runCatching { Class.forName(pkg + "LiveSessionAudienceActivity") }.isSuccess)

    private fun start(name: String, vararg extras: Pair<String, Serializable?>): Activity {
        val i = Intent().setClassName(UnlockedApplication.getInstance(), pkg + name)
        extras.forEach { i.putExtra(it.first, it.second) }
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(pkg + name) as Class<Activity>, i).setup().get()
    }

    private fun liveOf(p: UserProfile, broadcasterId: Int): LiveSessionModel? {
        val s = UserSessionUtils.getUserSession()
        return RetrofitClient.create().getLiveSession(p.sToken, p.nUserID, s.nPlatform, s.sDeviceID, s.sVersion).blockingFirst()
                .body()!!.liveSessionModelList.firstOrNull { it.nBroadcasterID == broadcasterId }
    }

    private fun chat(a: Activity, text: String) {
        val et = a.findViewById<EditText>(R.id.et_chat)
        et.setText(text)
        et.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun items(a: Activity) = a.findViewById<RecyclerView>(R.id.rv_livemessage).adapter!!.itemCount

    /** J28: gala goes live from the broadcaster screen HomeActivity opens; the session is on Main Stage. */
    private fun goLive(): Activity {
        val gala = signIn("seed-token-gala", 5)
        val s = UserSessionUtils.getUserSession()
        val model = RetrofitClient.create().validateBroadcast(gala.sToken, gala.nUserID, s.nPlatform, s.sDeviceID, s.sVersion,
                ValidateBroadcastRequest(gala.nUserID)).blockingFirst().body()!!.validateBroadcastModel
        val b = start("LiveSessionBroadcastActivity", "BroadCastModel" to model, "Categoryid" to 1, "NormalUser" to false)
        b.findViewById<View>(R.id.btn_startbroadcast).performClick()
        waitUntil { liveOf(gala, 5) != null }
        return b
    }

    private fun end(b: Activity) {
        b.findViewById<View>(R.id.iv_close).performClick()
        waitUntil { b.isFinishing && liveOf(signIn("seed-token-gala", 5), 5) == null }
    }

    @Test
    fun broadcasterGoesLiveAndEnds() {
        val b = goLive()
        assertTrue(liveOf(signIn("seed-token-gala", 5), 5)!!.sSendbirdToken!!.startsWith("sendbird_open_channel_"))
        end(b)
    }

    /** J24: a viewer joins the room, chats (earlier messages load), likes over the socket, and leaves. */
    @Test
    fun viewerWatchesChatsLikesAndLeaves() {
        val b = goLive()
        chat(b, "welcome")
        waitUntil { items(b) == 1 }
        val cleo = signIn("seed-token-cleo", 3)
        val live = liveOf(cleo, 5)!!
        val s = UserSessionUtils.getUserSession()
        val answer = RetrofitClient.create().validateAudienceApi(cleo.sToken, cleo.nUserID, s.nPlatform, s.sDeviceID, s.sVersion,
                ValidateAudienceRequest(cleo.nUserID, live.nBroadcasterID, live.nBroadcastSessionID)).blockingFirst()
        assertEquals(201, answer.code())
        live.sPhenixMemberSessionID = answer.body()!!.getAsJsonObject("data").get("phenix_member_session_id").asString
        val a = start("LiveSessionAudienceActivity", "Live_Video_Data" to live)
        waitUntil { items(a) == 1 }
        chat(a, "hi all")
        waitUntil { items(a) == 2 && items(b) == 2 }
        a.findViewById<View>(R.id.iv_like).performClick()
        waitUntil { a.findViewById<TextView>(R.id.tv_likecount).text == "1" }
        a.onBackPressed()
        waitUntil { a.isFinishing }
        end(b)
    }
}
