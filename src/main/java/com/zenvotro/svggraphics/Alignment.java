package com.zenvotro.svggraphics;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Specifies how an SVG object is aligned within a
 * control's bounding box.
 */
public enum Alignment {
    /**
     * Anchor the bottom-center of the graphic to
     * the bottom-center of the rectangle.
     */
    BottomCenter,
    /**
     * Anchor the bottom-left corner of the graphic to
     * the bottom-left corner of the rectangle.
     */
    BottomLeft,
    /**
     * Anchor the bottom-right corner of the graphic to
     * the bottom-right corner of the rectangle.
     */
    BottomRight,
    /**
     * Anchor the center of the graphic to the center of the rectangle.
     */
    MiddleCenter,
    /**
     * Anchor the center of the graphic to the middle-left of the rectangle.
     */
    MiddleLeft,
    /**
     * Anchor the center of the graphic to the middle-right of the rectangle.
     */
    MiddleRight,
    /**
     * Anchor the top-center of the graphic to the top-center of the rectangle.
     */
    TopCenter,
    /**
     * Anchor the top-left corner of the graphic to the top-left corner of the rectangle.
     */
    TopLeft,
    /**
     * Anchor the top-right corner of the graphic to the top-right corner of the rectangle.
     */
    TopRight,
    /**
     * Stretch the graphic to fill the entire bounding rectangle.
     */
    Fit,
    /**
     * Anchor the bottom-center of the graphic to the
     * bottom-center of the rectangle. No scaling is performed.
     */
    BottomCenterNoScale,
    /**
     * Anchor the bottom-left corner of the graphic to the
     * bottom-left corner of the rectangle. No scaling is performed.
     */
    BottomLeftNoScale,
    /**
     * Anchor the bottom-right corner of the graphic to the
     * bottom-right corner of the rectangle. No scaling is performed.
     */
    BottomRightNoScale,
    /**
     * Anchor the center of the graphic to the center of the rectangle. No scaling is
     * performed.
     */
    MiddleCenterNoScale,
    /**
     * Anchor the center of the graphic to the middle-left of the rectangle. No scaling is
     * performed.
     */
    MiddleLeftNoScale,
    /**
     * Anchor the center of the graphic to the middle-right of the rectangle. No scaling is
     * performed.
     */
    MiddleRightNoScale,
    /**
     * Anchor the top-center of the graphic to the top-center of the rectangle. No scaling is
     * performed.
     */
    TopCenterNoScale,
    /**
     * Anchor the top-left corner of the graphic to the top-left corner of the rectangle. No scaling is
     * performed.
     */
    TopLeftNoScale,
    /**
     * Anchor the top-right corner of the graphic to the top-right corner of the rectangle. No scaling is
     * performed.
     */
    TopRightNoScale;
    /**
     * Returns the point relative to the rectangle's origin, shifted by the anchor. With rect
     * (10,20)-(110,220), point (60,120) and MiddleCenter, this is (50,100) - (50,100) = (0,0).
     * TopLeft, Fit and every NoScale value leave just the origin-relative offset.
     */
    public static PointF computeOffset(RectF rect, PointF point, Alignment alignment) {
        float rx = 0, ry = 0;
        float rl = rect.left, rt = rect.top;
        float px = point.x, py = point.y;
        float w = rect.width(), h = rect.height();
        float w2 = w / 2, h2 = h / 2;
        rx = px - rl; ry = py - rt;

        switch(alignment) {
            case BottomCenter:
                rx -= w2; ry -= h;
                break;
            case BottomLeft:
                ry -= h;
                break;
            case BottomRight:
                rx -= w; ry -= h;
                break;
            case MiddleCenter:
                rx -= w2; ry -= h2;
                break;

case MiddleLeft:
        ry -= h2;
        break;
            case MiddleRight:
            rx -= w; ry -= h2;
        break;
        case TopCenter:
        rx -= w2;
        break;
        case TopRight:
        rx -= w;
        break;
        }
        return new PointF(rx, ry);
    }

/**
 * Returns where a width x height graphic lands inside a scaledWidth x scaledHeight box. A
 * non-positive box size falls back to the graphic's own size.
 */
public static RectF computeViewport(float width, float height, float scaledWidth,
                      float scaledHeight, Alignment alignment) {
        if(scaledWidth <= 0) scaledWidth = width;
        if(scaledHeight <= 0) scaledHeight = height;

        float sw = width, sh = height;
        float dx = 0, dy = 0;

        // No scaling required ? Fit or scaled mode ?
        if(alignment == Alignment.Fit){
        return new RectF(dx, dy, dx + scaledWidth, dy + scaledHeight);
        }
        if(scaledWidth > 0) {
        float scale_x = scaledWidth / width;
        float scale_y = scaledHeight / height;
        // Uniform scale by the smaller ratio keeps the aspect ratio, and width and height must be
        // nonzero. For a 200x100 graphic in a 400x400 box, s = min(2, 4) = 2, giving 400x200, and
        // MiddleCenter then yields (0,100)-(400,300).
        float s = Math.min(scale_x, scale_y);
        sw = width * s;
        sh = height * s;
        }

        // Right and Center properties are relative to the scaled size.
        float right_px = scaledWidth - sw;
        float bottom_px = scaledHeight - sh;
        float center_x_px = (scaledWidth - sw ) / 2;
        float center_y_px = (scaledHeight - sh) / 2;

        // Offsets for the unscaled size.
        float center_x_px_no_scale = (scaledWidth - width) / 2;
        // These offsets go negative when the graphic is larger than the box, which places it
        // partly outside the box.
        float center_y_px_no_scale = (scaledHeight - height) / 2  ;
        float right_px_no_scale = scaledWidth - width;
        float bottom_px_no_scale = scaledHeight - height;


        // The NoScale alignments keep the graphic's own size.
        switch(alignment) {
        case BottomCenter:
        dx = center_x_px;
        dy = bottom_px;
        break;
        case BottomCenterNoScale:
        dx = center_x_px_no_scale;
        dy = bottom_px_no_scale;
        sw = width;
        sh = height;
        break;
        case BottomLeft:
        dy = bottom_px;
        break;
        case BottomLeftNoScale:
        dy = bottom_px_no_scale;
        sw = width;
        sh = height;
        break;
        case BottomRight:
        dx = right_px;
        dy = bottom_px;
        break;
        case BottomRightNoScale:
        dx = right_px_no_scale;
        dy = bottom_px_no_scale;
        sw = width;
        sh = height;
        break;
        case MiddleCenter:
        dx = center_x_px;
        dy = center_y_px;
        break;
        case MiddleCenterNoScale:
        dx = center_x_px_no_scale;
        dy = center_y_px_no_scale;
        sw = width;
        sh = height;
        break;
        case MiddleLeft:
        dy = center_y_px;
        break;
        case MiddleLeftNoScale:
        dy = center_y_px_no_scale;
        sw = width;
        sh = height;
        break;
        case MiddleRight:
        dx = right_px;
        dy = center_y_px;
        break;
        case MiddleRightNoScale:
        dx = right_px_no_scale;
        dy = center_y_px_no_scale;
        sw = width;
        sh = height;
        break;
        case TopCenter:
        dx = center_x_px;
        dy = 0;
        break;
        case TopCenterNoScale:
        dx = center_x_px_no_scale;
        dy = 0;
        sw = width;
        sh = height;
        break;

        case TopLeft:
        dy = 0;
        break;
        case TopLeftNoScale:
        dy = 0;
        sw = width;
        sh = height;
        break;
        case TopRight:
        dx = right_px;
        dy = 0;
        break;
        case TopRightNoScale:
        dx = right_px_no_scale;
        dy = 0;
        sw = width;
        sh = height;
        break;
        }

        return new RectF(dx, dy, dx + sw, dy + sh);
        }

        }
