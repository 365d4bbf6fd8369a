/*
 * Posts system notifications that open NotificationActivity with its parent back stack. On Android
 * O and later a channel is created before each post, because the platform requires one there.
 * Every post uses the same id, so a new notification replaces the one already showing.
 */
package app.alerts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.AppController;
import com.gallatec.qualera.NotificationActivity;

public class NotificationHelper {
    public static String getChannelId() {
        return AppController.getInstance().getPackageName() + ".notify";
    }

    public static void showNotification(Context context, String title, String body) {
        Intent resultIntent = new Intent(context, NotificationActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(resultIntent);

        // Request code 0 and FLAG_IMMUTABLE give one shared intent that other apps cannot modify.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below Android O the empty channel id is passed but has no effect, since channels do not
        // exist there.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            channelId = createChannel(notificationManager, title);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);

        mBuilder.setOngoing(false);
        mBuilder.setSmallIcon( R.drawable.logo);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Because the id is reused, this limits sound and vibration to the first post while one is
        // still showing.
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);

        mBuilder.setContentTitle(title);
        mBuilder.setContentInfo(body);
        mBuilder.setContentText(body);

        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(resultPendingIntent);

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // A fixed id makes each call replace the previous notification rather than add another.
        notificationManager.notify(937461, notification);
    }

    /**
     * The channel id is fixed per package and the channel's user-visible name is the latest
     * notification's title. Creating a channel that already exists updates its name instead of
     * adding a new one.
     */
    private static String createChannel(NotificationManager notificationManager, String receivedTitle){
        String channelId = getChannelId();
        String name = receivedTitle;
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
        mChannel.setImportance(importance);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        notificationManager.createNotificationChannel(mChannel);

        return channelId;
    }
}
