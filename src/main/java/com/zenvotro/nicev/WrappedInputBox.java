/*
 * Lays out its first child inside a rounded outline that it draws itself, with a label set into a
 * gap in the outline's top edge and an optional feedback line below. The height is split into
 * units, 8 with feedback and 6 without; computeBounds derives the outline, label, feedback and
 * input rectangles from the current size, and layoutInputBox moves the child into the input
 * rectangle through its margins. Outline and text color follow state, error before focus before
 * normal, with focus tracked by a listener on the child. Bounds and child layout are redone on
 * size change, on the first draw with a usable size and after reset.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.widget.RelativeLayout;

public class WrappedInputBox extends RelativeLayout
{
    /**
     * Drawn in the feedback band only while addFeedback is true.
     */
    protected String feedbackText="";
    protected int unfocusColor = Color.DKGRAY;
    protected int focusColor = Color.parseColor("#303F9F");
    protected int errorColor = Color.RED;
    protected boolean focused=false;
    protected boolean inputError=false;
    /**
     * Corner radius as a fraction of half the view height: height 120 gives 0.25 * 60 = 15 px.
     */
    protected float relativeRadius=.25f;
    protected boolean addOutline = true;
    protected boolean addFeedback = true;
    /**
     * Starts in dp and init turns it into pixels; textSize starts in sp likewise.
     */
    protected float outlineWidth=1f;
    protected String text = "";
    protected float textSize=14f;
    private TextPaint textPaint;
    private Paint outlinePaint;
    private RectF outlineBounds;
    private RectF labelBounds;
    private RectF feedbackBounds;
    private RectF inputBounds;
    /**
     * Set after the first onDraw with a usable size has placed the child; reset clears it so the
     * next draw places it again.
     */
    private boolean layoutApplied=false;
    /**
     * Label size in pixels, with 16 px added to the width, used to leave room for the label in the
     * outline's top edge.
     */
    protected Size textBounds = new Size(0,0);

    public WrappedInputBox(Context context)
    {
        super(context);
        init();
    }

    public WrappedInputBox(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        init();
    }

    private void init()
    {
        // Unit conversion, e.g. 14sp at scaledDensity 2 becomes 28 px and a 1dp outline becomes 2
        // px at density 2.
        textSize *= Resources.getSystem().getDisplayMetrics().scaledDensity;
        outlineWidth *= Resources.getSystem().getDisplayMetrics().density;
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(outlineWidth);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        measureText();
        // In the constructor no child exists yet, so no listener is attached; onViewAdded calls
        // this again once the input is added.
        setupFocusListener();
        // A ViewGroup skips onDraw unless this flag is cleared, and the frame is painted there.
        setWillNotDraw(false);  // Allow drawing
    }

    private void measureText()
    {
        if(text==null) textBounds = new Size(0,0);
        else
        {
            Rect bounds = new Rect();
            textPaint.getTextBounds(text,0,text.length(),bounds);
            textBounds = new Size(bounds.width()+16, bounds.height());
        }
    }

    /**
     * Wraps the text to the bounds width with a StaticLayout, then translates the canvas so the
     * block is vertically centred, e.g. bounds top 0 and height 30 with a 20 px layout draw from y
     * = 5.
     */
    private void drawText(Canvas canvas, int color, RectF bounds, String text)
    {
        if(text==null || text.length()==0) return;
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(color);
        StaticLayout layout;
        int width = (int)bounds.width();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                    .setLineSpacing(0.0f,1.0f)  // Line spacing
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL) // Alignment for a single line
                    .setIncludePad(false) // No extra padding for font ascent and descent
                    .build();
        else
            layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        int height = layout.getHeight();
        // Calculate vertical centering
        int x = (int)bounds.left;  // Starting x-coordinate for the text
        int y = (int)(bounds.top + (bounds.height()-height)/2f);  // Vertical centering within bounds
        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();  // Restore previous canvas state
    }

    /**
     * Only the first child gets the listener; calling again replaces it on that same child.
     */
    private void setupFocusListener()
    {
        View inputBox = getInputBox();
        computeBounds();
        if(inputBox!=null)
            inputBox.setOnFocusChangeListener(new OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    focused = hasFocus;
                    invalidate();
                }
            });
    }

    protected void drawOutline(Canvas canvas)
    {
        outlinePaint.setStyle(Paint.Style.STROKE);
        Path outlinePath = buildOutlinePath(outlineBounds);
        canvas.drawPath(outlinePath,outlinePaint);
    }

    protected void drawLabels(Canvas canvas,int color)
    {
        if (textBounds.getWidth() > 0) drawText(canvas, color, labelBounds, text);
        if (addFeedback && feedbackText != null && feedbackText.length() > 0)
            drawText(canvas, color, feedbackBounds, feedbackText);
    }

    /**
     * An error shows even while focused.
     */
    public int currentColor()
    {
        if(inputError) return errorColor;
        else if(focused) return focusColor;
        return unfocusColor;
    }

    /**
     * Without a label this is a plain rounded rectangle. With a label the path runs clockwise from
     * the bottom-left, and the moveTo on the top edge skips from 10 px before the label's left to
     * 2 px past the label width, leaving the gap the label is drawn into.
     */
    protected Path buildOutlinePath(RectF bounds)
    {
        Path path = new Path();
        float radius = getRadius();
        float width = textBounds.getWidth();
        if(text==null || text.length()==0) path.addRoundRect(bounds,radius,radius,Path.Direction.CW);
        else
        {
            float diameter = 2 * radius;
            float left = bounds.left;
            float top = bounds.top;
            float right = bounds.right;
            float bottom = bounds.bottom;
            float height = bounds.height();
            // top + height equals the bottom, so the path starts one radius above the bottom-left
            // corner.
            float top_height = top + height;
            // clockwise from bottom left
            path.moveTo(left, top_height - radius);
            path.lineTo(left, top + radius);
            // top-left corner
            RectF rect = new RectF(left,top,left+diameter,top+diameter);
            path.arcTo(rect,180,90);
            // top edge up to the label
            path.lineTo(Math.max(left + radius, labelBounds.left - 10), top);
            // top edge after the label, then top-right corner
            path.moveTo(Math.min(right-radius,labelBounds.left+width+2),top);
            path.lineTo(right-radius,top);
            // The corner square keeps its diameter size and is moved to each corner in turn:
            // top-right, then bottom-right, then bottom-left.
            float width_rect = rect.width();
            rect.left = right-diameter;
            rect.right = rect.left + width_rect;
            path.arcTo(rect,270,90);
            // right edge
            path.lineTo(right,bottom-radius);
            //bottom-right corner
            float height_rect = rect.height();
            rect.top = bottom-diameter;
            rect.bottom = rect.top+height_rect;
            path.arcTo(rect,0,90);
            // bottom edge
            path.lineTo(left+radius,bottom);
            // bottom-left corner
            float height_rect2 = rect.width();
            rect.left = left;
            rect.right = rect.left + height_rect2;
            path.arcTo(rect,90,90);
        }
        return path;
    }

    /**
     * Recomputes bounds and lets the next draw place the child again.
     */
    public void reset()
    {
        layoutApplied=false;
        computeBounds();
        invalidate();
    }

    /**
     * Example with height 160 and feedback on: unit 20, outline from y 20 to 119, label band 0 to
     * 40, centred on the outline's top, feedback band 120 to 160.
     */
    protected void computeBounds()
    {
        int w = getWidth();
        int h = getHeight();
        float unit = getUnitSize();
        float offset = outlineWidth+1;
        // Outline occupies 5x of unit size, starting in the second unit
        outlineBounds = new RectF(offset,unit,w-offset,unit*6-1);
        // The label starts past the larger of one unit and the corner arc plus outline, then 12 px
        // more.
        labelBounds = new RectF(Math.max(unit,getRadius()+outlineWidth)+12,0,w,unit*2);
        feedbackBounds = new RectF(outlineWidth,h-2*unit,w,h);
        computeInputBounds();
    }

    public int getErrorColor()
    {
        return errorColor;
    }

    public String getFeedbackText()
    {
        return feedbackText;
    }

    public int getFocusColor()
    {
        return focusColor;
    }

    public View getInputBox()
    {
        if(getChildCount()==0) return null;
        else return getChildAt(0);
    }

    public float getOutlineWidth()
    {
        return outlineWidth;
    }

    public float getRadius()
    {
        return relativeRadius*getHeight()/2f;
    }

    public float getRelativeRadius()
    {
        return relativeRadius;
    }

    public String getText()
    {
        return text;
    }

    public float getTextSize()
    {
        return textSize;
    }

    public int getUnfocusColor()
    {
        return unfocusColor;
    }

    protected float getUnitSize()
    {
        // Integer division: height 100 with feedback gives a unit of 12, not 12.5.
        return getHeight()/(addFeedback?8:6);
    }

    /**
     * Needs outlineBounds from computeBounds; the child is centred vertically in the outline by
     * its measured height and spans from one unit in from the left to one unit in from the right.
     */
    protected void computeInputBounds()
    {
        float unit = getUnitSize();
        float w = getWidth();
        View inputBox = getInputBox();
        if(inputBox==null) inputBounds = new RectF();
        else
        {
            float y = outlineBounds.top+(outlineBounds.height()-inputBox.getMeasuredHeight())/2f;
            inputBounds = new RectF(unit,y,w-2*unit+unit,y+inputBox.getMeasuredHeight());
        }
    }

    /**
     * Reports the child's tracked focus, not this layout's own.
     */
    @Override
    public boolean isFocused()
    {
        return focused;
    }

    protected void drawFrame(Canvas canvas)
    {
        int color = currentColor();
        outlinePaint.setColor(color);
        if(addOutline) drawOutline(canvas);
        drawLabels(canvas,color);
    }

    /**
     * Places the child with margins and width, which only works for a child holding
     * RelativeLayout.LayoutParams.
     */
    protected void layoutInputBox()
    {
        View inputBox = getInputBox();
        computeBounds();
        if(inputBox==null) return;
        RelativeLayout.LayoutParams params = (LayoutParams)inputBox.getLayoutParams();
        params.leftMargin = (int)inputBounds.left;
        params.topMargin = (int)inputBounds.top;
        params.width = (int)inputBounds.width();
        inputBox.setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Below 4 px the size is not usable yet, so nothing is laid out or drawn.
        if(getWidth()<4 || getHeight()<4) return;
        if(!layoutApplied) // wait until width and height are positive values
        {
            layoutInputBox();
            layoutApplied = true;
        }
        drawFrame(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh)
    {
        super.onSizeChanged(w,h,ow,oh);
        // A new size changes every unit-based rectangle, so the child is placed again.
        layoutInputBox();
        invalidate();
    }

    @Override
    public void onViewAdded(View child)
    {
        super.onViewAdded(child);
        setupFocusListener();
        invalidate();
    }

    public void setAddFeedback(boolean addFeedback)
    {
        this.addFeedback=addFeedback;
        computeBounds();
        invalidate();
    }

    public void setAddOutline(boolean addOutline)
    {
        this.addOutline=addOutline;
        invalidate();
    }

    public void setErrorColor(int errorColor)
    {
        this.errorColor = errorColor;
    }

    public void setFeedbackText(String feedbackText)
    {
        String oldText = this.feedbackText;
        this.feedbackText = feedbackText;
        // Null-aware comparison; repaints only when the text really changes.
        if(oldText==null ? feedbackText!=null : !oldText.equals(feedbackText)) invalidate();
    }

    public void setFocusColor(int focusColor)
    {
        this.focusColor = focusColor;
        invalidate();
    }

    public void setFocused(boolean focused)
    {
        boolean old_focused = this.focused;
        this.focused = focused;
        if(old_focused!=focused) invalidate();
    }

    public void setInputError(boolean inputError)
    {
        boolean oldError = this.inputError;
        this.inputError = inputError;
        if(oldError!=inputError) invalidate();
    }

    /**
     * Takes pixels, unlike the dp value init converts, and bounds keep the old width until
     * computeBounds runs again.
     */
    public void setOutlineWidth(float outlineWidth)
    {
        this.outlineWidth = outlineWidth;
        outlinePaint.setStrokeWidth(outlineWidth);
    }

    public void setRelativeRadius(float radius)
    {
        relativeRadius = radius;
        computeBounds();
        invalidate();
    }

    public void setText(String text)
    {
        this.text=text;
        // Re-measures so the outline gap fits the new label.
        measureText();
    }

    public void setTextSize(float textSize)
    {
        // Converts sp to pixels, then re-measures the label and recomputes bounds that depend on
        // it.
        this.textSize = textSize*Resources.getSystem().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(this.textSize);
        measureText();
        computeBounds();
        invalidate();
    }

    public void setUnfocusColor(int unfocusColor)
    {
        this.unfocusColor = unfocusColor;
        invalidate();
    }
}
