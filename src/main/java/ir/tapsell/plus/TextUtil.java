/*
 * Cuts excerpts out of text.
 */
package ir.tapsell.plus;

/**
 * Text helpers.
 */
public class TextUtil {

    /**
     * At most max characters of text, from start on; null gives "".
     */
    public static String excerpt(int max, int start, String text) {
        if (text == null) {
            return "";
        }
        // For example, max 5, start 2 and "abcdefghij" give "cdefg"; a start past the end, or a
        // negative max, throws StringIndexOutOfBoundsException.
        return text.substring(start, Math.min(text.length(), start + max));
    }
}
