/*
 * Plays one station from start to stop. The emisoras row with id 2 is pointed by SQL at a
 * MockWebServer that serves generated WAV audio. The test then follows the PlayerViewModel's
 * player LiveData, the stored ranking, the notification, the sleep-timer dialog and the
 * start-screen bar, until the notification's stop action ends playback. ServiceHost.deliver
 * follows each step that starts the service. The server starts in setUp and shuts down in
 * tearDown, after resetAppData.
 */
package com.eldelin.cubalive

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.eldelin.cubalive.database.DataRepository
import com.eldelin.cubalive.fragments.StartFragment
import com.eldelin.cubalive.models.PlayerContainer
import com.eldelin.cubalive.models.PlayerViewModel
import com.eldelin.cubalive.services.RadioPlayerService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    /** Thirty seconds of a 440 Hz tone as 8 kHz 16-bit mono WAV. */
    private fun wav(): Buffer {
        // 240000 samples of 2 bytes make a 480000-byte data chunk, so the buffer is 480044 bytes,
        // and the RIFF size field is that total minus 8, which is 36 + data.
        val samples = 8000 * 30
        return Buffer().write(ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + samples * 2); put("WAVEfmt ".toByteArray())
            // The fmt fields in order: chunk size 16, PCM format 1, one channel, 8000 Hz, byte
            // rate 8000 × 2 = 16000, block align 2 and 16 bits per sample.
            putInt(16); putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(samples * 2)
            // An amplitude of 8000 stays well inside the 16-bit range of ±32767.
            repeat(samples) { putShort((Math.sin(it * 2 * Math.PI * 440 / 8000) * 8000).toInt().toShort()) }
        }.array())
    }

    @Before
    fun setUp() {
        // MockWebServer answers in queue order, so up to three requests get the WAV body.
        repeat(3) { server.enqueue(MockResponse().setHeader("Content-Type", "audio/wav").setBody(wav())) }
        server.start()
    }

    @After
    fun tearDown() {
        resetAppData()
        server.shutdown()
    }

    @Test
    fun thePlayButtonPlaysTheStation() {
        val main = launchApp().get()
        ServiceHost.deliver()
        // Id 2 is the station that openNacionalStation(0) opens below, as the asserted name Radio
        // Rebelde and its ranking check show.
        DataRepository(app).db.openHelper.writableDatabase
            .execSQL("UPDATE emisoras SET urlStream = ? WHERE id = 2", arrayOf(server.url("/rebelde").toString()))
        main.openNacionalStation(0)

        val player = ViewModelProviders.of(main).get(PlayerViewModel::class.java).player
        val states = mutableListOf<PlayerContainer>()
        // observeForever records every emitted state without a lifecycle owner, so the list keeps
        // the loading and playing states in order.
        player.observeForever { states += it }
        // The sleep timer answers only for the playing station.
        main.shownList().row(0).findViewById<View>(R.id.schedule_layout).performClick()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        main.shownList().row(0).findViewById<ImageView>(R.id.icon_play_pause).performClick()
        ServiceHost.deliver()
        // Loading first, then playing once ExoPlayer is ready (the short stream may end soon after).
        waitUntil { states.any { it.isPlaying == true && it.isBuffering == false } }
        val station = states.first { it.emisora != null }
        assertEquals("Radio Rebelde", station.emisora!!.name)
        // The first state that carries a station must equal a container built with both flags
        // true, which is the loading step.
        assertEquals(PlayerContainer(station.emisora, true, true), station)

        // Playing counts toward the station's stored ranking, which must reach 1.
        waitUntil { DataRepository(app).emisorasDao.getPersistData().single { it.id == 2 }.ranking == 1 }
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotification(RadioPlayerService.NOTIFICATION_ID)
        assertEquals("Radio Rebelde", shadowOf(notification).contentTitle)
        val header = main.shownList().row(0).findViewById<ImageView>(R.id.icon_play_pause)
        // While the station plays, the row's play button shows the stop drawable.
        assertEquals(R.drawable.detener_w, shadowOf(header.drawable).createdFromResId)
        main.shownList().row(0).findViewById<View>(R.id.schedule_layout).performClick()
        // Item 1 of the sleep-timer dialog must start the service with ACTION_SCHEDULE and
        // ARG_SCHEDULE 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(1)
        val schedule = shadowOf(app).peekNextStartedService()
        assertEquals(listOf(RadioPlayerService.ACTION_SCHEDULE, 1),
            listOf(schedule.action, schedule.getIntExtra(RadioPlayerService.ARG_SCHEDULE, -1)))
        ServiceHost.deliver()

        // The interstitial countdown, 3, 2, 1, starts three seconds after the play request.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS)
        (1..4).forEach {
            // Toasts ending in 1, 2 and 3 must have shown and none ending in 4, so the countdown
            // starts at 3.
            assertEquals(it < 4, ShadowToast.showedToast(main.getString(R.string.show_admob_in) + " $it"))
        }

        // Back on the start screen, the player bar shows the station.
        main.onBackPressed()
        // A second Back is needed to reach StartFragment, and its view must exist before the bar
        // is read.
        main.onBackPressed()
        waitUntil { main.shown is StartFragment && main.shown!!.view != null }
        val bar = main.findViewById<TextView>(R.id.title)
        assertEquals("Radio Rebelde", bar.text.toString())

        // The notification's stop action stops the service and clears the bar.
        notification.actions[0].actionIntent.send()
        ServiceHost.deliver()
        // After the stop action, ServiceHost holds no running service.
        assertNull(ServiceHost.service)
        // The player LiveData must drop its station before the bar falls back to the
        // select_channel text.
        waitUntil { player.value?.emisora == null }
        assertEquals(main.getString(R.string.select_channel), bar.text.toString())
    }
}
