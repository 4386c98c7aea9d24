/*
 * The pieces of a text between delimiters, produced lazily as index ranges: "a.b" split on "." gives
 * 0..0 and 2..2. It starts at startIndex; limit > 0 caps the number of pieces (the last one takes
 * the rest of the text), 0 means no cap. An empty delimiter matches at every index, so each char
 * becomes its own piece, with an empty piece at each end.
 */
package text;

import java.util.Iterator;

import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;

public final class DelimitedRanges implements Sequence<IntRange> {
    public final CharSequence input;
    public final int startIndex;
    public final int limit;
    public final DelimiterSearch search;

    public DelimitedRanges(CharSequence input, int startIndex, int limit, DelimiterSearch search) {
        if (limit < 0) throw new IllegalArgumentException("Limit must be non-negative, but was " + limit);
        this.input = input;
        this.startIndex = startIndex;
        this.limit = limit;
        this.search = search;
    }

    @Override
    public Iterator<IntRange> iterator() {
        return new RangeIterator(this);
    }
}
