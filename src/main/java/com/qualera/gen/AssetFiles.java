/*
 * Reads files bundled in the app's assets as an existence check, a bitmap, text or Base64. It also
 * creates empty files in internal storage and sends a content URI to another app for sharing. Each
 * asset reader opens its own stream and swallows IOException, returning false, null or an empty
 * string instead.
 */
package com.qualera.gen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import androidx.core.app.ShareCompat;

import com.gallatec.qualera.AppController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetFiles
{
    /**
     * Uses the context from AppController rather than a caller's context. The asset counts as
     * present only when open succeeds, and the stream is closed at once.
     */
    public static boolean assetExists(String path)
    {
        AssetManager assetManager = AppController.getInstance().getApplicationContext().getAssets();
        InputStream istr;
        try
        {
            istr = assetManager.open(path);
            istr.close();
            return true;
        }
        catch (IOException e) { }
        return false;
    }

    /**
     * Returns null when the asset cannot be opened or when BitmapFactory cannot decode its bytes.
     */
    public static Bitmap loadAssetBitmap(Context ctx, String path)
    {
        Bitmap bitmap = null;
        AssetManager assetManager = ctx.getAssets();
        InputStream istr;
        try
        {
            istr = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        }
        catch (IOException e) { }
        return bitmap;
    }

    public static String readAssetText(Context ctx, String path)
    {
        String encoded = "";
        AssetManager assetManager = ctx.getAssets();
        InputStream istr;
        try
        {
            istr = assetManager.open(path);
            // The buffer is sized from available() and filled by a single read. The bytes become a
            // String in the platform default charset.
            byte[] buffer = new byte[istr.available()];
            istr.read(buffer);
            encoded = new String(buffer);
            istr.close();
        }
        catch (IOException e)
        {
        }
        return encoded;
    }

    public static String readAssetEncoded(Context ctx, String path, boolean encode)
    {
        String encoded = "";
        AssetManager assetManager = ctx.getAssets();
        InputStream istr;
        try
        {
            istr = assetManager.open(path);
            byte[] buffer = new byte[istr.available()];
            istr.read(buffer);
            // With encode set, the bytes become Base64 in DEFAULT mode, which wraps lines.
            // Otherwise they are decoded as text, as in readAssetText.
            if( encode )
                encoded = Base64.encodeToString(buffer,Base64.DEFAULT);
            else
                encoded = new String(buffer);
            istr.close();
        }
        catch (IOException e)
        {
        }
        return encoded;
    }

    public static void shareImageUri(Context context, Uri uri, String fileName){
        // The context is cast to Activity, so any other kind of Context throws ClassCastException
        // here.
        ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from((Activity)context);
        String mimeType = context.getContentResolver().getType(uri);
        shareIntentBuilder.setType(mimeType);
        shareIntentBuilder.setStream(uri);
        shareIntentBuilder.setText(fileName);

        Intent intent = shareIntentBuilder.getIntent();
        intent.putExtra(Intent.EXTRA_TEXT, fileName);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // This replaces the MIME type read from the resolver above with the generic image type.
        // The read grant lets the receiving app open the URI.
        intent.setType("image/*");
        if (intent.resolveActivity(context.getPackageManager()) != null)
        {
            // Verify that the intent will resolve to an activity
            context.startActivity(intent);
        }
    }

    public static File createFilesFile(Context context, String fileName)
    {
        File file = new File(context.getFilesDir(), fileName);
        try
        {
            // createNewFile leaves an existing file untouched, and the File is returned whether
            // creation worked or not.
            file.createNewFile();
        }
        catch (IOException e)
        {
        }
        return file;
    }
}
