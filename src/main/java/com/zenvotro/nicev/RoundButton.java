/*
 * Draws a button as a rounded rectangle with an optional bitmap icon and text, in place of the
 * default button drawing. onDraw paints the background, then the icon, then the text. onTouchEvent
 * sets the pressed flag on down and clears it on up or cancel, and invalidates only when it
 * changes. drawBackground then switches between fillColor and a shaded key-down color. The edge
 * color is picked from the fill's brightness unless modifyEdgeColor is off.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.zenvotro.svggraphics.ColorParser;

/** 圆形按钮
 * */
public class RoundButton extends AppCompatButton {
	
	private Paint paint;
	private TextPaint textPaint;
	private Bitmap icon = null;
	/**
	 * Icon side length as a fraction of the back bound's short side.
	 */
	private float iconRelativeSize = 0.6f;
	private int fillColor = Color.GREEN;
	/** 按钮大小取值0~1, 1表示半径充满宽或高小的那一半 */
	private float radiusRelativeSize = 1f;
	private int strokeWidth = 2;
	/**
	 * Defaults to 0, which falls to the left-aligned branch in drawIcon.
	 */
	private int iconGravity;
	private boolean pressed = false;
	/** 是否动态修改边框颜色 */
	private boolean modifyEdgeColor = true;
	
	public RoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	private void initPaints() {
		paint = new Paint();
		paint.setAntiAlias(true);
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		// Making the view clickable lets super.onTouchEvent handle clicks after the pressed flag
		// is updated.
		setClickable(true);
	}
	
	private void drawBackground(Canvas canvas) {
		float radius = radiusRelativeSize;
		RectF bound = getBackBound();
		// Example: a 200×60 bound with radiusRelativeSize 1 gives a corner radius of 30, so the
		// short ends are fully round.
		float cornerRadius = Math.min(bound.width(), bound.height()) * radius / 2f;
		paint.setColor(pressed ? getKeyDownColor() : fillColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(bound, cornerRadius, cornerRadius, paint);
		if (strokeWidth > 0) {
			paint.setColor(getEdgeColor());
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(bound, cornerRadius, cornerRadius, paint);
		}
	}
	
	/**
	 * 按钮背后的框
	 * */
	private RectF getBackBound() {
		//按钮背后的小框
		float width = getWidth();
		float height = getHeight();
		// Inset by half strokeWidth on each side.
		RectF bound = new RectF(strokeWidth / 2f, strokeWidth / 2f,
		width - strokeWidth / 2f, height - strokeWidth / 2f);
		return bound;
	}
	
	private int getEdgeColor() {
		if (!modifyEdgeColor) {
			// With modification off, the edge uses the fill color so the outline blends in.
			return fillColor;
		}
		// Perceived brightness using 0.299/0.587/0.114 weights. Pure green scores 0.587, below
		// 0.6, and gets light gray. Yellow scores about 0.886 and gets dark gray.
		double level = Color.red(fillColor) * 0.299 + Color.green(fillColor) * 0.587 + Color.blue(fillColor) * 0.114;
		level /= 255.0;
		return level > 0.6 ? 0xFF444444 : 0xFFCCCCCC;
	}
	
	private int getKeyDownColor() {
		// Pressed color derived from fillColor by ColorParser.shade with factor 0.6.
		return ColorParser.shade(fillColor, 0.6f);
	}
	
	private void drawIcon(Canvas canvas) {
		if (icon == null) {
			return;
		}
		float left, top, width, height;
		width = getWidth();
		height = getHeight();
		//图标外框的大小, 根据背后小框的大小决定
		RectF bound = getBackBound();
		float size = Math.min(bound.width(), bound.height()) * iconRelativeSize;
		// The icon is centered vertically in the whole view.
		top = (height - size) / 2f;
		// Only the exact values CENTER and RIGHT are matched; anything else, including combined
		// gravity flags, takes the left branch.
		if (iconGravity == Gravity.CENTER) {
			left = (width - size) / 2f;
		} else if (iconGravity == Gravity.RIGHT) {
			// Keeps a right margin about equal to the top margin. For a 200×60 view with stroke 2:
			// size 34.8, top 12.6, left 151.6.
			left = bound.width() - size - top + bound.left;
		} else {
			left = top;
		}
		RectF rect = new RectF(left, top, left + size, size + top);
		// A null source rectangle scales the whole bitmap into rect.
		canvas.drawBitmap(icon, null, rect, paint);
	}
	
	private void drawText(Canvas canvas) {
		final String str = getText().toString();
		if (str == null || str.length() == 0) {
			return;
		}
		textPaint.setTypeface(getTypeface());
		textPaint.setTextSize(getTextSize());
		textPaint.setColor(getCurrentTextColor());
		int width = getWidth();
		Layout.Alignment textAlignment = Layout.Alignment.ALIGN_CENTER;
		// The TextView's horizontal gravity maps to layout alignment: LEFT to normal, RIGHT to
		// opposite, and anything else to centered.
		if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
			textAlignment = Layout.Alignment.ALIGN_NORMAL;
		} else if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
			textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
		}
		StaticLayout layout;
		if (Build.VERSION.SDK_INT >= 23) {
			StaticLayout.Builder builder =
			StaticLayout.Builder.obtain(str, 0, str.length(), textPaint, width)
			.setLineSpacing(0f, 1f)
			.setAlignment(textAlignment)
			.setIncludePad(false);
			layout = builder.build();
		} else {
			layout = new StaticLayout(str, textPaint, width, textAlignment, 1f, 0f, false);
		}
		int height = layout.getHeight();
		int offsetY = (getHeight() - height) / 2;
		canvas.save();
		canvas.translate(0, offsetY);
		layout.draw(canvas);
		canvas.restore();
	}
	
	public int getFillColor() {
		return fillColor;
	}
	
	public Bitmap getIcon() {
		return icon;
	}
	
	/** iconGravity属性只有几个值时有效:<p>
	 *CENTER有效<p>
	 *RIGHT有效
	 * */
	public int getIconGravity() {
		return iconGravity;
	}
	
	public float getIconRelativeSize() {
		return iconRelativeSize;
	}
	
	public float getRadiusRelativeSize() {
		return radiusRelativeSize;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() < 4 || getHeight() < 4) {
			return;
		}
		drawBackground(canvas);
		drawIcon(canvas);
		drawText(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled button consumes the event without changing the pressed state.
		if (!isEnabled()) {
			return true;
		}
		boolean prevPressed = pressed;
		// getActionMasked strips the pointer index bits so multi-touch actions still match.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				break;
		}
		if (prevPressed != pressed) {
			invalidate();
		}
		// super handles click dispatch and the rest of the default touch behavior.
		return super.onTouchEvent(event);
	}
	
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
	
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
	/** iconGravity属性只有几个值时有效:<p>
	 *CENTER有效<p>
	 *RIGHT有效
	 * */
	public void setIconGravity(int iconGravity) {
		this.iconGravity = iconGravity;
	}
	
	/** 取值0~1*/
	public void setIconRelativeSize(float iconRelativeSize) {
		this.iconRelativeSize = iconRelativeSize;
	}
	
	public void setModifyEdgeColor(boolean modifyEdgeColor) {
		this.modifyEdgeColor = modifyEdgeColor;
	}
	
	public void setRadiusRelativeSize(float radiusRelativeSize) {
		this.radiusRelativeSize = radiusRelativeSize;
	}
}
