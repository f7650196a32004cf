/*
 * Wraps the MediaRecorder constructor that takes a context, so that call sits in one place.
 */
package unnamed;

import android.content.Context;
import android.media.MediaRecorder;

/**
 * The recorder constructor that takes a context, from API 31 on.
 */
public final class RecorderCompat {
    private RecorderCompat() {
    }

    public static MediaRecorder create(Context context) {
        return new MediaRecorder(context);
    }
}
