/*
 * Runs the driver's screen for advance jobs. It shows one of four views: an out-of-credit panel, a
 * resting animation, an empty no-job panel, or the details of the single pending advance booking
 * read from the local database. For a pending booking, two one-second loops run on Handlers. A
 * timeout countdown fills a progress bar and posts a timeout-reject request once the bidding
 * window has passed. After the driver accepts, a status countdown polls the server for
 * confirmation. Every server request goes out through HTTPPostAsyncTask and comes back to
 * callbackJson, keyed by a process id, which updates the database and switches or reloads
 * fragments.
 */
package com.obsatix.cdgdriver.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.dialogs.DialogTwoButtons;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.TTS;
import com.obsatix.cdgdriver.utils.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, popup callback, JSON callback and route-plan listener, so every
 * dialog, button, HTTP task and route search created here reports back into this one object.
 * Handlers, the wake lock and the route search are created in onCreateView or onResume and
 * released in onDestroyView.
 */
public class AJJobsFragment extends Fragment implements PopupCallback, JsonCallback, View.OnClickListener, OnGetRoutePlanResultListener {

    /**
     * Drives the three-image resting cycle. It is created when updateScreen enters the resting
     * state. It is cleared to null when updateScreen leaves that state or the view is destroyed,
     * so null means no resting cycle is scheduled.
     */
    public Handler animationHandler;
    /**
     * The three images faded in and out in turn by rAnimationResting01, 02 and 03 while the driver
     * is resting.
     */
    public ImageView ivResting01, ivResting02, ivResting03;
    /**
     * Top-level panels. updateScreen and the countdown runnables show and hide them through
     * visibility to pick which state the screen displays.
     */
    public RelativeLayout layoutNoJob, layoutAJJob, layoutResting, layoutNoCredit;
    public static final String TAG = AJJobsFragment.class.getSimpleName();
    // jobs
    private RelativeLayout layoutJobs, layoutAJTaxiBookingFees, layoutAJTaxiPromoAmount, layoutAJBookingTips, layoutAJDriverStartMeter;
    private LinearLayout layoutAJBtnJob;
    /**
     * Shown only in the available state; updateScreen hides it while out of credit or resting.
     */
    public LinearLayout layoutLastUpdatedTimestamp;
    private TextView tvLabelAJTaxiPromoAmount, tvLabelAJBookingTips;
    private TextView tvAJWaitingForConfirmation, tvAJLabelBookingFee, tvAJPickupPoint, tvAJBookingFees;
    private TextView tvAJBookingTips, tvAJTaxiPromoAmount, tvAJDriverStartMeter, tvAJAddressPointA, tvAJAddressPointB;
    private TextView tvLabelLastUpdated;
    /**
     * Static because the static animateLastUpdatedTimestamp and the spring listener write to it.
     * Each onCreateView points it at the newest view.
     */
    private static TextView tvLastUpdatedTimestamp;
    private TextView tvLowCreditReminder, tvVehicleNo, tvVehicleType;
    private TextView tvAJNotes, tvLabelAJ, tvTitleResting, tvTitleOutOfCredits, tvMessageOutOfCredits;
    private ImageView ivNoJob, ivPointConnector, ivPointA, ivPointB;
    private ImageView ivNoCredit;
    private ImageView ivAJAddressPointArrow, ivAJICNotes;
    /**
     * Static, so the reject button can be reached through the class without an instance;
     * onCreateView replaces it with each new view's button.
     */
    public static ImageButton btnAJRejectJob;
    private ImageButton btnAJAcceptJob;
    private Button btnTopUpCredits;
    private RelativeLayout layoutVehicleInfo;
    private LinearLayout layoutLowCreditReminder;
    /**
     * Shared by both loops. The timeout countdown fills it with the elapsed share of the bidding
     * timeout. The status countdown fills it with the elapsed share of the status expiry. Each
     * loop resets it to 0 when its time runs out.
     */
    private ProgressBar pbAJCountdown;

    // others
    private static Context context;
    /**
     * Created in onCreateView if absent, and again in updateScreen if still null, so later reads
     * of driver info and settings can assume it exists.
     */
    private AppPreferences appPrefs;
    private DatabaseHandler db;
    /**
     * Screen-dim wake lock. onResume acquires it after releasing any earlier one, and
     * onDestroyView releases it.
     */
    private PowerManager.WakeLock wl;
    /**
     * Infinite clockwise spin started on the no-job icon in onCreateView.
     */
    private Animation spinClockWise;

    /**
     * Static because animateLastUpdatedTimestamp is static and posts its five delayed spring
     * targets on it.
     */
    private static Handler animHandler;
    /**
     * All three are created in onCreateView on the UI thread, so their runnables touch views
     * safely. handlerCheckJobStatus carries the status poll and its countdown. handlerJobAction
     * carries accept, reject and timeout-reject requests.
     */
    private Handler handler, handlerCheckJobStatus, handlerJobAction;
    /**
     * Spring system and listener for the timestamp pulse. The listener is added in onResume and
     * removed in onDestroyView, so scale changes reach the view only while it is attached.
     */
    private final BaseSpringSystem lastUpdatedTimestampSpringSystem = SpringSystem.create();
    private final LastUpdatedTimestampSpringListener lastUpdatedTimestampSpringListener = new LastUpdatedTimestampSpringListener();
    /**
     * Static for the same reason as animHandler. onCreateView replaces it with a spring from this
     * instance's system.
     */
    private static Spring lastUpdatedTimestampScaleSpring;
    /**
     * Seconds left before the next status poll. It starts at the bidding-status expiry setting,
     * drops by one each tick of rCheckJobStatusCountdown, and is reset to the setting once a poll
     * is posted.
     */
    private int checkJobStatusCountdown, animationIndex = 1;
    private boolean showNoShowButton = false;
    private ScrollView svJobInfo;

    private View vAJDividerNotes1, vAJDividerNotes2, vAJDividerNotes3;

    public boolean isBackFromOtherScreen = false;

    /**
     * Both point at this fragment. They are passed to every dialog and HTTP task so results come
     * back to callBackPopup and callbackJson.
     */
    private PopupCallback popupCallback;
    private JsonCallback jsonCallback;

    /**
     * Parameter list reused by rCheckJobStatus. Job actions build theirs in
     * nameValuePairsJobAction, so building one request never clears the other's parameters.
     */
    private ArrayList<NameValuePair> nameValuePairs;
    private ArrayList<NameValuePair> nameValuePairsJobAction;

    /**
     * Dialog references are kept so a new dialog of the same kind is built only when the previous
     * one is null or no longer showing. This keeps repeated responses from stacking duplicate
     * dialogs.
     */
    private DialogTwoButtons dialogTopUp;
    private DialogOK dialogError, dialogOK;
    /**
     * Null means no timeout countdown has been started for the shown booking. displayAJ starts one
     * only when this is null, and onResume and updateScreen clear it so the next display starts
     * afresh.
     */
    public Handler handlerTimeoutRejectJobCountdown = null;

    public String selectedBookingId;

    /**
     * Only driving searches are issued in this class, so walking results need no handling.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
    }

    /**
     * Transit results are not requested here; the method exists to satisfy the listener interface.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
    }

    /**
     * Receives the answer to a driving search on mSearch. It stores an ETA on the current booking
     * and then posts rAcceptJob, so an accept request follows every result. A null result or any
     * error stores an ETA of 0 so the accept still goes out.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        Log.i(TAG, "JobsFragment baidu onGetDrivingRouteResult");
        //获取驾车路线规划结果
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.i(TAG, "JobsFragment onGetDrivingRouteResult null");
            // The current booking for this driver is read, changed and written back before the
            // accept is posted, so the stored record carries the ETA used by later screens.
            Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
            booking.setETA(0);
            db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), booking);
            handlerJobAction.post(rAcceptJob);
        } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            Log.i(TAG, "JobsFragment onGetDrivingRouteResult AMBIGUOUS_ROURE_ADDR");
            Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
            booking.setETA(0);
            db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), booking);
            handlerJobAction.post(rAcceptJob);
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            Log.i(TAG, "JobsFragment onGetDrivingRouteResult NO_ERROR");
            // Only the first route line is used. The ETA is the plain sum of its steps'
            // getDuration values with no unit change; for example, steps of 120, 45 and 300 give
            // 465.
            List<DrivingRouteLine.DrivingStep> steps = result.getRouteLines().get(0).getAllStep();
            int stepNum = steps.size();
            int duration = 0;
            for (int i = 0; i < stepNum; i++) {
                duration += steps.get(i).getDuration();
            }
            Log.i(TAG, "JobsFragment ETA duration:" + duration);
            Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
            booking.setETA(duration);
            db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), booking);
            handlerJobAction.post(rAcceptJob);
        }
    }

    /**
     * Biking results are not requested here; left empty for the listener interface.
     */
    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    /**
     * Builds the view, creates the handlers, database and preference helpers this class depends
     * on, binds every widget and font, then calls updateScreen to pick which panel shows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("yxtb", "jobs fragment aj oncreateview");
        super.onCreateView(inflater, container, savedInstanceState);

        // Init BaiDu Route Search
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        // Keeps the soft keyboard hidden on this screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Menu button shown and drawer swipe enabled. The action bar title starts as ready until
        // updateScreen picks the real state.
        MainActivity.isShowMenuButton = true;
        Utils.updateActionBar(getActivity(), getString(R.string.title_ready), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
        MainActivity.enableDrawerSwipeable(true);

        View rootView = inflater.inflate(R.layout.fragment_jobs_aj, container, false);

        // Stored in a static field so the static timestamp animation and the runnables can reach
        // an Activity context.
        context = getActivity();
        if (appPrefs == null) {
            appPrefs = new AppPreferences(getActivity());
        }
        db = new DatabaseHandler(getActivity());
        // Handlers and parameter lists must exist before updateScreen runs below, because
        // displayAJ may post countdowns on them right away.
        handlerCheckJobStatus = new Handler();
        nameValuePairs = new ArrayList<>();
        handler = new Handler();
        handlerJobAction = new Handler();
        nameValuePairsJobAction = new ArrayList<>();
        popupCallback = this;
        jsonCallback = this;

        // The static handler is replaced per view, so the timestamp pulse runs on a handler
        // created on the UI thread.
        animHandler = new Handler();
        spinClockWise = AnimationUtils.loadAnimation(getActivity(), R.anim.spin_clockwise_02);
        spinClockWise.setRepeatCount(Animation.INFINITE);

        // Seeds the status countdown in seconds from the server setting. For example, an expiry of
        // 30 means a status poll 30 ticks after the countdown starts.
        checkJobStatusCountdown = appPrefs.getSetting().getBiddingStatusExpiry();

        layoutJobs = (RelativeLayout) rootView.findViewById(R.id.layout_jobs);
        layoutNoJob = (RelativeLayout) rootView.findViewById(R.id.layout_no_job);
        ivNoJob = (ImageView) rootView.findViewById(R.id.iv_no_job);
        ivNoJob.startAnimation(spinClockWise);

        layoutAJJob = (RelativeLayout) rootView.findViewById(R.id.layout_aj_job);
        layoutAJBtnJob = (LinearLayout) rootView.findViewById(R.id.layout_aj_btn_job);

        btnAJRejectJob = (ImageButton) rootView.findViewById(R.id.btn_aj_reject_job);
        btnAJRejectJob.setOnClickListener(this);
        btnAJAcceptJob = (ImageButton) rootView.findViewById(R.id.btn_aj_accept_job);
        btnAJAcceptJob.setOnClickListener(this);
        tvAJWaitingForConfirmation = (TextView) rootView.findViewById(R.id.tv_aj_waiting_for_confirmation);
        tvAJWaitingForConfirmation.setTypeface(Utils.getFontDINProMedium(getActivity()));

        pbAJCountdown = (ProgressBar) rootView.findViewById(R.id.pb_aj_countdown);

        svJobInfo = (ScrollView) rootView.findViewById(R.id.sv_job_info);
        layoutAJTaxiPromoAmount = (RelativeLayout) rootView.findViewById(R.id.layout_aj_taxi_promo_amount);
        tvLabelAJTaxiPromoAmount = (TextView) rootView.findViewById(R.id.tv_label_aj_taxi_promo_amount);
        tvAJTaxiPromoAmount = (TextView) rootView.findViewById(R.id.tv_aj_taxi_promo_amount);
        tvLabelAJTaxiPromoAmount.setTypeface(Utils.getFontDINProMedium(getActivity()));
        tvAJTaxiPromoAmount.setTypeface(Utils.getFontDINProMedium(getActivity()));
        layoutAJBookingTips = (RelativeLayout) rootView.findViewById(R.id.layout_aj_booking_tips);
        tvLabelAJBookingTips = (TextView) rootView.findViewById(R.id.tv_label_aj_booking_tips);
        tvAJBookingTips = (TextView) rootView.findViewById(R.id.tv_aj_booking_tips);
        tvLabelAJBookingTips.setTypeface(Utils.getFontDINProMedium(getActivity()));
        tvAJBookingTips.setTypeface(Utils.getFontDINProMedium(getActivity()));
        layoutAJDriverStartMeter = (RelativeLayout) rootView.findViewById(R.id.layout_aj_driver_start_meter);
        tvAJDriverStartMeter = (TextView) rootView.findViewById(R.id.tv_aj_driver_start_meter);
        tvAJDriverStartMeter.setTypeface(Utils.getFontDINProMedium(getActivity()));

        layoutAJTaxiBookingFees = (RelativeLayout) rootView.findViewById(R.id.layout_aj_taxi_booking_fees);
        tvAJLabelBookingFee = (TextView) rootView.findViewById(R.id.tv_aj_label_booking_fee);
        tvAJLabelBookingFee.setTypeface(Utils.getFontDINProMedium(getActivity()));
        tvAJBookingFees = (TextView) rootView.findViewById(R.id.tv_aj_booking_fees);
        tvAJBookingFees.setTypeface(Utils.getFontDINProMedium(getActivity()));
        // The fee row stays hidden until displayAJ fills it for a pending booking.
        layoutAJTaxiBookingFees.setVisibility(View.GONE);
        tvAJAddressPointA = (TextView) rootView.findViewById(R.id.tv_aj_address_point_a);
        tvAJAddressPointA.setTypeface(Utils.getFontDINProMedium(getActivity()));
        ivAJAddressPointArrow = (ImageView) rootView.findViewById(R.id.iv_aj_address_point_arrow);
        tvAJPickupPoint = (TextView) rootView.findViewById(R.id.tv_aj_pickup_point);
        tvAJPickupPoint.setTypeface(Utils.getFontDINProMedium(getActivity()));
        tvAJAddressPointB = (TextView) rootView.findViewById(R.id.tv_aj_address_point_b);
        tvAJAddressPointB.setTypeface(Utils.getFontDINProMedium(getActivity()));
        ivPointConnector = (ImageView) rootView.findViewById(R.id.iv_point_connector);
        ivPointA = (ImageView) rootView.findViewById(R.id.iv_point_a);
        ivPointB = (ImageView) rootView.findViewById(R.id.iv_point_b);

        tvAJNotes = (TextView) rootView.findViewById(R.id.tv_aj_notes);
        tvAJNotes.setTypeface(Utils.getFontDINProRegular(getActivity()));
        ivAJICNotes = (ImageView) rootView.findViewById(R.id.iv_aj_ic_notes);

        // These two fields are looked up again with the regular font. Because this comes later,
        // the regular font is the one that takes effect on both.
        tvAJDriverStartMeter = (TextView) rootView.findViewById(R.id.tv_aj_driver_start_meter);
        tvAJDriverStartMeter.setTypeface(Utils.getFontDINProRegular(getActivity()));
        tvAJBookingTips = (TextView) rootView.findViewById(R.id.tv_aj_booking_tips);
        tvAJBookingTips.setTypeface(Utils.getFontDINProRegular(getActivity()));

        tvLabelAJ = (TextView) rootView.findViewById(R.id.tv_aj_label);
        tvLabelAJ.setTypeface(Utils.getFontDINProRegular(getActivity()));

        layoutResting = (RelativeLayout) rootView.findViewById(R.id.layout_resting);
        tvTitleResting = (TextView) rootView.findViewById(R.id.tv_title_resting);
        tvTitleResting.setTypeface(Utils.getFontDINProLight(getActivity()));
        ivResting01 = (ImageView) rootView.findViewById(R.id.iv_resting_01);
        ivResting02 = (ImageView) rootView.findViewById(R.id.iv_resting_02);
        ivResting03 = (ImageView) rootView.findViewById(R.id.iv_resting_03);

        //out of credit
        layoutNoCredit = (RelativeLayout) rootView.findViewById(R.id.layout_no_credit);
        tvTitleOutOfCredits = (TextView) rootView.findViewById(R.id.tv_title_out_of_credits);
        tvTitleOutOfCredits.setTypeface(Utils.getFontDINProBold(getActivity()));
        tvMessageOutOfCredits = (TextView) rootView.findViewById(R.id.tv_message_out_of_credits);
        tvMessageOutOfCredits.setTypeface(Utils.getFontDINProLight(getActivity()));
        ivNoCredit = (ImageView) rootView.findViewById(R.id.iv_no_credit);
        btnTopUpCredits = (Button) rootView.findViewById(R.id.btn_top_up_credits);
        btnTopUpCredits.setTypeface(Utils.getFontDINProRegular(getActivity()));
        btnTopUpCredits.setOnClickListener(this);

        layoutVehicleInfo = (RelativeLayout) rootView.findViewById(R.id.layout_vehicle_info);
        layoutVehicleInfo.setOnClickListener(this);
        tvVehicleNo = (TextView) rootView.findViewById(R.id.tv_vehicle_no);
        tvVehicleNo.setTypeface(Utils.getFontDINProMedium(getActivity()));
        tvVehicleType = (TextView) rootView.findViewById(R.id.tv_vehicle_type);
        tvVehicleType.setTypeface(Utils.getFontDINProRegular(getActivity()));

        layoutLastUpdatedTimestamp = (LinearLayout) rootView.findViewById(R.id.layout_last_updated_timestamp);
        tvLabelLastUpdated = (TextView) rootView.findViewById(R.id.tv_label_last_updated);
        tvLabelLastUpdated.setTypeface(Utils.getFontDINProRegular(getActivity()));
        tvLastUpdatedTimestamp = (TextView) rootView.findViewById(R.id.tv_last_updated_timestamp);
        tvLastUpdatedTimestamp.setTypeface(Utils.getFontDINProRegular(getActivity()));
        layoutLowCreditReminder = (LinearLayout) rootView.findViewById(R.id.layout_low_credit_reminder);
        tvLowCreditReminder = (TextView) rootView.findViewById(R.id.tv_low_credit_reminder);
        tvLowCreditReminder.setTypeface(Utils.getFontDINProRegular(getActivity()));

        vAJDividerNotes1 = (View) rootView.findViewById(R.id.iv_aj_divider_notes_01);
        vAJDividerNotes2 = (View) rootView.findViewById(R.id.iv_aj_divider_notes_02);
        vAJDividerNotes3 = (View) rootView.findViewById(R.id.iv_aj_divider_notes_03);

        // setup last updated timestamp scale spring
        lastUpdatedTimestampScaleSpring = lastUpdatedTimestampSpringSystem.createSpring();
        animateLastUpdatedTimestamp();

        // Chooses and fills the panel for the current driver and booking state, and may start the
        // countdown loops.
        updateScreen();

        return rootView;
    }

    /**
     * Stops everything this view started: the spring listener, the resting cycle, the timeout
     * countdown, the status poll and countdown, the wake lock and the route search. Queued
     * runnables would otherwise keep touching detached views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Paired with addListener in onResume so the spring no longer scales the old view.
        lastUpdatedTimestampScaleSpring.removeListener(lastUpdatedTimestampSpringListener);

        // The resting handler is set to null so updateScreen creates a new one for the next view.
        if (animationHandler != null) {
            animationHandler.removeCallbacks(rAnimationResting01);
            animationHandler.removeCallbacks(rAnimationResting02);
            animationHandler.removeCallbacks(rAnimationResting03);
            animationHandler = null;
        }

        // Cleared to null so a later displayAJ starts a fresh timeout countdown.
        if (handlerTimeoutRejectJobCountdown != null) {
            handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
            handlerTimeoutRejectJobCountdown = null;
        }
        // Only the callbacks are removed; the handler itself is kept and reused.
        if (handlerCheckJobStatus != null) {
            handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
            handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);
        }

        // Releases the lock taken in onResume.
        if (wl != null) {
            wl.release();
        }

        // Frees the route search created in onCreateView.
        if (mSearch != null) {
            mSearch.destroy();
        }
    }

    /**
     * Refreshes the wake lock, menu flags and screen each time the fragment returns to the
     * foreground, then reattaches the spring listener.
     */
    @Override
    public void onResume() {
        Log.i("yxtb", "jobsfrag on resume");
        super.onResume();

        // Any lock still held is released first, so only one lock from this fragment is held at a
        // time.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
        // A screen-dim wake lock keeps the screen from turning off while the job screen is in
        // front, and it is acquired without a timeout.
        wl = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "CDGDriver-TAG");
        wl.acquire();

        // The rest action is offered only while the driver has credit. invalidateOptionsMenu makes
        // the activity rebuild its menu with these flags.
        Constants.isShowActionRest = !appPrefs.getDriverInfo().getIsOutOfCredit();
        Constants.isShowActionLogout = true;
        ((Activity) context).invalidateOptionsMenu();

        // Clearing the field lets displayAJ, reached through updateScreen below, create and post a
        // new timeout countdown handler.
        handlerTimeoutRejectJobCountdown = null;

        // Redraws from stored state, because the booking or driver status may have changed while
        // the fragment was in the background.
        updateScreen();

        // Reattaches scaling for the timestamp pulse; onDestroyView removes it.
        lastUpdatedTimestampScaleSpring.addListener(lastUpdatedTimestampSpringListener);
    }

    /**
     * Routes clicks by view identity. Accept and reject each stop text-to-speech and the timeout
     * countdown before posting their request on handlerJobAction.
     */
    @Override
    public void onClick(View v) {
        if (v == btnTopUpCredits) {
            // Opens the top-up prompt only if one is not already showing. Its answer arrives in
            // callBackPopup under POPUP_ACTION_CALL_TO_TOP_UP.
            if (dialogTopUp == null || !dialogTopUp.isShowing()) {
                dialogTopUp = new DialogTwoButtons(getActivity(), getString(R.string.dialog_title_alert), getString(R.string.alert_message_top_up_credits), getString(R.string.btn_cancel), getString(R.string.btn_call), Constants.POPUP_ACTION_CALL_TO_TOP_UP, popupCallback);
                dialogTopUp.show();
            }
        } else if (v == btnAJRejectJob) {
            // stop TTS
            TTS tts = TTS.getInstance(context);
            if (tts != null) {
                TTS.stop();
            }

            // The timeout countdown is stopped so it cannot send a timeout reject while the
            // driver's own reject is in flight.
            if (handlerTimeoutRejectJobCountdown != null) {
                handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
            }
            // Sends the reject; the response is handled under ID_API_POST_DRIVER_REJECT.
            handlerJobAction.post(rRejectJob);
        } else if (v == btnAJAcceptJob) {
            Log.i("yxtb", "aj accept click");
            // stop TTS
            TTS tts = TTS.getInstance(context);
            if (tts != null) {
                TTS.stop();
            }

            if (handlerTimeoutRejectJobCountdown != null) {
                handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
            }

            // An accept is sent only when an advance booking is stored, because rAcceptJob reads
            // its job number from the database.
            Booking advanceBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            if (advanceBooking != null) {
                Log.i("yxtb", "aj advanceBooking not null");

                handlerJobAction.post(rAcceptJob);
            }
        } else if (v == layoutVehicleInfo) {
            // Opens the vehicle selection screen with an empty bundle.
            MainActivity.switchFragment(getString(R.string.fragment_vehicle_selection), new Bundle(), true);
        }
    }

    /**
     * Only the top-up prompt acts on a button press. The other process ids are received and
     * ignored.
     */
    @Override
    public void callBackPopup(Object data, int processID, int index) {
        if (processID == Constants.POPUP_SESSION_INVALID || processID == Constants.POPUP_FORCE_LOGOUT) {
        } else if (processID == Constants.POPUP_ACTION_CALL_TO_TOP_UP) {
            if (index == Constants.DIALOG_BUTTON_RIGHT) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.top_up_credits_contact_number)));
                startActivity(intent);
            }
        } else if (processID == Constants.POPUP_API_CALL_SUCCEED) {
        } else if (processID == Constants.POPUP_API_CALL_FAILED) {
        }
    }

    /**
     * Handles every server response, chosen by processID. The check-status, accept, reject and
     * timeout-reject branches share the same error-code rules: -1 logs out at once, 1 and 2 show
     * the server message and then log out, and other codes fall through to the status flag.
     */
    @Override
    public void callbackJson(String result, int processID, int index) {
        // Response to a status poll sent by rCheckJobStatus after the driver has bid on a job.
        if (processID == Constants.ID_API_POST_CHECK_JOB_STATUS) {
            // An empty or null result falls to the last branch, which restarts the countdown so
            // polling continues.
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    // Missing keys and JSON null are treated alike, because getString on a JSON
                    // null returns the text null. For example, a null errorCode gives 0, a null
                    // status gives false and a null message gives an empty string. The same
                    // pattern guards every field below.
                    int errorCode = (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) ? jsonObj.getInt("errorCode") : 0;
                    boolean status = (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) ? jsonObj.getBoolean("status") : false;
                    String message = (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) ? jsonObj.getString("message") : "";

                    // Read before the branches so an assigned job can be written into the stored
                    // advance booking.
                    Booking advanceBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());

                    // errorCode -1 logs out with no dialog. Codes 1 and 2 show the server message
                    // first and then log out.
                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        // display message
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else {
                        // A true status means the server answered the poll. jobAssigned then
                        // decides whether this driver got the job.
                        if (status) {
                            boolean jobAssigned = (jsonObj.has("jobAssigned") && !jsonObj.getString("jobAssigned").equalsIgnoreCase("null")) ? jsonObj.getBoolean("jobAssigned") : false;

                            if (jobAssigned) {
                                // job is assigned: store the confirmed booking details
                                if (advanceBooking != null) {
                                    // Copies the confirmed job details from the response into the
                                    // stored booking. Each field gets an empty string or 0 when
                                    // absent or null.
                                    advanceBooking.setPickupLocation((jsonObj.has("pickupLoc") && !jsonObj.getString("pickupLoc").equalsIgnoreCase("null")) ? jsonObj.getString("pickupLoc") : "");
                                    advanceBooking.setPickupLat((jsonObj.has("pickupLat") && !jsonObj.getString("pickupLat").equalsIgnoreCase("null")) ? jsonObj.getDouble("pickupLat") : 0);
                                    advanceBooking.setPickupLon((jsonObj.has("pickupLng") && !jsonObj.getString("pickupLng").equalsIgnoreCase("null")) ? jsonObj.getDouble("pickupLng") : 0);
                                    advanceBooking.setPickupPoint((jsonObj.has("pickupPt") && !jsonObj.getString("pickupPt").equalsIgnoreCase("null")) ? jsonObj.getString("pickupPt") : "");
                                    advanceBooking.setDest((jsonObj.has("dest") && !jsonObj.getString("dest").equalsIgnoreCase("null")) ? jsonObj.getString("dest") : "");
                                    advanceBooking.setDestLat((jsonObj.has("destLat") && !jsonObj.getString("destLat").equalsIgnoreCase("null")) ? jsonObj.getDouble("destLat") : 0);
                                    advanceBooking.setDestLon((jsonObj.has("destLng") && !jsonObj.getString("destLng").equalsIgnoreCase("null")) ? jsonObj.getDouble("destLng") : 0);
                                    advanceBooking.setDriverNotes((jsonObj.has("driverNotes") && !jsonObj.getString("driverNotes").equalsIgnoreCase("null")) ? jsonObj.getString("driverNotes") : "");
                                    advanceBooking.setPaxName((jsonObj.has("paxName") && !jsonObj.getString("paxName").equalsIgnoreCase("null")) ? jsonObj.getString("paxName") : "");
                                    advanceBooking.setPaxContact((jsonObj.has("paxContact") && !jsonObj.getString("paxContact").equalsIgnoreCase("null")) ? jsonObj.getString("paxContact") : "");
                                    advanceBooking.setBookingTime((jsonObj.has("bookingTime") && !jsonObj.getString("bookingTime").equalsIgnoreCase("null")) ? jsonObj.getString("bookingTime") : "");
                                    // The received time is stamped with the device time at
                                    // confirmation rather than taken from the response.
                                    advanceBooking.setBookingReceivedTime(Utils.getTimeStamp());
                                    advanceBooking.setConfirmationTime((jsonObj.has("confirmationTime") && !jsonObj.getString("confirmationTime").equalsIgnoreCase("null")) ? jsonObj.getString("confirmationTime") : "");
                                    advanceBooking.setBookingFee((jsonObj.has("bookingFee") && !jsonObj.getString("bookingFee").equalsIgnoreCase("null")) ? jsonObj.getDouble("bookingFee") : 0);
                                    advanceBooking.setEstimatedFare((jsonObj.has("estimatedFare") && !jsonObj.getString("estimatedFare").equalsIgnoreCase("null")) ? jsonObj.getDouble("estimatedFare") : 0);
                                    advanceBooking.setETA((jsonObj.has("eta") && !jsonObj.getString("eta").equalsIgnoreCase("null")) ? jsonObj.getInt("eta") : 0);
                                    advanceBooking.setVehicleId((jsonObj.has("vehicleID") && !jsonObj.getString("vehicleID").equalsIgnoreCase("null")) ? jsonObj.getString("vehicleID") : "");
                                    advanceBooking.setVehicleType((jsonObj.has("vehicleType") && !jsonObj.getString("vehicleType").equalsIgnoreCase("null")) ? jsonObj.getString("vehicleType") : "");
                                    advanceBooking.setCompanyName((jsonObj.has("company") && !jsonObj.getString("company").equalsIgnoreCase("null")) ? jsonObj.getString("company") : "");
                                    advanceBooking.setPromoCode((jsonObj.has("promoCode") && !jsonObj.getString("promoCode").equalsIgnoreCase("null")) ? jsonObj.getString("promoCode") : "");
                                    advanceBooking.setPromoAmount((jsonObj.has("promoAmt") && !jsonObj.getString("promoAmt").equalsIgnoreCase("null")) ? jsonObj.getDouble("promoAmt") : 0);
                                    advanceBooking.setPaymentMode((jsonObj.has("paymentMode") && !jsonObj.getString("paymentMode").equalsIgnoreCase("null")) ? jsonObj.getString("paymentMode") : "");
                                    advanceBooking.setCarFare((jsonObj.has("carFare") && !jsonObj.getString("carFare").equalsIgnoreCase("null")) ? jsonObj.getDouble("carFare") : 0);

                                    // Status 2 marks the booking as no longer pending. displayAJ
                                    // treats any status other than 1 that way.
                                    advanceBooking.setStatus(2);

                                    // The record is written back before switching screens, so the
                                    // jobs screen reads the confirmed details.
                                    db.updateAdvanceBooking(appPrefs.getDriverInfo().getId(), advanceBooking);
                                }

                                // Both countdowns stop once the job is confirmed, so no further
                                // timeout reject or poll is sent.
                                if (handlerTimeoutRejectJobCountdown != null) {
                                    handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
                                }

                                if (handlerCheckJobStatus != null) {
                                    handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);
                                    handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
                                }
                                Log.i("yxtb", "aj confirm finish");
                                // Moves to the jobs fragment only when the activity's fragment
                                // manager exists.
                                if (MainActivity.fm != null) {
                                    Bundle bundle = new Bundle();
                                    MainActivity.switchFragment(getString(R.string.side_nav_jobs), bundle, false);
                                }
                            } else {
                                // The job went to someone else, so the stored advance bookings and
                                // this driver's notifications are cleared and the vehicle status
                                // is saved as READY.
                                db.deleteAllAdvanceBooking();
                                db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
                                appPrefs.setLastVehicleStatus("READY");

                                // The reload happens only while the app is in the foreground and
                                // this screen is visible. Detach plus attach recreates its view,
                                // so updateScreen runs again and finds no advance booking.
                                if (Utils.isAppOnForeground(getActivity()) && MainActivity.fm != null && MainActivity.fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355") != null && MainActivity.fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355").isVisible()) {
                                    // reload Jobs to show No Advanced Job page
                                    FragmentTransaction ft = MainActivity.fm.beginTransaction();
                                    ft.detach(MainActivity.fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355"));
                                    ft.attach(MainActivity.fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355"));
                                    ft.commit();
                                }
                            }
                            // The loops are stopped again on both assigned and unassigned paths,
                            // so a true status always ends polling.
                            if (handlerTimeoutRejectJobCountdown != null) {
                                handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
                            }
                            if (handlerCheckJobStatus != null) {
                                handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);
                                handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
                            }
                        } else {
                            // A false status also clears the stored booking and notifications. The
                            // screen is reloaded only if the tagged fragment is visible in the
                            // foreground.
                            db.deleteAllAdvanceBooking();
                            db.deleteAllNotifications(appPrefs.getDriverInfo().getId());

                            if (Utils.isAppOnForeground(getActivity()) && MainActivity.fm != null && MainActivity.fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355") != null && MainActivity.fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355").isVisible()) {
                                // reload Jobs to show No Advanced Job page
                                FragmentTransaction ft = MainActivity.fm.beginTransaction();
                                ft.detach(MainActivity.fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355"));
                                ft.attach(MainActivity.fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355"));
                                ft.commit();
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                    }
                    // A parse failure restarts the countdown only while this fragment still has a
                    // view. Without that check, the posted runnable would touch views of a
                    // destroyed screen.
                    if (getView() != null)
                        handlerCheckJobStatus.post(rCheckJobStatusCountdown);
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                    }
                    if (getView() != null)
                        handlerCheckJobStatus.post(rCheckJobStatusCountdown);
                }
            } else if (getView() != null) {
                // An empty response retries through another full countdown instead of polling at
                // once.
                handlerCheckJobStatus.post(rCheckJobStatusCountdown);
            }
        } else if (processID == Constants.ID_API_GET_ETA) {
            // Handles an ETA response made of rows, each holding elements, each holding a
            // duration. An accept is posted for every element that has a duration.
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    // startsWith on the raw text checks that the value is an array before
                    // getJSONArray is called, so other types are skipped without an exception.
                    if (jsonObj.has("rows") && jsonObj.getString("rows").startsWith("[")) {
                        JSONArray rowsArray = jsonObj.getJSONArray("rows");
                        for (int i = 0; i < rowsArray.length(); i++) {
                            JSONObject rowObj = rowsArray.getJSONObject(i);
                            if (rowObj.has("elements") && rowObj.getString("elements").startsWith("[")) {
                                JSONArray elementsArray = rowObj.getJSONArray("elements");

                                for (int j = 0; j < elementsArray.length(); j++) {
                                    JSONObject elementObj = elementsArray.getJSONObject(j);
                                    if (elementObj.has("duration") && elementObj.getString("duration").startsWith("{")) {
                                        JSONObject durationObj = elementObj.getJSONObject("duration");

                                        int etaMinutes = 0;
                                        if (durationObj.has("value")) {
                                            // Seconds become whole minutes by integer division.
                                            // For example, 150 seconds gives 2 minutes and 59
                                            // seconds gives 0.
                                            int etaSeconds = durationObj.getInt("value");
                                            etaMinutes = etaSeconds / 60;
                                        }

                                        // The minutes go onto the current booking before the
                                        // accept is posted, matching the order used in
                                        // onGetDrivingRouteResult.
                                        Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
                                        booking.setETA(etaMinutes);
                                        db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), booking);

                                        handlerJobAction.post(rAcceptJob);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                    }
                }
            }
        } else if (processID == Constants.ID_API_POST_ACCEPT_JOB) {
            // Response to the driver's accept.
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    int errorCode = (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) ? jsonObj.getInt("errorCode") : 0;
                    boolean status = (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) ? jsonObj.getBoolean("status") : false;
                    String message = (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) ? jsonObj.getString("message") : "";

                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        // display message
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else {
                        if (status) {
                            // hide accept/reject button
                            tvAJWaitingForConfirmation.setVisibility(View.VISIBLE);
                            layoutAJBtnJob.setVisibility(View.GONE);

                            // show waiting for confirmation
                            tvAJWaitingForConfirmation.setVisibility(View.VISIBLE);

                            // The bid is recorded against the stored job number. After a restart,
                            // displayAJ sees the booking as bidded and resumes polling instead of
                            // showing the buttons.
                            String jobNo = db.getAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId());
                            db.updateAdvanceBookingBidStatus(appPrefs.getDriverInfo().getId(), jobNo, true);

                            // The bidding timeout no longer applies once the bid is accepted, so
                            // its countdown is stopped.
                            if (handlerTimeoutRejectJobCountdown != null) {
                                handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
                            }

                            // start timer to monitor job status
                            handlerCheckJobStatus.post(rCheckJobStatusCountdown);
                        } else {
                            // A false status leaves the buttons in place and shows the server
                            // message so the driver can try again.
                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
                                dialogError.show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                    }
                }
            }
        } else if (processID == Constants.ID_API_POST_DRIVER_REJECT) {
            // Response to the driver's manual reject.
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    int errorCode = (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) ? jsonObj.getInt("errorCode") : 0;
                    boolean status = (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) ? jsonObj.getBoolean("status") : false;
                    String message = (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) ? jsonObj.getString("message") : "";

                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        // display message
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else {
                        if (status) {
                            // On success the stored advance bookings and this driver's
                            // notifications are removed, so the screen can show no job.
                            db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
                            db.deleteAllAdvanceBooking();
                            db.deleteAllNotifications(appPrefs.getDriverInfo().getId());

                            // If the jobs fragment found by its string-resource tag is visible in
                            // the foreground, detaching and attaching it rebuilds its view.
                            // Otherwise, if the fragment under the escaped tag is visible, the
                            // jobs fragment is switched in instead.
                            if (Utils.isAppOnForeground(getActivity()) && MainActivity.fm != null && MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null && MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()) {
                                // reload Jobs to show No Advanced Job page
                                FragmentTransaction ft = MainActivity.fm.beginTransaction();
                                ft.detach(MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
                                ft.attach(MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
                                ft.commit();
                            } else if (MainActivity.fm != null && MainActivity.fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355") != null && MainActivity.fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355").isVisible()) {
                                // update Jobs
                                Log.i("yxtb", "handleAJNotification 2nd condition");
                                Bundle bundle = new Bundle();
                                MainActivity.switchFragment(getString(R.string.side_nav_jobs), bundle, false);
                            }
                        } else {
                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
                                dialogError.show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                    }
                }
            }
        } else if (processID == Constants.ID_API_POST_TIMEOUT_REJECT) {
            // Response to the timeout reject that rTimeoutRejectJobCountdown posts once the
            // bidding window has passed.
            Booking advanceBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    int errorCode = (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) ? jsonObj.getInt("errorCode") : 0;
                    boolean status = (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) ? jsonObj.getBoolean("status") : false;
                    String message = (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) ? jsonObj.getString("message") : "";

                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        // display message
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else {
                        // A successful timeout reject needs no step here; the finally block below
                        // does the cleanup.
                        if (status) {

                        } else {
                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
                                dialogError.show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                    }
                } finally {
                    // Runs after any parsed, failed or thrown outcome, so a non-empty response
                    // clears the booking and returns to the jobs fragment whatever the server
                    // said.
                    db.deleteAllAdvanceBooking();
                    db.deleteAllNotifications(appPrefs.getDriverInfo().getId());

                    if (MainActivity.fm != null) {
                        Bundle bundle = new Bundle();
                        MainActivity.switchFragment(getString(R.string.side_nav_jobs), bundle, false);
                    }
                }
            } else {
                // An empty response also clears the booking. The screen is reloaded only if the
                // tagged fragment is visible in the foreground.
                db.deleteAllAdvanceBooking();
                db.deleteAllNotifications(appPrefs.getDriverInfo().getId());

                if (Utils.isAppOnForeground(getActivity()) && MainActivity.fm != null && MainActivity.fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355") != null && MainActivity.fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355").isVisible()) {
                    // reload Jobs to show No Advanced Job page
                    FragmentTransaction ft = MainActivity.fm.beginTransaction();
                    ft.detach(MainActivity.fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355"));
                    ft.attach(MainActivity.fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355"));
                    ft.commit();
                }
            }
        }
    }

    /**
     * Called for request-level failures. The message goes into a dialog unless an error dialog is
     * already showing.
     */
    @Override
    public void jsonError(String msg, int processID) {
        if (Constants.DEBUG_MODE) {
            Log.i("CDGDriver-TAG", "jsonError: " + msg);
        }
        if (dialogError == null || !dialogError.isShowing()) {
            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), msg, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
            dialogError.show();
        }
    }

    /**
     * Picks one of three states in order: out of credit, resting, or available. In the available
     * state it shows either the no-job panel or the stored advance booking through displayAJ.
     */
    private void updateScreen() {
        if (appPrefs == null) {
            appPrefs = new AppPreferences(context);
        }

        // Shows the selected vehicle's id, then its company and type joined by a space. A selected
        // vehicle must be stored for this driver.
        tvVehicleNo.setText(db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId());
        tvVehicleType.setText(db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getCompany() + " " + db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getType());

        // Out of credit wins over every other state. The driver is also marked as resting and the
        // rest action is hidden, which keeps the driver busy until credit returns.
        if (appPrefs.getDriverInfo().getIsOutOfCredit()) {
            layoutNoCredit.setVisibility(View.VISIBLE);
            layoutResting.setVisibility(View.GONE);
            layoutNoJob.setVisibility(View.GONE);
            layoutLastUpdatedTimestamp.setVisibility(View.GONE);
            layoutLowCreditReminder.setVisibility(View.GONE);

            appPrefs.setIsResting(true);
            Constants.isShowActionRest = !appPrefs.getDriverInfo().getIsOutOfCredit();
            Constants.isShowActionLogout = true;
            ((Activity) context).invalidateOptionsMenu();
            Utils.updateActionBar(context, context.getString(R.string.title_busy), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
            // Pushes the changed status to the activity.
            MainActivity.updateDriverStatus();
        } else if (appPrefs.getIsResting()) {
            if (handlerTimeoutRejectJobCountdown != null) {
                handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
            }
            if (handlerCheckJobStatus != null) {
                handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
            }

            layoutNoCredit.setVisibility(View.GONE);
            layoutResting.setVisibility(View.VISIBLE);
            layoutNoJob.setVisibility(View.GONE);
            layoutLastUpdatedTimestamp.setVisibility(View.GONE);
            layoutLowCreditReminder.setVisibility(View.GONE);

            // All three images start hidden; the cycle started below fades them in one by one.
            ivResting01.setVisibility(View.GONE);
            ivResting02.setVisibility(View.GONE);
            ivResting03.setVisibility(View.GONE);

            // Any earlier cycle is cancelled before a new one is posted, so at most one chain of
            // resting runnables runs.
            if (animationHandler == null) {
                animationHandler = new Handler();
            } else {
                animationHandler.removeCallbacks(rAnimationResting01);
                animationHandler.removeCallbacks(rAnimationResting02);
                animationHandler.removeCallbacks(rAnimationResting03);
            }

            animationHandler.post(rAnimationResting01);

            Constants.isShowActionRest = !appPrefs.getDriverInfo().getIsOutOfCredit();
            Constants.isShowActionLogout = true;
            ((Activity) context).invalidateOptionsMenu();

            // Resting shows the busy title with the menu button.
            MainActivity.isShowMenuButton = true;
            Utils.updateActionBar(context, context.getString(R.string.title_busy), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
        } else {
            // Available state. The resting cycle is cancelled and its handler dropped, so the next
            // resting state starts a fresh cycle.
            if (animationHandler != null) {
                animationHandler.removeCallbacks(rAnimationResting01);
                animationHandler.removeCallbacks(rAnimationResting02);
                animationHandler.removeCallbacks(rAnimationResting03);
                animationHandler = null;
            }
            layoutLastUpdatedTimestamp.setVisibility(View.VISIBLE);
            layoutNoCredit.setVisibility(View.GONE);
            layoutResting.setVisibility(View.GONE);

            // An advance booking stored for this driver decides between the job view and the
            // no-job panel.
            Booking advanceBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            if (advanceBooking == null) {
                layoutNoJob.setVisibility(View.VISIBLE);

                // The low-credit banner needs both a credit amount below 20 and a non-empty
                // message. For example, a credit of 15 with no message shows no banner.
                if (appPrefs.getDriverInfo().getCreditAmount() < 20 && !appPrefs.getDriverInfo().getLowCreditMessage().equalsIgnoreCase("")) {
                    layoutLowCreditReminder.setVisibility(View.VISIBLE);
                    tvLowCreditReminder.setText(appPrefs.getDriverInfo().getLowCreditMessage());
                } else {
                    layoutLowCreditReminder.setVisibility(View.GONE);
                }

                // With no booking there is nothing to count down, so a later booking will start a
                // new timeout loop.
                handlerTimeoutRejectJobCountdown = null;

                Constants.isShowActionRest = !appPrefs.getDriverInfo().getIsOutOfCredit();
                Constants.isShowActionLogout = true;
                ((Activity) context).invalidateOptionsMenu();

                MainActivity.isShowMenuButton = true;
                Utils.updateActionBar(context, context.getString(R.string.title_ready), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
            } else if (advanceBooking != null) {
                Log.i("yxtb", "jobsfrag updatescreen advanceBooking not null");
                displayAJ(advanceBooking);
                layoutNoJob.setVisibility(View.GONE);
                layoutLowCreditReminder.setVisibility(View.GONE);
                layoutAJJob.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns an ISO-like pickup time with a zone offset into a label. Same-day and next-day times
     * get their prefix literal plus HH:mm. Other days, including past ones, show the full date and
     * time. Any parse failure returns an empty string.
     */
    public String getAJDate(String dateStr) {
        String dateText = "";
        try {

            // The pattern expects a T between date and time and a zone offset at the end; input
            // that does not parse throws and is caught below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
            Date date = sdf.parse(dateStr);
            Date today = new Date();
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(today);
            cal2.setTime(date);
            // Today and tomorrow are judged by year and day-of-year in the device's default zone.
            // The text itself is rendered in GMT+8.
            boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
            if (sameDay) {
                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                // HH:mm is a 24-hour clock, so the time has no AM/PM marker for toUpperCase to
                // change.
                sdf1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                dateText = "今天 " + sdf1.format(date).toUpperCase();
            } else {
                // The pickup is tomorrow only when it falls on the calendar day after today in the
                // device zone. Later days and past times show the full date.
                Calendar calTomorrow = Calendar.getInstance();
                calTomorrow.setTime(today);
                calTomorrow.add(Calendar.DAY_OF_YEAR, 1);
                boolean isTomorrow = calTomorrow.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        calTomorrow.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
                if (isTomorrow) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                    sdf1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    dateText = "明天 " + sdf1.format(date).toUpperCase();
                } else {
                    // Days other than today and tomorrow get the full date and time in GMT+8.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    sdf1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    dateText = sdf1.format(date).toUpperCase();
                }
            }
        } catch (Exception ex) {
            // The exception is dropped, leaving dateText empty, so the label shows blank for a bad
            // or missing time.
            ex.toString();
        }
        return dateText;
    }

    /**
     * Fills the job panel from the advance booking, but only while no current booking is stored
     * for the driver. For a pending booking it starts or resumes the right loop. For any other
     * status it stops the loops, deletes advance bookings and returns to the jobs fragment.
     */
    private void displayAJ(Booking advanceBooking) {
        Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
        // With a current booking present nothing here runs, and the panel keeps whatever it showed
        // before.
        if (currentBooking == null) {


            Log.i("yxtb", "displayAJ");

            layoutAJTaxiBookingFees.setVisibility(View.VISIBLE);

            // The fee is formatted with two decimals after the prefix character, so 12.5 shows as
            // 12.50. The default locale decides the decimal mark.
            tvAJBookingFees.setText("\u00a5" + String.format("%.2f", advanceBooking.getBookingFee()));

            tvAJAddressPointA.setText(advanceBooking.getPickupLocation());

            Log.i(TAG, "jobfragment get pickupTime"+advanceBooking.getPickupTime());
            // Shows the label from getAJDate, which is empty when the pickup time does not parse.
            tvLabelAJ.setText(getAJDate(advanceBooking.getPickupTime()));

            // The pickup-point line and its arrow appear only when the point is non-empty.
            if (advanceBooking.getPickupPoint() != null && !advanceBooking.getPickupPoint().equalsIgnoreCase("")) {
                tvAJPickupPoint.setVisibility(View.VISIBLE);
                ivAJAddressPointArrow.setVisibility(View.VISIBLE);
                tvAJPickupPoint.setText(advanceBooking.getPickupPoint());
            } else {
                tvAJPickupPoint.setVisibility(View.GONE);
                ivAJAddressPointArrow.setVisibility(View.GONE);
            }
            tvAJAddressPointB.setText(advanceBooking.getDest());

            // Notes, their icon and the three dividers appear or hide together.
            if (advanceBooking.getDriverNotes() != null && !advanceBooking.getDriverNotes().equalsIgnoreCase("")) {
                tvAJNotes.setVisibility(View.VISIBLE);
                ivAJICNotes.setVisibility(View.VISIBLE);
                tvAJNotes.setText(advanceBooking.getDriverNotes());

                vAJDividerNotes1.setVisibility(View.VISIBLE);
                vAJDividerNotes2.setVisibility(View.VISIBLE);
                vAJDividerNotes3.setVisibility(View.VISIBLE);
            } else {
                tvAJNotes.setVisibility(View.GONE);
                ivAJICNotes.setVisibility(View.GONE);

                vAJDividerNotes1.setVisibility(View.GONE);
                vAJDividerNotes2.setVisibility(View.GONE);
                vAJDividerNotes3.setVisibility(View.GONE);
            }

            // The start-meter and tips rows depend only on the booking's flags. The tips value is
            // appended as stored.
            if (advanceBooking.isDriverStartMeter()) {
                layoutAJDriverStartMeter.setVisibility(View.VISIBLE);
            } else {
                layoutAJDriverStartMeter.setVisibility(View.GONE);
            }
            if (advanceBooking.isBookingTips()) {
                layoutAJBookingTips.setVisibility(View.VISIBLE);
                tvAJBookingTips.setText("\u00a5" + advanceBooking.getBookingTipsVal());
            } else {
                layoutAJBookingTips.setVisibility(View.GONE);
            }

            // Promo shows only for amounts above zero; String.valueOf prints a double such as 5 as
            // 5.0.
            if (advanceBooking.getPromoAmount() > 0) {
                layoutAJTaxiPromoAmount.setVisibility(View.VISIBLE);
                tvAJTaxiPromoAmount.setText("\u00a5" + String.valueOf(advanceBooking.getPromoAmount()));
            } else {
                layoutAJTaxiPromoAmount.setVisibility(View.GONE);
            }

            // Status 1 is the pending state. Not yet bidded shows the accept and reject buttons
            // with the timeout countdown. Bidded shows the waiting text with the status countdown.
            if (advanceBooking.getStatus() == 1) {
                if (advanceBooking.getIsBidded()) {
                    // update job status to waiting for confirmation
                    tvAJWaitingForConfirmation.setVisibility(View.VISIBLE);
                    layoutAJBtnJob.setVisibility(View.GONE);
                    // Removing before posting keeps a single status countdown chain, even when
                    // displayAJ runs again on every tick of that chain.
                    handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);
                    handlerCheckJobStatus.postDelayed(rCheckJobStatusCountdown, 1000);
                } else {
                    // Started only when no timeout handler exists. rTimeoutRejectJobCountdown
                    // calls displayAJ on every tick and stores its new handler first, so those
                    // calls do not start a second chain.
                    if (handlerTimeoutRejectJobCountdown == null) {
                        handlerTimeoutRejectJobCountdown = new Handler();
                        handlerTimeoutRejectJobCountdown.post(rTimeoutRejectJobCountdown);
                    }

                    tvAJWaitingForConfirmation.setVisibility(View.GONE);
                    layoutAJBtnJob.setVisibility(View.VISIBLE);
                }

                // A pending booking keeps the ready title and menu.
                Constants.isShowActionRest = !appPrefs.getDriverInfo().getIsOutOfCredit();
                Constants.isShowActionLogout = true;
                ((Activity) context).invalidateOptionsMenu();

                MainActivity.isShowMenuButton = true;
                Utils.updateActionBar(context, context.getString(R.string.title_ready), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
            } else // if booking status not pending
            {
                // A booking that is no longer pending needs neither loop, so both are stopped
                // before the screen changes.
                if (handlerTimeoutRejectJobCountdown != null) {
                    handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
                }

                if (handlerCheckJobStatus != null) {
                    handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);
                    handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
                }
                if (Constants.DEBUG_MODE) {
                    Log.d("CDGDriver-TAG", "updateAvailableJobScreen NOT BOOKING_STATUS_PENDING");
                }
                // The advance bookings are deleted and the jobs fragment is switched in only when
                // the fragment manager exists; otherwise the stored booking stays.
                if (MainActivity.fm != null) {
                    Log.i("yxtb", "deletealladvancebooking");
                    db.deleteAllAdvanceBooking();
                    Bundle bundle = new Bundle();
                    MainActivity.switchFragment(getString(R.string.side_nav_jobs), bundle, false);
                }
            }
        }
    }

    /**
     * First step of the resting cycle. As its fade-in starts, it schedules the second image 2000
     * ms later. When the 2000 ms fade-in ends, a 2000 ms fade-out hides the image again.
     */
    public Runnable rAnimationResting01 = new Runnable() {
        @Override
        public void run() {
            YoYo.with(Techniques.FadeIn).duration(2000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    ivResting01.setVisibility(View.VISIBLE);
                    // Chaining from the start of the fade-in, not from its end, makes the images
                    // overlap. A new one begins every 2 seconds, for a full loop of 6 seconds.
                    animationHandler.postDelayed(rAnimationResting02, 2000);
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    // The fade-out runs only after the fade-in finishes; its end hides the view so
                    // it takes no visible space between turns.
                    YoYo.with(Techniques.FadeOut).duration(2000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            ivResting01.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                        }
                    }).playOn(ivResting01);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }
            }).playOn(ivResting01);
        }
    };

    /**
     * Second step of the resting cycle, built like the first but on the second image and chaining
     * to the third.
     */
    public Runnable rAnimationResting02 = new Runnable() {
        @Override
        public void run() {
            YoYo.with(Techniques.FadeIn).duration(2000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    ivResting02.setVisibility(View.VISIBLE);
                    // The third image begins 2 seconds after this one starts fading in.
                    animationHandler.postDelayed(rAnimationResting03, 2000);
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    YoYo.with(Techniques.FadeOut).duration(2000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            ivResting02.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                        }
                    }).playOn(ivResting02);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }
            }).playOn(ivResting02);
        }
    };

    /**
     * Third step of the resting cycle. It chains back to the first, so the cycle repeats until the
     * handler's callbacks are removed.
     */
    public Runnable rAnimationResting03 = new Runnable() {
        @Override
        public void run() {
            YoYo.with(Techniques.FadeIn).duration(2000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    ivResting03.setVisibility(View.VISIBLE);
                    // Closing the loop here is what keeps the resting animation running without
                    // end.
                    animationHandler.postDelayed(rAnimationResting01, 2000);
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    YoYo.with(Techniques.FadeOut).duration(2000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            ivResting03.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                        }
                    }).playOn(ivResting03);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }
            }).playOn(ivResting03);
        }
    };

    /**
     * Sends one status poll for the stored advance job, identified by device, driver, session,
     * selected vehicle and job number. The answer arrives in callbackJson under
     * ID_API_POST_CHECK_JOB_STATUS.
     */
    private Runnable rCheckJobStatus = new Runnable() {
        @Override
        public void run() {
            // The shared list is cleared first so parameters from an earlier poll are not sent
            // twice.
            nameValuePairs.clear();
            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(context)));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", String.valueOf(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
            nameValuePairs.add(new BasicNameValuePair("jobNo", db.getAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));

            new HTTPPostAsyncTask(context, nameValuePairs, Constants.API_BASE_URL, "checkJobStatus", jsonCallback, Constants.ID_API_POST_CHECK_JOB_STATUS, true, false);
        }
    };

    /**
     * One-second tick of the status countdown. It redraws the panel from the database, advances
     * the progress bar, and when the count reaches zero posts a single status poll and resets the
     * count.
     */
    private Runnable rCheckJobStatusCountdown = new Runnable() {
        @Override
        public void run() {
            // The panel is redrawn each tick, so a booking deleted elsewhere switches the view to
            // no job within a second.
            Booking advanceBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            if (advanceBooking == null) {
                layoutNoJob.setVisibility(View.VISIBLE);

                if (appPrefs.getDriverInfo().getCreditAmount() < 20 && !appPrefs.getDriverInfo().getLowCreditMessage().equalsIgnoreCase("")) {
                    layoutLowCreditReminder.setVisibility(View.VISIBLE);
                    tvLowCreditReminder.setText(appPrefs.getDriverInfo().getLowCreditMessage());
                } else {
                    layoutLowCreditReminder.setVisibility(View.GONE);
                }
                layoutAJJob.setVisibility(View.GONE);
            } else if (advanceBooking != null) {
                displayAJ(advanceBooking);
                layoutNoJob.setVisibility(View.GONE);
                layoutLowCreditReminder.setVisibility(View.GONE);
                layoutAJJob.setVisibility(View.VISIBLE);
            }

            // Both callbacks are removed before one is re-posted, keeping exactly one pending tick
            // even if displayAJ posted another.
            handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
            handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);
            if (Constants.DEBUG_MODE) {
                Log.d("CDGDriver-CountDown", "checkJobStatusCountdown: " + checkJobStatusCountdown);
            }
            // Progress is the elapsed share of the expiry. For example, with an expiry of 30 and
            // the count dropping from 28 to 27, progress is (1 - 27/30) * 100 = 10.
            if (checkJobStatusCountdown > 0) {
                checkJobStatusCountdown--;
                int percentage = (int) ((1 - ((float) checkJobStatusCountdown / (float) appPrefs.getSetting().getBiddingStatusExpiry())) * 100);
                if (Constants.DEBUG_MODE) {
                    Log.d("CDGDriver-CountDown", "percentage: " + percentage);
                }
                pbAJCountdown.setProgress(percentage);

                handlerCheckJobStatus.postDelayed(rCheckJobStatusCountdown, 1000);
            } else {
                // The bidding timeout is cancelled when the count expires, so only the status poll
                // continues.
                if (handlerTimeoutRejectJobCountdown != null) {
                    handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
                }

                pbAJCountdown.setProgress(0);
                // Only one status check is posted per countdown. The counter is reset, but this
                // runnable is not re-posted here. Within this class the loop starts again only
                // when a successful accept response posts it, or when displayAJ redraws a bidded
                // booking.
                handlerCheckJobStatus.post(rCheckJobStatus);
                checkJobStatusCountdown = appPrefs.getSetting().getBiddingStatusExpiry();
            }
        }
    };

    // get driver ETA to the pickup point via Baidu driving route search
    private Runnable rGetETA = new Runnable() {
        @Override
        public void run() {
            // Baidu Map API
            PlanNode stNode = PlanNode.withLocation(new LatLng(db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLatitude(), db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLongitude()));
            PlanNode enNode = PlanNode.withLocation(new LatLng(db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId()).getPickupLat(), db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId()).getPickupLon()));
            DrivingRoutePlanOption option = new DrivingRoutePlanOption();
            option.from(stNode);
            option.to(enNode);
            // Starts a driving route search from the driver's last stored location to the current
            // booking's pickup point; the result is handled in onGetDrivingRouteResult.
            mSearch.drivingSearch(option);
        }
    };

    /**
     * Builds and sends the accept request for the stored advance job, with the driver's identity,
     * selected vehicle, vehicle status and last known location. The answer arrives under
     * ID_API_POST_ACCEPT_JOB.
     */
    private Runnable rAcceptJob = new Runnable() {
        @Override
        public void run() {
            // The job-action list is reused, so it is cleared before each request.
            nameValuePairsJobAction.clear();
            nameValuePairsJobAction.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairsJobAction.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairsJobAction.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
            nameValuePairsJobAction.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
            nameValuePairsJobAction.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            nameValuePairsJobAction.add(new BasicNameValuePair("jobNo", db.getAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
            // The vehicle status sent depends on the action and on whether the driver is resting.
            nameValuePairsJobAction.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_ACCEPT_JOB, appPrefs.getIsResting())));
            // Latitude and longitude go out with six decimals, and speed, bearing and accuracy
            // with one. String.format is given Locale.US, so the decimal separator is always a
            // dot.
            nameValuePairsJobAction.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLatitude())));
            nameValuePairsJobAction.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLongitude())));
            nameValuePairsJobAction.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getSpeed())));
            nameValuePairsJobAction.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getBearing())));
            nameValuePairsJobAction.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getAccuracy())));
            // The event time is taken at the moment the request is built.
            nameValuePairsJobAction.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
            int eta = 0;
            nameValuePairsJobAction.add(new BasicNameValuePair("eta", String.valueOf(eta)));
            new HTTPPostAsyncTask(context, nameValuePairsJobAction, Constants.API_BASE_URL, "accept", jsonCallback, Constants.ID_API_POST_ACCEPT_JOB, true, false);
        }
    };

    /**
     * Same parameters as the accept, but sent to the driverReject action. The answer arrives under
     * ID_API_POST_DRIVER_REJECT.
     */
    private Runnable rRejectJob = new Runnable() {
        @Override
        public void run() {
            nameValuePairsJobAction.clear();
            nameValuePairsJobAction.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairsJobAction.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairsJobAction.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
            nameValuePairsJobAction.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
            nameValuePairsJobAction.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            nameValuePairsJobAction.add(new BasicNameValuePair("jobNo", db.getAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
            nameValuePairsJobAction.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_DRIVER_REJECT, appPrefs.getIsResting())));
            nameValuePairsJobAction.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLatitude())));
            nameValuePairsJobAction.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLongitude())));
            nameValuePairsJobAction.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getSpeed())));
            nameValuePairsJobAction.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getBearing())));
            nameValuePairsJobAction.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getAccuracy())));
            nameValuePairsJobAction.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
            int eta = 0;
            nameValuePairsJobAction.add(new BasicNameValuePair("eta", String.valueOf(eta)));
            new HTTPPostAsyncTask(context, nameValuePairsJobAction, Constants.API_BASE_URL, "driverReject", jsonCallback, Constants.ID_API_POST_DRIVER_REJECT, true, false);
        }
    };

    /**
     * Same parameters as the accept, but sent to the timeoutReject action with the stored context.
     * The answer arrives under ID_API_POST_TIMEOUT_REJECT, whose handler clears the booking in
     * every case.
     */
    private Runnable rTimeoutRejectJob = new Runnable() {
        @Override
        public void run() {
            nameValuePairsJobAction.clear();
            nameValuePairsJobAction.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(context)));
            nameValuePairsJobAction.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairsJobAction.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
            nameValuePairsJobAction.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
            nameValuePairsJobAction.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            nameValuePairsJobAction.add(new BasicNameValuePair("jobNo", db.getAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
            nameValuePairsJobAction.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(context, Constants.ACTION_TIMEOUT_REJECT, appPrefs.getIsResting())));
            nameValuePairsJobAction.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLatitude())));
            nameValuePairsJobAction.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLongitude())));
            nameValuePairsJobAction.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getSpeed())));
            nameValuePairsJobAction.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getBearing())));
            nameValuePairsJobAction.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getAccuracy())));
            nameValuePairsJobAction.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
            int eta = 0;
            nameValuePairsJobAction.add(new BasicNameValuePair("eta", String.valueOf(eta)));
            new HTTPPostAsyncTask(context, nameValuePairsJobAction, Constants.API_BASE_URL, "timeoutReject", jsonCallback, Constants.ID_API_POST_TIMEOUT_REJECT, true, false);
        }
    };

    /**
     * One-second tick of the bidding timeout. The elapsed time since the booking was received is
     * measured against the bidding timeout setting. The tick either re-posts itself with updated
     * progress or, once time is up, posts the timeout reject.
     */
    public Runnable rTimeoutRejectJobCountdown = new Runnable() {
        @Override
        public void run() {
            // The pending tick is removed first, so a call from outside the chain does not leave
            // two ticks queued.
            if (handlerTimeoutRejectJobCountdown != null) {
                handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
            }

            Booking advanceBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
            // With no stored booking the no-job panel shows and the handler is dropped, which ends
            // the chain until displayAJ starts a new one.
            if (advanceBooking == null) {
                layoutNoJob.setVisibility(View.VISIBLE);
                layoutAJJob.setVisibility(View.GONE);

                if (appPrefs.getDriverInfo().getCreditAmount() < 20 && !appPrefs.getDriverInfo().getLowCreditMessage().equalsIgnoreCase("")) {
                    layoutLowCreditReminder.setVisibility(View.VISIBLE);
                    tvLowCreditReminder.setText(appPrefs.getDriverInfo().getLowCreditMessage());
                } else {
                    layoutLowCreditReminder.setVisibility(View.GONE);
                }

                if (handlerTimeoutRejectJobCountdown != null) {
                    handlerTimeoutRejectJobCountdown = null;
                }
            } else {
                // handle countdown on timeout reject job
                long bookingReceivedTime = Utils.getTimeStampLong(advanceBooking.getBookingReceivedTime());
                // Elapsed time is the device clock minus the stored received time, both in
                // milliseconds.
                long currentTime = Calendar.getInstance().getTime().getTime();
                // The timeout setting is in seconds and is converted to milliseconds; a setting of
                // 20 gives 20000.
                long biddingTimeout = appPrefs.getSetting().getBiddingTimeOut() * 1000;
                long timeDiff = currentTime - bookingReceivedTime;
                if (Constants.DEBUG_MODE) {
                    Log.d("CDGDriver-CountDown", "bookingReceivedTime: " + bookingReceivedTime);
                    Log.d("CDGDriver-CountDown", "currentTime: " + currentTime);
                    Log.d("CDGDriver-CountDown", "biddingTimeout: " + biddingTimeout);
                    Log.d("CDGDriver-CountDown", "timeDiff: " + timeDiff);
                    Log.d("CDGDriver-CountDown", "(float)(1-(timeDiff/biddingTimeout)): " + (float) (1 - ((float) timeDiff / (float) biddingTimeout)));
                    Log.d("CDGDriver-CountDown", "(float)(timeDiff/biddingTimeout): " + (float) ((float) timeDiff / (float) biddingTimeout));
                }

                // Only a pending booking counts down; any other status skips straight to
                // displayAJ, which handles it.
                if (advanceBooking != null && advanceBooking.getStatus() == 1) {
                    // Within the window the bar shows the elapsed share: 5000 ms of a 20000 ms
                    // timeout gives 25. A new Handler is stored and the next tick is posted a
                    // second later.
                    if ((currentTime - bookingReceivedTime) < biddingTimeout) {
                        pbAJCountdown.setProgress((int) (((float) timeDiff) / ((float) biddingTimeout) * 100));
                        handlerTimeoutRejectJobCountdown = new Handler();
                        handlerTimeoutRejectJobCountdown.postDelayed(rTimeoutRejectJobCountdown, 1000);
                    } else {
                        // Time is up: the bar resets, the status countdown is stopped, and one
                        // timeout reject is posted. Removing it first avoids a duplicate request.
                        pbAJCountdown.setProgress(0);
                        if (handlerCheckJobStatus != null) {
                            handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);
                        }

                        if (handlerJobAction == null) {
                            handlerJobAction = new Handler();
                        }
                        handlerJobAction.removeCallbacks(rTimeoutRejectJob);
                        handlerJobAction.post(rTimeoutRejectJob);
                    }
                }

                // The panel is redrawn every tick. Since the handler field is already set,
                // displayAJ does not start a second countdown.
                displayAJ(advanceBooking);
                layoutNoJob.setVisibility(View.GONE);
                layoutLowCreditReminder.setVisibility(View.GONE);
                layoutAJJob.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Maps the spring's value onto the scale of the timestamp text, so setEndValue calls on the
     * spring show up as a pulse.
     */
    private class LastUpdatedTimestampSpringListener extends SimpleSpringListener {

        @Override
        public void onSpringUpdate(Spring spring) {
            // scale the last updated timestamp with the spring value
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0.5);
            // The mapping is linear, with 0 giving scale 1 and 1 giving scale 0.5. For example, a
            // spring value of 0.8 gives 0.6 and -0.6 gives 1.3.
            tvLastUpdatedTimestamp.setScaleX(mappedValue);
            tvLastUpdatedTimestamp.setScaleY(mappedValue);
        }
    }

    /**
     * Saves the current time as the last-updated timestamp, shows it, and schedules five spring
     * targets 150 ms apart so the text shrinks, grows and settles. It needs context,
     * tvLastUpdatedTimestamp, animHandler and the spring to be set, which onCreateView does first.
     */
    public static void animateLastUpdatedTimestamp() {
        // Built from the static context, so this works from any caller once a view has been
        // created.
        AppPreferences apprefsLocal = new AppPreferences(context);
        int animRate = 1;

        // set last updated time stamp
        Calendar now = Calendar.getInstance();
        // Locale.UK keeps the digits and layout fixed regardless of the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.UK);
        // The timestamp is saved to preferences and the view is then filled from that saved value,
        // with a leading space.
        apprefsLocal.setLastUpdatedTimestamp(sdf.format(now.getTime()).toUpperCase());
        tvLastUpdatedTimestamp.setText(" " + apprefsLocal.getLastUpdatedTimestamp());

        // animRate++ times 150 gives delays of 150, 300, 450, 600 and 750 ms for the five targets
        // in order.
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A spring target of 0.8 maps to a scale of 0.6.
                lastUpdatedTimestampScaleSpring.setEndValue(0.8);
            }
        }, animRate++ * 150);
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A target of -0.6 maps to a scale of 1.3, so the text grows after shrinking.
                lastUpdatedTimestampScaleSpring.setEndValue(-0.6);
            }
        }, animRate++ * 150);
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A target of 0.3 maps to 0.85, a smaller shrink as the pulse fades.
                lastUpdatedTimestampScaleSpring.setEndValue(0.3);
            }
        }, animRate++ * 150);
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A target of -0.3 maps to 1.15.
                lastUpdatedTimestampScaleSpring.setEndValue(-0.3);
            }
        }, animRate++ * 150);
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The last target of 0 maps back to a scale of 1, leaving the text at normal size.
                lastUpdatedTimestampScaleSpring.setEndValue(0);
            }
        }, animRate++ * 150);
    }

    /**
     * Baidu route search used for ETA lookups. It is created and registered in onCreateView and
     * destroyed in onDestroyView.
     */
    RoutePlanSearch mSearch = null;
}
