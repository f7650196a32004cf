package unnamed;

/**
 * A type as seen at run time.
 */
public interface TypeToken {
}
