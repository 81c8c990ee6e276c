/*
 * Maps a numeric id to a string with Long.toString.
 */
package ir.tapsell.plus;

/**
 * Stand-in for the app's hidden strings. It decodes nothing and holds no text: each id gives back
 * its own digits.
 */
public class T6 {

    public static String B(long id) {
        // For example, 42 gives "42" and -7 keeps its sign as "-7".
        return Long.toString(id);
    }
}
