package unnamed;

/**
 * A segment of a waiting queue.
 */
public class QueueSegment {
}
