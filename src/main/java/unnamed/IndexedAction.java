/*
 * Carries only an unchanging slot number, set at construction.
 */
package unnamed;

/**
 * A numbered slot of CameraUtils' static state.
 */
public final class IndexedAction {
    public final int index;

    public IndexedAction(int index) {
        this.index = index;
    }
}
