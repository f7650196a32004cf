/*
 * Keeps listener nodes in the order they were added, and a single cancel cause. Cancelling records
 * the cause once and passes it to every cancellable node. A parent's or a child's cancellation
 * arrives as a call to cancel.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * A cancellable unit of work with children; cancellation passes from a job to its children and
 * from a child to its job.
 */
public class Job implements ChildTask {
    public final List<JobListenerNode> nodes = new ArrayList<>();
    public Throwable cancelCause;

    /** Registers child, so that cancelling this job cancels it. */
    public CancelHandlerImpl attachChild(ChildTask child) {
        CancelHandlerImpl handler = new CancelHandlerImpl(child);
        handler.job = this;
        nodes.add(handler);
        return handler;
    }

    /** Records the first cause and tells the cancellable nodes; later calls do nothing. */
    public void cancel(Throwable cause) {
        if (cancelCause != null)
            return;
        // A null cause becomes a plain CancellationException, so cancelCause is always set and
        // later calls stop at the guard.
        cancelCause = cause != null ? cause : new CancellationException();
        for (JobListenerNode node : nodes) {
            if (node.isCancellable())
                node.onCancel(cancelCause);
        }
    }

    public boolean childCancelled(Throwable cause) {
        cancel(cause);
        // Always returns true, having cancelled this job with the child's cause.
        return true;
    }

    @Override
    public void parentCancelled(Job parent) {
        cancel(parent.cancelCause);
    }
}
