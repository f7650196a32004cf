/*
 * Lists capture kinds; only metering-repeating is defined here.
 */
package unnamed;

/**
 * What a use case captures.
 */
public enum CaptureType {
    METERING_REPEATING
}
