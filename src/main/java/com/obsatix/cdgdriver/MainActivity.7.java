package com.obsatix.cdgdriver;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.dialogs.DialogTwoButtons;
import com.obsatix.cdgdriver.fragments.AJJobProgressFragment;
import com.obsatix.cdgdriver.fragments.JobsFragment;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.models.Driver;
import com.obsatix.cdgdriver.models.Setting;
import com.obsatix.cdgdriver.models.Vehicle;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the driver's fragments and is the one JsonCallback for its API calls. callbackJson
 * branches on apiID. For trip calls, position is the index into bookingList of the trip being
 * sent. Most branches read the error code the same way: -1, 1 and 2 end the session, and a missing
 * or null code counts as 0.
 */
public class MainActivity extends Activity implements View.OnClickListener,
												  PopupCallback,
												  JsonCallback{
	
	/**
	 * Static so that static helpers and the trip upload request below can use it without an
	 * instance. It outlives any one activity instance.
	 */
	private static Context context;
	
	/**
	 * Static so that the static switchFragment and the refresh checks below can reach the fragment
	 * manager. The refresh paths check it for null before use.
	 */
	public static FragmentManager fm;
	public static MenuItem checkableResting;
	private static JsonCallback jsonCallback;
	private static PopupCallback popupCallback;
	
	//api call related handlers
	private static Handler handlerSystemReject, 
						handler;
	private Handler handlerGetCurrentUserState, 
						locationHandler, 
						handlerGetCurrentUserStateAJ,
						handlerSetting;
	
	//popup
	private static DialogOK dialogError;
	
	//storage
	private static DatabaseHandler db;
	private static AppPreferences appPrefs;
	
	//API parameters related data
	private ArrayList<NameValuePair> nameValuePairs;
	
	private DialogTwoButtons dialogExistingDrivers;
	
	/**
	 * Read by the end-trip and upload-trip branches at the position the callback carries. It must
	 * hold that index when those responses arrive. Otherwise the lookup throws and the generic
	 * catch drops the response.
	 */
	ArrayList<Booking> bookingList = null;
	
	/**
	 * One-shot flag. The current user state callback clears it before switching to the fragment
	 * named by the literal tag, so each notification redirect is taken once. It takes priority
	 * over the normal job routing and over the error dialog.
	 */
	public static boolean redirectNotification = false;

	

	/**
	 * Dispatches every API response by apiID. A null or empty body is ignored for every call
	 * except the two logout calls, which run their local cleanup either way. Parse failures and
	 * other exceptions are only logged, and only in debug mode.
	 */
	@Override
	public void callbackJson(String jsonString, int apiID, int position) {
		if(apiID == Constants.ID_API_POST_GET_SETTING)
		{
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{
				try {
					JSONObject jobj = new JSONObject(jsonString);
					// A key that is missing, or that holds JSON null (which getString returns as
					// "null"), falls back to the default. A literal "null" string is treated the
					// same way. The same test guards every field parsed in this method.
					int errorCode = (jobj.has("errorCode") && !jobj.getString("errorCode").equalsIgnoreCase("null")) ? jobj.getInt("errorCode") : 0;
					boolean status = (jobj.has("status") && !jobj.getString("status").equalsIgnoreCase("null")) ? jobj.getBoolean("status") : false;
					String message = (jobj.has("message") && !jobj.getString("message").equalsIgnoreCase("null")) ? jobj.getString("message") : "";
					
					// -1 logs out without a dialog. 1 and 2 show the server message first, with
					// different popup ids so the popup callback can tell a lost session from a
					// forced logout.
					if(errorCode == -1)
					{
						invalidSessionLogout();
					}
					else if(errorCode == 1)
					{
						// Location updates stop before the dialog so no further update request is
						// sent on a session the server has already refused.
						if(locationHandler != null)
						{
							locationHandler.removeCallbacks(rUpdateLocation);
						}
						
						cancelLocationUpdate();
						
						// Only one error dialog is shown at a time. If one is already up, the new
						// message is dropped, but the logout below still runs.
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
						// Every field falls back to 0, false or empty when absent, and the whole
						// Setting replaces the stored one. A partial response therefore resets the
						// missing values instead of keeping the old ones.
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
						// singleStopAmt is the only fractional setting and is read as a double.
						// The other numeric settings are read as int, so a fractional value there
						// is truncated by getInt.
						setting.setSingleStopAmount(jobj.has("singleStopAmt") && !jobj.getString("singleStopAmt").equalsIgnoreCase("null") ? jobj.getDouble("singleStopAmt") : 0.0d);
						setting.setMaxExtraStop(jobj.has("maxExtraStop") && !jobj.getString("maxExtraStop").equalsIgnoreCase("null") ? jobj.getInt("maxExtraStop") : 0);	
		
						if(Constants.DEBUG_MODE)
						{
							Log.d("CDGDriver-TAG", "setting.getBiddingTimeOut(): "+setting.getBiddingTimeOut());
						}	
						
						// Stored only when status is true and no session error code came back. A
						// failed response leaves the previous settings in place.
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
			if(jsonString!=null && !jsonString.equalsIgnoreCase(""))
			{
				try {
					
					// The body is parsed, but none of its values are used. Logging out always
					// proceeds from the finally block, whatever the server returned.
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
					
					// Cleanup order: clear the login state, hide the rest and logout actions and
					// rebuild the menu, stop location updates, delete local notifications and
					// vehicles, then cancel every pending periodic runnable so none fires after
					// finish.
					appPrefs.setIsLoggedIn(false);
					appPrefs.clearDriverInfo();
					Constants.isShowActionRest = false;
					Constants.isShowActionLogout = false;
					
					// Rebuilds the options menu so the cleared isShowActionRest and
					// isShowActionLogout flags take effect.
					this.invalidateOptionsMenu();
					
					cancelLocationUpdate();
					db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
					db.deleteAllVehicles();
					
					// Each handler may still be null if its runnable was never started, so every
					// removal is guarded.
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
				
				// An empty or null response still logs out locally, with the same steps as the
				// finally block above.
				appPrefs.setIsLoggedIn(false);
				appPrefs.clearDriverInfo();
				Constants.isShowActionRest = false;
				Constants.isShowActionLogout = false;
				this.invalidateOptionsMenu();
				cancelLocationUpdate();
				db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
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
					
					// Same cleanup as plain logout, but instead of finish it returns to
					// LoginActivity.
					appPrefs.setIsLoggedIn(false);
					appPrefs.clearDriverInfo();
					Constants.isShowActionRest = false;
					Constants.isShowActionLogout = false;
					this.invalidateOptionsMenu();
					cancelLocationUpdate();
					db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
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
					// CLEAR_TOP removes the activities above an existing LoginActivity. The
					// EXIT_APP extra is passed along for LoginActivity to act on.
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXIT_APP", true);
					startActivity(intent);
				}
			}
			else{
				
				// Empty response: same cleanup and exit path as above.
				appPrefs.setIsLoggedIn(false);
				appPrefs.clearDriverInfo();
				Constants.isShowActionRest = false;
				Constants.isShowActionLogout = false;
				this.invalidateOptionsMenu();
				cancelLocationUpdate();
				db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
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
			// Only the session errors are acted on. A successful token update needs no local
			// change.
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
						// Credit and session fields are written into the stored driver. The driver
						// is saved back only after the booking below is processed.
						Driver driver = appPrefs.getDriverInfo();
						
						driver.setIsOutOfCredit(jobj.has("outOfCredit") && !jobj.getString("outOfCredit").equalsIgnoreCase("null") ? jobj.getBoolean("outOfCredit") : false);
						driver.setCreditAmount(jobj.has("creditAmount") && !jobj.getString("creditAmount").equalsIgnoreCase("null") ? jobj.getDouble("creditAmount") : 0.0d);
						driver.setLowCreditMessage(jobj.has("lowCreditMsg") && !jobj.getString("lowCreditMsg").equalsIgnoreCase("null") ? jobj.getString("lowCreditMsg") : "");
						driver.setSessionId(jobj.has("sessionId") && !jobj.getString("sessionId").equalsIgnoreCase("null") ? jobj.getLong("sessionId") : 0);
						
						// Only an object value is parsed. A missing key, null, or any value not
						// starting with a brace skips this block and leaves the stored current
						// booking as it is.
						if(jobj.has("currentBooking") && !jobj.getString("currentBooking").equalsIgnoreCase("null") && jobj.getString("currentBooking").startsWith("{"))
						{
							JSONObject jCurrentBooking = jobj.getJSONObject("currentBooking");
							
							Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
							
							// With a job number present, a number different from the stored
							// booking's clears the stored current booking and the driver's
							// notifications before the new values are written.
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
								
								// Fields missing from the response fall back to 0 or empty,
								// overwriting what the stored booking held.
								booking.setJobNo(jCurrentBooking.has("jobNo") && !jCurrentBooking.getString("jobNo").equalsIgnoreCase("null") ? jCurrentBooking.getString("jobNo") : "");
								booking.setStatus(jCurrentBooking.has("jobStatus") && !jCurrentBooking.getString("jobStatus").equalsIgnoreCase("null") ? jCurrentBooking.getInt("jobStatus") : 0);
								booking.setPickupLocation(jCurrentBooking.has("pickupLoc") && !jCurrentBooking.getString("pickupLoc").equalsIgnoreCase("null") ? jCurrentBooking.getString("pickupLoc") : "");
								booking.setPickupLat(jCurrentBooking.has("pickupLat") && !jCurrentBooking.getString("pickupLat").equalsIgnoreCase("null") ? jCurrentBooking.getDouble("pickupLat") : 0.0d);
								booking.setPickupLon(jCurrentBooking.has("pickupLng") && !jCurrentBooking.getString("pickupLng").equalsIgnoreCase("null") ? jCurrentBooking.getDouble("pickupLng") : 0.0d);
								booking.setPickupPoint(jCurrentBooking.has("pickupPt") && !jCurrentBooking.getString("pickupPt").equalsIgnoreCase("null") ? jCurrentBooking.getString("pickupPt") : "");
								
								// The destination fields are set only when present. When the
								// server omits them, the booking keeps the destination it already
								// had.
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
								// The received time is the local time this response was handled,
								// not a server value.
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
								
								// A booking is stored only with a real job number. An empty
								// number, or the literal "null", is skipped.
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
								// when the booking names a vehicle id. The id defaults to empty
								// when absent.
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
								
								// No job number in the object: the stored booking is cleared
								// unless it has status 1, which is kept.
								if(booking == null || (booking!=null && booking.getStatus()!=1))
								{
									db.deleteAllCurrentBooking();
									db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
								}
							}
							
						}
						// Saved here so the lookups below use the refreshed driver.
						appPrefs.setDriverInfo(driver);
						
						// Routing reads the booking back from the database, so it reflects what
						// was just stored or cleared. Status 1 goes to the jobs list. Statuses 2,
						// 4 and 5 go to the job progress screen. Anything else goes to the jobs
						// list.
						Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
						if(currentBooking != null)
						{
							if(currentBooking.getStatus() == 1)
							{
								// A pending notification redirect wins over the normal routing.
								// The flag is cleared first so it is taken only once.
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
									// Detaching and reattaching the visible fragment rebuilds its
									// view to show the new state, without a new instance or a
									// back-stack entry.
									FragmentTransaction tr = fm.beginTransaction();
									tr.detach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
									tr.attach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
									tr.commit();
								}
								else{
									// When the jobs screen is not visible, or the app is in the
									// background, backToScreen brings it forward.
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
									
									// Opens the job progress screen when it is not already the
									// visible fragment.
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
							// With no current booking, the same redirect, refresh or
							// return-to-jobs order applies as for status 1.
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
						
						// A failed status still follows a pending notification redirect. The error
						// dialog is shown only when there is none.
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
					
					// On a parse error the pending redirect is still taken, so a notification tap
					// is not left waiting for the next state call.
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
						// Unlike the current user state branch, the driver is saved before the
						// advance booking is handled.
						Driver driver = appPrefs.getDriverInfo();
						
						driver.setIsOutOfCredit(jobj.has("outOfCredit") && !jobj.getString("outOfCredit").equalsIgnoreCase("null") ? jobj.getBoolean("outOfCredit") : false);
						driver.setCreditAmount(jobj.has("creditAmount") && !jobj.getString("creditAmount").equalsIgnoreCase("null") ? jobj.getDouble("creditAmount") : 0.0d);
						driver.setLowCreditMessage(jobj.has("lowCreditMsg") && !jobj.getString("lowCreditMsg").equalsIgnoreCase("null") ? jobj.getString("lowCreditMsg") : "");
						driver.setSessionId(jobj.has("sessionId") && !jobj.getString("sessionId").equalsIgnoreCase("null") ? jobj.getLong("sessionId") : 0);
						
						appPrefs.setDriverInfo(driver);
						
						if(jobj.has("advanceBooking") && !jobj.getString("advanceBooking").equalsIgnoreCase("null") && jobj.getString("advanceBooking").startsWith("{"))
						{
							JSONObject jAdvanceBooking = jobj.getJSONObject("advanceBooking");
							
							// Only a stored advance booking is updated here. Nothing is created
							// when none exists.
							Booking booking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
							
							if(jAdvanceBooking.has("jobNo") && !jAdvanceBooking.getString("jobNo").equalsIgnoreCase("null") && !jAdvanceBooking.getString("jobNo").equalsIgnoreCase(""))
							{
								
								//only update the stored advance booking with the same job no
								if(booking != null && jAdvanceBooking.getString("jobNo").equals(booking.getJobNo()))
								{
								
									// The stored advance booking is updated only when it has the
									// same job number and the server reports job status 1. Other
									// statuses and other job numbers leave it unchanged.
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
										// The received time is reset to the local time on every
										// accepted update.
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
						
						// Routing follows the current booking, not the advance one. With no
						// current booking, the screen is chosen by the advance jobs fragment tag.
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
							// Same detach and attach refresh as above, for the fragment with this
							// literal tag. Otherwise backToScreenAJ is asked for the same tag.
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
					// Here status is read first, and the error code only when status is false.
					boolean status = (jobj.has("status") && !jobj.getString("status").equalsIgnoreCase("null")) ? jobj.getBoolean("status") : false;
					String message = (jobj.has("message") && !jobj.getString("message").equalsIgnoreCase("null")) ? jobj.getString("message") : "";
					
					if(!status)//false means got error, could be session invalid or invalid user
					{
						// A missing or null code counts as 0, and 0 logs out here without a
						// dialog. The other branches use -1 for a silent logout.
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
					
					// Unlike the branches above, session errors here do not stop location updates
					// before the dialog. invalidSessionLogout is left to handle them.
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
						// A successful end trip immediately sends the trip upload. The same
						// position goes with the request so that the upload response removes the
						// same pending record.
						ArrayList<NameValuePair> nameValuePairsUploadTrip = new ArrayList<NameValuePair>();
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(context)));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("deviceType", "Android"));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
						// Needs a selected vehicle for this driver. If there is none, the call
						// throws and the generic catch drops the upload without a message.
						nameValuePairsUploadTrip.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
						
						// bookingList must be non-null and hold this position. Otherwise the
						// upload is not sent.
						nameValuePairsUploadTrip.add(new BasicNameValuePair("jobNo", bookingList.get(position).getJobNo()));	
						
						// Money values go out with two decimals and coordinates with six. For
						// example, 1.5 is sent as "1.50" and 103.8 as "103.800000".
						nameValuePairsUploadTrip.add(new BasicNameValuePair("meterFare", String.format("%.2f", bookingList.get(position).getMeteredFare())));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("bookingFee", String.format("%.2f", bookingList.get(position).getBookingFee())));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("totalFare", String.format("%.2f", bookingList.get(position).getTaxiFare())));
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("startLat", "40.072601976005664"));
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("startLng", String.format("%.6f", bookingList.get(position).getStartLon())));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("startTime", bookingList.get(position).getStartTime()));
						
						String endLatitude = String.format("%.6f", bookingList.get(position).getEndLat());
						nameValuePairsUploadTrip.add(new BasicNameValuePair("endLat", endLatitude));
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("endLng", String.format("%.6f", bookingList.get(position).getEndLon())));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("endTime", bookingList.get(position).getEndTime()));
						
						//change from meter to km
						float distanceTravelledInKM = (float) bookingList.get(position).getDistanceTravelledInMeter()/1000;
						// Example: 2500 m becomes 2.5f km and is sent as "2.50".
						nameValuePairsUploadTrip.add(new BasicNameValuePair("distance", String.format("%.2f", distanceTravelledInKM)));
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("erp", String.format("%.2f", bookingList.get(position).getERP())));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("extraStop", String.valueOf(bookingList.get(position).getExtraStop())));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("extraStopAmt", String.format("%.2f", bookingList.get(position).getExtraStopAmount())));
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("promoCode", bookingList.get(position).getPromoCode()));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("promoAmt", String.format("%.2f", bookingList.get(position).getPromoAmount())));
						
						nameValuePairsUploadTrip.add(new BasicNameValuePair("paymentMode", bookingList.get(position).getPaymentMode()));
						nameValuePairsUploadTrip.add(new BasicNameValuePair("carFare", String.format("%.2f", bookingList.get(position).getCarFare())));
						
						// The upload result returns to this same callback under
						// ID_API_POST_UPLOAD_TRIP with the same position.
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
					
					// Every response other than a session error removes the pending record,
					// including failed and expired ones. Each record is therefore sent at most
					// once from this callback.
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
						// Success also deletes the record, leaving only the session-error paths
						// that keep it.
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
					
					// -1 only finishes this activity here, without the local logout cleanup the
					// other calls do. Codes 1 and 2 only show the dialog, with no logout call.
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
						// Only a true value asks the driver to choose. A missing or null field
						// counts as no other driver.
						boolean existingDrivers = (jObj.has("existingDrivers") && !jObj.getString("existingDrivers").equalsIgnoreCase("null")) ? jObj.getBoolean("existingDrivers") : false;
						
						if(existingDrivers)
						{
							// Only one existing-drivers dialog at a time: any open one is
							// dismissed before the new one replaces it.
							if(dialogExistingDrivers != null && dialogExistingDrivers.isShowing())
							{
								dialogExistingDrivers.dismiss();
							}
							Log.i("yxtb", "mainact ID_API_POST_VALIDATE_EXISTING_DRIVERS dialogExistingDrivers ");
							
							// POPUP_EXISTING_DRIVERS tells the popup callback which flow asked.
							// The menu variant below asks the same question under its own id.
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
								
								 // The location runnable is removed before posting, so a repeat of
								 // this response does not queue a second update loop. When logged
								 // out, updates are stopped instead.
								 if(appPrefs.getIsLoggedIn()){
									startLocationUpdate();
									locationHandler.removeCallbacks(rUpdateLocation);
									locationHandler.post(rUpdateLocation);
								 }else{
									cancelLocationUpdate();
									locationHandler.removeCallbacks(rUpdateLocation);
								 }
							 
								 // checkableResting must already be set by the options menu. It is
								 // shown as ready whether or not location updates started.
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
							
								// Runs after the jobs screen refresh, so the status is sent with
								// the screen already updated.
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
					
					// Same error handling as the existing-drivers check.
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
							
							 // The other drivers were logged out, so this takes the same path as a
							 // check that found no other driver: start location updates, mark
							 // ready, refresh, send the status.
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
							
							// Reached only when no other driver uses the vehicle.
							// AJJobProgressFragment is chosen when an advance booking is in
							// progress, otherwise JobsFragment. Both go under the jobs tag, so the
							// refresh checks above find either.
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
								// Fixed to false, so this replacement never goes on the back
								// stack.
								boolean isAddToBackStack = false;
								Constants.isShowActionLogout = false;
								Constants.isShowActionRest = false;
								
								// A fresh fragment with no arguments and no retained instance.
								// Nothing from the previous job screen carries over.
								fragment.setRetainInstance(false);
								fragment.setArguments(null);
								
								tr.replace(R.id.content_frame, fragment, context.getString(R.string.side_nav_jobs));
								tr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
								if(isAddToBackStack)
								{
									tr.addToBackStack(null);
								}
								// commitAllowingStateLoss lets the replace go through even when
								// the response arrives after the activity state was saved. In that
								// case the replace is lost if the activity is recreated.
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
							// Only failure is handled in this branch. A successful logout of the
							// other drivers changes no screen here.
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

}
