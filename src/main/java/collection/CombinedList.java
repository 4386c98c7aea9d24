/*
 * A list that merges several collections in order, sized up front for all of them. An item already
 * in the list is not added again, so merging two lists that share entries keeps each entry once.
 */
package collection;

import java.util.ArrayList;
import java.util.Collection;

public final class CombinedList extends ArrayList<Object> {
    public CombinedList(int capacity) {
        super(capacity);
    }

    @Override
    public boolean add(Object item) {
        return !contains(item) && super.add(item);
    }

    @Override
    public boolean addAll(Collection<?> items) {
        boolean changed = false;
        for (Object item : items) {
            changed |= add(item);
        }
        return changed;
    }
}
