/*
 * Shows a parsed SVG document as a bitmap that is rendered outside onDraw. redraw renders the
 * document at the view's size using the alignment and the view's transform matrix, and onDraw only
 * copies that bitmap. Pan and pinch gestures from a GestureController change the matrix in place
 * and re-render, while taps go to an optional TouchListener. ZoomAnimator replaces the matrix on
 * every frame, and while it runs touches are swallowed and size changes skip rendering. Nothing
 * renders until loadSvg sets a document, because redraw returns early without one.
 */
package com.zenvotro.svggraphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.List;

public class SVGView extends View {
    /** The document to draw */
    protected SvgDocument document = null;
    /** How the contents of the document should be aligned
     * within the view. */
    protected Alignment alignment = Alignment.MiddleCenter;
    /** Current translation / scaling of the graphic */
    protected Matrix matrix = new Matrix();
    /** Gesture recognition. */
    protected GestureController gestureHandler = null;
    /** Handles click and longpress events. */
    protected TouchListener touchListener = null;
    /** Current image. */
    Bitmap bitmap = null;
    /** Minimum scale. */
    protected float minScale = 0f;
    /** Maximum scale. */
    protected float maxScale = Float.MAX_VALUE;
    /** Allow scaling ? */
    protected boolean zoomEnabled = true;
    /** Allow panning ? */
    protected boolean panEnabled = true;
    /** Use default touch handler in addition to the one above ? */
    protected boolean defaultTouchHandling = true;
    /** Passed to the gesture handler's double-tap setting. */
    protected boolean flingEnabled = true;
    /** Is a rendering job currently in progress ? */
    private boolean rendering = false;
    /** Is a repaint pending ? */
    private boolean redrawPending = false;
    /** Should the pending repaint invalidate the view ? */
    private boolean redrawAllowed = true;
    /** Zoom animation */
    private ZoomAnimator zoomAnimator = null;

    /**
     * Receives taps in view coordinates, together with the view that got them.
     */
    public static interface TouchListener {
        void onDoubleTap(View view, float x, float y);
        void onSingleTap(View view, float x, float y);
    }

    /** Animates the zooming effect. */
    public static class ZoomAnimator {
        SVGView view;
        /** Start point, in view coordinates */
        PointF startPoint;
        /** End point, in view coordinates */
        PointF endPoint;
        /** Starting position */
        Matrix startMatrix;
        /** Total distance to travel */
        float totalDistance;
        /** Total time to elapse in ms */
        int totalSteps = 0;
        private boolean finished = false;
        private Runnable frameRunnable;
        private int frameDelay = 50;
        private int elapsed = 0;
        private int frameIndex = 0;
        private int frameCount = 1;
        /** How much the scale should increase at each iteration */
        private float scaleStep = 1;
        private AnimationListener callback = null;
        /** deceleration */
        float deceleration;
        /** initial speed */
        float initialVelocity;
        private Handler handler;

        public ZoomAnimator(SVGView view, PointF startPoint, PointF endPoint,
                            float endScale, int milliseconds, AnimationListener callback){
            this.view = view;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            this.callback = callback;
            // Keeps the view's current matrix object. Each frame builds a new matrix from it and
            // installs that, so this stays the transform from before the animation.
            this.startMatrix = view.matrix;
            float f = (float)
                    Math.sqrt(Math.pow(startPoint.x - endPoint.x, 2) + Math.pow(startPoint.y - endPoint.y, 2));
            this.totalDistance = f;
            this.totalSteps = milliseconds;
            // With distance d and duration T in seconds, velocity 2d/T and deceleration -2d/T²
            // make the speed reach zero exactly at T after covering exactly d. For d 100 and 500
            // ms, v is 400 and a is -800, so at 250 ms the point has moved 75.
            this.deceleration = decelerationFor(totalDistance, milliseconds);
            this.initialVelocity = velocityFor(totalDistance, milliseconds);
            // One frame per 50 ms, rounded up, so 120 ms gives 3 frames.
            this.frameCount = (int)Math.ceil((float)milliseconds / this.frameDelay);
            // Per-frame factor whose frameCount-th power is endScale; 10 frames to reach a scale
            // of 4 use about 1.149 each.
            this.scaleStep = (float)Math.pow(endScale,  1.0f / this.frameCount);
            this.handler = new Handler();
        }
        /** Computes deceleration required to cover given distance in a given number of milliseconds */
        public static float decelerationFor(float distance, float milliseconds){
            float time = milliseconds / 1000.0f;
            return (-2 * distance) / (float)Math.pow(time,  2);
        }
        /** Computes required initial speed to cover given distance. */
        public static float velocityFor(float distance, float time){
            float time1 = time / 1000.0f;
            return 2 * distance / time1;
        }
        /** Distance traveled at the given speed, after the given time.
         * @param time Time travelled, in ms
         * @return Computed distance
         **/
        public static float distanceAt(float velocity, float deceleration, float time){
            time = time / 1000.0f;
            float d = velocity * time + deceleration * 0.5f * time * time;
            // Clamped at 0 so the point never moves backwards.
            return Math.max(0, d);
        }
        private void step() {
            this.frameIndex++;
            // Elapsed time is capped at the duration, so the last frame lands exactly on the end
            // point and ends the loop.
            this.elapsed = Math.min(this.elapsed + this.frameDelay, this.totalSteps);
            // compute elapsed distance.
            float d = distanceAt(this.initialVelocity, this.deceleration, this.elapsed);
            float bx = this.startPoint.x;
            float by = this.startPoint.y;
            // t is the fraction of the distance covered. A zero distance leaves the point at the
            // start, and the animation only scales.
            float t = this.totalDistance > 0 ? d / this.totalDistance : 0;
            float x1 = bx + (this.endPoint.x - bx) * t;
            float y1 = by + (this.endPoint.y - by) * t;
            float scale = (float)Math.pow(this.scaleStep, this.frameIndex);
            // Create the new matrix.
            Matrix m = new Matrix(this.startMatrix);
            // The translation moves the start point to the interpolated point, and the scale is
            // centred on that point, so the focused content stays under it while it grows.
            m.postTranslate(x1 - bx, y1 - by);
            m.postScale(scale, scale, x1, y1);
            this.view.setMatrix(m);
            if(this.callback != null){
                this.callback.onProgress(this.elapsed, this.totalSteps);
            }
            if(this.elapsed < this.totalSteps){
                this.scheduleNextFrame();
                this.view.redraw();
            } else {
                // Last frame, redraw immediately.
                this.view.redraw();
                this.finished = true;
                if (this.callback != null) {
                    this.callback.onEnd();
                }
            }
        }
        private void scheduleNextFrame() {
            if(this.finished)
                // Already done
                return;
            this.frameRunnable = new Runnable() {
                @Override
                public void run() {
                    step();
                }
            };
            // Frames run through the Handler made in the constructor, which is tied to the thread
            // that created the animator.
            this.handler.postDelayed(this.frameRunnable, this.frameDelay);
        }
        public void start() {
            if(this.callback != null){
                this.callback.onStart();
            }
            this.scheduleNextFrame();
        }

public boolean isFinished(){
    return this.finished;
}

        public void cancel() {
            // Setting finished stops scheduleNextFrame from queuing more frames, and
            // removeCallbacks drops a frame that is already queued.
            this.finished = true;
            if(this.callback != null){
                this.callback.onReset();
            }
            if(this.frameRunnable != null)
                this.handler.removeCallbacks(this.frameRunnable);
        }
    }


public SVGView(Context context) {
    super(context);
    this.initGestures();
}

public SVGView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initGestures();
}


private boolean canZoom(float scaleFactor) {
// With the default limits any factor is allowed. Otherwise only the X scale entry is checked,
// which assumes a uniform scale.
if(this.minScale == 0 && this.maxScale == Float.MAX_VALUE)
    return true;
float [] f = new float[9];
this.matrix.getValues(f);
float sc = f[Matrix.MSCALE_X];
// A factor of exactly 1 is refused when limits are set. With max 4 and a current scale of 4, a
// factor of 1.2 is refused; at 3.8 it is allowed and may overshoot, which clampScale then
// corrects.
if(scaleFactor > 1 && sc < this.maxScale)
    return true;
if(scaleFactor < 1 && sc > this.minScale)
    return true;
return false;
    }

    private void clampScale() {
if(this.minScale == 0 && this.maxScale == Float.MAX_VALUE)
        return;
float [] f = new float[9];
this.matrix.getValues(f);
float         sc = f[Matrix.MSCALE_X];
// Only the scale entries are replaced and the translation stays as it is, so 4.6 with max 4
// becomes 4.
float sc1 = Math.min(this.maxScale,  Math.max(this.minScale, sc));
f[Matrix.MSCALE_X] = sc1;
f[Matrix.MSCALE_Y] = sc1;
this.matrix.setValues(f);
    }

public void zoomToRect(RectF target, final int milliseconds, float margin, AnimationListener callback){
this.stopAnimation();
    // target is in view pixels.
    float cx = target.centerX(), cy = target.centerY();
    float w = target.width(), h = target.height();

    // Integer division happens before widening to float, so an odd width of 101 gives a centre of
    // 50.
    float vx = this.getWidth() / 2, vy = this.getHeight() / 2;
    float dx = vx - cx, dy = vy - cy;
    float s1 = Math.max(w,  h);
    float s2 = Math.min(this.getWidth(), this.getHeight());

    // The target's larger side is fitted to the view's shorter side, times margin. A 200x100
    // target in a 1000x600 view with margin 0.9 gives 600/200*0.9 = 2.7.
    float s = s2 / s1 * margin;

if (milliseconds > 0) {
    PointF startPos = new PointF(cx,  cy);
    PointF endPos = new PointF(vx,  vy);
    this.zoomAnimator = new ZoomAnimator(this, startPos, endPos, s, milliseconds, callback);
    this.zoomAnimator.start();
} else {
    // Moving the target's centre to the view's centre first means the scale around the view's
    // centre keeps it there.
    this.matrix.postTranslate(dx, dy);
    this.matrix.postScale(s, s, vx, vy);
    this.redraw();
}
    }
public void zoomToPaths(List<SvgElement> paths, int ms, float margin) {
zoomToPathsWithCallback(paths, ms, margin, null);
    }

public void zoomToPathsWithCallback(List<SvgElement> paths, final int ms, float margin,
                                        AnimationListener callback) {
if (paths.size() == 0) return;
// Compute the view matrix.
Matrix vm = this.document.computeFitMatrix(this.getWidth(), this.getHeight(), this.alignment);
    vm.postConcat(this.matrix);
// Compute the bounds of the elements and call the animation routine.
Path path = paths.get(0).getClippedPath();
for (int i = 1; i < paths.size(); i++) {
        path.addPath(paths.get(i).getClippedPath());
    }
path.transform(vm);
RectF rect = new RectF();
// true asks for the exact bounds of the curves rather than of their control points.
path.computeBounds(rect, true);

this.zoomToRect(rect, ms, margin, callback);
    }

public void disableInteraction() {
        this.panEnabled = this.zoomEnabled = this.flingEnabled = false;
        this.touchListener = null;
    }

public void redraw() {
        this.redraw(true);
    }

/**
 * Renders on the calling thread into a new bitmap, then asks for a repaint with postInvalidate
 * only when invalidate is true.
 */
public void redraw(boolean invalidate) {
        if (this.document == null)
        return;
        // If size is too small, defer rendering.
        if (this.getWidth() < 2 || this.getHeight() < 2)
        return;
        // A request made while busy or before the document is ready is remembered once, and the
        // invalidate flag of the latest request wins.
        if (this.rendering || this.document.isRendering() || !this.document.isReady()) {
        this.redrawPending = true;
        this.redrawAllowed = invalidate;
        return;
    }
        this.rendering = true;
        // Render it
        this.bitmap = this.document.renderBitmapWithOffset(this.getWidth(), this.getHeight(), this.alignment, null, new Matrix(this.matrix));
        if (invalidate)
        this.postInvalidate();

        this.rendering = false;

        // One deferred request is replayed after this render with its saved flag, and
        // redrawAllowed is reset to false before the call.
        if (this.redrawPending) {
        this.redrawPending = false;
        boolean r = this.redrawAllowed;
        this.redrawAllowed = false;
        this.redraw(r);
    }
    }

/**
 * Hit-tests with the same view size, alignment and matrix as rendering, so x and y are view
 * coordinates.
 */
public SvgElement elementAt(float x, float y, boolean effective, boolean hiddenByClip) {
        return this.document.findElementAt(x, y,
                this.getWidth(), this.getHeight(),
                this.alignment, this.matrix,
                effective, hiddenByClip);
    }

public SvgDocument getDocument() {
        return this.document;
    }

protected void initGestures() {
final SVGView view = this;
GestureController.GestureListener listener = new GestureController.GestureListener() {

    @Override
    public void onSingleTap(float x, float y) {
        if (touchListener != null)
            touchListener.onSingleTap(view, x, y);
    }

    @Override
    public void onDown(float x, float y) {
        // notifyStart receives the listener object itself, not the view, because this refers to
        // the anonymous class here.
        GestureEvents.notifyStart(this, x, y);
    }

    @Override
    public void onPan(float dx, float dy) {
        if (!panEnabled)
            return;
        // Pans add up in view pixels by changing the matrix in place.
        matrix.postTranslate(dx, dy);
        redraw();
    }

    @Override
    public void onScale(ScaleGestureDetector detector) {
        // Scale image ?
        if (!zoomEnabled)
            return;
        float sf = detector.getScaleFactor();

        if (!canZoom(sf)) return;
        // Scale around the view center.
        float px = view.getWidth() / 2, py = view.getHeight() / 2;
        // Translating, scaling and translating back scales around the view's centre, not around
        // the gesture's focus.
        matrix.postTranslate(-px, -py);
        matrix.postScale(sf, sf);
        matrix.postTranslate(px, py);

        // canZoom lets one step cross a limit, and clamping pulls the scale back to it.
        clampScale();

        redraw();
    }

    @Override
    public void onUp(float x, float y) {
        GestureEvents.notifyEnd(this, x, y);
    }

    @Override
    public void onDoubleTap(float x, float y) {
        if (touchListener != null)
            touchListener.onDoubleTap(view, x, y);
    }
};
gestureHandler = new GestureController(this, listener);
    // This runs from the constructors, while flingEnabled still has its initial value of true.
    gestureHandler.setDoubleTapEnabled(this.flingEnabled);
}

public boolean isAnimating() {
        // False before any zoom has started, and false again once the animation ends or is
        // cancelled.
        return this.zoomAnimator != null && !this.zoomAnimator.isFinished();
    }

    public void setAlignment(Alignment value) {
        this.alignment = value;
    }

public void setDefaultTouchHandling(boolean value) {
        this.defaultTouchHandling = value;
}

public void setFlingEnabled(boolean value) {
        this.flingEnabled = value;
gestureHandler.setDoubleTapEnabled(value);
    }

public void loadSvg(String svg) {
document = new SvgDocument(svg);
// Only parses the document and updates the tree; nothing renders until the next redraw, such as
// one from a size change.
document.getRootElement().updateAll();
    }
@Override
protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap != null) {
        // Draws the last rendered bitmap at the origin; onDraw never renders anything itself.
        canvas.drawBitmap(this.bitmap, 0, 0, null);
    }
    }
@Override
protected void onSizeChanged(int w, int h, int old_w, int old_h) {
        super.onSizeChanged(w, h, old_w, old_h);
        // While animating, the animator renders frames on its own schedule.
        if (isAnimating())
        return;
        this.redraw();
    }

@Override
public boolean onTouchEvent(MotionEvent ev) {
        // Every touch is consumed while a zoom animation runs, so gestures cannot interfere with
        // it.
        if (isAnimating())
        return true;
        // With panning, zooming and taps all off, the gesture controller is bypassed and the
        // parent may take the events.
        if (!zoomEnabled && !panEnabled &&
        this.touchListener == null)
        return defaultTouchHandling ? super.onTouchEvent(ev) :
        true;
        // Disallow e.g. scroll view to intercept the event
        getParent().requestDisallowInterceptTouchEvent(true);
        gestureHandler.onTouchEvent(ev);
        return defaultTouchHandling ? super.onTouchEvent(ev) : true;
        }

public void setPanEnabled(boolean value) {
this.panEnabled = value;
    }

public void setZoomEnabled(boolean value) {
this.zoomEnabled = value;
    }

public void setMatrix(Matrix matrix) {
// The given object is kept, not copied, and pans and pinches then change it in place.
this.matrix = matrix;
    }

public void setTouchListener(TouchListener value) {
        this.touchListener = value;
    }

public void stopAnimation() {
// cancel also calls the animation listener's onReset.
if (this.isAnimating()) {
        this.zoomAnimator.cancel();
    }
    }
}
