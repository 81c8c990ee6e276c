package ir.tapsell.plus;

import ir.almelix.mpapp.models.AppText;
import ir.almelix.mpapp.models.SimpleError;

/**
 * The errors that the DAO reports when the server gives no usable answer, each with its own code.
 */
public class E1 {

    public final Object b;

    public E1(AppText texts) {
        b = texts;
    }

    /**
     * The request did not reach the server, or no answer came back.
     */
    public static SimpleError f(String message) {
        return new SimpleError(11, message);
    }

    /**
     * The answer is not the JSON that was expected.
     */
    public SimpleError g() {
        return new SimpleError(12, ((AppText) b).getErrorWrongJsonType());
    }

    /**
     * The answer's body could not be read.
     */
    public SimpleError h() {
        return new SimpleError(13, ((AppText) b).getErrorWrongJsonType());
    }

    /**
     * Any other unsuccessful status whose body is no Bs5Response; the status is the code.
     */
    public SimpleError i(int status) {
        return new SimpleError(status, ((AppText) b).getErrorServerOrInternetDown());
    }

    /**
     * The server failed (5xx).
     */
    public SimpleError j() {
        return new SimpleError(15, ((AppText) b).getErrorServerOrInternetDown());
    }
}
