package app.tasks

import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import app.audio.PlaybackController
import app.audio.PlayerFragment
import app.audio.RendererEventTask
import app.audio.RendererHolder
import bandwidth.NetworkTypeListener
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.SplashActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.utils.ParentalControl
import com.example.unitv.utils.RemoteTextManager
import com.example.unitv.utils.SessionState
import fonts.FontLoader
import listeners.FragmentHolder
import media.MediaItemHolder
import player.CompositeTimeline
import player.ErrorEvent
import player.EventRegistry
import player.MessageDeliveryException
import player.PlaybackUpdate
import player.PlayerCallbacks
import player.PlayerEventHolder
import player.PlayerImpl
import player.PlayerMessageHolder
import player.StateEvent
import playlist.MediaSourcePreparer
import profiling.DelayedInstallTask
import profiling.MainHandlerFactory
import seeking.EmptyTimeline
import seeking.TimelineSnapshot
import serial.ReleasableLock
import services.SystemServices
import source.MediaSourceHolder
import source.PeriodId
import source.ShuffledTimeline
import surface.VideoTextureHolder
import app.ui2.ChannelGuideFragment
import app.ui2.ContentMode
import app.ui2.FocusScrollRunnable
import app.ui2.NetflixFragment
import java.util.Arrays
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A single Runnable that dispatches on type. The target and payload are cast to whatever each case
 * expects, so a mismatched pair throws ClassCastException when run, not when built.
 */
class DispatchTask(
    @JvmField val type: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (type) {

            // ── 0 · network type change ──────────────────────────────────────
            0 -> {
                val networkType = (target as NetworkTypeMonitor).currentNetworkType()
                (payload as NetworkTypeListener).onNetworkTypeChanged(networkType)
            }

            // ── 1 · playback info update ─────────────────────────────────────
            1 -> {
                val info = payload as PlaybackUpdate
                (target as PlayerImpl).let { p ->
                    p.pendingOperationCount -= info.completedOperations
                    if (info.hasSeek) {
                        p.pendingSeekPosition = info.seekPosition
                        p.hasPendingSeek      = true
                    }
                    if (info.hasPlayWhenReadyReason) {
                        p.pendingPlayWhenReadyReason = info.playWhenReadyReason
                    }
                    // The update is applied only once every pending operation is acknowledged.
                    // Earlier updates only accumulate the seek position and play-when-ready reason
                    // in the player.
                    if (p.pendingOperationCount == 0) {
                        val newTimeline = info.periodHolder.timeline
                        // When the timeline goes from non-empty to empty, the masked window index
                        // and position reset to -1 and 0.
                        if (!p.playbackInfo.timeline.isEmpty() && newTimeline.isEmpty()) {
                            p.maskedWindowIndex       = -1
                            p.maskedWindowPositionMs  = 0L
                        }
                        if (!newTimeline.isEmpty()) {
                            val timelines = Arrays.asList(
                                *(newTimeline as CompositeTimeline).timelines)
                            // Component timelines are matched to queue entries by index, so both
                            // lists must have the same length.
                            Diagnostics.checkState(timelines.size == p.mediaPeriodQueue.size)
                            for (i in timelines.indices) {
                                p.mediaPeriodQueue[i].timeline = timelines[i]
                            }
                        }
                        var positionDiscontinuity = false
                        var positionDiscontinuityPositionUs = TIME_UNSET
                        if (p.hasPendingSeek) {
                            // A discontinuity is reported only after a pending seek, and only if
                            // the period or position differs from the current playback info.
                            positionDiscontinuity =
                                info.periodHolder.mediaPeriodId != p.playbackInfo.mediaPeriodId ||
                                info.periodHolder.discontinuityPositionUs != p.playbackInfo.positionUs
                            if (positionDiscontinuity) {
                                if (newTimeline.isEmpty() || info.periodHolder.mediaPeriodId.isAd()) {
                                    positionDiscontinuityPositionUs = info.periodHolder.discontinuityPositionUs
                                } else {
                                    val holder = info.periodHolder
                                    val period = p.periodInfo
                                    newTimeline.getPeriodByUid(holder.mediaPeriodId.periodUid, period)
                                    // Example: a discontinuity at 2_000_000 us in a period with
                                    // durationUs 10_000_000 gives 12_000_000.
                                    positionDiscontinuityPositionUs =
                                        holder.discontinuityPositionUs + period.durationUs
                                }
                            }
                        }
                        // Cleared before applying, so the next update does not see a stale seek.
                        p.hasPendingSeek = false
                        p.applyPlaybackInfo(
                            info.periodHolder,
                            1,
                            p.pendingPlayWhenReadyReason,
                            positionDiscontinuity,
                            p.pendingSeekPosition,
                            positionDiscontinuityPositionUs,
                            -1,
                            false)
                    }
                }
            }

            // ── 2 · message delivery on an external thread ───────────────────
            2 -> {
                val combo = payload as PlayerMessageHolder
                try {
                    // only acquires and releases the message's monitor
                    synchronized(combo) { }
                    try {
                        combo.message.deliver(combo.messageType, combo.target)
                    } finally {
                        // Runs even when delivery throws, so the message is always released.
                        combo.release(true)
                    }
                } catch (e: MessageDeliveryException) {
                    Diagnostics.logError(
                        "ExoPlayerImplInternal",
                        "Unexpected error delivering message on external thread.", e)
                    // Wrapped unchecked so the failure escapes run() on the external thread.
                    throw RuntimeException(e)
                }
            }

            // ── 3 · delayed profile installation ─────────────────────────────
            3 -> {
                val handler =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        MainHandlerFactory.create(Looper.getMainLooper())
                    } else {
                        Handler(Looper.getMainLooper())
                    }
                // Math.max(1000, 1) is 1000, so the delay is 0..999 ms and the post lands 5000 to
                // 5999 ms later.
                val delay = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(
                    DelayedInstallTask(payload as Context, 0),
                    (delay + 5000).toLong()
                )
            }

            // ── 4 · event 1013 ───────────────────────────────────────────────
            4 -> {
                val h = target as PlaybackController
                val registry = payload as EventRegistry
                // Waits for any holder of the registry's monitor before sending.
                synchronized(registry) { }
                val collector = h.callbacks.player.eventCollector
                collector.sendEvent(
                    collector.eventTimeFor(collector.periodTracker.readingPeriodId as PeriodId?),
                    1013,
                    ErrorEvent(19))
            }

            // ── 5 · renderer event posted on the controller's handler ────────
            5 -> {
                val state = payload as RendererHolder
                val h = ((target as FragmentHolder).fragment as PlayerFragment).playbackController
                h.handler?.post(RendererEventTask(h, state, 2))
            }

            // ── 6 · playlist load ────────────────────────────────────────────
            6 -> {
                val r = target as MediaSourcePreparer
                // Cleared before preparing, so a request set during prepareSource stays set.
                r.prepareRequested = false
                r.prepareSource(payload as Uri)
            }

            // ── 7 · source timeline ready ────────────────────────────────────
            7 -> {
                val r = target as MediaSourceHolder
                val snapshot = payload as TimelineSnapshot
                // A pending source discards the snapshot for an empty timeline of unset duration.
                r.timelineSnapshot = if (r.pendingSource == null)
                    snapshot else EmptyTimeline(TIME_UNSET)
                // If the new snapshot has no duration but one was known before, the timeline is
                // wrapped with the holder.
                if (snapshot.durationUs() == TIME_UNSET &&
                    r.durationUs      != TIME_UNSET) {
                    r.timelineSnapshot = ShuffledTimeline(r, r.timelineSnapshot)
                }
                r.durationUs = r.timelineSnapshot.durationUs()
                // Live means the duration is unset and no seek is in progress. State 7 marks live
                // and 1 otherwise.
                r.isLive     = !r.isSeeking && snapshot.durationUs() == TIME_UNSET
                r.state      = if (r.isLive) 7 else 1
                r.listener.onSourceInfoChanged(r.durationUs, snapshot.isSeekable(), r.isLive)
                // finishPreparation runs only while not yet prepared.
                if (!r.isPrepared) r.finishPreparation()
            }

            // ── 8 · media item update sent as event 25 ───────────────────────
            8 -> {
                val h = target as PlaybackController
                val player = h.callbacks.player
                val item = payload as MediaItemHolder
                player.mediaItemHolder = item
                player.listenerSet.dispatch(25, PlayerEventHolder(item))
            }

            // ── 9 · event 1020 ───────────────────────────────────────────────
            9 -> {
                val h = target as PlaybackController
                val registry = payload as EventRegistry
                synchronized(registry) { }
                val collector = h.callbacks.player.eventCollector
                val eventTime = collector.eventTimeFor(collector.periodTracker.readingPeriodId as PeriodId?)
                collector.sendEvent(eventTime, 1020, StateEvent(eventTime, registry, 7))
            }

            // ── 10 · new surface texture ─────────────────────────────────────
            10 -> {
                val holder = target as VideoTextureHolder
                val oldTexture = holder.surfaceTexture
                val oldSurface = holder.surface
                val texture = payload as SurfaceTexture
                // The new texture and surface are installed and attached before the old ones are
                // released. Both old values are null on the first call.
                val surface = Surface(texture)
                holder.surfaceTexture = texture
                holder.surface = surface
                // Iterates a snapshot, so listeners added during the loop are not given this
                // surface.
                for (callbacks in holder.listeners as CopyOnWriteArrayList<PlayerCallbacks>) {
                    callbacks.player.attachSurface(surface)
                }
                oldTexture?.release()
                oldSurface?.release()
            }

            // ── 11 · typeface loaded ─────────────────────────────────────────
            11 -> (target as FontLoader).onTypefaceLoaded(payload as Typeface)

            // ── 12 · run, then release ───────────────────────────────────────
            12 -> {
                val r = payload as Runnable
                val l = target as ReleasableLock
                // The lock is released even if the runnable throws.
                try { r.run() } finally { l.release() }
            }

            // ── 13 · toast ───────────────────────────────────────────────────
            13 -> Toast.makeText(
                target as ChangePlaylistActivity,
                payload as String?,
                Toast.LENGTH_SHORT
            ).show()

            // ── 14 · initial loading text ────────────────────────────────────
            14 -> (target as MainActivity).initialLoadingText.text = payload as String?

            // ── 15 · splash status text ──────────────────────────────────────
            15 -> {
                val activity = target as SplashActivity
                activity.txtStatus.text = RemoteTextManager.resolve(activity, payload as String)
            }

            // ── 16 · channel list refresh ────────────────────────────────────
            16 -> {
                val f = target as ChannelGuideFragment
                var channels = payload as List<LiveStream>?
                if (f.channelsSelected) {
                    val cached = SessionState.history
                    // A non-empty session history replaces the payload list.
                    f.showChannels(if (cached.isNotEmpty()) cached else channels)
                    if (f.scrollPending && f.contentMode == ContentMode.CHANNELS) {
                        // Scrolling is posted so it runs after the grid handles the new items.
                        f.binding!!.channelGrid.post(FocusScrollRunnable(6, f))
                    }
                } else if (f.allChannelTab) {
                    if (f.contentMode == ContentMode.CHANNELS) {
                        val cached = SessionState.history
                        if (cached.isNotEmpty()) {
                            channels = cached
                        }
                        // blocked channels are left out
                        val visible = channels!!.filter { !ParentalControl.isBlocked(it.name) }
                        // Filtering happens before prepareChannels, so blocked names never reach
                        // displayedChannels.
                        f.displayedChannels = f.prepareChannels(visible)
                        ChannelGuideFragment.refreshChannelList(f)
                        if (f.scrollPending) {
                            f.binding!!.channelGrid.post(FocusScrollRunnable(7, f))
                        }
                    }
                } else if (f.contentMode == ContentMode.CHANNELS) {
                    // A null payload throws here, with no history fallback in this branch.
                    f.displayedChannels = f.prepareChannels(channels!!)
                    ChannelGuideFragment.refreshChannelList(f)
                    if (f.scrollPending) {
                        f.binding!!.channelGrid.post(FocusScrollRunnable(8, f))
                    }
                }
            }

            // ── other · focus the field and show the keyboard ────────────────
            else -> {
                val v = target as EditText
                v.requestFocus()
                // Focus is requested both normally and as if from touch.
                v.requestFocusFromTouch()
                val text: CharSequence? = v.text
                // The caret moves to the end of the text, or to 0 when the text is null.
                v.setSelection(text?.length ?: 0)
                // A null manager means the keyboard is not shown.
                val helper = SystemServices.inputMethodManager(
                    (payload as NetflixFragment).requireContext()) as InputMethodManager?
                helper?.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    companion object {
        /**
         * Equals Long.MIN_VALUE + 1 and marks an unknown time or duration in comparisons.
         */
        private const val TIME_UNSET = -9223372036854775807L
    }
}
