/*
 * Lets callers resume, try a resume that carries a cancellation callback, or complete a suspended
 * call.
 */
package unnamed;

/**
 * A continuation that can be resumed once, or tried to be.
 */
public interface CancellableResumable {
    ExecutionContext getContext();

    void resume(Object value);

    /** The resume token when this call resumed it, else null. */
    StateSymbol tryResume(Object value, CancellationCallback onCancellation);

    void completeSuspended(Object value);
}
