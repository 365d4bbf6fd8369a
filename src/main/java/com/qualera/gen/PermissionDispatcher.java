package com.qualera.gen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Asks for runtime permissions; the activity hands the answer back through handleResult
public class PermissionDispatcher {
    public interface Listener {
        void onResult(List<String> granted);

        void onDenied();
    }

    /**
     * Requests still waiting for an answer, keyed by request code; handleResult removes each entry
     * as its answer arrives.
     */
    private static final Map<Integer, PermissionDispatcher> pending = new HashMap<>();
    private static int nextCode = 100;

    private final Context context;
    private final String[] permissions;
    private final Listener listener;

    public PermissionDispatcher(Context context, String[] permissions, Listener listener) {
        this.context = context;
        this.permissions = permissions;
        this.listener = listener;
    }

    public void request() {
        List<String> granted = new ArrayList<>();
        for (String p : permissions)
            if (ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED) granted.add(p);
        // With everything already granted, or no Activity to ask from, the listener hears at once
        // and the granted list may be empty.
        if (granted.size() == permissions.length || !(context instanceof Activity)) {
            listener.onResult(granted);
            return;
        }
        // Each request gets its own code, so several requests in flight each find their own
        // dispatcher.
        int code = nextCode++;
        pending.put(code, this);
        ActivityCompat.requestPermissions((Activity) context, permissions, code);
    }

    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        // An unknown or already answered code is ignored.
        PermissionDispatcher dispatcher = pending.remove(requestCode);
        if (dispatcher == null) return;
        List<String> granted = new ArrayList<>();
        // Walks only the indices present in both arrays.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++)
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permissions[i]);
        // onDenied only when nothing at all was granted; a partial grant still goes to onResult.
        if (granted.isEmpty()) dispatcher.listener.onDenied();
        else dispatcher.listener.onResult(granted);
    }
}
