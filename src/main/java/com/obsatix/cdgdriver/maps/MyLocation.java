/*
 * Delivers a location to a caller's callback once, five seconds after it is requested, by reading
 * MainActivity's current location rather than asking the platform location service itself.
 * getLocation stores the caller's LocationResult and schedules a one-shot GetLastLocation task on
 * a new Timer. When the task runs, it hands the location to the callback on the UI thread if a
 * MainActivity instance exists, and otherwise on an AsyncTask background thread. If no location is
 * available yet, the callback is simply not called. The class also acts as a popup callback that
 * opens the system location settings when the right button of the switch-on-GPS dialog is pressed.
 */
package com.obsatix.cdgdriver.maps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.utils.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class MyLocation implements PopupCallback {
    Timer timer1;
    LocationResult locationResult;
    PopupCallback popupCallback;
    public static Location currentLocation;
    LocationManager lm;
    boolean gps_enabled = false;
    boolean network_enabled = false;
    Context context;

    /**
     * Callback through which the location reaches the caller; gotLocation only ever receives a
     * non-null Location, since null results are skipped.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * Always returns true, and the location arrives later through the callback. Each call replaces
     * the stored callback and starts a new Timer, so a task that is still pending reports to the
     * newest callback.
     */
    public boolean getLocation(Context context, LocationResult result) {
        //I use LocationResult callback class to pass location value from MyLocation to user code.
        locationResult = result;

        timer1 = new Timer();
        GetLastLocation task = new GetLastLocation();
        // The task keeps its own Timer so it can cancel it after its single run, which lets that
        // Timer's thread end.
        task.timer = timer1;
        // The delay is in milliseconds, so the lookup runs once, 5 seconds from now.
        timer1.schedule(task, 5000);
        return true;
    }

    class GetLastLocation extends TimerTask {
        Timer timer;

        @Override
        public void run() {
            try {
                // Gives the timer thread a Looper of its own before the lookup starts.
                Looper.prepare();
                Log.i("yxtb", "mylocation location update");
                // With an activity present, the callback runs on the UI thread and may touch
                // views; otherwise it runs on AsyncTask's background executor.
                if(MainActivity.mainActivity!=null) {
                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("yxtb", "mylocation location update 1");
                            if(MainActivity.getCurrentLocation() != null) {
                                Log.i("yxtb", "mylocation location update 1 getCurrentLocation");
                                locationResult.gotLocation(MainActivity.getCurrentLocation());
                            } else {
                                Log.i("yxtb", "mylocation location update 1 getCurrentLocation is null");
                            }
                        }
                    });
                }else{
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("yxtb", "mylocation location update 2");
                            if(MainActivity.getCurrentLocation() != null) {
                                Log.i("yxtb", "mylocation location update 2 getCurrentLocation");
                                locationResult.gotLocation(MainActivity.getCurrentLocation());
                            } else {
                                Log.i("yxtb", "mylocation location update 2 getCurrentLocation is null");
                            }
                        }
                    });
                }

            } catch (SecurityException e) {
                if (e != null && Constants.DEBUG_MODE)
                    Log.e("CDGDriver-TAG", MyLocation.class + " SecurityException: " + e.toString());
            } catch (Exception e) {
                if (e != null && Constants.DEBUG_MODE)
                    Log.e("CDGDriver-TAG", MyLocation.class + " Exception 07: " + e.toString());
            } finally {
                // Cancelling in finally stops the timer whether the lookup succeeded or threw.
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }

    @Override
    public void callBackPopup(Object params, int from, int button) {
        // Only the right button of the GPS popup acts, opening the system location settings; the
        // left button does nothing.
        if(from == Constants.POPUP_SWITCH_ON_GPS) {
            if(button == Constants.DIALOG_BUTTON_RIGHT) {
                context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else if(button == Constants.DIALOG_BUTTON_LEFT) {
            }
        }
    }
}
