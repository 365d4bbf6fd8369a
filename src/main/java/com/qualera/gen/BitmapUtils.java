/*
 * Converts between drawables, bitmaps, Base64 strings and PNG files, and renders views, tinted
 * icons and text badges into bitmaps. Most paths funnel through drawableToBitmap, which accepts
 * only bitmap and vector drawables. From there, tintBitmap and drawCenteredText build derived
 * images such as the badge in createTextBadge. The PNG and Base64 helpers form a round trip:
 * encodeBitmap output can be read back by decodeBase64Bitmap, and saveBitmap output by decodeFile.
 */
package com.qualera.gen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils
{
    public static Bitmap decodeBase64Bitmap(String base64)
    {
        // Flag 0 is Base64.DEFAULT, so line breaks such as those written by encodeBitmap are
        // accepted.
        byte[] buffer = Base64.decode(base64, 0);
        return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
    }

    public static Bitmap loadAssetBitmap(Context ctx, String path)
    {
        Bitmap bitmap = null;
        AssetManager assetManager = ctx.getAssets();
        try
        {
            InputStream istr = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        }
        catch(IOException e) { }
        return bitmap;
    }

    public static Bitmap loadBitmapResource(Context ctx, int id)
    {
        return loadDrawableBitmap(ctx, id);
    }

    public static Bitmap captureView(View view)
    {
        // UNSPECIFIED lets the view take its natural size, which then fixes the bitmap size. The
        // layout at the origin is what makes the later draw use that size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Drawable drawable = view.getBackground();
        // The background, or white when there is none, is painted first so transparent areas of
        // the view are not left transparent in the capture.
        if (drawable != null)
            drawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }


    public static Bitmap decodeFile(File file)
    {
        // Returns null for a missing file, and also when the file exists but does not decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static boolean saveBitmap(Bitmap bitmap, File file)
    {
        // An existing file is deleted before rewriting, so a failed write leaves no old image
        // behind.
        if(file.exists() )
        {
            file.delete();
        }
        try
        {
            FileOutputStream fout = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();
        }
        catch(Exception e)
        {
            // Any failure to open or write the file is reported only as false.
            return false;
        }
        return true;
    }

    /**
     * Recolours the given drawable in place and returns the same instance. Types other than the
     * three handled pass through unchanged.
     */
    public static Drawable setDrawableColor(Drawable drawable, int color)
    {
        if (drawable instanceof ShapeDrawable)
        {
            ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
            shapeDrawable.getPaint().setColor(color);
        }
        else if (drawable instanceof GradientDrawable)
        {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setColor(color);
        }
        else if (drawable instanceof ColorDrawable)
        {
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            colorDrawable.setColor(color);
        }
        return drawable;
    }

    public static Bitmap createTextBadge(Drawable drawable, String text, int bgColor, int fgColor, float textSize)
    {
        // For a BitmapDrawable this is the drawable's own bitmap. tintBitmap copies it, so the
        // badge drawing below never paints onto the source.
        Bitmap bitmap = drawableToBitmap(drawable);
        Bitmap bitmapColored = tintBitmap(bitmap, bgColor);
        if (text == null || text.length() == 0)
            return bitmapColored;
        Canvas canvas = new Canvas(bitmapColored);
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // The badge occupies the top-right quarter. For a 96-pixel icon the box is x 48–96, y
        // 0–48, giving a circle of radius 24 centred at (72, 24).
        RectF textBox = new RectF(w/2, 0, w, w/2);
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setColor(fgColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(textBox.centerX(), textBox.centerY(), textBox.width()/2, paint);
        // The circle uses fgColor, and the text uses bgColor, so the label shows in the icon
        // colour on the circle. drawCenteredText also changes the colour of this shared paint.
        drawCenteredText(canvas, paint, textBox, text, textSize, bgColor, Gravity.CENTER);
        return bitmapColored;
    }

    public static Bitmap tintResourceBitmap(Context context, int resid, int tint)
    {
        Bitmap source = loadBitmapResource(context, resid);
        return tintBitmap(source, tint);
    }

    public static Bitmap tintBitmap(Bitmap source, int tint)
    {
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and replaces its colour with the tint.
        // Transparent pixels stay transparent, and the icon's shape stays intact.
        paint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
        Bitmap resultBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(source, 0, 0, paint);
        return resultBitmap;
    }

    public static String encodeBitmap(Bitmap image)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG keeps the alpha channel. DEFAULT Base64 output contains line breaks.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * The alignment argument picks the horizontal alignment: LEFT gives ALIGN_NORMAL, RIGHT gives
     * ALIGN_OPPOSITE, and any other value centres. Vertical centring always applies. The passed
     * paint keeps the typeface, size and colour set here.
     */
    public static void drawCenteredText(Canvas canvas, TextPaint paint, RectF rect, String aString, float aTextSizePixels, int aColor, int aVAlign)
    {
        if (aString == null || aString.length() == 0)
            return;
        Typeface font = Typeface.defaultFromStyle(Typeface.NORMAL);
        paint.setTypeface(font);
        paint.setTextSize(aTextSizePixels);
        paint.setColor(aColor);
        float availableWidth = rect.width();
        // Text wraps at the rectangle's width, truncated to whole pixels.
        int intWidth = (int) availableWidth;
        CharSequence aText = aString;
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        if(aVAlign == Gravity.LEFT)
            alignment = Layout.Alignment.ALIGN_NORMAL;
        else if(aVAlign == Gravity.RIGHT)
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        StaticLayout.Builder builder;
        // StaticLayout.Builder exists only from API 23. Older versions use the constructor below
        // with the same spacing and padding settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder = StaticLayout.Builder.obtain(aText, 0, aText.length(), paint, intWidth);
            builder = builder.setLineSpacing(0,1).setAlignment(alignment).setIncludePad(false);
        }
        else{
            builder = null;
        }
        StaticLayout textBlock = null;
        if(builder == null)
            textBlock = new StaticLayout(aText, paint, intWidth, alignment, 1.0f, 0.0f, false);
        else
            textBlock = builder.build();
        int textHeight = textBlock.getHeight();
        float x = rect.left;
        // Centres the whole text block vertically. A 48-pixel box with 20-pixel text starts 14
        // pixels below the top. Text taller than the box starts above it.
        float y = rect.top + (rect.height() - textHeight) / 2;
        // Saving and restoring undoes the translate, so the caller's canvas matrix is unchanged
        // afterwards.
        canvas.save();
        canvas.translate(x, y);
        textBlock.draw(canvas);
        canvas.restore();
    }

    public static Bitmap loadDrawableBitmap(Context context, int id)
    {
        Drawable bitmap = ContextCompat.getDrawable(context, id);
        return drawableToBitmap(bitmap);
    }

    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        // Shape, colour and other drawable types throw IllegalArgumentException. Only a
        // BitmapDrawable is returned without a new bitmap being drawn.
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        else if (drawable instanceof VectorDrawableCompat)
            return compatVectorToBitmap((VectorDrawableCompat) drawable);
        else if (drawable instanceof VectorDrawable)
            return vectorDrawableToBitmap((VectorDrawable) drawable);
        else
            throw new IllegalArgumentException("Unsupported drawable type");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap vectorDrawableToBitmap(VectorDrawable vectorDrawable)
    {
        // The bitmap takes the drawable's intrinsic size, and the bounds are set to fill it before
        // drawing.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    private static Bitmap compatVectorToBitmap(VectorDrawableCompat vectorDrawable)
    {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }
}
