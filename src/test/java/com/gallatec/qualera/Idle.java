package com.gallatec.qualera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

// Runs posted main-thread work while the app's background threads finish
public class Idle {
    /**
     * Polls done every 10 ms and idles the main looper between checks. It fails after 10 s and
     * returns quietly if the thread is interrupted.
     */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
        // A last idle runs main-thread work posted by whatever made done true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
