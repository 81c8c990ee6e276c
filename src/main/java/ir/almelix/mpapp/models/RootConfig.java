/*
 * Parses the root config in one Gson pass into its two nested parts, keyed appConfig and appText;
 * either getter gives null when its key is absent.
 */
package ir.almelix.mpapp.models;

import com.google.gson.Gson;

/**
 * What AppConfig/get answers: the app's settings and texts.
 */
public class RootConfig {

    private AppConfig appConfig;
    private AppText appText;

    public static RootConfig fromJson(String json) {
        return new Gson().fromJson(json, RootConfig.class);
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public AppText getAppText() {
        return appText;
    }
}
