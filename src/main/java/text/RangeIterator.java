/*
 * Walks the pieces of a DelimitedRanges, finding each next delimiter only when asked.
 */
package text;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.ranges.IntRange;

/**
 * Keeps at most one piece ready in nextItem: hasNext fills it through advance, and next hands it
 * out and clears it, so calling hasNext again does not search again.
 */
public final class RangeIterator implements Iterator<IntRange> {
    private final DelimitedRanges ranges;
    private int currentStart;
    /**
     * Where the next delimiter search begins; it becomes -1 once the last piece has been produced.
     */
    private int nextSearch;
    private int counter;
    private IntRange nextItem;

    public RangeIterator(DelimitedRanges ranges) {
        this.ranges = ranges;
        int length = ranges.input.length();
        // startIndex is clamped into 0..length, so a negative start begins at 0 and one past the
        // end yields a single empty piece.
        this.currentStart = Math.max(0, Math.min(ranges.startIndex, length));
        this.nextSearch = currentStart;
    }

    private void advance() {
        CharSequence input = ranges.input;
        int length = input.length();
        if (nextSearch < 0) {
            nextItem = null;
            return;
        }
        // counter only grows when a limit is set, so with limit 2 on "a.b.c" the second call
        // returns 2..4. nextSearch passes length only after an empty match at the end: "ab" split
        // on "" gives 0..-1, 0..0, 1..1, then 2..1 here.
        if ((ranges.limit > 0 && ++counter >= ranges.limit) || nextSearch > length) {
            nextItem = new IntRange(currentStart, length - 1);
            nextSearch = -1;
            return;
        }
        int[] match = ranges.search.find(input, nextSearch);
        if (match == null) {
            nextItem = new IntRange(currentStart, length - 1);
            nextSearch = -1;
        } else {
            nextItem = new IntRange(currentStart, match[0] - 1);
            currentStart = match[0] + match[1];
            // A zero-length match moves the search one index on; otherwise it would match again at
            // the same index forever.
            nextSearch = currentStart + (match[1] == 0 ? 1 : 0);
        }
    }

    @Override
    public boolean hasNext() {
        if (nextItem == null && nextSearch >= 0) advance();
        return nextItem != null;
    }

    @Override
    public IntRange next() {
        if (!hasNext()) throw new NoSuchElementException();
        IntRange item = nextItem;
        nextItem = null;
        return item;
    }
}
