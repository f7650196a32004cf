/*
 * Holds three mutable float coordinates and has no behavior of its own.
 */
package unnamed;

public final class Vector3 {
    public float coordX;
    public float coordY;
    public float coordZ;
}
