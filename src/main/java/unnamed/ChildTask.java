/*
 * Job implements it, so a job can be the child of another job.
 */
package unnamed;

/**
 * A task that is cancelled with its parent job.
 */
public interface ChildTask {
    void parentCancelled(Job parent);
}
