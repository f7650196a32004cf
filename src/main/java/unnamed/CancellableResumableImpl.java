/*
 * Holds a one-shot continuation's state and its place in a waiting queue. State moves once from
 * active to a CompletedResult by compare-and-set. decision packs a segment index into its low 29
 * bits. resume and completeSuspended hand values straight to the delegate and leave state
 * untouched.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A continuation that can be resumed once. decision starts at 536870911: undecided, with no
 * segment index in its low 29 bits.
 */
public final class CancellableResumableImpl {
    public static final AtomicReferenceFieldUpdater<CancellableResumableImpl, Object> stateUpdater = AtomicReferenceFieldUpdater.newUpdater(CancellableResumableImpl.class, Object.class, "state");
    public static final AtomicIntegerFieldUpdater<CancellableResumableImpl> decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(CancellableResumableImpl.class, "decision");

    public final int resumeMode;
    public final Resumable delegate;
    public final ExecutionContext context;
    public volatile Object state = ResumableStates.active;
    public volatile int decision = 536870911;
    public QueueSegment segment;
    public ChildLink parentHandle;

    public CancellableResumableImpl(int resumeMode, Resumable delegate) {
        this.resumeMode = resumeMode;
        this.delegate = delegate;
        // Read once from the delegate at construction.
        this.context = delegate.getContext();
    }

    /** Keeps the segment that this continuation waits in, and its index in the low 29 bits. */
    public void deliverSegment(QueueSegment segment, int index) {
        this.segment = segment;
        // Clearing the low 29 bits before OR-ing keeps the upper bits and replaces any earlier
        // index instead of mixing the two.
        decisionUpdater.getAndUpdate(this, decision -> (decision & ~536870911) | index);
    }

    public void resume(Object value) {
        delegate.resumeWith(value);
    }

    /** Moves an active state to a completed one and returns the resume token; else null. */
    public StateSymbol tryResumeWithHandler(Object value, CancellationCallback handler) {
        // Built before the compare-and-set, so a losing call simply drops it.
        CompletedResult completed = new CompletedResult(value, handler, ResumableStates.resumeToken);
        // Nothing in this class sets state back to active, so only the first call made while
        // active wins; later calls get null.
        return stateUpdater.compareAndSet(this, ResumableStates.active, completed) ? ResumableStates.resumeToken : null;
    }

    public void completeSuspended(Object value) {
        delegate.resumeWith(value);
    }

    public void detachChild() {
        parentHandle = null;
    }
}
