package com.qualera.gen;

import android.content.Context;
import android.content.Intent;

public class ShareHelper {
    /**
     * Subject and text go as plain-text extras; the receiving app decides which it uses.
     */
    public static void share(Context context, String text, String subject){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, "Share via");
        // callers may pass a view's context, which need not be an activity
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void share(Context context){
        // Shares the product name and its store link on two lines, with the name as subject.
        share(context, AppConfig.productName + "\n" + AppConfig.getPlayStoreLink(), AppConfig.productName);
    }
}
