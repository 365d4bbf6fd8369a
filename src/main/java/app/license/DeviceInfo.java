/*
 * Collects device identity and build properties into string maps for licensing requests.
 * getDeviceInfo gathers Build fields under fixed keys, turning each null into an empty string.
 * getActivationParams adds the secure ANDROID_ID, the wlan0 hardware address and a platform name,
 * and nests the build map as a Gson JSON string. getTokenParams pairs the ANDROID_ID with the
 * build fingerprint. Every method is static and keeps no state.
 */
package app.license;

import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.gallatec.qualera.AppController;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfo {

    public static Map<String, String> getDeviceInfo(){

        // These keys become the field names inside the "property" JSON; note that "BUILD" holds
        // the model name, not the build id.
        Map<String, String> values = new HashMap<>();
        values.put("SERIAL", getSerial());
        values.put("BUILD", getModel());
        values.put("ID", getBuildId());
        values.put("MANUFACTURE", getManufacturer());
        values.put("BRAND", getBrand());
        values.put("TYPE", getBuildType());
        values.put("USER", getBuildUser());
        values.put("BASE", getBaseValue());
        values.put("INCREMENTAL", getIncremental());
        values.put("SDK", getSdkVersion());
        values.put("HOST", getHost());
        values.put("FINGERPRINT", getFingerprint());
        values.put("RELEASE", getRelease());

        return values;
    }

    public static String getBaseValue(){
        return String.valueOf(1);
    }

    public static String getBrand(){
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getModel(){
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static Map<String, String> getActivationParams(){
        Gson  gson = new Gson();

        Map<String, String> values = new HashMap<>();
        // Settings.Secure.getString returns null when the setting is absent, and HashMap stores
        // that null as the value.
        values.put("identity", Settings.Secure.getString(AppController.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        values.put("macaddress", getMacAddress());
        values.put("platform", getPlatform());
        // The nested map is serialized into one JSON object string so it travels as a single
        // value. HashMap order is not fixed, so key order in the JSON is not fixed either.
        values.put("property", gson.toJson(getDeviceInfo())); // create json string

        return values;
    }

    public static Map<String, String> getTokenParams(){
        Map<String, String> values = new HashMap<>();
        values.put("token", Settings.Secure.getString(AppController.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        values.put("name", getFingerprint());
        return values;
    }

    public static String getFingerprint(){
        return Build.FINGERPRINT == null ? "" :  Build.FINGERPRINT;
    }

    public static String getHost(){
        return Build.HOST == null ? "" : Build.HOST;
    }

    public static String getBuildId(){
        return Build.ID == null ? "" : Build.ID;
    }

    public static String getIncremental(){
        return Build.VERSION.INCREMENTAL == null ? "" : Build.VERSION.INCREMENTAL;
    }

    /**
     * Considers only an interface named wlan0 (any case) and formats its address as
     * colon-separated upper-case hex pairs, e.g. bytes 0x0A, 0x1B give "0A:1B". It returns "" when
     * there is no such interface, no hardware address, or any exception while listing interfaces.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";

                StringBuilder buf = new StringBuilder();
                // For a negative byte, %02X prints its unsigned two-digit form, so (byte) -1 gives
                // "FF".
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                // Removes the trailing colon; the length check covers a zero-length address array.
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);

                return buf.toString();
            }
        } catch (Exception ignored) {
            // ignored
        }

        return "";
    }

    public static String getManufacturer(){
        return Build.MANUFACTURER == null ? "" :  Build.MANUFACTURER;
    }

    public static String getPlatform(){
        return "ANDROID";
    }

    public static String getRelease(){
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String getSdkVersion(){
        return Build.VERSION.SDK == null ? "" : Build.VERSION.SDK;
    }


    public static String  getSerial() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    public static String getBuildType(){
        return Build.TYPE == null ? "" : Build.TYPE;
    }

    public static String getBuildUser(){
        return Build.USER == null ? "" : Build.USER;
    }
}
