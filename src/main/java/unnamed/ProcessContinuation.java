/*
 * Holds the state for a suspended call to BatchSource.process. resumeWith stores the result, sets
 * the sign bit of flags, and calls process again with this frame as the last argument and zero or
 * null everywhere else.
 */
package unnamed;

import java.util.List;

public final class ProcessContinuation extends ResumableFrame {
    public final BatchSource invokeFn;
    public Object result;
    public int label;
    public OwnerContext owner;
    public int indexValue;
    public List items;
    public int flags;

    public ProcessContinuation(BatchSource source, ResumableFrame completion) {
        super(completion);
        this.invokeFn = source;
    }

    @Override
    public final Object resumeWith(Object result) {
        this.result = result;
        this.flags |= Integer.MIN_VALUE;
        return this.invokeFn.process(null, 0, 0, 0, null, this);
    }
}
