/*
 * Builds an insertion-ordered map from an array of key-value pairs.
 */
package maps;

import java.util.LinkedHashMap;
import java.util.Map;

import tuples.Pair;

public final class MapBuilder {
    private MapBuilder() {
    }

    /** A map of the pairs in their order; a later pair replaces an earlier one with the same key. */
    public static Map<Object, Object> mapOf(Pair[] pairs) {
        // LinkedHashMap keeps each key at its first position, so pairs a->1, b->2, a->3 give {a=3,
        // b=2}.
        Map<Object, Object> map = new LinkedHashMap<>();
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
