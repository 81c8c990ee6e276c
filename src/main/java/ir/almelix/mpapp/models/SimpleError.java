/*
 * An immutable pair of a numeric code and display text handed to a job's error callback;
 * ErrorFactory gives codes 11, 12, 13, 15 or an HTTP status, and tests also see codes taken from
 * the server's answer.
 */
package ir.almelix.mpapp.models;

/**
 * An error handed to a request's callback: a code and the text to show.
 */
public class SimpleError {

    private final Integer code;
    private final String message;

    public SimpleError(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
