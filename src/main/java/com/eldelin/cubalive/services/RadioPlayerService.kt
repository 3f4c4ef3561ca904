/*
 * Runs an internet radio stream as a started, unbound service that is driven only by intents.
 * onStartCommand dispatches on the action. A play request compares the incoming station with the
 * previous one, then starts, switches or stops. A status request re-announces the current state,
 * and a schedule request arms a sleep timer that stops the service. actionStart builds the player,
 * takes a Wi-Fi lock and goes foreground with a notification, while actionPause releases the
 * player but keeps its position for the next start. State changes go out as ACTION_STATUS
 * broadcasts carrying the station and its playing and buffering flags.
 */
package com.eldelin.cubalive.services

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.eldelin.cubalive.ACTION_GOTO_PLAYER
import com.eldelin.cubalive.MainActivity
import com.eldelin.cubalive.R
import com.eldelin.cubalive.database.DataRepository
import com.eldelin.cubalive.database.Emisora
import com.eldelin.cubalive.utils.getBitmapFromAssets
import com.eldelin.cubalive.utils.mediaControlChannel
import java.util.Timer
import java.util.TimerTask

/**
 * Registers itself as the player's listener in actionStart, so onPlayerStateChanged can turn
 * ExoPlayer states into status broadcasts.
 */
class RadioPlayerService : Service(), Player.EventListener {
        
    private var player: SimpleExoPlayer? = null
    /**
     * These three fields are saved by actionPause and applied by the next actionStart through
     * seekTo; actionChangeSource zeroes the position before starting.
     */
    private var playWhenReady: Boolean = true
    private var currentWindow: Int = 0
    private var playbackPosition: Long = 0
    private var emisora: Emisora? = null
    /**
     * Mirrors the last reported buffering state, so ACTION_STATUS can answer without querying the
     * player.
     */
    private var isBuffering = false

    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    private var wifiLock: WifiManager.WifiLock? = null

    companion object {
        const val TAG               = "RadioPlayer"

        const val ACTION_PLAY       = "com.eldelin.cubalive.PLAY"
        const val ACTION_PAUSE      = "com.eldelin.cubalive.PAUSE"
        const val ACTION_STOP       = "com.eldelin.cubalive.STOP"
        const val ACTION_SCHEDULE   = "com.eldelin.cubalive.SCHEDULE"
        const val ACTION_STATUS     = "com.eldelin.cubalive.STATUS"

        const val NOTIFICATION_ID   = 342
        const val ARG_EMISORA       = "ARG_EMISORA"
        const val ARG_SCHEDULE      = "ARG_SCHEDULE"
        const val ARG_IS_PLAYING    = "IS_PLAYING"
        const val ARG_IS_BUFFERING  = "IS_BUFFERING"

        const val WIFI_LOCK_TAG     = "WIFI_LOCK_TAG"
    }

    /**
     * Returning null makes the service start-only: clients send intents and listen for
     * ACTION_STATUS broadcasts.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart by the system passes no intent, so there is nothing to handle.
        intent ?: return Service.START_STICKY

        // A missing action maps to the empty string, which matches no branch and leaves the
        // service unchanged.
        when(intent.action ?: "") {
            ACTION_STOP     -> actionStop()
            ACTION_PAUSE    -> actionPause()
            ACTION_PLAY     -> {
                // The previous source is read before the extra overwrites emisora; an empty string
                // means nothing was playing yet.
                val lastSource = when(emisora?.source) {
                    null    -> ""
                    else    -> emisora!!.source
                }

                emisora = intent.getSerializableExtra(ARG_EMISORA) as Emisora?

                when {
                    emisora == null || emisora?.source.isNullOrEmpty()  -> actionStop()

                    lastSource == ""                                    -> actionStart()
                    lastSource != emisora?.source                       -> actionChangeSource()
                    // Reached only when the new source equals the previous one, and both remaining
                    // branches stop. A repeated play request for the same station therefore acts
                    // as a toggle, which the notification's stop button relies on.
                    player != null && player!!.isPlaying                -> actionStop()
                    player == null || !player!!.isPlaying               -> actionStop()
                }

            }

            ACTION_STATUS       -> {
                sendBroadcast(emisora, (player?.isPlaying ?: false), isBuffering)

                // A status query that started the service with no station would otherwise leave an
                // idle service running.
                if (emisora == null || emisora?.source.isNullOrEmpty()  ) {
                    stopSelf()
                }
            }

            ACTION_SCHEDULE     -> {
                // The extra selects quarter-hour steps: n gives (n + 1) × 15 minutes, so 0 is
                // 900000 ms and 3 is one hour. -1, which is also the default for a missing extra,
                // cancels the timer.
                when(intent.getIntExtra(ARG_SCHEDULE, -1)) {
                    -1          -> stopTimer()
                    else        -> resetTimer(
                        (intent.getIntExtra(ARG_SCHEDULE, -1) + 1).toLong() * 15 * 60 * 1000
                    )
                }

                if (emisora == null || emisora?.source.isNullOrEmpty() ) {
                    stopSelf()
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which then
        // delivers a null intent.
        return Service.START_STICKY
    }

    private fun actionStart() {
        Log.d("Player", "Playing ${emisora?.source}")

        // Created lazily; actionPause releases the player and nulls it, so each later start builds
        // a fresh one.
        if (player == null) {

            val trackSelector = DefaultTrackSelector(this)

            player = SimpleExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .build()
        }

        // Listeners hear "buffering" before prepare, since the stream needs time before
        // STATE_READY arrives.
        isBuffering = true
        sendBroadcast(emisora, true, true)

        val uri     = Uri.parse(emisora?.source)
        val source  = buildMediaSource(uri)

        player?.playWhenReady   = playWhenReady
        // prepare runs with resetPosition false, so this saved window and position survive
        // preparation.
        player?.seekTo(currentWindow, playbackPosition)
        player?.addListener(this)
        player?.prepare(source, false, false)

        //Create a persistent wifi lock
        val wMgr    = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The Wi-Fi lock keeps the radio on while streaming with the screen off. It is released in
        // onDestroy, or here when a new source replaces the old one.
        wifiLock?.release()
        wifiLock    = wMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_TAG)
        wifiLock?.acquire()

        // Runs once per actionStart, that is, for the first station and for each source change.
        updateRanking()

        showNotification()
    }

    private fun actionPause() {
        // Inside run the receiver is the player, so the unqualified names read the player's values
        // and the this@ qualifiers write the service fields.
        player?.run {
            playbackPosition    = currentPosition
            this@RadioPlayerService.currentWindow = currentWindowIndex
            this@RadioPlayerService.playWhenReady = playWhenReady
            // Removed before release so no callbacks arrive for the discarded player.
            removeListener(this@RadioPlayerService)
            release()
        }
        player = null
        isBuffering = false
        sendBroadcast(emisora, false, false)

    }

    private fun actionChangeSource() {
        actionPause()
        // The new station starts from its beginning, not at the old station's saved position.
        currentWindow = 0
        playbackPosition = 0
        actionStart()
    }

    /**
     * stopSelf leads to onDestroy, which does the release and the final broadcast.
     */
    private fun actionStop() {
        stopSelf()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // STATE_IDLE has no branch, so it sends no broadcast.
        when (playbackState) {
            Player.STATE_READY -> {
                isBuffering = false
                sendBroadcast(emisora, true, false)
            }
            Player.STATE_BUFFERING -> {
                isBuffering = true
                sendBroadcast(emisora, true, true)
            }
            Player.STATE_ENDED -> {
                isBuffering = false
                sendBroadcast(emisora, false, false)
            }
        }
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(this, getString(R.string.app_name) + " (Android) 1.1.7(117)")
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        // Wrapping the single source makes it window 0, matching the currentWindow that seekTo
        // uses after a source change.
        return ConcatenatingMediaSource(mediaSource)
    }

    private fun updateRanking() {
        DataRepository(this).run {
            // Inside both run blocks, the call with an argument resolves to the repository's
            // updateRanking with the station's id. Without a station, nothing is updated.
            emisora?.run { updateRanking(id) }
        }
    }

    /**
     * The final broadcast carries no station, so listeners clear their playing state.
     */
    override fun onDestroy() {
        actionPause()
        stopTimer()
        wifiLock?.release()
        sendBroadcast(null, false, false)
    }

    private fun sendBroadcast(emisora: Emisora?, isPlaying: Boolean, isBuffering: Boolean) {
        // The broadcast is implicit; the station travels as a Serializable extra and may be null.
        Intent(ACTION_STATUS).also { intent ->
            with(intent) {
                putExtra(ARG_EMISORA, emisora)
                putExtra(ARG_IS_PLAYING, isPlaying)
                putExtra(ARG_IS_BUFFERING, isBuffering)
            }
            sendBroadcast(intent)
        }
    }

    private fun showNotification() {
        //Open MainActivity onclick
        val openIntent = Intent(this, MainActivity::class.java)
        openIntent.action = ACTION_GOTO_PLAYER
        val pendingIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        //Build intent for stop button
        val intentStop  = Intent(this, RadioPlayerService::class.java)
        // The stop button sends a play request for the current station, which onStartCommand
        // treats as a repeat and stops on.
        intentStop.action = ACTION_PLAY
        intentStop.putExtra(ARG_EMISORA, emisora)
        // FLAG_CANCEL_CURRENT replaces the earlier pending intent, so the button carries the
        // station now playing.
        val pendingIntentStop   = PendingIntent.getService(this, 231, intentStop, PendingIntent.FLAG_CANCEL_CURRENT)
        val stopAction          = NotificationCompat.Action.Builder(R.drawable.ic_action_stop, resources.getString(R.string.stop), pendingIntentStop).build()

        // Android O and later require a notification channel, supplied here by
        // mediaControlChannel.
        val builder         = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(this, mediaControlChannel(this))
        } else {
            NotificationCompat.Builder(this)
        }

        // The large icon is loaded from assets by the station's icon name and scaled to 128 × 128
        // pixels; a missing name passes an empty path.
        builder.setContentTitle(emisora?.name)
            .setContentText(emisora?.slogan)
            .setSmallIcon(R.drawable.ic_playing_notification)
            .setLargeIcon(Bitmap.createScaledBitmap(getBitmapFromAssets(emisora?.icon ?: ""), 128, 128, false))
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .addAction(stopAction)

        startForeground(
            NOTIFICATION_ID,
            builder.build()
        )
    }

    private fun resetTimer(delay: Long) {
        // Cancelling first keeps at most one sleep timer pending.
        stopTimer()
        startTimer(delay)
    }

    private fun startTimer(delay: Long) {
        timer       = Timer()
        timerTask   = object : TimerTask() {
                        override fun run() {
                            // Runs on the Timer's background thread; stopping the service triggers
                            // onDestroy, which cancels this timer.
                            stopSelf()
                        }
                    }
        timer?.schedule(timerTask, delay)
    }

    private fun stopTimer() {
        // Cancelling discards the scheduled task, so a stopped timer never fires.
        timer?.cancel()
        timer = null
    }
}
