/*
 * Static map keyed by class, shared by the whole process.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The quirks of this device, by class.
 */
public final class QuirkRegistry {
    public static final Map<Class<?>, Object> deviceQuirks = new HashMap<>();

    private QuirkRegistry() {
    }
}
