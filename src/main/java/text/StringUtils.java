/*
 * String helpers for the service side; trim removes leading and trailing whitespace like
 * TextOps.trim.
 */
package text;

public final class StringUtils {
    private StringUtils() {
    }

    public static CharSequence trim(CharSequence text) {
        return TextOps.trim(text);
    }
}
