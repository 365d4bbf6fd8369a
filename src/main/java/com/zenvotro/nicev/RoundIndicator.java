/*
 * Draws a round progress indicator behind a text view's text. onDraw fills a disc in the fill
 * color and strokes a full ring in the empty color. It then strokes an arc clockwise from the top,
 * sweeping completionLevel times 360 degrees, and finally lays out the text and centers it
 * vertically. One Paint is reused, and its color, style and stroke width are reset at each step,
 * so the step order matters.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RoundIndicator extends AppCompatTextView {
	
	private Paint paint;
	private TextPaint textPaint;
	private int fillColor = Color.YELLOW;
	private int indicatorColor = Color.GREEN;
	private int emptyColor = Color.DKGRAY;
	/**
	 * Ring width as a fraction of the radius; 0.2 on a 100 px radius gives a 20 px stroke.
	 */
	private float indicatorThickness = 0.2f;
	private float completionLevel = 0.4f;
	/**
	 * Android measures angles with 0 at three o'clock, so -90 starts the arc at twelve o'clock.
	 */
	static float startAngle = -90f;
	
	public RoundIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	private void drawText(Canvas canvas) {
		final String str = getText().toString();
		if (str == null || str.length() == 0) {
			return;
		}
		textPaint.setTypeface(getTypeface());
		textPaint.setTextSize(getTextSize());
		textPaint.setColor(getCurrentTextColor());
		int width = getMeasuredWidth();
		StaticLayout layout;
		if (Build.VERSION.SDK_INT >= 23) {
			StaticLayout.Builder builder = StaticLayout.Builder.obtain(str, 0, str.length(), textPaint, width)
			.setAlignment(Layout.Alignment.ALIGN_CENTER)
			.setLineSpacing(0f, 1f)
			.setIncludePad(false);
			layout = builder.build();
		} else {
			layout = new StaticLayout(str, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
		}
		int height = layout.getHeight();
		// Centers the laid-out text block; a view 200 high with a layout 40 high gives offsetY 80.
		int offsetY = (getMeasuredHeight() - height) / 2;
		canvas.save();
		canvas.translate(0, offsetY);
		layout.draw(canvas);
		canvas.restore();
	}
	
	private void drawRing(Canvas canvas) {
		RectF rect;
		float width = getMeasuredWidth();
		float height = getMeasuredHeight();
		float centerX = width / 2.0f;
		float centerY = height / 2.0f;
		float radius = Math.min(width, height) / 2.0f;
		float ringThickness = radius * indicatorThickness;
		// The stroke straddles its path, so the arc is inset by half the stroke to keep it inside
		// the disc; radius 100 and thickness 20 give arcRadius 90, so the stroke spans 80 to 100.
		float arcRadius = radius - ringThickness / 2.0f;
		rect = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, arcRadius + centerY);
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.setColor(emptyColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringThickness);
		// The full ring is drawn first and the indicator arc over it, so the unfinished part shows
		// emptyColor.
		canvas.drawArc(rect, startAngle, 360f, false, paint);
		paint.setColor(indicatorColor);
		canvas.drawArc(rect, startAngle, getSweepAngle(), false, paint);
		drawText(canvas);
	}
	
	private void initPaints() {
		paint = new Paint();
		paint.setColor(fillColor);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.BUTT);
		textPaint = new TextPaint();
		textPaint.setTypeface(getTypeface());
	}
	
	/** 获取弧形角度,移动该角度能完全覆盖IndicatorColor */
	public float getSweepAngle() {
		// A completionLevel of 0.4 gives 144 degrees; nothing clamps the value to 0..1.
		return 360 * completionLevel;
	}
	
	/** 获取已完成部分的比例, 取值范围:从0~1f, 0代表空, 1代表完成了 */
	public float getCompletionLevel() {
		return completionLevel;
	}
	
	public int getEmptyColor() {
		return emptyColor;
	}
	
	public int getFillColor() {
		return fillColor;
	}
	
	/** 获取指示器的颜色 */
	public int getIndicatorColor() {
		return indicatorColor;
	}
	
	/** 获取指示器的粗细, 取值范围:从0~1f */
	public float getIndicatorThickness() {
		return indicatorThickness;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so drawText is what renders the text.
		drawRing(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/** setCompletionLevel用来设置完成部分的比例
	 * 取值范围:从0~1f, 0代表未开始, 1代表完成了 */
	public void setCompletionLevel(float fillPresent) {
		completionLevel = fillPresent;
		// Only this setter requests a redraw; the color and thickness setters take effect on the
		// next draw.
		invalidate();
	}
	
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
	
	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
	}
	
	/** setIndicatorThickness用来设置指示器的粗细
	 * 取值范围:从0~1f */
	public void setIndicatorThickness(float indicatorThickness) {
		this.indicatorThickness = indicatorThickness;
	}
}
