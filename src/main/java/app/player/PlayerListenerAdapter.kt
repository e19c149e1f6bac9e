/*
 * Turns Media3 player state changes and playback errors into reactions for one screen, with the
 * integer type deciding which class target is cast to in both callbacks, so a target of any other
 * class fails with ClassCastException at the cast. State changes show or hide loading indicators,
 * report or clear what is playing through StatusReporter, or invoke the PlayerManager's onStarted
 * callback. Errors lead to stopping playback, switching once to a fallback stream, retrying up to
 * a limit, or finishing the screen. The retry and fallback state (playbackStarted, fallbackUsed,
 * attemptCount, hideScheduled) lives on the activity and is read and updated across calls here.
 */
package app.player

import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.media3.common.BasePlayer
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import app.network.StatusReporter
import com.example.unitv.activities.LightPlayerActivity
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.activities.VodPlayerActivity
import app.listeners.HideOverlayRunnable

/**
 * Player listener shared by the player screens. [type] selects what [target] is:
 * 0 = PlayerManager, 1 = LightPlayerActivity, 2 = PlayerActivity, otherwise VodPlayerActivity.
 */
class PlayerListenerAdapter(
    val target: Any,
    val type: Int
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        val type = type
        val obj = target
        when (type) {
            0 -> {
                // Only READY matters for PlayerManager; onStarted is nullable, so nothing runs
                // until a caller assigns it.
                if (state == Player.STATE_READY) {
                    Log.i("PlayerManager", "Canal iniciado com sucesso")
                    val onStarted = (obj as PlayerManager).onStarted
                    if (onStarted != null) {
                        onStarted.invoke()
                    }
                }
            }

            1 -> {
                val lightPlayerActivity = obj as LightPlayerActivity
                // The progress bar is shown only while buffering and hidden on every other state,
                // including IDLE and ENDED.
                var visibility: Int = View.GONE
                if (state == Player.STATE_BUFFERING) {
                    visibility = View.VISIBLE
                }
                lightPlayerActivity.progressBar?.setVisibility(visibility)
                // READY reports the channel only when channelName has non-blank text, and returns
                // either way so the ENDED check below is skipped.
                if (state == Player.STATE_READY) {
                    if (!lightPlayerActivity.channelName.isNullOrBlank()) {
                        StatusReporter.report(
                            lightPlayerActivity,
                            lightPlayerActivity.channelName,
                            "live",
                            lightPlayerActivity.iconUrl
                        )
                        return
                    }
                    return
                }
                // Of the remaining states, only ENDED clears the reported status; IDLE and
                // BUFFERING return here.
                if (state != Player.STATE_ENDED) {
                    return
                }
                StatusReporter.clear()
            }

            2 -> {
                val playerActivity = obj as PlayerActivity
                // IDLE skips this block and, like ENDED, reaches cancelHideOverlay below; only
                // ENDED also clears the status.
                if (state != Player.STATE_IDLE) {
                    if (state == Player.STATE_BUFFERING) {
                        playerActivity.progressBar.setVisibility(View.VISIBLE)
                        // hideScheduled is set but never cleared in this class, so after the first
                        // buffering episode later ones only show the progress bar and schedule
                        // nothing.
                        if (playerActivity.hideScheduled) {
                            return
                        }
                        playerActivity.hideScheduled = true
                        val hideRunnable = playerActivity.hideRunnable
                        val handler = playerActivity.handler
                        // Removes any earlier pending runnable before posting a new one, so at
                        // most one runnable stays queued on this handler from here.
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
                    // A successful start resets attemptCount, so later errors again get the full
                    // number of reconnect tries.
                    if (state == Player.STATE_READY) {
                        playerActivity.progressBar.setVisibility(View.GONE)
                        playerActivity.attemptCount = 0
                        playerActivity.cancelHideOverlay()
                        playerActivity.publishNowPlaying()
                        return
                    }
                    if (state != Player.STATE_ENDED) {
                        return
                    }
                }
                playerActivity.cancelHideOverlay()
                if (state == Player.STATE_ENDED) {
                    StatusReporter.clear()
                }
            }

            else -> {
                if (state == Player.STATE_READY) {
                    val vodPlayerActivity = obj as VodPlayerActivity
                    StatusReporter.report(
                        vodPlayerActivity,
                        vodPlayerActivity.vodName,
                        "movie",
                        vodPlayerActivity.coverUrl
                    )
                    return
                }
                if (state != Player.STATE_ENDED) {
                    return
                }
                StatusReporter.clear()
            }
        }
    }

    /**
     * Error handling is chosen by type, like onPlaybackStateChanged; VodPlayerActivity errors take
     * the else branch and are ignored.
     */
    override fun onPlayerError(error: PlaybackException) {
        val type = type
        val obj = target
        when (type) {
            0 -> {
                // The HTTP status code is logged only when the cause is an
                // InvalidResponseCodeException; other causes log just the error code name and
                // message.
                val cause = error.cause
                if (cause is HttpDataSource.InvalidResponseCodeException) {
                    Log.e(
                        "PlayerManager",
                        "Erro HTTP " + cause.responseCode + " (" + error.errorCodeName + "): " + error.message
                    )
                } else {
                    Log.e(
                        "PlayerManager",
                        "Erro (" + error.errorCodeName + "): " + error.message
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
                // The fallback is tried at most once: playbackStarted is set before switching, so
                // a second error ends in the branch that finishes the activity.
                if (!lightPlayerActivity.playbackStarted && !lightPlayerActivity.fallbackUrl.isNullOrEmpty()) {
                    lightPlayerActivity.playbackStarted = true
                    val player = lightPlayerActivity.player
                    // The current player is released before loadStream, so the old instance stops
                    // before the fallback URL is loaded.
                    if (player != null) {
                        player.release()
                    }
                    lightPlayerActivity.loadStream(lightPlayerActivity.fallbackUrl)
                    Toast.makeText(lightPlayerActivity, "Sinal instável, alternando...", Toast.LENGTH_SHORT).show()
                    return
                }
                Toast.makeText(lightPlayerActivity, "Erro ao carregar canal", Toast.LENGTH_LONG).show()
                lightPlayerActivity.finish()
                return
            }

            2 -> {
                val playerActivity = obj as PlayerActivity
                // Whatever happens next, any pending hide runnable is cancelled first.
                playerActivity.cancelHideOverlay()
                val isInternalPlayer = playerActivity.isInternalPlayer
                val maxAttempts = playerActivity.maxAttempts
                // Both branches follow the same fallback-then-retry logic; only the
                // internal-player branch stops the player first, and the two branches post
                // HideOverlayRunnable with different second arguments.
                if (!isInternalPlayer) {
                    playerActivity.progressBar
                        .setVisibility(View.GONE)
                    val player = playerActivity.player
                    // Casting to BasePlayer requires the activity's player to be a BasePlayer;
                    // when there is no player or item, the URI is null and toString() gives the
                    // text "null", which normally does not equal urlPrincipal.
                    val contentUriForCurrentItem =
                        if (player != null) (player as BasePlayer).currentMediaItem?.localConfiguration?.uri else null
                    // The fallback is used only while the main URL is playing and fallbackUsed is
                    // false, so it is tried at most once per activity state.
                    if (contentUriForCurrentItem.toString() == playerActivity.urlPrincipal && !playerActivity.fallbackUsed) {
                        val fallbackUrl = playerActivity.fallbackUrl
                        if (!fallbackUrl.isNullOrBlank()) {
                            playerActivity.fallbackUsed = true
                            // The retry counter is reset so the fallback stream gets its own full
                            // set of reconnect attempts.
                            playerActivity.attemptCount = 0
                            Toast.makeText(
                                playerActivity.applicationContext,
                                "Tentando stream alternativo...",
                                Toast.LENGTH_SHORT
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
                    // Example with maxAttempts 3: errors seen with attemptCount 0, 1 and 2 raise
                    // it to 1, 2 and 3 and schedule a retry, and the next error, with attemptCount
                    // 3, finishes the activity.
                    if (attemptCount < maxAttempts) {
                        playerActivity.attemptCount = attemptCount + 1
                        Toast.makeText(
                            playerActivity.applicationContext,
                            "Sinal instável. Reconectando (" + playerActivity.attemptCount + "/" + maxAttempts + ")...",
                            Toast.LENGTH_SHORT
                        ).show()
                        // The runnable is posted on playerView with a 2000 ms delay rather than
                        // run at once.
                        playerActivity.playerView
                            .postDelayed(HideOverlayRunnable(playerActivity, 1), 2000L)
                    } else {
                        Toast.makeText(
                            playerActivity.applicationContext,
                            "Falha ao reproduzir o canal após várias tentativas.",
                            Toast.LENGTH_LONG
                        ).show()
                        playerActivity.finish()
                    }
                } else {
                    // The player is stopped before the URI check; the current media item is still
                    // read from it afterwards.
                    val player = playerActivity.player
                    if (player != null) {
                        player.stop()
                    }
                    playerActivity.progressBar.setVisibility(View.GONE)
                    val currentPlayer = playerActivity.player
                    val contentUriForCurrentItem =
                        if (currentPlayer != null) (currentPlayer as BasePlayer).currentMediaItem?.localConfiguration?.uri else null
                    if (contentUriForCurrentItem.toString() == playerActivity.urlPrincipal && !playerActivity.fallbackUsed) {
                        val fallbackUrl = playerActivity.fallbackUrl
                        if (!fallbackUrl.isNullOrBlank()) {
                            playerActivity.fallbackUsed = true
                            playerActivity.attemptCount = 0
                            Toast.makeText(
                                playerActivity.applicationContext,
                                "Tentando stream alternativo...",
                                Toast.LENGTH_SHORT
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
                            Toast.LENGTH_SHORT
                        ).show()
                        playerActivity.playerView
                            .postDelayed(HideOverlayRunnable(playerActivity, 2), 2000L)
                    } else {
                        Toast.makeText(
                            playerActivity.applicationContext,
                            "Falha ao reproduzir o canal após várias tentativas.",
                            Toast.LENGTH_LONG
                        ).show()
                        playerActivity.finish()
                    }
                }
                // Every path of the PlayerActivity branch has already returned or finished, so
                // this only ends the when branch.
                return
            }

            else -> return
        }
    }
}
