/*
 * Handles a broadcast by asking for one location fix. When the fix arrives, and the driver is
 * logged in, not resting and the app is in the background, it stores the fix. For a status 4
 * booking it adds the travelled step to the booking distance, and then posts the position with a
 * derived vehicle status to the location endpoint. onReceive rebuilds the storage helpers and the
 * callback on every broadcast, and the callback runs later, after onReceive has returned. The
 * server reply comes back through callbackJson, which clears the stored session, driver, vehicle
 * and booking data on error codes -1, 1 or 2.
 */
package com.obsatix.cdgdriver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.maps.MyLocation;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receiver is also its own JsonCallback, so the reply to the post it sends comes back to
 * callbackJson on this same instance.
 */
public class LocationReceiver extends BroadcastReceiver implements
		JsonCallback {
	
	public static final int REQUEST_CODE = 12345;
    
    private DatabaseHandler db;
    private AppPreferences appPrefs;
        
    private Context mContext;
    /**
     * Form fields for the location post; the list is cleared and refilled on each fix, so a later
     * fix reuses the same list object.
     */
    private ArrayList<NameValuePair> nameValuePairsLocation;
    
    private Location myCurrentLocation;
    
    private MyLocation myLocation;
    private MyLocation.LocationResult locationResult;
    
	/**
	 * Holds this receiver so the anonymous location callback can hand it to the HTTP task as the
	 * reply target.
	 */
	private JsonCallback jsonCallback;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (Constants.DEBUG_MODE)
			Log.d("CDGDriver-TAG", "Background location update start");

		// These fields are reassigned on every broadcast, and callbackJson later uses the db and
		// appPrefs set here, so a reply is only handled correctly after onReceive has run on this
		// instance.
		mContext = context;
        db = new DatabaseHandler(context);
        appPrefs = new AppPreferences(context);
                
        nameValuePairsLocation = new ArrayList<NameValuePair>();
        
        jsonCallback = this;
        
        // Runs when MyLocation delivers a fix, which may be after onReceive has already returned.
        locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                Log.i("yxtb", "locresult lat " + location.getLatitude());
                Log.i("yxtb", "locresult lon " + location.getLongitude());
                
                if (Constants.DEBUG_MODE)
                	Log.d("CDGDriver-TAG", "Utils.isAppOnForeground(mContext): " + Utils.isAppOnForeground(mContext));
                
                // All work is gated here: if the driver is logged out, resting, or has the app in
                // the foreground, the fix is dropped without being stored or posted.
                if (appPrefs.getIsLoggedIn() && !appPrefs.getIsResting() && !Utils.isAppOnForeground(mContext)) {
                	
                    myCurrentLocation = location;
                    if (myCurrentLocation != null) {

                    	// These locals shadow the fields for the rest of the block, so everything
                    	// below, including the status writes, goes through freshly built helpers.
                    	DatabaseHandler db = new DatabaseHandler(mContext);
                		AppPreferences appPrefs = new AppPreferences(mContext);
                    	// The new fix is saved as the last location first, because the distance
                    	// step below reads it back from the database.
                    	db.addMyLastLocation(appPrefs.getDriverInfo().getId(), myCurrentLocation);
                		
                		Booking myBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
                		// Distance is accumulated only for a booking in status 4, the same status
                		// that is reported as POB further down.
                		if (myBooking != null && myBooking.getStatus() == 4) {
                			
                			Location previousLastLocation = db.getMyPreviousLastLocationByDriverId(appPrefs.getDriverInfo().getId());
                			Location lastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
                			
                			// Measures in meters from the stored anchor point to the fix that was
                			// just saved.
                			float distanceInMetersNew = previousLastLocation.distanceTo(lastLocation);
                			// Moves of 10 m or less are ignored and the anchor is kept, so slow
                			// drift still adds up against the older point. For example, three 4 m
                			// steps in a line measure 4, 8 and then 12 m from the anchor, and only
                			// the third one adds 12 m.
                			if (distanceInMetersNew > 10) {
                				float distanceInMeters = distanceInMetersNew + myBooking.getDistanceTravelledInMeter();
                				db.updateCurrentBookingDistanceTravelled(appPrefs.getDriverInfo().getId(), myBooking.getJobNo(), distanceInMeters);
                				
                				if (Constants.DEBUG_MODE)
		                        	Log.d("CDGDriver-TAG", "distanceInMeters: " + distanceInMeters);
                				
                				// The anchor moves only after a step is counted, which stops the
                				// same stretch from being added twice.
                				db.updateMyPreviousLastLocation(appPrefs.getDriverInfo().getId(), lastLocation);
                			}
                				
                		}
                    	
                        Date gpsDate = new Date();
                        gpsDate.setTime(myCurrentLocation.getTime());   
                        
                        SimpleDateFormat sdf = 
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                        sdf.format(gpsDate);
                    	                
                        // Nothing is posted while the stored status is OFFLINE, and this method
                        // never writes OFFLINE itself.
                        if (!"OFFLINE".equals(appPrefs.getLastVehicleStatus())) {
                        	
                        	if (Constants.DEBUG_MODE)
	                        	Log.d("CDGDriver-TAG", "Background location update");
                        	
                            // The list has to be cleared first, or it would still hold the pairs
                            // from the previous fix.
                            nameValuePairsLocation.clear();
                            
                            nameValuePairsLocation.add(new BasicNameValuePair("deviceUDID",
                                    Utils.getDeviceUniqueId(mContext)));
                            nameValuePairsLocation.add(new BasicNameValuePair("deviceType",
                                    "Android"));
                            
                            nameValuePairsLocation.add(new BasicNameValuePair("driverID",
                                    appPrefs.getDriverInfo().getId()
                                    ));
                            
                            nameValuePairsLocation.add(new BasicNameValuePair("vehicleID",
                                    db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()
                                    ));
                            
                            nameValuePairsLocation.add(new BasicNameValuePair("sessionID",
                            		String.valueOf(db.getMySessionIdByDriverId(appPrefs.getDriverInfo().getId()))
                                    ));
                            
                            nameValuePairsLocation.add(new BasicNameValuePair("jobNo",
                            		db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())
                                    ));
                            
                            // The booking is read again after the distance update; it drives the
                            // status mapping and the ETA below.
                            Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
                            
                            if (currentBooking != null) {
                            	
	                            // Status 2 or 5 reports ONCALL and status 4 reports POB. Any other
	                            // status, or no booking at all, reports BUSY when resting and
	                            // READY otherwise. Each choice is saved as the last vehicle status
	                            // before it is sent.
	                            if (currentBooking.getStatus() == 2 ||
	                            		currentBooking.getStatus() == 5) {
	
	                            	appPrefs.setLastVehicleStatus("ONCALL");
	                                
	                                nameValuePairsLocation.add(new BasicNameValuePair("vehicleStatus",
	                                		appPrefs.getLastVehicleStatus()
	                                        ));
	
	                            } else if (currentBooking.getStatus() == 4) {
	                                
	                            	appPrefs.setLastVehicleStatus("POB");
	                                
	                            	nameValuePairsLocation.add(new BasicNameValuePair("vehicleStatus",
	                            			appPrefs.getLastVehicleStatus()
	                                        ));
	                                
	                            } else {
	                            	
	                                if (appPrefs.getIsResting()) {
	                                	appPrefs.setLastVehicleStatus("BUSY");
	                                } else {
	                                	appPrefs.setLastVehicleStatus("READY");
	                                }
	                                
	                                nameValuePairsLocation.add(new BasicNameValuePair("vehicleStatus",
	                                		appPrefs.getLastVehicleStatus()
	                                        ));
	                                
	                            }
	                            
                            } else {
                            	if (appPrefs.getIsResting()) {
                            		appPrefs.setLastVehicleStatus("BUSY");
                                } else {
                                	appPrefs.setLastVehicleStatus("READY");
                                }
                                
                                nameValuePairsLocation.add(new BasicNameValuePair("vehicleStatus",
                                		appPrefs.getLastVehicleStatus()
                                        ));
                            }
                            
                            if (Constants.DEBUG_MODE)
	                        	Log.d("CDGDriver-TAG", "vehicleStatus: " + appPrefs.getLastVehicleStatus());
                                                        
                            // Locale.US keeps the decimal separator a dot. Coordinates carry six
                            // decimals, while bearing and accuracy below carry one.
                            nameValuePairsLocation.add(new BasicNameValuePair("lat",
                                    String.format(Locale.US, "%.6f", (myCurrentLocation == null ? 0
                                            : myCurrentLocation.getLatitude()))));

                            nameValuePairsLocation.add(new BasicNameValuePair("lng",
                                    String.format(Locale.US, "%.6f", (myCurrentLocation == null ? 0
                                            : myCurrentLocation.getLongitude()))));
                            
                            // The long cast truncates speed toward zero, so 7.9 m/s is sent as 7.
                            nameValuePairsLocation.add(new BasicNameValuePair("speed",
                                    String.format("%d", (myCurrentLocation == null ? 0
                                            : (long) myCurrentLocation.getSpeed()))));
                                                        
                            nameValuePairsLocation.add(new BasicNameValuePair("direction",
                                    String.format(Locale.US, "%.1f", (myCurrentLocation == null ? 0
                                            : myCurrentLocation.getBearing()))));

                            nameValuePairsLocation.add(new BasicNameValuePair("gpsAccuracy",
                                    String.format(Locale.US, "%.1f", (myCurrentLocation == null ? 0
                                            : myCurrentLocation.getAccuracy()))));
                            
                            // eventTime is the current timestamp from Utils, not the fix time.
                            nameValuePairsLocation
                                    .add(new BasicNameValuePair(
                                            "eventTime",
                                            Utils.getTimeStamp()));
                            
                            // ETA is 0 when there is no booking. With a booking it is raised to at
                            // least the minimum ETA setting divided by 60. For example, a setting
                            // of 300 gives a floor of 5, so a booking ETA of 3 is sent as 5 and an
                            // ETA of 8 stays 8.
                            int eta = 0;
                            if (currentBooking != null) {
                            	if (currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60.0F)) {
                            		eta = currentBooking.getETA();
                            	} else {
                            		eta = (int) (appPrefs.getSetting().getMinimumETA() / 60.0F);
                            	}
                            }
                            
                            nameValuePairsLocation.add(new BasicNameValuePair("eta",
                            		String.valueOf(eta)));
                            
                            // Posts to the location path under the base URL. The reply reaches
                            // callbackJson tagged with ID_API_POST_UPDATE_LOCATION.
                            new HTTPPostAsyncTask(
                            		mContext, nameValuePairsLocation
                            		, Constants.API_BASE_URL
                            		, "location"
                                    , jsonCallback
                            		, Constants.ID_API_POST_UPDATE_LOCATION
                                    , false
                            		, false);
                            
                        }
                        
                    }
                    
                }
                
            }
        };
        
        // Starts the fix request; all further work happens in gotLocation.
        myLocation = new MyLocation();
        if (myLocation.getLocation(context, locationResult)) {
            
        }
		
	}

	/**
	 * Only replies to the location post are handled; other process IDs, and null or empty results,
	 * are ignored.
	 */
	@Override
	public void callbackJson(String result, int processID, int index) {
		
		int errorCode = 0;
		
		if (processID == Constants.ID_API_POST_UPDATE_LOCATION) {
			
            if (result != null && !result.equalsIgnoreCase("")) {
            
				try {
					
					JSONObject jsonObj = new JSONObject(result);
            		
            		// A missing status, or the text null, counts as false, so such replies fall
            		// through to the error-code check.
            		boolean status = jsonObj.has("status")&&!jsonObj.getString("status").equalsIgnoreCase("null")?
            				jsonObj.getBoolean("status"):false;
					
                    @SuppressWarnings("unused")
					String message = jsonObj.has("message")&&!jsonObj.getString("message").equalsIgnoreCase("null")?
                    		jsonObj.getString("message"):null;
                    
                    if (!status) {
                    	
                    	// The same null handling applies here: a missing errorCode becomes 0,
                    	// which matches no branch and leaves the session intact.
                    	errorCode = jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")?
                    			jsonObj.getInt("errorCode"):0;
                		
                		// Codes -1, 1 and 2 each log the driver out in the same way. Notifications
                		// are deleted before clearDriverInfo because that deletion needs the
                		// driver id.
                		if (errorCode == -1) {
                        	
                            // Remove session information
                            appPrefs.setIsLoggedIn(false);
                            db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                            appPrefs.clearDriverInfo();
                            db.deleteAllVehicles();
                            db.deleteAllCurrentBooking();
                            
                            
                        } else if (errorCode == 1) {
                        	
                        	// Remove session information
                            appPrefs.setIsLoggedIn(false);
                            db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                            appPrefs.clearDriverInfo();
                            db.deleteAllVehicles();
                            db.deleteAllCurrentBooking();
                            
                            
                        } else if (errorCode == 2) {
                        	
                        	// Remove session information
                            appPrefs.setIsLoggedIn(false);
                            db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                            appPrefs.clearDriverInfo();
                            db.deleteAllVehicles();
                            db.deleteAllCurrentBooking();
                            
                        }
                		
                    }
					
					
					
				} catch (JSONException e) {
					// A parse failure leaves all stored data as it was and is logged only in debug
					// mode.
					if (Constants.DEBUG_MODE) {
						e.printStackTrace();
						Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
					}    			
				} catch (Exception e) {
					if (Constants.DEBUG_MODE) {
						e.printStackTrace();
						Log.e("CDGDriver-TAG", "Exception: " + e.toString());
					}    			
				}
				
            }
			
		}
		
	}

	/**
	 * A transport error is only logged in debug mode; nothing is retried or cleared here.
	 */
	@Override
	public void jsonError(String msg, int processID) {
		if (Constants.DEBUG_MODE)
			Log.i("CDGDriver-TAG", "jsonError: " + msg);
	}

	

}
