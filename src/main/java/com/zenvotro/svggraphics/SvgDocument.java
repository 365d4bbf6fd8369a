package com.zenvotro.svggraphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Document;
import com.qualera.gen.AppUtils;

// A parsed SVG document: the element tree, its elements by id, and rendering to bitmaps.
public class SvgDocument {

    /** Elements of the document by id. */
    public ElementRegistry elements;

    private SvgElement rootElement = null;

    /**
     * True only while renderBitmapWithOffset runs; renderListToBitmap does not set it.
     */
    private boolean rendering = false;

    public SvgDocument(String svgMarkup) {
        elements = new ElementRegistry();
        Document doc = AppUtils.parseXml(svgMarkup);
        if (doc != null) {
            // rootElement stays null when the markup does not parse; check isReady first, as most
            // methods dereference it.
            rootElement = SvgElement.create(elements, doc.getDocumentElement(), null, 0);
        }
    }

    public SvgElement getRootElement() {
        return rootElement;
    }

    public SvgElement getElementById(String id) {
        return elements.getElementById(id);
    }

    /** Is a bitmap being rendered right now ? */
    public boolean isRendering() {
        return rendering;
    }

    /** Was the markup parsed into an element tree ? */
    public boolean isReady() {
        return rootElement != null;
    }

    /** The area of the document to show: the root's viewBox, else (0, 0, width, height). */
    public RectF getDocumentBounds() {
        ViewBox viewBox = rootElement.style.viewBox;
        // A viewBox with zero or negative size is ignored in favour of the geometry bounds.
        if (viewBox != null && viewBox.width > 0 && viewBox.height > 0) {
            return new RectF(viewBox.minX, viewBox.minY,
                    viewBox.minX + viewBox.width, viewBox.minY + viewBox.height);
        }
        return rootElement.getGeometryBounds();
    }

    /** Maps document coordinates into a view of the given size. */
    public Matrix computeFitMatrix(int width, int height, Alignment alignment) {
        return fitMatrix(getDocumentBounds(), width, height, alignment);
    }

    private static Matrix fitMatrix(RectF source, int width, int height, Alignment alignment) {
        // Alignment.computeViewport picks the target rectangle; FILL then maps the source exactly
        // onto it.
        RectF viewport = Alignment.computeViewport(
                source.width(), source.height(), width, height, alignment);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(source, viewport, Matrix.ScaleToFit.FILL);
        return matrix;
    }

    /** Renders at the document's own size when width or height is 0. */
    public Bitmap renderBitmap(int width, int height) {
        // Either size at 0 or below replaces both with the document's sizes rounded up, e.g. 10.2
        // by 20 gives 11 by 20.
        if (width <= 0 || height <= 0) {
            RectF bounds = getDocumentBounds();
            width = (int) Math.ceil(bounds.width());
            height = (int) Math.ceil(bounds.height());
        }
        return renderBitmapWithOffset(width, height, Alignment.MiddleCenter, null, null);
    }

    /**
     * Renders the document into a new bitmap.
     * @param sourceBounds the document area to fit into the bitmap; null for the whole document
     * @param viewMatrix applied after fitting (pan / zoom); may be null
     */
    public Bitmap renderBitmapWithOffset(int width, int height, Alignment alignment,
                                         RectF sourceBounds, Matrix viewMatrix) {
        rendering = true;
        // The finally clears the flag even when createBitmap throws, e.g. for a zero size.
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Matrix matrix = fitMatrix(sourceBounds != null ? sourceBounds : getDocumentBounds(),
                    width, height, alignment);
            if (viewMatrix != null) {
                // postConcat applies the view matrix after fitting, in bitmap pixels.
                matrix.postConcat(viewMatrix);
            }
            canvas.concat(matrix);
            rootElement.render(canvas, new Paint(Paint.ANTI_ALIAS_FLAG));
            return bitmap;
        } finally {
            rendering = false;
        }
    }

    /**
     * Renders only the given elements, fitting them into the bitmap.
     * @param sourceBounds the area to fit; null for the bounds of the elements
     */
    public static Bitmap renderListToBitmap(List<SvgElement> list, int width, int height,
                                            Alignment alignment, RectF sourceBounds, int backgroundColor) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is painted before the empty check, so an empty list still gives a filled
        // bitmap.
        canvas.drawColor(backgroundColor);
        if (list.isEmpty()) {
            return bitmap;
        }
        // Only the first element's root is updated, before any bounds are read.
        list.get(0).getRoot().updateAll();
        RectF bounds = sourceBounds;
        if (bounds == null) {
            // A copy, so union never changes the first element's own rectangle.
            bounds = new RectF(list.get(0).getClippedBounds());
            for (SvgElement element : list) {
                bounds.union(element.getClippedBounds());
            }
        }
        canvas.concat(fitMatrix(bounds, width, height, alignment));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (SvgElement element : list) {
            element.render(canvas, paint);
        }
        return bitmap;
    }

    /**
     * The top-most leaf element under a point of the view, or null.
     * @param effective only elements shown on screen count (they and their ancestors are displayed)
     * @param hiddenByClip a point cut away by an element's clip path does not hit that element
     */
    public SvgElement findElementAt(float x, float y, int viewWidth, int viewHeight,
                                    Alignment alignment, Matrix viewMatrix,
                                    boolean effective, boolean hiddenByClip) {
        // The same fit-then-view matrix as rendering; inverting it maps the view point into
        // document coordinates.
        Matrix matrix = computeFitMatrix(viewWidth, viewHeight, alignment);
        if (viewMatrix != null) {
            matrix.postConcat(viewMatrix);
        }
        Matrix inverse = new Matrix();
        // A singular matrix, e.g. from a zero-size document or zoom 0, has no inverse, so nothing
        // is hit.
        if (!matrix.invert(inverse)) {
            return null;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return hitTest(rootElement, point[0], point[1], effective, hiddenByClip);
    }

    private static SvgElement hitTest(SvgElement element, float x, float y,
                                      boolean effective, boolean hiddenByClip) {
        // Invisible elements and defs, style and clip-path subtrees are never hit.
        if (!element.isVisible() || element.isDefs() || element.isStyle() || element.isClipPath()) {
            return null;
        }
        if (effective && !element.isDisplayed()) {
            return null;
        }
        // Only leaves are hit: a group returns one of its children or null, never itself.
        if (!element.children.isEmpty()) {
            // Children drawn last are on top
            List<SvgElement> sorted = new ArrayList<>(element.children);
            // Collections.sort is stable, so with equal zindex the later sibling stays on top and
            // is tested first.
            Collections.sort(sorted, new Comparator<SvgElement>() {
                @Override
                public int compare(SvgElement a, SvgElement b) {
                    return a.style.zindex - b.style.zindex;
                }
            });
            for (int i = sorted.size() - 1; i >= 0; i--) {
                SvgElement hit = hitTest(sorted.get(i), x, y, effective, hiddenByClip);
                if (hit != null) {
                    return hit;
                }
            }
            return null;
        }
        if (hiddenByClip) {
            return element.containsPoint(x, y) ? element : null;
        }
        // Otherwise the transformed path is tested alone, on whole pixels.
        Path path = element.getTransformedPath();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        // The clip region is widened outward to whole pixels so no part of the path is cut off.
        region.setPath(path, new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
        // The casts truncate toward zero, so x 3.9 tests pixel 3 and -0.5 tests pixel 0.
        return region.contains((int) x, (int) y) ? element : null;
    }
}
