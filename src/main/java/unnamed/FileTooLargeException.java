package unnamed;

/**
 * A picked file is over the size limit.
 */
public final class FileTooLargeException extends Exception {
}
