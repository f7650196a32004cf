/*
 * A MediaRecorder info callback that reacts to one event only, setting a public flag on the plugin
 * it was built with.
 */
package unnamed;

import android.media.MediaRecorder;

/**
 * Marks the plugin's recording as stopped when the recorder reaches its maximum duration.
 */
public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    public final AudioMediaPlugin plugin;

    public RecorderInfoListener(AudioMediaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onInfo(MediaRecorder recorder, int what, int extra) {
        // Every other info code and the extra value are ignored, so this listener never clears the
        // flag.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
            plugin.stopped = true;
    }
}
