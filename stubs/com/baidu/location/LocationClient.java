// Stand-in for the Baidu location SDK's client (the SDK is not available to this build).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The location device. There is no GPS under the JVM, so the device's position is set from
 * outside with setLocation; every started client then hands the new fix to its listeners on the
 * main thread. A client that starts while the device has a fix gets that fix at once.
 */
public class LocationClient {

    private static final Object LOCK = new Object();
    /** The device's current fix; null until a position is set. */
    private static BDLocation currentFix;
    private static final List<LocationClient> startedClients = new ArrayList<LocationClient>();

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /**
     * The device needs nothing from the context; it is taken as the SDK's clients take it.
     */
    public LocationClient(Context context) {
    }

    /**
     * Sets the device's current position and delivers it to every started client.
     */
    public static void setLocation(double latitude, double longitude) {
        setLocation(new BDLocation(BDLocation.TypeGpsLocation, latitude, longitude));
    }

    /**
     * Sets the device's current fix (any type, e.g. BDLocation.TypeServerError) and delivers it to
     * every started client. Null clears the fix and delivers nothing.
     */
    public static void setLocation(BDLocation fix) {
        List<LocationClient> clients;
        synchronized (LOCK) {
            currentFix = fix;
            clients = new ArrayList<LocationClient>(startedClients);
        }
        if (fix != null) {
            for (LocationClient client : clients) {
                client.deliver(fix);
            }
        }
    }

    /**
     * The device's current fix, or null.
     */
    public static BDLocation getLocation() {
        synchronized (LOCK) {
            return currentFix;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (LOCK) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        synchronized (LOCK) {
            listeners.remove(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        synchronized (LOCK) {
            this.option = option;
        }
    }

    public LocationClientOption getLocOption() {
        synchronized (LOCK) {
            return option;
        }
    }

    public void start() {
        BDLocation fix;
        synchronized (LOCK) {
            if (started) {
                return;
            }
            started = true;
            startedClients.add(this);
            fix = currentFix;
        }
        if (fix != null) {
            deliver(fix);
        }
    }

    public void stop() {
        synchronized (LOCK) {
            started = false;
            startedClients.remove(this);
        }
    }

    public boolean isStarted() {
        synchronized (LOCK) {
            return started;
        }
    }

    /**
     * Posts the fix to this client's listeners on the main thread; a client stopped before the
     * post runs delivers nothing.
     */
    private void deliver(final BDLocation fix) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<BDLocationListener> targets;
                synchronized (LOCK) {
                    if (!started) {
                        return;
                    }
                    targets = new ArrayList<BDLocationListener>(listeners);
                }
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }
}
