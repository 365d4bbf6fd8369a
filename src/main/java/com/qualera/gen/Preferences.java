package com.qualera.gen;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatec.qualera.AppController;

public class Preferences {
    /**
     * Suffix of the activation-key preference name; it must hold the current product before the
     * activation key is read or written.
     */
    public static String productId = "";
    private static Preferences instance;
    private final SharedPreferences prefs;

    private Preferences(Context context) {
        prefs = context.getSharedPreferences("qualera_prefs", Context.MODE_PRIVATE);
    }

    public static Preferences getInstance() {
        // Created on first use with AppController.getInstance() as its context.
        if (instance == null) instance = new Preferences(AppController.getInstance());
        return instance;
    }

    /**
     * Missing keys read as the defaults used below: an empty string, 0, or false for flags.
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    /**
     * commit writes before returning, apply queues the write; in both cases readers see the new
     * value at once.
     */
    public void increment(String key, int by, boolean commit) {
        SharedPreferences.Editor editor = prefs.edit().putInt(key, getInt(key) + by);
        if (commit) editor.commit(); else editor.apply();
    }

    private boolean getFlag(String key) {
        return prefs.getBoolean(key, false);
    }

    private void setFlag(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean isAuthorTopicSubscribed() { return getFlag("author_topic"); }
    public void setAuthorTopicSubscribed(boolean value) { setFlag("author_topic", value); }
    public boolean isVersionTopicSubscribed() { return getFlag("version_topic"); }
    public void setVersionTopicSubscribed(boolean value) { setFlag("version_topic", value); }
    public boolean isPackageTopicSubscribed() { return getFlag("package_topic"); }
    public void setPackageTopicSubscribed(boolean value) { setFlag("package_topic", value); }

    public String getNotifyToken() { return getString("notify_token"); }
    public void setNotifyToken(String token) { putString("notify_token", token); }

    // The activation key is kept per product, so each product of the author is activated on its own
    public String getActivationKey() { return getString("activation_key_" + productId); }
    /**
     * Written with commit, so the key is stored before this returns.
     */
    public void setActivationKey(String key) { prefs.edit().putString("activation_key_" + productId, key).commit(); }

    // "tov": the server's switch to the alternate support contacts
    public void setTov(boolean value) { setFlag("tov", value); }
    public boolean useAlternateSupport() { return getFlag("tov"); }

    /**
     * Seconds since the epoch; 0 means it was never saved.
     */
    public long getFirstLaunchTime() { return prefs.getLong("first_launch", 0); }
    public void saveFirstLaunchTime() { prefs.edit().putLong("first_launch", System.currentTimeMillis() / 1000).apply(); }
    public long getInstallTime() { return getFirstLaunchTime(); }

    // Called once per start, after the configuration is loaded
    public void refresh() { prefs.edit().putLong("launch_count", getLaunchCount() + 1).apply(); }
    public long getLaunchCount() { return prefs.getLong("launch_count", 0); }

    public long getLastPushTime() { return prefs.getLong("last_push", 0); }
    /**
     * Seconds since the epoch, like first_launch.
     */
    public void markPushed() { prefs.edit().putLong("last_push", System.currentTimeMillis() / 1000).apply(); }
}
