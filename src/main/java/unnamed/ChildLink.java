package unnamed;

/**
 * A child's link to its parent job.
 */
public interface ChildLink {
    /** Cancels the parent because the child failed with cause; true when the parent takes it. */
    boolean tryCancel(Throwable cause);
}
