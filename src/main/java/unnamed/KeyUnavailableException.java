package unnamed;

/**
 * The master key is missing or can no longer decrypt the data.
 */
public final class KeyUnavailableException extends Exception {
}
