package app.player

import android.util.Log
import android.view.View
import android.widget.Toast
import app.callbacks.StringUtils
import com.example.unitv.activities.LightPlayerActivity
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.activities.VodPlayerActivity
import datasource.HttpErrorException
import exoplayer.ExoPlayerImpl
import media.BasePlayer
import media.CancelClickListener
import media.ChannelAdapter
import media.DialogShowListener
import media.DismissKeyListener
import media.FocusRunnable
import media.ItemSpacingDecoration
import media.PlaybackError
import media.PlayerListener
import media.ProgramAdapter
import media.ScrollRunnable
import media.SubtitleCue
import media.TrackSelectionInfo
import app.listeners.HideOverlayRunnable
import reporting.PlaybackReporter
import text.CueGroup

/**
 * Player listener shared by the player screens. [type] selects what [target] is:
 * 0 = PlayerManager, 1 = LightPlayerActivity, 2 = PlayerActivity, otherwise VodPlayerActivity.
 */
class PlayerListenerAdapter(
    val target: Any,
    val type: Int
) : PlayerListener {
    private fun onPlaybackErrorChanged(playbackError: DialogShowListener?) {
        val type = type
    }

    private fun onCuesListChanged(list: List<Any?>?) {
        val type = type
    }

    private fun onPlayWhenReadyChangedByReason(playWhenReady: Int, flag: Boolean) {
        val type = type
    }

    private fun onPlaybackSuppressionChanged(playbackSuppressionReason: Int, flag: Boolean) {
        val type = type
    }

    private fun onRepeatModeFlagChanged(value: Int, flag: Boolean) {
        val type = type
    }

    private fun onShuffleFlagChanged(value: Int, flag: Boolean) {
        val type = type
    }

    private fun onPositionDiscontinuityByReason(
        reason: Int,
        oldPosition: ItemSpacingDecoration?,
        newPosition: ItemSpacingDecoration?
    ) {
        val type = type
    }

    private fun onCueGroupChangedA(cueGroup: CueGroup?) {
        val type = type
    }

    private fun onPositionDiscontinuityForSeek(
        reason: Int,
        oldPosition: ItemSpacingDecoration?,
        newPosition: ItemSpacingDecoration?
    ) {
        val type = type
    }

    private fun onMetadataListChanged(list: List<Any?>?) {
        val type = type
    }

    private fun onPositionDiscontinuityForAd(
        reason: Int,
        oldPosition: ItemSpacingDecoration?,
        newPosition: ItemSpacingDecoration?
    ) {
        val type = type
    }

    private fun onCueGroupChangedB(cueGroup: CueGroup?) {
        val type = type
    }

    private fun onPositionDiscontinuityForSkip(
        reason: Int,
        oldPosition: ItemSpacingDecoration?,
        newPosition: ItemSpacingDecoration?
    ) {
        val type = type
    }

    private fun onTracksListChanged(list: List<Any?>?) {
        val type = type
    }

    private fun onSeekBackwardRequested() {
        val type = type
    }

    private fun onVideoSizeChangedA(size: CueGroup?) {
        val type = type
    }

    private fun onSeekForwardRequested() {
        val type = type
    }

    private fun onEffectsListChanged(list: List<Any?>?) {
        val type = type
    }

    private fun onPlaylistChanged() {
        val type = type
    }

    private fun onMediaMetadataUpdated(metadata: FocusRunnable?) {
        val type = type
    }

    private fun onMediaItemTransitionSettled() {
        val type = type
    }

    private fun onPlaylistMetadataUpdated(metadata: FocusRunnable?) {
        val type = type
    }

    private fun onVolumeIndexChanged(index: Int) {
        val type = type
    }

    private fun onMediaItemMetadataUpdated(metadata: FocusRunnable?) {
        val type = type
    }

    private fun onMaxSeekToPreviousChanged(ms: Int) {
        val type = type
    }

    private fun onDeviceInfoUpdated(info: FocusRunnable?) {
        val type = type
    }

    private fun onDeviceVolumeIndexChanged(index: Int) {
        val type = type
    }

    private fun onIsLoadingUpdated(loading: Boolean) {
        val type = type
    }

    private fun onRepeatModeIndexChanged(index: Int) {
        val type = type
    }

    private fun onAvailableCommandsFlagB(flag: Boolean) {
        val type = type
    }

    private fun onSkipSilenceUpdated(flag: Boolean) {
        val type = type
    }

    private fun onScrubbingModeFlag(flag: Boolean) {
        val type = type
    }

    private fun onScrubbingUpdated(flag: Boolean) {
        val type = type
    }

    private fun onSurfaceReadyFlag(flag: Boolean) {
        val type = type
    }

    private fun onSurfaceReadyUpdated(flag: Boolean) {
        val type = type
    }

    private fun onAudioSessionFlagB(flag: Boolean) {
        val type = type
    }

    private fun onAudioSessionFlag(flag: Boolean) {
        val type = type
    }

    private fun onSkipSilenceFlagB(flag: Boolean) {
        val type = type
    }

    private fun onAvailableCommandsFlag(flag: Boolean) {
        val type = type
    }

    private fun onPlayingFlagB(flag: Boolean) {
        val type = type
    }

    private fun onPlayingFlag(flag: Boolean) {
        val type = type
    }

    private fun onLoadingFlagB(flag: Boolean) {
        val type = type
    }

    private fun onLoadingFlag(flag: Boolean) {
        val type = type
    }

    private fun onTimelineChangedByReason(timeline: CancelClickListener?, reason: Int) {
        val type = type
    }

    private fun onVolumeMutedChanged(flag: Boolean) {
        val type = type
    }

    private fun onTimelineSettled(timeline: CancelClickListener?, reason: Int) {
        val type = type
    }

    private fun onSurfaceSizeChanged(width: Int, height: Int) {
        val type = type
    }

    private fun onTimelineRefreshed(timeline: CancelClickListener?, reason: Int) {
        val type = type
    }

    private fun onDeviceVolumeRangeChanged(min: Int, max: Int) {
        val type = type
    }

    private fun onTimelineUpdated(timeline: CancelClickListener?, reason: Int) {
        val type = type
    }

    private fun onDeviceVolumeChanged(volume: Int, flags: Int) {
        val type = type
    }

    private fun onPlaybackParametersChanged(params: DismissKeyListener?) {
        val type = type
    }

    private fun onVideoSizeDimensionsChanged(width: Int, height: Int) {
        val type = type
    }

    private fun onPlaybackSpeedUpdated(params: DismissKeyListener?) {
        val type = type
    }

    private fun onRepeatModeUpdated(mode: Int) {
        val type = type
    }

    private fun onPlaybackPitchUpdated(params: DismissKeyListener?) {
        val type = type
    }

    private fun onBufferedPositionUpdated(position: Int) {
        val type = type
    }

    private fun onPlaybackStateUpdated(params: DismissKeyListener?) {
        val type = type
    }

    private fun onShuffleModeUpdated(mode: Int) {
        val type = type
    }

    private fun onAudioAttributesUpdated(attributes: ScrollRunnable?) {
        val type = type
    }

    private fun onPlayerErrorUpdated(error: PlaybackError?) {
        val type = type
    }

    private fun onPlaybackSuppressionUpdated(reason: Int) {
        val type = type
    }

    private fun onPlayerErrorCodeUpdated(error: PlaybackError?) {
        val type = type
    }

    private fun onTrackSelectionUpdated(selections: TrackSelectionInfo?) {
        val type = type
    }

    private fun onPlayerErrorDetailUpdated(error: PlaybackError?) {
        val type = type
    }

    private fun onTrackGroupUpdated(selections: TrackSelectionInfo?) {
        val type = type
    }

    private fun onPlayerErrorSourceUpdated(error: PlaybackError?) {
        val type = type
    }

    private fun onTrackFormatUpdated(selections: TrackSelectionInfo?) {
        val type = type
    }

    private fun onPlayWhenReadyAndStateChanged(reason: Int, playWhenReady: Boolean) {
        val type = type
    }

    private fun onTrackMetadataUpdated(selections: TrackSelectionInfo?) {
        val type = type
    }

    private fun onMuteAndVolumeChanged(
        mutedState: Int,
        flag: Boolean
    ) {
        val type = type
    }

    private fun onCueUpdated(cue: SubtitleCue?) {
        val type = type
    }

    private fun onFrameRenderedChanged(value: Int, flag: Boolean) {
        val type = type
    }

    private fun onCueListUpdated(cue: SubtitleCue?) {
        val type = type
    }

    private fun onLoadingChangedFlag(value: Int, flag: Boolean) {
        val type = type
    }

    private fun onCueTextUpdated(cue: SubtitleCue?) {
        val type = type
    }

    private fun onSeekStateUpdated(state: ChannelAdapter?) {
        val type = type
    }

    private fun onCueBitmapUpdated(cue: SubtitleCue?) {
        val type = type
    }

    private fun onAudioAttributesChangedB(attributes: ScrollRunnable?) {
        val type = type
    }

    private fun onPeriodUpdated(state: ChannelAdapter?) {
        val type = type
    }

    private fun onVideoFrameUpdated(frame: ProgramAdapter?) {
        val type = type
    }

    private fun onWindowUpdated(state: ChannelAdapter?) {
        val type = type
    }

    private fun onVideoRotationUpdated(frame: ProgramAdapter?) {
        val type = type
    }

    private fun onTimelineWindowUpdated(state: ChannelAdapter?) {
        val type = type
    }

    private fun onVideoAspectUpdated(frame: ProgramAdapter?) {
        val type = type
    }

    private fun onAudioSessionIdUpdated(id: Int) {
        val type = type
    }

    private fun onVideoFormatUpdated(frame: ProgramAdapter?) {
        val type = type
    }

    private fun onAudioVolumeUpdated(attributes: ScrollRunnable?) {
        val type = type
    }

    private fun onRendererCountUpdated(count: Int) {
        val type = type
    }

    private fun onBandwidthUpdated(bandwidth: Int) {
        val type = type
    }

    private fun onLatencyUpdated(latency: Int) {
        val type = type
    }

    private fun onErrorDetailUpdated(error: DialogShowListener?) {
        val type = type
    }

    private fun onSkipSilenceChanged(attributes: ScrollRunnable?) {
        val type = type
    }

    private fun onErrorCodeUpdated(error: DialogShowListener?) {
        val type = type
    }

    private fun onErrorMessageUpdated(error: DialogShowListener?) {
        val type = type
    }

    private fun onCueGroupUpdated(cueGroup: CueGroup?) {
        val type = type
    }

    private fun onErrorCauseUpdated(error: DialogShowListener?) {
        val type = type
    }

    override fun onVolumeStateChanged(volume: Int, muted: Boolean) {
        val type = type
    }

    override fun onPlayerErrorChanged(error: DialogShowListener?) {
        val type = type
    }

    override fun onPlayWhenReadyChanged(reason: Int, playWhenReady: Boolean) {
        val type = type
    }

    override fun onCues(cueGroup: CueGroup?) {
        val type = type
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        val type = type
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        val type = type
    }

    /**
     * Playback state codes used below: 1 idle, 2 buffering, 3 ready, 4 ended. Each branch casts
     * target by type, so a mismatched pair throws ClassCastException on the first state change.
     */
    override fun onPlaybackStateChanged(state: Int) {
        val type = type
        val obj = target
        when (type) {
            0 -> {
                // Only the ready state is acted on for PlayerManager; onStarted is optional and
                // may be null, in which case nothing is notified.
                if (state == 3) {
                    Log.i("PlayerManager", "Canal iniciado com sucesso")
                    val onStarted = (obj as PlayerManager).onStarted
                    if (onStarted != null) {
                        onStarted.invoke()
                    }
                }
            }

            1 -> {
                val lightPlayerActivity = obj as LightPlayerActivity
                // The progress bar is shown only while buffering (state 2); every other state
                // hides it, so it is recomputed on each call rather than toggled.
                var visibility: Int = View.GONE
                if (state == 2) {
                    visibility = 0
                }
                lightPlayerActivity.progressBar.setVisibility(visibility)
                // Reporting starts only when a channel name is present; a blank name still returns
                // early, so the ended check below is never reached for state 3.
                if (state == 3) {
                    if (!StringUtils.isBlank(lightPlayerActivity.channelName)) {
                        PlaybackReporter.start(
                            lightPlayerActivity,
                            lightPlayerActivity.channelName,
                            "live",
                            lightPlayerActivity.iconUrl
                        )
                        return
                    }
                    return
                }
                // Idle and buffering fall through to here and do nothing more; only the ended
                // state stops the reporter.
                if (state != 4) {
                    return
                }
                PlaybackReporter.stop()
            }

            2 -> {
                val playerActivity = obj as PlayerActivity
                // Idle (1) skips the buffering and ready handling and goes straight to cancelling
                // the overlay hide, without stopping the reporter.
                if (state != 1) {
                    if (state == 2) {
                        playerActivity.progressBar.setVisibility(0)
                        // hideScheduled makes repeated buffering callbacks post the hide runnable
                        // once; later buffering events leave the pending one in place.
                        if (playerActivity.hideScheduled) {
                            return
                        }
                        playerActivity.hideScheduled = true
                        val hideRunnable = playerActivity.hideRunnable
                        val handler = playerActivity.handler
                        // Any earlier runnable is removed before a new one is posted so only one
                        // delayed hide is pending on the handler.
                        if (hideRunnable != null) {
                            handler.removeCallbacks(hideRunnable)
                        }
                        val newHideRunnable = HideOverlayRunnable(playerActivity, 0)
                        playerActivity.hideRunnable = newHideRunnable
                        handler.postDelayed(
                            newHideRunnable,
                            playerActivity.overlayHideDelayMillis
                        )
                        return
                    }
                    if (state == 3) {
                        playerActivity.progressBar.setVisibility(View.GONE.toInt())
                        // Reaching ready resets the retry counter, so a stream that recovers gets
                        // a full set of reconnect attempts on its next failure.
                        playerActivity.attemptCount = 0
                        playerActivity.cancelHideOverlay()
                        playerActivity.publishNowPlaying()
                        return
                    }
                    // States other than 1 through 4 return here and touch nothing.
                    if (state != 4) {
                        return
                    }
                }
                // Runs for idle and ended; the reporter is stopped only for ended.
                playerActivity.cancelHideOverlay()
                if (state == 4) {
                    PlaybackReporter.stop()
                }
            }

            else -> {
                // For the VOD screen the progress bar is not touched; only reporting is started on
                // ready and stopped on ended, as a movie rather than live.
                if (state == 3) {
                    val vodPlayerActivity = obj as VodPlayerActivity
                    PlaybackReporter.start(
                        vodPlayerActivity,
                        vodPlayerActivity.vodName,
                        "movie",
                        vodPlayerActivity.coverUrl
                    )
                    return
                }
                if (state != 4) {
                    return
                }
                PlaybackReporter.stop()
            }
        }
    }

    /**
     * Error handling per screen. Screens of any type other than 0, 1 and 2 ignore errors here.
     */
    override fun onPlayerError(error: DialogShowListener) {
        val type = type
        val obj = target
        when (type) {
            0 -> {
                val cause = error.cause
                // HTTP failures also log the response code; all other causes log only the error
                // code name and message. Playback is stopped in both cases.
                if (cause is HttpErrorException) {
                    Log.e(
                        "PlayerManager",
                        "Erro HTTP " + cause.responseCode + " (" + error.errorCodeName() + "): " + error.message
                    )
                } else {
                    Log.e(
                        "PlayerManager",
                        "Erro (" + error.errorCodeName() + "): " + error.message
                    )
                }
                (obj as PlayerManager).stopPlayback()
                return
            }

            1 -> {
                Log.e(
                    "LIGHT_PLAYER",
                    "Erro: " + error.message
                )
                val lightPlayerActivity = obj as LightPlayerActivity
                // The fallback URL is tried at most once: playbackStarted is set before switching,
                // so a second error shows the failure toast and closes the screen. A null or empty
                // fallback goes straight to closing.
                if (!lightPlayerActivity.playbackStarted && !lightPlayerActivity.fallbackUrl.isNullOrEmpty()) {
                    lightPlayerActivity.playbackStarted = true
                    val player = lightPlayerActivity.player
                    // The old player is released before loadStream so two players are not alive at
                    // once.
                    if (player != null) {
                        player.release()
                    }
                    lightPlayerActivity.loadStream(lightPlayerActivity.fallbackUrl)
                    Toast.makeText(lightPlayerActivity, "Sinal instável, alternando...", 0).show()
                    return
                }
                Toast.makeText(lightPlayerActivity, "Erro ao carregar canal", 1).show()
                lightPlayerActivity.finish()
                return
            }

            2 -> {
                val playerActivity = obj as PlayerActivity
                playerActivity.cancelHideOverlay()
                val isInternalPlayer = playerActivity.isInternalPlayer
                val maxAttempts = playerActivity.maxAttempts
                // Both branches run the same fallback-then-retry sequence; the internal-player
                // branch first stops the player and posts a different HideOverlayRunnable mode (2
                // instead of 1).
                if (!isInternalPlayer) {
                    playerActivity.progressBar
                        .setVisibility(View.GONE.toInt())
                    val player = playerActivity.player
                    val contentUriForCurrentItem =
                        if (player != null) (player as BasePlayer).currentMediaItem?.localConfiguration?.uri else null
                    // A null current item gives the string "null", which will not match
                    // urlPrincipal, so the fallback is only tried when the main URL was the one
                    // playing.
                    if (contentUriForCurrentItem.toString() == playerActivity.urlPrincipal && !playerActivity.fallbackUsed) {
                        val fallbackUrl = playerActivity.fallbackUrl
                        if (fallbackUrl != null && !StringUtils.isBlank(fallbackUrl)) {
                            // fallbackUsed limits the switch to one per session, and the counter
                            // reset gives the fallback stream its own maxAttempts retries.
                            playerActivity.fallbackUsed = true
                            playerActivity.attemptCount = 0
                            Toast.makeText(
                                playerActivity.applicationContext,
                                "Tentando stream alternativo...",
                                0
                            )
                                .show()
                            val currentFallbackUrl = playerActivity.fallbackUrl
                            if (currentFallbackUrl != null) {
                                playerActivity.prepareAndPlay(currentFallbackUrl)
                            }
                            return
                        }
                    }
                    val attemptCount = playerActivity.attemptCount
                    // Example: with maxAttempts 3 the toasts read 1/3, 2/3, 3/3, and the fourth
                    // error closes the screen. Each retry is posted 2000 ms later on the player
                    // view.
                    if (attemptCount < maxAttempts) {
                        playerActivity.attemptCount = attemptCount + 1
                        Toast.makeText(
                            playerActivity.applicationContext,
                            "Sinal instável. Reconectando (" + playerActivity.attemptCount + "/" + maxAttempts + ")...",
                            0
                        ).show()
                        playerActivity.playerView
                            .postDelayed(HideOverlayRunnable(playerActivity, 1), 2000L)
                    } else {
                        Toast.makeText(
                            playerActivity.applicationContext,
                            "Falha ao reproduzir o canal após várias tentativas.",
                            1
                        ).show()
                        playerActivity.finish()
                    }
                } else {
                    // The player is stopped before its current item is read; the item is still
                    // read from the same instance for the fallback check.
                    val player = playerActivity.player
                    if (player != null) {
                        (player as ExoPlayerImpl).stop()
                    }
                    playerActivity.progressBar.setVisibility(View.GONE.toInt())
                    val currentPlayer = playerActivity.player
                    val contentUriForCurrentItem =
                        if (currentPlayer != null) (currentPlayer as BasePlayer).currentMediaItem?.localConfiguration?.uri else null
                    if (contentUriForCurrentItem.toString() == playerActivity.urlPrincipal && !playerActivity.fallbackUsed) {
                        val fallbackUrl = playerActivity.fallbackUrl
                        if (fallbackUrl != null && !StringUtils.isBlank(fallbackUrl)) {
                            playerActivity.fallbackUsed = true
                            playerActivity.attemptCount = 0
                            Toast.makeText(
                                playerActivity.applicationContext,
                                "Tentando stream alternativo...",
                                0
                            ).show()
                            val currentFallbackUrl = playerActivity.fallbackUrl
                            if (currentFallbackUrl != null) {
                                playerActivity.prepareAndPlay(currentFallbackUrl)
                            }
                            return
                        }
                    }
                    val attemptCount = playerActivity.attemptCount
                    if (attemptCount < maxAttempts) {
                        playerActivity.attemptCount = attemptCount + 1
                        Toast.makeText(
                            playerActivity.applicationContext,
                            "Sinal instável. Reconectando (" + playerActivity.attemptCount + "/" + maxAttempts + ")...",
                            0
                        ).show()
                        playerActivity.playerView
                            .postDelayed(HideOverlayRunnable(playerActivity, 2), 2000L)
                    } else {
                        Toast.makeText(
                            playerActivity.applicationContext,
                            "Falha ao reproduzir o canal após várias tentativas.",
                            1
                        ).show()
                        playerActivity.finish()
                    }
                }
                return
            }

            else -> return
        }
    }

    override fun onPlaybackSuppressionReasonChanged(reason: Int) {
        val type = type
    }

    override fun onVideoSizeChanged(videoSize: ProgramAdapter?) {
        val type = type
    }

    override fun onAudioAttributesChanged(attributes: ScrollRunnable?) {
        val type = type
    }

    override fun onTimelineWindowChanged(state: ChannelAdapter?) {
        val type = type
    }

    override fun onPlaybackErrorReported(error: PlaybackError?) {
        val type = type
    }

    override fun onPositionDiscontinuity(
        reason: Int,
        oldPosition: ItemSpacingDecoration?,
        newPosition: ItemSpacingDecoration?
    ) {
        val type = type
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        val type = type
    }

    override fun onSubtitleCueChanged(cue: SubtitleCue?) {
        val type = type
    }

    override fun onTrackSelectionChanged(selections: TrackSelectionInfo?) {
        val type = type
    }

    override fun onVideoSurfaceSizeChanged(width: Int, height: Int) {
        val type = type
    }

    override fun onAudioSessionIdChanged(audioSessionId: Int) {
        val type = type
    }

    override fun onMediaItemTransition(mediaItem: CancelClickListener?, reason: Int) {
        val type = type
    }

    override fun onShuffleModeEnabledChanged(enabled: Boolean) {
        val type = type
    }

    override fun onRenderedFirstFrame() {
        val type = type
    }

    override fun onSkipSilenceEnabledChanged(enabled: Boolean) {
        val type = type
    }

    override fun onPlaybackParamsChanged(params: DismissKeyListener?) {
        val type = type
    }

    override fun onCueListReceived(cues: List<Any?>?) {
        val type = type
    }

    override fun onMediaMetadataChanged(metadata: FocusRunnable?) {
        val type = type
    }
}
