/*
 * Each helper always throws even though it is declared void. A caller therefore still needs its
 * own return or throw for the compiler to see that the path ends.
 */
package unnamed;

import java.io.IOException;

/**
 * Throws the common exceptions.
 */
public final class Errors {
    private Errors() {
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwUnsupported() {
        throw new UnsupportedOperationException();
    }

    public static void throwIo(String message) throws IOException {
        throw new IOException(message);
    }
}
