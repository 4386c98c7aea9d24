/*
 * Lets a lazily produced sequence (such as text.DelimitedRanges) be walked with a for-each loop;
 * each iterator() call starts the sequence again from its beginning.
 */
package sequence;

import java.util.Iterator;

public final class SequenceIterable implements Iterable<Object> {
    private final Iterable<?> sequence;

    public SequenceIterable(Iterable<?> sequence) {
        this.sequence = sequence;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<Object> iterator() {
        return (Iterator<Object>) sequence.iterator();
    }
}
