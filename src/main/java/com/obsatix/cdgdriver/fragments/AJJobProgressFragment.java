/*
 * Drives a driver through one in-progress advance booking: it shows the stored booking, lets the
 * driver report arriving at pickup, a no-show, starting the trip and reaching the destination, and
 * sends the end-trip and trip-upload requests. Server actions are Runnables posted on the shared
 * handler; each refills the shared nameValuePairs list and starts an HTTPPostAsyncTask, whose
 * reply comes back to callbackJson or jsonError under a process ID. Those handlers write a new
 * status into the locally stored booking and rebuild the visible progress fragment by detaching
 * and reattaching it, so onCreateView and updateScreen run again and pick the buttons from the
 * status. Self-reposting one-second runnables on their own handlers keep buttons disabled until
 * timers measured from the confirmation or trip-start time run out. uploadTripRetryCount limits
 * the delayed retries shared by the end-trip and upload-trip steps, after which the booking is
 * queued for a later upload and cleared.
 */
package com.obsatix.cdgdriver.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogAdvanceJob;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.dialogs.DialogTwoButtons;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AJJobProgressFragment  extends Fragment implements PopupCallback, JsonCallback, View.OnClickListener{
    /**
     * Set to the hosting activity in onCreateView; onResume reads it for the power service and to
     * rebuild the options menu, so onResume relies on the view having been created first.
     */
    private Context context;
    /**
     * Created in onCreateView only when still null, so an instance that keeps its fields reuses
     * it; booking, location, vehicle and notification lookups go through it, mostly keyed by the
     * driver id from appPrefs.
     */
    private DatabaseHandler db;
    /**
     * Created lazily like db; supplies the driver id, session id, rest flag and the settings read
     * throughout: minimum ETA, countdown lengths, retry delay, and the call and SMS switches.
     */
    private AppPreferences appPrefs;
    /**
     * Points at this fragment once onCreateView runs; each request runnable hands it to
     * HTTPPostAsyncTask so the reply is routed back to callbackJson or jsonError with the
     * request's process ID.
     */
    private JsonCallback jsonCallback;
    /**
     * Also points at this fragment; dialogs created here report their button presses to
     * callBackPopup with the process ID they were built with.
     */
    private PopupCallback popupCallback;

    /**
     * Screen-dim wake lock created and acquired in onResume and released in onPause and
     * onDestroyView; onResume releases any held one first, so no more than one lock created here
     * is held at a time.
     */
    private PowerManager.WakeLock wl;
    /**
     * Each countdown handler carries one self-reposting runnable; keeping the handler references
     * lets onClick and onDestroyView cancel a countdown with removeCallbacks, and updateScreen
     * recreates a handler if it is null.
     */
    private Handler handlerEnableAllButtonsCountdown;
    private Handler handlerEnableArriveAtDestinationButtonCountdown;
    private Handler handlerNoShowCountdown;
    /**
     * Handler for rETACountdown; updateScreen makes sure it exists for statuses 2 and 5, and the
     * countdown runnables remove rETACountdown through it when they find no progress booking.
     */
    private Handler handlerETACountdown;
    private Animation spinClockWise;

    private RelativeLayout layoutBookingFees;
    private TextView tvLabelBookingFee;
    private TextView tvBookingFees;
    private ImageView ivBookingFees;
    private ImageButton btnMapPinPointA;
    private ImageButton btnMapPinPointB;
    private TextView tvAddressPointA;
    private ImageView ivAddressPointArrow;
    private TextView tvPickupPoint;
    private TextView tvAddressPointB;
    private ImageButton btnSMS;
    private ImageButton btnPhone;
    private TextView tvPassengerName;
    private ImageView ivICProfile;
    private RelativeLayout layoutNotes;
    private TextView tvNotes;
    private ImageView ivICNotes;
    private RelativeLayout layoutTaxiDetails;
    private TextView tvLabelTaxiPromoAmount;
    private TextView tvTaxiPromoAmount;
    private RelativeLayout layoutBookingTips;
    private TextView tvLabelBookingTips;
    private TextView tvBookingTips;
    /**
     * The job buttons share one layout; updateScreen chooses which are visible from the booking
     * status (2, 4 or 5) and the countdown runnables toggle whether they are enabled.
     */
    private Button btnNoShow;
    private Button btnArrived;
    private Button btnBack;
    private Button btnStartTrip;
    private Button btnArrivedAtDestination;
    private ScrollView svJobInfo;
    private RelativeLayout layoutJob;
    private LinearLayout layoutBtnJob;
    private RelativeLayout layoutJobAccepted;
    private RelativeLayout layoutTaxiPromoAmount;
    private RelativeLayout layoutDriverStartMeter;
    private TextView tvDriverStartMeter;

    private ImageView ivPointA;
    private ImageView ivPointB;
    private ImageView ivPointConnector;

    private int animationIndex = 1;

    private DialogOK dialogOK;
    /**
     * Every place that raises an error dialog builds a new DialogOK only when none exists or the
     * last one is no longer showing, so a burst of failures shows one dialog at a time.
     */
    private DialogOK dialogError;
    /**
     * Main-thread handler that runs the request runnables and the delayed end-trip and upload-trip
     * retries; rUploadTrip removes its own pending copy from it before running.
     */
    private Handler handler;
    /**
     * Shared by the end-trip and upload-trip retries: a failure while it is below 3 increments it
     * and reschedules, and once it reaches 3 the booking is queued with addBookingToBeUpload and
     * the progress booking is cleared. It is reset to 0 when end trip succeeds, so the upload gets
     * its own three retries.
     */
    private int uploadTripRetryCount = 0;
    /**
     * One list reused by the request runnables; each clears and refills it just before creating
     * its HTTPPostAsyncTask, so it holds the fields of the most recently built request.
     */
    private ArrayList<NameValuePair> nameValuePairs;
    /**
     * Trip-start time in milliseconds, 0 until updateScreen first sees status 4 and stamps the
     * current time; rEnableArriveAtDestinationButtonCountdown counts from it. It is per instance,
     * so a newly created fragment starts counting from its own first status-4 refresh.
     */
    private long startTripTime = 0;

    private DialogTwoButtons dialogTopUp;
    /**
     * Static so the same advance-job dialog outlives a single fragment instance; it is created in
     * onCreateView when a pending advance booking exists, and reset to null by its dismiss
     * listener or by onDestroy when the activity finishes or changes configuration.
     */
    static DialogAdvanceJob dialogAdvanceJob;

    /**
     * Exposes the shared advance-job dialog to other classes; the result is null whenever no
     * dialog has been created or the last one was dismissed.
     */
    public static DialogAdvanceJob getAJDialog() {
        return dialogAdvanceJob;
    }
    /**
     * Builds and sends the jobConfirmed request. Unlike the runnables below, its job number and
     * ETA come from the pending advance booking rather than the progress booking, and its reply is
     * handled under ID_API_POST_JOB_CONFIRMED, which refreshes the screen whatever the outcome.
     */
    private Runnable rJobConfirmed = new Runnable() {
        public void run() {
            nameValuePairs.clear();
            // The last stored fix may be null; the location fields below then send 0 for latitude,
            // longitude, speed, bearing and accuracy instead of failing.
            Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
            // The selected vehicle is read and dereferenced directly, so a selected vehicle for
            // this driver is a precondition for sending.
            nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            nameValuePairs.add(new BasicNameValuePair("jobNo", db.getAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_JOB_CONFIRMED, appPrefs.getIsResting())));
            // Locale.US keeps a dot as the decimal separator whatever the device locale; for
            // example latitude 1.3521 formats as "1.352100" and a speed of 12.34 as "12.3".
            nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLatitude())));
            nameValuePairs.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLongitude())));
            nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getSpeed())));
            nameValuePairs.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getBearing())));
            nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getAccuracy())));
            nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
            Booking tempBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            int eta = 0;
            if (tempBooking != null) {
                // The booking ETA is raised to the configured minimum divided by 60 and truncated:
                // with a minimum of 300 and a booking ETA of 3 the sent eta is 5, while a booking
                // ETA of 8 is sent unchanged. Without a pending booking eta stays 0.
                eta = tempBooking.getETA() >= ((int) (appPrefs.getSetting().getMinimumETA() / 60f)) ? tempBooking.getETA() : (int) (appPrefs.getSetting().getMinimumETA() / 60f);
            }

            nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));

            new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "jobConfirmed", jsonCallback, Constants.ID_API_POST_JOB_CONFIRMED, true, false);
        }
    };

    /**
     * Gates Arrived and Start Trip by the time since confirmation. It is posted by updateScreen
     * for statuses 2 and 5 and cancelled by the No Show and Start Trip clicks and by
     * onDestroyView.
     */
    private Runnable rEnableAllButtonsCountdown = new Runnable() {
        public void run() {
            Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            int enableAllButtonsCountDownInSecs = 0;
            long confirmationTime = 0;
            long currentTime = 0;
            // Without a progress booking the ETA runnable is cancelled and this runnable ends
            // without reposting, so the two buttons keep whatever enabled state they had.
            if (tempBooking == null) {
                handlerETACountdown.removeCallbacks(rETACountdown);
            } else {
                // The confirmation time string is parsed into a millisecond value compared with
                // the device clock; any offset between the two clocks shifts the hold by the same
                // amount.
                confirmationTime = Utils.getTimeStampLong(tempBooking.getConfirmationTime());
                currentTime = Calendar.getInstance().getTime().getTime();
                // (confirmation - now) is negative once confirmation has passed, so the elapsed
                // time is subtracted from the configured hold. With a 30-second hold and
                // confirmation 12 s ago the result is -12 + 30 = 18, so the buttons stay disabled;
                // 30 s or more after confirmation the result is 0 or below.
                enableAllButtonsCountDownInSecs = ((int) ((confirmationTime - currentTime) / 1000)) + appPrefs.getSetting().getDisableTripButtonsInSecs();

                if (Constants.DEBUG_MODE) {
                    Log.d("CDGDriver-CountDown", "confirmationTime: " + confirmationTime);
                    Log.d("CDGDriver-CountDown", "currentTime: " + currentTime);
                    Log.d("CDGDriver-CountDown", "enableAllButtonsCountDownInSecs: " + enableAllButtonsCountDownInSecs);
                }

                // Holds Arrived and Start Trip disabled and reposts itself every second while the
                // count is positive, and enables them once it reaches zero. With no progress
                // booking it does not repost.
                if (enableAllButtonsCountDownInSecs > 0) {
                    btnArrived.setEnabled(false);
                    btnStartTrip.setEnabled(false);
                    handlerEnableAllButtonsCountdown.postDelayed(rEnableAllButtonsCountdown, 1000);
                } else {
                    btnArrived.setEnabled(true);
                    btnStartTrip.setEnabled(true);
                }
            }
        }
    };
    /**
     * Same pattern for Arrived at Destination, counted from startTripTime instead of the
     * confirmation time; posted by updateScreen for status 4 and cancelled by the No Show click
     * and onDestroyView.
     */
    private Runnable rEnableArriveAtDestinationButtonCountdown = new Runnable() {
        @Override
        public void run() {
            Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            int enableArriveAtDestinationCountDownInSecs = 0;
            long currentTime = 0;
            if (tempBooking == null) {
                handlerETACountdown.removeCallbacks(rETACountdown);
            } else {
                // Once the trip has started the all-buttons countdown is cancelled, so it stops
                // reposting and no longer toggles Arrived and Start Trip, which status 4 hides.
                handlerEnableAllButtonsCountdown.removeCallbacks(rEnableAllButtonsCountdown);

                currentTime = Calendar.getInstance().getTime().getTime();
                // With a 30-second hold and the trip started 45 s ago the result is -45 + 30 =
                // -15, so the button is enabled and the loop stops; 10 s after the start it is 20
                // and the check repeats a second later.
                enableArriveAtDestinationCountDownInSecs = ((int) ((startTripTime - currentTime) / 1000)) + appPrefs.getSetting().getDisableTripButtonsInSecs();

                if (Constants.DEBUG_MODE) {
                    Log.d("CDGDriver-CountDown", "startTripTime: " + startTripTime);
                    Log.d("CDGDriver-CountDown", "currentTime: " + currentTime);
                    Log.d("CDGDriver-CountDown", "enableArriveAtDestinationCountDownInSecs: " + enableArriveAtDestinationCountDownInSecs);
                }

                // While positive the button is held disabled and the check repeats every second;
                // the first non-positive result enables it and ends the loop.
                if (enableArriveAtDestinationCountDownInSecs > 0) {
                    btnArrivedAtDestination.setEnabled(false);
                    handlerEnableArriveAtDestinationButtonCountdown.postDelayed(rEnableArriveAtDestinationButtonCountdown, 1000);
                } else {
                    btnArrivedAtDestination.setEnabled(true);
                }
            }
        }
    };
    /**
     * Computes whole minutes left until the ETA, counted from the confirmation time, and repeats
     * every second while a progress booking exists.
     */
    private Runnable rETACountdown = new Runnable() {
        public void run() {
            Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            int etaInSecs = 0;
            int etaCountDownInMins = 0;
            long confirmationTime = 0;
            long currentTime = 0;
            if (tempBooking == null) {

                // With no progress booking it removes any pending copy of itself and does not
                // repost, ending the loop.
                handlerETACountdown.removeCallbacks(rETACountdown);
            } else {
                confirmationTime = Utils.getTimeStampLong(tempBooking.getConfirmationTime());
                currentTime = Calendar.getInstance().getTime().getTime();

                // The ETA is clamped to the minimum as in rJobConfirmed and converted to seconds:
                // a clamped ETA of 5 gives 300.
                etaInSecs = (tempBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60f) ? tempBooking.getETA() : (int) (appPrefs.getSetting().getMinimumETA() / 60f)) * 60;
                // Integer division truncates toward zero: an ETA of 10 minutes (600 s) and
                // confirmation 125 s ago give (-125 + 600) / 60 = 475 / 60 = 7. Once the ETA has
                // passed the value reaches 0 and then goes negative.
                etaCountDownInMins = (((int) ((confirmationTime - currentTime) / 1000)) + etaInSecs) / 60;

                if (Constants.DEBUG_MODE) {
                    Log.d("CDGDriver-CountDown", "etaInSecs: " + etaInSecs);
                    Log.d("CDGDriver-CountDown", "confirmationTime: " + confirmationTime);
                    Log.d("CDGDriver-CountDown", "currentTime: " + currentTime);
                    Log.d("CDGDriver-CountDown", "etaCountDownInMins: " + etaCountDownInMins);
                }
                String etaCountdownString = "预计抵达时间: "+etaCountDownInMins+" 分钟";

                // Reposts while a progress booking exists; the loop ends when onDestroyView, the
                // No Show or Start Trip click, or a runnable that finds no booking removes it.
                handlerETACountdown.postDelayed(rETACountdown, 1000);
            }
        }
    };
    /**
     * Enables No Show once the ETA plus a configured grace period has passed since confirmation;
     * updateScreen disables the button and posts this for status 5.
     */
    private Runnable rNoShowCountdown = new Runnable() {
        public void run() {
            // Removing pending copies first means that after this run there is one copy queued on
            // this handler, even when updateScreen has posted it several times.
            handlerNoShowCountdown.removeCallbacks(rNoShowCountdown);
            Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            int noShowTimeoutInSecs = 0;
            int etaInSecs = 0;
            int etaCountDownInMins = 0;
            long confirmationTime = 0;
            long currentTime = 0;
            int noSHowCountDownInSecs = 0;
            // Without a progress booking nothing is reposted and No Show stays disabled.
            if (tempBooking != null) {
                confirmationTime = Utils.getTimeStampLong(tempBooking.getConfirmationTime());
                currentTime = Calendar.getInstance().getTime().getTime();
                noShowTimeoutInSecs = appPrefs.getSetting().getNoShowCountDown();
                etaInSecs = (tempBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60f) ? tempBooking.getETA() : (int) (appPrefs.getSetting().getMinimumETA() / 60f)) * 60;
                etaCountDownInMins = (((int) ((confirmationTime - currentTime) / 1000)) + etaInSecs) / 60;

                // Seconds left are the (negative) seconds since confirmation plus the ETA in
                // seconds plus the no-show timeout. With an ETA of 5 minutes (300 s), a 120 s
                // timeout and confirmation 100 s ago: -100 + 300 + 120 = 320, so the button
                // unlocks in 320 s.
                noSHowCountDownInSecs = (((int) ((confirmationTime - currentTime) / 1000)) + etaInSecs) + noShowTimeoutInSecs;

                if (Constants.DEBUG_MODE) {
                    Log.d("CDGDriver-CountDown", "confirmationTime: " + confirmationTime);
                    Log.d("CDGDriver-CountDown", "currentTime: " + currentTime);
                    Log.d("CDGDriver-CountDown", "etaCountDownInMins: " + etaCountDownInMins);
                    Log.d("CDGDriver-CountDown", "noSHowCountDownInSecs: " + noSHowCountDownInSecs);
                }

                String etaCountdownString = "预计抵达时间: "+etaCountDownInMins+" 分钟";

                if (noSHowCountDownInSecs > 0) {

                    handlerNoShowCountdown.postDelayed(rNoShowCountdown, 1000);
                } else {
                    // At zero or below the button is enabled and the loop ends.
                    btnNoShow.setEnabled(true);
                    handlerNoShowCountdown.removeCallbacks(rNoShowCountdown);
                }
            }
        }
    };
    /**
     * Sends the noShow request for the progress booking; a successful reply marks the booking with
     * status 6, clears progress data and notifications and returns to the jobs screen.
     */
    private Runnable rNoShow = new Runnable() {
        public void run() {
            nameValuePairs.clear();
            Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
            // The progress booking read here supplies only the ETA; the job number below uses the
            // separate job-number lookup.
            Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());

            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
            nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            nameValuePairs.add(new BasicNameValuePair("jobNo", db.getProgressAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_NO_SHOW, appPrefs.getIsResting())));
            nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLatitude())));
            nameValuePairs.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLongitude())));
            nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getSpeed())));
            nameValuePairs.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getBearing())));
            nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getAccuracy())));
            nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));

            int eta = 0;
            if (tempBooking != null) {
                eta = tempBooking.getETA() >= ((int) (appPrefs.getSetting().getMinimumETA() / 60f)) ? tempBooking.getETA() : (int) (appPrefs.getSetting().getMinimumETA() / 60f);
            }

            nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));

            new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "noShow", jsonCallback, Constants.ID_API_POST_NO_SHOW, true, false);
        }
    };

    /**
     * Sends startTrip. Its reply, or a failure reported to jsonError, leads to the booking being
     * marked status 4 with the current location and time, which switches the screen to the
     * trip-started layout.
     */
    private Runnable rStartTrip = new Runnable() {
        public void run() {
            nameValuePairs.clear();
            Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
            // Before the trip starts, the current last fix is copied into the driver's
            // previous-last-location record when a last location is stored.
            if (db.isMyLastLocationExists(appPrefs.getDriverInfo().getId())) {
                db.updateMyPreviousLastLocation(appPrefs.getDriverInfo().getId(), myLastLocation);
            }

            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
            nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            // The job number is read from the progress booking object itself, so a progress
            // booking must exist when this runs.
            nameValuePairs.add(new BasicNameValuePair("jobNo", tempBooking.getJobNo()));
            nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_START_TRIP, appPrefs.getIsResting())));
            nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLatitude())));
            nameValuePairs.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLongitude())));
            nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getSpeed())));
            nameValuePairs.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getBearing())));
            nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getAccuracy())));
            nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
            int eta = 0;
            if (tempBooking != null) {
                eta = tempBooking.getETA() >= ((int) (appPrefs.getSetting().getMinimumETA() / 60f)) ? tempBooking.getETA() : (int) (appPrefs.getSetting().getMinimumETA() / 60f);
            }

            nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));

            new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "startTrip", jsonCallback, Constants.ID_API_POST_START_TRIP, true, false);
        }
    };
    /**
     * Sends endTrip for the progress booking; it is started by a fare-entry popup callback and
     * re-posted with a delay by the end-trip retry paths in callbackJson and jsonError.
     */
    private Runnable rEndTrip = new Runnable() {
        public void run() {
            nameValuePairs.clear();
            Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
            nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            // As in the other stage runnables, the job number comes from the progress booking
            // lookup and a missing last fix sends zeros.
            nameValuePairs.add(new BasicNameValuePair("jobNo", db.getProgressAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_END_TRIP, appPrefs.getIsResting())));
            nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLatitude())));
            nameValuePairs.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLongitude())));
            nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getSpeed())));
            nameValuePairs.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getBearing())));
            nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getAccuracy())));
            nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
            Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            int eta = 0;
            if (tempBooking != null) {
                eta = tempBooking.getETA() >= ((int) (appPrefs.getSetting().getMinimumETA() / 60f)) ? tempBooking.getETA() : (int) (appPrefs.getSetting().getMinimumETA() / 60f);
            }

            nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));

            new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "endTrip", jsonCallback, Constants.ID_API_POST_END_TRIP, true, false);

            // After the retry paths have raised uploadTripRetryCount to 3, the run that sends the
            // third retry also falls back at once: it queues the booking for a later upload, hides
            // the loading dialog, clears progress data and notifications, and goes back to the
            // jobs screen without waiting for the reply.
            if (uploadTripRetryCount > 2) {
                Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());

                if (currentBooking != null) {
                    db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), currentBooking);
                }

                if (Utils.isShowingLoadingDialog(getActivity()))
                    Utils.hideLoadingDialog(getActivity());

                // The copy to the upload queue is made first, while the progress booking can still
                // be read, and only then are the progress bookings deleted.
                db.deleteAllProgressAdvanceBooking();
                db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                MainActivity.backToScreen(getString(R.string.side_nav_jobs));
            }
        }
    };
    /**
     * Sends the arrive request; a successful reply sets status 5, which updateScreen turns into
     * the Start Trip and No Show layout.
     */
    private Runnable rArriveAtPickupLocation = new Runnable() {
        public void run() {
            nameValuePairs.clear();
            Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
            nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            nameValuePairs.add(new BasicNameValuePair("jobNo", db.getProgressAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_ARRIVE_PICKUP_LOCATION, appPrefs.getIsResting())));
            nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLatitude())));
            nameValuePairs.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLongitude())));
            nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getSpeed())));
            nameValuePairs.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getBearing())));
            nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getAccuracy())));
            nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
            Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            int eta = 0;
            if (tempBooking != null) {
                eta = tempBooking.getETA() >= ((int) (appPrefs.getSetting().getMinimumETA() / 60f)) ? tempBooking.getETA() : (int) (appPrefs.getSetting().getMinimumETA() / 60f);
            }

            nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));

            new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "arrive", jsonCallback, Constants.ID_API_POST_ARRIVED_AT_PICKUP_LOCATION, true, false);
        }
    };
    /**
     * Sends the callPax request. onClick posts it and then starts the call through
     * Utils.makePhoneCall, so this runs after the call has been requested; a successful reply
     * rebuilds the visible progress fragment.
     */
    private Runnable rCallPax = new Runnable() {
        public void run() {
            nameValuePairs.clear();
            Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
            nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            nameValuePairs.add(new BasicNameValuePair("jobNo", db.getProgressAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_CALL_PAX, appPrefs.getIsResting())));
            nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLatitude())));
            nameValuePairs.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLongitude())));
            nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getSpeed())));
            nameValuePairs.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getBearing())));
            nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getAccuracy())));
            nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
            Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            int eta = 0;
            if (tempBooking != null) {
                eta = tempBooking.getETA() >= ((int) (appPrefs.getSetting().getMinimumETA() / 60f)) ? tempBooking.getETA() : (int) (appPrefs.getSetting().getMinimumETA() / 60f);
            }

            nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));

            new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "callPax", jsonCallback, Constants.ID_API_POST_CALL_PAX, false, false);
        }
    };
    /**
     * Same as rCallPax for an SMS: onClick posts it and then opens an SMS to the passenger contact
     * through Utils.sendSMS.
     */
    private Runnable rSMSPax = new Runnable() {
        public void run() {
            nameValuePairs.clear();
            Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
            nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            nameValuePairs.add(new BasicNameValuePair("jobNo", db.getProgressAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_SMS_PAX, appPrefs.getIsResting())));
            nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLatitude())));
            nameValuePairs.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myLastLocation == null ? 0 : myLastLocation.getLongitude())));
            nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getSpeed())));
            nameValuePairs.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getBearing())));
            nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", myLastLocation == null ? 0 : myLastLocation.getAccuracy())));
            nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
            Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            int eta = 0;
            if (tempBooking != null) {
                eta = tempBooking.getETA() >= ((int) (appPrefs.getSetting().getMinimumETA() / 60f)) ? tempBooking.getETA() : (int) (appPrefs.getSetting().getMinimumETA() / 60f);
            }

            nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));

            new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "smsPax", jsonCallback, Constants.ID_API_POST_SMS_PAX, false, false);
        }
    };
    /**
     * Uploads the fare, distance and route summary of the finished trip. It is posted when end
     * trip succeeds and re-posted with a delay by the upload retry paths; missing start and end
     * data are filled in before sending.
     */
    private Runnable rUploadTrip = new Runnable() {
        public void run() {
            // A delayed retry may still be queued when this runs; removing it stops that copy from
            // sending the upload a second time.
            handler.removeCallbacks(rUploadTrip);

            nameValuePairs.clear();
            Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            float distanceTravelledInKM = 0f;

            // With no progress booking nothing is sent and no retry or fallback happens here.
            if (tempBooking != null) {
                // A start coordinate of 0 on either axis counts as missing and both are replaced
                // by the pickup coordinates; start (31.2, 0) becomes the pickup point. The changes
                // stay in this local copy and are not written back to the database.
                if (tempBooking.getStartLat() == 0 || tempBooking.getStartLon() == 0) {
                    tempBooking.setStartLat(tempBooking.getPickupLat());
                    tempBooking.setStartLon(tempBooking.getPickupLon());
                }

                // An empty start time is replaced with the current timestamp so the request
                // carries one.
                if (tempBooking.getStartTime().equalsIgnoreCase("")) {
                    tempBooking.setStartTime(Utils.getTimeStamp());
                }

                // End coordinates follow the same rule, falling back to the booking's destination.
                if (tempBooking.getEndLat() == 0 || tempBooking.getEndLon() == 0) {
                    tempBooking.setEndLat(tempBooking.getDestLat());
                    tempBooking.setEndLon(tempBooking.getDestLon());
                }

                nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
                nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
                nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
                nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
                nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
                Log.i("yxtb", "upload trip jobno" + tempBooking.getJobNo());
                nameValuePairs.add(new BasicNameValuePair("jobNo", tempBooking.getJobNo()));
                // Money values are sent with two decimals in Locale.US, e.g. a metered fare of
                // 18.5 as "18.50".
                nameValuePairs.add(new BasicNameValuePair("meterFare", String.format(Locale.US, "%.2f", tempBooking.getMeteredFare())));
                nameValuePairs.add(new BasicNameValuePair("bookingFee", String.format(Locale.US, "%.2f", tempBooking.getBookingFee())));
                nameValuePairs.add(new BasicNameValuePair("totalFare", String.format(Locale.US, "%.2f", tempBooking.getTaxiFare())));
                nameValuePairs.add(new BasicNameValuePair("startLat", String.format(Locale.US, "%.6f", tempBooking.getStartLat())));
                nameValuePairs.add(new BasicNameValuePair("startLng", String.format(Locale.US, "%.6f", tempBooking.getStartLon())));
                nameValuePairs.add(new BasicNameValuePair("startTime", tempBooking.getStartTime()));
                nameValuePairs.add(new BasicNameValuePair("endLat", String.format(Locale.US, "%.6f", tempBooking.getEndLat())));
                nameValuePairs.add(new BasicNameValuePair("endLng", String.format(Locale.US, "%.6f", tempBooking.getEndLon())));
                nameValuePairs.add(new BasicNameValuePair("endTime", tempBooking.getEndTime()));

                // The stored distance is in metres: 8500 m becomes 8.5 km and is sent as "8.50".
                distanceTravelledInKM = tempBooking.getDistanceTravelledInMeter() / 1000f;

                nameValuePairs.add(new BasicNameValuePair("distance", String.format(Locale.US, "%.2f", distanceTravelledInKM)));
                nameValuePairs.add(new BasicNameValuePair("erp", String.format(Locale.US, "%.2f", tempBooking.getERP())));
                nameValuePairs.add(new BasicNameValuePair("extraStop", String.valueOf(tempBooking.getExtraStop())));
                nameValuePairs.add(new BasicNameValuePair("extraStopAmt", String.format(Locale.US, "%.2f", tempBooking.getExtraStopAmount())));
                nameValuePairs.add(new BasicNameValuePair("promoCode", tempBooking.getPromoCode()));
                nameValuePairs.add(new BasicNameValuePair("promoAmt", String.format(Locale.US, "%.2f", tempBooking.getPromoAmount())));
                nameValuePairs.add(new BasicNameValuePair("paymentMode", tempBooking.getPaymentMode()));
                nameValuePairs.add(new BasicNameValuePair("carFare", String.format(Locale.US, "%.2f", tempBooking.getCarFare())));
                nameValuePairs.add(new BasicNameValuePair("bookingTips", String.format(Locale.US, "%.2f", tempBooking.getBookingTipsVal())));
                nameValuePairs.add(new BasicNameValuePair("burnFuelAmt", String.format(Locale.US, "%.2f", tempBooking.getBurnFuelAmount())));

                // Reply handled under ID_API_POST_UPLOAD_TRIP, where success or error code 3
                // finishes the job and other failures feed the retry count.
                new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "uploadTrip", jsonCallback, Constants.ID_API_POST_UPLOAD_TRIP, true, false);

                // On the run made once the count has reached 3, the booking is queued for a later
                // upload and progress data and notifications are cleared right after sending;
                // unlike rEndTrip it stays on the current screen.
                if (uploadTripRetryCount > 2) {
                    Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                    if (currentBooking != null) {
                        db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), currentBooking);
                    }

                    if (Utils.isShowingLoadingDialog(getActivity()))
                        Utils.hideLoadingDialog(getActivity());

                    db.deleteAllProgressAdvanceBooking();
                    db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                }
            }
        }
    };

    /**
     * Builds the progress screen: prepares storage and settings, the action bar title, the
     * handlers and callbacks, binds the views, sets up the advance-job dialog when a pending
     * advance booking exists, disables Arrived and Start Trip, then calls updateScreen. It also
     * runs again when a fragment is detached and reattached, which the response handlers do to the
     * fragment tagged 预约订单进展.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("cometoAJ", "cometoAJProgress");
        super.onCreateView(inflater, container, savedInstanceState);
        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        MainActivity.isShowMenuButton = true;

        // db and appPrefs are kept if an earlier view creation already made them.
        if (db == null) {
            db = new DatabaseHandler(getActivity());
        }
        if (appPrefs == null) {
            appPrefs = new AppPreferences(getActivity());
        }

        // With a progress booking the title gets "-" and its job number appended; without one the
        // plain title is used.
        if (db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId()) != null) {
            Utils.updateActionBar(getActivity(), getString(R.string.title_job_accepted) + "-" + db.getProgressAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId()), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
        } else {
            Utils.updateActionBar(getActivity(), getString(R.string.title_job_accepted), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
        }

        MainActivity.enableDrawerSwipeable(true);

        View rootView = inflater.inflate(R.layout.fragment_job_progress_aj, container, false);
        context = getActivity();

        // Fresh handlers are made on each view creation; countdowns posted on the previous ones
        // were removed in onDestroyView.
        handlerEnableAllButtonsCountdown = new Handler();
        handlerEnableArriveAtDestinationButtonCountdown = new Handler();
        handlerNoShowCountdown = new Handler();
        handlerETACountdown = new Handler();

        popupCallback = this;
        jsonCallback = this;
        // The shared request list is created here, so the request runnables need onCreateView to
        // have run first.
        nameValuePairs = new ArrayList<NameValuePair>();
        handler = new Handler();
        spinClockWise = AnimationUtils.loadAnimation(getActivity(), (R.anim.spin_clockwise_02));
        // The spin animation is loaded here and set to repeat without end.
        spinClockWise.setRepeatCount(Animation.INFINITE);

        // Both branches store the same configured no-show countdown, so the stored value is reset
        // from settings on every view creation whether or not a booking is in progress.
        Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
        if (currentBooking != null) {
            appPrefs.setCurrentNoShowCountdown(appPrefs.getSetting().getNoShowCountDown());
        } else {
            appPrefs.setCurrentNoShowCountdown(appPrefs.getSetting().getNoShowCountDown());
        }

        layoutJob = (RelativeLayout) rootView.findViewById(R.id.layout_job);
        layoutBtnJob = (LinearLayout) rootView.findViewById(R.id.layout_btn_job);

        btnNoShow = (Button) rootView.findViewById(R.id.btn_no_show);
        btnNoShow.setTypeface(Utils.getFontDINProRegular(getActivity()));
        btnNoShow.setOnClickListener(this);
        // No Show starts hidden; updateScreen shows it for status 5.
        btnNoShow.setVisibility(View.GONE);

        btnArrived = (Button) rootView.findViewById(R.id.btn_arrived);
        btnArrived.setTypeface(Utils.getFontDINProRegular(getActivity()));
        btnArrived.setOnClickListener(this);

        btnBack = (Button) rootView.findViewById(R.id.btn_back);
        btnBack.setTypeface(Utils.getFontDINProRegular(getActivity()));
        btnBack.setOnClickListener(this);

        btnStartTrip = (Button) rootView.findViewById(R.id.btn_start_trip);
        btnStartTrip.setTypeface(Utils.getFontDINProRegular(getActivity()));
        btnStartTrip.setOnClickListener(this);

        btnArrivedAtDestination = (Button) rootView.findViewById(R.id.btn_arrived_at_destination);
        btnArrivedAtDestination.setTypeface(Utils.getFontDINProRegular(getActivity()));
        btnArrivedAtDestination.setOnClickListener(this);

        svJobInfo = (ScrollView) rootView.findViewById(R.id.sv_job_info);

        layoutBookingFees = (RelativeLayout) rootView.findViewById(R.id.layout_booking_fees);

        tvLabelBookingFee = (TextView) rootView.findViewById(R.id.tv_label_booking_fee);
        tvLabelBookingFee.setTypeface(Utils.getFontDINProMedium(getActivity()));

        tvBookingFees = (TextView) rootView.findViewById(R.id.tv_booking_fees);
        tvBookingFees.setTypeface(Utils.getFontDINProMedium(getActivity()));
        ivBookingFees = (ImageView) rootView.findViewById(R.id.iv_booking_fees);

        btnMapPinPointA = (ImageButton) rootView.findViewById(R.id.btn_map_pin_point_a);
        btnMapPinPointA.setOnClickListener(this);
        btnMapPinPointB = (ImageButton) rootView.findViewById(R.id.btn_map_pin_point_b);
        btnMapPinPointB.setOnClickListener(this);

        tvAddressPointA = (TextView) rootView.findViewById(R.id.tv_address_point_a);
        tvAddressPointA.setTypeface(Utils.getFontDINProMedium(getActivity()));
        ivAddressPointArrow = (ImageView) rootView.findViewById(R.id.iv_address_point_arrow);
        tvPickupPoint = (TextView) rootView.findViewById(R.id.tv_pickup_point);
        tvPickupPoint.setTypeface(Utils.getFontDINProMedium(getActivity()));
        tvAddressPointB = (TextView) rootView.findViewById(R.id.tv_address_point_b);
        tvAddressPointB.setTypeface(Utils.getFontDINProMedium(getActivity()));

        ivPointConnector = (ImageView) rootView.findViewById(R.id.iv_point_connector);
        ivPointA = (ImageView) rootView.findViewById(R.id.iv_point_a);
        ivPointB = (ImageView) rootView.findViewById(R.id.iv_point_b);

        btnSMS = (ImageButton) rootView.findViewById(R.id.btn_sms);
        btnSMS.setOnClickListener(this);
        btnPhone = (ImageButton) rootView.findViewById(R.id.btn_phone);
        btnPhone.setOnClickListener(this);

        tvPassengerName = (TextView) rootView.findViewById(R.id.tv_passenger_name);
        tvPassengerName.setTypeface(Utils.getFontDINProMedium(getActivity()));
        ivICProfile = (ImageView) rootView.findViewById(R.id.iv_ic_profile);

        layoutNotes = (RelativeLayout) rootView.findViewById(R.id.layout_notes);
        tvNotes = (TextView) rootView.findViewById(R.id.tv_notes);
        tvNotes.setTypeface(Utils.getFontDINProRegular(getActivity()));
        ivICNotes = (ImageView) rootView.findViewById(R.id.iv_ic_notes);

        layoutTaxiDetails = (RelativeLayout) rootView.findViewById(R.id.layout_taxi_details);

        layoutTaxiPromoAmount = (RelativeLayout) rootView.findViewById(R.id.layout_taxi_promo_amount);
        tvLabelTaxiPromoAmount = (TextView) rootView.findViewById(R.id.tv_label_taxi_promo_amount);
        tvLabelTaxiPromoAmount.setTypeface(Utils.getFontDINProRegular(getActivity()));
        tvTaxiPromoAmount = (TextView) rootView.findViewById(R.id.tv_taxi_promo_amount);
        tvTaxiPromoAmount.setTypeface(Utils.getFontDINProMedium(getActivity()));

        layoutBookingTips = (RelativeLayout) rootView.findViewById(R.id.layout_booking_tips);
        tvLabelBookingTips = (TextView) rootView.findViewById(R.id.tv_label_booking_tips);
        tvBookingTips = (TextView) rootView.findViewById(R.id.tv_booking_tips);
        tvLabelBookingTips.setTypeface(Utils.getFontDINProMedium(getActivity()));
        tvBookingTips.setTypeface(Utils.getFontDINProMedium(getActivity()));

        layoutDriverStartMeter = (RelativeLayout) rootView.findViewById(R.id.layout_driver_start_meter);
        tvDriverStartMeter = (TextView) rootView.findViewById(R.id.tv_driver_start_meter);
        tvDriverStartMeter.setTypeface(Utils.getFontDINProMedium(getActivity()));

        // The advance-job dialog follows the pending advance booking, a separate lookup from the
        // progress booking this screen shows.
        Booking tempBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
        if (tempBooking != null) {

            // The static dialog is reused if an earlier instance created one, so a rebuilt view
            // does not create a second dialog.
            if (dialogAdvanceJob == null) {
                dialogAdvanceJob = new DialogAdvanceJob(getActivity(), Constants.POPUP_ADVANCE_JOB, popupCallback);
                dialogAdvanceJob.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Log.i("yxtb", "dialogadvancejob onshow" + dialogAdvanceJob.isShowing());

                    }
                });
                dialogAdvanceJob.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.i("yxtb", "dialogadvancejob onDismiss" + dialogAdvanceJob.isShowing());
                        // Clearing the static reference on dismiss lets the next view creation
                        // build a new dialog.
                        dialogAdvanceJob = null;
                    }
                });
            }


        }

        // Both start disabled; rEnableAllButtonsCountdown, posted by updateScreen for statuses 2
        // and 5, enables them when its hold expires.
        btnArrived.setEnabled(false);
        btnStartTrip.setEnabled(false);

        // updateScreen reads the bound views, so it must come after the findViewById calls above.
        updateScreen();

        return rootView;
    }

    /**
     * Tears down the view-bound timers: the four countdown runnables are removed from their
     * handlers so none touches a destroyed view, and the wake lock is released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(handlerETACountdown != null)
            handlerETACountdown.removeCallbacks(rETACountdown);

        if(handlerEnableAllButtonsCountdown != null)
            handlerEnableAllButtonsCountdown.removeCallbacks(rEnableAllButtonsCountdown);

        if(handlerEnableArriveAtDestinationButtonCountdown != null)
            handlerEnableArriveAtDestinationButtonCountdown.removeCallbacks(rEnableArriveAtDestinationButtonCountdown);

        if(handlerNoShowCountdown != null)
            handlerNoShowCountdown.removeCallbacks(rNoShowCountdown);

        // Releasing here too lets the display dim and turn off normally once the view is gone.
        if(wl != null && wl.isHeld())
            wl.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The popup belongs to the activity window, so it is dropped when the activity goes away.
        if (dialogAdvanceJob != null && (getActivity().isFinishing() || getActivity().isChangingConfigurations())) {
            // The dismiss listener is removed before dismissing, so its logging and reset do not
            // run and the static field is cleared directly below instead.
            dialogAdvanceJob.setOnDismissListener(null);
            dialogAdvanceJob.dismiss();
            dialogAdvanceJob = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The lock is only kept while this screen is resumed; onResume takes it again.
        if (wl != null && wl.isHeld())
            wl.release();
    }

    /**
     * Takes a screen-dim wake lock so the display stays on while this screen is resumed, and turns
     * off the logout and rest menu flags.
     */
    @Override
    public void onResume() {
        Log.i("yxtb", "ajjobsprogfrag on resume");
        super.onResume();

        // Release the lock from an earlier resume before taking a new one
        if (wl != null && wl.isHeld())
            wl.release();

        // Uses the context saved in onCreateView, which runs before onResume.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "CDGDriver-TAG");
        wl.acquire();

        // These static flags are changed before invalidateOptionsMenu, so the menu is rebuilt
        // after they change.
        Constants.isShowActionLogout = false;
        Constants.isShowActionRest = false;

        ((Activity) context).invalidateOptionsMenu();
    }

    /**
     * Routes button presses: stage buttons post request runnables on the shared handler, map pins
     * open driving directions in an external map app, phone and SMS send a log request and open
     * the matching app, Back drops the job, and Arrived at Destination moves to the fragment
     * tagged 收款.
     */
    @Override
    public void onClick(View v) {
        // No Show hides Back and cancels the four countdowns, including the destination one,
        // before sending, so no timer toggles buttons while the request is pending.
        if (v == btnNoShow) {
            btnBack.setVisibility(View.GONE);
            if(handlerETACountdown != null)
                handlerETACountdown.removeCallbacks(rETACountdown);

            if(handlerEnableAllButtonsCountdown != null)
                handlerEnableAllButtonsCountdown.removeCallbacks(rEnableAllButtonsCountdown);

            if(handlerEnableArriveAtDestinationButtonCountdown != null)
                handlerEnableArriveAtDestinationButtonCountdown.removeCallbacks(rEnableArriveAtDestinationButtonCountdown);

            if(handlerNoShowCountdown != null)
                handlerNoShowCountdown.removeCallbacks(rNoShowCountdown);

            // The request is queued on the handler, so it runs after onClick returns.
            handler.post(rNoShow);
        } else if (v == btnArrived) {
            btnBack.setVisibility(View.GONE);
            // Arrived checks connectivity first; offline it shows an error dialog with
            // POPUP_API_CALL_FAILED, whose popup branch does nothing further, and sends nothing.
            // Unlike No Show and Start Trip it leaves the countdowns running.
            if(!Utils.isConnectionAvailable(getActivity())) {
                if (dialogError == null || !dialogError.isShowing()) {
                    dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), getString(R.string.error_message_no_internet),
                            getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
                    dialogError.show();
                }
            } else {
                handler.post(rArriveAtPickupLocation);
            }
        }else if(v == btnBack){
            Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            if (tempBooking != null) {
                db.deleteAdvanceBooking(appPrefs.getDriverInfo().getId(),tempBooking.getJobNo());
                Bundle args = new Bundle();
                MainActivity.switchFragment("订单", args, false);
            }
        }else if (v == btnStartTrip) {
            btnBack.setVisibility(View.GONE);
            if(handlerETACountdown != null)
                handlerETACountdown.removeCallbacks(rETACountdown);

            if(handlerEnableAllButtonsCountdown != null)
                handlerEnableAllButtonsCountdown.removeCallbacks(rEnableAllButtonsCountdown);

            if(handlerNoShowCountdown != null)
                handlerNoShowCountdown.removeCallbacks(rNoShowCountdown);

            handler.post(rStartTrip);
        } else if (v == btnMapPinPointA) {
            try {
                Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
                String originLat = Double.toString(myLastLocation.getLatitude());
                String originLong = Double.toString(myLastLocation.getLongitude());

                Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                String pickupLat = Double.toString(tempBooking.getPickupLat());
                String pickupLong = Double.toString(tempBooking.getPickupLon());

                Log.e("CDGDriver-TAG", "pickupLat: " + pickupLat);
                Log.e("CDGDriver-TAG", "pickupLong: " + pickupLong);

                // Intent.getIntent parses an intent: URI, taking the target scheme and package
                // from the #Intent section at its end; coordinates are written with
                // Double.toString.
                Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:" + originLat + "," + originLong + "|name:起点&destination=latlng:" + pickupLat + "," + pickupLong + "|name:终点&mode=driving&src=comfortdelgro|com.obsatix.cdgdriver#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                // resolveActivity returns null when no installed app handles the intent, and a
                // short toast is shown instead of starting it.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.alert_message_baidu_map_not_installed), Toast.LENGTH_SHORT).show();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (v == btnMapPinPointB) {
            // Pin B does the same with the booking's destination coordinates.
            try {
                Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
                String originLat = Double.toString(myLastLocation.getLatitude());
                String originLong = Double.toString(myLastLocation.getLongitude());

                Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                String destLat = Double.toString(tempBooking.getDestLat());
                String destLong = Double.toString(tempBooking.getDestLon());

                Log.e("CDGDriver-TAG", "destLat: " + destLat);
                Log.e("CDGDriver-TAG", "destLong: " + destLong);

                Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:" + originLat + "," + originLong + "|name:起点&destination=latlng:" + destLat + "," + destLong + "|name:终点&mode=driving&src=comfortdelgro|com.obsatix.cdgdriver#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.alert_message_baidu_map_not_installed), Toast.LENGTH_SHORT).show();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (v == btnSMS){
            // The SMS log request is queued first, then the SMS is opened for the passenger
            // contact; the queued request runs after this method returns. The contact is read
            // straight from the progress booking, so one must exist.
            handler.post(rSMSPax);
            Utils.sendSMS(getActivity(),db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId()).getPaxContact(),"");
        } else if (v == btnPhone) {
            // Same order for a phone call: the callPax request is queued, then the call is
            // started.
            handler.post(rCallPax);
            Utils.makePhoneCall(getActivity(),db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId()).getPaxContact());
        } else if (v == btnArrivedAtDestination) {
            // If the fragment tagged 收款 is already visible it is detached and reattached to
            // rebuild its view; otherwise switchFragment shows it. Nothing happens when
            // MainActivity.fm is null.
            if (MainActivity.fm != null) {
                if (MainActivity.fm != null && MainActivity.fm.findFragmentByTag("收款") != null && MainActivity.fm.findFragmentByTag("收款").isVisible()) {
                    FragmentTransaction ft = MainActivity.fm.beginTransaction();
                    ft.detach(MainActivity.fm.findFragmentByTag("收款"));
                    ft.attach(MainActivity.fm.findFragmentByTag("收款"));
                    ft.commit();
                } else {
                    Bundle args = new Bundle();
                    MainActivity.switchFragment("收款", args, false);
                }
            }
        }
    }

    /**
     * Receives button presses from dialogs raised with popupCallback; the process ID tells which
     * dialog closed. The session, logout and generic result branches take no further action here.
     */
    @Override
    public void callBackPopup(Object data, int processID, int index) {
        if (processID == Constants.POPUP_SESSION_INVALID) {

        } else if (processID == Constants.POPUP_FORCE_LOGOUT) {

        } else if (processID == Constants.POPUP_ENTER_TOTAL_FARE || processID == Constants.POPUP_ENTER_CAR_FARE) {
            // Either fare-entry popup starts the end-trip request, which begins the end-trip and
            // upload chain.
            handler.post(rEndTrip);
        } else if (processID == Constants.POPUP_API_NO_SHOW_CALL_SUCCEED) {
            // After the no-show success popup the progress bookings and notifications are cleared
            // and the app returns to the jobs screen.
            db.deleteAllProgressAdvanceBooking();
            db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
            MainActivity.backToScreen(getString(R.string.side_nav_jobs));
        } else if (processID == Constants.POPUP_API_CALL_SUCCEED) {

        } else if (processID == Constants.POPUP_API_CALL_FAILED) {

        }else if(processID==Constants.POPUP_ADVANCE_JOB){
                // Re-enables Arrived at Destination, which updateScreen disabled when it showed
                // the advance-job dialog.
                btnArrivedAtDestination.setEnabled(true);
        }
    }

    /**
     * Handles replies for the requests built here, keyed by process ID. Non-empty replies are
     * parsed for errorCode, status and message, each read only when present and not the literal
     * string "null". Error code -1 logs out at once, 1 and 2 show the message and then log out,
     * and any other code is judged by status.
     */
    @Override
    public void callbackJson(String result, int processID, int index) {
        if (processID == Constants.ID_API_POST_JOB_CONFIRMED) {
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);

                    // A missing or null field keeps its default: errorCode 0, status false,
                    // message empty, so a reply without status counts as a failure unless a branch
                    // treats it otherwise.
                    int errorCode = 0;
                    if (jsonResponse.has("errorCode") && !jsonResponse.getString("errorCode").equalsIgnoreCase("null"))
                        errorCode = jsonResponse.getInt("errorCode");

                    boolean success = false;
                    if (jsonResponse.has("status") && !jsonResponse.getString("status").equalsIgnoreCase("null"))
                        success = jsonResponse.getBoolean("status");

                    String message = "";
                    if (jsonResponse.has("message") && !jsonResponse.getString("message").equalsIgnoreCase("null"))
                        message = jsonResponse.getString("message");

                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else {
                        // Only a failed status needs action here, because updateScreen runs in
                        // finally either way.
                        if (!success) {
                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                        getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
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
                } finally {
                    // The refresh runs on success, failure and parse errors alike; an empty reply
                    // takes the else branch below and refreshes too.
                    updateScreen();
                }
            } else {
                updateScreen();
            }
        } else if (processID == Constants.ID_API_POST_CALL_PAX) {
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);

                    int errorCode = 0;
                    if (jsonResponse.has("errorCode") && !jsonResponse.getString("errorCode").equalsIgnoreCase("null"))
                        errorCode = jsonResponse.getInt("errorCode");

                    boolean success = false;
                    if (jsonResponse.has("status") && !jsonResponse.getString("status").equalsIgnoreCase("null"))
                        success = jsonResponse.getBoolean("status");

                    String message = "";
                    if (jsonResponse.has("message") && !jsonResponse.getString("message").equalsIgnoreCase("null"))
                        message = jsonResponse.getString("message");

                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else {
                        if (success) {
                            if (Utils.isAppOnForeground(getActivity())) {
                                // Detaching and reattaching the fragment tagged 预约订单进展 destroys
                                // and recreates its view, which runs onCreateView and so
                                // updateScreen against the newly stored booking. It is skipped
                                // when that fragment is not visible.
                                if (MainActivity.fm != null && MainActivity.fm.findFragmentByTag("预约订单进展") != null && MainActivity.fm.findFragmentByTag("预约订单进展").isVisible()) {
                                    FragmentTransaction ft = MainActivity.fm.beginTransaction();
                                    ft.detach(MainActivity.fm.findFragmentByTag("预约订单进展"));
                                    ft.attach(MainActivity.fm.findFragmentByTag("预约订单进展"));
                                    ft.commit();
                                }
                            }
                        } else {
                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                        getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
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
        } else if (processID == Constants.ID_API_POST_SMS_PAX) {
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);

                    int errorCode = 0;
                    if (jsonResponse.has("errorCode") && !jsonResponse.getString("errorCode").equalsIgnoreCase("null"))
                        errorCode = jsonResponse.getInt("errorCode");

                    boolean success = false;
                    if (jsonResponse.has("status") && !jsonResponse.getString("status").equalsIgnoreCase("null"))
                        success = jsonResponse.getBoolean("status");

                    String message = "";
                    if (jsonResponse.has("message") && !jsonResponse.getString("message").equalsIgnoreCase("null"))
                        message = jsonResponse.getString("message");

                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else {
                        if (success) {
                            if (Utils.isAppOnForeground(getActivity())) {
                                if (MainActivity.fm != null && MainActivity.fm.findFragmentByTag("预约订单进展") != null && MainActivity.fm.findFragmentByTag("预约订单进展").isVisible()) {
                                    FragmentTransaction ft = MainActivity.fm.beginTransaction();
                                    ft.detach(MainActivity.fm.findFragmentByTag("预约订单进展"));
                                    ft.attach(MainActivity.fm.findFragmentByTag("预约订单进展"));
                                    ft.commit();
                                }
                            }
                        } else {
                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                        getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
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
        } else if (processID == Constants.ID_API_POST_NO_SHOW) {
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);

                    int errorCode = 0;
                    if (jsonResponse.has("errorCode") && !jsonResponse.getString("errorCode").equalsIgnoreCase("null"))
                        errorCode = jsonResponse.getInt("errorCode");

                    boolean success = false;
                    if (jsonResponse.has("status") && !jsonResponse.getString("status").equalsIgnoreCase("null"))
                        success = jsonResponse.getBoolean("status");

                    String message = "";
                    if (jsonResponse.has("message") && !jsonResponse.getString("message").equalsIgnoreCase("null"))
                        message = jsonResponse.getString("message");

                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else {
                        if (success) {
                            Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                            // The booking gets status 6 and is saved before all progress bookings
                            // and the driver's notifications are deleted; the progress booking
                            // must exist here for the chain to complete.
                            tempBooking.setStatus(6);
                            db.updateAdvanceBooking(appPrefs.getDriverInfo().getId(), tempBooking);
                            db.deleteAllProgressAdvanceBooking();
                            db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                            MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                        } else {
                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                        getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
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
        } else if (processID == Constants.ID_API_POST_START_TRIP) {
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);

                    int errorCode = 0;
                    if (jsonResponse.has("errorCode") && !jsonResponse.getString("errorCode").equalsIgnoreCase("null"))
                        errorCode = jsonResponse.getInt("errorCode");

                    boolean success = false;
                    if (jsonResponse.has("status") && !jsonResponse.getString("status").equalsIgnoreCase("null"))
                        success = jsonResponse.getBoolean("status");

                    String message = "";
                    if (jsonResponse.has("message") && !jsonResponse.getString("message").equalsIgnoreCase("null"))
                        message = jsonResponse.getString("message");

                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else {
                        // Only a failed status is reported here; the local start below happens
                        // regardless.
                        if (!success) {
                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                        getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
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
                } finally {
                    // The finally block runs even after a logout branch, so the start is recorded
                    // locally whatever the server answered: start position from the last stored
                    // fix, start time now, status 4.
                    Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                    Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
                    // A stored last location and a progress booking are required for this step.
                    tempBooking.setStartLat(myLastLocation.getLatitude());
                    tempBooking.setStartLon(myLastLocation.getLongitude());
                    tempBooking.setStartTime(Utils.getTimeStamp());
                    tempBooking.setStatus(4);
                    db.updateAdvanceBooking(appPrefs.getDriverInfo().getId(), tempBooking);

                    if (Utils.isAppOnForeground(getActivity())) {
                        if (MainActivity.fm != null && MainActivity.fm.findFragmentByTag("预约订单进展") != null && MainActivity.fm.findFragmentByTag("预约订单进展").isVisible()) {
                            FragmentTransaction ft = MainActivity.fm.beginTransaction();
                            ft.detach(MainActivity.fm.findFragmentByTag("预约订单进展"));
                            ft.attach(MainActivity.fm.findFragmentByTag("预约订单进展"));
                            ft.commit();
                        }
                    }
                }
            } else {
                Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
                tempBooking.setStartLat(myLastLocation.getLatitude());
                tempBooking.setStartLon(myLastLocation.getLongitude());
                tempBooking.setStartTime(Utils.getTimeStamp());
                tempBooking.setStatus(4);
                db.updateAdvanceBooking(appPrefs.getDriverInfo().getId(), tempBooking);

                if (Utils.isAppOnForeground(getActivity())) {
                    if (MainActivity.fm != null && MainActivity.fm.findFragmentByTag("预约订单进展") != null && MainActivity.fm.findFragmentByTag("预约订单进展").isVisible()) {
                        FragmentTransaction ft = MainActivity.fm.beginTransaction();
                        ft.detach(MainActivity.fm.findFragmentByTag("预约订单进展"));
                        ft.attach(MainActivity.fm.findFragmentByTag("预约订单进展"));
                        ft.commit();
                    }
                }
            }
        } else if (processID == Constants.ID_API_POST_END_TRIP) {
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);

                    int errorCode = 0;
                    if (jsonResponse.has("errorCode") && !jsonResponse.getString("errorCode").equalsIgnoreCase("null"))
                        errorCode = jsonResponse.getInt("errorCode");

                    boolean success = false;
                    if (jsonResponse.has("status") && !jsonResponse.getString("status").equalsIgnoreCase("null"))
                        success = jsonResponse.getBoolean("status");

                    String message = "";
                    if (jsonResponse.has("message") && !jsonResponse.getString("message").equalsIgnoreCase("null"))
                        message = jsonResponse.getString("message");

                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else {
                        if (success) {
                            if (db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId()) != null) {
                                // Resetting here gives the upload its own three retries,
                                // independent of how many end-trip retries were used.
                                uploadTripRetryCount = 0;
                                if (!Utils.isShowingLoadingDialog(getActivity()))
                                    Utils.showLoadingDialog(getActivity());

                                // The upload is queued on the same handler, so it runs after this
                                // callback finishes.
                                handler.post(rUploadTrip);
                            }
                        } else {
                            // Retry rule: below 3 the count is raised and rEndTrip is re-posted
                            // after the configured upload-trip frequency; at 3 the booking is
                            // queued for a later upload, the loading dialog is hidden, progress
                            // data is cleared and the jobs screen is shown.
                            if (uploadTripRetryCount < 3) {
                                uploadTripRetryCount += 1;

                                // The setting is multiplied by 1000 for the delay, so a frequency
                                // of 10 waits 10000 ms. With three retries allowed, a repeatedly
                                // failing end trip is sent four times before the fallback runs.
                                handler.postDelayed(rEndTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                            } else {
                                Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                                if (currentBooking != null) {
                                    db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), currentBooking);
                                }

                                if (Utils.isShowingLoadingDialog(getActivity()))
                                    Utils.hideLoadingDialog(getActivity());

                                db.deleteAllProgressAdvanceBooking();
                                db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                                MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE)
                        Log.e("CDGDriver-TAG", "JSONException: " + e.toString());

                    // A reply that cannot be parsed is treated like a failed status and follows
                    // the same retry rule.
                    if (uploadTripRetryCount < 3) {
                        uploadTripRetryCount += 1;

                        handler.postDelayed(rEndTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                    } else {
                        Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                        if (currentBooking != null) {
                            db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), currentBooking);
                        }

                        if (Utils.isShowingLoadingDialog(getActivity()))
                            Utils.hideLoadingDialog(getActivity());

                        db.deleteAllProgressAdvanceBooking();
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                        MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e("CDGDriver-TAG", "Exception: " + e.toString());

                    if (uploadTripRetryCount < 3) {
                        uploadTripRetryCount += 1;

                        handler.postDelayed(rEndTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                    } else {
                        Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                        if (currentBooking != null) {
                            db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), currentBooking);
                        }

                        if (Utils.isShowingLoadingDialog(getActivity()))
                            Utils.hideLoadingDialog(getActivity());

                        db.deleteAllProgressAdvanceBooking();
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                        MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                    }
                }
            } else {
                // An empty reply follows the same retry rule.
                if (uploadTripRetryCount < 3) {
                    uploadTripRetryCount += 1;

                    handler.postDelayed(rEndTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                } else {
                    Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                    if (currentBooking != null) {
                        db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), currentBooking);
                    }

                    if (Utils.isShowingLoadingDialog(getActivity()))
                        Utils.hideLoadingDialog(getActivity());

                    db.deleteAllProgressAdvanceBooking();
                    db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                    MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                }
            }
        } else if (processID == Constants.ID_API_POST_ARRIVED_AT_PICKUP_LOCATION) {
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);

                    int errorCode = 0;
                    if (jsonResponse.has("errorCode") && !jsonResponse.getString("errorCode").equalsIgnoreCase("null"))
                        errorCode = jsonResponse.getInt("errorCode");

                    boolean success = false;
                    if (jsonResponse.has("status") && !jsonResponse.getString("status").equalsIgnoreCase("null"))
                        success = jsonResponse.getBoolean("status");

                    String message = "";
                    if (jsonResponse.has("message") && !jsonResponse.getString("message").equalsIgnoreCase("null"))
                        message = jsonResponse.getString("message");

                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else {
                        if (success) {
                            Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                            tempBooking.setStatus(5);
                            db.updateAdvanceBooking(appPrefs.getDriverInfo().getId(), tempBooking);

                            if (Utils.isAppOnForeground(getActivity())) {
                                if (MainActivity.fm != null && MainActivity.fm.findFragmentByTag("预约订单进展") != null && MainActivity.fm.findFragmentByTag("预约订单进展").isVisible()) {
                                    FragmentTransaction ft = MainActivity.fm.beginTransaction();
                                    ft.detach(MainActivity.fm.findFragmentByTag("预约订单进展"));
                                    ft.attach(MainActivity.fm.findFragmentByTag("预约订单进展"));
                                    ft.commit();
                                }
                            }
                        } else {
                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                        getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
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
        } else if (processID == Constants.ID_API_POST_UPLOAD_TRIP) {
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);

                    int errorCode = 0;
                    if (jsonResponse.has("errorCode") && !jsonResponse.getString("errorCode").equalsIgnoreCase("null"))
                        errorCode = jsonResponse.getInt("errorCode");

                    boolean success = false;
                    if (jsonResponse.has("status") && !jsonResponse.getString("status").equalsIgnoreCase("null"))
                        success = jsonResponse.getBoolean("status");

                    String message = "";
                    if (jsonResponse.has("message") && !jsonResponse.getString("message").equalsIgnoreCase("null"))
                        message = jsonResponse.getString("message");

                    if (errorCode == -1) {
                        // Unlike the other replies, logout here first queues the finished trip for
                        // a later upload, hides the loading dialog and clears progress data.
                        Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                        if (currentBooking != null) {
                            db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), currentBooking);
                        }

                        if (Utils.isShowingLoadingDialog(getActivity()))
                            Utils.hideLoadingDialog(getActivity());

                        db.deleteAllProgressAdvanceBooking();
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                        if (currentBooking != null) {
                            db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), currentBooking);
                        }

                        if (Utils.isShowingLoadingDialog(getActivity()))
                            Utils.hideLoadingDialog(getActivity());

                        db.deleteAllProgressAdvanceBooking();
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                    getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                        if (currentBooking != null) {
                            db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), currentBooking);
                        }

                        if (Utils.isShowingLoadingDialog(getActivity()))
                            Utils.hideLoadingDialog(getActivity());

                        db.deleteAllProgressAdvanceBooking();
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 4) {
                        // Code 4 ends the job locally without queuing it and without navigating
                        // away.
                        if (Utils.isShowingLoadingDialog(getActivity()))
                            Utils.hideLoadingDialog(getActivity());

                        db.deleteAllProgressAdvanceBooking();
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                    } else {
                        // Error code 3 is handled like success: no retry, progress data cleared
                        // and the jobs screen shown.
                        if (!success && errorCode != 3) {
                            if (uploadTripRetryCount < 3) {
                                uploadTripRetryCount += 1;

                                handler.postDelayed(rUploadTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                            } else {
                                // When retries run out the failure message is shown, then the trip
                                // is queued for a later upload and progress data cleared.
                                if (dialogError == null || !dialogError.isShowing()) {
                                    dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
                                            getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
                                    dialogError.show();
                                }
                                Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                                if (currentBooking != null) {
                                    db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), currentBooking);
                                }

                                if (Utils.isShowingLoadingDialog(getActivity()))
                                    Utils.hideLoadingDialog(getActivity());

                                db.deleteAllProgressAdvanceBooking();
                                db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                                MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                            }
                        } else {
                            if (Utils.isShowingLoadingDialog(getActivity()))
                                Utils.hideLoadingDialog(getActivity());

                            db.deleteAllProgressAdvanceBooking();
                            db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                            MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE)
                        Log.e("CDGDriver-TAG", "JSONException: " + e.toString());

                    // Unparsable replies share the retry rule; unlike the failed-status path they
                    // show no dialog when retries run out.
                    if (uploadTripRetryCount < 3) {
                        uploadTripRetryCount += 1;

                        handler.postDelayed(rUploadTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                    } else {
                        Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                        if (currentBooking != null) {
                            db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), currentBooking);
                        }

                        if (Utils.isShowingLoadingDialog(getActivity()))
                            Utils.hideLoadingDialog(getActivity());

                        db.deleteAllProgressAdvanceBooking();
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                        MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e("CDGDriver-TAG", "Exception: " + e.toString());

                    if (uploadTripRetryCount < 3) {
                        uploadTripRetryCount += 1;

                        handler.postDelayed(rUploadTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                    } else {
                        Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                        if (currentBooking != null) {
                            db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), currentBooking);
                        }

                        if (Utils.isShowingLoadingDialog(getActivity()))
                            Utils.hideLoadingDialog(getActivity());

                        db.deleteAllProgressAdvanceBooking();
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                        MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                    }
                }
            } else {
                // An empty reply follows the same rule without a dialog.
                if (uploadTripRetryCount < 3) {
                    uploadTripRetryCount += 1;

                    handler.postDelayed(rUploadTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                } else {
                    Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                    if (currentBooking != null) {
                        db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), currentBooking);
                    }

                    if (Utils.isShowingLoadingDialog(getActivity()))
                        Utils.hideLoadingDialog(getActivity());

                    db.deleteAllProgressAdvanceBooking();
                    db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                    MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                }
            }
        }
    }

    /**
     * Handles requests that failed without a usable reply. Start trip is still recorded locally as
     * status 4; end trip and upload trip show the loading dialog and follow the retry rule; other
     * process IDs are only logged.
     */
    @Override
    public void jsonError(String msg, int processID) {
        if (Constants.DEBUG_MODE)
            Log.i("CDGDriver-TAG", "jsonError: " + msg);

        if (processID == Constants.ID_API_POST_START_TRIP) {
            // Same local start as in the start-trip reply: last fix, current time, status 4, then
            // the visible progress fragment is rebuilt.
            Booking tempBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
            tempBooking.setStartLat(myLastLocation.getLatitude());
            tempBooking.setStartLon(myLastLocation.getLongitude());
            tempBooking.setStartTime(Utils.getTimeStamp());
            tempBooking.setStatus(4);
            db.updateAdvanceBooking(appPrefs.getDriverInfo().getId(), tempBooking);

            if (Utils.isAppOnForeground(getActivity())) {
                if (MainActivity.fm != null && MainActivity.fm.findFragmentByTag("预约订单进展") != null && MainActivity.fm.findFragmentByTag("预约订单进展").isVisible()) {
                    FragmentTransaction ft = MainActivity.fm.beginTransaction();
                    ft.detach(MainActivity.fm.findFragmentByTag("预约订单进展"));
                    ft.attach(MainActivity.fm.findFragmentByTag("预约订单进展"));
                    ft.commit();
                }
            }
        } else if (processID == Constants.ID_API_POST_END_TRIP) {
            // The loading dialog stays up during retries and is hidden by the fallback once the
            // count reaches 3.
            if (!Utils.isShowingLoadingDialog(getActivity()))
                Utils.showLoadingDialog(getActivity());

            // Same limit as in callbackJson: below 3 retry after the configured delay, at 3 queue
            // the trip and clear progress data.
            if (uploadTripRetryCount < 3) {
                uploadTripRetryCount += 1;

                handler.postDelayed(rEndTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
            } else {
                Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                if (currentBooking != null) {
                    db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), currentBooking);
                }

                if (Utils.isShowingLoadingDialog(getActivity()))
                    Utils.hideLoadingDialog(getActivity());

                db.deleteAllProgressAdvanceBooking();
                db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                MainActivity.backToScreen(getString(R.string.side_nav_jobs));
            }
        } else if (processID == Constants.ID_API_POST_UPLOAD_TRIP) {
            // Same handling for upload-trip failures, re-posting rUploadTrip instead.
            if (!Utils.isShowingLoadingDialog(getActivity()))
                Utils.showLoadingDialog(getActivity());

            if (uploadTripRetryCount < 3) {
                uploadTripRetryCount += 1;

                handler.postDelayed(rUploadTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
            } else {
                Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                if (currentBooking != null) {
                    db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), currentBooking);
                }
                if (Utils.isShowingLoadingDialog(getActivity()))
                    Utils.hideLoadingDialog(getActivity());
                db.deleteAllProgressAdvanceBooking();
                db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                MainActivity.backToScreen(getString(R.string.side_nav_jobs));
            }
        }
    }

    /**
     * Redraws the screen from stored data: call and SMS switches from settings, booking details
     * and the status-specific buttons and timers from the progress booking, then the advance-job
     * dialog from the pending booking. Without a progress booking only the switches and the dialog
     * handling run. It dereferences the views bound in onCreateView.
     */
    public void updateScreen() {
        btnPhone.setEnabled(appPrefs.getSetting().getEnableCallDriver());
        btnSMS.setEnabled(appPrefs.getSetting().getEnableSmsDriver());

        Booking currentBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());

        if (currentBooking != null) {
            // A negative booking fee hides its row; zero or more is shown with two decimals in the
            // default locale, e.g. ¥12.50 for 12.5 where a dot is the separator.
            if (currentBooking.getBookingFee() < 0) {
                layoutBookingFees.setVisibility(View.GONE);
            } else {
                layoutBookingFees.setVisibility(View.VISIBLE);
                tvBookingFees.setText("¥" + String.format("%.2f", currentBooking.getBookingFee()));
            }
            Log.i("yxtb", "jobprogressfrag promo" + currentBooking.getPromoAmount());
            layoutTaxiDetails.setVisibility(View.VISIBLE);
            // A promo amount above zero is shown in Java's default number-to-string form, e.g. 5.0
            // as "¥5.0"; zero or less hides the row.
            if (currentBooking.getPromoAmount() > 0) {
                layoutTaxiPromoAmount.setVisibility(View.VISIBLE);
                tvTaxiPromoAmount.setText("¥" + currentBooking.getPromoAmount());
            } else {
                layoutTaxiPromoAmount.setVisibility(View.GONE);
            }

            // The tips row follows the booking's tips flag, not the amount, so it appears whenever
            // the flag is set, whatever the value.
            if (currentBooking.isBookingTips()) {
                layoutBookingTips.setVisibility(View.VISIBLE);
                tvBookingTips.setText("¥" + currentBooking.getBookingTipsVal());
            } else {
                layoutBookingTips.setVisibility(View.GONE);
            }

            if (currentBooking.isDriverStartMeter()) {
                layoutDriverStartMeter.setVisibility(View.VISIBLE);
            } else {
                layoutDriverStartMeter.setVisibility(View.GONE);
            }

            if (tvAddressPointA != null)
                tvAddressPointA.setText(currentBooking.getPickupLocation());

            // The pickup-point line and its arrow are shown together, and only when the text is
            // non-empty.
            if (tvPickupPoint != null && ivAddressPointArrow != null) {
                if (currentBooking.getPickupPoint() != null && !currentBooking.getPickupPoint().equalsIgnoreCase("")) {
                    tvPickupPoint.setVisibility(View.VISIBLE);
                    ivAddressPointArrow.setVisibility(View.VISIBLE);
                    tvPickupPoint.setText(currentBooking.getPickupPoint());
                } else {
                    tvPickupPoint.setVisibility(View.GONE);
                    ivAddressPointArrow.setVisibility(View.GONE);
                }
            }

            if (btnMapPinPointA != null) {
                // A pin is enabled only when both coordinates are non-zero; a pickup at latitude
                // 31.2 and longitude 0 leaves pin A disabled.
                if (currentBooking.getPickupLat() != 0 && currentBooking.getPickupLon() != 0) {
                    btnMapPinPointA.setEnabled(true);
                } else {
                    btnMapPinPointA.setEnabled(false);
                }
            }

            if (tvAddressPointB != null)
                tvAddressPointB.setText(currentBooking.getDest());

            if (btnMapPinPointB != null) {
                if (currentBooking.getDestLat() != 0 && currentBooking.getDestLon() != 0) {
                    btnMapPinPointB.setEnabled(true);
                } else {
                    btnMapPinPointB.setEnabled(false);
                }
            }

            if (tvPassengerName != null)
                tvPassengerName.setText(currentBooking.getPaxName());

            // The notes row appears only for non-empty driver notes.
            if (currentBooking.getDriverNotes() != null && !currentBooking.getDriverNotes().equalsIgnoreCase("")) {
                layoutNotes.setVisibility(View.VISIBLE);
                tvNotes.setText(currentBooking.getDriverNotes());
            } else {
                layoutNotes.setVisibility(View.GONE);
            }

            // Status 5, set by a successful arrive reply, shows Start Trip and No Show and hides
            // Arrived and Back. No Show starts disabled until rNoShowCountdown releases it, and
            // rEnableAllButtonsCountdown gates Start Trip.
            if (currentBooking.getStatus() == 5) {
                btnBack.setVisibility(View.GONE);
                btnStartTrip.setVisibility(View.VISIBLE);
                btnNoShow.setVisibility(View.VISIBLE);
                btnArrived.setVisibility(View.GONE);

                btnNoShow.setEnabled(false);
                if (handlerNoShowCountdown == null)
                    handlerNoShowCountdown = new Handler();
                // Posted on every refresh; rNoShowCountdown removes extra queued copies when it
                // runs.
                handlerNoShowCountdown.post(rNoShowCountdown);

                if (handlerEnableAllButtonsCountdown == null)
                    handlerEnableAllButtonsCountdown = new Handler();
                handlerEnableAllButtonsCountdown.post(rEnableAllButtonsCountdown);

                if (handlerETACountdown == null)
                    handlerETACountdown = new Handler();
            } else if (currentBooking.getStatus() == 2) {
                btnStartTrip.setVisibility(View.VISIBLE);
                btnNoShow.setVisibility(View.GONE);
                btnArrived.setVisibility(View.VISIBLE);

                if (handlerEnableAllButtonsCountdown == null)
                    handlerEnableAllButtonsCountdown = new Handler();
                handlerEnableAllButtonsCountdown.post(rEnableAllButtonsCountdown);

                if (handlerETACountdown == null)
                    handlerETACountdown = new Handler();
            }else if (currentBooking.getStatus() == 4) {
                btnBack.setVisibility(View.GONE);
                btnNoShow.setVisibility(View.GONE);
                btnArrived.setVisibility(View.GONE);
                btnStartTrip.setVisibility(View.GONE);
                btnArrivedAtDestination.setVisibility(View.VISIBLE);

                // Hiding the pickup side leaves the destination address and pin B as the route
                // details on screen.
                ivPointA.setVisibility(View.GONE);
                tvAddressPointA.setVisibility(View.GONE);
                ivPointConnector.setVisibility(View.GONE);
                tvPickupPoint.setVisibility(View.GONE);
                ivAddressPointArrow.setVisibility(View.GONE);
                btnMapPinPointA.setVisibility(View.GONE);
                btnPhone.setVisibility(View.GONE);
                btnSMS.setVisibility(View.GONE);

                if (handlerEnableArriveAtDestinationButtonCountdown == null)
                    handlerEnableArriveAtDestinationButtonCountdown = new Handler();

                // The trip start is stamped once per instance; later refreshes keep it, so the
                // hold counts from this fragment's first status-4 refresh.
                if (startTripTime <= 0)
                    startTripTime = Calendar.getInstance().getTime().getTime();

                handlerEnableArriveAtDestinationButtonCountdown.post(rEnableArriveAtDestinationButtonCountdown);

                MainActivity.isShowMenuButton = true;

                // Same title logic as onCreateView, with the trip-started title.
                if (db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId()) != null) {
                    Utils.updateActionBar(getActivity(), getString(R.string.title_trip_started) + "-" + db.getProgressAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId()), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
                } else {
                    Utils.updateActionBar(getActivity(), getString(R.string.title_trip_started), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
                }

                String listBody = context.getString(R.string.text_trip_started_description);
            }else {
                btnBack.setVisibility(View.GONE);
            }
        }
        // The advance-job dialog follows the pending advance booking. It is shown, with Arrived at
        // Destination disabled, when that booking has status 1 and the dialog is not showing; it
        // is dismissed and Constants.AJ_DIALOG_FORCE_CLOSE set to 1 when the booking has status 2
        // while the dialog is showing. Nothing happens when no dialog was created.
        Booking pendingBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
        if (pendingBooking != null && dialogAdvanceJob != null){
            Log.i("updatescreen", "dialogAdvanceJob status" + pendingBooking.getStatus());
            if(!dialogAdvanceJob.isShowing()&&pendingBooking.getStatus() == 1) {
                Log.i("updatescreen", "dialogAdvanceJob.isShowing");
                // The button comes back when the dialog reports POPUP_ADVANCE_JOB to
                // callBackPopup.
                btnArrivedAtDestination.setEnabled(false);
                dialogAdvanceJob.show();
            }else if(dialogAdvanceJob.isShowing()&&pendingBooking.getStatus() == 2){
                Log.i("updatescreen", "dialogAdvanceJob dismiss");
                dialogAdvanceJob.dismiss();
                Constants.AJ_DIALOG_FORCE_CLOSE=1;
            }
        }
    }
}
