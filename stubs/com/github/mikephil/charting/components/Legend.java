// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    private boolean mWordWrapEnabled = false;
    private float mXEntrySpace = 6f, mYEntrySpace = 0f;

    public void setWordWrapEnabled(boolean enabled) {
        // Legend settings are kept, but no legend is drawn; the library draws one by default.
        mWordWrapEnabled = enabled;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }
}
