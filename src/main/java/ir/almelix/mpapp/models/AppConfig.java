/*
 * Holds the server's app settings, of which only the debug-mode flag is read; Gson fills it by
 * field name.
 */
package ir.almelix.mpapp.models;

/**
 * The app's settings, as the server sends them in the root config.
 */
public class AppConfig {

    /**
     * "1" turns debug mode on; any other value leaves it off.
     */
    private String appDebugMode;

    /**
     * Null when the root config omits the key.
     */
    public String getAppDebugMode() {
        return appDebugMode;
    }
}
