// Stand-in for the Umeng push SDK's agent (the SDK is not available to this build).
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

/**
 * The push service as the app sees it. enable registers the install (one registration id per
 * install, kept in MessageSharedPrefs) and answers onSuccess on the main thread. deliver is the
 * service's side: it hands a message to the handler the app set, on the main thread, while push
 * is enabled.
 */
public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private UmengMessageHandler messageHandler;
    private int lastNotificationId;

    private PushAgent(Context context) {
        this.context = context;
    }

    /**
     * One agent per application. (Under a test runner each test has a new application, and so a
     * new agent.)
     */
    public static synchronized PushAgent getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new PushAgent(appContext);
        }
        return instance;
    }

    /**
     * The service counts app starts for its statistics; there are none to keep here.
     */
    public void onAppStart() {
    }

    public void enable(final IUmengCallback callback) {
        MessageSharedPrefs prefs = MessageSharedPrefs.getInstance(context);
        synchronized (PushAgent.class) {
            if (prefs.getRegistrationId().isEmpty()) {
                prefs.setRegistrationId(UUID.randomUUID().toString().replace("-", ""));
            }
        }
        prefs.setIsEnabled(true);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /**
     * This install's registration id; empty until enable has registered it.
     */
    public String getRegistrationId() {
        return MessageSharedPrefs.getInstance(context).getRegistrationId();
    }

    public synchronized void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public synchronized UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Delivers a message as the push service would: a custom message to the handler's
     * dealWithCustomMessage; a notification message (UMessage.DISPLAY_TYPE_NOTIFICATION) to the
     * handler's getNotification, whose Notification is then posted. Both on the main thread.
     *
     * @return false, delivering nothing, while push is not enabled or no handler is set
     */
    public boolean deliver(final UMessage msg) {
        final UmengMessageHandler handler = getMessageHandler();
        if (handler == null || !MessageSharedPrefs.getInstance(context).isEnabled()) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (UMessage.DISPLAY_TYPE_NOTIFICATION.equals(msg.display_type)) {
                    Notification notification = handler.getNotification(context, msg);
                    if (notification != null) {
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(nextNotificationId(), notification);
                    }
                } else {
                    handler.dealWithCustomMessage(context, msg);
                }
            }
        });
        return true;
    }

    private synchronized int nextNotificationId() {
        return ++lastNotificationId;
    }
}
