package unnamed;

/**
 * Marks a class that holds only static helpers.
 */
public interface StaticUtility {
}
