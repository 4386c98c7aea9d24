/*
 * Builds maps from key/value pairs.
 */
package collection;

import java.util.LinkedHashMap;
import java.util.Map;

import tuple.Duo;

public final class MapFactory {
    private MapFactory() {
    }

    /** A map holding each pair's first as key and second as value, in the given order; a later pair wins over an earlier one with the same key. */
    public static Map<Object, Object> fromPairs(Duo... pairs) {
        LinkedHashMap<Object, Object> map = new LinkedHashMap<>(Math.max(16, pairs.length * 4 / 3 + 1));
        for (Duo pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
