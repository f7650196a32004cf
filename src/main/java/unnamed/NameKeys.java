/*
 * Key under which a use case's target name option is stored.
 */
package unnamed;

/**
 * Option key of a use case's target name.
 */
public final class NameKeys {
    public static final String TARGET_NAME = "camerax.core.target.name";

    private NameKeys() {
    }
}
