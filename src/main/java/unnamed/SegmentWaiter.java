/*
 * Something parked in a queue segment is told which segment and slot index hold it.
 */
package unnamed;

/**
 * Waits in a slot of a queue segment.
 */
public interface SegmentWaiter {
    void deliverSegment(QueueSegment segment, int index);
}
