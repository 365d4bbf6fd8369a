/*
 * Draws the view's text centered, with a horizontal line from each view edge up to a gap beside
 * the text. When the text is empty it draws one line across the full width. One TextPaint serves
 * both the lines, in STROKE style, and the text, in FILL style.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LineTextView extends AppCompatTextView {
	
	private TextPaint textPaint;
	/**
	 * Stroke width in pixels of the side lines, also used to shift the lines down by half of it.
	 */
	private int lineWidth = 4;
	
	public LineTextView(Context context) {
		super(context);
		initPaint();
	}
	
	public LineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	private void initPaint() {
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
	}
	
	private void drawLabelWithLines(Canvas canvas) {
		textPaint.setColor(getCurrentTextColor());
		textPaint.setTextSize(getTextSize());
		textPaint.setTypeface(getTypeface());
		textPaint.setStrokeWidth(lineWidth);
		textPaint.setStyle(Paint.Style.STROKE);
		float viewWidth = getMeasuredWidth();
		float viewHeight = getMeasuredHeight();
		// Concatenating with "" gives the text's string form for the emptiness check.
		if (getText() == null || ("" + getText()).length() == 0) {
			//没有label就只画一条线
			float centerY = viewHeight / 2f;
			canvas.drawLine(0, centerY, viewWidth, centerY, textPaint);
			return;
		}
		String str = "" + getText();
		Rect textBound = new Rect();
		textPaint.getTextBounds(str, 0, str.length(), textBound);
		// The text box is centered from the glyph bounds measured just above.
		float textRectLeft = (viewWidth - textBound.width()) / 2f;
		float textRectTop = (viewHeight - textBound.height()) / 2f;
		RectF textRect = new RectF(textRectLeft, textRectTop,
		textRectLeft + textBound.width(), textRectTop + textBound.height());
		float centerY = viewHeight / 2f;
		// Fixed 12 px gap between the text box and each line.
		float labelOffset = 12f;
		// Lines sit at centerY + lineWidth/2; for example a 40 px tall view with lineWidth 4 puts
		// them at y = 22.
		RectF leftLine = new RectF(0, centerY + lineWidth / 2f, textRect.left - labelOffset, centerY + lineWidth / 2f);
		RectF rightLine = new RectF(textRect.right + labelOffset, centerY + lineWidth / 2f,
		viewWidth, centerY + lineWidth / 2f);
		canvas.drawLine(leftLine.left, leftLine.top, leftLine.right, leftLine.top, textPaint);
		canvas.drawLine(rightLine.left, rightLine.top, rightLine.right, rightLine.top, textPaint);
		// Switching to FILL before drawText keeps the glyphs solid rather than outlined.
		textPaint.setStyle(Paint.Style.FILL);
		canvas.drawText(str, textRect.left, textRect.bottom, textPaint);
	}
	
	public int getLineWidth() {
		return lineWidth;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawLabelWithLines(canvas);
	}
	
	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}
}
