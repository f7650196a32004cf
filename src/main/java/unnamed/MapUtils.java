/*
 * Builds a map that keeps insertion order; a later pair with an equal first replaces the value but
 * keeps the earlier position.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds maps from pairs.
 */
public final class MapUtils {
    private MapUtils() {
    }

    /** Maps each pair's first to its second, in the order given. */
    public static Map of(Pair... pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
