/*
 * Holds the two error texts from the server's root config; ErrorFactory and ErrorText build every
 * failure message shown to the user from them.
 */
package ir.almelix.mpapp.models;

/**
 * The app's texts, as the server sends them in the root config.
 */
public class AppText {

    private String errorServerOrInternetDown;
    private String errorWrongJsonType;

    public String getErrorServerOrInternetDown() {
        return errorServerOrInternetDown;
    }

    public String getErrorWrongJsonType() {
        return errorWrongJsonType;
    }
}
