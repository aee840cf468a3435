package com.obsatix.cdgdriver.gcm;

import android.content.Context;
import android.content.Intent;

import com.obsatix.cdgdriver.models.CustomNotification;

/**
 * Helper class that broadcasts messages and notifications to the UI.
 */
public final class CommonUtilities {

    // Common tag used for all logs in this package
    public static final String TAG = "CDGDriver-TAG-GCM";

    /**
     * Notifies UI to display a message.
     *
     * @param context context to be used.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // Receivers must register for DISPLAY_MESSAGE_ACTION and read the text back under
        // EXTRA_MESSAGE. With no receiver registered, the message is dropped.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // sendBroadcast returns at once without waiting for any receiver to run.
        context.sendBroadcast(intent);
    }

    /**
     * Intent action used to display a message.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.obsatix.cdgdriver.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a notification.
     *
     * @param context context to be used.
     * @param notification notification to be displayed.
     */
    public static void displayNotification(Context context, CustomNotification notification) {
        Intent intent = new Intent(DISPLAY_NOTIFICATION_ACTION);
        // This putExtra overload only compiles if CustomNotification is Serializable or
        // Parcelable. Receivers must read it back with the matching getter under
        // EXTRA_NOTIFICATION.
        intent.putExtra(EXTRA_NOTIFICATION, notification);
        context.sendBroadcast(intent);
    }

    /**
     * Intent action used to display a notification.
     */
    public static final String DISPLAY_NOTIFICATION_ACTION = "com.obsatix.cdgdriver.DISPLAY_NOTIFICATION";

    /**
     * Intent's extra that contains the notification to be displayed.
     */
    public static final String EXTRA_NOTIFICATION = "notification";
}
