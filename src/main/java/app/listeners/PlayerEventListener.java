package app.listeners;

import android.view.View;

import app.network.StatusReporter;
import app.player.PlayerViewHelper;

import com.example.unitv.activities.SeriesPlayerActivity;

import java.util.List;

import okhttp3.MediaType;

/**
 * Player listener shared by two call sites.
 * mode=0 – the series player: advances to the next item when playback ends and reports the status.
 * otherwise – refreshes the given view from the player.
 */
public final class PlayerEventListener implements y0.N_2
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
    public void F(boolean isPlaying)
    {
        // Only the non-zero mode reacts to play/pause changes; the series player ignores them.
        switch (mode) {
            case 0:
                break;
            default:
                PlayerViewHelper.update(
                    (View) this.owner,
                    (y0.P_2) this.context
                );
                break;
        }
    }

    // Playback state: 3 reports the status, 4 moves on to the next item or clears the status
    @Override
    public void b(int state)
    {
        // In mode 0 owner is the player and context the SeriesPlayerActivity; in other modes owner
        // is a View and context the player passed to PlayerViewHelper.
        final Object self = this.context;
        switch (mode) {
            case 0: {
                F0.H_2 player = (F0.H_2) owner;
                // State 4 is checked first so that, when another item follows, playback moves on
                // and the method returns before any status is cleared.
                if (state == 4) {
                    boolean isHasNext;
                    y0.V_2 timeline = player.x();
                    if (timeline.p()) {
                        isHasNext = false;
                    } else {
                        int currentIndex = player.u();
                        player.c0();
                        int repeatMode = player.E;
                        int i = repeatMode;

                        // Repeat mode 1 is replaced by 0 before asking for the next index, so
                        // repeating the same item does not count as having a next item; other
                        // repeat modes are passed unchanged.
                        if (repeatMode == 1) {
                            i = 0;
                        }

                        player.c0();
                        // An index of -1 from the timeline means nothing follows the current item.
                        isHasNext = timeline.e(player.F, currentIndex, i) != -1;
                    }

                    // The next index is computed again with the same rules, because the answer
                    // above only decides whether to advance.
                    if (isHasNext) {
                        y0.V_2 nextTimeline = player.x();
                        int i = -1;
                        if (!nextTimeline.p()) {
                            int currentIndex = player.u();
                            player.c0();
                            int repeatMode = player.E;
                            if (repeatMode == 1) {
                                repeatMode = 0;
                            }

                            player.c0();
                            i = nextTimeline.e(player.F, currentIndex, repeatMode);
                        }

                        if (i != -1) {
                            // When the next index equals the current one, the seek passes true for
                            // the repeat case; otherwise it passes false. -9223372036854775807L is
                            // Long.MIN_VALUE + 1, passed as the position.
                            if (i == player.u()) {
                                player.i(player.u(), -9223372036854775807L, true);
                            } else {
                                player.i(i, -9223372036854775807L, false);
                            }
                        }

                        // Playback is started again after the seek; returning here skips the
                        // status handling below.
                        player.S(true);
                        return;
                    }
                }
                // State 3 reports the current episode title and cover as a "series" status.
                if (state == 3) {
                    MediaType mediaType = StatusReporter.MEDIA_TYPE;
                    SeriesPlayerActivity activity = (SeriesPlayerActivity) self;
                    String title = SeriesPlayerActivity.buildTitle(activity);
                    StatusReporter.report(activity, title, "series", activity.coverUrl);
                } else if (state == 4) {
                    boolean hasNext;
                    y0.V_2 timeline = player.x();
                    hasNext = false;
                    if (timeline.p()) {
                        hasNext = false;
                    } else {
                        int currentIndex = player.u();
                        player.c0();
                        int repeatMode = player.E;
                        int repeatModeToUse = repeatMode;
                        if (repeatMode == 1) {
                            repeatModeToUse = 0;
                        }

                        player.c0();
                        if (timeline.e(player.F, currentIndex, repeatModeToUse) != -1) {
                            hasNext = true;
                        }
                    }

                    if (!hasNext) {
                        MediaType mediaType = StatusReporter.MEDIA_TYPE;
                        StatusReporter.clear();
                    }
                }
                break;
            }
            default: {
                PlayerViewHelper.update(
                    (View) this.owner,
                    (y0.P_2) this.context
                );
                break;
            }
        }
    }

    @Override
    public void y(y0.M_2 value)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void f(y0.L_2 value)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void m(y0.a0_2 value)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void n(int width, int height)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void C(y0.J_2 value)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void w(List value)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void s()
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void A(int value, boolean flag)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void D(int value, boolean flag)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void E(A0.c_2 value)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void a(int value)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void c(y0.J_2 value)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void d(int value)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void e(y0.f0_2 value)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void h(y0.K_2 value)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void i(y0.G_2 value)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void j(int value, y0.O_2 oldValue, y0.O_2 newValue)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void k(boolean flag)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void l(y0.c0_2 value)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void o(int value)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    // Media item change: updates the title and reports the status
    @Override
    public void q(y0.B_2 mediaItem, int reason)
    {
        switch (mode) {
            case 0: {
                y0.E_2 metadata;
                CharSequence title;
                String titleText;
                // Any null along the chain of item, metadata and title gives a null title instead
                // of throwing.
                if (mediaItem != null && (metadata = mediaItem.d) != null && (title = metadata.a) != null) {
                    titleText = title.toString();
                } else {
                    titleText = null;
                }
                int flags = SeriesPlayerActivity.FLAGS;
                SeriesPlayerActivity activity = (SeriesPlayerActivity) this.context;
                // The title is updated before reporting, so the report built from buildTitle uses
                // the new item.
                activity.updateTitle(titleText);
                MediaType mediaType = StatusReporter.MEDIA_TYPE;
                StatusReporter.report(activity, SeriesPlayerActivity.buildTitle(activity), "series", activity.coverUrl);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void r(boolean flag)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void u(boolean flag)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public void v(y0.E_2 value)
    {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }
}
