/*
 * Tests RadioPlayerService directly through a Robolectric ServiceController. The helper send
 * builds a start intent with an action and optional station and schedule extras. The helper
 * lastStatus reads the newest broadcast's station name and its playing and buffering flags. The
 * helper field reads private members such as player, wifiLock, timer and timerTask by reflection.
 * Stream addresses point at the local host. The last test instead launches MainActivity and checks
 * how it reacts to the service's status answers. tearDown wraps destroy in runCatching because
 * some tests have already destroyed the service.
 */
package com.eldelin.cubalive

import android.app.Service
import android.content.Intent
import android.net.wifi.WifiManager
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import com.eldelin.cubalive.database.Emisora
import com.eldelin.cubalive.fragments.PlayerFragment
import com.eldelin.cubalive.services.RadioPlayerService
import com.eldelin.cubalive.services.RadioPlayerService.Companion.ACTION_PLAY
import com.eldelin.cubalive.services.RadioPlayerService.Companion.ACTION_SCHEDULE
import com.eldelin.cubalive.services.RadioPlayerService.Companion.ACTION_STATUS
import com.eldelin.cubalive.services.RadioPlayerService.Companion.ARG_EMISORA
import com.eldelin.cubalive.services.RadioPlayerService.Companion.ARG_IS_BUFFERING
import com.eldelin.cubalive.services.RadioPlayerService.Companion.ARG_IS_PLAYING
import com.eldelin.cubalive.services.RadioPlayerService.Companion.ARG_SCHEDULE
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Timer
import java.util.TimerTask

@RunWith(RobolectricTestRunner::class)
class PlayerServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly created
     * service.
     */
    private val service = Robolectric.buildService(RadioPlayerService::class.java).create()

    @After
    fun tearDown() {
        runCatching { service.destroy() }
        resetAppData()
    }

    /**
     * Only the id, the display name and the stream source vary; the other arguments are fixed.
     */
    private fun station(id: Int, source: String) =
        Emisora(id, "Station $id", source, null, "Slogan $id", null, null, 1, 0.0, 0, 0)

    private fun send(action: String, emisora: Emisora? = null, schedule: Int? = null) {
        val intent = Intent(app, RadioPlayerService::class.java).setAction(action).putExtra(ARG_EMISORA, emisora)
        schedule?.let { intent.putExtra(ARG_SCHEDULE, it) }
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        service.withIntent(intent).startCommand(0, 1)
    }

    /**
     * True once the service has called stopSelf, as its shadow records it.
     */
    private val stopped get() = shadowOf(service.get()).isStoppedBySelf

    private fun lastStatus(): Triple<String?, Boolean, Boolean> = shadowOf(app).broadcastIntents.last().let {
        Triple((it.getSerializableExtra(ARG_EMISORA) as Emisora?)?.name,
            it.getBooleanExtra(ARG_IS_PLAYING, false), it.getBooleanExtra(ARG_IS_BUFFERING, false))
    }

    /**
     * The cast is unchecked, so a wrong T fails where the value is used rather than here.
     */
    private fun <T> field(name: String): T = RadioPlayerService::class.java.getDeclaredField(name)
        .apply { isAccessible = true }.get(service.get()) as T

    @Test
    fun playRequestsStartStopAndChangeTheSource() {
        send(ACTION_PLAY, station(1, "http://127.0.0.1:9/one"))
        // A play request broadcasts the station with both flags true at once, and the foreground
        // notification takes the station's name.
        assertEquals(Triple("Station 1", true, true), lastStatus())
        assertEquals("Station 1", shadowOf(shadowOf(service.get()).lastForegroundNotification).contentTitle)
        val first = field<Any>("player")
        val firstLock = field<WifiManager.WifiLock>("wifiLock")

        send(ACTION_PLAY, station(2, "http://127.0.0.1:9/two"))
        assertFalse(stopped)
        // A different station replaces the player instance and the wifi lock instead of stopping
        // the service: the old lock is released and the new one is held.
        assertNotSame(first, field<Any>("player"))
        assertFalse(firstLock.isHeld)
        assertTrue(field<WifiManager.WifiLock>("wifiLock").isHeld)
        assertEquals(Triple("Station 2", true, true), lastStatus())

        send(ACTION_PLAY, station(2, "http://127.0.0.1:9/two"))
        // Repeating the request for the station that is already playing stops the service, so play
        // acts as a toggle.
        assertTrue(stopped)
    }

    @Test
    fun aStickyRestartWithoutIntentLeavesTheServiceIdle() {
        val restarted: Service = service.get() // as the system sees it, with a nullable intent
        // Calling through the Service type lets a null intent through, and the service must still
        // return START_STICKY.
        assertEquals(Service.START_STICKY, restarted.onStartCommand(null, 0, 1))
    }

    @Test
    fun aStationWithoutSourceStopsTheService() {
        send(ACTION_PLAY, station(1, ""))
        assertTrue(stopped)
        service.destroy()
        // After destroy, the last broadcast reports no station and both flags false.
        assertEquals(Triple(null, false, false), lastStatus())
    }

    @Test
    fun statusReportsTheStationAndStopsAnIdleService() {
        send(ACTION_PLAY, station(1, "http://127.0.0.1:9/one"))
        send(ACTION_STATUS)
        assertEquals("Station 1", lastStatus().first)
        assertFalse(stopped)

        val idle = Robolectric.buildService(RadioPlayerService::class.java).create()
        // A status request to a service that plays nothing answers with an empty status and stops
        // itself.
        idle.withIntent(Intent(ACTION_STATUS)).startCommand(0, 1)
        assertEquals(Triple(null, false, false), lastStatus())
        assertTrue(shadowOf(idle.get()).isStoppedBySelf)
    }

    @Test
    fun theSleepTimerStopsAfterTheChosenQuarterHours() {
        send(ACTION_PLAY, station(1, "http://127.0.0.1:9/one"))
        val before = System.currentTimeMillis()
        send(ACTION_SCHEDULE, schedule = 1)
        val firstTimer = field<Timer>("timer")
        // Schedule n sets the stop n+1 quarter hours ahead: 1 gives 30 minutes, and 0 below gives
        // 15. The one-second delta covers the time between before and the scheduling.
        assertEquals(30 * 60 * 1000L, field<TimerTask>("timerTask").scheduledExecutionTime() - before, 1000.0)

        send(ACTION_SCHEDULE, schedule = 0)
        assertEquals(15 * 60 * 1000L, field<TimerTask>("timerTask").scheduledExecutionTime() - before, 1000.0)
        // Scheduling on the first Timer must now fail, which shows that a new schedule cancels the
        // old timer instead of adding a second one.
        assertTrue(runCatching { firstTimer.schedule(object : TimerTask() { override fun run() {} }, 1) }.isFailure)

        // Running the task directly, without waiting for the timer, must stop the service.
        field<TimerTask>("timerTask").run()
        assertTrue(stopped)
    }

    /**
     * Compares the longs as doubles so that JUnit's delta overload applies.
     */
    private fun assertEquals(expected: Long, actual: Long, delta: Double) =
        org.junit.Assert.assertEquals(expected.toDouble(), actual.toDouble(), delta)

    @Test
    fun theNotificationOpensThePlayerOnceForThePlayingStation() {
        // The controller's own service is destroyed, so only the one started through the app
        // context plays.
        service.destroy()
        val controller = launchApp()
        val main = controller.get()
        val playing = station(2, "http://127.0.0.1:9/two")
        app.startService(Intent(app, RadioPlayerService::class.java).setAction(ACTION_PLAY).putExtra(ARG_EMISORA, playing))
        ServiceHost.deliver()
        shadowOf(Looper.getMainLooper()).idle()
        // Counts back-stack entries named as the player fragment, to show that the player is never
        // pushed twice.
        fun playerEntries() = (0 until main.supportFragmentManager.backStackEntryCount)
            .count { main.supportFragmentManager.getBackStackEntryAt(it).name == PlayerFragment.FRAGMENT_PLAYER }

        // Tapping the notification: the service's answer to the status request opens the player.
        controller.newIntent(Intent(app, MainActivity::class.java).setAction(ACTION_GOTO_PLAYER))
        ServiceHost.deliver()
        waitUntil { main.shown is PlayerFragment }
        assertEquals(1, playerEntries())

        // The icon in the toolbar animates while the station plays without buffering.
        app.sendBroadcast(Intent(ACTION_STATUS).putExtra(ARG_EMISORA, playing).putExtra(ARG_IS_PLAYING, true))
        shadowOf(Looper.getMainLooper()).idle()
        val icon = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_playing).icon
        // The animation runs after a status broadcast with isPlaying true; the buffering extra is
        // absent, so it reads false.
        assertTrue((icon as AnimationDrawable).isRunning)

        // One-shot: later broadcasts do not open it again, and a new tap keeps a single entry.
        app.startService(Intent(app, RadioPlayerService::class.java).setAction(ACTION_STATUS))
        ServiceHost.deliver()
        shadowOf(Looper.getMainLooper()).idle()
        // The count stays at 2 after both the status answer and the second tap.
        assertEquals(2, main.supportFragmentManager.backStackEntryCount)
        controller.newIntent(Intent(app, MainActivity::class.java).setAction(ACTION_GOTO_PLAYER))
        ServiceHost.deliver()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, main.supportFragmentManager.backStackEntryCount)
        assertEquals(1, playerEntries())
    }
}
