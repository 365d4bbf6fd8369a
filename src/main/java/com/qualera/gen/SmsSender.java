package com.qualera.gen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.List;

// Sends a text message (activation PIN, bank payment) through the phone's SMS service;
// without the SEND_SMS permission it opens the SMS app with the message filled in
public class SmsSender {
    public static void send(final Context context, final String text, final String phone){
        String[] permissions = new String[]{Manifest.permission.SEND_SMS};
        new PermissionDispatcher(context, permissions, new PermissionDispatcher.Listener() {
            @Override
            public void onResult(List<String> granted) {
                // The dispatcher also calls onResult with nothing granted (e.g. no Activity to ask
                // from), so an empty list falls back to the SMS app.
                if (granted.isEmpty()){
                    onDenied();
                    return;
                }

                // No sent or delivery intents are passed, so the toast only means the message was
                // handed over.
                SmsManager.getDefault().sendTextMessage(phone, null, text, null, null);
                Toast.makeText(context, "Message sent to " + phone, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onDenied() {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                intent.putExtra("sms_body", text);
                // The context may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }).request();
    }
}
