/*
 * Draws a raster image from base64 data in the element's style, stretched to the rectangle given
 * by its position and size and then placed by the computed transform. A successfully decoded
 * bitmap is cached in a field; setBitmap can fill that cache directly and skip decoding. The
 * geometry is the image rectangle, so bounds and hit tests use the box rather than the pixels.
 */
package com.zenvotro.svggraphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Base64;

import org.w3c.dom.Element;

public class ImageElement extends SvgElement {

  private Bitmap bitmap = null;

  public ImageElement(
      ElementRegistry renderer, Element element, SvgElement parent, int zindex) {

    super(renderer, element, parent, zindex);
    tagName = "image";
  }

  @Override
  public void drawContent(Canvas canvas, Paint paint) {

    paint.reset();
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    // A negative opacity leaves the alpha from the reset paint; otherwise 0.5 becomes alpha 127
    // because the cast truncates.
    if (this.computedStyle.opacity >= 0f) {
      paint.setAlpha((int) (this.computedStyle.opacity * 255f));
    }

    RectF boundary = getImageRect();
    Bitmap bitmap = decodeBitmap();

    // Scaling comes first so the bitmap fills the rectangle, then it moves to the rectangle's
    // corner, then the element transform applies: a 100×50 bitmap in a 200×100 box at (10, 20)
    // scales by 2 and shifts by (10, 20).
    Matrix renderTransform = new Matrix();
    renderTransform.postScale(
        boundary.width() / bitmap.getWidth(), boundary.height() / bitmap.getHeight());

    renderTransform.postTranslate(boundary.left, boundary.top);
    renderTransform.postConcat(this.computedStyle.getTransform());

    canvas.drawBitmap(bitmap, renderTransform, paint);
  }

  public Bitmap decodeBitmap() {
    Bitmap bitmap = this.bitmap;
    if (bitmap != null) {
      return bitmap;
    }

    // Any failure, including data that decodes to no bitmap, falls back to a blank transparent
    // bitmap of the image rectangle's size. That fallback is not cached, so decoding is tried
    // again on the next call. Bitmap.createBitmap throws when the rectangle's width or height
    // truncates to zero.
    try {
      byte[] imageData = Base64.decode(style.src, Base64.DEFAULT);
      bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
      if (bitmap == null) {
        throw new IllegalArgumentException("Image data could not be decoded");
      }
      this.bitmap = bitmap;
    } catch (Exception e) {
      RectF imageRect = getImageRect();
      bitmap =
          Bitmap.createBitmap(
              (int) imageRect.width(), (int) imageRect.height(), Bitmap.Config.ARGB_8888);
    }

    return bitmap;
  }

  public RectF getImageRect() {
    RectF boundary =
        new RectF(
            style.xPos, style.yPos, style.xPos + style.width, style.yPos + style.height);
    return boundary;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  @Override
  public Path getGeometry() {
    Path result = new Path();
    RectF imageRect = getImageRect();

    result.addRect(imageRect, Path.Direction.CCW);

    return result;
  }
}
