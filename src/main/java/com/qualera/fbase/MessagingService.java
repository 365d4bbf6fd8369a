package com.qualera.fbase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.alerts.NotificationEntry;

// Receives the app's push messages; the data payload (cond, cmd, table, push) becomes a notification entry
public class MessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Each message's data map becomes one NotificationEntry, run at once in this service.
        new NotificationEntry(remoteMessage.getData()).run();
    }
}
