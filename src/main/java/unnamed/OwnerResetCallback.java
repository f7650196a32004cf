/*
 * When the waiter that got the lock is cancelled, the owner field is set to null through the
 * mutex's field updater, whatever the cause.
 */
package unnamed;

/**
 * Resets the mutex owner when the waiter that was handed the lock is cancelled.
 */
public final class OwnerResetCallback implements CancellationCallback {
    public final SuspendingMutex mutex;
    public final DelegatingSegmentContinuation waiter;

    public OwnerResetCallback(SuspendingMutex mutex, DelegatingSegmentContinuation waiter) {
        this.mutex = mutex;
        this.waiter = waiter;
    }

    @Override
    public void onCancellation(Throwable cause) {
        SuspendingMutex.ownerUpdater.set(mutex, null);
    }
}
