// Stand-in for the Umeng push SDK's message handler (the SDK is not available to this build).
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.umeng.message.entity.UMessage;

/**
 * What the push service does with a message it delivers: a custom message goes to
 * dealWithCustomMessage; a notification message is shown with the Notification getNotification
 * builds. Apps extend this and set it with PushAgent.setMessageHandler.
 */
public class UmengMessageHandler {

    private static final String CHANNEL_ID = "push";

    /**
     * A custom message is the app's to handle; by default it is dropped.
     */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /**
     * A plain notification: the message's title (else the app's name) and text; a tap opens the
     * app.
     */
    public Notification getNotification(Context context, UMessage msg) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        CharSequence title = msg.title != null ? msg.title
                : context.getApplicationInfo().loadLabel(context.getPackageManager());
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.stat_notify_chat;
        builder.setContentTitle(title)
                .setContentText(msg.text)
                .setSmallIcon(icon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, flags));
        }
        return builder.build();
    }
}
