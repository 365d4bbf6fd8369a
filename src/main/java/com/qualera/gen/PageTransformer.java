package com.qualera.gen;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// fades the pages in and out as they slide
public class PageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        // Pages a full width or more from centre are hidden; between, alpha falls linearly, e.g.
        // position 0.25 gives alpha 0.75.
        if (position <= -1 || position >= 1) {
            page.setAlpha(0);
        } else {
            page.setAlpha(1 - Math.abs(position));
        }
    }
}
