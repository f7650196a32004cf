/*
 * Continuation for a suspend function: each resume stores the incoming value, sets the sign bit of
 * state, and re-enters owner's dispatch with this continuation.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationImpl {

	public final SuspendFunction owner;

	public AutoCloseable resource;
	public Object result;
	public int state;
	public int label;

	public SuspendContinuation(SuspendFunction owner, ContinuationImpl completion) {
		super(completion);
		this.owner = owner;
	}

	@Override
	public Object invokeSuspend(final Object result) {
		this.result = result;
		state |= Integer.MIN_VALUE;
		return owner.dispatch(0, this);
	}
}
