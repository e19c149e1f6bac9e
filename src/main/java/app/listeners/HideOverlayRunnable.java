package app.listeners;

import android.util.Log;
import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;

import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Mode 0 handles a stalled live stream, and any other mode restarts the player.
 */
public final class HideOverlayRunnable implements Runnable {
    public final int mode;
    public final PlayerActivity this$0;

    public HideOverlayRunnable(PlayerActivity playerActivity, int mode) {
        this.mode = mode;
        this.this$0 = playerActivity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // The flag is cleared first, so it is reset even when no switch follows.
                this.this$0.hideScheduled = false;
                ExoPlayer player = this.this$0.player;
                // State 2 is treated as a stall. Nothing happens in any other state or when there
                // is no player.
                if (player != null && player.getPlaybackState() == 2) {
                    String tag = this.this$0.TAG;
                    Log.w(tag, "STALL > " + this.this$0.getOverlayHideDelayMillis() + "ms detectado. Tentando trocar automaticamente...");
                    // An empty map means the options were cleared after the last switch, so they
                    // are rebuilt here.
                    if (((Map) this.this$0.qualityOptions).isEmpty()) {
                        this.this$0.qualityOptions = this.this$0.buildQualityOptions();
                    }
                    LiveStream playing = this.this$0.currentStream;
                    String name;
                    if (playing == null || (name = playing.getName()) == null) {
                        name = this.this$0.currentChannelName;
                    }
                    VideoQuality detectQuality = PlayerActivity.detectQuality(name);
                    LiveStream currentStream = this.this$0.currentStream;
                    Integer num = currentStream != null ? Integer.valueOf(currentStream.getStreamId()) : null;
                    LiveStream liveStream = null;
                    List variants = (List) ((Map) this.this$0.qualityOptions).get(detectQuality);
                    // A group needs at least two variants before rotating within it makes sense.
                    if (!(variants == null || variants.isEmpty()) && variants.size() > 1) {
                        int index = -1;
                        if (num != null) {
                            Iterator it = variants.iterator();
                            int position = 0;
                            while (true) {
                                if (it.hasNext()) {
                                    if (((LiveStream) it.next()).getStreamId() == num.intValue()) {
                                        index = position;
                                        break;
                                    }
                                    position++;
                                } else {
                                    break;
                                }
                            }
                        }
                        // Moves to the next variant and wraps around. With 3 variants, index 2
                        // gives (3+3)%3 = 0, and an unfound stream (-1) gives (3+0)%3 = 0.
                        int size = (variants.size() + (index + 1)) % variants.size();
                        this.this$0.qualityIndexes.put(detectQuality, Integer.valueOf(size));
                        LiveStream target = (LiveStream) variants.get(size);
                        // If the rotation lands back on the current stream, it does not count as
                        // an alternative.
                        if (num == null || target.getStreamId() != num.intValue()) {
                            liveStream = target;
                        }
                    }
                    if (liveStream == null) {
                        // no other variant in the same group: try a neighbouring quality group
                        VideoQuality next;
                        // By ordinal, 0 and 2 go to HD and 1 and 3 go to FHD. Any other ordinal
                        // throws.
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
                        List data = (List) ((Map) this.this$0.qualityOptions).get(next);
                        // If the chosen group has no entry, SD is used instead.
                        if (data == null) {
                            data = (List) ((Map) this.this$0.qualityOptions).get(VideoQuality.SD);
                        }
                        if (data != null) {
                            liveStream = (LiveStream) CollectionsKt.firstOrNull(data);
                        }
                    }
                    if (liveStream != null) {
                        LiveStream currentStream2 = this.this$0.currentStream;
                        // Switching is skipped when the candidate is the stream already playing.
                        if (currentStream2 == null || liveStream.getStreamId() != currentStream2.getStreamId()) {
                            Toast.makeText(this.this$0, "Travamento detectado: " + liveStream.getName(), 0).show();
                            this.this$0.currentStream = liveStream;
                            this.this$0.currentChannelName = liveStream.getName();
                            // The options are emptied so the next stall rebuilds them for the new
                            // channel.
                            this.this$0.qualityOptions = MapsKt.emptyMap();
                            // The previous channel's guide text and fetch markers are cleared
                            // before the views refresh and the guide is fetched again.
                            this.this$0.epgNowLine = "";
                            this.this$0.epgNextLine = "";
                            this.this$0.epgNext2Line = "";
                            this.this$0.epgNext3Line = "";
                            this.this$0.synopsis = "";
                            this.this$0.lastEpgStreamId = null;
                            this.this$0.lastEpgFetchTime = 0L;
                            this.this$0.refreshEpgViews();
                            this.this$0.fetchEpg(true);
                            this.this$0.playChannel(liveStream);
                            return;
                        }
                    }
                    Log.w(tag, "STALL: n\u00e3o encontrei alternativa no grupo. Mantendo canal atual.");
                }
                return;
            }
            default: {
                // The field is read again before each call, so each step uses whatever player is
                // current at that moment.
                ExoPlayer current = this.this$0.player;
                if (current != null) {
                    current.prepare();
                }
                ExoPlayer again = this.this$0.player;
                if (again != null) {
                    again.play();
                }
                return;
            }
        }
    }
}
