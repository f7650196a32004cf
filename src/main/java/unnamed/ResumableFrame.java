/*
 * Each frame keeps the frame to complete after it, which forms a chain; subclasses decide what
 * resumeWith returns.
 */
package unnamed;

/**
 * A frame of a suspended call, resumed with a result.
 */
public abstract class ResumableFrame {
    public final ResumableFrame completion;

    public ResumableFrame(ResumableFrame completion) {
        this.completion = completion;
    }

    public abstract Object resumeWith(Object result);
}
