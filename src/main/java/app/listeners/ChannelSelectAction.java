package app.listeners;

import android.widget.Toast;

import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;

import common.UnitValue;
import functions.Callback;
import playback.BasePlayback;
import player.StreamPlayer;

/**
 * Callback for the PIN check before a channel starts.
 */
public final class ChannelSelectAction implements Callback {
    public final int mode;
    public final PlayerActivity this$0;
    public final LiveStream $channel;

    public ChannelSelectAction(PlayerActivity playerActivity, LiveStream liveStream, int mode) {
        this.mode = mode;
        this.this$0 = playerActivity;
        this.$channel = liveStream;
    }

    @Override
    public final Object invoke(Object result) {
        // The result must be a non-null Boolean, because unboxing null throws.
        boolean z = (Boolean) result;
        PlayerActivity playerActivity = this.this$0;
        if (z) {
            playerActivity.startStreamFor(this.$channel);
        } else {
            Toast.makeText(playerActivity, "PIN incorreto. Acesso negado.", 0).show();
            StreamPlayer player = playerActivity.player;
            if (player != null) {
                ((BasePlayback) player).play();
            }
        }
        return UnitValue.INSTANCE;
    }
}
