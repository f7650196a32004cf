/*
 * Stores options in insertion order; insert overwrites an existing key. retrieveOption gives null
 * both for a missing key and for one stored as null.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A configuration that options can be inserted into.
 */
public final class MutableOptions implements Config {
    public final Map<String, Object> options = new LinkedHashMap<>();

    public static MutableOptions create() {
        return new MutableOptions();
    }

    public void insert(String key, Object value) {
        options.put(key, value);
    }

    @Override
    public Object retrieveOption(String key) {
        return options.get(key);
    }
}
