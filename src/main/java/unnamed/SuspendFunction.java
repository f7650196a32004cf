/*
 * Invoked with an int label and the continuation, and returns whatever the call produces.
 */
package unnamed;

/**
 * A suspended call, re-entered through its SuspendContinuation. The caller hands it in.
 */
public interface SuspendFunction {
    Object dispatch(int label, SuspendContinuation continuation);
}
