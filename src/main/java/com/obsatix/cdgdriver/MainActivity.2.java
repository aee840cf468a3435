package com.obsatix.cdgdriver;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.umeng.MyApplication;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;
import com.umeng.message.IUmengCallback;
import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.PushAgent;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends Activity implements View.OnClickListener, PopupCallback, JsonCallback {

	private static Context context;
	private static AppPreferences appPrefs;
	private static DatabaseHandler db;

	public static Location currentLocation;
	private Location myCurrentLocation;
	private static JsonCallback jsonCallback;
	private ArrayList<NameValuePair> nameValuePairs;
	private ArrayList<NameValuePair> nameValuePairsLogout;
	private static Handler handler;
	private PushAgent mPushAgent;

	/*
	 * Post event: Logout
	 */
	private Runnable rLogout = new Runnable() {
		public void run() {
			// constructing post name value pairs
			nameValuePairsLogout.clear();
			// Requires a selected vehicle for this driver; the getId call below throws
			// NullPointerException if none is returned.
			Location location = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
			nameValuePairsLogout.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(MainActivity.this)));
			nameValuePairsLogout.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairsLogout.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairsLogout.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairsLogout.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairsLogout.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			nameValuePairsLogout.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(context, Constants.ACTION_LOGOUT, appPrefs.getIsResting())));

			// With no stored location, lat, lng, speed, direction and accuracy are all sent as
			// zero. String.format uses the default locale, so the decimal separator follows the
			// device setting.
			nameValuePairsLogout.add(new BasicNameValuePair("lat", String.format("%.6f", location == null ? 0 : location.getLatitude())));
			nameValuePairsLogout.add(new BasicNameValuePair("lng", String.format("%.6f", location == null ? 0 : location.getLongitude())));
			// Speed is cast to long before formatting, so 12.7 is sent as "12"; the job-cancelled
			// post sends the same speed as "12.7".
			nameValuePairsLogout.add(new BasicNameValuePair("speed", String.format("%d", location == null ? 0 : (long) location.getSpeed())));
			nameValuePairsLogout.add(new BasicNameValuePair("direction", String.format("%.1f", location == null ? 0 : location.getBearing())));
			nameValuePairsLogout.add(new BasicNameValuePair("gpsAccuracy", String.format("%.1f", location == null ? 0 : location.getAccuracy())));

			nameValuePairsLogout.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
			int eta = 0;
			nameValuePairsLogout.add(new BasicNameValuePair("eta", String.valueOf(eta)));

			HTTPPostAsyncTask task;
			task = new HTTPPostAsyncTask(MainActivity.this, nameValuePairsLogout, Constants.API_BASE_URL, "logout", jsonCallback, Constants.ID_API_POST_LOGOUT, true, false);
		}
	};

	/*
	 * Post event: Logout, and exit app
	 */
	private Runnable rLogoutExitApp = new Runnable() {
		public void run() {
			// constructing post name value pairs
			nameValuePairsLogout.clear();
			Location location = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
			nameValuePairsLogout.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(MainActivity.this)));
			nameValuePairsLogout.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairsLogout.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairsLogout.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairsLogout.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairsLogout.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			nameValuePairsLogout.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(context, Constants.ACTION_LOGOUT, appPrefs.getIsResting())));

			nameValuePairsLogout.add(new BasicNameValuePair("lat", String.format("%.6f", location == null ? 0 : location.getLatitude())));
			nameValuePairsLogout.add(new BasicNameValuePair("lng", String.format("%.6f", location == null ? 0 : location.getLongitude())));
			nameValuePairsLogout.add(new BasicNameValuePair("speed", String.format("%d", location == null ? 0 : (long) location.getSpeed())));
			nameValuePairsLogout.add(new BasicNameValuePair("direction", String.format("%.1f", location == null ? 0 : location.getBearing())));
			nameValuePairsLogout.add(new BasicNameValuePair("gpsAccuracy", String.format("%.1f", location == null ? 0 : location.getAccuracy())));

			nameValuePairsLogout.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
			int eta = 0;
			nameValuePairsLogout.add(new BasicNameValuePair("eta", String.valueOf(eta)));

			HTTPPostAsyncTask task;
			// Same fields, endpoint and callback as rLogout; only this request id tells the
			// callback that the app should exit after logout.
			task = new HTTPPostAsyncTask(MainActivity.this, nameValuePairsLogout, Constants.API_BASE_URL, "logout", jsonCallback, Constants.ID_API_POST_LOGOUT_EXITAPP, true, false);
		}
	};

	/*
	 * Post event: Job Cancelled
	 */
	private String userCancelledJobNo = "";
	private Runnable rJobCancelled = new Runnable() {
		public void run() {
			// constructing post name value pairs
			nameValuePairs.clear();
			Location location = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(MainActivity.this)));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			// userCancelledJobNo must be set before this runnable runs, since it is read here
			// rather than taken from the current booking.
			nameValuePairs.add(new BasicNameValuePair("jobNo", userCancelledJobNo));

			nameValuePairs
					.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(MainActivity.this, Constants.ACTION_JOB_CANCEL_BY_USER, appPrefs.getIsResting())));
			nameValuePairs.add(new BasicNameValuePair("lat", String.format("%.6f", location == null ? 0 : location.getLatitude())));
			nameValuePairs.add(new BasicNameValuePair("lng", String.format("%.6f", location == null ? 0 : location.getLongitude())));
			nameValuePairs.add(new BasicNameValuePair("speed", String.format("%.1f", location == null ? 0 : location.getSpeed())));
			nameValuePairs.add(new BasicNameValuePair("direction", String.format("%.1f", location == null ? 0 : location.getBearing())));
			nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String.format("%.1f", location == null ? 0 : location.getAccuracy())));

			nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
			// eta in minutes, never below the minimum ETA setting
			int eta = 0;
			Booking b = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			if(b != null)
			{
				// Minimum ETA is divided by 60 and truncated before comparing, e.g. a setting of
				// 300 gives 5, so a booking ETA of 3 is sent as 5 and 8 stays 8; 150 gives 2, not
				// 2.5. With no current booking the eta stays 0.
				if(b.getETA() >= (int)(appPrefs.getSetting().getMinimumETA() / 60.0f)) eta = b.getETA();
				else eta = (int)(appPrefs.getSetting().getMinimumETA() / 60.0f);
			}
			nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));

			HTTPPostAsyncTask task;
			task = new HTTPPostAsyncTask(MainActivity.this, nameValuePairs, Constants.API_BASE_URL, "jobCancelled", jsonCallback, Constants.ID_API_POST_JOB_CANCELLED, false, false);
		}
	};
	/**
	 * Called when enabling push succeeds: stores the push registration id
	 */
	public IUmengCallback mEnableCallback = new IUmengCallback() {

		@Override
		public void onSuccess() {
			// Push is marked enabled in both the push preferences and the application before the
			// registration id is read.
			MessageSharedPrefs.getInstance(MainActivity.this).setIsEnabled(true);
			((MyApplication) getApplication()).setPush_status(true);
			// The registration id is read inside a posted runnable, on the thread that owns
			// handler, not directly inside this callback.
			handler.post(new Runnable() {
				@Override
				public void run() {

					String deviceToken = MainActivity.this.mPushAgent
							.getRegistrationId();
					Log.i("yxtb", "mainactivty deviceToken"+deviceToken);
					// A null or empty registration id is skipped, so the stored channel id keeps
					// its previous value.
					if (deviceToken != null&&!deviceToken.isEmpty()) {
						// Replaces the shared static appPrefs with a new instance built from the
						// application context before saving.
						appPrefs = new AppPreferences(getApplicationContext());
						appPrefs.setBaiduChannelId(deviceToken);
					}
				}
			});

		}

		@Override
		public void onFailure(String s, String s1) {

		}
	};
	/**
	 * currentLocation is static and public, so every MainActivity instance and other classes see
	 * the same last fix.
	 */
	public static Location getCurrentLocation() {
		return currentLocation;
	}

	public static void setCurrentLocation(Location currentLocation) {
		MainActivity.currentLocation = currentLocation;
	}
	/**
	 * Stores the latitude and longitude of each Baidu location fix, skipping server errors
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Server-error fixes are ignored, so currentLocation keeps the last good fix.
				if (location.getLocType() == BDLocation.TypeServerError) {

				} else {
					Log.i("yxtb", "BDLocationListener onReceiveLocation getLatitude" + location.getLatitude()+"");
					Log.i("yxtb", "BDLocationListener onReceiveLocation getLongitude" + location.getLongitude()+"");
					// A new object is created for each fix, so a Location obtained earlier through
					// getCurrentLocation keeps its old values.
					currentLocation = new Location("");
					currentLocation.setLatitude(location.getLatitude());
					// Only latitude and longitude are copied; speed, bearing and accuracy stay
					// unset on this object.
					currentLocation.setLongitude(location.getLongitude());

				}
			}
		}
	};
	/*
	 * Post event: Validate Existing Drivers
	 */
	private Runnable rValidateExistingDrivers = new Runnable() {
		public void run() {
			// constructing post name value pairs
			nameValuePairs.clear();
			Location location = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(MainActivity.this)));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));

			HTTPPostAsyncTask task;
			// Sends only the identity fields; unlike logout and job cancel, no location, time or
			// eta is posted.
			task = new HTTPPostAsyncTask(MainActivity.this, nameValuePairs, Constants.API_BASE_URL, "validateExistingDrivers", jsonCallback,
					Constants.ID_API_POST_VALIDATE_EXISTING_DRIVERS, true, false);
		}
	};
	/*
	 * Post event: Logout other drivers
	 */
	private Runnable rLogoutOtherDrivers = new Runnable() {
		public void run() {
			// constructing post name value pairs
			nameValuePairs.clear();
			Location location = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(MainActivity.this)));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));

			HTTPPostAsyncTask task;
			task = new HTTPPostAsyncTask(MainActivity.this, nameValuePairs, Constants.API_BASE_URL, "logoutOutOtherDrivers", jsonCallback,
					Constants.ID_API_POST_LOGOUT_OTHER_DRIVERS, true, false);
		}
	};
	/*
	 * Post event: Validate Existing Drivers from Menu
	 */
	private Runnable rValidateExistingDriversMenu = new Runnable() {
		public void run() {
			// constructing post name value pairs
			nameValuePairs.clear();
			Location location = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(MainActivity.this)));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));

			HTTPPostAsyncTask task;
			// Same endpoint as rValidateExistingDrivers; the menu request id is what lets the
			// callback handle this reply separately.
			task = new HTTPPostAsyncTask(MainActivity.this, nameValuePairs, Constants.API_BASE_URL, "validateExistingDrivers", jsonCallback,
					Constants.ID_API_POST_VALIDATE_EXISTING_DRIVERS_MENU, true, false);
		}
	};
	/*
	 * Post event: Logout other drivers from Menu
	 */
	private Runnable rLogoutOtherDriversMenu = new Runnable() {
		public void run() {
			// constructing post name value pairs
			nameValuePairs.clear();
			Location location = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(MainActivity.this)));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));

			HTTPPostAsyncTask task;
			// Same endpoint as rLogoutOtherDrivers; only the request id differs, so the callback
			// can tell a menu-triggered request apart.
			task = new HTTPPostAsyncTask(MainActivity.this, nameValuePairs, Constants.API_BASE_URL, "logoutOutOtherDrivers", jsonCallback,
					Constants.ID_API_POST_LOGOUT_OTHER_DRIVERS_MENU, true, false);
		}
	};

}
