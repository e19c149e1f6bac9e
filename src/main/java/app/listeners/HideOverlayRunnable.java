/*
 * Runnable posted for the player activity that does one of two jobs chosen by mode. Mode 0 is a
 * stall check: when the player is buffering it looks for another stream, first rotating to the
 * next variant in the same quality group of qualityOptions, then falling back to the first stream
 * of a neighbouring group or of SD. If that stream differs from the playing one, it resets the
 * activity's per-channel state and plays it. Any other mode prepares the activity's player again
 * and resumes it. All state lives in activity fields read and written directly, chiefly
 * currentStream, qualityOptions and qualityIndexes.
 */
package app.listeners;

import android.util.Log;
import android.widget.Toast;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;

import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class HideOverlayRunnable implements Runnable {
    /**
     * 0 runs the stall check; any other value only prepares and resumes the player.
     */
    public final int mode;
    public final PlayerActivity activity;

    public HideOverlayRunnable(PlayerActivity playerActivity, int mode) {
        this.mode = mode;
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Cleared on every run, before any check, whether or not a switch follows.
                this.activity.hideScheduled = false;
                ExoPlayer player = this.activity.player;
                // Buffering is treated as a stall. Nothing happens in any other state or when there
                // is no player.
                if (player != null && player.getPlaybackState() == Player.STATE_BUFFERING) {
                    String tag = this.activity.TAG;
                    Log.w(tag, "STALL > " + this.activity.getOverlayHideDelayMillis() + "ms detectado. Tentando trocar automaticamente...");
                    // The quality map is built lazily; a switch below empties it, so the next
                    // stall rebuilds it for the new channel.
                    if (this.activity.qualityOptions.isEmpty()) {
                        this.activity.qualityOptions = this.activity.buildQualityOptions();
                    }
                    LiveStream playing = this.activity.currentStream;
                    String name;
                    // The quality is detected from the playing stream's name, or from
                    // currentChannelName when there is no stream or its name is null.
                    if (playing == null || (name = playing.getName()) == null) {
                        name = this.activity.currentChannelName;
                    }
                    VideoQuality detectQuality = PlayerActivity.detectQuality(name);
                    LiveStream currentStream = this.activity.currentStream;
                    Integer currentId = currentStream != null ? Integer.valueOf(currentStream.getStreamId()) : null;
                    LiveStream liveStream = null;
                    List variants = this.activity.qualityOptions.get(detectQuality);
                    // Rotation needs at least two variants; a missing, empty or single-entry group
                    // goes straight to the fallback below.
                    if (!(variants == null || variants.isEmpty()) && variants.size() > 1) {
                        // Stays -1 when there is no current stream or its id is not in the group,
                        // which makes the rotation start at position 0.
                        int index = -1;
                        if (currentId != null) {
                            Iterator it = variants.iterator();
                            int position = 0;
                            while (true) {
                                if (it.hasNext()) {
                                    if (((LiveStream) it.next()).getStreamId() == currentId.intValue()) {
                                        index = position;
                                        break;
                                    }
                                    position++;
                                } else {
                                    break;
                                }
                            }
                        }
                        // Adding size keeps the sum non-negative before the modulo: with 3
                        // variants, current at position 2 gives (3 + 3) % 3 = 0, and not found
                        // (-1) gives (3 + 0) % 3 = 0.
                        int nextIndex = (variants.size() + (index + 1)) % variants.size();
                        // The new position is stored even when the target turns out to be the
                        // playing stream.
                        this.activity.qualityIndexes.put(detectQuality, Integer.valueOf(nextIndex));
                        LiveStream target = (LiveStream) variants.get(nextIndex);
                        // A target with the playing id, possible when ids repeat in the group, is
                        // not taken, so the fallback is tried.
                        if (currentId == null || target.getStreamId() != currentId.intValue()) {
                            liveStream = target;
                        }
                    }
                    if (liveStream == null) {
                        // no other variant in the same group: try a neighbouring quality group
                        VideoQuality next;
                        // The fallback group depends only on the detected quality's ordinal; an
                        // ordinal outside 0 to 3 throws.
                        switch (detectQuality.ordinal()) {
                            case 0:
                                next = VideoQuality.HD;
                                break;
                            case 1:
                                next = VideoQuality.FHD;
                                break;
                            case 2:
                                next = VideoQuality.HD;
                                break;
                            case 3:
                                next = VideoQuality.FHD;
                                break;
                            default:
                                throw new NoWhenBranchMatchedException();
                        }
                        List data = this.activity.qualityOptions.get(next);
                        // Without a list for that group the SD list is used; an empty list yields
                        // null from firstOrNull, so no switch happens.
                        if (data == null) {
                            data = this.activity.qualityOptions.get(VideoQuality.SD);
                        }
                        if (data != null) {
                            liveStream = (LiveStream) CollectionsKt.firstOrNull(data);
                        }
                    }
                    if (liveStream != null) {
                        LiveStream playingStream = this.activity.currentStream;
                        // The fallback can pick the stream already playing, in which case nothing
                        // changes and the warning below is logged.
                        if (playingStream == null || liveStream.getStreamId() != playingStream.getStreamId()) {
                            Toast.makeText(this.activity, "Travamento detectado: " + liveStream.getName(), Toast.LENGTH_SHORT).show();
                            // Current stream and name are set before playChannel, and the quality
                            // map and EPG text are cleared so nothing from the old channel is
                            // shown or reused.
                            this.activity.currentStream = liveStream;
                            this.activity.currentChannelName = liveStream.getName();
                            this.activity.qualityOptions = MapsKt.emptyMap();
                            this.activity.epgNowLine = "";
                            this.activity.epgNextLine = "";
                            this.activity.epgNext2Line = "";
                            this.activity.epgNext3Line = "";
                            this.activity.synopsis = "";
                            // The last EPG id and fetch time are cleared before refreshEpgViews
                            // and fetchEpg(true), so both calls see the reset state.
                            this.activity.lastEpgStreamId = null;
                            this.activity.lastEpgFetchTime = 0L;
                            this.activity.refreshEpgViews();
                            this.activity.fetchEpg(true);
                            this.activity.playChannel(liveStream);
                            return;
                        }
                    }
                    // Reached when no candidate was found or the candidate is the playing stream.
                    Log.w(tag, "STALL: n\u00e3o encontrei alternativa no grupo. Mantendo canal atual.");
                }
                return;
            }
            default: {
                // The player field is read again before each call, and a null player skips that
                // step.
                ExoPlayer current = this.activity.player;
                if (current != null) {
                    current.prepare();
                }
                ExoPlayer again = this.activity.player;
                if (again != null) {
                    again.play();
                }
                return;
            }
        }
    }
}
