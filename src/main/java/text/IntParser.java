/*
 * Parses a decimal int (optional leading + or -), giving null instead of throwing for text that is
 * not a number or does not fit in an int.
 */
package text;

public final class IntParser {
    private IntParser() {
    }

    public static Integer parseOrNull(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
