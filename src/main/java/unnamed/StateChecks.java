/*
 * Throws IllegalStateException with the state's text appended directly after the message, with no
 * separator.
 */
package unnamed;

/**
 * Reports states that should not occur.
 */
public final class StateChecks {
    private StateChecks() {
    }

    public static void failInconsistent(Object state, String message) {
        throw new IllegalStateException(message + state);
    }
}
