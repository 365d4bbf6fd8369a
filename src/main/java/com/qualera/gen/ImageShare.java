/*
 * Shares a bitmap in one of two ways. The first asks for storage permissions through
 * PermissionDispatcher, writes a PNG to the app's storage directory, registers it with MediaStore
 * and opens a viewer. The second writes to the cache directory and hands a FileProvider URI to
 * AssetFiles.shareImageUri. Both depend on a FileProvider whose authority is the package name plus
 * ".provider".
 */
package com.qualera.gen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class ImageShare
{
    public static void shareImageWithPermission(Context context, Bitmap imageBitmap)
    {
        final String[] permissions = new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE,  android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
        PermissionDispatcher.Listener callback = new PermissionDispatcher.Listener()
        {
            @Override
            public void onResult(List<String> granted)
            {
                // Only when neither permission is in the granted list does the flow stop. Either
                // permission on its own is enough to continue.
                if( ! granted.contains(permissions[0] ) && ! granted.contains(permissions[1] ) )
                {
                    onDenied();
                    return;
                }
                try
                {
                    File storeDir = AppConfig.getStorageDir();
                    String fileName = AppConfig.graphFileName();
                    File imageFile = new File(storeDir, fileName);
                    BitmapUtils.saveBitmap(imageBitmap, imageFile);
                    ContentValues values = new ContentValues();
                    // Records the file path and image type in MediaStore so other apps can see the
                    // saved file.
                    values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                    ContentResolver contentResolver = context.getContentResolver();
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    // use intent to view image
                    Uri uri;
                    // Above API 23 a content URI from FileProvider is used. Older versions get a
                    // plain file URI.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFile);
                    else
                        uri = Uri.fromFile(imageFile);
                    Intent intentView = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intentView);

                    // Additional media scanning
                    MediaScannerConnection.scanFile(context, new String[]{imageFile.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {}
                            });
                }
                catch (Exception ex)
                {
                }
            }
            @Override
            public void onDenied()
            {
                AppUtils.showDialog(context, "You refused to provide permission. Kindly provide permission.","Permission Denied");
            }
        };
        PermissionDispatcher disp = new PermissionDispatcher(context, permissions, callback);
        disp.request();
    }

    public static void shareImageFile(Context context, Bitmap bitmap, String title)
    {
        File f = context.getCacheDir();
        // The fixed name means each share overwrites the previous image in the cache directory.
        File f2 = new File(f, "shared_file.png");
        BitmapUtils.saveBitmap(bitmap, f2);
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", f2);
        AssetFiles.shareImageUri(context, uri, title);
    }
}
