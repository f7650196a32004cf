package unnamed;

/**
 * The owner of a batch.
 */
public class OwnerContext {
}
