/*
 * Shows the pickup and destination of the driver's active booking. Once the driver picks cash or
 * cashless payment and confirms the fare dialog, it reports the trip's end to the server and then
 * uploads the trip's fare details. Control runs from onClick to the fare dialog and back through
 * callBackPopup, which posts rEndTrip; a successful endTrip reply in callbackJson posts
 * rUploadTrip, and that reply decides whether the local booking is cleared and the jobs screen
 * shown. Both requests share one retry counter, one parameter list and one main-thread handler. A
 * failure either retries after the configured upload frequency or, on the third retry, queues the
 * booking for later upload and leaves the screen. A screen-dim wake lock is held from onResume to
 * onPause, and static helpers drive a spring-scaled timestamp and a three-image fade loop.
 */
package com.obsatix.cdgdriver.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogEnterTotalFare;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.dialogs.DialogTwoButtons;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.animation.Animator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own popup, JSON and click callback, so every dialog result, HTTP reply and
 * button tap comes back to methods of this one instance through popupCallback, jsonCallback and
 * onClick.
 */
public class PaymentFragment extends Fragment implements PopupCallback, JsonCallback, View.OnClickListener {

    public static final String TAG = PaymentFragment.class.getSimpleName();

    public RelativeLayout layoutJob, layoutNoCredit, layoutResting;
    public LinearLayout layoutLastUpdatedTimestamp;
    private ScrollView svJobInfo;

    private LinearLayout layoutLowCreditReminder;
    private TextView tvLabelTaxiPromoAmount;
    private RelativeLayout layoutBookingTips, layoutTaxiBookingFees, layoutTaxiPromoAmount, layoutDriverStartMeter;
    private RelativeLayout layoutAJBookingTips, layoutAJTaxiBookingFees, layoutAJTaxiPromoAmount, layoutAJDriverStartMeter;
    private RelativeLayout layoutVehicleInfo;

    private TextView tvLabelBookingTips, tvLabelBookingFee, tvVehicleType, tvVehicleNo, tvDistancePickup, tvAddressPointA, tvPickupPoint, tvAddressPointB, tvBookingTips, tvBookingFees, tvTaxiPromoAmount, tvDriverStartMeter, tvNotes, tvLowCreditReminder, tvMessageOutOfCredits, tvTitleOutOfCredits, tvTitleResting, tvLabelLastUpdated;
    private ImageView ivBookingFees, ivPointConnector, ivPointA, ivPointB, ivNoCredit, ivICNotes;
    private ImageView ivAddressPointArrow;
    public ImageView ivResting01, ivResting02, ivResting03;
    private TextView tvLabelAJBookingTips, tvLabelAJTaxiPromoAmount;
    private ImageView ivAJICNotes;
    private TextView tvLabelAJ, tvAJAddressPointA, tvAJAddressPointB, tvAJNotes, tvAJTaxiPromoAmount, tvAJBookingTips, tvAJBookingFees, tvAJPickupPoint, tvAJDriverStartMeter;
    private ImageView ivAJAddressPointArrow;
    /**
     * Static so that the static animateLastUpdatedTimestamp and the spring listener can reach it
     * without an instance; it must be assigned before either of them runs.
     */
    private static TextView tvLastUpdatedTimestamp;

    private Button btnSubmit, btnTopUpCredits;
    private ImageButton btnCashless,btnCash;

    private ProgressBar pbCountdown, pbAJCountdown;

    /**
     * Created in onCreateView only while still null, so a view recreated on the same instance
     * reuses the same preferences object.
     */
    private AppPreferences appPrefs;
    private DatabaseHandler db;
    /**
     * The first list is reused by both rEndTrip and rUploadTrip; each clears it before adding its
     * fields, so a request never carries leftovers from the other.
     */
    private ArrayList<NameValuePair> nameValuePairs, nameValuePairsJobAction;
    /**
     * Both are set to this instance in onCreateView and passed to dialogs and HTTP tasks, which
     * report back through them.
     */
    private PopupCallback popupCallback;
    private JsonCallback jsonCallback;
    public String selectedBookingId;

    /**
     * dialogError is reused so that a second error arriving while one dialog is still showing does
     * not open another on top of it.
     */
    private DialogOK dialogOK, dialogError;
    private DialogTwoButtons dialogTopUp;
    /**
     * handler is created in onCreateView on the main thread; every retry delay and the
     * endTrip-to-uploadTrip hand-off is posted here, so these steps run one after another on the
     * UI thread.
     */
    private Handler handler, handlerCheckJobStatus, handlerJobAction;

    /**
     * These three statics are overwritten by each onCreateView, so onResume and
     * animateLastUpdatedTimestamp always use the activity and handler of the most recently created
     * view.
     */
    private static Handler animHandler;
    private static Context context;
    private static Spring lastUpdatedTimestampScaleSpring;
    /**
     * Each instance has its own spring system and listener; the listener only takes effect once it
     * is added to lastUpdatedTimestampScaleSpring.
     */
    private final BaseSpringSystem lastUpdatedTimestampSpringSystem = SpringSystem.create();
    private final LastUpdatedTimestampSpringListener lastUpdatedTimestampSpringListener = new LastUpdatedTimestampSpringListener();
    private Animation spinClockWise;
    private int animationIndex = 1;
    /**
     * Reset to null on every onResume.
     */
    public Handler handlerTimeoutRejectJobCountdown = null;
    public boolean isBackFromOtherScreen = false;

    private int checkJobStatusCountdown = 0;

    private boolean showNoShowButton = false;

    RoutePlanSearch mSearch = null;

    /**
     * A screen-dim wake lock. It is taken in onResume and released in onPause and onDestroyView,
     * and onResume drops any lock still held before taking a new one, so at most one is held at a
     * time.
     */
    private PowerManager.WakeLock wl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_payment, binds the booking's pickup address, optional pickup point and
        // destination, and wires the two payment buttons to onClick.
        Log.i("yxtb", "jobs fragment oncreateview");
        super.onCreateView(inflater, container, savedInstanceState);

        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The static flag is set before updateActionBar, so the two flags derived from it are
        // passed as false and true for this screen.
        MainActivity.isShowMenuButton = true;
        Utils.updateActionBar(getActivity(), "付款", true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
        MainActivity.enableDrawerSwipeable(true); //enable swipeable drawer

        View rootView = inflater.inflate(R.layout.fragment_payment, container, false);
        // context is static and set only here; onResume and animateLastUpdatedTimestamp read it,
        // so both depend on this method having run first.
        context = getActivity();

        if (appPrefs == null) {
            appPrefs = new AppPreferences(getActivity());
        }

        // A new database handler is made for each view; getBooking and every callback read and
        // clear bookings through it.
        db = new DatabaseHandler(getActivity());
        nameValuePairs = new ArrayList<>();
        handler = new Handler();

        popupCallback = this;
        jsonCallback = this;
        animHandler = new Handler();
        // The clockwise spin is loaded once per view and set to repeat without end.
        spinClockWise = AnimationUtils.loadAnimation(getActivity(), R.anim.spin_clockwise_02);
        spinClockWise.setRepeatCount(Animation.INFINITE);

        layoutJob = (RelativeLayout) rootView.findViewById(R.id.layout_job);
        svJobInfo = (ScrollView) rootView.findViewById(R.id.sv_job_info);
        // The booking is used below with no null check, so this view must only be created while a
        // current or advance booking is stored for the logged-in driver.
        Booking booking = getBooking();

        Log.i("yxtb", "payment frag getPromoCode"+booking.getPromoCode());
        Log.i("yxtb", "payment frag getPromoAmount"+ booking.getPromoAmount());


        tvAddressPointA = (TextView) rootView.findViewById(R.id.tv_address_point_a);
        tvAddressPointA.setTypeface(Utils.getFontDINProMedium(getActivity()));
        tvAddressPointA.setText(booking.getPickupLocation());

        ivAddressPointArrow = (ImageView) rootView.findViewById(R.id.iv_address_point_arrow);
        tvPickupPoint = (TextView) rootView.findViewById(R.id.tv_pickup_point);
        tvPickupPoint.setTypeface(Utils.getFontDINProMedium(getActivity()));
        tvAddressPointB = (TextView) rootView.findViewById(R.id.tv_address_point_b);
        tvAddressPointB.setTypeface(Utils.getFontDINProMedium(getActivity()));
        tvAddressPointB.setText(booking.getDest());
        ivPointConnector = (ImageView) rootView.findViewById(R.id.iv_point_connector);
        ivPointA = (ImageView) rootView.findViewById(R.id.iv_point_a);
        ivPointB = (ImageView) rootView.findViewById(R.id.iv_point_b);

        // The pickup point line and its arrow appear only for a non-null, non-empty value;
        // otherwise both are set to GONE so no blank row takes space.
        if (booking.getPickupPoint() != null && !booking.getPickupPoint().equalsIgnoreCase("")) {
            tvPickupPoint.setVisibility(View.VISIBLE);
            ivAddressPointArrow.setVisibility(View.VISIBLE);
            tvPickupPoint.setText(booking.getPickupPoint());
        } else {
            tvPickupPoint.setVisibility(View.GONE);
            ivAddressPointArrow.setVisibility(View.GONE);
        }

        // Both payment buttons share onClick, which tells them apart by comparing the view
        // reference.
        btnCashless = (ImageButton) rootView.findViewById(R.id.btn_cashless);
        btnCashless.setOnClickListener(this);

        btnCash= (ImageButton) rootView.findViewById(R.id.btn_cash);
        btnCash.setOnClickListener(this);


        return rootView;
    }

    /**
     * Looks up the driver's current booking first and falls back to the in-progress advance
     * booking, tagging the result IMMEDIATE or ADVANCE. Every callback later uses that tag to
     * choose which local table to clear. Returns null when neither exists, and each call queries
     * the database again.
     */
    private Booking getBooking() {

        Booking bookingCurrent;

        Booking bookingCurrentTemp, bookingAdvance;
        bookingCurrentTemp = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
        bookingAdvance = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());

        // A current booking is chosen even when an advance booking also exists, so the advance one
        // is only used when no current booking is stored.
        if (bookingCurrentTemp != null) {
            bookingCurrent = bookingCurrentTemp;
            bookingCurrent.setType("IMMEDIATE");
        } else {
            if (bookingAdvance != null) {
                bookingCurrent = bookingAdvance;
                bookingCurrent.setType("ADVANCE");
            } else {
                bookingCurrent = null;
            }
        }
        return bookingCurrent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (wl != null && wl.isHeld())
            wl.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The lock is taken again in onResume.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    @Override
    public void onResume() {
        Log.i("yxtb", "jobsfrag on resume");
        super.onResume();
        // release the lock of a previous resume before taking a new one
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
        // Uses the static context set in onCreateView. acquire is called without a timeout, so the
        // lock stays until onPause or onDestroyView releases it.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "CDGDriver-TAG");
        wl.acquire();


        // The rest action is offered only when the driver is not out of credit, and logout is
        // always offered. invalidateOptionsMenu makes the activity rebuild its menu with these
        // static flags.
        Constants.isShowActionRest = !appPrefs.getDriverInfo().getIsOutOfCredit();
        Constants.isShowActionLogout = true;
        ((Activity) context).invalidateOptionsMenu();

        // Drops any reject-job countdown handler reference kept from an earlier visit.
        handlerTimeoutRejectJobCountdown = null;
    }


    /**
     * Sends the finished trip's fare, route and payment details to uploadTrip. It runs after a
     * successful endTrip reply and on each upload retry, reading the booking again each time and
     * filling in missing start and end data before building the request.
     */
    private Runnable rUploadTrip = new Runnable() {
        @Override
        public void run() {
            // Removes any other pending copy of this runnable, so a delayed retry and a direct
            // post cannot both send the trip.
            handler.removeCallbacks(rUploadTrip);

            Booking tempBooking;
            tempBooking = getBooking();
            nameValuePairs.clear();

            // With no booking, nothing is sent and the retry count is left as it is.
            if (tempBooking != null) {
                // #1 HANDLE DATA
                if (tempBooking.getStartLat() == 0 || tempBooking.getStartLon() == 0) {
                    tempBooking.setStartLat(tempBooking.getPickupLat());
                    tempBooking.setStartLon(tempBooking.getPickupLon());
                }


                // An empty start time is replaced by the current timestamp; getStartTime must not
                // return null here, because equalsIgnoreCase is called on it directly.
                if (tempBooking.getStartTime().equalsIgnoreCase("")) {
                    tempBooking.setStartTime(Utils.getTimeStamp());
                }

                if (tempBooking.getEndLat() == 0 || tempBooking.getEndLon() == 0) {
                    tempBooking.setEndLat(tempBooking.getDestLat());
                    tempBooking.setEndLon(tempBooking.getDestLon());
                }

                // Every numeric field is formatted with Locale.US so the decimal separator is a
                // dot whatever the device locale; money uses two decimals and coordinates use six.
                nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
                nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
                nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
                // The driver must have a selected vehicle, since its id is read with no null
                // check.
                nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
                nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
                nameValuePairs.add(new BasicNameValuePair("jobNo", tempBooking.getJobNo()));
                nameValuePairs.add(new BasicNameValuePair("meterFare", String.format(Locale.US, "%.2f", tempBooking.getMeteredFare())));
                nameValuePairs.add(new BasicNameValuePair("bookingFee", String.format(Locale.US, "%.2f", tempBooking.getBookingFee())));
                // totalFare is taken from the booking's taxi fare, separate from the metered fare
                // and booking fee sent above.
                nameValuePairs.add(new BasicNameValuePair("totalFare", String.format(Locale.US, "%.2f", tempBooking.getTaxiFare())));
                nameValuePairs.add(new BasicNameValuePair("startLat", String.format(Locale.US, "%.6f", tempBooking.getStartLat())));
                nameValuePairs.add(new BasicNameValuePair("startLng", String.format(Locale.US, "%.6f", tempBooking.getStartLon())));
                nameValuePairs.add(new BasicNameValuePair("startTime", tempBooking.getStartTime()));
                nameValuePairs.add(new BasicNameValuePair("endLat", String.format(Locale.US, "%.6f", tempBooking.getEndLat())));
                nameValuePairs.add(new BasicNameValuePair("endLng", String.format(Locale.US, "%.6f", tempBooking.getEndLon())));
                nameValuePairs.add(new BasicNameValuePair("endTime", tempBooking.getEndTime()));
                // Distance is stored in metres and sent in kilometres; for example 12340 m becomes
                // 12.34 and is sent as "12.34".
                float distanceTravelledInKM = tempBooking.getDistanceTravelledInMeter() / 1000.0F;
                nameValuePairs.add(new BasicNameValuePair("distance", String.format(Locale.US, "%.2f", distanceTravelledInKM)));
                nameValuePairs.add(new BasicNameValuePair("erp", String.format(Locale.US, "%.2f", tempBooking.getERP())));
                nameValuePairs.add(new BasicNameValuePair("extraStop", String.valueOf(tempBooking.getExtraStop())));
                nameValuePairs.add(new BasicNameValuePair("extraStopAmt", String.format(Locale.US, "%.2f", tempBooking.getExtraStopAmount())));
                nameValuePairs.add(new BasicNameValuePair("promoCode", tempBooking.getPromoCode()));
                nameValuePairs.add(new BasicNameValuePair("promoAmt", String.format(Locale.US, "%.2f", tempBooking.getPromoAmount())));
                nameValuePairs.add(new BasicNameValuePair("paymentMode", tempBooking.getPaymentMode()));
                nameValuePairs.add(new BasicNameValuePair("carFare", String.format(Locale.US, "%.2f", tempBooking.getCarFare())));
                // Sends the choice made by the last payment button tap, as the text true or false.
                nameValuePairs.add(new BasicNameValuePair("cashlessPayment", String.valueOf(cashlessPayment)));
                nameValuePairs.add(new BasicNameValuePair("bookingTips", String.format(Locale.US, "%.2f", tempBooking.getBookingTipsVal())));
                nameValuePairs.add(new BasicNameValuePair("burnFuelAmt", String.format(Locale.US, "%.2f", tempBooking.getBurnFuelAmount())));

                // The reply, or an outright failure, comes back to callbackJson or jsonError under
                // ID_API_POST_UPLOAD_TRIP.
                new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "uploadTrip", jsonCallback, Constants.ID_API_POST_UPLOAD_TRIP, true, false);

                // The callbacks stop incrementing the count at 3, so a value above 2 marks the
                // final try. The screen is then left at once, without waiting for the reply to the
                // request just made.
                if (uploadTripRetryCount > 2) {
                    // The booking from getBooking is queued here, and its type decides which
                    // local table is cleared.
                    db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), tempBooking);
                    if(tempBooking.getType().equals("IMMEDIATE")){
                        db.deleteAllCurrentBooking();
                    }else{
                        db.deleteAllProgressAdvanceBooking();
                    }
                    // The loading dialog opened by the callbacks is closed before returning to the
                    // jobs screen.
                    if (Utils.isShowingLoadingDialog(getActivity())) {
                        Utils.hideLoadingDialog(getActivity());
                    }
                    // The driver's notifications are cleared along with the booking, in every path
                    // that leaves this screen.
                    db.deleteAllNotifications(appPrefs.getDriverInfo().getId());

                    MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                }
            }
        }
    };

    private int uploadTripRetryCount = 0;


    /**
     * Reports the end of the trip with the driver's last known position. Its reply is handled by
     * callbackJson or jsonError under ID_API_POST_END_TRIP, and a success there starts
     * rUploadTrip.
     */
    private Runnable rEndTrip = new Runnable() {
        @Override
        public void run() {
            nameValuePairs.clear();

            // Get current location
            Location myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
            nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));

            // The common fields are added before this check, so with no booking the list is left
            // filled but no request is sent and no retry is scheduled.
            Booking tempBooking = getBooking();
            if (tempBooking == null) {
                return;
            }
            nameValuePairs.add(new BasicNameValuePair("jobNo", tempBooking.getJobNo()));
            // The vehicle status is the one Utils works out for ACTION_END_TRIP from the driver's
            // resting flag.
            nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_END_TRIP, appPrefs.getIsResting())));

            // Latitude and longitude use six decimals, while speed, bearing and accuracy use one,
            // all with a dot as separator.
            nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0 : myCurrentLocation.getLatitude())));
            nameValuePairs.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0 : myCurrentLocation.getLongitude())));
            nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0 : myCurrentLocation.getSpeed())));
            nameValuePairs.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0 : myCurrentLocation.getBearing())));
            nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0 : myCurrentLocation.getAccuracy())));
            nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
            // eta is always sent as 0 for this request.
            nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(0)));

            new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "endTrip", jsonCallback, Constants.ID_API_POST_END_TRIP, true, false);


            // The same final-try rule as in rUploadTrip applies: at a count of 3, the booking is
            // queued for later upload, its local copy is removed and the jobs screen is shown
            // right after sending.
            if (uploadTripRetryCount > 2) {

                if (tempBooking != null) {
                    db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), tempBooking);
                    if(tempBooking.getType().equals("IMMEDIATE")){
                        db.deleteAllCurrentBooking();
                    }else{
                        db.deleteAllProgressAdvanceBooking();
                    }

                }
                if (Utils.isShowingLoadingDialog(getActivity())) {
                    Utils.hideLoadingDialog(getActivity());
                }
                db.deleteAllNotifications(appPrefs.getDriverInfo().getId());

                MainActivity.backToScreen(getString(R.string.side_nav_jobs));
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == btnTopUpCredits || v == layoutVehicleInfo) {
        } else if (v == btnCash) {
            // cashlessPayment is set before the dialog opens, so the value is already in place
            // when the upload runs after confirmation.
            cashlessPayment=false;
            DialogEnterTotalFare dialogEnterTotalFare=new DialogEnterTotalFare(getActivity(),Constants.POPUP_ENTER_TOTAL_FARE,popupCallback);
            dialogEnterTotalFare.show();
        }else if (v == btnCashless) {
            cashlessPayment=true;
            DialogEnterTotalFare dialogEnterTotalFare=new DialogEnterTotalFare(getActivity(),Constants.POPUP_ENTER_TOTAL_FARE,popupCallback);
            dialogEnterTotalFare.show();
        }
    }

    @Override
    public void callBackPopup(Object data, int processID, int index) {
        if (processID == Constants.POPUP_SESSION_INVALID || processID == Constants.POPUP_FORCE_LOGOUT) {

        } else if (processID == Constants.POPUP_ACTION_CALL_TO_TOP_UP || processID == Constants.POPUP_API_CALL_SUCCEED || processID == Constants.POPUP_API_CALL_FAILED) {

        } else if (processID == Constants.POPUP_ENTER_TOTAL_FARE||processID == Constants.POPUP_ENTER_CAR_FARE) {


            // Posted to the main-thread handler, so the request is built after this callback
            // returns.
            handler.post(rEndTrip);
        }
    }

    /**
     * Defaults to false until a payment button is tapped; rUploadTrip sends it as the text true or
     * false.
     */
    boolean cashlessPayment;
    @Override
    public void callbackJson(String result, int processID, int index) {
        String errorMessage = "";
        int errorCode = 0;
        boolean status = false;

        // The last retry queues the trip and leaves without waiting for its reply, which then
        // finds this fragment detached, where getString and the dialogs would throw.
        if (!isAdded()) {
            return;
        }

        // The endTrip branch: success moves on to uploadTrip, and a failure retries rEndTrip.
        if (processID == Constants.ID_API_POST_END_TRIP) {
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // A field holding the text null counts as missing. For example,
                    // {"status":true} parses to errorCode 0, status true and an empty message,
                    // which takes the success branch.
                    errorCode = jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null") ? jsonObj.getInt("errorCode") : 0;
                    status = jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null") ? jsonObj.getBoolean("status") : false;
                    errorMessage = jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null") ? jsonObj.getString("message") : "";

                    // errorCode -1 logs out with no dialog. Codes 1 and 2 show an error dialog
                    // first, unless one is already showing, and then log out. All three are
                    // checked before status, so they apply even when status is true.
                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        // The dialog's id tells callBackPopup which kind of error it was, although
                        // callBackPopup takes no action for either logout id.
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), errorMessage, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), errorMessage, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (status) {
                        // This is the only place the counter is reset, so uploadTrip gets its own
                        // three retries starting from zero.
                        uploadTripRetryCount = 0; //success
                        // show loading dialog to continue next processing
                        if (!Utils.isShowingLoadingDialog(getActivity()) && getBooking() != null) {
                            Utils.showLoadingDialog(getActivity());
                        }
                        // Posted rather than called directly, so it runs after this callback
                        // returns, and its removeCallbacks clears any stale delayed upload first.
                        handler.post(rUploadTrip);
                    } else { // fail
                        // Retries after the configured upload frequency in seconds; for example, a
                        // frequency of 10 waits 10000 ms. Three failures raise the count from 0 to
                        // 3, and the next run of rEndTrip then queues the booking by itself.
                        if (uploadTripRetryCount < 3){
                            uploadTripRetryCount = uploadTripRetryCount + 1;
                            handler.postDelayed(rEndTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                        } else {
                            Booking tempBooking = getBooking();
                            if (tempBooking != null) {
                                db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), tempBooking);
                                if(tempBooking.getType().equals("IMMEDIATE")){
                                    db.deleteAllCurrentBooking();
                                }else{
                                    db.deleteAllProgressAdvanceBooking();
                                }
                            }
                            if (Utils.isShowingLoadingDialog(getActivity())) {
                                Utils.hideLoadingDialog(getActivity());
                            }
                            db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                            MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                    }
                    if (uploadTripRetryCount < 3){
                        uploadTripRetryCount = uploadTripRetryCount + 1;
                        handler.postDelayed(rEndTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                    } else {
                        Booking tempBooking = getBooking();
                        if (tempBooking != null) {
                            db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), tempBooking);
                            if(tempBooking.getType().equals("IMMEDIATE")){
                                db.deleteAllCurrentBooking();
                            }else{
                                db.deleteAllProgressAdvanceBooking();
                            }
                        }
                        if (Utils.isShowingLoadingDialog(getActivity())) {
                            Utils.hideLoadingDialog(getActivity());
                        }
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                        MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                    }
                    if (uploadTripRetryCount < 3){
                        uploadTripRetryCount = uploadTripRetryCount + 1;
                        handler.postDelayed(rEndTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                    } else {
                        Booking tempBooking = getBooking();
                        if (tempBooking != null) {
                            db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), tempBooking);
                            if(tempBooking.getType().equals("IMMEDIATE")){
                                db.deleteAllCurrentBooking();
                            }else{
                                db.deleteAllProgressAdvanceBooking();
                            }
                        }
                        if (Utils.isShowingLoadingDialog(getActivity())) {
                            Utils.hideLoadingDialog(getActivity());
                        }
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                        MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                    }
                }
            } else {
                // An empty or null reply is also a failure and takes the same retry or give-up
                // path.
                if (uploadTripRetryCount < 3){
                    uploadTripRetryCount = uploadTripRetryCount + 1;
                    handler.postDelayed(rEndTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                } else {
                    Booking tempBooking = getBooking();
                    if (tempBooking != null) {
                        db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), tempBooking);
                        if(tempBooking.getType().equals("IMMEDIATE")){
                            db.deleteAllCurrentBooking();
                        }else{
                            db.deleteAllProgressAdvanceBooking();
                        }
                    }
                    if (Utils.isShowingLoadingDialog(getActivity())) {
                        Utils.hideLoadingDialog(getActivity());
                    }
                    db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                    MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                }
            }
        } else if (processID == Constants.ID_API_POST_UPLOAD_TRIP) {
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    errorCode = jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null") ? jsonObj.getInt("errorCode") : 0;
                    status = jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null") ? jsonObj.getBoolean("status") : false;
                    errorMessage = jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null") ? jsonObj.getString("message") : "";

                    Log.i("yxtb","ID_API_POST_UPLOAD_TRIP errorCode" +errorCode);
                    Log.i("yxtb","ID_API_POST_UPLOAD_TRIP status" +status);
                    Log.i("yxtb","ID_API_POST_UPLOAD_TRIP message" +errorMessage);

                    // Unlike the endTrip branch, each logout case here first queues the booking
                    // and clears its local copy, so the trip data is kept for later upload across
                    // the logout.
                    if (errorCode == -1) {
                        Booking tempBooking = getBooking();
                        if (tempBooking != null) {
                            db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), tempBooking);
                            if(tempBooking.getType().equals("IMMEDIATE")){
                                db.deleteAllCurrentBooking();
                            }else{
                                db.deleteAllProgressAdvanceBooking();
                            }
                        }
                        if (Utils.isShowingLoadingDialog(getActivity())) {
                            Utils.hideLoadingDialog(getActivity());
                        }
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        // The error dialog is shown before the booking is queued, and logout
                        // happens last.
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), errorMessage, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }

                        Booking tempBooking = getBooking();
                        if (tempBooking != null) {
                            db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), tempBooking);
                            if(tempBooking.getType().equals("IMMEDIATE")){
                                db.deleteAllCurrentBooking();
                            }else{
                                db.deleteAllProgressAdvanceBooking();
                            }
                        }
                        if (Utils.isShowingLoadingDialog(getActivity())) {
                            Utils.hideLoadingDialog(getActivity());
                        }
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), errorMessage, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }

                        Booking tempBooking = getBooking();
                        if (tempBooking != null) {
                            db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), tempBooking);
                            if(tempBooking.getType().equals("IMMEDIATE")){
                                db.deleteAllCurrentBooking();
                            }else{
                                db.deleteAllProgressAdvanceBooking();
                            }
                        }
                        if (Utils.isShowingLoadingDialog(getActivity())) {
                            Utils.hideLoadingDialog(getActivity());
                        }
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 4) {
                        if (Utils.isShowingLoadingDialog(getActivity())) {
                            Utils.hideLoadingDialog(getActivity());
                        }

                        // getBooking runs after the loading dialog closes, and its type tag picks
                        // the table to clear.
                        Booking tempBooking = getBooking();
                        if (tempBooking != null) {
                            if(tempBooking.getType().equals("IMMEDIATE")){
                                db.deleteAllCurrentBooking();
                            }else{
                                db.deleteAllProgressAdvanceBooking();
                            }
                        }
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                    } else if (status || errorCode == 3) {

                        Log.i("yxtb","check post upload trip 1");
                        if (Utils.isShowingLoadingDialog(getActivity())) {
                            Utils.hideLoadingDialog(getActivity());
                        }

                        Log.i("yxtb","check post upload trip 2");
                        Booking tempBooking = getBooking();
                        Log.i("yxtb","check post upload trip 3");
                        if (tempBooking != null) {
                            Log.i("yxtb","check post upload trip 4");
                            Log.i("yxtb","booking.getType()"+tempBooking.getType());

                            // The IMMEDIATE tag from getBooking means the booking came from the
                            // current-booking table; any other tag clears the advance table.
                            if (tempBooking.getType().equals("IMMEDIATE")) {
                                Log.i("yxtb","check post upload trip 5");
                                db.deleteAllCurrentBooking();
                            } else {
                                Log.i("yxtb","check post upload trip 6");
                                db.deleteAllProgressAdvanceBooking();
                            }
                            Log.i("yxtb","check post upload trip 7");
                        }
                        Log.i("yxtb","check post upload trip 8");
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                        Log.i("yxtb","check post upload trip 9");
                        MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                    } else { // fail
                        // A failed upload retries rUploadTrip on the same delay. If a reply
                        // arrives with the count already at 3, an error dialog with
                        // POPUP_API_CALL_FAILED is shown and the booking is queued before leaving.
                        if (uploadTripRetryCount < 3){
                            uploadTripRetryCount = uploadTripRetryCount + 1;
                            handler.postDelayed(rUploadTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                        } else {
                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), errorMessage, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
                                dialogError.show();
                            }

                            Booking tempBooking = getBooking();
                            if (tempBooking != null) {
                                db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), tempBooking);
                                if(tempBooking.getType().equals("IMMEDIATE")){
                                    db.deleteAllCurrentBooking();
                                }else{
                                    db.deleteAllProgressAdvanceBooking();
                                }
                            }
                            if (Utils.isShowingLoadingDialog(getActivity())) {
                                Utils.hideLoadingDialog(getActivity());
                            }
                            db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                            MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                    }

                    if (uploadTripRetryCount < 3){
                        uploadTripRetryCount = uploadTripRetryCount + 1;
                        handler.postDelayed(rUploadTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                    } else {
                        Booking tempBooking = getBooking();
                        if (tempBooking != null) {
                            db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), tempBooking);
                            if(tempBooking.getType().equals("IMMEDIATE")){
                                db.deleteAllCurrentBooking();
                            }else{
                                db.deleteAllProgressAdvanceBooking();
                            }
                        }
                        if (Utils.isShowingLoadingDialog(getActivity())) {
                            Utils.hideLoadingDialog(getActivity());
                        }
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                        MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                    }

                    if (uploadTripRetryCount < 3){
                        uploadTripRetryCount = uploadTripRetryCount + 1;
                        handler.postDelayed(rUploadTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                    } else {
                        Booking tempBooking = getBooking();
                        if (tempBooking != null) {
                            db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), tempBooking);
                            if(tempBooking.getType().equals("IMMEDIATE")){
                                db.deleteAllCurrentBooking();
                            }else{
                                db.deleteAllProgressAdvanceBooking();
                            }
                        }
                        if (Utils.isShowingLoadingDialog(getActivity())) {
                            Utils.hideLoadingDialog(getActivity());
                        }
                        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                        MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                    }
                }
            } else {
                // An empty or null upload reply retries, or gives up once the count is 3.
                if (uploadTripRetryCount < 3){
                    uploadTripRetryCount = uploadTripRetryCount + 1;
                    handler.postDelayed(rUploadTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
                } else {
                    Booking tempBooking = getBooking();
                    if (tempBooking != null) {
                        db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), tempBooking);
                        if(tempBooking.getType().equals("IMMEDIATE")){
                            db.deleteAllCurrentBooking();
                        }else{
                            db.deleteAllProgressAdvanceBooking();
                        }
                    }
                    if (Utils.isShowingLoadingDialog(getActivity())) {
                        Utils.hideLoadingDialog(getActivity());
                    }
                    db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                    MainActivity.backToScreen(getString(R.string.side_nav_jobs));
                }
            }
        }
    }

    @Override
    public void jsonError(String msg, int processID) {
        if (processID == Constants.ID_API_POST_END_TRIP) {
            if (!Utils.isShowingLoadingDialog(getActivity())) {
                Utils.showLoadingDialog(getActivity());
            }

            // For example, with a count of 1 and an upload frequency of 5, the count becomes 2 and
            // rEndTrip runs again after 5000 ms.
            if (uploadTripRetryCount < 3){
                uploadTripRetryCount = uploadTripRetryCount + 1;
                handler.postDelayed(rEndTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
            } else {
                // The booking is queued before its local table is cleared, so the trip data
                // survives the give-up.
                Booking tempBooking = getBooking();
                if (tempBooking != null) {
                    db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), tempBooking);

                    if(tempBooking.getType().equals("IMMEDIATE")){
                        db.deleteAllCurrentBooking();
                    }else{
                        db.deleteAllProgressAdvanceBooking();
                    }
                }
                if (Utils.isShowingLoadingDialog(getActivity())) {
                    Utils.hideLoadingDialog(getActivity());
                }
                db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                MainActivity.backToScreen(getString(R.string.side_nav_jobs));
            }
        } else if (processID == Constants.ID_API_POST_UPLOAD_TRIP) {
            if (!Utils.isShowingLoadingDialog(getActivity())) {
                Utils.showLoadingDialog(getActivity());
            }

            // The same counter as endTrip is used, so after an endTrip success reset the upload
            // also gets three retries.
            if (uploadTripRetryCount < 3){
                uploadTripRetryCount = uploadTripRetryCount + 1;
                handler.postDelayed(rUploadTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
            } else {
                Booking tempBooking = getBooking();
                if (tempBooking != null) {
                    db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), tempBooking);

                    if(tempBooking.getType().equals("IMMEDIATE")){
                        db.deleteAllCurrentBooking();
                    }else{
                        db.deleteAllProgressAdvanceBooking();
                    }
                }
                if (Utils.isShowingLoadingDialog(getActivity())) {
                    Utils.hideLoadingDialog(getActivity());
                }
                db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                MainActivity.backToScreen(getString(R.string.side_nav_jobs));
            }
        }
    }

    /**
     * Scales the timestamp text from the spring's value, mapped linearly as 1 - 0.5 × value: 0
     * gives full size and 1 gives half size. Values outside 0 to 1 go beyond that range, so -0.6
     * gives a scale of 1.3.
     */
    private class LastUpdatedTimestampSpringListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            // Map the spring to a scale factor range.
            // Reference: from 1 to 0.5
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, (0.5));
            // Use the mapped value to set the scale factor.
            tvLastUpdatedTimestamp.setScaleX(mappedValue);
            // X and Y get the same factor, so the text grows and shrinks without distortion.
            tvLastUpdatedTimestamp.setScaleY(mappedValue);
        }
    }

    /**
     * Records the current time as the last-updated timestamp and plays a wobble on its text.
     * Because it is static, it relies on context, tvLastUpdatedTimestamp, animHandler and
     * lastUpdatedTimestampScaleSpring having been set beforehand.
     */
    public static void animateLastUpdatedTimestamp() {
        AppPreferences apprefsLocal = new AppPreferences(context);

        Calendar now = Calendar.getInstance();
        // Locale.UK keeps the formatted text the same on any device. The pattern contains only
        // digits and separators, so toUpperCase leaves it unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.UK);

        // Record current time
        apprefsLocal.setLastUpdatedTimestamp(sdf.format(now.getTime()).toUpperCase());
        // The text is read back from preferences, after a leading space, so the label shows
        // exactly what was stored.
        tvLastUpdatedTimestamp.setText(" " + apprefsLocal.getLastUpdatedTimestamp());

        // animRate is read and then incremented on each post, giving delays of 150, 300, 450, 600
        // and 750 ms for the five steps.
        int animRate = 1;

        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Through the listener, the end values 0.8, -0.6, 0.3, -0.3 and 0 aim at scales of
                // 0.6, 1.3, 0.85, 1.15 and 1.0, a shrinking wobble that settles back at full size.
                lastUpdatedTimestampScaleSpring.setEndValue(0.8);
            }
        }, 150 * animRate++);
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lastUpdatedTimestampScaleSpring.setEndValue(-0.6);
            }
        }, 150 * animRate++);
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lastUpdatedTimestampScaleSpring.setEndValue(0.3);
            }
        }, 150 * animRate++);
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lastUpdatedTimestampScaleSpring.setEndValue(-0.3);
            }
        }, 150 * animRate++);
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lastUpdatedTimestampScaleSpring.setEndValue(0);
            }
        }, 150 * animRate++);
    }

    /**
     * Must be set before rAnimationResting01 runs, since each step posts the next one to this
     * handler.
     */
    public Handler animationHandler;
    /**
     * Loops through the three resting images. Each runnable fades its image in over 2 s and then
     * out over 2 s, and when its fade-in starts it schedules the next image 2 s later. The images
     * therefore start one after another every 2 s, with each image fading out while the next fades
     * in.
     */
    public Runnable rAnimationResting01 = new Runnable() {
        @Override
        public void run() {
            YoYo.with(Techniques.FadeIn).duration(2000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The image is made visible when its fade-in starts, because the previous
                    // fade-out left it GONE.
                    ivResting01.setVisibility(View.VISIBLE);
                    // The next image is scheduled from the start of this fade-in, not its end, so
                    // the steps stay 2 s apart whatever the fade-out does.
                    animationHandler.postDelayed(rAnimationResting02, 2000);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The fade-out starts only when the fade-in ends, so each image shows for
                    // about 4 s in all.
                    YoYo.with(Techniques.FadeOut).duration(2000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Set to GONE after fading out, so the image takes no layout space
                            // until its next turn.
                            ivResting01.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(ivResting01);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(ivResting01);
        }
    };
    /**
     * Same steps as rAnimationResting01 for the second image, handing off to the third.
     */
    public Runnable rAnimationResting02 = new Runnable() {
        @Override
        public void run() {
            YoYo.with(Techniques.FadeIn).duration(2000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at fade-in start, just as for the first image.
                    ivResting02.setVisibility(View.VISIBLE);
                    animationHandler.postDelayed(rAnimationResting03, 2000);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    YoYo.with(Techniques.FadeOut).duration(2000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ivResting02.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(ivResting02);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(ivResting02);
        }
    };
    /**
     * The third step; it schedules rAnimationResting01, which closes the loop. The cycle repeats
     * until its pending posts are removed from animationHandler.
     */
    public Runnable rAnimationResting03 = new Runnable() {
        @Override
        public void run() {
            YoYo.with(Techniques.FadeIn).duration(2000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ivResting03.setVisibility(View.VISIBLE);
                    // Pointing back to the first image makes the sequence 01, 02, 03 repeat every
                    // 6 s.
                    animationHandler.postDelayed(rAnimationResting01, 2000);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    YoYo.with(Techniques.FadeOut).duration(2000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ivResting03.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(ivResting03);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(ivResting03);
        }
    };
}
