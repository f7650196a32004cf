/*
 * Lets a caller read a continuation's context and resume it with a single result object.
 */
package unnamed;

/**
 * A suspended computation that continues with a result.
 */
public interface Resumable {
    ExecutionContext getContext();

    void resumeWith(Object result);
}
