package com.obsatix.cdgdriver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import com.baidu.mapapi.SDKInitializer;
import com.obsatix.cdgdriver.baidu.LocationService;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.maps.MyLocation;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.umeng.MyApplication;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.message.PushAgent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Main driver screen: sets up push, maps and image loading, keeps the periodic location alarm,
 * polls server state and retries pending end-trip uploads.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements View.OnClickListener, PopupCallback, JsonCallback {

    public static boolean isShowMenuButton = false;

    /**
     * Latest instance, set in onCreate and reached from other classes.
     */
    public static MainActivity mainActivity;

    public static DialogOK dialogGPS;

    private MyReceiver myReceiver;
    private PendingIntent pendingIntent;
    private AlarmManager manager;

    private LocationService locationService;

    public LocationService getLocationService() {
		return locationService;
	}

	public void setLocationService(LocationService locationService) {
		this.locationService = locationService;
	}
    private MyLocation.LocationResult locationResult;
    public MyLocation.LocationResult getLocationResult() {
		return locationResult;
	}

	public void setLocationResult(MyLocation.LocationResult locationResult) {
		this.locationResult = locationResult;
	}
    public static Location currentLocation;

    private Location myCurrentLocation;

    ArrayList<Booking> bookingList = null;

    private Handler handlerSetting;
    private Handler handlerGetCurrentUserState;
    private Handler handlerGetCurrentUserStateAJ;
    private Handler locationHandler;
    private Handler handlerLogout;

    private static Context context;

    private static PopupCallback popupCallback;

    private static JsonCallback jsonCallback;

    private static DatabaseHandler db;

    public static FragmentManager fm;

    private static Handler handler;

    private static AppPreferences appPrefs;

    private PushAgent mPushAgent;

    /**
     * Shows a new dialog only when none is showing, so repeated calls do not stack dialogs.
     */
    private void showGPSDialog() {
        if (dialogGPS == null || !dialogGPS.isShowing()) {
            dialogGPS = new DialogOK(MainActivity.this, getString(R.string.dialog_title_alert), getString(R.string.alert_message_no_gps_detected), getString(R.string.btn_ok), Constants.POPUP_SWITCH_ON_GPS, popupCallback);
            dialogGPS.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The Baidu SDK must be initialised before any layout with its map views is inflated.
        SDKInitializer.initialize(getApplicationContext());
        Log.i("yxtb","mainactivity oncreate");
        super.onCreate(savedInstanceState);

        mainActivity = this;
        currentLocation = new Location("");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.umeng.message.example.action.UPDATE_STATUS");
        registerReceiver(myReceiver, filter);

        mPushAgent = PushAgent.getInstance(this);

        mPushAgent.onAppStart();

        context = this;

        // Fresco must be initialised before setContentView inflates its image views.
        Fresco.initialize(this);

        isShowMenuButton = true;

        Log.i("yxtb","mainactivity oncreate before updateActionBar");
        Utils.updateActionBar(this, "", true, !isShowMenuButton, isShowMenuButton, null);
        Utils.initBookingStatusList();
        Utils.initMessageStatusList();

        setContentView(R.layout.activity_main);

        // appPrefs is static and created once, then shared by later instances.
        if (appPrefs == null) {
            appPrefs = new AppPreferences(this);
        }
        appPrefs.setIsFirstLaunch(false);

        registerReceiver(mHandleMessageReceiver, new IntentFilter("com.obsatix.cdgdriver.DISPLAY_NOTIFICATION"));

        // In emergency status the normal startup is skipped.
        if (!appPrefs.getEmergencyStatus()) {
            init(savedInstanceState);
        }

        // Push is enabled only when the application's push flag is set.
        if (((MyApplication)getApplication()).isPush_status()){
            mPushAgent.enable(mEnableCallback);
        }

    }

    /**
     * Registered in onCreate for the push status action; it ignores every broadcast it receives.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    @Override
    protected void onResume() {

        Log.i("yxtb","mainactivity onresume mainactivity onresume mainactivity onresume");

        super.onResume();

        // Handlers are reused across resumes; removing the runnable before posting keeps a single
        // chain running instead of one per resume.
        if (locationHandler == null) {
            locationHandler = new Handler();
        } else {
            locationHandler.removeCallbacks(rUpdateLocation);
        }

        if(appPrefs == null)
        	appPrefs = new AppPreferences(this);

        if (!appPrefs.getEmergencyStatus()) {
            // Cancel first so there is never more than one repeating location alarm.
            cancelLocationUpdate();

            if (appPrefs.getIsLoggedIn() && !appPrefs.getIsResting()) {
                locationHandler.post(rUpdateLocation);
                startLocationUpdate();
            } else {
                locationHandler.removeCallbacks(rUpdateLocation);
            }
        }

        Booking progressAdvanceBooking =db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
        Booking advanceBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());

        // Order of precedence: an advance booking in progress shows its fragment, otherwise an
        // advance booking polls the AJ state, otherwise the normal state is polled. Only one of
        // the two state pollers is started per resume.
        if(progressAdvanceBooking != null){
        	Log.i("yxtb","mainactivity progressAdvanceBooking not null");
        	// When that fragment is already visible in the foreground, detach then attach rebuilds
        	// its view in place instead of pushing it again.
        	if(Utils.isAppOnForeground(this) && fm != null && fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355\u8fdb\u5c55") != null &&
        		fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355\u8fdb\u5c55").isVisible()){
        		FragmentTransaction ft = fm.beginTransaction();
                ft.detach(fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355\u8fdb\u5c55"));
                ft.attach(fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355\u8fdb\u5c55"));
                ft.commit();
        	}
        	else{
        		Bundle bundle = new Bundle();
                switchFragment("\u9884\u7ea6\u8ba2\u5355\u8fdb\u5c55", bundle, false);
        	}
        }
        else if(advanceBooking != null){
        	Log.i("yxtb","mainactivity advanceBooking not null");
	        if (handlerGetCurrentUserStateAJ == null) {
	            handlerGetCurrentUserStateAJ = new Handler();
	        } else {
	            handlerGetCurrentUserStateAJ.removeCallbacks(rGetCurrentUserStateAJ);
	        }
	        handlerGetCurrentUserStateAJ.post(rGetCurrentUserStateAJ);
        }
        else{
        	Log.i("yxtb","mainactivity advanceBooking null");
	        if (handlerGetCurrentUserState == null) {
            handlerGetCurrentUserState = new Handler();
	        } else {
	            handlerGetCurrentUserState.removeCallbacks(rGetCurrentUserState);
	        }
	        handlerGetCurrentUserState.post(rGetCurrentUserState);
        }

        if (handlerSetting == null) {
            handlerSetting = new Handler();
        } else {
            handlerSetting.removeCallbacks(rGetSetting);
        }
        handlerSetting.post(rGetSetting);

        // Trips whose end was not yet accepted by the server are retried on every resume.
        bookingList = db.getBookingsToBeUploadByDriverId(appPrefs.getDriverInfo().getId());

        // Upload the end of every trip still waiting to be sent
        for (int iBooking = 0; iBooking < bookingList.size(); iBooking++) {
            Booking tempBooking = bookingList.get(iBooking);
            if (tempBooking != null) {
                // A zero in either coordinate counts as missing, and both are replaced by the
                // pickup point.
                if (tempBooking.getStartLat() == 0 || tempBooking.getStartLon() == 0) {
                    tempBooking.setStartLat(tempBooking.getPickupLat());
                    tempBooking.setStartLon(tempBooking.getPickupLon());
                }

                // An empty start time is filled with now; a null start time would throw here.
                if (tempBooking.getStartTime().equalsIgnoreCase("")) {
                    tempBooking.setStartTime(Utils.getTimeStamp());
                }

                // Same rule for the end point, falling back to the destination.
                if (tempBooking.getEndLat() == 0 || tempBooking.getEndLon() == 0) {
                    tempBooking.setEndLat(tempBooking.getDestLat());
                    tempBooking.setEndLon(tempBooking.getDestLon());
                }

                ArrayList<NameValuePair> nameValuePairsEndTrip = new ArrayList<NameValuePair>();
                Location myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
                nameValuePairsEndTrip.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(context)));
                nameValuePairsEndTrip.add(new BasicNameValuePair("deviceType", "Android"));
                nameValuePairsEndTrip.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
                // Assumes the driver has a selected vehicle; a null result throws and stops the
                // remaining uploads.
                nameValuePairsEndTrip.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
                nameValuePairsEndTrip.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
                nameValuePairsEndTrip.add(new BasicNameValuePair("jobNo", tempBooking.getJobNo()));
                nameValuePairsEndTrip.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(context, Constants.ACTION_END_TRIP, appPrefs.getIsResting())));
                // With no stored last location, zeros are sent for position, speed, bearing and
                // accuracy.
                nameValuePairsEndTrip.add(new BasicNameValuePair("lat", String.format("%.6f", myCurrentLocation == null ? 0.000000 : myCurrentLocation.getLatitude())));
                nameValuePairsEndTrip.add(new BasicNameValuePair("lng", String.format("%.6f", myCurrentLocation == null ? 0.000000 : myCurrentLocation.getLongitude())));
                nameValuePairsEndTrip.add(new BasicNameValuePair("speed", String.format("%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getSpeed())));
                nameValuePairsEndTrip.add(new BasicNameValuePair("direction", String.format("%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getBearing())));
                nameValuePairsEndTrip.add(new BasicNameValuePair("gpsAccuracy", String.format("%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getAccuracy())));
                nameValuePairsEndTrip.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));

                int eta = 0;
                if (tempBooking != null) {
                    // The minimum ETA setting is divided by 60 and truncated before the compare;
                    // e.g. 150 gives 2, so a booking ETA of 1 is sent as 2.
                    if (tempBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60f)) {
                        eta = tempBooking.getETA();
                    } else {
                        eta = (int) (appPrefs.getSetting().getMinimumETA() / 60f);
                    }
                }
                nameValuePairsEndTrip.add(new BasicNameValuePair("eta", String.valueOf(eta)));

                // Each booking gets its own request, tagged with its index in bookingList.
                new HTTPPostAsyncTask(MainActivity.context, nameValuePairsEndTrip, Constants.API_BASE_URL, "endTrip", jsonCallback, Constants.ID_API_POST_END_TRIP, false, false, iBooking);
            }
        }
        removeExpiredTrips();
        removeExpiredActivityLogs();

        // onPause posts an internal notification; resuming cancels id 9998, the same id onDestroy
        // cancels.
        Utils.cancelNotificationInternal(this, 9998);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The location service belongs to the application; this activity registers its listener
        // and starts it on every start, and unregisters and stops it only in onDestroy.
        locationService = ((MyApplication) this.getApplication()).locationService;
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        mainActivity.getLocationService().start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Utils.sendNotificationInternal(this);
    }

    @Override
    protected void onDestroy() {
        // Guarded because onStart may never have set the service.
        if (locationService != null && mListener != null) {
            locationService.unregisterListener(mListener); //注销掉监听
            locationService.stop(); //停止定位服务
        }
        unregisterReceiver(mHandleMessageReceiver);
        Utils.deleteDir(this);
        Utils.removeFiles();
        super.onDestroy();

        // The alarm is re-armed after the activity is gone, so location broadcasts keep coming
        // while the driver is logged in and not resting.
        cancelLocationUpdate();

        if (appPrefs.getIsLoggedIn() && !appPrefs.getIsResting()) {
            startLocationUpdate();
        }

        // Remove pending runnables so none run against a destroyed activity.
        if (locationHandler != null) {
            locationHandler.removeCallbacks(rUpdateLocation);
        }

        if (handlerSetting != null) {
            handlerSetting.removeCallbacks(rGetSetting);
        }

        if (handlerGetCurrentUserState != null) {
            handlerGetCurrentUserState.removeCallbacks(rGetCurrentUserState);
        }
        if (handlerGetCurrentUserStateAJ != null) {
            handlerGetCurrentUserStateAJ.removeCallbacks(rGetCurrentUserStateAJ);
        }

        if (handler != null) {
            handler.removeCallbacks(rToggleStatus);
        }

        if(handlerLogout != null){
            handlerLogout.removeCallbacks(rLogout);
        }

        Utils.cancelNotificationInternal(this, 9998);

    }

    private void removeExpiredTrips() {
        Calendar currentDateTime = Calendar.getInstance();
        currentDateTime.roll(Calendar.HOUR_OF_DAY, -appPrefs.getSetting().getUploadTripExpiryTime());
        // ZZZZZ writes the zone as an offset with a colon, e.g. +08:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        db.deleteExpiredBookingToBeUpload(sdf.format(currentDateTime.getTime()));
    }

    private void removeExpiredActivityLogs() {
        db.deleteActivityLogs(7);
    }

    private void startLocationUpdate() {
        Intent intent = new Intent(this, LocationReceiver.class);
        // Request code 12345 and the LocationReceiver intent must match cancelLocationUpdate
        // exactly, or cancel will not find this alarm.
        pendingIntent = PendingIntent.getBroadcast(this, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Fires at once, then repeats inexactly, so the system may batch or delay it. The
        // frequency setting is in seconds, e.g. 30 gives 30000 ms.
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), appPrefs.getSetting().getLocationUpdateFrequency() * 1000, pendingIntent);
        if (Constants.DEBUG_MODE) {
            Log.d("CDGDriver-TAG", "Location Update Set");
        }
    }

    private void cancelLocationUpdate() {
        Intent intent = new Intent(getApplicationContext(), LocationReceiver.class);
        // Rebuilds the same PendingIntent as startLocationUpdate (same code, same receiver) so the
        // cancel hits the alarm set there.
        pendingIntent = PendingIntent.getBroadcast(this, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.cancel(pendingIntent);
        if (Constants.DEBUG_MODE) {
            Log.d("CDGDriver-TAG", "Location Update Cancelled");
        }
    }

}
