package com.qualera.fbase;

import android.util.Log;

// The app's analytics wrapper for notifications; events go to the log (no analytics backend in this build)
public class FirebaseTracker {
    private static final String TAG = "FirebaseTracker";

    /**
     * One info log line per received notification.
     */
    public static void logNotification(String hash){
        Log.i(TAG, "notification_received: " + hash);
    }

    /**
     * The fields are logged comma-separated in argument order.
     */
    public static void logAction(String hash, String type, int position){
        Log.i(TAG, "notification_action: " + hash + ", " + type + ", " + position);
    }
}
