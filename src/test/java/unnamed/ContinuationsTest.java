/*
 * Checks the continuation machinery with a RecordingResumable that keeps every result. The tests
 * cover job cancellation in both directions, a delegating waiter's single resume and how tryFinish
 * reuses cached continuations. They also cover segment checks and how frames store a result before
 * calling their function.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ContinuationsTest {
    /** A continuation that keeps what it is resumed with. */
    static final class RecordingResumable implements Resumable {
        /**
         * A fixed context lets tests check that wrappers hand back the target's own context.
         */
        final ExecutionContext context = new ExecutionContext();
        final List<Object> results = new ArrayList<>();

        @Override
        public ExecutionContext getContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            results.add(result);
        }
    }

    @Test
    public void cancellationFlowsBetweenJobAndChild() {
        Throwable cause = new RuntimeException("stop");
        Job parent = new Job();
        Job child = new Job();
        parent.attachChild(child);
        // Cancelling the parent passes the same cause down to the attached child.
        parent.cancel(cause);
        assertSame(cause, child.cancelCause);

        Job otherParent = new Job();
        Job failingChild = new Job();
        ChildLink link = otherParent.attachChild(failingChild);
        // Cancelling through the child's link reports true and cancels the parent as well, with
        // the same cause.
        assertTrue(link.tryCancel(cause));
        assertSame(cause, otherParent.cancelCause);
        assertSame(cause, failingChild.cancelCause);
    }

    @Test
    public void delegatingContinuationResumesOnceAndClearsOwner() {
        RecordingResumable target = new RecordingResumable();
        CancellableResumableImpl delegate = new CancellableResumableImpl(1, target);
        SuspendingMutex mutex = new SuspendingMutex();
        // The owner is set so the test can see the first resume clear it.
        mutex.owner = "first";
        DelegatingSegmentContinuation waiter = new DelegatingSegmentContinuation(mutex, delegate);

        // The first tryResume returns resumeToken and releases the mutex by nulling its owner.
        assertSame(ResumableStates.resumeToken, waiter.tryResume(UnitValue.INSTANCE, null));
        assertNull(mutex.owner);
        mutex.owner = "second";
        // A second tryResume returns null and leaves the new owner alone, so the waiter releases
        // the mutex only once.
        assertNull(waiter.tryResume(UnitValue.INSTANCE, null));
        assertEquals("second", mutex.owner);

        waiter.resume("a");
        waiter.completeSuspended("b");
        // resume and completeSuspended both forward to the target, in call order.
        assertEquals(List.of("a", "b"), target.results);
        assertSame(target.context, waiter.getContext());
        QueueSegment segment = new QueueSegment();
        waiter.deliverSegment(segment, 5);
        assertSame(segment, delegate.segment);
        // The segment is stored on the delegate, and the index sits in the low 29 bits of
        // decision, which the mask 536870911 extracts.
        assertEquals(5, delegate.decision & 536870911);
    }

    @Test
    public void tryFinishReusesOnlyActiveCachedContinuations() {
        RecordingResumable plain = new RecordingResumable();
        // A plain Resumable always gets a new mode-1 continuation that wraps it.
        CancellableResumableImpl fresh = CameraUtils.tryFinish(plain);
        assertEquals(1, fresh.resumeMode);
        assertSame(plain, fresh.delegate);

        DispatchedResumable dispatched = new DispatchedResumable(plain);
        // A DispatchedResumable with an empty slot gets a new mode-2 continuation, and the slot is
        // left holding the claimed marker.
        assertEquals(2, CameraUtils.tryFinish(dispatched).resumeMode);
        assertSame(RuntimeCommon.reusableClaimed, dispatched.reusable);

        CancellableResumableImpl cached = new CancellableResumableImpl(2, dispatched);
        cached.deliverSegment(new QueueSegment(), 3);
        dispatched.reusable = cached;
        // An active cached continuation is reused: its decision resets to 536870911, dropping the
        // index 3 it held, and its state stays active.
        assertSame(cached, CameraUtils.tryFinish(dispatched));
        assertEquals(536870911, cached.decision);
        assertSame(ResumableStates.active, cached.state);

        // Once resumed, the cached continuation is not reused; tryFinish builds another one and
        // detaches the old one by nulling its parentHandle.
        cached.tryResumeWithHandler("done", null);
        cached.parentHandle = cause -> true;
        dispatched.reusable = cached;
        assertNotSame(cached, CameraUtils.tryFinish(dispatched));
        assertNull(cached.parentHandle);
    }

    @Test
    public void segmentsAreTakenUnlessClosed() {
        QueueSegment segment = new QueueSegment();
        assertSame(segment, CameraUtils.requireSegment(segment));
        assertTrue(CameraUtils.isClosedMarker(RuntimeShared.segmentClosed));
        // requireSegment returns a real segment unchanged and throws IllegalStateException for the
        // closed marker.
        assertThrows(IllegalStateException.class, () -> CameraUtils.requireSegment(RuntimeShared.segmentClosed));
    }

    @Test
    public void framesStoreResultAndReenterTheirOwner() {
        ProcessContinuation[] processed = new ProcessContinuation[1];
        ProcessContinuation process = new ProcessContinuation((owner, index, from, to, items, continuation) -> {
            processed[0] = continuation;
            return "processed";
        }, null);
        // resumeWith stores the result, passes the frame itself to the function and returns the
        // function's outcome.
        assertEquals("processed", process.resumeWith("batch"));
        assertSame(process, processed[0]);
        assertEquals("batch", process.result);
        // The flags turn negative once the frame has been re-entered.
        assertTrue(process.flags < 0);

        SuspendContinuation[] dispatched = new SuspendContinuation[1];
        SuspendContinuation suspended = new SuspendContinuation((label, continuation) -> {
            dispatched[0] = continuation;
            return "dispatched";
        }, null);
        // invokeSuspend follows the same pattern for SuspendContinuation, storing the result and
        // turning state negative.
        assertEquals("dispatched", suspended.invokeSuspend("value"));
        assertSame(suspended, dispatched[0]);
        assertEquals("value", suspended.result);
        assertTrue(suspended.state < 0);
    }
}
