/*
 * Job sets job when it attaches a node, and calls onCancel only on nodes that report themselves
 * cancellable.
 */
package unnamed;

/**
 * A node registered with a job, told when the job is cancelled.
 */
public abstract class JobListenerNode {
    public Job job;

    public Job getJob() {
        return job;
    }

    public abstract boolean isCancellable();

    public abstract void onCancel(Throwable cause);
}
