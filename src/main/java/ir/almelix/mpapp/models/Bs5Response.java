/*
 * Parses the server's standard answer with Gson, mapping the JSON keys code, fa, en and data onto
 * same-named fields; callers read the outcome from data.
 */
package ir.almelix.mpapp.models;

import com.google.gson.Gson;

/**
 * The server's usual answer: a code, a Persian (fa) and an English (en) text, and the data a caller
 * reads, such as a balance, a pending purchase id or whether a purchase is paid.
 */
public class Bs5Response {

    /**
     * Boxed, so a missing code stays null; unboxing it, as the tests do with intValue(), then
     * throws.
     */
    private Integer code;
    private String fa;
    private String en;
    /**
     * Always a string, even when the server sends a number or boolean: Gson reads 250000 as
     * "250000" and false as "false".
     */
    private String data;

    /**
     * Malformed JSON throws JsonParseException.
     */
    public static Bs5Response fromJson(String json) {
        // Null or empty input gives null rather than an object.
        return new Gson().fromJson(json, Bs5Response.class);
    }

    public Integer getCode() {
        return code;
    }

    public String getFa() {
        return fa;
    }

    public String getEn() {
        return en;
    }

    public String getData() {
        return data;
    }
}
