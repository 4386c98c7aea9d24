/*
 * Plain string helpers for the diagnostic text: trimming, cutting to a length, searching for a
 * string or char (optionally ignoring case), substringBeforeLast and contains. Some searches take a
 * trailing "defaults" mask as their callers pass it: bit 2 means the start index is left at its
 * default of 0, bit 4 means ignoreCase is left at its default of false.
 */
package text;

public final class TextOps {
    private TextOps() {
    }

    /** Whitespace as the trimming sees it: Java whitespace plus Unicode space separators (e.g. U+00A0, U+3000). */
    static boolean isWhitespace(char ch) {
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }

    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length() - 1;
        while (start <= end && isWhitespace(text.charAt(start))) start++;
        while (end >= start && isWhitespace(text.charAt(end))) end--;
        return text.subSequence(start, end + 1);
    }

    /** The first n characters of text, or all of it when shorter. */
    public static String take(String text, int n) {
        if (n < 0) throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        return text.length() <= n ? text : text.substring(0, n);
    }

    /** Index of the first needle at or after start, or -1. */
    public static int indexOf(CharSequence text, String needle, int start, boolean ignoreCase) {
        int from = Math.max(start, 0);
        if (!ignoreCase && text instanceof String) return ((String) text).indexOf(needle, from);
        int lastStart = text.length() - needle.length();
        for (int i = from; i <= lastStart; i++) {
            if (regionMatches(text, i, needle, ignoreCase)) return i;
        }
        return -1;
    }

    /** indexOf with the defaults mask described at the top of this file. */
    public static int firstIndexOf(CharSequence text, String needle, int start, boolean ignoreCase, int defaults) {
        if ((defaults & 2) != 0) start = 0;
        if ((defaults & 4) != 0) ignoreCase = false;
        return indexOf(text, needle, start, ignoreCase);
    }

    /** Index of the first ch from index 0, or -1; the defaults mask is as at the top of this file. */
    public static int indexOfChar(CharSequence text, char ch, boolean ignoreCase, int defaults) {
        if ((defaults & 4) != 0) ignoreCase = false;
        for (int i = 0; i < text.length(); i++) {
            if (charsMatch(text.charAt(i), ch, ignoreCase)) return i;
        }
        return -1;
    }

    /** The part before the last delimiter, or the whole text when the delimiter does not occur. */
    public static String substringBeforeLast(String text, char delimiter) {
        int i = text.lastIndexOf(delimiter);
        return i == -1 ? text : text.substring(0, i);
    }

    public static boolean contains(CharSequence text, CharSequence other) {
        return indexOf(text, other.toString(), 0, false) >= 0;
    }

    static boolean regionMatches(CharSequence text, int offset, String needle, boolean ignoreCase) {
        if (offset < 0 || offset + needle.length() > text.length()) return false;
        for (int j = 0; j < needle.length(); j++) {
            if (!charsMatch(text.charAt(offset + j), needle.charAt(j), ignoreCase)) return false;
        }
        return true;
    }

    static boolean charsMatch(char a, char b, boolean ignoreCase) {
        if (a == b) return true;
        if (!ignoreCase) return false;
        char ua = Character.toUpperCase(a);
        char ub = Character.toUpperCase(b);
        return ua == ub || Character.toLowerCase(ua) == Character.toLowerCase(ub);
    }
}
