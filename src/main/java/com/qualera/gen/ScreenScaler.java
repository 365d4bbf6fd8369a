/*
 * Rescales view sizes and margins in proportion to how the device's physical screen diagonal
 * compares with a reference diagonal. computeScaleRatio turns the reference into a ratio.
 * scaleLayoutTree then picks the scaler that matches each view's parent layout and can descend
 * into child views. scaleMargins changes only margins. Values are truncated to whole pixels.
 */
package com.qualera.gen;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ScreenScaler
{
    /**
     * Reference values that the ByDefault methods pass to computeScaleRatio.
     */
    public static float designDensity = (float) 2.625;
    public static float designDiagonal = (float) 5.9461823;

    public static void scaleMarginsByDefault(View view, boolean recursive)
    {
        scaleMarginsByDiagonal(view, recursive, designDensity, designDiagonal);
    }

    public static void scaleMarginsByDiagonal(View view, boolean recursive, float density, float diagonal)
    {
        float ratio = computeScaleRatio(density, diagonal);
        scaleMargins(view, ratio, recursive);
    }

    public static void scaleLayoutByDefault(View view, boolean recursive)
    {
        scaleLayoutParams(view, recursive, designDensity, designDiagonal);
    }

    public static void scaleLayoutParams(View view, boolean recursive, float density, float diagonal)
    {
        float ratio = computeScaleRatio(density, diagonal);
        scaleLayoutTree(view, ratio, recursive);
    }

    public static float getDensity()
    {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The result is the current screen diagonal divided by the given diagonal. A 6.5-inch screen
     * against a 5.0 reference gives 1.3.
     */
    public static float computeScaleRatio(float density, float diagonal)
    {
        float targetDensity = Resources.getSystem().getDisplayMetrics().density;
        float targetDiagonal = getScreenDiagonal();

        return targetDiagonal / diagonal;
    }

    public static int getScreenHeight()
    {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static float getScreenDiagonal()
    {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Pixels divided by dots per inch gives inches. A 1080 × 2340 screen at 400 dpi measures
        // 2.7 by 5.85, a diagonal of about 6.44.
        float x = metrics.widthPixels / metrics.xdpi;
        float y = metrics.heightPixels / metrics.ydpi;
        return (float) Math.sqrt(x * x + y * y);
    }

    public static int getScreenWidth()
    {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static void scaleLayoutTree(View view, float ratio, boolean recursive)
    {
        // A ratio within 0.001 of 1 skips the whole tree, children included.
        if( Math.abs(ratio - 1) < 0.001f )
            return;
        if( view == null )
            return;
        // The parent's type decides which LayoutParams class to cast to, so the casts in the
        // scalers below match what that layout assigns.
        if( view.getParent() != null && view.getParent() instanceof ViewGroup )
        {
            ViewGroup pg = (ViewGroup)view.getParent();
            if( pg instanceof android.widget.LinearLayout )
                scaleLinearLayoutParams(view, ratio);
            else if( pg instanceof android.widget.RelativeLayout )
                scaleRelativeLayoutParams(view, ratio);
            else
                scaleGenericLayoutParams(view, ratio);
        }
        if( ! recursive )
            return;
        if( view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            View child;
            for (int i = 0; i < count; ++i)
            {
                child = group.getChildAt(i);
                scaleLayoutTree(child, ratio, recursive);
            }
        }
    }

    public static void scaleLinearLayoutParams(View view, float ratio)
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
        // Only positive values scale, so MATCH_PARENT, WRAP_CONTENT and zero margins stay as they
        // are. A width of 105 at ratio 1.1 becomes 115, since the product 115.5 is truncated.
        if( lp.width > 0 )
            lp.width = (int)(lp.width * ratio);
        if( lp.height > 0 )
            lp.height = (int)(lp.height * ratio);
        if( lp.leftMargin > 0 )
            lp.leftMargin = (int)(lp.leftMargin * ratio);
        if( lp.topMargin > 0 )
            lp.topMargin = (int)(lp.topMargin * ratio);
        if( lp.rightMargin > 0 )
            lp.rightMargin = (int)(lp.rightMargin * ratio);
        if( lp.bottomMargin > 0 )
            lp.bottomMargin = (int)(lp.bottomMargin * ratio);
        // Setting the params again makes the view request a new layout with the new values.
        view.setLayoutParams(lp);
    }

    public static void scaleMargins(View view, float ratio, boolean recursive)
    {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        ViewGroup.MarginLayoutParams mlp;
        // Only linear and relative layout params are changed, and negative margins scale too.
        // Other params are left alone, yet recursion still reaches the children. This method has
        // no near-1 shortcut.
        if( p instanceof LinearLayout.LayoutParams )
        {
            mlp = (LinearLayout.LayoutParams)p;
            mlp.leftMargin = (int)(mlp.leftMargin * ratio);
            mlp.topMargin = (int)(mlp.topMargin * ratio);
            mlp.rightMargin = (int)(mlp.rightMargin * ratio);
            mlp.bottomMargin = (int)(mlp.bottomMargin * ratio);
            view.setLayoutParams(mlp);
        }
        else if( p instanceof RelativeLayout.LayoutParams )
        {
            mlp = (RelativeLayout.LayoutParams)p;
            mlp.leftMargin = (int)(mlp.leftMargin * ratio);
            mlp.topMargin = (int)(mlp.topMargin * ratio);
            mlp.rightMargin = (int)(mlp.rightMargin * ratio);
            mlp.bottomMargin = (int)(mlp.bottomMargin * ratio);
            view.setLayoutParams(mlp);
        }
        if( ! recursive )
            return;
        if( view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            View child;
            for (int i = 0; i < count; ++i)
            {
                child = group.getChildAt(i);
                scaleMargins(child, ratio, recursive);
            }
        }
    }

    public static void scaleRelativeLayoutParams(View view, float ratio)
    {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
        if( lp.width > 0 )
            lp.width = (int)(lp.width * ratio);
        if( lp.height > 0 )
            lp.height = (int)(lp.height * ratio);
        if( lp.leftMargin > 0 )
            lp.leftMargin = (int)(lp.leftMargin * ratio);
        if( lp.topMargin > 0 )
            lp.topMargin = (int)(lp.topMargin * ratio);
        if( lp.rightMargin > 0 )
            lp.rightMargin = (int)(lp.rightMargin * ratio);
        if( lp.bottomMargin > 0 )
            lp.bottomMargin = (int)(lp.bottomMargin * ratio);
        view.setLayoutParams(lp);
    }

    public static void scaleGenericLayoutParams(View view, float ratio)
    {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Generic params have no margins, so only positive width and height scale.
        if( lp.width > 0 )
            lp.width = (int)(lp.width * ratio);
        if( lp.height > 0 )
            lp.height = (int)(lp.height * ratio);
        view.setLayoutParams(lp);
    }
}
