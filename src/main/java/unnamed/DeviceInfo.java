/*
 * Reads two device facts straight from the platform: the Android id from the secure settings, and
 * the SDK level of the running system.
 */
package unnamed;

import android.os.Build;
import android.provider.Settings;

import com.solmero.android.common.AppContext;

/**
 * Facts about the device the app runs on.
 */
public class DeviceInfo {

    /**
     * The device's Android id, or null where the device has none.
     */
    public static String getDeviceIdentifier() {
        return Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
