/*
 * Reports the device to requests: a name built from the build's manufacturer and model, and the
 * Android secure ID read through the context's content resolver.
 */
package ir.almelix.mpapp.libraries;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * What the requests tell the server about the device.
 */
public class AppUtil {

    public static String getDeviceName() {
        // A single space separates the two, with no trimming and no check for a model that already
        // starts with the manufacturer.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
