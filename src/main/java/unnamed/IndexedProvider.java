/*
 * Carries only an unchanging slot number, set at construction.
 */
package unnamed;

/**
 * A numbered slot of CameraUtils' static state.
 */
public final class IndexedProvider {
    public final int index;

    public IndexedProvider(int index) {
        this.index = index;
    }
}
