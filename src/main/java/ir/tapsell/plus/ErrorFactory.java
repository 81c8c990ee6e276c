/*
 * Turns failures that carry no usable server answer into SimpleError values: each method fixes one
 * code (11, 12, 13, 15 or the HTTP status) and takes its text from the server texts held in texts,
 * except networkError, whose caller supplies the text.
 */
package ir.tapsell.plus;

import ir.almelix.mpapp.models.AppText;
import ir.almelix.mpapp.models.SimpleError;

/**
 * The errors that the DAO reports when the server gives no usable answer, each with its own code.
 */
public class ErrorFactory {

    public final AppText texts;

    /**
     * Every instance method reads texts on each call, so a root config without appText fails only
     * when an error is built.
     */
    public ErrorFactory(AppText texts) {
        this.texts = texts;
    }

    /**
     * The request did not reach the server, or no answer came back.
     */
    public static SimpleError networkError(String message) {
        // Static because the caller gives the text; SharedPathsTest expects code 11 with the plain
        // failure text, or with the connection detail added in debug mode.
        return new SimpleError(11, message);
    }

    /**
     * The answer is not the JSON that was expected.
     */
    public SimpleError jsonError() {
        return new SimpleError(12, texts.getErrorWrongJsonType());
    }

    /**
     * The answer's body could not be read.
     */
    public SimpleError readError() {
        // Uses the same text as jsonError, so only code 13 tells the two apart.
        return new SimpleError(13, texts.getErrorWrongJsonType());
    }

    /**
     * Any other unsuccessful status whose body is no Bs5Response; the status is the code.
     */
    public SimpleError statusError(int status) {
        // The code is the raw HTTP status, for example 403 for a forbidden page with an HTML body.
        return new SimpleError(status, texts.getErrorServerOrInternetDown());
    }

    /**
     * The server failed (5xx).
     */
    public SimpleError serverError() {
        // SharedPathsTest gets this for a 503 but not for a 599, whose body's own code comes
        // through.
        return new SimpleError(15, texts.getErrorServerOrInternetDown());
    }
}
