package com.obsatix.cdgdriver.umeng;

import android.app.Application;

import com.obsatix.cdgdriver.baidu.LocationService;
import com.umeng.message.PushAgent;

/**
 * Holds the process-wide location service and push flag, and installs the push message handler
 * before any activity runs.
 */
public class MyApplication extends Application {

    /**
     * Whether push should be enabled. It starts true, so LoginActivity and MainActivity enable
     * push on their first start; it is kept in memory only.
     */
    private boolean push_status = true;

    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        locationService = new LocationService(getApplicationContext());
        // Every push message goes to the app's receiver; nothing else installs it.
        PushAgent.getInstance(this).setMessageHandler(new UmengPushMessageReceiver());
    }

    public boolean isPush_status() {
        return push_status;
    }

    public void setPush_status(boolean push_status) {
        this.push_status = push_status;
    }
}
