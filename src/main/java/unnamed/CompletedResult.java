/*
 * Immutable. CancellableResumableImpl builds it for a resume and keeps the handler, so a later
 * cancellation can still reach it.
 */
package unnamed;

/**
 * The state of a resumed continuation: its result, the callback for a later cancellation and the
 * token of the resume.
 */
public final class CompletedResult {
    public final Object result;
    public final CancellationCallback handler;
    public final StateSymbol resumeToken;

    public CompletedResult(Object result, CancellationCallback handler, StateSymbol resumeToken) {
        this.result = result;
        this.handler = handler;
        this.resumeToken = resumeToken;
    }
}
