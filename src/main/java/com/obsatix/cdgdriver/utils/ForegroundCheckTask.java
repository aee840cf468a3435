/*
 * Answers on a background thread whether this app's own process is currently marked foreground by
 * ActivityManager. The result comes back either through get(), which blocks, or through
 * onPostExecute.
 */
package com.obsatix.cdgdriver.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Iterator;
import java.util.List;

/**
 * Check if app is running in foreground
 * Usage:
 * if( new ForegroundCheckTask().execute(context).get() )
 * <p/>
 * OR
 * <p/>
 * new ForegroundCheckTask() {
 * `@Override` protected void onPostExecute(Boolean result) {
 * if (result)
 * }
 * }.execute(context);
 */
public class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Context... params) {
        // Uses the application context so the task holds no reference to the Context object that
        // was passed in.
        final Context context = params[0].getApplicationContext();
        return isAppOnForeground(context);
    }

    /**
     * Scans the running processes for one whose name equals the package name exactly and whose
     * importance is IMPORTANCE_FOREGROUND. A process whose name only starts with the package name
     * does not count.
     */
    static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // The system can return null here, which is reported as not foreground.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
