/*
 * Finds the next occurrence of any of a list of delimiters in a text. At each index the delimiters
 * are tried in list order, so the earliest position wins and, at one position, the first listed
 * delimiter that matches there.
 */
package text;

import java.util.List;

public final class DelimiterSearch {
    public final List<String> delimiters;
    public final boolean ignoreCase;

    public DelimiterSearch(List<String> delimiters, boolean ignoreCase) {
        this.delimiters = delimiters;
        this.ignoreCase = ignoreCase;
    }

    /** {index, length} of the next delimiter at or after from, or null when there is none. */
    public int[] find(CharSequence text, int from) {
        for (int i = Math.max(from, 0); i <= text.length(); i++) {
            for (String delimiter : delimiters) {
                if (kotlin.text.StringsKt.regionMatches(text, i, delimiter, 0, delimiter.length(), ignoreCase)) {
                    return new int[] {i, delimiter.length()};
                }
            }
        }
        return null;
    }
}
