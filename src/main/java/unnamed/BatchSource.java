/*
 * The caller implements it; it returns an Object result from the batch arguments it is given.
 */
package unnamed;

import java.util.List;

/**
 * Processes a batch, re-entered through its ProcessContinuation. The caller hands it in.
 */
public interface BatchSource {
    Object process(OwnerContext owner, int index, int from, int to, List items, ProcessContinuation continuation);
}
