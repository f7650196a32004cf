package unnamed;

/**
 * The context that a continuation runs in.
 */
public class ExecutionContext {
}
