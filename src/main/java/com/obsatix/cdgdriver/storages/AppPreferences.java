package com.obsatix.cdgdriver.storages;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.obsatix.cdgdriver.models.Driver;
import com.obsatix.cdgdriver.models.Setting;
import com.obsatix.cdgdriver.utils.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Thin wrapper over one SharedPreferences file. It keeps nothing of its own, so any number of
 * instances may be made (activities, fragments, receivers) and all of them see the same values at
 * once. Driver and Setting are stored whole, Java-serialized and Base64-encoded; a stored copy that
 * no longer reads back (for example after the class changed) counts as absent.
 */
public class AppPreferences {

	private static final String TAG = "CDGDriver-TAG";

	private static final String PREFS_NAME = "com.obsatix.cdgdriver.preferences";

	private static final String KEY_BAIDU_CHANNEL_ID = "baidu_channel_id";
	private static final String KEY_DRIVER_INFO = "driver_info";
	private static final String KEY_DRIVER_OLD_PW = "driver_old_pw";
	private static final String KEY_IS_LOGGED_IN = "is_logged_in";
	private static final String KEY_IS_RESTING = "is_resting";
	private static final String KEY_IS_AGREED_TNC = "is_agreed_tnc";
	private static final String KEY_IS_AGREED_PP = "is_agreed_pp";
	private static final String KEY_IS_FIRST_LAUNCH = "is_first_launch";
	private static final String KEY_IS_SHOW_UPDATE_DIALOG_NEEDED = "is_show_update_dialog_needed";
	private static final String KEY_LAST_LOGGED_IN_NRIC = "last_logged_in_nric";
	private static final String KEY_LAST_VEHICLE_STATUS = "last_vehicle_status";
	private static final String KEY_LAST_UPDATED_TIMESTAMP = "last_updated_timestamp";
	private static final String KEY_SETTING = "setting";
	private static final String KEY_EMERGENCY_STATUS = "emergency_status";
	private static final String KEY_CURRENT_NO_SHOW_COUNTDOWN = "current_no_show_countdown";

	private SharedPreferences prefs;

	public AppPreferences(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The push registration id (the name is historic). "" until push registration stores one.
	 */
	public String getBaiduChannelId() {
		return prefs.getString(KEY_BAIDU_CHANNEL_ID, "");
	}

	public void setBaiduChannelId(String channelId) {
		prefs.edit().putString(KEY_BAIDU_CHANNEL_ID, channelId).apply();
	}

	/**
	 * Never null: with no driver stored (fresh install, or after clearDriverInfo) this is a new
	 * Driver, whose id is "". Changes to the returned object are kept only through setDriverInfo.
	 */
	public Driver getDriverInfo() {
		Object driver = readObject(KEY_DRIVER_INFO);
		if (driver instanceof Driver) {
			return (Driver) driver;
		}
		return new Driver();
	}

	public void setDriverInfo(Driver driver) {
		writeObject(KEY_DRIVER_INFO, driver);
	}

	public void clearDriverInfo() {
		prefs.edit().remove(KEY_DRIVER_INFO).apply();
	}

	public void setDriverOldPW(String password) {
		prefs.edit().putString(KEY_DRIVER_OLD_PW, password).apply();
	}

	public boolean getIsLoggedIn() {
		return prefs.getBoolean(KEY_IS_LOGGED_IN, false);
	}

	public void setIsLoggedIn(boolean isLoggedIn) {
		prefs.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
	}

	public boolean getIsResting() {
		return prefs.getBoolean(KEY_IS_RESTING, false);
	}

	public void setIsResting(boolean isResting) {
		prefs.edit().putBoolean(KEY_IS_RESTING, isResting).apply();
	}

	public void setIsAgreedTNC(boolean isAgreed) {
		prefs.edit().putBoolean(KEY_IS_AGREED_TNC, isAgreed).apply();
	}

	public void setIsAgreedPP(boolean isAgreed) {
		prefs.edit().putBoolean(KEY_IS_AGREED_PP, isAgreed).apply();
	}

	public void setIsFirstLaunch(boolean isFirstLaunch) {
		prefs.edit().putBoolean(KEY_IS_FIRST_LAUNCH, isFirstLaunch).apply();
	}

	/**
	 * Whether the optional app-update prompt may still be shown; set at login, cleared once shown.
	 */
	public boolean getIsShowUpdateDialogNeeded() {
		return prefs.getBoolean(KEY_IS_SHOW_UPDATE_DIALOG_NEEDED, false);
	}

	public void setIsShowUpdateDialogNeeded(boolean isNeeded) {
		prefs.edit().putBoolean(KEY_IS_SHOW_UPDATE_DIALOG_NEEDED, isNeeded).apply();
	}

	/**
	 * The driver ID last used to sign in; "" when none, never null.
	 */
	public String getLastLoggedInNRIC() {
		String nric = prefs.getString(KEY_LAST_LOGGED_IN_NRIC, "");
		return nric == null ? "" : nric;
	}

	public void setLastLoggedInNRIC(String nric) {
		prefs.edit().putString(KEY_LAST_LOGGED_IN_NRIC, nric).apply();
	}

	/**
	 * The Constants.VEHICLE_STATUS_* last sent to the server; "" before any. OFFLINE stops the
	 * location uploads.
	 */
	public String getLastVehicleStatus() {
		return prefs.getString(KEY_LAST_VEHICLE_STATUS, "");
	}

	public void setLastVehicleStatus(String vehicleStatus) {
		prefs.edit().putString(KEY_LAST_VEHICLE_STATUS, vehicleStatus).apply();
	}

	/**
	 * "yyyy-MM-dd HH:mm" of the last location upload shown on the jobs screens; "" before any.
	 */
	public String getLastUpdatedTimestamp() {
		return prefs.getString(KEY_LAST_UPDATED_TIMESTAMP, "");
	}

	public void setLastUpdatedTimestamp(String timestamp) {
		prefs.edit().putString(KEY_LAST_UPDATED_TIMESTAMP, timestamp).apply();
	}

	/**
	 * Never null: until the server's settings are stored this is a Setting holding the
	 * Constants.DEFAULT_* values, in the units the callers read (seconds, hours for the upload
	 * expiry; the minimum ETA in seconds, like the server's minimumEta).
	 */
	public Setting getSetting() {
		Object setting = readObject(KEY_SETTING);
		if (setting instanceof Setting) {
			return (Setting) setting;
		}
		return getDefaultSetting();
	}

	public void setSetting(Setting setting) {
		writeObject(KEY_SETTING, setting);
	}

	/**
	 * When true, MainActivity skips its normal start-up. Nothing in the app sets it, so it reads
	 * false unless the key was stored.
	 */
	public boolean getEmergencyStatus() {
		return prefs.getBoolean(KEY_EMERGENCY_STATUS, false);
	}

	/**
	 * Seconds until No Show may be pressed for the current job.
	 */
	public void setCurrentNoShowCountdown(int seconds) {
		prefs.edit().putInt(KEY_CURRENT_NO_SHOW_COUNTDOWN, seconds).apply();
	}

	private static Setting getDefaultSetting() {
		Setting setting = new Setting();
		setting.setAndroidVersion(Constants.DEFAULT_NEW_ANDROID_VERSION);
		setting.setMinFare(Constants.DEFAULT_MIN_FARE);
		setting.setMaxFare(Constants.DEFAULT_MAX_FARE);
		setting.setFareRange(Constants.DEFAULT_FARE_RANGE);
		setting.setUploadTripFrequency(Constants.DEFAULT_UPLOAD_TRIP_FREQUEMCY);
		setting.setUploadTripExpiryTime(Constants.DEFAULT_UPLOAD_TRIP_EXPIRY_TIME);
		setting.setLocationUpdateFrequency(Constants.DEFAULT_LOCATION_UPDATE_FREQUENCY);
		setting.setBiddingTimeOut(Constants.DEFAULT_BIDDING_TIME_OUT);
		setting.setBiddingStatusExpiry(Constants.DEFAULT_BIDDING_STATUS_EXPIRY);
		setting.setNoShowCountDown(Constants.DEFAULT_NO_SHOW_COUNTDOWN);
		// DEFAULT_MIN_ETA is in minutes; the setting is in seconds (callers divide it by 60).
		setting.setMinimumETA(Constants.DEFAULT_MIN_ETA * 60);
		setting.setDisableTripButtonsInSecs(Constants.DEFAULT_DISABLE_TRIP_BUTTONS_IN_SECS);
		setting.setFeedbackEmail(Constants.DEFAULT_FEEDBACK_EMAIL);
		return setting;
	}

	private void writeObject(String key, Serializable object) {
		if (object == null) {
			prefs.edit().remove(key).apply();
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
		} catch (Exception e) {
			Log.e(TAG, "AppPreferences cannot store " + key + ": " + e.toString());
		}
	}

	private Object readObject(String key) {
		String encoded = prefs.getString(key, null);
		if (encoded == null || encoded.equals("")) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "AppPreferences cannot read " + key + ": " + e.toString());
			return null;
		}
	}
}
