/*
 * Checks under Robolectric that DashDrmPlayerFactory and PlayerRenderDevice can play a small local
 * DASH manifest. The first test reaches the ready state with and without a license attribute. The
 * second drives prepare, play, stop and release, and follows the statuses the listener records.
 * Each step waits with waitUntil for its condition.
 */
package com.brameren.media.android.exoplayer2

import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import com.brameren.media.IRenderDeviceListener
import com.brameren.media.RenderDevicePlaybackStatus
import com.brameren.media.RenderDevicePlaybackStatus.PLAYING
import com.brameren.media.RenderDevicePlaybackStatus.READY
import com.brameren.media.android.exoplayer2.dashdrm.DashDrmPlayerFactory
import com.google.android.exoplayer2.Player
import com.valvolio.app.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlayerRenderDeviceTest {

    /**
     * Writes a one-period manifest, whose ContentProtection element carries the given attribute
     * text, to a temp .mpd file deleted at JVM exit, and returns the file's URI.
     */
    private fun manifest(license: String) = File.createTempFile("stream", ".mpd").apply {
        writeText("<MPD><Period><AdaptationSet><ContentProtection $license/></AdaptationSet></Period></MPD>")
        deleteOnExit()
    }.toURI().toString()

    @Test
    fun dashFactoryMakesAPreparedPlayerWithAndWithoutDrm() {
        val context = Robolectric.buildActivity(android.app.Activity::class.java).get()
        // The empty string gives a manifest with no license attribute. The second manifest carries
        // a percent-encoded license server URL on this machine.
        for (url in listOf(manifest(""), manifest("widevineLicenseServerUrl=\"http%3A%2F%2F127.0.0.1%3A8090%2Flicense\""))) {
            val player = DashDrmPlayerFactory(context, url, "test").createPlayer(Handler(Looper.getMainLooper()), EventLogger())
            waitUntil { player.playbackState == Player.STATE_READY }
            // Each player is released once ready, so the second iteration does not run beside the
            // first.
            player.release()
        }
    }

    @Test
    fun renderDeviceReportsPlayingAndStoppedThenReleases() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val statuses = mutableListOf<RenderDevicePlaybackStatus>()
        val device = PlayerRenderDevice(DashDrmPlayerFactory(activity, manifest(""), "test"), SurfaceView(activity).holder,
            object : IRenderDeviceListener {
                override fun onPlaybackStatusChanged(status: RenderDevicePlaybackStatus) { statuses.add(status) }
                override fun onPermanentFailure(error: Exception) { throw error }
            })
        device.prepare()
        device.play()
        waitUntil { PLAYING in statuses }
        device.stop()
        // After stop, the last status reported must be READY.
        waitUntil { statuses.last() == READY }
        device.release()
        // This condition is already true, so the wait only gives the release a turn. The last
        // recorded status must still be READY after release.
        waitUntil { true }
        assertEquals(READY, statuses.last())
    }
}
