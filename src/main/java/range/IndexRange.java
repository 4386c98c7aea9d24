/*
 * An inclusive range of indexes into a text or list, e.g. the span of one piece of a split string
 * (first..last, so the piece is subSequence(first, last + 1)).
 */
package range;

public final class IndexRange extends Progression {
    public IndexRange(int first, int last) {
        super(first, last);
    }
}
