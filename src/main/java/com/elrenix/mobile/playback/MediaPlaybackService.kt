/*
 * Keeps a foreground media notification and a MediaSessionCompat in step with whichever player
 * control appContainer.activeControl currently holds. Commands flow in from session callbacks and
 * notification button intents and are forwarded to that control, while the control's state flow
 * drives the session state and notification rebuilds. stateKey holds a string of the displayed
 * fields so unchanged states are not reposted. isForeground records whether startForeground has
 * run, so a vanished control tears the service down. onStartCommand calls startForeground before
 * anything else, and stopPlayback clears the key, removes the notification and stops the service.
 */
package com.elrenix.mobile.playback

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.ui.main.MobileMainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging.AppLogger
import playback.PlaybackState
import playback.PlaybackStatus

class MediaPlaybackService : Service() {

    /**
     * Resolved lazily because application is not attached while property initializers run; every
     * transport call goes through its activeControl, whose value may be null.
     */
    private val appContainer by lazy {
        (application as ShowBoxApplication).ratingRepository
    }

    /**
     * Main.immediate keeps collection on the main thread with the session callbacks; SupervisorJob
     * keeps one failed child from cancelling the scope, and onDestroy cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private lateinit var mediaSession: MediaSessionCompat
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * True from the first startForeground until stopPlayback, so the collector tears down only a
     * service that actually went foreground.
     */
    private var isForeground = false
    /**
     * Key of the last shown state; null makes the next non-null state repost.
     */
    private var stateKey: String? = null

    /**
     * Forwards session transport commands from media buttons and external controllers to the
     * active control; each is a no-op while no control is active.
     */
    private val mediaCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() {
            appContainer.activeControl.value?.play()
        }

        override fun onPause() {
            appContainer.activeControl.value?.pause()
        }

        override fun onStop() {
            appContainer.activeControl.value?.stop()
            // Stop also ends the service instead of waiting for the control's state to change.
            stopPlayback()
        }

        override fun onSkipToNext() {
            appContainer.activeControl.value?.skipToNext()
        }

        override fun onSkipToPrevious() {
            appContainer.activeControl.value?.skipToPrevious()
        }

        override fun onSeekTo(pos: Long) {
            appContainer.activeControl.value?.seekTo(pos)
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun onCreate() {
        super.onCreate()
        createChannel()
        val session = MediaSessionCompat(this, "MediaPlaybackService").apply {
            // The no-argument Handler binds to the calling thread's looper, here the main thread,
            // so callbacks run where the collector does.
            setCallback(mediaCallback, Handler())
            isActive = true
        }
        mediaSession = session
        // Follow the state of whichever player control is currently active.
        appContainer.activeControl
            .flatMapLatest { control -> control?.state ?: flowOf(null) }
            .onEach { state ->
                if (state == null) {
                    // A null state comes from no control or a control emitting null; if the
                    // service never went foreground nothing is done and stateKey stays as is.
                    if (isForeground) {
                        stopPlayback()
                    }
                    return@onEach
                }
                // Fields outside the key can change without producing a new key, so such changes
                // cause no repost.
                val key = buildStateKey(state)
                // Reposts only when a displayed field changes, so repeated identical states do not
                // rebuild the notification or the session state.
                if (key != stateKey) {
                    stateKey = key
                    updateSessionState(state)
                    // Calling startForeground again with the same id replaces the visible
                    // notification.
                    startForegroundNotification(buildNotification(state))
                }
            }
            .launchIn(scope)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Reads the current state synchronously so startForeground runs at once, as
        // startForegroundService requires; a null state gives a generic notification without
        // actions.
        val state = appContainer.activeControl.value?.state?.value
        state?.let { updateSessionState(it) }
        startForegroundNotification(buildNotification(state))
        // Records the key just shown so the collector's emission of the same state does not
        // rebuild it.
        stateKey = state?.let { buildStateKey(it) }
        // Notification buttons arrive as the custom actions; anything else, including the plain
        // start from ServiceStarter or a null intent, goes to MediaButtonReceiver, which
        // dispatches media-button events to mediaCallback.
        when (intent?.action) {
            ACTION_NEXT -> appContainer.activeControl.value?.skipToNext()
            ACTION_PLAY -> appContainer.activeControl.value?.play()
            ACTION_PREV -> appContainer.activeControl.value?.skipToPrevious()
            ACTION_STOP -> appContainer.activeControl.value?.stop()
            ACTION_PAUSE -> appContainer.activeControl.value?.pause()
            else -> MediaButtonReceiver.handleIntent(mediaSession, intent)
        }
        // Checked after dispatch, so a start with nothing to control removes the notification it
        // just posted.
        if (appContainer.activeControl.value == null) {
            stopPlayback()
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * Runs when the app's task is removed from recents; playback stops along with the service.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        appContainer.activeControl.value?.stop()
        stopPlayback()
        super.onTaskRemoved(rootIntent)
    }

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        scope.cancel()
        releaseWakeLock()
        // Guards against onCreate having failed before the session was assigned.
        if (::mediaSession.isInitialized) {
            mediaSession.isActive = false
            mediaSession.release()
        }
        super.onDestroy()
    }

    private fun createChannel() {
        // Channels exist only on Android 8.0 and later; earlier versions ignore CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NotificationManager::class.java) ?: return
            // An existing channel is left untouched, so the user's changes to it persist.
            if (manager.getNotificationChannel(CHANNEL_ID) != null) return
            val name = getString(R.string.media_notification_channel_name)
            // Low importance with no sound, lights or vibration keeps track changes silent.
            val channel = NotificationChannel(
                CHANNEL_ID,
                name,
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = getString(R.string.media_notification_channel_desc)
                setShowBadge(false)
                enableLights(false)
                enableVibration(false)
                setSound(null, null)
            }
            manager.createNotificationChannel(channel)
        }
    }

    private fun startForegroundNotification(notification: Notification) {
        // From Android 10 the media playback foreground service type is passed explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(
                    NOTIFICATION_ID,
                    notification,
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                )
            } else {
                startForeground(
                    NOTIFICATION_ID,
                    notification,
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                )
            }
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        isForeground = true
    }

    private fun buildNotification(state: PlaybackState?): Notification {
        // With no state the title falls back to the app name and the subtitle to empty.
        val title = state?.mediaTitle ?: getString(R.string.app_name)
        val subtitle = state?.mediaSubtitle.orEmpty()
        // Tapping opens MobileMainActivity, reused by SINGLE_TOP when already on top; the
        // notification is ongoing unless paused, so a null state also makes it ongoing.
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_media)
            .setContentTitle(title)
            .setContentText(subtitle)
            .setContentIntent(
                PendingIntent.getActivity(
                    this,
                    0,
                    Intent(this, MobileMainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            .setOngoing(state?.playbackState != PlaybackStatus.PAUSED)

        state?.let {
            val showPrev = it.showPrevious
            if (showPrev) {
                builder.addAction(
                    R.drawable.ic_skip_previous,
                    getString(R.string.media_action_previous),
                    actionPendingIntent(ACTION_PREV)
                )
            }

            // Buffering counts as playing, so a buffering item shows Pause.
            val isPlaying = it.playbackState == PlaybackStatus.PLAYING ||
                it.playbackState == PlaybackStatus.BUFFERING

            if (isPlaying) {
                builder.addAction(
                    R.drawable.ic_pause,
                    getString(R.string.media_action_pause),
                    actionPendingIntent(ACTION_PAUSE)
                )
            } else {
                builder.addAction(
                    R.drawable.ic_play,
                    getString(R.string.media_action_play),
                    actionPendingIntent(ACTION_PLAY)
                )
            }

            if (it.showNext) {
                builder.addAction(
                    R.drawable.ic_skip_next,
                    getString(R.string.media_action_next),
                    actionPendingIntent(ACTION_NEXT)
                )
            }

            // Stop is always last; with both skips the order is previous, pause or play, next,
            // stop.
            builder.addAction(
                R.drawable.ic_stop,
                getString(R.string.media_action_stop),
                actionPendingIntent(ACTION_STOP)
            )

            // Compact view shows only the play/pause action, which follows "previous" when present.
            val compactIndexes = intArrayOf(
                if (showPrev) 1 else 0
            )

            // Linking the session token lets system media controls follow the session; with
            // showPrev true the compact index is 1, otherwise 0.
            builder.setStyle(
                MediaStyle()
                    .setMediaSession(mediaSession.sessionToken)
                    .setShowActionsInCompactView(*compactIndexes)
            )
        }

        return builder.build()
    }

    /**
     * The action's hash as request code gives each button its own PendingIntent; FLAG_IMMUTABLE is
     * mandatory when targeting Android 12+, and FLAG_UPDATE_CURRENT refreshes an existing one.
     */
    private fun actionPendingIntent(action: String): PendingIntent {
        val intent = Intent(this, MediaPlaybackService::class.java).setAction(action)
        return PendingIntent.getService(
            this,
            action.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Clearing stateKey makes any later state repost; STOP_FOREGROUND_REMOVE also dismisses the
     * notification before stopSelf ends the service.
     */
    private fun stopPlayback() {
        releaseWakeLock()
        stateKey = null
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        isForeground = false
        stopSelf()
    }

    /**
     * Releases only a held lock, logs instead of throwing on failure, and always clears the
     * reference.
     */
    private fun releaseWakeLock() {
        try {
            wakeLock?.takeIf { it.isHeld }?.release()
        } catch (e: Exception) {
            AppLogger.warn(e, "MediaPlaybackService: wakelock release failed")
        }
        wakeLock = null
    }

    private fun updateSessionState(state: PlaybackState) {
        // Any status other than the three listed maps to STATE_STOPPED.
        val sessionState = when (state.playbackState) {
            PlaybackStatus.PLAYING -> PlaybackStateCompat.STATE_PLAYING
            PlaybackStatus.BUFFERING -> PlaybackStateCompat.STATE_BUFFERING
            PlaybackStatus.PAUSED -> PlaybackStateCompat.STATE_PAUSED
            else -> PlaybackStateCompat.STATE_STOPPED
        }
        // Play, pause, stop and seek are always advertised, skips only when the matching button
        // shows; PAUSED with showNext true gives STATE_PAUSED plus SKIP_TO_NEXT but no
        // SKIP_TO_PREVIOUS.
        var actions = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
            PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or
            PlaybackStateCompat.ACTION_SEEK_TO
        if (state.showNext) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        if (state.showPrevious) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        // Position is reported as unknown with speed 1, so controllers get no progress from this
        // state.
        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(sessionState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build()
        )
    }

    companion object {
        private const val CHANNEL_ID = "playback"
        private const val NOTIFICATION_ID = 23311
        private const val ACTION_PLAY = "com.elrenix.mobile.media.PLAY"
        private const val ACTION_PAUSE = "com.elrenix.mobile.media.PAUSE"
        private const val ACTION_STOP = "com.elrenix.mobile.media.STOP"
        private const val ACTION_NEXT = "com.elrenix.mobile.media.NEXT"
        private const val ACTION_PREV = "com.elrenix.mobile.media.PREV"

        /**
         * Joins the displayed fields with '|', e.g. "Title|Sub|PLAYING|src|true|false", and a null
         * title becomes "null"; equal keys mean no update is needed.
         */
        private fun buildStateKey(state: PlaybackState): String =
            listOf(
                state.mediaTitle,
                state.mediaSubtitle,
                state.playbackState,
                state.source,
                state.showNext,
                state.showPrevious
            ).joinToString("|")
    }

    /**
     * The immediate startForeground in onStartCommand meets the deadline that
     * startForegroundService imposes.
     */
    object ServiceStarter {
        /**
         * Starts the playback service as a foreground service.
         */
        fun start(application: Application) {
            ContextCompat.startForegroundService(
                application,
                Intent(application, MediaPlaybackService::class.java)
            )
        }
    }
}
