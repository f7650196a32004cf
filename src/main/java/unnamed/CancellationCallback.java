/*
 * Receives the cause; OwnerResetCallback uses it to clear a mutex owner.
 */
package unnamed;

/**
 * Called when a resumed continuation is cancelled before it runs.
 */
public interface CancellationCallback {
    void onCancellation(Throwable cause);
}
