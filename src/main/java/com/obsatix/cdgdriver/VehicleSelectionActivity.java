/*
 * Lets a driver pick one of their stored vehicles and then either go on duty or mark themselves
 * busy. It talks to the server through three form-encoded POST calls whose replies all land in
 * callbackJson, sorted by process id. On start it asks for the current user state; if the server
 * reports a live booking with a job number, the booking and its vehicle are written to the local
 * database and the app jumps straight to MainActivity. Tapping a row saves the selection in the
 * database, and every request reads the chosen vehicle back from there rather than from the list.
 * "Drive now" first checks whether other drivers hold the vehicle and may ask to log them out,
 * while "set to busy" selects the vehicle directly.
 */
package com.obsatix.cdgdriver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatix.cdgdriver.adapters.VehicleArrayAdapter;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.dialogs.DialogTwoButtons;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.models.Driver;
import com.obsatix.cdgdriver.models.Vehicle;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, list, JSON and popup listener, so network replies and dialog
 * answers all come back to methods of this class.
 */
public class VehicleSelectionActivity extends Activity implements View.OnClickListener, JsonCallback, PopupCallback, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
    private AppPreferences appPrefs;

    private Button btnSetToBusy;
    private Button btnDriveNow;

    private DialogOK dialogOK;
    private DialogOK dialogError;
    private DialogTwoButtons dialogExistingDrivers;

    private View viewHeader;
    private ListView lvVehicle;
    private TextView tvHeader;
    private VehicleArrayAdapter vehicleArrayAdapter;
    private List<Vehicle> vehicleList;
    private TextView tvDescription;

    /**
     * Shared request body for the selectVehicle and validateExistingDrivers calls; each runnable
     * clears it before filling it, so only the latest request's fields are held.
     */
    private ArrayList<NameValuePair> nameValuePairs;
    /**
     * Kept apart from nameValuePairs so the startup state request never shares a list with the
     * selection requests.
     */
    private ArrayList<NameValuePair> nameValuePairsGetCurrentUserState;

    private LayoutInflater mLayoutInflater;
    /**
     * Both callback fields hold this activity; they are passed to the async tasks and dialogs as
     * the targets for replies and answers.
     */
    private JsonCallback jsonCallback;
    private PopupCallback popupCallback;
    /**
     * Main-thread handler used to queue the request runnables; it is created in init, so init must
     * run before anything posts to it.
     */
    private Handler handler;
    private DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status bar flag exists from API 19 on, hence the version check.
        if (Build.VERSION.SDK_INT >= 19) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        Utils.updateActionBar(this, getString(R.string.title_vehicle_selection), true, false, false, null);

        setContentView(R.layout.activity_vehicle_selection);

        init();

        // Posting defers the state request until after onCreate returns; the request reads the
        // vehicle already marked selected in the database, which may be a selection left over from
        // an earlier visit.
        handler.post(rGetCurrentUserState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reports the back key as handled, so the driver cannot leave this screen with it; any other
     * key returns false and is not handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onLowMemory() {
        // Asks the runtime for a garbage collection when the system reports low memory.
        System.gc();
    }

    /**
     * Builds the views, storage helpers and vehicle list; it must precede any posted runnable
     * because handler, db and appPrefs are created here.
     */
    private void init() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        db = new DatabaseHandler(this);
        appPrefs = new AppPreferences(this);

        jsonCallback = this;
        popupCallback = this;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairsGetCurrentUserState = new ArrayList<NameValuePair>();
        handler = new Handler();
        vehicleList = new ArrayList<Vehicle>();

        tvDescription = (TextView) findViewById(R.id.tv_description);
        tvDescription.setTypeface(Utils.getFontDINProRegular(this));

        lvVehicle = (ListView) findViewById(R.id.lv_vehicle);

        btnSetToBusy = (Button) findViewById(R.id.btn_set_to_busy);
        btnSetToBusy.setTypeface(Utils.getFontDINProRegular(this));
        btnSetToBusy.setOnClickListener(this);
        btnDriveNow = (Button) findViewById(R.id.btn_drive_now);
        btnDriveNow.setTypeface(Utils.getFontDINProRegular(this));
        btnDriveNow.setOnClickListener(this);

        // Both actions stay disabled until a vehicle row is tapped, because the requests they
        // start read a selected vehicle from the database.
        btnSetToBusy.setEnabled(false);
        btnDriveNow.setEnabled(false);

        // Replaces the empty list created above with the driver's vehicles from the database,
        // keyed by the driver id stored in preferences.
        vehicleList = db.getVehiclesByDriverId(appPrefs.getDriverInfo().getId());
        viewHeader = mLayoutInflater.inflate(R.layout.row_vehicle_header, null);
        tvHeader = (TextView) viewHeader.findViewById(R.id.tv_header);
        tvHeader.setTypeface(Utils.getFontDINProRegular(this));
        // The header takes list position 0, so vehicle k of vehicleList appears at position k + 1;
        // onItemClick relies on this offset.
        lvVehicle.addHeaderView(viewHeader);
        // The adapter is built over vehicleList, and onItemClick calls notifyDataSetChanged after
        // changing selection flags in that list.
        vehicleArrayAdapter = new VehicleArrayAdapter(this, vehicleList);
        lvVehicle.setAdapter(vehicleArrayAdapter);
        lvVehicle.setOnItemSelectedListener(this);
        lvVehicle.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Busy sets the resting flag before posting rSelectVehicle because that runnable reads it
        // to compute vehicleStatus; it also skips the existing-driver check that Drive now goes
        // through.
        if (v == btnSetToBusy) {
            appPrefs.setIsResting(true);
            handler.post(rSelectVehicle);
        } else if (v == btnDriveNow) {
            // Drive now only validates here; the actual selectVehicle call is posted from
            // callbackJson or callBackPopup once the server's answer is known.
            handler.post(rValidateExistingDrivers);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Makes the tapped vehicle the selected one, both in memory and in the database.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        if (parent == lvVehicle) {
            // index 0 is the list header
            if (index > 0) {
                // The first valid tap enables both buttons; nothing on this screen disables them
                // again.
                btnSetToBusy.setEnabled(true);
                btnDriveNow.setEnabled(true);

                // Every listed vehicle is cleared and saved first, so among them only the tapped
                // one stays selected and getSelectedVehicleByDriverId finds it.
                for (int i = 0; i < vehicleList.size(); i++) {
                    vehicleList.get(i).setIsSelected(false);
                    db.updateVehicle(appPrefs.getDriverInfo().getId(), vehicleList.get(i));
                }

                // Example: tapping the third vehicle row gives index 3, so vehicleList.get(2) is
                // selected, because position 0 is the header.
                vehicleList.get(index - 1).setIsSelected(true);
                db.updateVehicle(appPrefs.getDriverInfo().getId(), vehicleList.get(index - 1));
                // Redraws the rows so the new selection shows.
                vehicleArrayAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the startup state request from the device id, driver id, session id and the vehicle
     * currently marked selected in the database.
     */
    private Runnable rGetCurrentUserState = new Runnable() {
        public void run() {
            nameValuePairsGetCurrentUserState.clear();
            nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(VehicleSelectionActivity.this)));
            nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
            // The session id is held as a number in Driver and sent as its decimal string.
            nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            nameValuePairsGetCurrentUserState.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));

            // The list and the process id are handed to HTTPPostAsyncTask; callbackJson later
            // tells this reply apart from the others by that id.
            new HTTPPostAsyncTask(VehicleSelectionActivity.this, nameValuePairsGetCurrentUserState, Constants.API_BASE_URL, "getCurrentUserState", jsonCallback, Constants.ID_API_POST_GET_CURRENT_USER_STATE, true, false);
        }
    };

    /**
     * Sends selectVehicle with the chosen vehicle, the current booking's job number, a status
     * derived from the resting flag and the last stored location; the reply is handled by the
     * ID_API_POST_SELECT_VEHICLE branch.
     */
    private Runnable rSelectVehicle = new Runnable() {
        public void run() {
            nameValuePairs.clear();

            // Null when no location is stored, in which case every position field below falls back
            // to zero.
            Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(VehicleSelectionActivity.this)));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
            nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            nameValuePairs.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(VehicleSelectionActivity.this, Constants.ACTION_SELECT_VEHICLE, appPrefs.getIsResting())));
            // Locale.US keeps a dot as the decimal separator whatever the device locale; for
            // example latitude 1.3521 is sent as "1.352100", and a missing location as "0.000000".
            nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLatitude())));
            nameValuePairs.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLongitude())));
            // Speed, bearing and accuracy use one decimal place: 12.34 becomes "12.3", and a
            // missing location gives "0.0".
            nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myLastLocation == null ? 0.0f : myLastLocation.getSpeed())));
            nameValuePairs.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", myLastLocation == null ? 0.0f : myLastLocation.getBearing())));
            nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", myLastLocation == null ? 0.0f : myLastLocation.getAccuracy())));
            nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
            // No ETA is known at selection time, so "0" is always sent.
            nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(0)));

            new HTTPPostAsyncTask(VehicleSelectionActivity.this, nameValuePairs, Constants.API_BASE_URL, "selectVehicle", jsonCallback, Constants.ID_API_POST_SELECT_VEHICLE, true, false);
        }
    };

    /**
     * Same request as rSelectVehicle plus logoutOtherDrivers; it is posted only after the driver
     * answers the existing-drivers dialog. Because it reuses the same process id, its reply goes
     * through the same selectVehicle branch.
     */
    private Runnable rSelectVehicleLogoutOthers = new Runnable() {
        public void run() {
            nameValuePairs.clear();

            Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(VehicleSelectionActivity.this)));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
            nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            nameValuePairs.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(VehicleSelectionActivity.this, Constants.ACTION_SELECT_VEHICLE, appPrefs.getIsResting())));
            nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLatitude())));
            nameValuePairs.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLongitude())));
            nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myLastLocation == null ? 0.0f : myLastLocation.getSpeed())));
            nameValuePairs.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", myLastLocation == null ? 0.0f : myLastLocation.getBearing())));
            nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", myLastLocation == null ? 0.0f : myLastLocation.getAccuracy())));
            nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
            // This is the only field that differs from rSelectVehicle; all the others are rebuilt
            // from the database and preferences.
            nameValuePairs.add(new BasicNameValuePair("logoutOtherDrivers", String.valueOf(true)));
            nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(0)));

            new HTTPPostAsyncTask(VehicleSelectionActivity.this, nameValuePairs, Constants.API_BASE_URL, "selectVehicle", jsonCallback, Constants.ID_API_POST_SELECT_VEHICLE, true, false);
        }
    };

    /**
     * Asks the server whether other drivers are using the selected vehicle; only identity fields
     * are sent, and the reply decides between a confirmation dialog and a direct selectVehicle
     * call.
     */
    private Runnable rValidateExistingDrivers = new Runnable() {
        public void run() {
            nameValuePairs.clear();

            db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(VehicleSelectionActivity.this)));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
            nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));

            new HTTPPostAsyncTask(VehicleSelectionActivity.this, nameValuePairs, Constants.API_BASE_URL, "validateExistingDrivers", jsonCallback, Constants.ID_API_POST_VALIDATE_EXISTING_DRIVERS, true, false);
        }
    };

    /**
     * Each branch ignores a null or empty reply, parses the JSON and checks errorCode first. A
     * value of -1 finishes at once, 1 and 2 show an error dialog whose popup id makes
     * callBackPopup finish the screen, and any other value falls through to the status flag.
     */
    @Override
    public void callbackJson(String result, int processID, int index) {
        if (processID == Constants.ID_API_POST_GET_CURRENT_USER_STATE) {
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    // Each field is read only if it is present and not null; org.json's getString
                    // turns a JSON null into the text "null", which is why that string is
                    // compared. A missing or null field takes the default, here 0.
                    int errorCode = jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null") ? jsonObj.getInt("errorCode") : 0;
                    // status defaults to false, so a reply without it is treated as a failure and
                    // shows the API-failed dialog.
                    boolean status = jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null") ? jsonObj.getBoolean("status") : false;
                    String message = jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null") ? jsonObj.getString("message") : "";

                    if (errorCode == -1) {
                        finish();
                    } else if (errorCode == 1) {
                        // Reusing dialogError and checking isShowing keeps a second error dialog
                        // from stacking on one already visible.
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(VehicleSelectionActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(VehicleSelectionActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                    } else {
                        if (status) {
                            // The driver record is read from preferences, updated with credit and
                            // session data here, and written back after the booking handling
                            // below.
                            Driver driver = appPrefs.getDriverInfo();
                            // Missing credit fields fall back to not out of credit, 0.0 and an
                            // empty message.
                            driver.setIsOutOfCredit(jsonObj.has("outOfCredit") && !jsonObj.getString("outOfCredit").equalsIgnoreCase("null") ? jsonObj.getBoolean("outOfCredit") : false);
                            driver.setCreditAmount(jsonObj.has("creditAmount") && !jsonObj.getString("creditAmount").equalsIgnoreCase("null") ? jsonObj.getDouble("creditAmount") : 0.0);
                            driver.setLowCreditMessage(jsonObj.has("lowCreditMsg") && !jsonObj.getString("lowCreditMsg").equalsIgnoreCase("null") ? jsonObj.getString("lowCreditMsg") : "");
                            // A missing or null sessionId sets the stored session id to 0.
                            driver.setSessionId(jsonObj.has("sessionId") && !jsonObj.getString("sessionId").equalsIgnoreCase("null") ? jsonObj.getLong("sessionId") : 0);

                            // The startsWith check makes sure currentBooking is an object before
                            // getJSONObject, so a plain string or array value skips this block
                            // instead of throwing.
                            if (jsonObj.has("currentBooking") && !jsonObj.getString("currentBooking").equalsIgnoreCase("null") && jsonObj.getString("currentBooking").startsWith("{")) {
                                JSONObject bookingObject = jsonObj.getJSONObject("currentBooking");
                                // Null if no booking is stored for this driver; it is then
                                // replaced by a new Booking below.
                                Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());

                                // Only a non-empty, non-null job number counts as a live booking;
                                // anything else goes to the else-if cleanup.
                                if (bookingObject.has("jobNo") && !bookingObject.getString("jobNo").equalsIgnoreCase("null") && !bookingObject.getString("jobNo").equalsIgnoreCase("")) {
                                    if (booking == null) {
                                        booking = new Booking();
                                    } else {
                                        // A different job number means the stored booking is
                                        // stale, so all stored bookings and this driver's
                                        // notifications are deleted before the same object is
                                        // refilled. Example: stored "A1" and server "A2" trigger
                                        // the wipe; stored "a2" and server "A2" do not, since the
                                        // comparison ignores case.
                                        if (!bookingObject.getString("jobNo").equalsIgnoreCase(booking.getJobNo())) {
                                            db.deleteAllCurrentBooking();
                                            db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                                        }
                                    }

                                    // Each field here follows the same rule: if present and not
                                    // null it is used, otherwise an empty string or zero.
                                    booking.setJobNo(bookingObject.has("jobNo") && !bookingObject.getString("jobNo").equalsIgnoreCase("null") ? bookingObject.getString("jobNo") : "");
                                    booking.setStatus(bookingObject.has("jobStatus") && !bookingObject.getString("jobStatus").equalsIgnoreCase("null") ? bookingObject.getInt("jobStatus") : 0);
                                    booking.setPickupLocation(bookingObject.has("pickupLoc") && !bookingObject.getString("pickupLoc").equalsIgnoreCase("null") ? bookingObject.getString("pickupLoc") : "");
                                    booking.setPickupLat(bookingObject.has("pickupLat") && !bookingObject.getString("pickupLat").equalsIgnoreCase("null") ? bookingObject.getDouble("pickupLat") : 0.0);
                                    booking.setPickupLon(bookingObject.has("pickupLng") && !bookingObject.getString("pickupLng").equalsIgnoreCase("null") ? bookingObject.getDouble("pickupLng") : 0.0);
                                    booking.setPickupPoint(bookingObject.has("pickupPt") && !bookingObject.getString("pickupPt").equalsIgnoreCase("null") ? bookingObject.getString("pickupPt") : "");
                                    if (bookingObject.has("dest") && !bookingObject.getString("dest").equalsIgnoreCase("null"))
                                        booking.setDest(bookingObject.getString("dest"));
                                    if (bookingObject.has("destLat") && !bookingObject.getString("destLat").equalsIgnoreCase("null"))
                                        booking.setDestLat(bookingObject.getDouble("destLat"));
                                    if (bookingObject.has("destLng") && !bookingObject.getString("destLng").equalsIgnoreCase("null"))
                                        booking.setDestLon(bookingObject.getDouble("destLng"));
                                    booking.setDriverNotes(bookingObject.has("driverNotes") && !bookingObject.getString("driverNotes").equalsIgnoreCase("null") ? bookingObject.getString("driverNotes") : "");
                                    booking.setPaxName(bookingObject.has("paxName") && !bookingObject.getString("paxName").equalsIgnoreCase("null") ? bookingObject.getString("paxName") : "");
                                    booking.setPaxContact(bookingObject.has("paxContact") && !bookingObject.getString("paxContact").equalsIgnoreCase("null") ? bookingObject.getString("paxContact") : "");
                                    booking.setBookingTime(bookingObject.has("bookingTime") && !bookingObject.getString("bookingTime").equalsIgnoreCase("null") ? bookingObject.getString("bookingTime") : "");
                                    // The received time is stamped locally at parse time, not
                                    // taken from the server.
                                    booking.setBookingReceivedTime(Utils.getTimeStamp());
                                    booking.setConfirmationTime(bookingObject.has("confirmationTime") && !bookingObject.getString("confirmationTime").equalsIgnoreCase("null") ? bookingObject.getString("confirmationTime") : "");
                                    booking.setBookingFee(bookingObject.has("bookingFee") && !bookingObject.getString("bookingFee").equalsIgnoreCase("null") ? bookingObject.getDouble("bookingFee") : 0.0);
                                    booking.setEstimatedFare(bookingObject.has("estimatedFare") && !bookingObject.getString("estimatedFare").equalsIgnoreCase("null") ? bookingObject.getDouble("estimatedFare") : 0.0);
                                    booking.setETA(bookingObject.has("eta") && !bookingObject.getString("eta").equalsIgnoreCase("null") ? bookingObject.getInt("eta") : 0);

                                    booking.setVehicleId(bookingObject.has("vehicleID") && !bookingObject.getString("vehicleID").equalsIgnoreCase("null") ? bookingObject.getString("vehicleID") : "");
                                    booking.setVehicleType(bookingObject.has("vehicleType") && !bookingObject.getString("vehicleType").equalsIgnoreCase("null") ? bookingObject.getString("vehicleType") : "");
                                    booking.setCompanyName(bookingObject.has("company") && !bookingObject.getString("company").equalsIgnoreCase("null") ? bookingObject.getString("company") : "");
                                    booking.setPromoCode(bookingObject.has("promoCode") && !bookingObject.getString("promoCode").equalsIgnoreCase("null") ? bookingObject.getString("promoCode") : "");
                                    booking.setPromoAmount(bookingObject.has("promoAmt") && !bookingObject.getString("promoAmt").equalsIgnoreCase("null") ? bookingObject.getDouble("promoAmt") : 0.0);
                                    booking.setPaymentMode(bookingObject.has("paymentMode") && !bookingObject.getString("paymentMode").equalsIgnoreCase("null") ? bookingObject.getString("paymentMode") : "");
                                    booking.setCarFare(bookingObject.has("carFare") && !bookingObject.getString("carFare").equalsIgnoreCase("null") ? bookingObject.getDouble("carFare") : 0.0);

                                    // Saves the booking and maps its status to the last vehicle
                                    // status: 4 gives "POB", 2 and 5 give "ONCALL", and any other
                                    // status leaves the stored value as it was.
                                    if (booking.getJobNo() != null && !booking.getJobNo().equalsIgnoreCase("") && !booking.getJobNo().equalsIgnoreCase("null")) {
                                        db.addCurrentBooking(appPrefs.getDriverInfo().getId(), booking);

                                        if (booking.getStatus() == 4) {
                                            appPrefs.setLastVehicleStatus("POB");
                                        } else if (booking.getStatus() == 2) {
                                            appPrefs.setLastVehicleStatus("ONCALL");
                                        } else if (booking.getStatus() == 5) {
                                            appPrefs.setLastVehicleStatus("ONCALL");
                                        }
                                    }

                                    // The booking's vehicle becomes a selected vehicle record for
                                    // this driver; an empty vehicle id from the server skips the
                                    // insert.
                                    Vehicle vehicle = new Vehicle();
                                    vehicle.setId(booking.getVehicleId());
                                    vehicle.setType(booking.getVehicleType());
                                    vehicle.setCompany(booking.getCompanyName());
                                    vehicle.setIsSelected(true);
                                    if (!vehicle.getId().equalsIgnoreCase(""))
                                        db.addVehicle(appPrefs.getDriverInfo().getId(), vehicle);

                                    if (Constants.DEBUG_MODE)
                                        Log.d("CDGDriver-TAG", "selectedVehicle.getId(): " + db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId());

                                    // With a live booking the driver is treated as logged in and
                                    // sent straight to MainActivity, without picking a vehicle
                                    // here.
                                    appPrefs.setIsLoggedIn(true);
                                    appPrefs.setIsFirstLaunch(false);

                                    Intent intent = new Intent(VehicleSelectionActivity.this, MainActivity.class);
                                    startActivity(intent);

                                    // finish does not return from this method, so setDriverInfo
                                    // below still runs on this path.
                                    finish();
                                } else if (booking == null || booking.getStatus() != 1) {
                                    db.deleteAllCurrentBooking();
                                    db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                                }
                            }
                            // Saves the credit and session fields updated above; this runs whether
                            // or not a booking was present.
                            appPrefs.setDriverInfo(driver);
                        } else {
                            // A reply with status false shows its message; POPUP_API_CALL_FAILED
                            // does nothing when answered, so the driver stays on this screen.
                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(VehicleSelectionActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
                                dialogError.show();
                            }
                        }
                    }
                } catch (JSONException e) {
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
        } else if (processID == Constants.ID_API_POST_SELECT_VEHICLE) {
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    int errorCode = jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null") ? jsonObj.getInt("errorCode") : 0;
                    boolean status = jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null") ? jsonObj.getBoolean("status") : false;
                    String message = jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null") ? jsonObj.getString("message") : "";

                    // Same errorCode rules as the state reply above; only the success path
                    // differs.
                    if (errorCode == -1) {
                        finish();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(VehicleSelectionActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(VehicleSelectionActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                    } else {
                        // Success marks the driver as logged in and no longer on first launch,
                        // then replaces this screen with MainActivity.
                        if (status) {
                            appPrefs.setIsLoggedIn(true);
                            appPrefs.setIsFirstLaunch(false);

                            Intent intent = new Intent(VehicleSelectionActivity.this, MainActivity.class);
                            startActivity(intent);

                            finish();
                        } else {
                            // On failure the server's message is shown and the driver can choose
                            // again.
                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(VehicleSelectionActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
                                dialogError.show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE)
                        Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                }
            }
        } else if (processID == Constants.ID_API_POST_VALIDATE_EXISTING_DRIVERS) {
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    int errorCode = jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null") ? jsonObj.getInt("errorCode") : 0;
                    boolean status = jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null") ? jsonObj.getBoolean("status") : false;
                    String message = jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null") ? jsonObj.getString("message") : "";

                    if (errorCode == -1) {
                        finish();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(VehicleSelectionActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(VehicleSelectionActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                    } else {
                        if (status) {
                            // A missing or null existingDrivers counts as false, so the flow goes
                            // straight on to selection.
                            boolean existingDrivers = jsonObj.has("existingDrivers") && !jsonObj.getString("existingDrivers").equalsIgnoreCase("null") ? jsonObj.getBoolean("existingDrivers") : false;

                            if (existingDrivers) {
                                // Any earlier confirmation dialog is dismissed first, so only one
                                // is on screen.
                                if (dialogExistingDrivers != null && dialogExistingDrivers.isShowing())
                                    dialogExistingDrivers.dismiss();
                                // The answer comes back to callBackPopup under
                                // POPUP_EXISTING_DRIVERS, where only the right-button index goes
                                // on to select the vehicle.
                                dialogExistingDrivers = new DialogTwoButtons(VehicleSelectionActivity.this, getString(R.string.dialog_title_alert), "登录车辆正在被其他驾驶员使用,\n\n点\"是\"出车\n点\"否\"收车", "否", "是", Constants.POPUP_EXISTING_DRIVERS, popupCallback);
                                dialogExistingDrivers.show();
                            } else {
                                // Drive now clears the resting flag before selecting, so
                                // vehicleStatus is computed for an active driver.
                                appPrefs.setIsResting(false);
                                handler.post(rSelectVehicle);
                            }
                        } else {
                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(VehicleSelectionActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
                                dialogError.show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE)
                        Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                }
            }
        }
    }

    /**
     * Transport errors are only logged in debug builds; no dialog is shown and the buttons stay as
     * they were.
     */
    @Override
    public void jsonError(String msg, int processID) {
        if (Constants.DEBUG_MODE) {
            Log.i("CDGDriver-TAG", "processID: " + processID);
            Log.i("CDGDriver-TAG", "jsonError: " + msg);
        }
    }

    /**
     * Receives dialog answers; processID is the popup id given when the dialog was built, and
     * index tells which button was pressed.
     */
    @Override
    public void callBackPopup(Object data, int processID, int index) {
        // An invalid session and a forced logout both close this screen.
        if (processID == Constants.POPUP_SESSION_INVALID) {
            finish();
        } else if (processID == Constants.POPUP_FORCE_LOGOUT) {
            finish();
        } else if (processID == Constants.POPUP_API_CALL_SUCCEED) {
            // nothing to do
        } else if (processID == Constants.POPUP_API_CALL_FAILED) {
            // nothing to do
        } else if (processID == Constants.POPUP_EXISTING_DRIVERS) {
            // Only the right button goes ahead: it clears the resting flag and resends the
            // selection with logoutOtherDrivers; any other answer keeps the driver on this screen.
            if (index == Constants.DIALOG_BUTTON_RIGHT) {
                appPrefs.setIsResting(false);
                handler.post(rSelectVehicleLogoutOthers);
            }
        }
    }
}
