/*
 * Read-only accessors for a use case's capture type, configuration and stream id.
 */
package unnamed;

/**
 * A camera use case: what it captures, its configuration and its stream.
 */
public interface UseCase {
    CaptureType getCaptureType();

    Config getUseCaseConfig();

    int getStreamId();
}
