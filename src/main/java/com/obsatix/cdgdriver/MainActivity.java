package com.obsatix.cdgdriver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obsatix.cdgdriver.adapters.SideMenuArrayAdapter;
import com.obsatix.cdgdriver.baidu.LocationService;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogChangePassword;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.dialogs.DialogProgressBar;
import com.obsatix.cdgdriver.dialogs.DialogTwoButtons;
import com.obsatix.cdgdriver.maps.MyLocation;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.models.CustomNotification;
import com.obsatix.cdgdriver.models.SideMenuItem;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;
import com.umeng.message.PushAgent;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Main driver screen. It receives its own HTTP results through JsonCallback and dialog results
 * through PopupCallback, and it keeps much of its state in static fields so the static runnables
 * can reach it.
 */
public class MainActivity extends Activity implements View.OnClickListener, PopupCallback, JsonCallback {

	private static List<SideMenuItem> leftMenuItemList;
	public static SideMenuArrayAdapter drawerAdapter;
	public static GridViewWithHeaderAndFooter mDrawerList;
	public static DrawerLayout mDrawerLayout;
	private static LinearLayout leftMenuHeader;
	private static RelativeLayout leftMenuFooter;

	private static Animation fadeIn;
	private static Animation fadeOut;
	private static Animation spinClockWise;
	public static TranslateAnimation slideDownReservationAlert;
	public static TranslateAnimation slideUpReservationAlert;

	public static String versionNumber;
	public static int versionCode;
	@SuppressWarnings("deprecation")
	public static FragmentManager fm;

	/**
	 * Starts on the main screen, and because the field is static, its value outlives any single
	 * instance of this activity.
	 */
	public static int currentScreenId = Constants.SCREEN_MAIN;
	public static String systemRejectJobNo = "";
	public static boolean isShowMenuButton = false;
	public static boolean callConfirmationAPI = false;
	public static boolean callAJConfirmationAPI = false;
	public static boolean redirectNotification = false;

   	public static Location currentLocation;

	private static Context context;
	private static DatabaseHandler db;
	private static JsonCallback jsonCallback;
	private static PopupCallback popupCallback;
	private static AppPreferences appPrefs;
	public static DialogOK dialogGPS;
	private static DialogOK dialogError;
	private static DialogTwoButtons dialogLogoutConfirmation;
	public static MainActivity mainActivity;
	private static ActionBarDrawerToggle mDrawerToggle;
	public static MenuItem checkableResting;

	private static ArrayList<NameValuePair> nameValuePairsToggleStatus;
	private static ArrayList<NameValuePair> nameValuePairsSystemReject;
	private static Handler handler;
	private static Handler handlerSystemReject;

	/**
	 * Static runnable that reads the static context, db, appPrefs and jsonCallback, so those must
	 * be set before it is posted. It reuses one static list, which is cleared first so fields from
	 * the previous request are not sent twice.
	 */
	private static Runnable rToggleStatus = new Runnable() {
		@Override
		public void run() {
			nameValuePairsToggleStatus.clear();
			// When no last location is stored, lat, lng, speed, direction and gpsAccuracy are all
			// sent as zero.
			Location myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
			nameValuePairsToggleStatus.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(context)));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			// The selected vehicle is dereferenced directly, so a vehicle must be selected for
			// this driver before the request is built.
			nameValuePairsToggleStatus.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(context, Constants.ACTION_TOGGLE_STATUS, appPrefs.getIsResting())));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("lat", String.format("%.6f", Double.valueOf(myCurrentLocation == null ? 0.0 : myCurrentLocation.getLatitude()))));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("lng", String.format("%.6f", Double.valueOf(myCurrentLocation == null ? 0.0 : myCurrentLocation.getLongitude()))));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("speed", String.format("%.1f", Float.valueOf(myCurrentLocation == null ? 0.0F : myCurrentLocation.getSpeed()))));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("direction", String.format("%.1f", Float.valueOf(myCurrentLocation == null ? 0.0F : myCurrentLocation.getBearing()))));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("gpsAccuracy", String.format("%.1f", Float.valueOf(myCurrentLocation == null ? 0.0F : myCurrentLocation.getAccuracy()))));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			// use the booking's eta, but never less than the minimum eta from the settings
			int eta = 0;
			if (currentBooking != null) {
				if (currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60.0F)) {
					eta = currentBooking.getETA();
				}
				else {
					eta = (int) (appPrefs.getSetting().getMinimumETA() / 60.0F);
				}
			}
			nameValuePairsToggleStatus.add(new BasicNameValuePair("eta", String.valueOf(eta)));
			// Constructing the task starts the request. The ID passed here is what lets the shared
			// jsonCallback tell this response apart from the others.
			new HTTPPostAsyncTask(context, nameValuePairsToggleStatus, Constants.API_BASE_URL, "toggleStatus", jsonCallback, Constants.ID_API_POST_TOGGLE_STATUS, false, false);
		}
	};

	private static Runnable rSystemReject = new Runnable() {
		@Override
		public void run() {
			nameValuePairsSystemReject.clear();
			Location myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
			nameValuePairsSystemReject.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(context)));
			nameValuePairsSystemReject.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairsSystemReject.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairsSystemReject.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairsSystemReject.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			// The job number comes from the static systemRejectJobNo, so it must be assigned
			// before this runnable is posted; otherwise the last assigned value (initially empty)
			// is sent.
			nameValuePairsSystemReject.add(new BasicNameValuePair("jobNo", systemRejectJobNo));
			nameValuePairsSystemReject.add(new BasicNameValuePair("vehicleStatus", appPrefs.getLastVehicleStatus()));
			nameValuePairsSystemReject.add(new BasicNameValuePair("lat", String.format("%.6f", Double.valueOf(myCurrentLocation == null ? 0.0 : myCurrentLocation.getLatitude()))));
			nameValuePairsSystemReject.add(new BasicNameValuePair("lng", String.format("%.6f", Double.valueOf(myCurrentLocation == null ? 0.0 : myCurrentLocation.getLongitude()))));
			// Speed is truncated to a whole number here, for example 12.7 becomes "12", while the
			// toggle request sends one decimal place.
			nameValuePairsSystemReject.add(new BasicNameValuePair("speed", String.format("%d", Long.valueOf(myCurrentLocation == null ? 0L : (long) myCurrentLocation.getSpeed()))));
			nameValuePairsSystemReject.add(new BasicNameValuePair("direction", String.format("%.1f", Float.valueOf(myCurrentLocation == null ? 0.0F : myCurrentLocation.getBearing()))));
			nameValuePairsSystemReject.add(new BasicNameValuePair("gpsAccuracy", String.format("%.1f", Float.valueOf(myCurrentLocation == null ? 0.0F : myCurrentLocation.getAccuracy()))));
			nameValuePairsSystemReject.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			// use the booking's eta, but never less than the minimum eta from the settings
			int eta = 0;
			if (currentBooking != null) {
				if (currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60.0F)) {
					eta = currentBooking.getETA();
				}
				else {
					eta = (int) (appPrefs.getSetting().getMinimumETA() / 60.0F);
				}
			}
			nameValuePairsSystemReject.add(new BasicNameValuePair("eta", String.valueOf(eta)));
			new HTTPPostAsyncTask(context, nameValuePairsSystemReject, Constants.API_BASE_URL, "systemReject", jsonCallback, Constants.ID_API_POST_SYSTEM_REJECT, false, false);
		}
	};

	private TextView btnTNC;
	private Button btnFeedback;
	private ImageButton btnCloseLeftMenu;
	private TextView tvVersion;


	private MyReceiver myReceiver;
	private AlarmManager manager;
	private PendingIntent pendingIntent;
	private String mTitle, mDrawerTitle;

	private int exitNumber = 0;
	ArrayList <Booking> bookingList = null;
	private String userCancelledJobNo = "";
	private Handler fragHandler = new Handler();
	private boolean selectMenu;
	private String handlerFrag;
	private DialogChangePassword dialogChangePassword;
	private DialogTwoButtons dialogExistingDrivers;
	private DialogTwoButtons dialogRedirectToLanding;
	private PushAgent mPushAgent;
	private DialogOK dialogOK;
	private DialogOK dialogJobCancelled;
	private Handler handlerJobCancelled;
	private Handler handlerLogout;
	private DialogOK dialogForceUpdate;
	private DialogTwoButtons dialogOptionalUpdate;
	private DialogProgressBar dpb;
	private Handler handlerGetCurrentUserState;
	private Handler handlerGetCurrentUserStateAJ;
	private Handler handlerSetting;
	private Handler locationHandler;
	private MyLocation.LocationResult locationResult;
	private LocationService locationService;
	private Location myCurrentLocation;
	private MyLocation myLocation;
	private ArrayList<NameValuePair> nameValuePairs;
	private ArrayList<NameValuePair> nameValuePairsGetCurrentUserState;
	private ArrayList<NameValuePair> nameValuePairsLocation;
	private ArrayList<NameValuePair> nameValuePairsLogout;
	private ArrayList<NameValuePair> nameValuePairsSetting;

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// handle the push only while the driver is logged in
			if (appPrefs.getIsLoggedIn()) {
				// The intent must carry extras, since getExtras() is used without a null check.
				// The notification's booking must also be non-null before its type is read.
				CustomNotification customNotification = (CustomNotification)intent.getExtras().getSerializable("notification");
				if (customNotification != null) {
					if (Constants.DEBUG_MODE) {
						Log.e("CDGDriver-TAG", customNotification.toString());
						Log.e("CDGDriver-TAG", "push notification clicked - 5");
					}
					// Only the types "IMMEDIATE" and "ADVANCE" are dispatched; a booking with any
					// other type is ignored.
					if (customNotification.getBooking().getType().equals("IMMEDIATE")) {
						handleNotification(customNotification);
					}
					else if (customNotification.getBooking().getType().equals("ADVANCE")) {
						handleAJNotification(customNotification);
					}
				}
			}
        }
    }; // end BroadcastReceiver

	private Runnable rUpdateLocation = new Runnable() {
		@Override
		public void run() {
			// Any pending run is removed before rescheduling so that only one self-repeating chain
			// exists, even if this runnable is posted again from elsewhere.
			locationHandler.removeCallbacks(rUpdateLocation);
			myLocation = new MyLocation();
			// The GPS dialog appears only when no location could be requested and the driver is
			// not resting.
			if (!myLocation.getLocation(MainActivity.this, locationResult) && !appPrefs.getIsResting()) {
				showGPSDialog();
			}
			// The frequency setting is in seconds, so it is converted to milliseconds: a setting
			// of 30 reposts after 30000 ms.
			locationHandler.postDelayed(rUpdateLocation, appPrefs.getSetting().getLocationUpdateFrequency() * 1000);
		}
	};

	private Runnable rGetSetting = new Runnable() {
		@Override
		public void run() {
			// Unlike the other requests, this one builds a fresh list on every run instead of
			// clearing a shared one.
			nameValuePairsSetting = new ArrayList<NameValuePair>();
			nameValuePairsSetting.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(MainActivity.this)));
			nameValuePairsSetting.add(new BasicNameValuePair("deviceType", "Android"));
			new HTTPPostAsyncTask(MainActivity.this, nameValuePairsSetting, Constants.API_BASE_URL, "getSetting", jsonCallback, Constants.ID_API_POST_GET_SETTING, false, false);
		}
	};

	private Runnable rGetCurrentUserState = new Runnable() {
		@Override
		public void run() {
			nameValuePairsGetCurrentUserState.clear();
			nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(MainActivity.this)));
			nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			new HTTPPostAsyncTask(MainActivity.this, nameValuePairsGetCurrentUserState, Constants.API_BASE_URL, "getCurrentUserState", jsonCallback, Constants.ID_API_POST_GET_CURRENT_USER_STATE, false, false);
		}
	};

	private Runnable rGetCurrentUserStateAJ = new Runnable() {
		@Override
		public void run() {
			// This list is shared with rGetCurrentUserState, so it is cleared before the
			// advance-job fields are added.
			nameValuePairsGetCurrentUserState.clear();
			// An advance booking must exist for this driver, because getJobNo() is called on the
			// result without a null check.
			Booking advanceBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
			nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(MainActivity.this)));
			nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("jobNo", advanceBooking.getJobNo()));
			new HTTPPostAsyncTask(MainActivity.this, nameValuePairsGetCurrentUserState, Constants.API_BASE_URL, "getAdvanceUserState", jsonCallback, Constants.ID_API_POST_GET_ADVANCE_USER_STATE, false, false);
		}
	};

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

}
