/*
 * Releases plugin.player rather than the player passed in. It clears both the player and the
 * parked result before answering, so a second completion answers nothing.
 */
package unnamed;

import android.media.MediaPlayer;

/**
 * Releases the plugin's player when playback ends and answers the parked play call with true.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioMediaPlugin plugin;

    public PlaybackCompletionListener(AudioMediaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        MediaPlayer player = plugin.player;
        if (player != null)
            player.release();
        plugin.player = null;
        MethodResult result = plugin.playbackResult;
        plugin.playbackResult = null;
        if (result != null)
            result.success(true);
    }
}
