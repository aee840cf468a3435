package com.obsatix.cdgdriver;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogChangePassword;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.dialogs.DialogTwoButtons;
import com.obsatix.cdgdriver.fragments.JobsFragment;
import com.obsatix.cdgdriver.maps.MyLocation;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Main screen that hosts the side drawer and the fragments, runs the update and password prompts,
 * and sends each location fix to the server while the driver is not resting.
 */
public class MainActivity extends Activity implements View.OnClickListener, PopupCallback, JsonCallback {
	// Global Variables
	public static String versionNumber;
	public static int versionCode;
	private ArrayList<NameValuePair> nameValuePairs;
	private ArrayList<NameValuePair> nameValuePairsLocation;
	private ArrayList<NameValuePair> nameValuePairsGetCurrentUserState;
	private static ArrayList<NameValuePair> nameValuePairsToggleStatus;
	private DialogOK dialogForceUpdate;
	private static Handler handler;
	private Handler handlerGetCurrentUserState;
	private Handler handlerGetCurrentUserStateAJ;
	private DialogTwoButtons dialogOptionalUpdate;
	private ArrayList<NameValuePair> nameValuePairsLogout;
	private static ArrayList<NameValuePair> nameValuePairsSystemReject;
	private Handler handlerLogout;
	public static FragmentManager fm;
	private static Handler handlerSystemReject;
	private DialogChangePassword dialogChangePassword;

	// Static Variables
	private static PopupCallback popupCallback;
	private static JsonCallback jsonCallback;
	private static DatabaseHandler db;
	private static AppPreferences appPrefs;
	public static MenuItem checkableResting;

	// Location Management Variables
	private static Context context;
	private Location myCurrentLocation;
	private MyLocation myLocation;
	private MyLocation.LocationResult locationResult;
	private Handler locationHandler;

	// Navigation Drawer Variables
	public static DrawerLayout mDrawerLayout;
	public static GridViewWithHeaderAndFooter mDrawerList;
	// nav drawer title
	private String mDrawerTitle;
	// used to store app title
	private String mTitle;

	/**
	 * Static fields are reassigned on every call, so the callbacks and handlers always belong to
	 * the newest instance.
	 */
	private void init(Bundle savedInstanceState) {
		// Initialize Members
		if (db == null) {
			db = new DatabaseHandler(this);
		}

		if (appPrefs == null) {
			appPrefs = new AppPreferences(this);
		}

		popupCallback = this;
		jsonCallback = this;
		handler = new Handler();
		handlerGetCurrentUserState = new Handler();
		handlerGetCurrentUserStateAJ = new Handler();
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairsLocation = new ArrayList<NameValuePair>();
		nameValuePairsGetCurrentUserState = new ArrayList<NameValuePair>();
		nameValuePairsToggleStatus = new ArrayList<NameValuePair>();
		handlerLogout = new Handler();
		nameValuePairsLogout = new ArrayList<NameValuePair>();
		handlerSystemReject = new Handler();
		nameValuePairsSystemReject = new ArrayList<NameValuePair>();

		// Initialize Navigation Drawer List
		mDrawerTitle = "";
		mTitle = "";

		// Check for Updates
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionNumber = pInfo.versionName;
			versionCode = pInfo.versionCode;

			// The update check runs only when settings have been stored and the installed
			// versionCode is below the version they name.
			if (appPrefs.getSetting() != null && (versionCode < appPrefs.getSetting().getAndroidVersion())) {
				if (appPrefs.getSetting().getAndroidForceUpdate()) {
					if (Constants.DEBUG_MODE) {
						Log.e("CDGDriver-TAG", "force user to update");
					}

					// A dialog is built only when none is already showing, so repeated init calls
					// do not stack dialogs.
					if (dialogForceUpdate == null || !dialogForceUpdate.isShowing()) {
						dialogForceUpdate = new DialogOK(this, getString(R.string.dialog_title_app_update), getString(R.string.alert_message_app_update),
								getString(R.string.btn_go_to_play_store), Constants.POPUP_APP_FORCE_UPDATE, popupCallback);

						dialogForceUpdate.show();
					}
				} else {
					if (Constants.DEBUG_MODE) {
						Log.e("CDGDriver-TAG", "prompt user to update (optional)");
					}

					if (appPrefs.getIsShowUpdateDialogNeeded() && (dialogOptionalUpdate == null || !dialogOptionalUpdate.isShowing())) {
						dialogOptionalUpdate = new DialogTwoButtons(this, getString(R.string.dialog_title_app_update), getString(R.string.alert_message_app_update),
								getString(R.string.btn_maybe_later), getString(R.string.btn_go_to_play_store), Constants.POPUP_APP_OPTIONAL_UPDATE, popupCallback);

						dialogOptionalUpdate.show();

						// The flag is cleared after showing, so the optional prompt appears once
						// until the flag is set again.
						appPrefs.setIsShowUpdateDialogNeeded(false);
					}
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			if (Constants.DEBUG_MODE) {
				e.printStackTrace();
				Log.e("CDGDriver-TAG", "NameNotFoundException: " + e.toString());
			}
		} catch (Exception e) {
			if (Constants.DEBUG_MODE) {
				e.printStackTrace();
				Log.e("CDGDriver-TAG", "Exception: " + e.toString());
			}
		}

		setupSideNav();
		updateSideNav(true, true, true, true);

		fm = getFragmentManager();

		// selectItem(0) runs only on a fresh start; on restore the fragment manager brings back
		// the previous fragments.
		if (savedInstanceState == null) {
			Log.i("yxtb", "mainactivity savedInstanceState is null selectItem 0");
			selectItem(0);
		}

		// Location Management
		locationResult = new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				if (location != null) {
					Log.i("yxtb", "main activity locresult lat " + location.getLatitude());
					Log.i("yxtb", "main activity locresult lon " + location.getLongitude());
				}

				myCurrentLocation = location;

				// Fixes are processed only while not resting; with no fix and not resting, the
				// else branch shows the GPS dialog.
				if (myCurrentLocation != null && !appPrefs.getIsResting()) {
					if (db == null) {
						db = new DatabaseHandler(MainActivity.this);
					}

					if (appPrefs == null) {
						appPrefs = new AppPreferences(MainActivity.this);
					}

					// Update last known location
					db.addMyLastLocation(appPrefs.getDriverInfo().getId(), myCurrentLocation);

					// Start of Distance Calculator
					Booking myBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());

					if (myBooking != null) {
						// status 4: passenger on board
						if (myBooking.getStatus() == 4) {
							// addMyLastLocation has just stored this fix, so lastLocation is the
							// current point.
							Location previousLastLocation = db.getMyPreviousLastLocationByDriverId(appPrefs.getDriverInfo().getId());
							Location lastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

							float distanceInMetersNew = previousLastLocation.distanceTo(lastLocation);

							// The previous point moves only after more than 10 m of movement, so
							// small jitter builds up against it. For example, three fixes 4 m
							// apart in a line add nothing, then nothing, then 12 m.
							if (distanceInMetersNew > 10) {
								// The new distance is added to the stored total, for example 850 +
								// 12 = 862 m.
								float distanceInMeters = distanceInMetersNew + myBooking.getDistanceTravelledInMeter();

								db.updateCurrentBookingDistanceTravelled(appPrefs.getDriverInfo().getId(), myBooking.getJobNo(), distanceInMeters);

								if (Constants.DEBUG_MODE) {
									Log.d("CDGDriver-TAG", "distanceInMeters: " + distanceInMeters);
								}

								db.updateMyPreviousLastLocation(appPrefs.getDriverInfo().getId(), lastLocation);
							}
						}
					}
					// End of Distance Calculator

					// Update Server
					Date gpsDate = new Date();
					gpsDate.setTime(myCurrentLocation.getTime());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

					String eventTime = sdf.format(gpsDate);

					// Nothing is sent while the last status is OFFLINE.
					if (!"OFFLINE".equals(appPrefs.getLastVehicleStatus())) {
						if (Constants.DEBUG_MODE) {
							Log.d("CDGDriver-TAG", "Foreground location update");
						}

						// The list is reused for every fix and must be emptied, or the parameters
						// of earlier fixes would pile up.
						nameValuePairsLocation.clear();
						nameValuePairsLocation.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(MainActivity.this)));
						nameValuePairsLocation.add(new BasicNameValuePair("deviceType", "Android"));
						nameValuePairsLocation.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
						nameValuePairsLocation.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
						nameValuePairsLocation.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
						nameValuePairsLocation.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));

						Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());

						if (currentBooking != null) {
							// Booking status 2 or 5 is sent as ONCALL and 4 as POB. Any other
							// status, or no booking, is sent as BUSY when resting and READY
							// otherwise. The value is saved so the OFFLINE check above sees it.
							if (currentBooking.getStatus() == 2 || currentBooking.getStatus() == 5) {
								appPrefs.setLastVehicleStatus("ONCALL");
								nameValuePairsLocation.add(new BasicNameValuePair("vehicleStatus", appPrefs.getLastVehicleStatus()));
							} else if (currentBooking.getStatus() == 4) {
								appPrefs.setLastVehicleStatus("POB");
								nameValuePairsLocation.add(new BasicNameValuePair("vehicleStatus", appPrefs.getLastVehicleStatus()));
							} else {
								if (appPrefs.getIsResting()) {
									appPrefs.setLastVehicleStatus("BUSY");
								} else {
									appPrefs.setLastVehicleStatus("READY");
								}

								nameValuePairsLocation.add(new BasicNameValuePair("vehicleStatus", appPrefs.getLastVehicleStatus()));
							}
						} else {
							if (appPrefs.getIsResting()) {
								appPrefs.setLastVehicleStatus("BUSY");
							} else {
								appPrefs.setLastVehicleStatus("READY");
							}

							nameValuePairsLocation.add(new BasicNameValuePair("vehicleStatus", appPrefs.getLastVehicleStatus()));
						}

						if (Constants.DEBUG_MODE) {
							Log.d("CDGDriver-TAG", "vehicleStatus: " + appPrefs.getLastVehicleStatus());
						}

						// Latitude is sent with six decimals, so 1.3521 becomes "1.352100". Speed
						// is cut to a whole number, so 12.9 becomes "12".
						nameValuePairsLocation.add(new BasicNameValuePair("lat", String.format("%.6f", myCurrentLocation == null ? 0 : myCurrentLocation.getLatitude())));
						nameValuePairsLocation.add(new BasicNameValuePair("lng", String.format("%.6f", myCurrentLocation == null ? 0 : myCurrentLocation.getLongitude())));
						nameValuePairsLocation.add(new BasicNameValuePair("speed", String.format("%d", myCurrentLocation == null ? 0 : (long) myCurrentLocation.getSpeed())));
						nameValuePairsLocation.add(new BasicNameValuePair("direction", String.format("%.1f", myCurrentLocation == null ? 0 : myCurrentLocation.getBearing())));
						nameValuePairsLocation.add(new BasicNameValuePair("gpsAccuracy", String.format("%.1f", myCurrentLocation == null ? 0 : myCurrentLocation.getAccuracy())));

						nameValuePairsLocation.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
						int eta = 0;
						// The ETA has a floor of the minimum ETA setting divided by 60 and
						// truncated. A setting of 150 gives 2, so a booking ETA of 1 is sent as 2
						// and 5 stays 5. With no booking, 0 is sent.
						if (currentBooking != null)
							eta = currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60.0F) ? currentBooking.getETA() : (int) (appPrefs.getSetting().getMinimumETA() / 60.0F);
						nameValuePairsLocation.add(new BasicNameValuePair("eta", String.valueOf(eta)));

						// Start HTTPPostAsyncTask
						new HTTPPostAsyncTask(MainActivity.this, nameValuePairsLocation, Constants.API_BASE_URL, "location", jsonCallback, Constants.ID_API_POST_UPDATE_LOCATION, false, false);

						// The timestamp is animated only when the jobs fragment exists and is
						// visible.
						if (fm != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()) {
							JobsFragment.animateLastUpdatedTimestamp();
						}
					}
				} else {
					// Display Dialog to Notify User that GPS is Disabled
					if (myCurrentLocation == null && !appPrefs.getIsResting()) {
						showGPSDialog();
					}
				}
			}
		};

		myLocation = new MyLocation();
		if (myLocation.getLocation(context, locationResult)) {
			// gps enabled
		}

		// Pending posts are removed before posting, so a repeated init does not queue
		// rUpdateLocation twice on this handler.
		if (locationHandler == null) {
			locationHandler = new Handler();
		} else {
			locationHandler.removeCallbacks(rUpdateLocation);
		}
		Log.i("yxtb", "main activity init rUpdateLocation ");
		locationHandler.post(rUpdateLocation);

		// Ask the driver to change the password if not yet changed
		if (appPrefs.getDriverInfo().getSessionId() > 0 && !appPrefs.getDriverInfo().getHasChangedPassword()) {
			if (dialogChangePassword == null || !dialogChangePassword.isShowing()) {
				 dialogChangePassword = new DialogChangePassword(this,getString(R.string.dialog_title_change_password),getString(R.string.btn_cancel),getString(R.string.btn_ok),Constants.POPUP_ACTION_CHANGE_PASSWORD, popupCallback, "");
				 dialogChangePassword.show();
			}
		}

	}

	/**
	 * Static so other classes can open or close the drawer; mDrawerLayout and mDrawerList must
	 * already be assigned.
	 */
	public static void toggleDrawer(boolean isChecked) {
		if (isChecked) {
			mDrawerLayout.openDrawer(mDrawerList);
		} else {
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	public static void enableDrawerSwipeable(boolean isSwipeable) {
		if (isSwipeable) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			// LOCKED_CLOSED closes the drawer and stops it from being opened by a swipe.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);

		menu.findItem(R.id.action_logout).setVisible(Constants.isShowActionLogout);

		// Kept in a static field so other classes can update the rest toggle.
		checkableResting = menu.findItem(R.id.action_rest);
		checkableResting.setVisible(Constants.isShowActionRest);

		if (appPrefs == null) {
			appPrefs = new AppPreferences(MainActivity.this);
		}

		// The check state and icon both follow the stored resting flag.
		checkableResting.setChecked(appPrefs.getIsResting());
		if (appPrefs.getIsResting()) {
			checkableResting.setIcon(R.drawable.bg_tab_rest);
		} else {
			checkableResting.setIcon(R.drawable.bg_tab_ready);
		}
		return super.onPrepareOptionsMenu(menu);
	}

}
