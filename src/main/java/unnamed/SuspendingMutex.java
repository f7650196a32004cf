/*
 * Exposes its owner field through an atomic updater, so callers can compare-and-set the holder
 * without locking; the updater requires the field to stay volatile.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A mutex whose waiters suspend; owner is who holds it, or null.
 */
public class SuspendingMutex {
    public static final AtomicReferenceFieldUpdater<SuspendingMutex, Object> ownerUpdater = AtomicReferenceFieldUpdater.newUpdater(SuspendingMutex.class, Object.class, "owner");

    public volatile Object owner;
}
