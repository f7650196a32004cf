/*
 * Each frame keeps the calling frame in completion, forming a chain of suspended calls.
 */
package unnamed;

/**
 * A continuation of a suspended call, continued by invokeSuspend.
 */
public abstract class ContinuationImpl {
    public final ContinuationImpl completion;

    public ContinuationImpl(ContinuationImpl completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);
}
