/*
 * Looks up a use case option by its string key; the keys are in ConfigKeys.
 */
package unnamed;

/**
 * A use case's configuration, read by option key.
 */
public interface Config {
    Object retrieveOption(String key);
}
