/*
 * Reacts to Media3 player callbacks in one of two roles fixed by mode. In mode 0, owner is the
 * Player and context is the SeriesPlayerActivity. When playback ends there, it advances to the
 * next timeline item and keeps playing. On ready or on an item change it reports the series title
 * and cover to StatusReporter, and when the last item ends it clears that status. In any other
 * mode, owner is a View and context a Player, and play or state changes just call
 * PlayerViewHelper.update. The two roles swap which field holds the player, so the constructor
 * arguments must match the mode.
 */
package app.listeners;

import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;

import app.network.StatusReporter;
import app.player.PlayerViewHelper;

import com.example.unitv.activities.SeriesPlayerActivity;



/**
 * Player listener shared by two call sites.
 * mode=0 – the series player: advances to the next item when playback ends and reports the status.
 * otherwise – refreshes the given view from the player.
 */
public final class PlayerEventListener implements Player.Listener
{
    public final int mode;
    public final Object owner;
    public final Object context;

    public PlayerEventListener(int mode, Object owner, Object context) {
        this.mode = mode;
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying)
    {
        switch (mode) {
            // The series player ignores play and pause changes.
            case 0:
                break;
            default:
                PlayerViewHelper.update(
                    (View) this.owner,
                    (Player) this.context
                );
                break;
        }
    }

    // Playback state: 3 reports the status, 4 moves on to the next item or clears the status
    @Override
    public void onPlaybackStateChanged(int state)
    {
        final Object self = this.context;
        switch (mode) {
            case 0: {
                Player player = (Player) owner;
                if (state == Player.STATE_ENDED) {
                    boolean isHasNext;
                    androidx.media3.common.Timeline timeline = player.getCurrentTimeline();
                    if (timeline.isEmpty()) {
                        isHasNext = false;
                    } else {
                        int currentIndex = player.getCurrentMediaItemIndex();
                        int repeatMode = player.getRepeatMode();
                        int i = repeatMode;

                        // Repeat mode 1 (REPEAT_MODE_ONE) is looked up as 0 (REPEAT_MODE_OFF), so
                        // the next index is the following item, not the same one. For example,
                        // index 2 of 3 items under repeat-one gives -1, so nothing follows.
                        if (repeatMode == 1) {
                            i = 0;
                        }

                        // -1 is C.INDEX_UNSET, meaning no item follows in the current order.
                        isHasNext = timeline.getNextWindowIndex(currentIndex, i, player.getShuffleModeEnabled()) != -1;
                    }

                    if (isHasNext) {
                        // The next index is looked up again with the same repeat and shuffle rules
                        // as the check above.
                        androidx.media3.common.Timeline nextTimeline = player.getCurrentTimeline();
                        int i = -1;
                        if (!nextTimeline.isEmpty()) {
                            int currentIndex = player.getCurrentMediaItemIndex();
                            int repeatMode = player.getRepeatMode();
                            if (repeatMode == 1) {
                                repeatMode = 0;
                            }

                            i = nextTimeline.getNextWindowIndex(currentIndex, repeatMode, player.getShuffleModeEnabled());
                        }

                        if (i != -1) {
                            // C.TIME_UNSET: the item starts at its default position.
                            if (i == player.getCurrentMediaItemIndex()) {
                                player.seekTo(player.getCurrentMediaItemIndex(), C.TIME_UNSET);
                            } else {
                                player.seekTo(i, C.TIME_UNSET);
                            }
                        }

                        // Playback resumes after the seek, and the early return skips the ended
                        // branch below, so the status stays set while moving on.
                        player.setPlayWhenReady(true);
                        return;
                    }
                }
                // Reached for every state except an ended state that advanced; STATE_IDLE and
                // STATE_BUFFERING do nothing.
                if (state == Player.STATE_READY) {
                    SeriesPlayerActivity activity = (SeriesPlayerActivity) self;
                    String title = SeriesPlayerActivity.buildTitle(activity);
                    StatusReporter.report(activity, title, "series", activity.coverUrl);
                } else if (state == Player.STATE_ENDED) {
                    // Recomputes the same next-item test; after the early return above, this
                    // branch runs only when nothing follows, so the status is cleared once the
                    // last item ends.
                    boolean hasNext;
                    androidx.media3.common.Timeline timeline = player.getCurrentTimeline();
                    hasNext = false;
                    if (timeline.isEmpty()) {
                        hasNext = false;
                    } else {
                        int currentIndex = player.getCurrentMediaItemIndex();
                        int repeatMode = player.getRepeatMode();
                        int repeatModeToUse = repeatMode;
                        if (repeatMode == 1) {
                            repeatModeToUse = 0;
                        }

                        if (timeline.getNextWindowIndex(currentIndex, repeatModeToUse, player.getShuffleModeEnabled()) != -1) {
                            hasNext = true;
                        }
                    }

                    if (!hasNext) {
                        StatusReporter.clear();
                    }
                }
                break;
            }
            default: {
                PlayerViewHelper.update(
                    (View) this.owner,
                    (Player) this.context
                );
                break;
            }
        }
    }

    // Media item change: updates the title and reports the status
    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason)
    {
        switch (mode) {
            case 0: {
                MediaMetadata metadata;
                CharSequence title;
                String titleText;
                // A null item, metadata or title gives a null title to updateTitle.
                if (mediaItem != null && (metadata = mediaItem.mediaMetadata) != null && (title = metadata.title) != null) {
                    titleText = title.toString();
                } else {
                    titleText = null;
                }
                SeriesPlayerActivity activity = (SeriesPlayerActivity) this.context;
                activity.updateTitle(titleText);
                // The reason argument is ignored, so every transition reports, in addition to the
                // report on STATE_READY.
                StatusReporter.report(activity, SeriesPlayerActivity.buildTitle(activity), "series", activity.coverUrl);
                break;
            }
            // Other modes ignore item changes.
            default:
                break;
        }
    }
}
