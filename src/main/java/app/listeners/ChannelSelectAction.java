/*
 * Callback given the outcome of a PIN prompt for a channel: on success the activity starts that
 * channel's stream, otherwise a toast reports the wrong PIN and the activity's player, if there is
 * one, is prepared and resumed.
 */
package app.listeners;

import android.widget.Toast;

import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ChannelSelectAction implements Function1<Object, Object> {
    public final int mode;
    public final PlayerActivity activity;
    public final LiveStream channel;

    public ChannelSelectAction(PlayerActivity playerActivity, LiveStream liveStream, int mode) {
        this.mode = mode;
        this.activity = playerActivity;
        this.channel = liveStream;
    }

    @Override
    public final Object invoke(Object result) {
        // The argument must be a non-null Boolean; anything else fails at the cast or on unboxing.
        boolean unlocked = (Boolean) result;
        PlayerActivity playerActivity = this.activity;
        if (unlocked) {
            playerActivity.startStreamFor(this.channel);
        } else {
            Toast.makeText(playerActivity, "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show();
            ExoPlayer player = playerActivity.player;
            if (player != null) {
                // The player was stopped for the prompt: the earlier channel starts again.
                player.prepare();
                player.play();
            }
        }
        // Unit.INSTANCE is the required result of a Kotlin Function1 that has no value to return.
        return Unit.INSTANCE;
    }
}
