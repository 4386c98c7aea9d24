/*
 * Initial capacities for lists built from an Iterable: its size when it is a Collection, otherwise
 * a default of 10.
 */
package collection;

import java.util.Collection;

public final class CollectionSizes {
    private CollectionSizes() {
    }

    public static int capacityOf(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }
}
