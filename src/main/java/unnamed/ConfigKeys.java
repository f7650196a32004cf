/*
 * String keys under which use case options are stored and looked up.
 */
package unnamed;

/**
 * Option keys of a use case configuration.
 */
public interface ConfigKeys {
    String OPTION_DEFAULT = "camerax.core.useCase.default";
    String CAPTURE_TYPE = "camerax.core.useCase.captureType";
}
