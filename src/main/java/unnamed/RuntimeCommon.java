/*
 * Static helpers and one identity marker for the reusable-continuation slot.
 */
package unnamed;

/**
 * Shared runtime helpers and markers.
 */
public final class RuntimeCommon {
    /** Held by a DispatchedResumable's reusable slot while its cached continuation is taken. */
    public static final StateSymbol reusableClaimed = new StateSymbol("REUSABLE_CLAIMED");

    private RuntimeCommon() {
    }

    /**
     * Throwable.addSuppressed throws if suppressed is null or is the same object as error.
     */
    public static void addSuppressed(Throwable error, Throwable suppressed) {
        error.addSuppressed(suppressed);
    }
}
