/*
 * Holds the queue's closed marker and passes warnings to Android's Log at warning level.
 */
package unnamed;

import android.util.Log;

/**
 * Logging and the closed-segment marker.
 */
public final class RuntimeShared {
    /** Stands where a segment would be once the queue is closed. */
    public static final StateSymbol segmentClosed = new StateSymbol("CLOSED");

    private RuntimeShared() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
