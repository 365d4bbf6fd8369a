package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

// Custom drawing placed inside a <frame> element's rectangle.
public interface Renderable {
    void draw(Canvas canvas, Paint paint, RectF frame);
}
