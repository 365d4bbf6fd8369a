package com.zenvotro.svggraphics;

// Hooks called by SVGView when a touch gesture starts (finger down) and ends (finger up).
// Nothing in the app listens to them; they do nothing.
public class GestureEvents {

    /**
     * Does nothing; the listener and coordinates are ignored.
     */
    public static void notifyStart(GestureController.GestureListener listener, float x, float y) {
    }

    public static void notifyEnd(GestureController.GestureListener listener, float x, float y) {
    }
}
