/*
 * Shared StateSymbol singletons that are compared by identity, so code must use these exact
 * instances and never build equal-named copies.
 */
package unnamed;

/**
 * The markers of a cancellable continuation's state.
 */
public final class ResumableStates {
    /** Not yet resumed or cancelled. */
    public static final StateSymbol active = new StateSymbol("Active");
    /** Returned by a successful tryResume. */
    public static final StateSymbol resumeToken = new StateSymbol("RESUME_TOKEN");

    private ResumableStates() {
    }
}
