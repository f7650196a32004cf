/*
 * A single shared symbol instance marks an option left at its default.
 */
package unnamed;

/**
 * The value of an option that is left at its default.
 */
public final class Defaults {
    public static final StateSymbol DEFAULT_VALUE = new StateSymbol("DEFAULT");

    private Defaults() {
    }
}
