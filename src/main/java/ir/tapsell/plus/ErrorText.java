/*
 * Joins the server's generic failure text and a detail into one debug message.
 */
package ir.tapsell.plus;

import ir.almelix.mpapp.models.AppText;

/**
 * Builds the debug text of a network failure.
 */
public class ErrorText {

    /**
     * The generic failure text, the separator and the detail, appended to builder.
     */
    public static String withDetail(AppText texts, StringBuilder builder, String separator, String detail) {
        // Appends to what builder already holds and returns all of it: an empty builder, text
        // "DOWN", separator "\n\n" and detail "Failed to connect" give "DOWN\n\nFailed to
        // connect"; a null detail appends "null".
        return builder.append(texts.getErrorServerOrInternetDown()).append(separator).append(detail).toString();
    }
}
