/*
 * Runs the logged-in driver's main screen. It ties a side drawer, a content frame that
 * switchFragment fills by tag, an options menu with rest and logout actions, and several location
 * sources to one set of static state. Each request is a runnable that fills a form list and starts
 * HTTPPostAsyncTask with a numeric api id. callbackJson then updates AppPreferences and
 * DatabaseHandler from the reply and either rebuilds the visible fragment or switches to another
 * one. Location comes from three places: MyLocation polling on locationHandler, a repeating
 * AlarmManager broadcast to LocationReceiver, and a Baidu listener that fills currentLocation. The
 * order of calls matters. onCreate sets context and the layout, then init creates db, the
 * callbacks, the handlers, the request lists, the drawer and fm, and most static helpers rely on
 * these. When the emergency flag is set, init is skipped and onResume stops early.
 */
package com.obsatix.cdgdriver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.obsatix.cdgdriver.adapters.SideMenuArrayAdapter;
import com.obsatix.cdgdriver.baidu.LocationService;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogChangePassword;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.dialogs.DialogProgressBar;
import com.obsatix.cdgdriver.dialogs.DialogTwoButtons;
import com.obsatix.cdgdriver.fragments.AJJobProgressFragment;
import com.obsatix.cdgdriver.fragments.AJJobsFragment;
import com.obsatix.cdgdriver.fragments.HistoryFragment;
import com.obsatix.cdgdriver.fragments.JobListingFragment;
import com.obsatix.cdgdriver.fragments.JobProgress01Fragment;
import com.obsatix.cdgdriver.fragments.JobsFragment;
import com.obsatix.cdgdriver.fragments.MessageFragment;
import com.obsatix.cdgdriver.fragments.OutboxFragment;
import com.obsatix.cdgdriver.fragments.PaymentFragment;
import com.obsatix.cdgdriver.fragments.ProfileFragment;
import com.obsatix.cdgdriver.fragments.TNCFragment;
import com.obsatix.cdgdriver.fragments.VehicleSelectionFragment;
import com.obsatix.cdgdriver.fragments.VerifyOTPFragment;
import com.obsatix.cdgdriver.maps.MyLocation;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.models.CustomNotification;
import com.obsatix.cdgdriver.models.Driver;
import com.obsatix.cdgdriver.models.Setting;
import com.obsatix.cdgdriver.models.SideMenuItem;
import com.obsatix.cdgdriver.models.Vehicle;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.umeng.MyApplication;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;
import com.umeng.message.IUmengCallback;
import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.PushAgent;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main driver screen. It receives its own HTTP results through JsonCallback and dialog results
 * through PopupCallback, and it keeps much of its state in static fields so the static runnables
 * can reach it.
 *
 * Main driver screen: sets up push, maps and image loading, keeps the periodic location alarm,
 * polls server state and retries pending end-trip uploads.
 *
 * Receives booking push notifications for both regular and advance jobs and updates stored state
 * and the visible fragment to match.
 *
 * Main screen that hosts the side drawer and the fragments, runs the update and password prompts,
 * and sends each location fix to the server while the driver is not resting.
 *
 * Hosts the driver's fragments and is the one JsonCallback for its API calls. callbackJson
 * branches on apiID. For trip calls, position is the index into bookingList of the trip being
 * sent. Most branches read the error code the same way: -1, 1 and 2 end the session, and a missing
 * or null code counts as 0.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements View.OnClickListener, PopupCallback, JsonCallback {

	// Navigation Drawer Variables
	private static List<SideMenuItem> leftMenuItemList;
	/**
	 * Adapter over leftMenuItemList. setupSideNav creates it, and updateSideNav calls
	 * notifyDataSetChanged on it, so setupSideNav must run before any updateSideNav call.
	 */
	public static SideMenuArrayAdapter drawerAdapter;
	/**
	 * Drawer grid that holds the menu rows between a header and a footer. It is static so that
	 * toggleDrawer and the item click listener can open and close it without an instance.
	 */
	public static GridViewWithHeaderAndFooter mDrawerList;
	/**
	 * Static so that toggleDrawer, enableDrawerSwipeable and onKeyDown can reach it. It stays null
	 * until setupSideNav looks it up in the inflated layout.
	 */
	public static DrawerLayout mDrawerLayout;
	/**
	 * Kept in a static field so that a later setupSideNav call can remove the header left by an
	 * earlier run before it inflates and adds a fresh one.
	 */
	private static LinearLayout leftMenuHeader;
	private static RelativeLayout leftMenuFooter;

	private static Animation fadeIn;
	private static Animation fadeOut;
	/**
	 * Loaded in setupSideNav with no repeat. The drawer toggle plays it on the close button each
	 * time the drawer leaves the idle state.
	 */
	private static Animation spinClockWise;
	public static TranslateAnimation slideDownReservationAlert;
	public static TranslateAnimation slideUpReservationAlert;

	// Global Variables
	public static String versionNumber;
	/**
	 * Set from the installed package info in init. init compares it with the android version in
	 * the stored Setting to decide whether to prompt for an update, and it also appears in the
	 * drawer footer and the feedback email.
	 */
	public static int versionCode;
	/**
	 * Fragment manager shared by the static helpers. It is null until init assigns it; until then
	 * switchFragment, backToScreen and backToScreenAJ return without doing anything.
	 */
	@SuppressWarnings("deprecation")
	public static FragmentManager fm;

	public static int currentScreenId = Constants.SCREEN_MAIN;
	/**
	 * Job number that rSystemReject sends. It must be set before systemRejectBooking is called;
	 * otherwise the empty string is sent.
	 */
	public static String systemRejectJobNo = "";
	/**
	 * Set to true in onCreate before the action bar is configured. Its value and its negation are
	 * both passed to Utils.updateActionBar.
	 */
	public static boolean isShowMenuButton = false;
	/**
	 * Set to true by handleNotification when a type 2 push matches the stored current booking.
	 * Nothing in this class sets it back to false.
	 */
	public static boolean callConfirmationAPI = false;
	/**
	 * Set to true by handleAJNotification when a type 2 push matches the stored advance booking.
	 * Like the regular flag, it is never cleared here.
	 */
	public static boolean callAJConfirmationAPI = false;
	/**
	 * When true, the next reply to getCurrentUserState opens the "信息" fragment instead of the jobs
	 * screen and resets the flag to false. This happens on success, on a false status and on parse
	 * failures alike.
	 */
	public static boolean redirectNotification = false;

   	/**
   	 * Replaced by the Baidu listener on each usable fix. onCreate seeds it with an empty Location,
   	 * so after the first create getCurrentLocation returns a non-null object even before any fix
   	 * arrives.
   	 */
   	public static Location currentLocation;

	// Static Variables
	/**
	 * These are static so that the static helpers can be called from other classes without an
	 * instance. They must be assigned before any of those helpers run.
	 *
	 * Static so that static helpers and the trip upload request below can use it without an
	 * instance. It outlives any one activity instance.
	 */
	private static Context context;
	//storage
	private static DatabaseHandler db;
	/**
	 * Always this activity once init has run. It is static so that the static runnables
	 * rToggleStatus and rSystemReject can hand it to HTTPPostAsyncTask.
	 */
	private static JsonCallback jsonCallback;
	/**
	 * Receiver for every dialog result. Static dialogs such as the logout confirmation pass it on,
	 * so a button press lands in callBackPopup on the instance that ran init.
	 */
	private static PopupCallback popupCallback;
	/**
	 * Created lazily in onCreate, onResume, init, onPrepareOptionsMenu and the rest action,
	 * because any of these may be the first to need it. The push callback also replaces it with an
	 * instance built on the application context.
	 */
	private static AppPreferences appPrefs;
	/**
	 * Public and static so that only one GPS prompt exists at a time. showGPSDialog builds a new
	 * one only when none is showing.
	 */
	public static DialogOK dialogGPS;
	//popup
	private static DialogOK dialogError;
	private static DialogTwoButtons dialogLogoutConfirmation;
	/**
	 * Latest created instance, assigned first thing in onCreate. onStart reaches the location
	 * service through it.
	 */
	public static MainActivity mainActivity;
	private static ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Rest menu item captured by onPrepareOptionsMenu. It is null until the options menu has been
	 * prepared. The validate-drivers replies change its icon directly.
	 */
	public static MenuItem checkableResting;

	/**
	 * Reused for every toggleStatus post. The runnable clears and refills it each time, so it
	 * always holds the fields of the latest request.
	 */
	private static ArrayList<NameValuePair> nameValuePairsToggleStatus;
	private static ArrayList<NameValuePair> nameValuePairsSystemReject;
	//api call related handlers
	private static Handler handler;
	/**
	 * Created in init. systemRejectBooking and the logout branches post and remove rSystemReject
	 * on it.
	 */
	private static Handler handlerSystemReject;

	/**
	 * Reports the driver's status change. It sends the stored last location, the current job
	 * number and a vehicle status that Utils derives from ACTION_TOGGLE_STATUS and the rest flag.
	 * updateDriverStatus posts it.
	 */
	private static Runnable rToggleStatus = new Runnable() {
		@Override
		public void run() {
			nameValuePairsToggleStatus.clear();
			// Reads the location stored by the location callback, not currentLocation. With no
			// stored location, lat, lng, speed, direction and accuracy are all sent as zeros.
			Location myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
			nameValuePairsToggleStatus.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(context)));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			// Chains getId on the selected vehicle, so a vehicle must already be selected for this
			// driver when the runnable runs.
			nameValuePairsToggleStatus.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(context, Constants.ACTION_TOGGLE_STATUS, appPrefs.getIsResting())));
			// Locale.US keeps a dot as the decimal separator in every device language; for example
			// 1.3 becomes "1.300000".
			nameValuePairsToggleStatus.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", Double.valueOf(myCurrentLocation == null ? 0.0 : myCurrentLocation.getLatitude()))));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", Double.valueOf(myCurrentLocation == null ? 0.0 : myCurrentLocation.getLongitude()))));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", Float.valueOf(myCurrentLocation == null ? 0.0F : myCurrentLocation.getSpeed()))));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", Float.valueOf(myCurrentLocation == null ? 0.0F : myCurrentLocation.getBearing()))));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", Float.valueOf(myCurrentLocation == null ? 0.0F : myCurrentLocation.getAccuracy()))));
			nameValuePairsToggleStatus.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			// use the booking's eta, but never less than the minimum eta from the settings
			int eta = 0;
			// With no current booking, eta stays 0. Otherwise the minimum comes from the setting
			// divided by 60 and truncated, so a setting of 150 gives 2: a booking eta of 1 sends
			// 2, and an eta of 5 sends 5.
			if (currentBooking != null) {
				if (currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60.0F)) {
					eta = currentBooking.getETA();
				}
				else {
					eta = (int) (appPrefs.getSetting().getMinimumETA() / 60.0F);
				}
			}
			nameValuePairsToggleStatus.add(new BasicNameValuePair("eta", String.valueOf(eta)));
			// The reply comes back to callbackJson under ID_API_POST_TOGGLE_STATUS. That branch
			// ends the session on codes -1, 1 or 2 and shows the message on a false status.
			new HTTPPostAsyncTask(context, nameValuePairsToggleStatus, Constants.API_BASE_URL, "toggleStatus", jsonCallback, Constants.ID_API_POST_TOGGLE_STATUS, false, false);
		}
	};

	/**
	 * Same form as rToggleStatus, with two differences: it sends systemRejectJobNo, and it sends
	 * the stored last vehicle status as is rather than deriving a new one. systemRejectBooking
	 * posts it.
	 */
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
			nameValuePairsSystemReject.add(new BasicNameValuePair("jobNo", systemRejectJobNo));
			nameValuePairsSystemReject.add(new BasicNameValuePair("vehicleStatus", appPrefs.getLastVehicleStatus()));
			nameValuePairsSystemReject.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", Double.valueOf(myCurrentLocation == null ? 0.0 : myCurrentLocation.getLatitude()))));
			nameValuePairsSystemReject.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", Double.valueOf(myCurrentLocation == null ? 0.0 : myCurrentLocation.getLongitude()))));
			// Speed is truncated to a whole number here, so 7.9 becomes "7", while rToggleStatus
			// sends one decimal place.
			nameValuePairsSystemReject.add(new BasicNameValuePair("speed", String.format("%d", Long.valueOf(myCurrentLocation == null ? 0L : (long) myCurrentLocation.getSpeed()))));
			nameValuePairsSystemReject.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", Float.valueOf(myCurrentLocation == null ? 0.0F : myCurrentLocation.getBearing()))));
			nameValuePairsSystemReject.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", Float.valueOf(myCurrentLocation == null ? 0.0F : myCurrentLocation.getAccuracy()))));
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
			// Its reply is handled under ID_API_POST_SYSTEM_REJECT, which reacts only to the
			// session error codes and ignores a plain success or failure.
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
	// used to store app title
	// nav drawer title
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
	// Location Management Variables
	private Handler locationHandler;
	private MyLocation.LocationResult locationResult;
	private LocationService locationService;
	private Location myCurrentLocation;
	private MyLocation myLocation;
	//API parameters related data
	private ArrayList<NameValuePair> nameValuePairs;
	private ArrayList<NameValuePair> nameValuePairsGetCurrentUserState;
	private ArrayList<NameValuePair> nameValuePairsLocation;
	private ArrayList<NameValuePair> nameValuePairsLogout;
	private ArrayList<NameValuePair> nameValuePairsSetting;

    /**
     * Registered in onCreate for the DISPLAY_NOTIFICATION action and unregistered in onDestroy. It
     * forwards pushes only while the stored login flag is set.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// handle the push only while the driver is logged in
			if (appPrefs.getIsLoggedIn()) {
				// Reads the CustomNotification stored under the "notification" extra. A null value
				// is ignored.
				CustomNotification customNotification = (CustomNotification)intent.getExtras().getSerializable("notification");
				if (customNotification != null) {
					if (Constants.DEBUG_MODE) {
						Log.e("CDGDriver-TAG", customNotification.toString());
						Log.e("CDGDriver-TAG", "push notification clicked - 5");
					}
					// A force logout (type 3) carries no booking type and goes to handleNotification;
					// otherwise only the types "IMMEDIATE" and "ADVANCE" are dispatched.
					if (customNotification.getType() == 3 || customNotification.getBooking().getType().equals("IMMEDIATE")) {
						handleNotification(customNotification);
					}
					else if (customNotification.getBooking().getType().equals("ADVANCE")) {
						// Any booking type other than "IMMEDIATE" or "ADVANCE" is dropped without
						// action.
						handleAJNotification(customNotification);
					}
				}
			}
        }
    }; // end BroadcastReceiver

	/**
	 * Runs a one-shot location request through a fresh MyLocation, then schedules itself again
	 * after the location update frequency in seconds; a frequency of 30 gives 30000 ms.
	 */
	private Runnable rUpdateLocation = new Runnable() {
		@Override
		public void run() {
			// Removes any pending copy first, so that repeated posts from onResume, init and the
			// validate replies leave a single chain.
			locationHandler.removeCallbacks(rUpdateLocation);
			myLocation = new MyLocation();
			// When getLocation returns false and the driver is not resting, the GPS prompt
			// appears. The runnable still reposts itself, so the prompt can return on the next
			// run.
			if (!myLocation.getLocation(MainActivity.this, locationResult) && !appPrefs.getIsResting()) {
				showGPSDialog();
			}
			locationHandler.postDelayed(rUpdateLocation, appPrefs.getSetting().getLocationUpdateFrequency() * 1000);
		}
	};

	/**
	 * Asks the server for app settings using the device identity alone. callbackJson replaces the
	 * stored Setting with the reply. A new list is built on each run rather than cleared.
	 */
	private Runnable rGetSetting = new Runnable() {
		@Override
		public void run() {
			nameValuePairsSetting = new ArrayList<NameValuePair>();
			nameValuePairsSetting.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(MainActivity.this)));
			nameValuePairsSetting.add(new BasicNameValuePair("deviceType", "Android"));
			new HTTPPostAsyncTask(MainActivity.this, nameValuePairsSetting, Constants.API_BASE_URL, "getSetting", jsonCallback, Constants.ID_API_POST_GET_SETTING, false, false);
		}
	};

	/**
	 * Asks for the driver's credit, session and current booking. The
	 * ID_API_POST_GET_CURRENT_USER_STATE branch rebuilds the stored current booking from the reply
	 * and picks the screen to show.
	 */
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

	/**
	 * Shares its request list with rGetCurrentUserState and adds the stored advance booking's
	 * jobNo. onResume posts it only after finding an advance booking, and the getJobNo call relies
	 * on that.
	 */
	private Runnable rGetCurrentUserStateAJ = new Runnable() {
		@Override
		public void run() {
			nameValuePairsGetCurrentUserState.clear();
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

	/*
	 * Post event: Logout
	 */
	private Runnable rLogout = new Runnable() {
		// Sends logout with a vehicle status for ACTION_LOGOUT and eta fixed at 0. Its callback
		// branch clears login state and finishes the activity even when the reply is empty or does
		// not parse.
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

			// With no stored location, lat, lng, speed, direction and accuracy are all sent as
			// zero. String.format is given Locale.US, so the decimal separator is always a dot.
			nameValuePairsLogout.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", location == null ? 0 : location.getLatitude())));
			nameValuePairsLogout.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", location == null ? 0 : location.getLongitude())));
			// Speed is truncated to a whole number for %d, as in rSystemReject.
			nameValuePairsLogout.add(new BasicNameValuePair("speed", String.format("%d", location == null ? 0 : (long) location.getSpeed())));
			nameValuePairsLogout.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", location == null ? 0 : location.getBearing())));
			nameValuePairsLogout.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", location == null ? 0 : location.getAccuracy())));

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
		// Same fields as rLogout. Only the api id differs, and that id makes the callback open
		// LoginActivity with EXIT_APP set after clearing state, instead of calling finish.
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

			nameValuePairsLogout.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", location == null ? 0 : location.getLatitude())));
			nameValuePairsLogout.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", location == null ? 0 : location.getLongitude())));
			nameValuePairsLogout.add(new BasicNameValuePair("speed", String.format("%d", location == null ? 0 : (long) location.getSpeed())));
			nameValuePairsLogout.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", location == null ? 0 : location.getBearing())));
			nameValuePairsLogout.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", location == null ? 0 : location.getAccuracy())));

			nameValuePairsLogout.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
			int eta = 0;
			nameValuePairsLogout.add(new BasicNameValuePair("eta", String.valueOf(eta)));

			HTTPPostAsyncTask task;
			task = new HTTPPostAsyncTask(MainActivity.this, nameValuePairsLogout, Constants.API_BASE_URL, "logout", jsonCallback, Constants.ID_API_POST_LOGOUT_EXITAPP, true, false);
		}
	};

	/*
	 * Post event: Job Cancelled
	 */
	private Runnable rJobCancelled = new Runnable() {
		// Reports the job from the last cancellation push, held in userCancelledJobNo. It uses the
		// nameValuePairs list that the validate and logout-other-drivers runnables also clear and
		// refill.
		public void run() {
			// constructing post name value pairs
			nameValuePairs.clear();
			Location location = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(MainActivity.this)));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairs.add(new BasicNameValuePair("jobNo", userCancelledJobNo));

			nameValuePairs
					.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(MainActivity.this, Constants.ACTION_JOB_CANCEL_BY_USER, appPrefs.getIsResting())));
			nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", location == null ? 0 : location.getLatitude())));
			nameValuePairs.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", location == null ? 0 : location.getLongitude())));
			// Unlike the logout runnables, speed keeps one decimal place here.
			nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", location == null ? 0 : location.getSpeed())));
			nameValuePairs.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", location == null ? 0 : location.getBearing())));
			nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", location == null ? 0 : location.getAccuracy())));

			nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
			// eta in minutes, never below the minimum ETA setting
			int eta = 0;
			// The type 4 branch of handleNotification deletes the current bookings in the same
			// call that posts this runnable, before it runs. For a regular job this lookup
			// therefore finds nothing and eta is 0. The advance branch deletes only advance
			// bookings, so a current booking may still set eta.
			Booking b = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			if(b != null)
			{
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
			MessageSharedPrefs.getInstance(MainActivity.this).setIsEnabled(true);
			((MyApplication) getApplication()).setPush_status(true);
			// The registration id is read inside a runnable posted to handler, which init creates.
			// A null or empty id leaves the stored value untouched.
			handler.post(new Runnable() {
				@Override
				public void run() {

					String deviceToken = MainActivity.this.mPushAgent
							.getRegistrationId();
					Log.i("yxtb", "mainactivty deviceToken"+deviceToken);
					if (deviceToken != null&&!deviceToken.isEmpty()) {
						// Replaces the static appPrefs with an instance built on the application
						// context before it stores the id through setBaiduChannelId.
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
	 * Returns the last Baidu fix, or the empty Location set in onCreate. It is separate from the
	 * stored last location that the request runnables read from db.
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
			// A null fix or a server error leaves currentLocation as it was. Any other result
			// replaces it.
			if (location != null) {
				if (location.getLocType() == BDLocation.TypeServerError) {

				} else {
					Log.i("yxtb", "BDLocationListener onReceiveLocation getLatitude" + location.getLatitude()+"");
					Log.i("yxtb", "BDLocationListener onReceiveLocation getLongitude" + location.getLongitude()+"");
					// A new Location with an empty provider is built for each fix, so only
					// latitude and longitude are copied; speed, bearing and time keep their
					// defaults.
					currentLocation = new Location("");
					currentLocation.setLatitude(location.getLatitude());
					currentLocation.setLongitude(location.getLongitude());

				}
			}
		}
	};
	/*
	 * Post event: Validate Existing Drivers
	 */
	private Runnable rValidateExistingDrivers = new Runnable() {
		// Asks whether other drivers are using the selected vehicle. The rest action posts it when
		// the driver switches rest off. The reply either shows the yes/no dialog or restarts
		// location updates and reports the new status.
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
			task = new HTTPPostAsyncTask(MainActivity.this, nameValuePairs, Constants.API_BASE_URL, "validateExistingDrivers", jsonCallback,
					Constants.ID_API_POST_VALIDATE_EXISTING_DRIVERS, true, false);
		}
	};
	/*
	 * Post event: Logout other drivers
	 */
	private Runnable rLogoutOtherDrivers = new Runnable() {
		// Posted when the driver presses the right button of the POPUP_EXISTING_DRIVERS dialog.
		// Its reply restarts location updates and reports the status without asking again.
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
		// Same request as rValidateExistingDrivers under the _MENU id. When no other driver is
		// found, its reply puts a jobs or advance-progress fragment under the jobs tag and leaves
		// the status and location updates alone.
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
			task = new HTTPPostAsyncTask(MainActivity.this, nameValuePairs, Constants.API_BASE_URL, "validateExistingDrivers", jsonCallback,
					Constants.ID_API_POST_VALIDATE_EXISTING_DRIVERS_MENU, true, false);
		}
	};
	/*
	 * Post event: Logout other drivers from Menu
	 */
	private Runnable rLogoutOtherDriversMenu = new Runnable() {
		// Posted from the right button of the POPUP_EXISTING_DRIVERS_MENU dialog. Its reply branch
		// reports failures only.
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
					Constants.ID_API_POST_LOGOUT_OTHER_DRIVERS_MENU, true, false);
		}
	};

    /**
     * Returns the service taken from MyApplication in onStart. It is null before the first
     * onStart.
     */
    public LocationService getLocationService() {
		return locationService;
	}

	public void setLocationService(LocationService locationService) {
		this.locationService = locationService;
	}

    /**
     * Returns the callback built in init. It stays null when init was skipped because the
     * emergency flag was set.
     */
    public MyLocation.LocationResult getLocationResult() {
		return locationResult;
	}

	public void setLocationResult(MyLocation.LocationResult locationResult) {
		this.locationResult = locationResult;
	}

    /**
     * Prevents stacked prompts by building a new dialog only when none exists or the last one is
     * hidden. Its OK button opens the system location settings through callBackPopup.
     */
    private void showGPSDialog() {
        if (dialogGPS == null || !dialogGPS.isShowing()) {
            dialogGPS = new DialogOK(MainActivity.this, getString(R.string.dialog_title_alert), getString(R.string.alert_message_no_gps_detected), getString(R.string.btn_ok), Constants.POPUP_SWITCH_ON_GPS, popupCallback);
            dialogGPS.show();
        }
    }

    /**
     * Sets up the map and image SDKs before setContentView, since both libraries must be
     * initialized before any of their views are inflated. It then seeds currentLocation, registers
     * both receivers, starts push, and runs init unless the emergency flag is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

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

        // Assigned before updateSideNav and setupSideNav run inside init, because both read the
        // static context.
        context = this;

        Fresco.initialize(this);

        isShowMenuButton = true;

        Log.i("yxtb","mainactivity oncreate before updateActionBar");
        Utils.updateActionBar(this, "", true, !isShowMenuButton, isShowMenuButton, null);
        Utils.initBookingStatusList();
        Utils.initMessageStatusList();

        // Must come before init, because setupSideNav looks up the drawer views in this layout by
        // id.
        setContentView(R.layout.activity_main);

        if (appPrefs == null) {
            appPrefs = new AppPreferences(this);
        }
        // Clears the first-launch flag on every create, not only on the first one.
        appPrefs.setIsFirstLaunch(false);

        // Registered before init, so push broadcasts arrive even when init is skipped.
        registerReceiver(mHandleMessageReceiver, new IntentFilter("com.obsatix.cdgdriver.DISPLAY_NOTIFICATION"));

        // When the emergency flag is set, init does not run, which leaves db, the handlers, the
        // request lists, fm and the drawer unset. onResume then returns early for the same flag.
        if (!appPrefs.getEmergencyStatus()) {
            init(savedInstanceState);
        }

        // Push is enabled only when MyApplication reports push status on. Otherwise the agent is
        // started without enable.
        if (((MyApplication)getApplication()).isPush_status()){
            mPushAgent.enable(mEnableCallback);
        }

    }

    /**
     * Registered in onCreate for the push status action and unregistered in onDestroy. Its
     * onReceive does nothing.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    /**
     * Restarts location updates, then makes one state request chosen from the stored bookings. It
     * also fetches settings, retries pending end-trip uploads, prunes old trips and logs, and
     * clears notification 9998.
     */
    @Override
    protected void onResume() {

        Log.i("yxtb","mainactivity onresume mainactivity onresume mainactivity onresume");

        super.onResume();

        // Removing the pending runnable before reposting keeps a single rUpdateLocation chain when
        // the activity resumes several times.
        if (locationHandler == null) {
            locationHandler = new Handler();
        } else {
            locationHandler.removeCallbacks(rUpdateLocation);
        }

        if(appPrefs == null)
        	appPrefs = new AppPreferences(this);

        if (!appPrefs.getEmergencyStatus()) {
            // Cancelled first, so a driver who is now resting or logged out is left with no alarm.
            // Both polling and the alarm restart only for a logged-in driver who is not resting.
            cancelLocationUpdate();

            if (appPrefs.getIsLoggedIn() && !appPrefs.getIsResting()) {
                locationHandler.post(rUpdateLocation);
                startLocationUpdate();
            } else {
                locationHandler.removeCallbacks(rUpdateLocation);
            }
        } else {
            // init was skipped, so the database and request state are not available.
            Utils.cancelNotificationInternal(this, 9998);
            // The early return skips everything below, which needs db and the request lists that
            // init would have created.
            return;
        }

        // The in-progress advance booking is checked first, so it wins over a pending advance
        // booking, and both win over the regular state request.
        Booking progressAdvanceBooking =db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
        Booking advanceBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());

        if(progressAdvanceBooking != null){
        	Log.i("yxtb","mainactivity progressAdvanceBooking not null");
        	// When that fragment is visible, detaching and attaching it rebuilds its view with
        	// fresh stored data. Otherwise switchFragment is asked to show it.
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

        // Kept in a field because each end-trip reply carries its index back as position, and the
        // upload step reads the booking at that index. The list must stay unchanged until every
        // reply has been handled.
        bookingList = db.getBookingsToBeUploadByDriverId(appPrefs.getDriverInfo().getId());

        // Upload the end of every trip still waiting to be sent
        for (int iBooking = 0; iBooking < bookingList.size(); iBooking++) {
            Booking tempBooking = bookingList.get(iBooking);
            if (tempBooking != null) {
                // A start coordinate of exactly 0 on either axis swaps both for the pickup point;
                // for example a start of 0 and 103.8 is replaced entirely by the pickup lat and
                // lon. These fixes change only the in-memory booking, which the later uploadTrip
                // request reads.
                if (tempBooking.getStartLat() == 0 || tempBooking.getStartLon() == 0) {
                    tempBooking.setStartLat(tempBooking.getPickupLat());
                    tempBooking.setStartLon(tempBooking.getPickupLon());
                }

                // An empty start time becomes the current timestamp, so the upload never sends a
                // blank one.
                if (tempBooking.getStartTime().equalsIgnoreCase("")) {
                    tempBooking.setStartTime(Utils.getTimeStamp());
                }

                // End coordinates fall back to the destination in the same way, when either one is
                // exactly 0.
                if (tempBooking.getEndLat() == 0 || tempBooking.getEndLon() == 0) {
                    tempBooking.setEndLat(tempBooking.getDestLat());
                    tempBooking.setEndLon(tempBooking.getDestLon());
                }

                ArrayList<NameValuePair> nameValuePairsEndTrip = new ArrayList<NameValuePair>();
                Location myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
                nameValuePairsEndTrip.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(context)));
                nameValuePairsEndTrip.add(new BasicNameValuePair("deviceType", "Android"));
                nameValuePairsEndTrip.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
                nameValuePairsEndTrip.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
                nameValuePairsEndTrip.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
                nameValuePairsEndTrip.add(new BasicNameValuePair("jobNo", tempBooking.getJobNo()));
                nameValuePairsEndTrip.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(context, Constants.ACTION_END_TRIP, appPrefs.getIsResting())));
                nameValuePairsEndTrip.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.000000 : myCurrentLocation.getLatitude())));
                nameValuePairsEndTrip.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.000000 : myCurrentLocation.getLongitude())));
                nameValuePairsEndTrip.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getSpeed())));
                nameValuePairsEndTrip.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getBearing())));
                nameValuePairsEndTrip.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getAccuracy())));
                nameValuePairsEndTrip.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));

                int eta = 0;
                if (tempBooking != null) {
                    if (tempBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60f)) {
                        eta = tempBooking.getETA();
                    } else {
                        eta = (int) (appPrefs.getSetting().getMinimumETA() / 60f);
                    }
                }
                nameValuePairsEndTrip.add(new BasicNameValuePair("eta", String.valueOf(eta)));

                // The trailing iBooking returns as position in callbackJson. A successful endTrip
                // then sends uploadTrip for the same list entry.
                new HTTPPostAsyncTask(MainActivity.context, nameValuePairsEndTrip, Constants.API_BASE_URL, "endTrip", jsonCallback, Constants.ID_API_POST_END_TRIP, false, false, iBooking);
            }
        }
        // Runs after the uploads are queued. Because bookingList is already in memory, a trip
        // deleted here still gets its upload attempted this time.
        removeExpiredTrips();
        removeExpiredActivityLogs();

        Utils.cancelNotificationInternal(this, 9998);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Registers mListener on the application-wide LocationService and starts it on each start.
     * onStop leaves it running and onDestroy stops it, so Baidu fixes keep arriving while the
     * activity is in the background.
     */
    @Override
    public void onStart() {
        super.onStart();
        locationService = ((MyApplication) this.getApplication()).locationService;
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        // Goes through mainActivity, which onCreate has already set to this instance.
        mainActivity.getLocationService().start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Posts an internal notification through Utils each time the activity leaves the
        // foreground. onResume and onDestroy both cancel id 9998.
        Utils.sendNotificationInternal(this);
    }

    /**
     * Releases the Baidu listener and service, unregisters both receivers and deletes files
     * through Utils. It then cancels the location alarm and re-arms it for a logged-in driver who
     * is not resting, so updates continue after the activity is gone. Finally it drops every
     * pending runnable it posted.
     */
    @Override
    protected void onDestroy() {
        if (locationService != null && mListener != null) {
            locationService.unregisterListener(mListener); //注销掉监听
            locationService.stop(); //停止定位服务
        }
        unregisterReceiver(mHandleMessageReceiver);
        unregisterReceiver(myReceiver);
        Utils.deleteDir(this);
        Utils.removeFiles();
        super.onDestroy();

        cancelLocationUpdate();

        if (appPrefs.getIsLoggedIn() && !appPrefs.getIsResting()) {
            // The alarm's PendingIntent targets LocationReceiver as a broadcast, so it keeps
            // firing after this activity is destroyed.
            startLocationUpdate();
        }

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

    /**
     * Deletes pending uploads older than now minus the expiry setting in hours. For example, an
     * expiry of 24 gives a cutoff at the same clock time one day earlier, formatted with an offset
     * such as +08:00. An expiry of 0 makes the cutoff now.
     */
    private void removeExpiredTrips() {
        Calendar currentDateTime = Calendar.getInstance();
        currentDateTime.add(Calendar.HOUR_OF_DAY, -appPrefs.getSetting().getUploadTripExpiryTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        db.deleteExpiredBookingToBeUpload(sdf.format(currentDateTime.getTime()));
    }

    /**
     * Passes 7, the same argument that the feedback email gives to getActivityLog.
     */
    private void removeExpiredActivityLogs() {
        db.deleteActivityLogs(7);
    }

    /**
     * Registers a repeating RTC_WAKEUP alarm that starts now and repeats at the location frequency
     * in seconds. Because it is inexact, the system may shift each delivery.
     */
    private void startLocationUpdate() {
        Intent intent = new Intent(this, LocationReceiver.class);
        // Request code 12345 with FLAG_UPDATE_CURRENT yields the same PendingIntent that
        // cancelLocationUpdate builds, so the cancel there matches this alarm.
        pendingIntent = PendingIntent.getBroadcast(this, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), appPrefs.getSetting().getLocationUpdateFrequency() * 1000, pendingIntent);
        if (Constants.DEBUG_MODE) {
            Log.d("CDGDriver-TAG", "Location Update Set");
        }
    }

    private void cancelLocationUpdate() {
        // PendingIntent matching compares the intent's component and extras, not the context that
        // built it, so the application context here still matches the alarm set with this.
        Intent intent = new Intent(getApplicationContext(), LocationReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(this, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.cancel(pendingIntent);
        if (Constants.DEBUG_MODE) {
            Log.d("CDGDriver-TAG", "Location Update Cancelled");
        }
    }

	/**
	 * Handles a regular-job push by type. Type 3 shows a force-logout dialog, type 4 handles a
	 * cancellation, type 2 a confirmation, and any other type is treated as a new job offer. The
	 * sound plays first for every type.
	 */
	public void handleNotification(CustomNotification customNotification) {
		Log.i("yxtb", "handleNotification");
		Utils.playSound(getApplicationContext());

		if (customNotification.getType() == 3) {
			// dialogError is shared by every error path, so the force-logout dialog is skipped
			// when another error dialog is already showing. Its OK button finishes the activity
			// through callBackPopup.
			if (dialogError == null || (dialogError != null && !dialogError.isShowing())) {
				dialogError = new DialogOK(MainActivity.this, getString(R.string.dialog_title_error),
						customNotification.getMessage(), getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT,
						popupCallback);
				dialogError.show();
			}

		} else if (customNotification.getType() == 4) {
			Log.i("yxtb", "handleNotification cancel");
			if (dialogJobCancelled == null || (dialogJobCancelled != null && !dialogJobCancelled.isShowing())) {
				dialogJobCancelled = new DialogOK(MainActivity.this, getString(R.string.dialog_title_alert),
						customNotification.getMessage(), getString(R.string.btn_ok), Constants.POPUP_JOB_CANCELLED,
						popupCallback);
				dialogJobCancelled.show();
			}
			// Each type 4 push queues its own dismiss runnable. One minute later, any cancellation
			// dialog still showing is dismissed, including one opened by a newer push.
			if (handlerJobCancelled == null)
				handlerJobCancelled = new Handler();
			// auto-dismiss the cancellation dialog after one minute
			handlerJobCancelled.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (dialogJobCancelled != null && dialogJobCancelled.isShowing())
						dialogJobCancelled.dismiss();
				}
			}, (1 * 60 * 1000));

			userCancelledJobNo = customNotification.getBooking().getJobNo();
			// handler comes from init. The report is queued here but runs only after this method
			// returns, by which time the bookings below have been deleted.
			handler.post(rJobCancelled);

			db.deleteAllCurrentBooking();
			db.deleteAllNotifications(appPrefs.getDriverInfo().getId());

			// Sets the stored status to READY. rSystemReject sends this stored value as is, while
			// the location callback recomputes it.
			appPrefs.setLastVehicleStatus("READY");
			// Acts only in the foreground. A visible jobs screen is rebuilt in place; otherwise
			// backToScreen pops to an existing jobs fragment or creates one.
			if (Utils.isAppOnForeground(MainActivity.this)) {
				if (fm != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null
						&& fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()) {
					FragmentTransaction ft = fm.beginTransaction();
					ft.detach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
					ft.attach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
					ft.commit();

				} else {
					backToScreen(getString(R.string.side_nav_jobs));
				}
			}

		} else if (customNotification.getType() == 2) {
			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			// Compares job numbers without regard to case. On a match, status 2 is stored and the
			// progress screen is shown or rebuilt; with no match, the server is asked for the full
			// state instead.
			if (currentBooking != null
					&& currentBooking.getJobNo().equalsIgnoreCase(customNotification.getBooking().getJobNo())) {
				currentBooking.setStatus(2);
				db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), currentBooking);
			   callConfirmationAPI=true;
				if (Utils.isAppOnForeground(MainActivity.this)) {
					if (fm != null && fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null
							&& fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible()) {
						FragmentTransaction ft = fm.beginTransaction();
						ft.detach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
						ft.attach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
						ft.commit();

					} else {
						Bundle bundle = new Bundle();
						switchFragment(getString(R.string.fragment_job_progress_01), bundle, false);
					}
				}

			} else {
				// handlerGetCurrentUserState comes from init or onResume. The reply routes the
				// screen from the state the server returns.
				handlerGetCurrentUserState.post(rGetCurrentUserState);
			}

		} else {
			if (Utils.isAppOnForeground(MainActivity.this)) {
				if (fm != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null
						&& fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()) {
					if (Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "push notification clicked - 6");
					// A visible jobs screen is rebuilt through runFrag. Otherwise the booking goes
					// in the bundle, but switchFragment creates a fragment, and so passes the
					// bundle, only when no fragment with the jobs tag exists yet.
					handlerFrag = getString(R.string.side_nav_jobs);
					runFrag();
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("booking", customNotification.getBooking());
					switchFragment(getString(R.string.side_nav_jobs), bundle, false);
				}
			}
		}

		if (Constants.DEBUG_MODE)
			Log.e("CDGDriver-TAG", "push notification clicked - 4");

	}

	/**
	 * Posts the detach and attach to fragHandler so they run after the current call returns.
	 * handlerFrag is read at run time, so a later assignment made before then changes which
	 * fragment is rebuilt.
	 */
	private void runFrag() {
		fragHandler.post(new Runnable() {

			@Override
			public void run() {
				FragmentTransaction ft = fm.beginTransaction();
				ft.detach(fm.findFragmentByTag(handlerFrag));
				ft.attach(fm.findFragmentByTag(handlerFrag));
				ft.commit();
			}
		});
	}

	/**
	 * Handles an advance-job push. Types 3 and 4 follow handleNotification, except that type 4
	 * deletes the advance bookings and checks four screens. Type 2 rebuilds a matching visible
	 * screen without touching stored state. Type 1 moves from the jobs screen to the "预约订单" list
	 * or rebuilds a progress screen. Any other type only plays the sound.
	 */
	public void handleAJNotification(CustomNotification customNotification) {
		Log.i("yxtb", "handleAJNotification");
		Utils.playSound(getApplicationContext());

		if (customNotification.getType() == 3) {
			if (dialogError == null || (dialogError != null && !dialogError.isShowing())) {
				dialogError = new DialogOK(MainActivity.this, getString(R.string.dialog_title_error),
						customNotification.getMessage(), getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT,
						popupCallback);
				dialogError.show();
			}

		} else if (customNotification.getType() == 4) {
			if (dialogJobCancelled == null || (dialogJobCancelled != null && !dialogJobCancelled.isShowing())) {
				dialogJobCancelled = new DialogOK(MainActivity.this, getString(R.string.dialog_title_alert),
						customNotification.getMessage(), getString(R.string.btn_ok), Constants.POPUP_JOB_CANCELLED,
						popupCallback);
				dialogJobCancelled.show();
			}
			if (handlerJobCancelled == null)
				handlerJobCancelled = new Handler();
			// auto-dismiss the cancellation dialog after one minute
			handlerJobCancelled.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (dialogJobCancelled != null && dialogJobCancelled.isShowing())
						dialogJobCancelled.dismiss();
				}
			}, (1 * 60 * 1000));

			userCancelledJobNo = customNotification.getBooking().getJobNo();
			handler.post(rJobCancelled);

			// Unlike the regular handler, this leaves the stored last vehicle status as it is.
			db.deleteAllAdvanceBooking();
			db.deleteAllNotifications(appPrefs.getDriverInfo().getId());

			if (Utils.isAppOnForeground(MainActivity.this)) {
				if (fm != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null
						&& fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()) {
					FragmentTransaction ft = fm.beginTransaction();
					ft.detach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
					ft.attach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
					ft.commit();

				} else if (fm != null && fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355") != null
						&& fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355").isVisible()) {
					Log.i("yxtb", "handleAJNotification 2nd condition");
					Bundle bundle = new Bundle();
					switchFragment(getString(R.string.side_nav_jobs), bundle, false);

				} else if (fm != null && fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null
						&& fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible()) {
					Log.i("yxtb", "handleAJNotification 3rd condition");
					FragmentTransaction ft = fm.beginTransaction();
					ft.detach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
					ft.attach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
					ft.commit();
				} else if (fm != null && fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55") != null
						&& fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55").isVisible()) {
					Log.i("yxtb", "handleAJNotification 4th condition");
					FragmentTransaction ft = fm.beginTransaction();
					ft.detach(fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55"));
					ft.attach(fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55"));
					ft.commit();
				} else {
					backToScreen(getString(R.string.side_nav_jobs));
				}
			}

		} else if (customNotification.getType() == 2) {
			Log.i("yxtb", "handleAJNotification NOTIFICATION_TYPE_JOB_CONFIRMED");
			Booking advanceBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
			// Acts only when the push names the stored advance booking's job. With no match it
			// does nothing, and unlike the regular handler it asks the server for no state.
			if (advanceBooking != null
					&& advanceBooking.getJobNo().equalsIgnoreCase(customNotification.getBooking().getJobNo())) {
				callAJConfirmationAPI=true;
				if (Utils.isAppOnForeground(MainActivity.this)) {
					if (fm != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null
							&& fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()) {
						Log.i("yxtb", "handleAJNotification 1st condition");
						FragmentTransaction ft = fm.beginTransaction();
						ft.detach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
						ft.attach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
						ft.commit();

					} else if (fm != null && fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355") != null
							&& fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355").isVisible()) {
						Log.i("yxtb", "handleAJNotification 2nd condition");
						Bundle bundle = new Bundle();
						switchFragment(getString(R.string.side_nav_jobs), bundle, false);

					} else if (fm != null
							&& fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null
							&& fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible()) {
						Log.i("yxtb", "handleAJNotification 3rd condition");
						FragmentTransaction ft = fm.beginTransaction();
						ft.detach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
						ft.attach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
						ft.commit();
					}else if (fm != null
							&& fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55") != null
							&& fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55").isVisible()) {
						Log.i("yxtb", "handleAJNotification 4th condition");
						FragmentTransaction ft = fm.beginTransaction();
						ft.detach(fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55"));
						ft.attach(fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55"));
						ft.commit();
					}
				}
			}

		}else if (customNotification.getType() == 1) {
			Log.i("yxtb", "handleAJNotification NOTIFICATION_TYPE_AVAILABLE_JOB");
			if (Utils.isAppOnForeground(MainActivity.this)) {
				if (fm != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null
						&& fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()) {
					Log.i("yxtb", "handleAJNotification side_nav_jobs");
					if (Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "push notification clicked - 6");
					Bundle bundle = new Bundle();
					// In switchFragment, "预约订单" creates AJJobsFragment. It is created only when no
					// fragment with that tag exists.
					switchFragment("\u9884\u7ea6\u8ba2\u5355", bundle, false);
				} else if (fm != null && fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355\u8fdb\u5c55") != null
						&& fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355\u8fdb\u5c55").isVisible()) {
					Log.i("yxtb", "handleAJNotification 预约订单进展");
					FragmentTransaction ft = fm.beginTransaction();
					ft.detach(fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355\u8fdb\u5c55"));
					ft.attach(fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355\u8fdb\u5c55"));
					ft.commit();
				}else if(fm != null
						&& fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null
						&& fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible()) {
					Log.i("yxtb", "handleAJNotification fragment_job_progress_01");
					FragmentTransaction ft = fm.beginTransaction();
					ft.detach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
					ft.attach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
					ft.commit();
				}

			}
		}

		if (Constants.DEBUG_MODE)
			Log.e("CDGDriver-TAG", "push notification clicked - 4");

	}

	/**
	 * Creates the shared statics and request lists, checks for an app update, builds the drawer,
	 * shows the first screen on a fresh start, builds the location callback, starts polling and
	 * may ask for a new password. setupSideNav must come before updateSideNav and selectItem, and
	 * fm must be set before selectItem, because switchFragment returns while fm is null.
	 */
	private void init(Bundle savedInstanceState) {
		// Initialize Members
		if (db == null) {
			db = new DatabaseHandler(this);
		}

		if (appPrefs == null) {
			appPrefs = new AppPreferences(this);
		}

		// These static copies are what the static helpers hand to dialogs and requests, so results
		// reach this instance.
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

			// Uses the Setting stored by an earlier getSetting reply; with none stored, the check
			// is skipped. For example, an installed versionCode of 12 against an android version
			// of 14 prompts the driver. With the force flag, the dialog has one button, which
			// opens the store and logs out.
			if (appPrefs.getSetting() != null && (versionCode < appPrefs.getSetting().getAndroidVersion())) {
				if (appPrefs.getSetting().getAndroidForceUpdate()) {
					if (Constants.DEBUG_MODE) {
						Log.e("CDGDriver-TAG", "force user to update");
					}

					if (dialogForceUpdate == null || !dialogForceUpdate.isShowing()) {
						dialogForceUpdate = new DialogOK(this, getString(R.string.dialog_title_app_update), getString(R.string.alert_message_app_update),
								getString(R.string.btn_go_to_play_store), Constants.POPUP_APP_FORCE_UPDATE, popupCallback);

						dialogForceUpdate.show();
					}
				} else {
					if (Constants.DEBUG_MODE) {
						Log.e("CDGDriver-TAG", "prompt user to update (optional)");
					}

					// The optional prompt appears only while the show-update flag is true, and the
					// flag is cleared once it is shown, so the prompt comes once until something
					// sets the flag again.
					if (appPrefs.getIsShowUpdateDialogNeeded() && (dialogOptionalUpdate == null || !dialogOptionalUpdate.isShowing())) {
						dialogOptionalUpdate = new DialogTwoButtons(this, getString(R.string.dialog_title_app_update), getString(R.string.alert_message_app_update),
								getString(R.string.btn_maybe_later), getString(R.string.btn_go_to_play_store), Constants.POPUP_APP_OPTIONAL_UPDATE, popupCallback);

						dialogOptionalUpdate.show();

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

		// savedInstanceState is null only on a fresh start. After a recreation the fragment
		// manager restores the previous fragment, and selecting item 0 again would replace it.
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
							// Distance is measured from the stored previous point to the point
							// just stored. The previous point moves only when a step exceeds 10 m,
							// so small moves add up: three 4 m moves in a line put the third fix
							// 12 m from the anchor, and 12 is added.
							Location previousLastLocation = db.getMyPreviousLastLocationByDriverId(appPrefs.getDriverInfo().getId());
							Location lastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

							float distanceInMetersNew = previousLastLocation.distanceTo(lastLocation);

							if (distanceInMetersNew > 10) {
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

					// While the stored status is OFFLINE, the fix is saved and distance is
					// counted, but nothing is posted.
					if (!"OFFLINE".equals(appPrefs.getLastVehicleStatus())) {
						if (Constants.DEBUG_MODE) {
							Log.d("CDGDriver-TAG", "Foreground location update");
						}

						nameValuePairsLocation.clear();
						nameValuePairsLocation.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(MainActivity.this)));
						nameValuePairsLocation.add(new BasicNameValuePair("deviceType", "Android"));
						nameValuePairsLocation.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
						nameValuePairsLocation.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
						nameValuePairsLocation.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
						nameValuePairsLocation.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));

						Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());

						if (currentBooking != null) {
							// Status 2 or 5 maps to ONCALL and 4 to POB. Anything else gives BUSY
							// when resting and READY otherwise, and since this block runs only
							// when not resting, that case yields READY. The value is stored so
							// that rSystemReject can send it later.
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

						nameValuePairsLocation.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0 : myCurrentLocation.getLatitude())));
						nameValuePairsLocation.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0 : myCurrentLocation.getLongitude())));
						// Speed is truncated to whole units before it is sent.
						nameValuePairsLocation.add(new BasicNameValuePair("speed", String.format("%d", myCurrentLocation == null ? 0 : (long) myCurrentLocation.getSpeed())));
						nameValuePairsLocation.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0 : myCurrentLocation.getBearing())));
						nameValuePairsLocation.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0 : myCurrentLocation.getAccuracy())));

						nameValuePairsLocation.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
						int eta = 0;
						if (currentBooking != null)
							eta = currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60.0F) ? currentBooking.getETA() : (int) (appPrefs.getSetting().getMinimumETA() / 60.0F);
						nameValuePairsLocation.add(new BasicNameValuePair("eta", String.valueOf(eta)));

						// Start HTTPPostAsyncTask
						new HTTPPostAsyncTask(MainActivity.this, nameValuePairsLocation, Constants.API_BASE_URL, "location", jsonCallback, Constants.ID_API_POST_UPDATE_LOCATION, false, false);

						// After each post, a visible jobs screen animates its last-updated time.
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

		// Takes an immediate one-off fix. The rUpdateLocation post just below also requests one
		// and then keeps repeating.
		myLocation = new MyLocation();
		if (myLocation.getLocation(context, locationResult)) {
			// gps enabled
		}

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
	 * Static, but it needs setupSideNav to have set both the layout and the list.
	 */
	public static void toggleDrawer(boolean isChecked) {
		if (isChecked) {
			mDrawerLayout.openDrawer(mDrawerList);
		} else {
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	/**
	 * The locked-closed mode stops a swipe from opening the drawer; unlocking restores the swipe.
	 */
	public static void enableDrawerSwipeable(boolean isSwipeable) {
		if (isSwipeable) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs after each invalidateOptionsMenu call, for example when the drawer opens or closes or a
	 * logout completes. Visibility comes from the static Constants flags that switchFragment
	 * clears on each commit. It also captures the rest item and syncs its check state and icon
	 * from prefs.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);

		menu.findItem(R.id.action_logout).setVisible(Constants.isShowActionLogout);

		checkableResting = menu.findItem(R.id.action_rest);
		checkableResting.setVisible(Constants.isShowActionRest);

		if (appPrefs == null) {
			appPrefs = new AppPreferences(MainActivity.this);
		}

		checkableResting.setChecked(appPrefs.getIsResting());
		if (appPrefs.getIsResting()) {
			checkableResting.setIcon(R.drawable.bg_tab_rest);
		} else {
			checkableResting.setIcon(R.drawable.bg_tab_ready);
		}
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * For home, it rebuilds the drawer, pops the back stack when Utils.isShowBackBtn allows, and
     * otherwise hands the event to the drawer toggle. Only when the toggle does not consume it
     * does the logout confirmation appear. The rest item flips the rest flag.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            Booking mBooking;

            if (db == null)
            {
                db = new DatabaseHandler(MainActivity.this);
            }
            mBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
            if (mBooking == null)
            {
                updateSideNav(true, true, true, true);
            }
            else
            {
                // Statuses 1, 3, 6, 7 and 8 keep logout enabled; any other status, such as 2, 4 or
                // 5, disables it.
                if (mBooking.getStatus() == 1 || mBooking.getStatus() == 7 || mBooking.getStatus() == 3 || mBooking.getStatus() == 6 || mBooking.getStatus() == 8)
                {
                    updateSideNav(true, true, true, true);
                }
                else
                {
                    updateSideNav(true, true, true, false);
                }
            }
            if (fm != null && fm.getBackStackEntryCount() > 0 && Utils.isShowBackBtn)
            {
                fm.popBackStack();
                return true;
            }
            if (mDrawerToggle.onOptionsItemSelected(item))
            {
                return true;
            }
            // Not handled by the drawer toggle: continue as a logout request
            logoutWithConfirmation();
        }
        else if (item.getItemId() == R.id.action_rest)
        {
            if (appPrefs == null)
                appPrefs = new AppPreferences(this);
            // isChecked still shows the state before the tap, so the new flag is its negation; a
            // checked (resting) item becomes not resting.
            appPrefs.setIsResting(!item.isChecked());
            item.setChecked(appPrefs.getIsResting());

            // Going to rest stops the alarm and polling, rebuilds a visible jobs screen, then
            // calls updateDriverStatus, which reports the change and may reject the current job.
            // Leaving rest first checks for other drivers; location updates restart only in that
            // reply.
            if (appPrefs.getIsResting())
            {
                cancelLocationUpdate();
                locationHandler.removeCallbacks(rUpdateLocation);
                checkableResting.setIcon(R.drawable.bg_tab_rest);
                if (Utils.isAppOnForeground(this))
                    if (fm != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible())
                    {
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.detach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
                        ft.attach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
                        ft.commit();
                    }

                updateDriverStatus();
            }
            else
            {
                Log.i("yxtb", "mainact rValidateExistingDrivers ");
                handler.post(rValidateExistingDrivers);
            }
        }
        else if (item.getItemId() == R.id.action_logout)
        {
            logoutWithConfirmation();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;

    }

    /**
     * Positions index leftMenuItemList in the order updateSideNav builds it. Disabled items are
     * ignored. Position 0 does nothing while the jobs screen or the first progress screen is
     * visible. Every other item switches by its label without a back stack entry.
     */
    public static void selectItem(int position)
    {
        if (!leftMenuItemList.get(position).getIsEnabled())
        {
            return;
        }
        if (position == 0)
        {
            if (fm != null && ((fm.findFragmentByTag(context.getString(
                    R.string.side_nav_jobs)) != null && fm.findFragmentByTag(
                    context.getString(R.string.side_nav_jobs)).isVisible())
                    || (fm.findFragmentByTag(
                    context.getString(R.string.fragment_job_progress_01))
                    != null && fm.findFragmentByTag(
                    context.getString(R.string.fragment_job_progress_01))
                    .isVisible())))
            {
                // Jobs screen is already showing
            }
            else
            {
                switchFragment(leftMenuItemList.get(position).getLabel(), null, false);
            }
        }
        else
        {
            switchFragment(leftMenuItemList.get(position).getLabel(), null, false);
        }
    }

    /**
     * Posts rLogout to the handler created in init. The reply clears the session and finishes.
     */
    private void logout()
    {
        handlerLogout.post(rLogout);
    }

    /**
     * Static, but it reads the static context and popupCallback, so init must have run. The left
     * button just dismisses; any other button posts rLogoutExitApp.
     */
    public static void logoutWithConfirmation()
    {
        if (dialogLogoutConfirmation == null
                || !dialogLogoutConfirmation.isShowing())
        {
            dialogLogoutConfirmation = new DialogTwoButtons(context, context
                    .getString(R.string.dialog_title_alert),
                    context.getString(
                            R.string.alert_message_logout_confirmation),
                    context.getString(R.string.btn_no),
                    context.getString(R.string.btn_yes),
                    Constants.POPUP_LOGOUT_CONFIRMATION, popupCallback);
            dialogLogoutConfirmation.show();
        }
    }

    /**
     * Clears the login flag, notifications, driver info, vehicles and current bookings locally,
     * without contacting the server or closing the activity. Notifications are deleted before
     * clearDriverInfo because the driver id is read from the stored info.
     */
    public static void invalidSessionLogout()
    {
        appPrefs.setIsLoggedIn(false);
        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
        appPrefs.clearDriverInfo();
        db.deleteAllVehicles();
        db.deleteAllCurrentBooking();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's restored open state once the activity's
        // state is restored.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Creates a fragment only when none with the tag exists, choosing its class by tag; in every
     * other case nothing is committed, including the full-map tag and unknown tags. For the jobs
     * tag, it picks AJJobProgressFragment when an advance booking is in progress and JobsFragment
     * otherwise.
     */
    public static void switchFragment(String fragmentName, Bundle bundle,
                                      boolean isAddToBackStack)
    {
        if (fm == null)
        {
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = null;

        if (fm.findFragmentByTag(fragmentName) == null && fragmentName
                .equalsIgnoreCase(context.getString(R.string.side_nav_jobs))
                && (appPrefs.getIsResting()))
        {

        }

        if (fm.findFragmentByTag(fragmentName) == null && fragmentName
                .equalsIgnoreCase(context.getString(R.string.side_nav_jobs)))
        {
            Booking progressAdvanceBooking = db
                    .getProgressAdvanceBookingByDriverId(
                            appPrefs.getDriverInfo().getId());
            if (progressAdvanceBooking != null)
            {
                fragment = new AJJobProgressFragment();
            }
            else
            {
                fragment = new JobsFragment();
            }
        }
        else if (fm.findFragmentByTag(fragmentName) == null
                && fragmentName.equalsIgnoreCase(
                context.getString(R.string.fragment_job_progress_01)))
        {
            fragment = new JobProgress01Fragment();
        }
        else
        {

            if (fm.findFragmentByTag(fragmentName) == null && fragmentName
                    .equalsIgnoreCase(context.getString(R.string.fragment_full_map)))
            {


            }
            else
            {
                if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase(context.getString(R.string.side_nav_profile)))
                {
                    fragment = new ProfileFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null && fragmentName
                        .equalsIgnoreCase(context.getString(R.string.side_nav_history)))
                {
                    fragment = new HistoryFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null && fragmentName
                        .equalsIgnoreCase(context.getString(R.string.fragment_vehicle_selection)))
                {
                    fragment = new VehicleSelectionFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase(context.getString(R.string.side_nav_tnc)))
                {
                    fragment = new TNCFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase(context.getString(R.string.fragment_verify_otp)))
                {
                    fragment = new VerifyOTPFragment();

                }

                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase("订单"))
                {
                    fragment = new JobListingFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase("预约订单进展"))
                {
                    fragment = new AJJobProgressFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase("信息"))
                {
                    fragment = new MessageFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase("发件箱"))
                {
                    fragment = new OutboxFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase("收款"))
                {
                    fragment = new PaymentFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase("预约订单"))
                {
                    fragment = new AJJobsFragment();

                }


            }

        }

        if (fragment != null && ft != null)
        {
            // Both action flags are cleared before each commit; onPrepareOptionsMenu reads them to
            // show or hide logout and rest.
            Constants.isShowActionLogout = false;
            Constants.isShowActionRest = false;
            fragment.setRetainInstance(false);
            fragment.setArguments(bundle);
            // The tag given to replace is what every later findFragmentByTag check in this class
            // looks up.
            ft.replace(R.id.content_frame, fragment, fragmentName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (isAddToBackStack)
            {
                ft.addToBackStack(null);
            }
            // commitAllowingStateLoss lets the switch run from push or network callbacks that may
            // arrive after the state is saved.
            ft.commitAllowingStateLoss();

        }
    }

    /**
     * Handles the back key in order: close the drawer; do nothing on the first progress screen or
     * the jobs screen unless logged out, in which case log out; pop the back stack; go to jobs if
     * no jobs fragment exists; when logged in, move the task to the back on a second press;
     * otherwise log out.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mDrawerLayout.isDrawerOpen(mDrawerList))
            {
                toggleDrawer(false);
            }
            else if (fm != null && fm.findFragmentByTag(getString(
                    R.string.fragment_job_progress_01)) != null
                    && fm.findFragmentByTag(getString(
                    R.string.fragment_job_progress_01)).isVisible())
            {
                if (!appPrefs.getIsLoggedIn())
                {
                    logout();
                }
            }
            else if (fm != null && fm.findFragmentByTag(getString(
                    R.string.side_nav_jobs)) != null && fm
                    .findFragmentByTag(getString(R.string.side_nav_jobs))
                    .isVisible())
            {
                if (!appPrefs.getIsLoggedIn())
                {
                    logout();
                }
            }
            else if (fm != null && fm.getBackStackEntryCount() > 0)
            {
                fm.popBackStack();
            }
            else if (fm != null && fm.findFragmentByTag(getString(
                    R.string.side_nav_jobs)) == null)
            {
                selectItem(0);
            }
            else if (appPrefs.getIsLoggedIn())
            {
                // exitNumber counts presses. The first press shows the toast and sets it to 1, and
                // the second moves the task to the back and resets it. No timer resets the count,
                // so the second press may come any time later.
                if (exitNumber > 0)
                {
                    moveTaskToBack(true);
                    exitNumber = 0;
                }
                else
                {
                    Toast.makeText(MainActivity.this, getString(
                                    R.string.alert_message_press_again_to_exit),
                            Toast.LENGTH_SHORT).show();
                    exitNumber++;
                }
            }
            else
            {
                logout();
            }
        }
        return false;
    }

    /**
     * The close button closes the drawer. Terms closes the drawer and opens the terms fragment on
     * the back stack. Feedback builds an email carrying the log.
     */
    @Override
    public void onClick(View v)
    {
        if (v == btnCloseLeftMenu)
        {
            toggleDrawer(false);
        }
        else if (v == btnTNC)
        {
            toggleDrawer(false);
            switchFragment(getString(R.string.side_nav_tnc), new Bundle(), true);
        }
        else if (v == btnFeedback)
        {
            // The work runs on a new thread because it reads the activity log and writes a file.
            // The progress dialog is shown and dismissed through runnables posted to handler.
            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    handler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if (dpb == null || !dpb.isShowing())
                            {
                                dpb = new DialogProgressBar(
                                        MainActivity.this
                                );
                                dpb.show();
                            }
                        }
                    });

                    Utils.checkExternalMedia();
                    String text =
                            "App version: " + versionNumber + "(" + versionCode
                                    + ")";
                    text += "\nAndroid OS version: " + android.os.Build.VERSION.RELEASE;
                    text += "\nDevice model: " + Utils.getDeviceName();

                    text += "\n\n" + db
                            .getActivityLog(7);

                    // Writes the version, device and log text to "ITXB.log" through Utils, and
                    // attaches the result by file Uri.
                    File file = Utils.writeToSDFile("ITXB.log", text);

                    Intent emailIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/html");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{appPrefs.getSetting().getFeedbackEmail()}
                    );
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            "Feedback From Android CDG Driver App"
                    );
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            getString(R.string.text_email_template_01) + "\n"
                                    + getString(
                                    R.string.text_email_template_02) + " "
                                    + appPrefs.getDriverInfo().getName() + "\n"
                                    + getString(
                                    R.string.text_email_template_03) + " "
                                    + appPrefs.getDriverInfo().getNRIC() + "\n"
                                    + getString(
                                    R.string.text_email_template_04) + " "
                                    + appPrefs.getDriverInfo().getMobile()
                                    + "\n"
                                    + getString(R.string.text_email_template_05)
                    );
                    Uri uri = Uri.fromFile(file);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    // Prefer the Gmail client when it is installed
                    final PackageManager pm = getPackageManager();
                    final List<ResolveInfo> matches = pm
                            .queryIntentActivities(emailIntent, 0);
                    ResolveInfo best = null;
                    // When several apps match, the last match in the list wins. With none, the
                    // system chooser handles the intent.
                    for (final ResolveInfo info : matches)
                    {
                        if (info.activityInfo.packageName.endsWith(".gm")
                                || info.activityInfo.name.toLowerCase()
                                .contains("gmail"))
                        {
                            best = info;
                        }
                    }
                    if (best != null)
                    {
                        emailIntent.setClassName(best.activityInfo.packageName,
                                best.activityInfo.name
                        );
                    }

                    startActivity(emailIntent);

                    handler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if (dpb != null && dpb.isShowing())
                            {
                                dpb.dismiss();
                            }
                        }
                    });

                }
            };
            Thread t = new Thread(r);
            t.start();
        }
    }

    /**
     * Routes dialog results by process id, and index tells which button was pressed. Both
     * session-invalid and force-logout finish the activity; the state was already cleared where
     * the dialog was opened.
     */
    @Override
    public void callBackPopup(Object data, int processID, int index)
    {
        if (processID == Constants.POPUP_SESSION_INVALID)
        {
            finish();
        }
        else if (processID == Constants.POPUP_FORCE_LOGOUT)
        {
            finish();
        }
        else if (processID == Constants.POPUP_APP_FORCE_UPDATE)
        {
            if (Constants.DEBUG_MODE)
                Log.d("CDGDriver-TAG",
                        "getPackageName(): " + getPackageName());
            // Opens this package's store page through a market: URI, then logs out on the server.
            // The logout reply finishes the activity.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + getPackageName())));
            logout();
        }
        else if (processID == Constants.POPUP_APP_OPTIONAL_UPDATE)
        {
            if (index == Constants.DIALOG_BUTTON_RIGHT)
            {
                if (Constants.DEBUG_MODE)
                    Log.d("CDGDriver-TAG",
                            "getPackageName(): " + getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + getPackageName())));
                logout();
            }
        }
        else if (processID == Constants.POPUP_ACTION_CHANGE_PASSWORD)
        {
            if (index == Constants.DIALOG_BUTTON_RIGHT)
            {
                String[] passwords = (String[]) data;
                if (passwords != null && passwords.length > 1)
                {
                    // The profile screen sends the new password and shows the server's answer.
                    switchFragment(getString(R.string.side_nav_profile), null, false);
                    // Commits are asynchronous, so pending transactions are run first; without
                    // that, findFragmentByTag would not yet find a newly created profile fragment.
                    fm.executePendingTransactions();
                    ((ProfileFragment) fm.findFragmentByTag(getString(R.string.side_nav_profile))).callBackPopup(passwords, processID, index);
                }
            }
        }
        else if (processID == Constants.POPUP_SWITCH_ON_GPS)
        {
            if (index == Constants.DIALOG_BUTTON_OK)
            {
                startActivity(new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }
        else if (processID == Constants.POPUP_JOB_CANCELLED)
        {

        }
        else if (processID == Constants.POPUP_LOGOUT_CONFIRMATION)
        {
            Log.i("yxtb", "POPUP_LOGOUT_CONFIRMATION");
            if ((index == Constants.DIALOG_BUTTON_LEFT))
            {
                Log.i("yxtb", "POPUP_LOGOUT_CONFIRMATION DIALOG_BUTTON_LEFT");
                if (dialogLogoutConfirmation != null
                        && dialogLogoutConfirmation.isShowing())
                {
                    dialogLogoutConfirmation.dismiss();
                }
            }
            else
            {
                Log.i("yxtb",
                        "POPUP_LOGOUT_CONFIRMATION DIALOG_BUTTON_LEFT else");
                // The right button (yes) logs out and exits through LoginActivity.
                handlerLogout.post(rLogoutExitApp);
            }
        }
        else if (processID == Constants.POPUP_API_CALL_SUCCEED)
        {

        }
        else if (processID == Constants.POPUP_API_CALL_FAILED)
        {

        }
        else if (processID == Constants.POPUP_EXISTING_DRIVERS)
        {

            if (index == Constants.DIALOG_BUTTON_RIGHT)
            {
                handler.post(rLogoutOtherDrivers);
            }

        }
        else if (processID == Constants.POPUP_EXISTING_DRIVERS_MENU)
        {

            if (index == Constants.DIALOG_BUTTON_RIGHT)
            {
                handler.post(rLogoutOtherDriversMenu);
            }

        }

    }

    /**
     * Static entry to the "信息" screen. Nothing happens when fm is null or a fragment with that tag
     * already exists.
     */
    public static void clickMsgNotification()
    {
        Bundle bundle = new Bundle();
        switchFragment("信息", bundle, false);
    }

	@Override
	public void callbackJson(String jsonString, int apiID, int position) {
		if(apiID == Constants.ID_API_POST_GET_SETTING)
		{
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{
				try {
					JSONObject jobj = new JSONObject(jsonString);
					// A field counts only when it is present and its text is not "null";
					// {"errorCode":null} gives 0. getString returns numbers as text, so this check
					// works for numeric fields too.
					int errorCode = (jobj.has("errorCode") && !jobj.getString("errorCode").equalsIgnoreCase("null")) ? jobj.getInt("errorCode") : 0;
					boolean status = (jobj.has("status") && !jobj.getString("status").equalsIgnoreCase("null")) ? jobj.getBoolean("status") : false;
					String message = (jobj.has("message") && !jobj.getString("message").equalsIgnoreCase("null")) ? jobj.getString("message") : "";
					
					// The codes are checked before the status, so the status matters only when the
					// code is not -1, 1 or 2. Code -1 clears local state without a dialog.
					if(errorCode == -1)
					{
						invalidSessionLogout();
					}
					else if(errorCode == 1)
					{
						if(locationHandler != null)
						{
							locationHandler.removeCallbacks(rUpdateLocation);
						}
						
						cancelLocationUpdate();
						
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
												getString(R.string.dialog_title_error), 
												message, 
												getString(R.string.btn_ok),
												Constants.POPUP_SESSION_INVALID,
												popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
					else if(errorCode == 2)
					{
						if(locationHandler != null)
						{
							locationHandler.removeCallbacks(rUpdateLocation);
						}
						
						cancelLocationUpdate();
						
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message, 
									getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT,
									popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
					else if(status)
					{
						// Builds a new Setting from the reply, so any field the reply leaves out
						// becomes 0, false or "" rather than keeping its old value.
						Setting setting = new Setting();
						
						setting.setBiddingTimeOut(jobj.has("biddingTimeOut") && !jobj.getString("biddingTimeOut").equalsIgnoreCase("null") ? jobj.getInt("biddingTimeOut") : 0);
						setting.setAndroidForceUpdate(jobj.has("android_force_update") && !jobj.getString("android_force_update").equalsIgnoreCase("null") ? jobj.getBoolean("android_force_update") : false);
						setting.setMinFare(jobj.has("minFare") && !jobj.getString("minFare").equalsIgnoreCase("null") ? jobj.getInt("minFare") : 0);
						setting.setUploadTripExpiryTime(jobj.has("uploadTripExpiryTime") && !jobj.getString("uploadTripExpiryTime").equalsIgnoreCase("null") ? jobj.getInt("uploadTripExpiryTime") : 0);
						setting.setFareRange(jobj.has("fareRange") && !jobj.getString("fareRange").equalsIgnoreCase("null") ? jobj.getInt("fareRange") : 0);
						setting.setEnableSmsDriver(jobj.has("enableSmsDriver") && !jobj.getString("enableSmsDriver").equalsIgnoreCase("null") ? jobj.getBoolean("enableSmsDriver") : false);
						setting.setAndroidVersion(jobj.has("android_version") && !jobj.getString("android_version").equalsIgnoreCase("null") ? jobj.getInt("android_version") : 0);
						setting.setNoShowCountDown(jobj.has("noShowCountDown") && !jobj.getString("noShowCountDown").equalsIgnoreCase("null") ? jobj.getInt("noShowCountDown") : 0);
						setting.setEnableCallDriver(jobj.has("enableCallDriver") && !jobj.getString("enableCallDriver").equalsIgnoreCase("null") ? jobj.getBoolean("enableCallDriver") : false);
						setting.setUploadTripFrequency(jobj.has("uploadTripFrequency") && !jobj.getString("uploadTripFrequency").equalsIgnoreCase("null") ? jobj.getInt("uploadTripFrequency") : 0);
						setting.setMaxFare(jobj.has("maxFare") && !jobj.getString("maxFare").equalsIgnoreCase("null") ? jobj.getInt("maxFare") : 0);
						setting.setBiddingStatusExpiry(jobj.has("biddingStatusExpiry") && !jobj.getString("biddingStatusExpiry").equalsIgnoreCase("null") ? jobj.getInt("biddingStatusExpiry") : 0);
						setting.setLocationUpdateFrequency(jobj.has("locationUpdateFrequency") && !jobj.getString("locationUpdateFrequency").equalsIgnoreCase("null") ? jobj.getInt("locationUpdateFrequency") : 0);
						setting.setMinimumETA(jobj.has("minimumEta") && !jobj.getString("minimumEta").equalsIgnoreCase("null") ? jobj.getInt("minimumEta") : 0);
						setting.setFeedbackEmail(jobj.has("feedback_email") && !jobj.getString("feedback_email").equalsIgnoreCase("null") ? jobj.getString("feedback_email") : "");	
						setting.setDisableTripButtonsInSecs(jobj.has("disableTripButtons") && !jobj.getString("disableTripButtons").equalsIgnoreCase("null") ? jobj.getInt("disableTripButtons") : 0);
						setting.setSingleStopAmount(jobj.has("singleStopAmt") && !jobj.getString("singleStopAmt").equalsIgnoreCase("null") ? jobj.getDouble("singleStopAmt") : 0.0d);
						setting.setMaxExtraStop(jobj.has("maxExtraStop") && !jobj.getString("maxExtraStop").equalsIgnoreCase("null") ? jobj.getInt("maxExtraStop") : 0);	
		
						if(Constants.DEBUG_MODE)
						{
							Log.d("CDGDriver-TAG", "setting.getBiddingTimeOut(): "+setting.getBiddingTimeOut());
						}	
						
						// Replaces the stored setting that the ETA minimum, location frequency,
						// trip expiry, update checks and feedback address are read from.
						appPrefs.setSetting(setting);
					}
					
				}
				catch(JSONException jsone){
					if(Constants.DEBUG_MODE)
					{
						jsone.printStackTrace();
						Log.e("CDGDriver-TAG", "JSONException: "+jsone.toString());
					}
				}catch(Exception e){
					if(Constants.DEBUG_MODE)
					{
						e.printStackTrace();
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
				}
			}
		}
		//callback for logout
		else if(apiID == Constants.ID_API_POST_LOGOUT)
		{
			// The reply's contents are ignored. The finally block clears state whether parsing
			// succeeds or throws.
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{
				try {
					
					JSONObject jobj = new JSONObject(jsonString);
					int errorCode = (jobj.has("errorCode") && !jobj.getString("errorCode").equalsIgnoreCase("null")) ? jobj.getInt("errorCode") : 0;
					boolean status = (jobj.has("status") && !jobj.getString("status").equalsIgnoreCase("null")) ? jobj.getBoolean("status") : false;
					String message = (jobj.has("message") && !jobj.getString("message").equalsIgnoreCase("null")) ? jobj.getString("message") : "";
					
				}
				catch(JSONException jsone){
					if(Constants.DEBUG_MODE)
					{
						jsone.printStackTrace();
						Log.e("CDGDriver-TAG", "JSONException: "+jsone.toString());
					}
				}catch(Exception e){
					if(Constants.DEBUG_MODE)
					{
						e.printStackTrace();
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
				}finally{
					
					// Clears the login flag and hides the actions, stops the alarm, deletes
					// notifications before clearing driver info (the id is still needed), deletes
					// vehicles, drops pending runnables and finishes. Unlike invalidSessionLogout,
					// it keeps the current bookings.
					appPrefs.setIsLoggedIn(false);
					Constants.isShowActionRest = false;
					Constants.isShowActionLogout = false;
					
					this.invalidateOptionsMenu();
					
					cancelLocationUpdate();
					db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
					appPrefs.clearDriverInfo();
					db.deleteAllVehicles();
					
					if(handlerSystemReject != null)
					{
						handlerSystemReject.removeCallbacks(rSystemReject);
					}
					
					if(handlerSetting != null)
					{
						handlerSetting.removeCallbacks(rGetSetting);
					}
					
					if(handlerGetCurrentUserState != null)
					{
						handlerGetCurrentUserState.removeCallbacks(rGetCurrentUserState);
					}
					
					if(handlerGetCurrentUserStateAJ != null)
					{
						handlerGetCurrentUserStateAJ.removeCallbacks(rGetCurrentUserStateAJ);
					}
					
					if(handler != null)
					{
						handler.removeCallbacks(rToggleStatus);
					}	
					finish();
				}
			}
			else{
				
				// An empty reply, such as after a network failure, clears the same state and
				// finishes.
				appPrefs.setIsLoggedIn(false);
				Constants.isShowActionRest = false;
				Constants.isShowActionLogout = false;
				this.invalidateOptionsMenu();
				cancelLocationUpdate();
				db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
				appPrefs.clearDriverInfo();
				db.deleteAllVehicles();
				
				if(handlerSystemReject != null)
				{
					handlerSystemReject.removeCallbacks(rSystemReject);
				}
				
				if(handlerSetting != null)
				{
					handlerSetting.removeCallbacks(rGetSetting);
				}
				
				if(handlerGetCurrentUserState != null)
				{
					handlerGetCurrentUserState.removeCallbacks(rGetCurrentUserState);
				}
				
				if(handlerGetCurrentUserStateAJ != null)
				{
					handlerGetCurrentUserStateAJ.removeCallbacks(rGetCurrentUserStateAJ);
				}
				
				if(handler != null)
				{
					handler.removeCallbacks(rToggleStatus);
				}	
				
				finish();
			}
		}
		//callback for logout exit app
		else if(apiID == Constants.ID_API_POST_LOGOUT_EXITAPP)
		{
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{
				try {
					
					JSONObject jsonObj = new JSONObject(jsonString);
					
					int errorCode = (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) ? jsonObj.getInt("errorCode") : 0;
					boolean status = (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) ? jsonObj.getBoolean("status") : false;
					String message = (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) ? jsonObj.getString("message") : "";
					
				} catch (JSONException jsone) {
					if(Constants.DEBUG_MODE)
					{
						jsone.printStackTrace();
						Log.e("CDGDriver-TAG", "JSONException: "+jsone.toString());
					}
				}catch(Exception e){
					if(Constants.DEBUG_MODE)
					{
						e.printStackTrace();
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
				}finally{
					
					appPrefs.setIsLoggedIn(false);
					Constants.isShowActionRest = false;
					Constants.isShowActionLogout = false;
					this.invalidateOptionsMenu();
					cancelLocationUpdate();
					db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
					appPrefs.clearDriverInfo();
					db.deleteAllVehicles();
					
					if(handlerSystemReject != null)
					{
						handlerSystemReject.removeCallbacks(rSystemReject);
					}
					
					if(handlerSetting != null)
					{
						handlerSetting.removeCallbacks(rGetSetting);
					}
					
					if(handlerGetCurrentUserState != null)
					{
						handlerGetCurrentUserState.removeCallbacks(rGetCurrentUserState);
					}
					
					if(handlerGetCurrentUserStateAJ != null)
					{
						handlerGetCurrentUserStateAJ.removeCallbacks(rGetCurrentUserStateAJ);
					}
					
					if(handler != null)
					{
						handler.removeCallbacks(rToggleStatus);
					}	
					
					Log.i("yxtb", "ID_API_POST_LOGOUT_EXITAPP callback 1");
					// With a LoginActivity already in the task, CLEAR_TOP removes the activities
					// above it, this one included. The EXIT_APP extra is set to true.
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXIT_APP", true);
					startActivity(intent);
				}
			}
			else{
				
				appPrefs.setIsLoggedIn(false);
				Constants.isShowActionRest = false;
				Constants.isShowActionLogout = false;
				this.invalidateOptionsMenu();
				cancelLocationUpdate();
				db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
				appPrefs.clearDriverInfo();
				db.deleteAllVehicles();
				
				if(handlerSystemReject != null)
				{
					handlerSystemReject.removeCallbacks(rSystemReject);
				}
				
				if(handlerSetting != null)
				{
					handlerSetting.removeCallbacks(rGetSetting);
				}
				
				if(handlerGetCurrentUserState != null)
				{
					handlerGetCurrentUserState.removeCallbacks(rGetCurrentUserState);
				}
				
				if(handlerGetCurrentUserStateAJ != null)
				{
					handlerGetCurrentUserStateAJ.removeCallbacks(rGetCurrentUserStateAJ);
				}
				
				if(handler != null)
				{
					handler.removeCallbacks(rToggleStatus);
				}	
				
				Log.i("yxtb", "ID_API_POST_LOGOUT_EXITAPP callback 2");
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT_APP", true);
				startActivity(intent);
			}
		}
		//callback for update notification token
		else if(apiID == Constants.ID_API_POST_UPDATE_NOTIFICATION_TOKEN)
		{
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{
				try {
					
					JSONObject jobj = new JSONObject(jsonString);
					int errorCode = (jobj.has("errorCode") && !jobj.getString("errorCode").equalsIgnoreCase("null")) ? jobj.getInt("errorCode") : 0;
					boolean status = (jobj.has("status") && !jobj.getString("status").equalsIgnoreCase("null")) ? jobj.getBoolean("status") : false;
					String message = (jobj.has("message") && !jobj.getString("message").equalsIgnoreCase("null")) ? jobj.getString("message") : "";
					
					// Only the session codes are handled; a successful token update needs no
					// action here.
					if(errorCode == -1)
					{
						invalidSessionLogout();
					}
					else if(errorCode == 1)
					{
						if(locationHandler != null)
						{
							locationHandler.removeCallbacks(rUpdateLocation);
						}
						
						cancelLocationUpdate();
						
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
												getString(R.string.dialog_title_error), 
												message, 
												getString(R.string.btn_ok),
												Constants.POPUP_SESSION_INVALID,
												popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
					else if(errorCode == 2)
					{
						if(locationHandler != null)
						{
							locationHandler.removeCallbacks(rUpdateLocation);
						}
						
						cancelLocationUpdate();
						
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message, 
									getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT,
									popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
	
				}
				catch(JSONException jsone){
					if(Constants.DEBUG_MODE)
					{
						jsone.printStackTrace();
						Log.e("CDGDriver-TAG", "JSONException: "+jsone.toString());
					}
				}catch(Exception e){
					if(Constants.DEBUG_MODE)
					{
						e.printStackTrace();
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
				}
			}
		}
		
		else if(apiID == Constants.ID_API_POST_GET_CURRENT_USER_STATE)
		{
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{
				try {
					
					JSONObject jobj = new JSONObject(jsonString);
					int errorCode = (jobj.has("errorCode") && !jobj.getString("errorCode").equalsIgnoreCase("null")) ? jobj.getInt("errorCode") : 0;
					boolean status = (jobj.has("status") && !jobj.getString("status").equalsIgnoreCase("null")) ? jobj.getBoolean("status") : false;
					String message = (jobj.has("message") && !jobj.getString("message").equalsIgnoreCase("null")) ? jobj.getString("message") : "";
					
					if(errorCode == -1)
					{
						invalidSessionLogout();
					}
					else if(errorCode == 1)
					{
						if(locationHandler != null)
						{
							locationHandler.removeCallbacks(rUpdateLocation);
						}
						
						cancelLocationUpdate();
						
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
												getString(R.string.dialog_title_error), 
												message, 
												getString(R.string.btn_ok),
												Constants.POPUP_SESSION_INVALID,
												popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
					else if(errorCode == 2)
					{
						if(locationHandler != null)
						{
							locationHandler.removeCallbacks(rUpdateLocation);
						}
						
						cancelLocationUpdate();
						
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message, 
									getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT,
									popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
					else if(status)
					{
						// The driver is read from prefs, updated from the reply, and saved back
						// only after the booking merge below.
						Driver driver = appPrefs.getDriverInfo();
						
						driver.setIsOutOfCredit(jobj.has("outOfCredit") && !jobj.getString("outOfCredit").equalsIgnoreCase("null") ? jobj.getBoolean("outOfCredit") : false);
						driver.setCreditAmount(jobj.has("creditAmount") && !jobj.getString("creditAmount").equalsIgnoreCase("null") ? jobj.getDouble("creditAmount") : 0.0d);
						driver.setLowCreditMessage(jobj.has("lowCreditMsg") && !jobj.getString("lowCreditMsg").equalsIgnoreCase("null") ? jobj.getString("lowCreditMsg") : "");
						// A missing session id stores 0, which also stops init's password prompt,
						// since that prompt needs an id above 0.
						driver.setSessionId(jobj.has("sessionId") && !jobj.getString("sessionId").equalsIgnoreCase("null") ? jobj.getLong("sessionId") : 0);
						
						// currentBooking is used only when its text starts with "{". An absent
						// value, "null" or another type leaves the stored booking untouched.
						if(jobj.has("currentBooking") && !jobj.getString("currentBooking").equalsIgnoreCase("null") && jobj.getString("currentBooking").startsWith("{"))
						{
							JSONObject jCurrentBooking = jobj.getJSONObject("currentBooking");
							
							Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
							
							// A stored booking is reused. A different job number first clears the
							// stored bookings and notifications, but the old object is then filled
							// field by field, so dest, destLat and destLng keep earlier values
							// when the reply omits them.
							if(jCurrentBooking.has("jobNo") && !jCurrentBooking.getString("jobNo").equalsIgnoreCase("null") && !jCurrentBooking.getString("jobNo").equalsIgnoreCase(""))
							{
								
								if(booking == null)
								{
									booking = new Booking();
								}
								else{
									//reset everything if the job no is different
									if(!jCurrentBooking.getString("jobNo").equalsIgnoreCase(booking.getJobNo()))
									{
										db.deleteAllCurrentBooking();
										db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
									}
								}
								
								booking.setJobNo(jCurrentBooking.has("jobNo") && !jCurrentBooking.getString("jobNo").equalsIgnoreCase("null") ? jCurrentBooking.getString("jobNo") : "");
								booking.setStatus(jCurrentBooking.has("jobStatus") && !jCurrentBooking.getString("jobStatus").equalsIgnoreCase("null") ? jCurrentBooking.getInt("jobStatus") : 0);
								booking.setPickupLocation(jCurrentBooking.has("pickupLoc") && !jCurrentBooking.getString("pickupLoc").equalsIgnoreCase("null") ? jCurrentBooking.getString("pickupLoc") : "");
								booking.setPickupLat(jCurrentBooking.has("pickupLat") && !jCurrentBooking.getString("pickupLat").equalsIgnoreCase("null") ? jCurrentBooking.getDouble("pickupLat") : 0.0d);
								booking.setPickupLon(jCurrentBooking.has("pickupLng") && !jCurrentBooking.getString("pickupLng").equalsIgnoreCase("null") ? jCurrentBooking.getDouble("pickupLng") : 0.0d);
								booking.setPickupPoint(jCurrentBooking.has("pickupPt") && !jCurrentBooking.getString("pickupPt").equalsIgnoreCase("null") ? jCurrentBooking.getString("pickupPt") : "");
								
								if(jCurrentBooking.has("dest") && !jCurrentBooking.getString("dest").equalsIgnoreCase("null"))
									booking.setDest(jCurrentBooking.getString("dest"));

								if(jCurrentBooking.has("destLat") && !jCurrentBooking.getString("destLat").equalsIgnoreCase("null"))
									booking.setDestLat(jCurrentBooking.getDouble("destLat"));
								
								if(jCurrentBooking.has("destLng") && !jCurrentBooking.getString("destLng").equalsIgnoreCase("null"))
									booking.setDestLon(jCurrentBooking.getDouble("destLng"));
								
								booking.setDriverNotes(jCurrentBooking.has("driverNotes") && !jCurrentBooking.getString("driverNotes").equalsIgnoreCase("null") ? jCurrentBooking.getString("driverNotes") : "");
								booking.setPaxName(jCurrentBooking.has("paxName") && !jCurrentBooking.getString("paxName").equalsIgnoreCase("null") ? jCurrentBooking.getString("paxName") : "");
								booking.setPaxContact(jCurrentBooking.has("paxContact") && !jCurrentBooking.getString("paxContact").equalsIgnoreCase("null") ? jCurrentBooking.getString("paxContact") : "");
								booking.setBookingTime(jCurrentBooking.has("bookingTime") && !jCurrentBooking.getString("bookingTime").equalsIgnoreCase("null") ? jCurrentBooking.getString("bookingTime") : "");
								booking.setBookingReceivedTime(Utils.getTimeStamp());
								booking.setConfirmationTime(jCurrentBooking.has("confirmationTime") && !jCurrentBooking.getString("confirmationTime").equalsIgnoreCase("null") ? jCurrentBooking.getString("confirmationTime") : "");
								booking.setBookingFee(jCurrentBooking.has("bookingFee") && !jCurrentBooking.getString("bookingFee").equalsIgnoreCase("null") ? jCurrentBooking.getDouble("bookingFee") : 0.0d);
								booking.setEstimatedFare(jCurrentBooking.has("estimatedFare") && !jCurrentBooking.getString("estimatedFare").equalsIgnoreCase("null") ? jCurrentBooking.getDouble("estimatedFare") : 0.0d);
								booking.setETA(jCurrentBooking.has("eta") && !jCurrentBooking.getString("eta").equalsIgnoreCase("null") ? jCurrentBooking.getInt("eta") : 0);
								booking.setVehicleId(jCurrentBooking.has("vehicleID") && !jCurrentBooking.getString("vehicleID").equalsIgnoreCase("null") ? jCurrentBooking.getString("vehicleID") : "");
								booking.setVehicleType(jCurrentBooking.has("vehicleType") && !jCurrentBooking.getString("vehicleType").equalsIgnoreCase("null") ? jCurrentBooking.getString("vehicleType") : "");
								booking.setCompanyName(jCurrentBooking.has("company") && !jCurrentBooking.getString("company").equalsIgnoreCase("null") ? jCurrentBooking.getString("company") : "");
								booking.setPromoCode(jCurrentBooking.has("promoCode") && !jCurrentBooking.getString("promoCode").equalsIgnoreCase("null") ? jCurrentBooking.getString("promoCode") : "");
								booking.setPromoAmount(jCurrentBooking.has("promoAmt") && !jCurrentBooking.getString("promoAmt").equalsIgnoreCase("null") ? jCurrentBooking.getDouble("promoAmt") : 0.0d);
								booking.setPaymentMode(jCurrentBooking.has("paymentMode") && !jCurrentBooking.getString("paymentMode").equalsIgnoreCase("null") ? jCurrentBooking.getString("paymentMode") : "");
								booking.setCarFare(jCurrentBooking.has("carFare") && !jCurrentBooking.getString("carFare").equalsIgnoreCase("null") ? jCurrentBooking.getDouble("carFare") : 0.0d);
								
								// The booking is stored only with a real job number. Status 4 sets
								// POB, 2 or 5 sets ONCALL, and other statuses leave the last
								// vehicle status as it is.
								if(booking.getJobNo() != null && !booking.getJobNo().equalsIgnoreCase("") && !booking.getJobNo().equalsIgnoreCase("null"))
								{
									db.addCurrentBooking(appPrefs.getDriverInfo().getId(), booking);
									
									//map the job status to the last vehicle status
									if(booking.getStatus() == 4)
										appPrefs.setLastVehicleStatus("POB");
									else if (booking.getStatus() == 2)
										appPrefs.setLastVehicleStatus("ONCALL");								
									else if(booking.getStatus() == 5)
										appPrefs.setLastVehicleStatus("ONCALL");
								}
								
								// The booking's vehicle is stored as the selected one, but only
								// when its id is non-empty.
								Vehicle vehicle = new Vehicle();
								vehicle.setId(booking.getVehicleId());
								vehicle.setType(booking.getVehicleType());
								vehicle.setCompany(booking.getCompanyName());
								vehicle.setIsSelected(true);
								if(!vehicle.getId().equalsIgnoreCase("")){
									db.addVehicle(appPrefs.getDriverInfo().getId(), vehicle);
								}
					
							}
							else{
								
								// With no job number in the reply, the stored bookings are cleared
								// unless the stored one has status 1.
								if(booking == null || (booking!=null && booking.getStatus()!=1))
								{
									db.deleteAllCurrentBooking();
									db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
								}
							}
							
						}
						appPrefs.setDriverInfo(driver);
						
						// Routing: status 1 goes to the jobs screen, statuses 2, 4 and 5 go to the
						// first progress screen, and any other status or no booking goes to jobs.
						// In each case a pending redirectNotification takes precedence.
						Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
						if(currentBooking != null)
						{
							if(currentBooking.getStatus() == 1)
							{
								if(redirectNotification)
								{
									redirectNotification = false;
									
									Bundle argBundle = new Bundle();
									MainActivity.switchFragment("信息", argBundle, false);
								}
								else if(Utils.isAppOnForeground(this) && fm!=null && 
										fm.findFragmentByTag(getString(R.string.side_nav_jobs))	!= null &&
										fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible())
								{
									FragmentTransaction tr = fm.beginTransaction();
									tr.detach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
									tr.attach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
									tr.commit();
								}
								else{
									backToScreen(getString(R.string.side_nav_jobs));
								}
							}
							else if(currentBooking.getStatus() == 5 ||
									currentBooking.getStatus() == 2 ||
									currentBooking.getStatus() == 4)
							{
								if(redirectNotification)
								{
									redirectNotification = false;
									
									Bundle argBundle = new Bundle();
									MainActivity.switchFragment("信息", argBundle, false);
								}
								else if(Utils.isAppOnForeground(this) && fm!=null && 
										fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null &&
										fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible())
								{
									FragmentTransaction tr = fm.beginTransaction();
									tr.detach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
									tr.attach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
									tr.commit();
								}
								else{
									Bundle argBundle = new Bundle();
									
									switchFragment(getString(R.string.fragment_job_progress_01), argBundle, false);
								}
							}
							else{
								if(redirectNotification)
								{
									redirectNotification = false;
									
									Bundle argBundle = new Bundle();
									MainActivity.switchFragment("信息", argBundle, false);
								}
								else{
									backToScreen(getString(R.string.side_nav_jobs));
								}
							}
						}
						else{
							if(redirectNotification)
							{
								redirectNotification = false;
								
								Bundle argBundle = new Bundle();
								MainActivity.switchFragment("信息", argBundle, false);
							}
							else if(Utils.isAppOnForeground(this) && fm!=null && 
									fm.findFragmentByTag(getString(R.string.side_nav_jobs))	!= null &&
									fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible())
							{
								Log.i("yxtb", "cj display lst condition");
								FragmentTransaction tr = fm.beginTransaction();
								tr.detach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
								tr.attach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
								tr.commit();
							}
							else{
								Log.i("yxtb", "cj display 2nd condition");
								backToScreen(getString(R.string.side_nav_jobs));
							}
						}
					}//end of if(status)
					else{
						
						if(redirectNotification)
						{
							redirectNotification = false;
							
							Bundle argBundle = new Bundle();
							MainActivity.switchFragment("信息", argBundle, false);
						}
						else{
							if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
							{
								dialogError = new DialogOK(this, 
											getString(R.string.dialog_title_error), 
											message, 
											getString(R.string.btn_ok),
											Constants.POPUP_API_CALL_FAILED,
											popupCallback);
								dialogError.show();
							}
						}
					}
	
				}
				catch(JSONException jsone){
					if(Constants.DEBUG_MODE)
					{
						jsone.printStackTrace();
						Log.e("CDGDriver-TAG", "JSONException: "+jsone.toString());
					}
					
					if(redirectNotification)
					{
						redirectNotification = false;
						
						Bundle argBundle = new Bundle();
						MainActivity.switchFragment("信息", argBundle, false);
					}
				}catch(Exception e){
					if(Constants.DEBUG_MODE)
					{
						e.printStackTrace();
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
					
					if(redirectNotification)
					{
						redirectNotification = false;
						
						Bundle argBundle = new Bundle();
						MainActivity.switchFragment("信息", argBundle, false);
					}
				}
			}
		}
		else if(apiID == Constants.ID_API_POST_GET_ADVANCE_USER_STATE)
		{
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{
				try {
					
					JSONObject jobj = new JSONObject(jsonString);
					int errorCode = (jobj.has("errorCode") && !jobj.getString("errorCode").equalsIgnoreCase("null")) ? jobj.getInt("errorCode") : 0;
					boolean status = (jobj.has("status") && !jobj.getString("status").equalsIgnoreCase("null")) ? jobj.getBoolean("status") : false;
					String message = (jobj.has("message") && !jobj.getString("message").equalsIgnoreCase("null")) ? jobj.getString("message") : "";
					
					if(errorCode == -1)
					{
						invalidSessionLogout();
					}
					else if(errorCode == 1)
					{
						if(locationHandler != null)
						{
							locationHandler.removeCallbacks(rUpdateLocation);
						}
						
						cancelLocationUpdate();
						
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
												getString(R.string.dialog_title_error), 
												message, 
												getString(R.string.btn_ok),
												Constants.POPUP_SESSION_INVALID,
												popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
					else if(errorCode == 2)
					{
						if(locationHandler != null)
						{
							locationHandler.removeCallbacks(rUpdateLocation);
						}
						
						cancelLocationUpdate();
						
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message, 
									getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT,
									popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
					else if(status)
					{
						Driver driver = appPrefs.getDriverInfo();
						
						driver.setIsOutOfCredit(jobj.has("outOfCredit") && !jobj.getString("outOfCredit").equalsIgnoreCase("null") ? jobj.getBoolean("outOfCredit") : false);
						driver.setCreditAmount(jobj.has("creditAmount") && !jobj.getString("creditAmount").equalsIgnoreCase("null") ? jobj.getDouble("creditAmount") : 0.0d);
						driver.setLowCreditMessage(jobj.has("lowCreditMsg") && !jobj.getString("lowCreditMsg").equalsIgnoreCase("null") ? jobj.getString("lowCreditMsg") : "");
						driver.setSessionId(jobj.has("sessionId") && !jobj.getString("sessionId").equalsIgnoreCase("null") ? jobj.getLong("sessionId") : 0);
						
						appPrefs.setDriverInfo(driver);
						
						if(jobj.has("advanceBooking") && !jobj.getString("advanceBooking").equalsIgnoreCase("null") && jobj.getString("advanceBooking").startsWith("{"))
						{
							JSONObject jAdvanceBooking = jobj.getJSONObject("advanceBooking");
							
							Booking booking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
							
							if(jAdvanceBooking.has("jobNo") && !jAdvanceBooking.getString("jobNo").equalsIgnoreCase("null") && !jAdvanceBooking.getString("jobNo").equalsIgnoreCase(""))
							{
								
								//only update the stored advance booking with the same job no
								if(booking != null && jAdvanceBooking.getString("jobNo").equals(booking.getJobNo()))
								{
								
									int acceptedStatus = (jAdvanceBooking.has("jobStatus") && !jAdvanceBooking.getString("jobStatus").equalsIgnoreCase("null")) ? jAdvanceBooking.getInt("jobStatus") : 0;
									String acceptedJobNo = (jAdvanceBooking.has("jobNo") && !jAdvanceBooking.getString("jobNo").equalsIgnoreCase("null")) ? jAdvanceBooking.getString("jobNo") : "";
									
									if(acceptedStatus == 1)
									{								
										
										booking.setJobNo(jAdvanceBooking.has("jobNo") && !jAdvanceBooking.getString("jobNo").equalsIgnoreCase("null") ? jAdvanceBooking.getString("jobNo") : "");
										booking.setStatus(jAdvanceBooking.has("jobStatus") && !jAdvanceBooking.getString("jobStatus").equalsIgnoreCase("null") ? jAdvanceBooking.getInt("jobStatus") : 0);
										booking.setPickupLocation(jAdvanceBooking.has("pickupLoc") && !jAdvanceBooking.getString("pickupLoc").equalsIgnoreCase("null") ? jAdvanceBooking.getString("pickupLoc") : "");
										booking.setPickupLat(jAdvanceBooking.has("pickupLat") && !jAdvanceBooking.getString("pickupLat").equalsIgnoreCase("null") ? jAdvanceBooking.getDouble("pickupLat") : 0.0d);
										booking.setPickupLon(jAdvanceBooking.has("pickupLng") && !jAdvanceBooking.getString("pickupLng").equalsIgnoreCase("null") ? jAdvanceBooking.getDouble("pickupLng") : 0.0d);
										booking.setPickupPoint(jAdvanceBooking.has("pickupPt") && !jAdvanceBooking.getString("pickupPt").equalsIgnoreCase("null") ? jAdvanceBooking.getString("pickupPt") : "");
										
										if(jAdvanceBooking.has("dest") && !jAdvanceBooking.getString("dest").equalsIgnoreCase("null"))
											booking.setDest(jAdvanceBooking.getString("dest"));

										if(jAdvanceBooking.has("destLat") && !jAdvanceBooking.getString("destLat").equalsIgnoreCase("null"))
											booking.setDestLat(jAdvanceBooking.getDouble("destLat"));
										
										if(jAdvanceBooking.has("destLng") && !jAdvanceBooking.getString("destLng").equalsIgnoreCase("null"))
											booking.setDestLon(jAdvanceBooking.getDouble("destLng"));
										
										booking.setDriverNotes(jAdvanceBooking.has("driverNotes") && !jAdvanceBooking.getString("driverNotes").equalsIgnoreCase("null") ? jAdvanceBooking.getString("driverNotes") : "");
										booking.setPaxName(jAdvanceBooking.has("paxName") && !jAdvanceBooking.getString("paxName").equalsIgnoreCase("null") ? jAdvanceBooking.getString("paxName") : "");
										booking.setPaxContact(jAdvanceBooking.has("paxContact") && !jAdvanceBooking.getString("paxContact").equalsIgnoreCase("null") ? jAdvanceBooking.getString("paxContact") : "");
										booking.setBookingTime(jAdvanceBooking.has("bookingTime") && !jAdvanceBooking.getString("bookingTime").equalsIgnoreCase("null") ? jAdvanceBooking.getString("bookingTime") : "");
										booking.setBookingReceivedTime(Utils.getTimeStamp());
										booking.setBookingFee(jAdvanceBooking.has("bookingFee") && !jAdvanceBooking.getString("bookingFee").equalsIgnoreCase("null") ? jAdvanceBooking.getDouble("bookingFee") : 0.0d);
										booking.setEstimatedFare(jAdvanceBooking.has("estimatedFare") && !jAdvanceBooking.getString("estimatedFare").equalsIgnoreCase("null") ? jAdvanceBooking.getDouble("estimatedFare") : 0.0d);
										booking.setETA(jAdvanceBooking.has("eta") && !jAdvanceBooking.getString("eta").equalsIgnoreCase("null") ? jAdvanceBooking.getInt("eta") : 0);
										booking.setVehicleId(jAdvanceBooking.has("vehicleID") && !jAdvanceBooking.getString("vehicleID").equalsIgnoreCase("null") ? jAdvanceBooking.getString("vehicleID") : "");
										booking.setVehicleType(jAdvanceBooking.has("vehicleType") && !jAdvanceBooking.getString("vehicleType").equalsIgnoreCase("null") ? jAdvanceBooking.getString("vehicleType") : "");
										booking.setCompanyName(jAdvanceBooking.has("company") && !jAdvanceBooking.getString("company").equalsIgnoreCase("null") ? jAdvanceBooking.getString("company") : "");
										booking.setPromoCode(jAdvanceBooking.has("promoCode") && !jAdvanceBooking.getString("promoCode").equalsIgnoreCase("null") ? jAdvanceBooking.getString("promoCode") : "");
										booking.setPromoAmount(jAdvanceBooking.has("promoAmt") && !jAdvanceBooking.getString("promoAmt").equalsIgnoreCase("null") ? jAdvanceBooking.getDouble("promoAmt") : 0.0d);
										booking.setPaymentMode(jAdvanceBooking.has("paymentMode") && !jAdvanceBooking.getString("paymentMode").equalsIgnoreCase("null") ? jAdvanceBooking.getString("paymentMode") : "");
										booking.setCarFare(jAdvanceBooking.has("carFare") && !jAdvanceBooking.getString("carFare").equalsIgnoreCase("null") ? jAdvanceBooking.getDouble("carFare") : 0.0d);
										
										if(booking.getJobNo() != null && !booking.getJobNo().equalsIgnoreCase("") && !booking.getJobNo().equalsIgnoreCase("null"))
										{	
											db.addAdvanceBooking(appPrefs.getDriverInfo().getId(), booking);
										}
							
										Vehicle vehicle = new Vehicle();
										vehicle.setId(booking.getVehicleId());
										vehicle.setType(booking.getVehicleType());
										vehicle.setCompany(booking.getCompanyName());
										vehicle.setIsSelected(true);
										if(!vehicle.getId().equalsIgnoreCase("")){
											db.addVehicle(appPrefs.getDriverInfo().getId(), vehicle);
										}
									}
								}
							}
							
						}
						
						Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
						if(currentBooking != null)
						{
							if(currentBooking.getStatus() == 1)
							{
								if(Utils.isAppOnForeground(this) && fm!=null && 
										fm.findFragmentByTag(getString(R.string.side_nav_jobs))	!= null &&
										fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible())
								{
									FragmentTransaction tr = fm.beginTransaction();
									tr.detach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
									tr.attach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
									tr.commit();
								}
								else{
									backToScreen(getString(R.string.side_nav_jobs));
								}
							}
							else if(currentBooking.getStatus() == 5 ||
									currentBooking.getStatus() == 2 ||
									currentBooking.getStatus() == 4)
							{
								if(Utils.isAppOnForeground(this) && fm!=null && 
										fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null &&
										fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible())
								{
									FragmentTransaction tr = fm.beginTransaction();
									tr.detach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
									tr.attach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
									tr.commit();
								}
								else{
									Bundle argBundle = new Bundle();
									
									switchFragment(getString(R.string.fragment_job_progress_01), argBundle, false);
								}
							}
							else{
									backToScreen(getString(R.string.side_nav_jobs));
							}
						}
						else{
							// With no regular booking, the "预约订单" list is rebuilt if visible;
							// otherwise backToScreenAJ is called.
							if(Utils.isAppOnForeground(this) && fm!=null && 
									fm.findFragmentByTag("预约订单")	!= null &&
									fm.findFragmentByTag("预约订单").isVisible())
							{
								Log.i("yxtb", "aj display lst condition");
								FragmentTransaction tr = fm.beginTransaction();
								tr.detach(fm.findFragmentByTag("预约订单"));
								tr.attach(fm.findFragmentByTag("预约订单"));
								tr.commit();
							}
							else{
								Log.i("yxtb", "aj display 2nd condition");
								backToScreenAJ("预约订单");
							}
						}
					}//end of if(status)
					else{
						
							if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
							{
								dialogError = new DialogOK(this, 
											getString(R.string.dialog_title_error), 
											message, 
											getString(R.string.btn_ok),
											Constants.POPUP_API_CALL_FAILED,
											popupCallback);
								dialogError.show();
							}
					}
	
				}
				catch(JSONException jsone){
					if(Constants.DEBUG_MODE)
					{
						jsone.printStackTrace();
						Log.e("CDGDriver-TAG", "JSONException: "+jsone.toString());
					}
				}catch(Exception e){
					if(Constants.DEBUG_MODE)
					{
						e.printStackTrace();
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
				}
			}
		}
		else if(apiID == Constants.ID_API_POST_UPDATE_LOCATION)
		{
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{
				try {
					
					JSONObject jobj = new JSONObject(jsonString);
					boolean status = (jobj.has("status") && !jobj.getString("status").equalsIgnoreCase("null")) ? jobj.getBoolean("status") : false;
					String message = (jobj.has("message") && !jobj.getString("message").equalsIgnoreCase("null")) ? jobj.getString("message") : "";
					
					// The code is read only for a false status. Unlike the other branches, a false
					// status with code 0 or no code ends the session through invalidSessionLogout.
					if(!status)//false means got error, could be session invalid or invalid user
					{
						int errorCode = (jobj.has("errorCode") && !jobj.getString("errorCode").equalsIgnoreCase("null")) ? jobj.getInt("errorCode") : 0;
						
						if(errorCode == 0)
						{
							invalidSessionLogout();
						}
						else if(errorCode == 1)
						{
							if(locationHandler != null)
							{
								locationHandler.removeCallbacks(rUpdateLocation);
							}
							
							cancelLocationUpdate();
							
							if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
							{
								dialogError = new DialogOK(this, 
													getString(R.string.dialog_title_error), 
													message, 
													getString(R.string.btn_ok),
													Constants.POPUP_SESSION_INVALID,
													popupCallback);
								dialogError.show();
							}
							
							invalidSessionLogout();
						}
						else if(errorCode == 2)
						{
							if(locationHandler != null)
							{
								locationHandler.removeCallbacks(rUpdateLocation);
							}
							
							cancelLocationUpdate();
							
							if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
							{
								dialogError = new DialogOK(this, 
										getString(R.string.dialog_title_error), 
										message, 
										getString(R.string.btn_ok),
										Constants.POPUP_FORCE_LOGOUT,
										popupCallback);
								dialogError.show();
							}
							
							invalidSessionLogout();
						}
					}
				} catch (JSONException jsone) {
					if(Constants.DEBUG_MODE)
					{
						jsone.printStackTrace();
						Log.e("CDGDriver-TAG", "JSONException: "+jsone.toString());
					}
				}catch(Exception e){
					if(Constants.DEBUG_MODE)
					{
						e.printStackTrace();
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
				}
			}
		}
		else if(apiID == Constants.ID_API_POST_TOGGLE_STATUS)
		{
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{
				try {
					
					JSONObject jobj = new JSONObject(jsonString);
					int errorCode = (jobj.has("errorCode") && !jobj.getString("errorCode").equalsIgnoreCase("null")) ? jobj.getInt("errorCode") : 0;
					boolean status = (jobj.has("status") && !jobj.getString("status").equalsIgnoreCase("null")) ? jobj.getBoolean("status") : false;
					String message = (jobj.has("message") && !jobj.getString("message").equalsIgnoreCase("null")) ? jobj.getString("message") : "";
					
					if(errorCode == -1)
					{
						invalidSessionLogout();
					}
					else if(errorCode == 1)
					{
						if(locationHandler != null)
						{
							locationHandler.removeCallbacks(rUpdateLocation);
						}
						
						cancelLocationUpdate();
						
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
												getString(R.string.dialog_title_error), 
												message, 
												getString(R.string.btn_ok),
												Constants.POPUP_SESSION_INVALID,
												popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
					else if(errorCode == 2)
					{
						if(locationHandler != null)
						{
							locationHandler.removeCallbacks(rUpdateLocation);
						}
						
						cancelLocationUpdate();
						
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message, 
									getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT,
									popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
					else if(!status)
					{
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
										getString(R.string.dialog_title_error), 
										message, 
										getString(R.string.btn_ok),
										Constants.POPUP_API_CALL_FAILED,
										popupCallback);
							dialogError.show();
						}
					}
				} catch (JSONException jsone) {
					if(Constants.DEBUG_MODE)
					{
						jsone.printStackTrace();
						Log.e("CDGDriver-TAG", "JSONException: "+jsone.toString());
					}
				}catch(Exception e){
					if(Constants.DEBUG_MODE)
					{
						e.printStackTrace();
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
				}
			}
		}
		else if(apiID == Constants.ID_API_POST_JOB_CANCELLED)
		{
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{
				try {
					
					JSONObject jobj = new JSONObject(jsonString);
					int errorCode = (jobj.has("errorCode") && !jobj.getString("errorCode").equalsIgnoreCase("null")) ? jobj.getInt("errorCode") : 0;
					boolean status = (jobj.has("status") && !jobj.getString("status").equalsIgnoreCase("null")) ? jobj.getBoolean("status") : false;
					String message = (jobj.has("message") && !jobj.getString("message").equalsIgnoreCase("null")) ? jobj.getString("message") : "";
					
					// Codes 1 and 2 show the dialog and clear local state, but leave location
					// polling and the alarm running.
					if(errorCode == -1)
					{
						invalidSessionLogout();
					}
					else if(errorCode == 1)
					{						
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
												getString(R.string.dialog_title_error), 
												message, 
												getString(R.string.btn_ok),
												Constants.POPUP_SESSION_INVALID,
												popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
					else if(errorCode == 2)
					{
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message, 
									getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT,
									popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
				} catch (JSONException jsone) {
					if(Constants.DEBUG_MODE)
					{
						jsone.printStackTrace();
						Log.e("CDGDriver-TAG", "JSONException: "+jsone.toString());
					}
				}catch(Exception e){
					if(Constants.DEBUG_MODE)
					{
						e.printStackTrace();
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
				}
			}
		}
		else if(apiID == Constants.ID_API_POST_SYSTEM_REJECT)
		{
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{
				try {
					
					JSONObject jobj = new JSONObject(jsonString);
					
					int errorCode = (jobj.has("errorCode") && !jobj.getString("errorCode").equalsIgnoreCase("null")) ? jobj.getInt("errorCode") : 0;
					boolean status = (jobj.has("status") && !jobj.getString("status").equalsIgnoreCase("null")) ? jobj.getBoolean("status") : false;
					String message = (jobj.has("message") && !jobj.getString("message").equalsIgnoreCase("null")) ? jobj.getString("message") : "";
					
					if(errorCode == -1)
					{
						invalidSessionLogout();
					}
					else if(errorCode == 1)
					{						
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
												getString(R.string.dialog_title_error), 
												message, 
												getString(R.string.btn_ok),
												Constants.POPUP_SESSION_INVALID,
												popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
					else if(errorCode == 2)
					{
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message, 
									getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT,
									popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}

				} catch (JSONException jsone) {
					if(Constants.DEBUG_MODE)
					{
						jsone.printStackTrace();
						Log.e("CDGDriver-TAG", "JSONException: "+jsone.toString());
					}
				}catch(Exception e){
					if(Constants.DEBUG_MODE)
					{
						e.printStackTrace();
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
				}
			}
		}
		else if(apiID == Constants.ID_API_POST_END_TRIP)
		{
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{
				try {
					
					JSONObject jobj = new JSONObject(jsonString);
					
					int errorCode = (jobj.has("errorCode") && !jobj.getString("errorCode").equalsIgnoreCase("null")) ? jobj.getInt("errorCode") : 0;
					boolean status = (jobj.has("status") && !jobj.getString("status").equalsIgnoreCase("null")) ? jobj.getBoolean("status") : false;
					String message = (jobj.has("message") && !jobj.getString("message").equalsIgnoreCase("null")) ? jobj.getString("message") : "";
					
					if(errorCode == -1)
					{
						invalidSessionLogout();
					}
					else if(errorCode == 1)
					{						
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
												getString(R.string.dialog_title_error), 
												message, 
												getString(R.string.btn_ok),
												Constants.POPUP_SESSION_INVALID,
												popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
					else if(errorCode == 2)
					{
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message, 
									getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT,
									popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
					else if(status)
					{
						// A new list is built for each upload, so concurrent uploads for several
						// trips do not share one.
						ArrayList<NameValuePair> nameValuePairsUploadTrip = new ArrayList<NameValuePair>();
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(context)));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("deviceType", "Android"));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("jobNo", bookingList.get(position).getJobNo()));	
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("meterFare", String.format(Locale.US, "%.2f", bookingList.get(position).getMeteredFare())));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("bookingFee", String.format(Locale.US, "%.2f", bookingList.get(position).getBookingFee())));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("totalFare", String.format(Locale.US, "%.2f", bookingList.get(position).getTaxiFare())));
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("startLat", String.format(Locale.US, "%.6f", bookingList.get(position).getStartLat())));
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("startLng", String.format(Locale.US, "%.6f", bookingList.get(position).getStartLon())));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("startTime", bookingList.get(position).getStartTime()));
						
						String endLatitude = String.format(Locale.US, "%.6f", bookingList.get(position).getEndLat());
						nameValuePairsUploadTrip.add(new BasicNameValuePair("endLat", endLatitude));
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("endLng", String.format(Locale.US, "%.6f", bookingList.get(position).getEndLon())));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("endTime", bookingList.get(position).getEndTime()));
						
						//change from meter to km
						float distanceTravelledInKM = (float) bookingList.get(position).getDistanceTravelledInMeter()/1000;
						nameValuePairsUploadTrip.add(new BasicNameValuePair("distance", String.format(Locale.US, "%.2f", distanceTravelledInKM)));
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("erp", String.format(Locale.US, "%.2f", bookingList.get(position).getERP())));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("extraStop", String.valueOf(bookingList.get(position).getExtraStop())));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("extraStopAmt", String.format(Locale.US, "%.2f", bookingList.get(position).getExtraStopAmount())));
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("promoCode", bookingList.get(position).getPromoCode()));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("promoAmt", String.format(Locale.US, "%.2f", bookingList.get(position).getPromoAmount())));
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("paymentMode", bookingList.get(position).getPaymentMode()));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("carFare", String.format(Locale.US, "%.2f", bookingList.get(position).getCarFare())));
						
						// position is passed on so that the upload reply deletes the same list
						// entry.
						new HTTPPostAsyncTask(context, 
													nameValuePairsUploadTrip, 
													Constants.API_BASE_URL, 
													"uploadTrip", 
													jsonCallback,
													Constants.ID_API_POST_UPLOAD_TRIP,
													false, false, position);
					}

				} catch (JSONException jsone) {
					if(Constants.DEBUG_MODE)
					{
						jsone.printStackTrace();
						Log.e("CDGDriver-TAG", "JSONException: "+jsone.toString());
					}
				}catch(Exception e){
					if(Constants.DEBUG_MODE)
					{
						e.printStackTrace();
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
				}
			}	
		}
		else if(apiID == Constants.ID_API_POST_UPLOAD_TRIP)
		{
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{
				try {
					
					JSONObject jobj = new JSONObject(jsonString);
					
					int errorCode = (jobj.has("errorCode") && !jobj.getString("errorCode").equalsIgnoreCase("null")) ? jobj.getInt("errorCode") : 0;
					boolean status = (jobj.has("status") && !jobj.getString("status").equalsIgnoreCase("null")) ? jobj.getBoolean("status") : false;
					String message = (jobj.has("message") && !jobj.getString("message").equalsIgnoreCase("null")) ? jobj.getString("message") : "";
					
					// Every reply that parses and carries no session code deletes the pending
					// trip: code 4, a false status (including code 3) and success. A trip is
					// retried only after an empty or unparseable reply or a session error.
					if(errorCode == -1)
					{
						invalidSessionLogout();
					}
					else if(errorCode == 1)
					{						
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
												getString(R.string.dialog_title_error), 
												message, 
												getString(R.string.btn_ok),
												Constants.POPUP_SESSION_INVALID,
												popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
					else if(errorCode == 2)
					{
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
						{
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message, 
									getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT,
									popupCallback);
							dialogError.show();
						}
						
						invalidSessionLogout();
					}
					else if(errorCode == 4)
					{
						//delete locally and not upload again
						db.deleteBookingToBeUpload(appPrefs.getDriverInfo().getId(), bookingList.get(position).getJobNo());
					}
					else if(!status)
					{
						if(errorCode != 3)
						{
							//delete locally and not upload again if it is still not successful
							db.deleteBookingToBeUpload(appPrefs.getDriverInfo().getId(), bookingList.get(position).getJobNo());
						}
						else{
							//delete locally and not upload again if it is expired
							db.deleteBookingToBeUpload(appPrefs.getDriverInfo().getId(), bookingList.get(position).getJobNo());
						}
					}
					else{
						db.deleteBookingToBeUpload(appPrefs.getDriverInfo().getId(), bookingList.get(position).getJobNo());
					}

					
				} catch (JSONException jsone) {
					if(Constants.DEBUG_MODE)
					{
						jsone.printStackTrace();
						Log.e("CDGDriver-TAG", "JSONException: "+jsone.toString());
					}
				}catch(Exception e){
					if(Constants.DEBUG_MODE)
					{
						e.printStackTrace();
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
				}
			}	
		}
		else if(apiID == Constants.ID_API_POST_VALIDATE_EXISTING_DRIVERS)
		{
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{					
				try {
					JSONObject jObj = new JSONObject(jsonString);
					
					int errorCode = (jObj.has("errorCode") && !jObj.getString("errorCode").equalsIgnoreCase("null")) ? jObj.getInt("errorCode") : 0;
					boolean status = (jObj.has("status") && !jObj.getString("status").equalsIgnoreCase("null")) ? jObj.getBoolean("status") : false;
					String message =(jObj.has("message") && !jObj.getString("message").equalsIgnoreCase("null")) ? jObj.getString("message") : "";
					
					// Here code -1 only finishes the activity, and codes 1 and 2 only show
					// dialogs; none of them clears local state.
					if(errorCode == -1){
						finish();	
					}else if(errorCode == 1){
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing())){
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message,
									getString(R.string.btn_ok),
										Constants.POPUP_SESSION_INVALID,
										popupCallback);
									dialogError.show();
						}
					}else if(errorCode == 2){
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing())){
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message, 
									getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT,
									popupCallback);
							dialogError.show();
						}							
					}else if(status){							
						Log.i("yxtb", "mainact ID_API_POST_VALIDATE_EXISTING_DRIVERS rValidateExistingDrivers ");	
						boolean existingDrivers = (jObj.has("existingDrivers") && !jObj.getString("existingDrivers").equalsIgnoreCase("null")) ? jObj.getBoolean("existingDrivers") : false;
						
						if(existingDrivers)
						{
							// A dialog already showing is dismissed and replaced, so only one is
							// ever visible. The literal labels go left ("否") and right ("是"), and
							// the right button posts rLogoutOtherDrivers.
							if(dialogExistingDrivers != null && dialogExistingDrivers.isShowing())
							{
								dialogExistingDrivers.dismiss();
							}
							Log.i("yxtb", "mainact ID_API_POST_VALIDATE_EXISTING_DRIVERS dialogExistingDrivers ");
							
							dialogExistingDrivers = new DialogTwoButtons(this, 
									getString(R.string.dialog_title_alert), 
									"登录车辆正在被其他驾驶员使用,\n\n点\"是\"出车\n点\"否\"收车", 
									"否", 
									"是", 
									Constants.POPUP_EXISTING_DRIVERS, 
									popupCallback);
							dialogExistingDrivers.show();
						}
						else{
								
								 // Location updates restart only for a logged-in driver. Otherwise
								 // both the alarm and polling are stopped.
								 if(appPrefs.getIsLoggedIn()){
									startLocationUpdate();
									locationHandler.removeCallbacks(rUpdateLocation);
									locationHandler.post(rUpdateLocation);
								 }else{
									cancelLocationUpdate();
									locationHandler.removeCallbacks(rUpdateLocation);
								 }
							 
								 // checkableResting must already be set by onPrepareOptionsMenu
								 // before this runs.
								 checkableResting.setIcon(R.drawable.bg_tab_ready);
							
								
								if(Utils.isAppOnForeground(this) && fm!=null && 
		   										fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null &&
		   										fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible())
								{
									FragmentTransaction tr = fm.beginTransaction();
									tr.detach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
									tr.attach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
									tr.commit();
								}
							
								// Reports the new status through rToggleStatus. Since the rest
								// flag is now off, no job rejection follows.
								updateDriverStatus(); 							
						}
							
						}else{								
							if(dialogError==null || (dialogError!=null && !dialogError.isShowing())){
								dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message, 
									getString(R.string.btn_ok),
									Constants.POPUP_API_CALL_FAILED,
									popupCallback);
								dialogError.show();
							}
						}	
				}catch (JSONException e) {
					if(Constants.DEBUG_MODE){
						Log.e("CDGDriver-TAG", "JSONException: "+e.toString());
					}
				}catch (Exception e) {
					if(Constants.DEBUG_MODE){
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
				}	
			}	
		}
		
	    else if(apiID == Constants.ID_API_POST_LOGOUT_OTHER_DRIVERS)
	    {
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{					
				try {
					JSONObject jObj = new JSONObject(jsonString);
					
					int errorCode = (jObj.has("errorCode") && !jObj.getString("errorCode").equalsIgnoreCase("null")) ? jObj.getInt("errorCode") : 0;
					boolean status = (jObj.has("status") && !jObj.getString("status").equalsIgnoreCase("null")) ? jObj.getBoolean("status") : false;
					String message =(jObj.has("message") && !jObj.getString("message").equalsIgnoreCase("null")) ? jObj.getString("message") : "";
					
					if(errorCode == -1){
						finish();	
					}else if(errorCode == 1){
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing())){
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message,
									getString(R.string.btn_ok),
										Constants.POPUP_SESSION_INVALID,
										popupCallback);
									dialogError.show();
						}
					}else if(errorCode == 2){
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing())){
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message, 
									getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT,
									popupCallback);
							dialogError.show();
						}							
					}else if(status){							
						Log.i("yxtb", "mainact ID_API_POST_VALIDATE_EXISTING_DRIVERS rValidateExistingDrivers ");	
							
							 if(appPrefs.getIsLoggedIn()){
									startLocationUpdate();
									locationHandler.removeCallbacks(rUpdateLocation);
									locationHandler.post(rUpdateLocation);
								 }else{
									cancelLocationUpdate();
									locationHandler.removeCallbacks(rUpdateLocation);
								 }
							 
								 checkableResting.setIcon(R.drawable.bg_tab_ready);
			
							 if(Utils.isAppOnForeground(this) && fm!=null && 
		   										fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null &&
		   										fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible())
		   					{
		   						FragmentTransaction tr = fm.beginTransaction();
		   						tr.detach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
		   						tr.attach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
		   						tr.commit();
		   					}
								
								updateDriverStatus(); 
															
						}else{								
							if(dialogError==null || (dialogError!=null && !dialogError.isShowing())){
								dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message,
									getString(R.string.btn_ok),
									Constants.POPUP_API_CALL_FAILED,
									popupCallback);
								dialogError.show();
							}
						}	
				}catch (JSONException e) {
					if(Constants.DEBUG_MODE){
						Log.e("CDGDriver-TAG", "JSONException: "+e.toString());
					}
				}catch (Exception e) {
					if(Constants.DEBUG_MODE){
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
				}	
			}	
		}
		else if(apiID == Constants.ID_API_POST_VALIDATE_EXISTING_DRIVERS_MENU)
		{
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{					
				try {
					JSONObject jObj = new JSONObject(jsonString);
					
					int errorCode = (jObj.has("errorCode") && !jObj.getString("errorCode").equalsIgnoreCase("null")) ? jObj.getInt("errorCode") : 0;
					boolean status = (jObj.has("status") && !jObj.getString("status").equalsIgnoreCase("null")) ? jObj.getBoolean("status") : false;
					String message =(jObj.has("message") && !jObj.getString("message").equalsIgnoreCase("null")) ? jObj.getString("message") : "";
					
					if(errorCode == -1){
						finish();	
					}else if(errorCode == 1){
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing())){
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message,
									getString(R.string.btn_ok),
										Constants.POPUP_SESSION_INVALID,
										popupCallback);
									dialogError.show();
						}
					}else if(errorCode == 2){
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing())){
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message, 
									getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT,
									popupCallback);
							dialogError.show();
						}							
					}else if(status){							
						Log.i("yxtb", "mainact ID_API_POST_VALIDATE_EXISTING_DRIVERS rValidateExistingDrivers ");	
						boolean existingDrivers = (jObj.has("existingDrivers") && !jObj.getString("existingDrivers").equalsIgnoreCase("null")) ? jObj.getBoolean("existingDrivers") : false;
						
						if(existingDrivers){
							
							if(dialogExistingDrivers != null && dialogExistingDrivers.isShowing())
							{
								dialogExistingDrivers.dismiss();
							}
							
							Log.i("yxtb", "mainact ID_API_POST_VALIDATE_EXISTING_DRIVERS dialogExistingDrivers ");
							
							dialogExistingDrivers = new DialogTwoButtons(this, 
									getString(R.string.dialog_title_alert), 
									"登录车辆正在被其他驾驶员使用,\n\n点\"是\"出车\n点\"否\"收车", 
									"否", 
									"是", 
									Constants.POPUP_EXISTING_DRIVERS_MENU, 
									popupCallback);
							dialogExistingDrivers.show();
						}else{			
							
							// Unlike switchFragment, this replaces the content under the jobs tag
							// even when a fragment with that tag exists. It does not touch status
							// or location updates.
							FragmentTransaction tr = fm.beginTransaction();
							Fragment fragment = null;
							
							Booking advanceBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
							
							if(advanceBooking != null){
								fragment = new AJJobProgressFragment();
							}else{
								fragment = new JobsFragment();
							}
							
							if(fragment != null && tr != null)
							{
								boolean isAddToBackStack = false;
								Constants.isShowActionLogout = false;
								Constants.isShowActionRest = false;
								
								fragment.setRetainInstance(false);
								fragment.setArguments(null);
								
								tr.replace(R.id.content_frame, fragment, context.getString(R.string.side_nav_jobs));
								tr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
								if(isAddToBackStack)
								{
									tr.addToBackStack(null);
								}
								tr.commitAllowingStateLoss();
							}
							
						}
							
						}else{								
							if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
							{
								dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message, 
									getString(R.string.btn_ok),
									Constants.POPUP_API_CALL_FAILED,
									popupCallback);
							dialogError.show();
							}
						}	
				}catch (JSONException e) {
					if(Constants.DEBUG_MODE){
						Log.e("CDGDriver-TAG", "JSONException: "+e.toString());
					}
				}catch (Exception e) {
					if(Constants.DEBUG_MODE){
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
				}	
			}	
		}
		else if(apiID == Constants.ID_API_POST_LOGOUT_OTHER_DRIVERS_MENU)
	    {
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{					
				try {
					JSONObject jObj = new JSONObject(jsonString);
					
					int errorCode = (jObj.has("errorCode") && !jObj.getString("errorCode").equalsIgnoreCase("null")) ? jObj.getInt("errorCode") : 0;
					boolean status = (jObj.has("status") && !jObj.getString("status").equalsIgnoreCase("null")) ? jObj.getBoolean("status") : false;
					String message =(jObj.has("message") && !jObj.getString("message").equalsIgnoreCase("null")) ? jObj.getString("message") : "";
					
					if(errorCode == -1){
						finish();	
					}else if(errorCode == 1){
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing())){
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message,
									getString(R.string.btn_ok),
										Constants.POPUP_SESSION_INVALID,
										popupCallback);
									dialogError.show();
						}
					}else if(errorCode == 2){
						if(dialogError==null || (dialogError!=null && !dialogError.isShowing())){
							dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message, 
									getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT,
									popupCallback);
							dialogError.show();
						}							
					}else if(!status){								
							if(dialogError==null || (dialogError!=null && !dialogError.isShowing()))
							{
								dialogError = new DialogOK(this, 
									getString(R.string.dialog_title_error), 
									message,
									getString(R.string.btn_ok),
									Constants.POPUP_API_CALL_FAILED,
									popupCallback);
									dialogError.show();
							}
						}	
				}catch (JSONException e) {
					if(Constants.DEBUG_MODE){
						Log.e("CDGDriver-TAG", "JSONException: "+e.toString());
					}
				}catch (Exception e) {
					if(Constants.DEBUG_MODE){
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					}
				}	
			}	
		}
		
	}

  /**
   * position is used directly as an index into leftMenuItemList. A type 0 item asks for logout
   * confirmation. Any other item is selected and checked, and the drawer is closed in a posted
   * runnable so the close runs after the click handling finishes.
   */
  private class DrawerItemClickListener
      implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
        final int position, final long id) {

      if (Constants.DEBUG_MODE) {
        Log.d("CDGDriver-TAG", "leftMenuItemList.size(): " + leftMenuItemList.size());
        Log.d("CDGDriver-TAG", "position: " + position);
        Log.d("CDGDriver-TAG",
            "leftMenuItemList.get(" + position + ").getLabel(): "
                + leftMenuItemList.get(position).getLabel());
      }
      if (leftMenuItemList.get(position).getIsEnabled()) {
        // type 0 is the logout item
        if (leftMenuItemList.get(position).getType() == 0) {
          logoutWithConfirmation();
        } else {
          selectItem(position);
          mDrawerList.setItemChecked(position, true);

          new Handler().post(new Runnable() {

            @Override
            public void run() {
              mDrawerLayout.closeDrawer(mDrawerList);

            }
          });
        }
      }
    }
  }

  /**
   * Errors from location posts are dropped without a dialog; every other failed request shows its
   * message in the shared error dialog.
   */
  @Override
  public void jsonError(final String msg, final int processID) {
    if (processID != Constants.ID_API_POST_UPDATE_LOCATION) {

      if (Constants.DEBUG_MODE) {
        Log.i("CDGDriver-TAG", "jsonError: " + msg);
      }
      if (dialogError == null || !dialogError.isShowing()) {
        dialogError = new DialogOK(this,
            getString(R.string.dialog_title_error), msg,
            getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED,
            popupCallback);
        dialogError.show();
      }
    }

  }

  /**
   * Clears and refills the same list object with six items in a fixed order, then notifies the
   * adapter. "信息" and "订单" are always enabled, and only the logout item has type 0.
   */
  public static void updateSideNav(final boolean isJobsEnabled,
      final boolean isHistoryEnabled, final boolean isProfileEnabled,
      final boolean isLogoutEnabled) {
    if (leftMenuItemList == null) {
      leftMenuItemList = new ArrayList<SideMenuItem>();
    } else {
      leftMenuItemList.clear();
    }
    leftMenuItemList.add(new SideMenuItem(0,
        context.getString(R.string.side_nav_jobs), R.drawable.ic_menu_jobs,
        1, isJobsEnabled));
    leftMenuItemList.add(new SideMenuItem(1,
        context.getString(R.string.side_nav_history),
        R.drawable.ic_menu_history, 1, isHistoryEnabled));
    leftMenuItemList.add(new SideMenuItem(2,
        context.getString(R.string.side_nav_profile),
        R.drawable.ic_menu_profile, 1, isProfileEnabled));
    leftMenuItemList
        .add(new SideMenuItem(3, "信息",
            R.drawable.ic_menu_msg, 1, true));
    leftMenuItemList
        .add(new SideMenuItem(4, "订单",
            R.drawable.ic_menu_aj, 1, true));
    leftMenuItemList.add(new SideMenuItem(5,
        context.getString(R.string.side_nav_logout),
        R.drawable.ic_menu_logout, 0, isLogoutEnabled));

    drawerAdapter.notifyDataSetChanged();
  }

  /**
   * Builds the drawer: a header with the close button and a hidden terms link, a footer with
   * feedback and the version, the adapter, click and selection listeners, and a toggle that hides
   * the action bar while the drawer moves or is open.
   */
  public void setupSideNav() {

    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    mDrawerList = (GridViewWithHeaderAndFooter) findViewById(R.id.left_drawer);
    leftMenuItemList = new ArrayList<SideMenuItem>();
    drawerAdapter = new SideMenuArrayAdapter(context, leftMenuItemList);

    // The static header and footer may still hold views from an earlier run, so they are removed
    // before fresh ones are added.
    if (mDrawerList.getHeaderViewCount() > 0 && leftMenuHeader != null) {
      mDrawerList.removeHeaderView(leftMenuHeader);
    }

    if (mDrawerList.getFooterViewCount() > 0 && leftMenuFooter != null) {
      mDrawerList.removeFooterView(leftMenuFooter);
    }

    // Add Header
    final LayoutInflater inflator = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    leftMenuHeader = (LinearLayout) inflator
        .inflate(R.layout.row_left_menu_header, null);
    btnCloseLeftMenu = (ImageButton) leftMenuHeader
        .findViewById(R.id.btn_close_left_menu);
    btnCloseLeftMenu.setOnClickListener(this);
    btnTNC = (TextView) leftMenuHeader.findViewById(R.id.btn_tnc);
    btnTNC.setTypeface(Utils.getFontDINProRegular(context));
    btnTNC.setOnClickListener(this);
    btnTNC.setVisibility(View.GONE);
    mDrawerList.addHeaderView(leftMenuHeader, null, false);

    // Add Footer
    leftMenuFooter = (RelativeLayout) inflator
        .inflate(R.layout.row_left_menu_footer, null);
    btnFeedback = (Button) leftMenuFooter.findViewById(R.id.btn_feedback);
    btnFeedback.setTypeface(Utils.getFontDINProRegular(context));
    btnFeedback.setOnClickListener(this);
    tvVersion = (TextView) leftMenuFooter.findViewById(R.id.tv_version);
    tvVersion.setTypeface(Utils.getFontDINProRegular(context));
    // Constants.IS_PRODUCTION chooses between the production and UAT version labels.
    if (Constants.IS_PRODUCTION) {
      tvVersion.setText(getString(R.string.label_version) + " "
          + versionNumber + " (" + versionCode + ")");
    } else {
      tvVersion.setText(getString(R.string.label_version_uat) + " "
          + versionNumber + " (" + versionCode + ")");
    }
    mDrawerList.addFooterView(leftMenuFooter, null, false);

    // Set the adapter for the list view
    mDrawerList.setAdapter(drawerAdapter);
    // Set the list's click listener
    mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    // A selection, for example by focus navigation, also calls selectItem, just as a click does.
    mDrawerList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(final AdapterView<?> parent,
          final View view, final int position, final long id) {
        selectItem(position);

      }

      @Override
      public void onNothingSelected(final AdapterView<?> parent) {

      }
    });
    spinClockWise = AnimationUtils.loadAnimation(this, R.anim.spin_clockwise);
    spinClockWise.setRepeatCount(0);

    // ActionBarDrawerToggle ties together the proper interactions
    // between the sliding drawer and the action bar app icon
    mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
    mDrawerLayout, /* DrawerLayout object */
    R.drawable.ic_menu_white, /* nav drawer image to replace 'Up' caret */
    R.string.side_nav_drawer_open, /* "open drawer" description for accessibility */
    R.string.side_nav_drawer_close /* "close drawer" description for accessibility */
    ) {
      @Override
      public void onDrawerClosed(final View view) {
        getActionBar().show();
        invalidateOptionsMenu(); // creates call to
                                 // onPrepareOptionsMenu()
      }

      @Override
      public void onDrawerOpened(final View drawerView) {
        getActionBar().hide();
        invalidateOptionsMenu(); // creates call to
                                 // onPrepareOptionsMenu()
      }

      @Override
      public void onDrawerStateChanged(final int newState) {
        // State 0 is idle. Any other state, dragging or settling, spins the close button and hides
        // the action bar; at idle the bar returns only if the drawer ended closed.
        if (newState != 0) {
          btnCloseLeftMenu.startAnimation(spinClockWise);
          getActionBar().hide();
        } else {

          if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
            getActionBar().show();
          }
        }
      }
    };

    // Set the drawer toggle as the DrawerListener
    mDrawerLayout.setDrawerListener(mDrawerToggle);
  }

  /**
   * When the tag exists, it pops one back stack entry at a time until that fragment is visible or
   * the stack is empty; with two entries above it, that is two pops. When the tag is missing, it
   * pops everything and switches to jobs, whatever screenName was.
   */
  public static void backToScreen(final String screenName) {
    if (fm != null) {
      if (fm.findFragmentByTag(screenName) != null) {
        while (fm.getBackStackEntryCount() > 0
            && !fm.findFragmentByTag(screenName).isVisible()) {
          if (Constants.DEBUG_MODE) {
            Log.d("CDGDriver-TAG", "fm.findFragmentByTag(" + screenName + "): "
                + fm.findFragmentByTag(screenName).getTag());
            Log.d("CDGDriver-TAG",
                "fm.getBackStackEntryCount(): " + fm.getBackStackEntryCount());
          }
          fm.popBackStackImmediate();
        }
      } else {
        while (fm.getBackStackEntryCount() > 0) {
          fm.popBackStackImmediate();
        }
        switchFragment(context.getString(R.string.side_nav_jobs),
            new Bundle(), false);

      }
    }
  }

  /**
   * Same steps as backToScreen, except that a missing tag falls back to the "预约订单" list.
   */
  public static void backToScreenAJ(final String screenName) {
    if (fm != null) {
      if (fm.findFragmentByTag(screenName) != null) {
        while (fm.getBackStackEntryCount() > 0
            && !fm.findFragmentByTag(screenName).isVisible()) {
          if (Constants.DEBUG_MODE) {
            Log.d("CDGDriver-TAG", "fm.findFragmentByTag(" + screenName + "): "
                + fm.findFragmentByTag(screenName).getTag());
            Log.d("CDGDriver-TAG",
                "fm.getBackStackEntryCount(): " + fm.getBackStackEntryCount());
          }
          fm.popBackStackImmediate();
        }
      } else {
        while (fm.getBackStackEntryCount() > 0) {
          fm.popBackStackImmediate();
        }
        switchFragment("预约订单", new Bundle(), false);

      }
    }
  }

  /**
   * Reposts rToggleStatus after removing any pending copy, so at most one report is queued. When
   * the driver is resting with a current booking and the jobs screen is visible, it also clicks
   * JobsFragment's reject button. handler must already exist from init.
   */
  public static void updateDriverStatus() {
    // toggle driver status
    handler.removeCallbacks(rToggleStatus);
    handler.post(rToggleStatus);
    if (appPrefs.getIsResting()) {
      if (db.getCurrentBookingByDriverId(appPrefs.getDriverInfo()
          .getId()) != null) {
        if (fm != null) {
          if (fm.findFragmentByTag(
              context.getString(R.string.side_nav_jobs)) != null) {
            if (fm.findFragmentByTag(context.getString(R.string.side_nav_jobs))
                .isVisible()) {
              JobsFragment.btnRejectJob.callOnClick();
            }
          }
        }
      }
    }

  }

  /**
   * Reposts rSystemReject after removing any pending copy. The caller must set systemRejectJobNo
   * first, and init must have created handlerSystemReject.
   */
  public static void systemRejectBooking() {
    handlerSystemReject.removeCallbacks(rSystemReject);
    handlerSystemReject.post(rSystemReject);

  }
}
