/*
 * Draws a progress bar shaped as a round bulb joined to a tube with a rounded far end. The bar is
 * horizontal when the width is at least the height, and vertical otherwise. onDraw builds the
 * outline path and fills it with backColor. It then intersects a rectangle sized by
 * completionLevel with that outline, so only the completed part gets fillColor. When strokeWidth >
 * 0 it strokes the outline in edgeColor, and last it centers the view's text on top. All geometry
 * is recomputed from the current size on every draw, and the setters only store values for the
 * next draw.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**僅支援豎向或横向的progressbar (非圓形)*/
public class BulbProgressBar extends AppCompatTextView {
	
	/**
	 * One Paint is shared by the fill and stroke passes, so onDraw sets color and style again
	 * before each use.
	 */
	private Paint paint;
	private TextPaint textPaint;
	private int backColor = 0xFF444444;
	private int fillColor = Color.parseColor("#E64A19");
	private int edgeColor = Color.WHITE;
	private int strokeWidth = 4;
	/**
	 * Fraction of the short side taken by the tube; for example a 100 px tall horizontal bar with
	 * 0.6 gets a 60 px tall tube.
	 */
	private float tubeThickness = 0.6f;
	private float completionLevel = 0;
	
	public BulbProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	/** 構造一個小矩形, 矩形以外的區域不會被畫上填充色 */
	private Path buildLevelRect() {
		// The rectangle grows from the bottom when vertical and from the left when horizontal;
		// width equal to height counts as horizontal, matching onDraw's choice of outline.
		Path path = new Path();
		int w = getWidth(), h = getHeight();
		float left = 0, right, top, bottom;
		// vertical
		if (w < h) {
			right = w;
			// Example: h = 200 and completionLevel 0.25 give top = 150, so the bottom 50 px are
			// filled.
			top = h - h * completionLevel;
			bottom = h;
		} else {//horizontal
			right = w * completionLevel;
			top = 0;
			bottom = h;
		}
		path.addRect(left, top, right, bottom, Path.Direction.CCW);
		path.close();
		return path;
	}
	
	private Path buildHorizontalTube() {
		Path path = new Path();
		// The stroke is centered on the path, so insetting by half its width keeps the outline
		// inside the view.
		final float outlineWidth = strokeWidth / 2f;
		float left = outlineWidth;
		float top = outlineWidth;
		float w = getWidth() - outlineWidth * 2;
		float h = getHeight() - outlineWidth * 2;
		float diameter = Math.min(w, h);
		RectF rect = new RectF(left, top, left + diameter, top + diameter);
		float tubeHeight = h * tubeThickness;
		float tubeLeft = left + diameter / 2f;
		float tubeTop = top + (h - tubeHeight) / 2f;
		float tubeBottom = tubeTop + tubeHeight;
		// Moves the tube start to where its top and bottom edges cross the bulb circle, at sqrt(r²
		// − (t/2)²) right of center; diameter 100 and tube 60 give 40 px.
		tubeLeft += (float) Math.sqrt(diameter * diameter / 4f - tubeHeight * tubeHeight / 4f);
		RectF tubeLeftRect = new RectF(tubeLeft, tubeTop, w - tubeHeight / 2f - left, tubeBottom);
		RectF tubeRightRect = new RectF(tubeLeftRect.right - tubeHeight / 2f, tubeTop, w + left, tubeLeftRect.bottom);
		// Half-angle of the gap the tube cuts in the circle, asin((t/2)/r); t = 60 and r = 50 give
		// about 36.87°. The arc runs clockwise from the lower join around to the upper join,
		// skipping that gap.
		double rad = Math.asin(tubeHeight * 0.5f / (diameter * 0.5f));
		float angle = (float) (rad * 180 / Math.PI);
		path.arcTo(rect, angle, 360 - 2 * angle);
		path.lineTo(tubeLeftRect.right, tubeLeftRect.top);
		// A 180° arc from the top (270°) traces the tube's rounded right cap down to its bottom
		// edge.
		path.arcTo(tubeRightRect, 270, 180);
		path.lineTo(tubeLeftRect.left, tubeLeftRect.bottom);
		path.close();
		return path;
	}
	
	private Path buildVerticalTube() {
		Path path = new Path();
		float left = strokeWidth / 2f;
		float top = strokeWidth / 2f;
		float w = getWidth() - left * 2;
		float h = getHeight() - top * 2;
		float height = getHeight();
		float diameter = Math.min(w, h);
		RectF rect = new RectF(left, height - diameter - top, left + diameter, height - top);
		double rad;
		float tubeWidth = w * tubeThickness;
		float tubeLeft = left + (w - tubeWidth) / 2f;
		float tubeTop = top + tubeWidth / 2f;
		float tubeBottom = h - diameter / 2f;
		float tubeRight = tubeLeft + tubeWidth;
		// Raises the tube bottom to where the tube's sides meet the bulb circle at the view's
		// bottom.
		tubeBottom -= (float) Math.sqrt(diameter * diameter / 4f - tubeWidth * tubeWidth / 4f);
		RectF tubeBottomRect = new RectF(tubeLeft, tubeTop, tubeRight, tubeTop + tubeBottom);
		// Square of side tubeWidth at the top, whose upper half gives the semicircular cap drawn
		// from 180° through 180°.
		RectF tubeTopRect = new RectF(tubeLeft, top, tubeRight, top + tubeWidth);
		rad = Math.asin(tubeWidth * 0.5f / (diameter * 0.5f));
		// With tubeWidth 60 and diameter 100, the angle is 90 − 36.87 = 53.13°. The arc then
		// starts at −53.13° and sweeps about 286° around the bottom to the tube's left side.
		float angle = 90f - (float) (rad * 180 / Math.PI);
		path.arcTo(rect, -angle, angle * 2f + 180);
		path.lineTo(tubeBottomRect.left, tubeBottomRect.top);
		path.arcTo(tubeTopRect, 180, 180);
		path.close();
		return path;
	}
	
	private void initPaints() {
		paint = new Paint();
		paint.setAntiAlias(true);
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(getTypeface());
	}
	
	private void drawLabel(Canvas canvas) {
		final String str = getText().toString();
		if (str == null || str.length() == 0) {
			return;
		}
		// Typeface, size and color are read from the TextView on each draw, so changes made
		// through the normal text setters apply.
		textPaint.setTypeface(getTypeface());
		textPaint.setTextSize(getTextSize());
		textPaint.setColor(getCurrentTextColor());
		int width = getWidth();
		StaticLayout layout;
		// StaticLayout.Builder is used from API 23 onward, and the older constructor is used below
		// that.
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
		// Centers the text block vertically; for example a 200 px view and a 40 px layout give an
		// offset of 80.
		int offsetY = (getHeight() - height) / 2;
		canvas.save();
		canvas.translate(0, offsetY);
		layout.draw(canvas);
		canvas.restore();
	}
	
	public int getBackColor() {
		return backColor;
	}
	
	public float getCompletionLevel() {
		return completionLevel;
	}
	
	public int getEdgeColor() {
		return edgeColor;
	}
	
	public int getFillColor() {
		return fillColor;
	}
	
	public int getStrokeWidth() {
		return strokeWidth;
	}
	
	public float getTubeThickness() {
		return tubeThickness;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn when either side is under 4 px.
		if (getWidth() < 4 || getHeight() < 4) {
			return;
		}
		Path path;
		if (getWidth() >= getHeight()) {
			path = buildHorizontalTube();
		} else {
			path = buildVerticalTube();
		}
		paint.setColor(backColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		//只繪製已填充部分
		final Path levelRect = buildLevelRect();
		// op replaces levelRect with its intersection with the outline; if op returns false the
		// fill pass is skipped.
		if (levelRect.op(new Path(path), Path.Op.INTERSECT)) {
			canvas.drawPath(levelRect, paint);
		}
		// The stroke is drawn after the fill so the edge sits on top of it.
		if (strokeWidth > 0) {
			paint.setStrokeWidth(strokeWidth);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(edgeColor);
			canvas.drawPath(path, paint);
		}
		drawLabel(canvas);
	}
	
	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}
	
	/**完成度, 取值0~1 */
	public void setCompletionLevel(float completionLevel) {
		// The value is not clamped and takes effect on the next draw.
		this.completionLevel = completionLevel;
	}
	
	public void setEdgeColor(int edgeColor) {
		this.edgeColor = edgeColor;
	}
	
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
	
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
	
	/**試管粗細, 取值0~1*/
	public void setTubeThickness(float tubeThickness) {
		this.tubeThickness = tubeThickness;
	}
}
