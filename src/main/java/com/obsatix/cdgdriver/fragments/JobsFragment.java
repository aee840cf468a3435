/*
 * Drives a driver's job screen, which shows one of four states: out of credit, resting, waiting
 * with no job, or a pending booking with accept and reject buttons. Booking, vehicle and location
 * data come from the local database and preferences, and each server reply returns through
 * callbackJson, keyed by process ID. Accepting runs a route search for an ETA, then posts the
 * accept request. A successful accept starts a one-second countdown that polls the job status when
 * it runs out. A second countdown, based on the booking's received time, sends a timeout reject if
 * the driver does nothing, and every Handler here posts to the main thread that created it.
 */
package com.obsatix.cdgdriver.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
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
import com.nineoldandroids.animation.Animator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as popup, JSON, click and route-result listener, so dialogs, HTTP tasks,
 * buttons and the route search all call back into this one object.
 */
public class JobsFragment extends Fragment implements PopupCallback, JsonCallback, View.OnClickListener, OnGetRoutePlanResultListener{
	
	public static final String TAG = JobsFragment.class.getSimpleName();
	
	private RelativeLayout layoutJobs;
	public RelativeLayout layoutNoJob;
	public RelativeLayout layoutJob;
	public RelativeLayout layoutResting;
	private RelativeLayout layoutBookingTips;
	private RelativeLayout layoutTaxiBookingFees;
	private RelativeLayout layoutDriverStartMeter;
	private RelativeLayout layoutTaxiPromoAmount;
	private RelativeLayout layoutVehicleInfo;
	public RelativeLayout layoutNoCredit;
	public LinearLayout layoutLastUpdatedTimestamp;
	private LinearLayout layoutLowCreditReminder;
	private ScrollView svJobInfo;
	private LinearLayout layoutBtnJob;
	private ImageView ivNoJob;
	private ImageView ivNoCredit;
	private ImageView ivAddressPointArrow;
	private ImageView ivICNotes;
	private ImageView ivBookingFees;
	private ImageView ivPointConnector;
	private ImageView ivPointA;
	private ImageView ivPointB;
	/**
	 * The three resting images are faded in and out in a rotating chain by rAnimationResting01 to
	 * 03 while the driver is resting.
	 */
	public ImageView ivResting01;
	public ImageView ivResting02;
	public ImageView ivResting03;
	
	private TextView tvWaitingForConfirmation;
	private TextView tvTitleResting;
	private TextView tvNotes;
	private TextView tvBookingTips;
	private TextView tvLabelBookingTips;
	private TextView tvLabelBookingFee;
	private TextView tvBookingFees;
	private TextView tvDriverStartMeter;
	private TextView tvAddressPointA;
	private TextView tvAddressPointB;
	private TextView tvPickupPoint;
	private TextView tvDistancePickup;
	private TextView tvLabelTaxiPromoAmount;
	private TextView tvTaxiPromoAmount;
	private TextView tvLabelLastUpdated;
	private TextView tvTitleOutOfCredits;
	private TextView tvMessageOutOfCredits;
	private TextView tvLowCreditReminder;
	private TextView tvVehicleNo;
	private TextView tvVehicleType;
	private Button btnTopUpCredits;
	
	private ImageButton btnAcceptJob;
	private ProgressBar pbCountdown;
	
	private View vDividerNotes1;
	private View vDividerNotes2;
	private View vDividerNotes3;
	
	private DatabaseHandler db;
	private AppPreferences appPrefs;
	/**
	 * Both callbacks are set to this fragment in onCreateView. They are handed to every dialog and
	 * HTTP task, so replies come back to callBackPopup and callbackJson.
	 */
	private PopupCallback popupCallback;
	private JsonCallback jsonCallback;
	private DialogOK dialogOK;
	/**
	 * The job-confirmed dialog, dismissed by a runnable posted 60 seconds after it is created, if
	 * it is still showing then.
	 */
	private DialogOK dialogAJConfirm;
	private DialogOK dialogError;
	private DialogTwoButtons dialogTopUp;
	/**
	 * Static so that the static animateLastUpdatedTimestamp can read it. It is set to the hosting
	 * activity in onCreateView, before that method is first called.
	 */
	private static Context context;
	/**
	 * Cleared and refilled by the status-poll and job-confirmed runnables before each request.
	 */
	private ArrayList<NameValuePair> nameValuePairs;
	/**
	 * Cleared and refilled by the accept, reject and timeout-reject runnables before each request.
	 */
	private ArrayList<NameValuePair> nameValuePairsJobAction;
	/**
	 * Static handler for the delayed spring end values posted by animateLastUpdatedTimestamp; it
	 * is created in onCreateView.
	 */
	private static Handler animHandler;
	private Handler handler;
	/**
	 * Runs the ETA search, accept, reject and timeout-reject runnables on the main thread.
	 */
	private Handler handlerJobAction;
	/**
	 * Non-null only while the resting animation may be running. updateScreen creates it when
	 * resting and nulls it otherwise, and onDestroyView also nulls it.
	 */
	public Handler animationHandler;
	/**
	 * Carries both the status-poll countdown ticks and the status poll itself, so removing both
	 * callbacks from it stops the whole polling cycle.
	 */
	private Handler handlerCheckJobStatus;
	
	/**
	 * Replaced with a newly acquired lock on every onResume and released in onPause and
	 * onDestroyView.
	 */
	private PowerManager.WakeLock wl;

    private final BaseSpringSystem lastUpdatedTimestampSpringSystem = SpringSystem
            .create();
    public static ImageButton btnRejectJob;

    /**
     * Static and shared with the static animation method, but recreated for each view in
     * onCreateView.
     */
    private static Spring lastUpdatedTimestampScaleSpring;
    private final LastUpdatedTimestampSpringListener lastUpdatedTimestampSpringListener = new LastUpdatedTimestampSpringListener();
    private Animation spinClockWise;

    /**
     * Created on first use to schedule the 60-second dismissal of the job-confirmed dialog.
     */
    private Handler dialogAjJobConfirm;
    private int animationIndex = 1;

    private static TextView tvLastUpdatedTimestamp;
    /**
     * Null means no timeout countdown is running. updateAvailableJobScreen starts one only when
     * this is null, so nulling it (onResume, updateScreen) permits a fresh start.
     */
    public Handler handlerTimeoutRejectJobCountdown = null;
    public boolean isBackFromOtherScreen = false;
    public String selectedBookingId;
    
    /**
     * Seconds left before the next status poll. It starts at the bidding-status-expiry setting and
     * is reset to it after each poll.
     */
    private int checkJobStatusCountdown = 0;
    private boolean showNoShowButton = false;
    
    /**
     * Created in onCreateView and destroyed in onDestroyView; its only request here is the driving
     * search in rGetETA.
     */
    RoutePlanSearch mSearch = null;
    
    /**
     * Posts the status query for the current booking's job number. The reply arrives in
     * callbackJson under ID_API_POST_CHECK_JOB_STATUS, and that handler decides whether the
     * countdown starts again.
     */
    private Runnable rCheckJobStatus = new Runnable(){
		@Override
		public void run() {
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(context)));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", String.valueOf(appPrefs.getDriverInfo().getId())));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			new HTTPPostAsyncTask(context, nameValuePairs, Constants.API_BASE_URL, "checkJobStatus", jsonCallback, Constants.ID_API_POST_CHECK_JOB_STATUS, true, false);
			
		}
    };
    
    /**
     * One tick of the status-poll countdown. It first redraws the job area from the database. It
     * then removes any pending tick or poll, so at most one chain exists, and either schedules the
     * next tick after 1000 ms or, at zero, posts the poll and refills the counter. With an expiry
     * of 10 and the counter at 10, the tick leaves 9 and draws (1 - 9/10) * 100 = 10%; the tick
     * that reaches 0 draws 100%, and the next one polls.
     */
    private Runnable rCheckJobStatusCountdown = new Runnable(){
		@Override
		public void run() {
			int percentage = 0;
			Booking currentBooking;
			
			currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			if(currentBooking == null){
				layoutNoJob.setVisibility(View.VISIBLE);
				// The reminder needs both a credit below 20 and a non-empty message. A credit of
				// 15 with a message shows it, and a credit of 20 hides it.
				if(appPrefs.getDriverInfo().getCreditAmount() < 20 && !appPrefs.getDriverInfo().getLowCreditMessage().equalsIgnoreCase("")){
					layoutLowCreditReminder.setVisibility(View.VISIBLE);
					tvLowCreditReminder.setText(appPrefs.getDriverInfo().getLowCreditMessage());
				} else {
					layoutLowCreditReminder.setVisibility(View.GONE);
				}
				layoutJob.setVisibility(View.GONE);
			} else {
				// updateAvailableJobScreen can itself post a tick 1000 ms later for a bidded
				// booking. The removals just below cancel it, so this tick's own scheduling
				// decides the timing.
				updateAvailableJobScreen(currentBooking);
				layoutNoJob.setVisibility(View.GONE);
				layoutLowCreditReminder.setVisibility(View.GONE);
				layoutJob.setVisibility(View.VISIBLE);
			}
			handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
			handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);
			
			if(Constants.DEBUG_MODE)
				Log.d("CDGDriver-CountDown", "checkJobStatusCountdown: "+checkJobStatusCountdown);
			
			if(checkJobStatusCountdown > 0){
				checkJobStatusCountdown--;
				percentage = (int) ((1.0f - ((float)checkJobStatusCountdown/appPrefs.getSetting().getBiddingStatusExpiry())) * 100);
				
				if(Constants.DEBUG_MODE)
					Log.d("CDGDriver-CountDown", "percentage: "+percentage);
				
				pbCountdown.setProgress(percentage);
				handlerCheckJobStatus.postDelayed(rCheckJobStatusCountdown, 1000);
			} else {
				// When the poll fires, the auto-reject countdown is cancelled as well, so a bid
				// that is awaiting an answer is never timed out from here.
				if(handlerTimeoutRejectJobCountdown != null)
					handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
				
				percentage = 0;
				pbCountdown.setProgress(percentage);
				// After this post, nothing here schedules another tick. The chain restarts only
				// when callbackJson re-posts it after an empty or unparsable reply, or when
				// updateAvailableJobScreen posts it.
				handlerCheckJobStatus.post(rCheckJobStatus);
				checkJobStatusCountdown = appPrefs.getSetting().getBiddingStatusExpiry();
			}
		}
    };
    
    /**
     * Starts a driving route search from the driver's last stored location to the current
     * booking's pickup point. It needs both of these rows in the database, and the answer arrives
     * asynchronously in onGetDrivingRouteResult, which then posts rAcceptJob.
     */
    private Runnable rGetETA = new Runnable(){

		@Override
		public void run() {

			PlanNode stNode = PlanNode.withLocation(new LatLng(db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLatitude(), db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLongitude()));
	        PlanNode enNode = PlanNode.withLocation(new LatLng(db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId()).getPickupLat(), db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId()).getPickupLon()));
			DrivingRoutePlanOption option = new DrivingRoutePlanOption();
			option.from(stNode);
			option.to(enNode);
			mSearch.drivingSearch((option));
		}    	
    };
    
    /**
     * Builds and sends the accept request for the current booking, using the last stored location
     * and the ETA saved by the route result. The reply is handled in callbackJson under
     * ID_API_POST_ACCEPT_JOB.
     */
    private Runnable rAcceptJob = new Runnable(){
    	@Override
		public void run() {
    		nameValuePairsJobAction.clear();
    		nameValuePairsJobAction.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("deviceType", "Android"));
    		nameValuePairsJobAction.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
    		nameValuePairsJobAction.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
    		nameValuePairsJobAction.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
    		// The status string is derived by Utils from the accept action and the current resting
    		// flag.
    		nameValuePairsJobAction.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_ACCEPT_JOB, appPrefs.getIsResting())));
    		// String.format is given Locale.US, so the decimal separator in these coordinates is
    		// always a dot.
    		nameValuePairsJobAction.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLatitude())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLongitude())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getSpeed())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getBearing())));
			nameValuePairsJobAction.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getAccuracy())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
    		// Stays 0 when no current booking exists in the database.
    		int eta = 0;
    		Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
    		if(currentBooking != null){
    			// Sends the larger of the booking ETA and the minimum ETA setting, in minutes (the
    			// setting is in seconds). A booking ETA of 5 with a minimum of 180 sends 5. After a
    			// failed route search (ETA 0) the minimum is sent, and with no booking 0 is sent.
    			eta = (currentBooking.getETA() > (int)(appPrefs.getSetting().getMinimumETA() / 60.0F)) ? currentBooking.getETA() : (int)(appPrefs.getSetting().getMinimumETA() / 60.0F);
    		}
    		nameValuePairsJobAction.add(new BasicNameValuePair("eta", String.valueOf(eta)));
    		new HTTPPostAsyncTask(context, nameValuePairsJobAction, Constants.API_BASE_URL, "accept", jsonCallback, Constants.ID_API_POST_ACCEPT_JOB, true, false);
		}   	
    };
    
    /**
     * Same fields as the accept request, with the driver-reject action and endpoint. On success,
     * callbackJson clears the booking and reloads the fragment.
     */
    private Runnable rRejectJob = new Runnable(){
    	@Override
		public void run() {
    		nameValuePairsJobAction.clear();
    		nameValuePairsJobAction.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("deviceType", "Android"));
    		nameValuePairsJobAction.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
    		nameValuePairsJobAction.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
    		nameValuePairsJobAction.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_DRIVER_REJECT, appPrefs.getIsResting())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLatitude())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLongitude())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getSpeed())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getBearing())));
			nameValuePairsJobAction.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getAccuracy())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
    		int eta = 0;
    		Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
    		if(currentBooking != null){
    			// A booking ETA of 2 with a minimum of 300 seconds sends 300 / 60 = 5, and a
    			// booking ETA of 12 sends 12.
    			eta = (currentBooking.getETA() >= (int)(appPrefs.getSetting().getMinimumETA() / 60.0F)) ? currentBooking.getETA() : (int)(appPrefs.getSetting().getMinimumETA() / 60.0F);
    		}
    		nameValuePairsJobAction.add(new BasicNameValuePair("eta", String.valueOf(eta)));
    		new HTTPPostAsyncTask(context, nameValuePairsJobAction, Constants.API_BASE_URL, "driverReject", jsonCallback, Constants.ID_API_POST_DRIVER_REJECT, true, false);
		}   	
    };
    
    /**
     * Sent by rTimeoutRejectJobCountdown once the bidding timeout has passed. Whatever the reply,
     * callbackJson then deletes the current booking and its notifications.
     */
    private Runnable rTimeoutRejectJob = new Runnable(){
    	@Override
		public void run() {
    		nameValuePairsJobAction.clear();
    		nameValuePairsJobAction.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(context)));
    		nameValuePairsJobAction.add(new BasicNameValuePair("deviceType", "Android"));
    		nameValuePairsJobAction.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
    		nameValuePairsJobAction.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
    		nameValuePairsJobAction.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(context, Constants.ACTION_TIMEOUT_REJECT, appPrefs.getIsResting())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLatitude())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getLongitude())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getSpeed())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getBearing())));
			nameValuePairsJobAction.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId()).getAccuracy())));
    		nameValuePairsJobAction.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
    		int eta = 0;
    		Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
    		if(currentBooking != null){
    			// Same rule as the accept request: the larger of the stored ETA and the minimum
    			// setting converted to minutes.
    			eta = (currentBooking.getETA() >= (int)(appPrefs.getSetting().getMinimumETA() / 60.0F)) ? currentBooking.getETA() : (int)(appPrefs.getSetting().getMinimumETA() / 60.0F);
    		}
    		nameValuePairsJobAction.add(new BasicNameValuePair("eta", String.valueOf(eta)));
    		new HTTPPostAsyncTask(context, nameValuePairsJobAction, Constants.API_BASE_URL, "timeoutReject", jsonCallback, Constants.ID_API_POST_TIMEOUT_REJECT, true, false);
		}   	
    };
    
    /**
     * One tick of the auto-reject countdown, measured by wall clock rather than by counting ticks,
     * so a late tick still shows the true elapsed share. With a 30-second timeout and a booking
     * received 12 s ago, timeDiff / biddingTimeout = 12000 / 30000 = 0.4 and the bar shows 40.
     * Once 30000 ms have passed, it sends the timeout reject instead of rescheduling.
     */
    public Runnable rTimeoutRejectJobCountdown = new Runnable(){
    	@Override
		public void run() {
    		float progress = 0.0F;
    		
    		// Drops any pending copy of this tick on the current handler before a new one may be
    		// scheduled, so only one tick is ever queued.
    		if(handlerTimeoutRejectJobCountdown != null)
    			handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);

    		Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
    		
    		if(currentBooking == null){
    			layoutNoJob.setVisibility(View.VISIBLE);
    			layoutJob.setVisibility(View.GONE);
    			
    			if(appPrefs.getDriverInfo().getCreditAmount() < 20 && !appPrefs.getDriverInfo().getLowCreditMessage().equalsIgnoreCase("")){
    				layoutLowCreditReminder.setVisibility(View.VISIBLE);
    				tvLowCreditReminder.setText(appPrefs.getDriverInfo().getLowCreditMessage());
    			} else {
    				layoutLowCreditReminder.setVisibility(View.GONE);
    			}
    			
    			// With no booking left, the field is cleared so that the next booking shown by
    			// updateAvailableJobScreen starts its own countdown.
    			if(handlerTimeoutRejectJobCountdown != null)
    				handlerTimeoutRejectJobCountdown = null;
    		
    		} else {
    			
    			// The stored received time is parsed by Utils into epoch milliseconds so it can be
    			// compared with the current clock.
    			long bookingReceivedTime = Utils.getTimeStampLong(currentBooking.getBookingReceivedTime());
    			long currentTime = Calendar.getInstance().getTime().getTime();
    			// The setting is multiplied by 1000, so it is taken in seconds and compared in
    			// milliseconds.
    			long biddingTimeout = (appPrefs.getSetting().getBiddingTimeOut() * 1000);
    			long timeDiff = currentTime - bookingReceivedTime;

    			if(Constants.DEBUG_MODE){
    				Log.d("CDGDriver-CountDown", "bookingReceivedTime: "+bookingReceivedTime);
    				Log.d("CDGDriver-CountDown", "currentTime: "+currentTime);
    				Log.d("CDGDriver-CountDown", "biddingTimeout: "+biddingTimeout);
    				Log.d("CDGDriver-CountDown", "timeDiff: "+timeDiff);
    				Log.d("CDGDriver-CountDown", "(float)(1-(timeDiff/biddingTimeout)): "+(1.0F - (float)timeDiff/biddingTimeout));
    				Log.d("CDGDriver-CountDown", "(float)(timeDiff/biddingTimeout): "+(float)((float)timeDiff/(float)biddingTimeout));
    			}

    			// 1: booking is still pending
    			if(currentBooking.getStatus() == 1){
    				if(currentTime - bookingReceivedTime < biddingTimeout){
    					progress = (float)((float)timeDiff/(float)biddingTimeout);
    					pbCountdown.setProgress((int)(progress * 100));
    					
    					// A new Handler replaces the field on every tick. The old one has no
    					// pending tick, because it was removed at the top.
    					handlerTimeoutRejectJobCountdown = new Handler();
    					handlerTimeoutRejectJobCountdown.postDelayed(rTimeoutRejectJobCountdown, 1000);
    				} else {
    					progress = 0;
    					pbCountdown.setProgress((int)progress);
	            		
	            		// The status-poll countdown is stopped before the timeout reject goes out,
	            		// so a poll cannot run against a booking that is being rejected.
	            		if(handlerCheckJobStatus != null)
	            			handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);

	    				if(handlerJobAction == null)
	    					handlerJobAction = new Handler();
	    				
	            		// Removing before posting keeps a single queued timeout reject even if
	            		// this branch is reached again before it runs.
	            		handlerJobAction.removeCallbacks(rTimeoutRejectJob);
	    				handlerJobAction.post(rTimeoutRejectJob);
    				}
    			}
    			
    			// When the field is already non-null, as it is after a tick that rescheduled, this
    			// call does not start a second countdown chain.
    			updateAvailableJobScreen(currentBooking);
    			layoutNoJob.setVisibility(View.GONE);
    			layoutLowCreditReminder.setVisibility(View.GONE);
    			layoutJob.setVisibility(View.VISIBLE);
    		}
    	}
    };
    
    /**
     * First link of a looping three-image animation. Each image fades in over 2000 ms and, when
     * its fade-in starts, schedules the next image 2000 ms later, so the next begins as this one
     * starts fading out; 03 schedules 01, which closes the loop. The loop ends only when the
     * pending posts are removed from animationHandler.
     */
    public Runnable rAnimationResting01 = new Runnable(){
    	@Override
		public void run() {
    		YoYo.with(Techniques.FadeIn)
    		.duration(2000)
    		.withListener(new Animator.AnimatorListener(){
				@Override
				public void onAnimationCancel(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationStart(Animator animation) {
					ivResting01.setVisibility(View.VISIBLE);
					// Scheduling from onAnimationStart, rather than from the end, keeps the three
					// images staggered by exactly the fade-in duration.
					animationHandler.postDelayed(rAnimationResting02, 2000);
    			}
				@Override
				public void onAnimationEnd(Animator animation) {
					// The fade-out is chained from the end of the fade-in, so each image is
					// visible for about 4000 ms in total before being hidden.
					YoYo.with(Techniques.FadeOut)
					.duration(2000)
					.withListener(new Animator.AnimatorListener(){
						@Override
						public void onAnimationCancel(Animator animation) {}
						@Override
						public void onAnimationRepeat(Animator animation) {}
						@Override
						public void onAnimationStart(Animator animation) {}
						@Override
						public void onAnimationEnd(Animator animation) {
							ivResting01.setVisibility(View.GONE);
						}
    				})
    				.playOn(ivResting01);
				}
    		})
    		.playOn(ivResting01);
    		
		}  
		};
		
		/**
		 * Second link of the resting loop; it shows the second image and schedules the third 2000
		 * ms after its fade-in starts.
		 */
		public Runnable rAnimationResting02 = new Runnable(){
			@Override
			public void run() {
				YoYo.with(Techniques.FadeIn)
				.duration(2000)
				.withListener(new Animator.AnimatorListener(){
					@Override
					public void onAnimationCancel(Animator animation) {}
					@Override
					public void onAnimationRepeat(Animator animation) {}
					@Override
					public void onAnimationStart(Animator animation) {
						ivResting02.setVisibility(View.VISIBLE);
						animationHandler.postDelayed(rAnimationResting03, 2000);
					}
					@Override
					public void onAnimationEnd(Animator animation) {
						YoYo.with(Techniques.FadeOut)
						.duration(2000)
						.withListener(new Animator.AnimatorListener(){
							@Override
							public void onAnimationCancel(Animator animation) {}
							@Override
							public void onAnimationRepeat(Animator animation) {}
							@Override
							public void onAnimationStart(Animator animation) {}
							@Override
							public void onAnimationEnd(Animator animation) {
								ivResting02.setVisibility(View.GONE);
							}
						})
						.playOn(ivResting02);
					}
				})
				.playOn(ivResting02);
			}
		};
		
		/**
		 * Third link of the resting loop; it shows the third image and schedules the first again,
		 * so the cycle repeats every 6000 ms.
		 */
		public Runnable rAnimationResting03 = new Runnable(){
			@Override
			public void run() {
				YoYo.with(Techniques.FadeIn)
				.duration(2000)
				.withListener(new Animator.AnimatorListener(){
					@Override
					public void onAnimationCancel(Animator animation) {}
					@Override
					public void onAnimationRepeat(Animator animation) {}
					@Override
					public void onAnimationStart(Animator animation) {
						ivResting03.setVisibility(View.VISIBLE);
						animationHandler.postDelayed(rAnimationResting01, 2000);
					}
					@Override
					public void onAnimationEnd(Animator animation) {
						YoYo.with(Techniques.FadeOut)
						.duration(2000)
						.withListener(new Animator.AnimatorListener(){
							@Override
							public void onAnimationCancel(Animator animation) {}
							@Override
							public void onAnimationRepeat(Animator animation) {}
							@Override
							public void onAnimationStart(Animator animation) {}
							@Override
							public void onAnimationEnd(Animator animation) {
								ivResting03.setVisibility(View.GONE);
							}
						})
						.playOn(ivResting03);
					}
				})
				.playOn(ivResting03);
			}
		};
		
    /**
     * Confirms the advance booking's job number with the server, reporting the last saved vehicle
     * status. Each location field falls back to 0 when no location is stored. The ETA is always
     * sent as 0, and the reply is handled in callbackJson under ID_API_POST_JOB_CONFIRMED.
     */
    private Runnable rJobConfirmed = new Runnable(){
		@Override
		public void run() {
			float defaultAccuracy = 0.0F;
			Location myCurrentLocation = null;
			
			nameValuePairs.clear();
			myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
			
			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairs.add(new BasicNameValuePair("jobNo", db.getAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			nameValuePairs.add(new BasicNameValuePair("vehicleStatus", appPrefs.getLastVehicleStatus()));
			nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", (myCurrentLocation == null ? 0.0 : myCurrentLocation.getLatitude()))));
    		nameValuePairs.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", (myCurrentLocation != null ? myCurrentLocation.getLongitude() : 0.0))));
    		nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", (myCurrentLocation == null ? 0.0F : myCurrentLocation.getSpeed()))));
    		nameValuePairs.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", (myCurrentLocation == null ? 0.0F : myCurrentLocation.getBearing()))));
			nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", (myCurrentLocation != null ? myCurrentLocation.getAccuracy() : defaultAccuracy))));
			nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
			db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
			int eta = 0;
			nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));
			new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "jobConfirmed", jsonCallback, Constants.ID_API_POST_JOB_CONFIRMED, true, false);
		}				
    };
   
    
	/**
	 * Empty because only driving searches are issued by this fragment.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
		
	}


	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
		
	}


	/**
	 * Converts the route result into a stored ETA and then always posts the accept request, so
	 * accepting never waits on route success. A null result or any error code stores an ETA of 0
	 * and returns early; rAcceptJob then sends the minimum-ETA setting in its place.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		Log.i(TAG,"JobsFragment baidu onGetDrivingRouteResult");
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
			Log.i(TAG,"JobsFragment onGetDrivingRouteResult null");
			 Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			 currentBooking.setETA(0);
			 db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), currentBooking);
			 handlerJobAction.post(rAcceptJob);
			 return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
		    Log.i(TAG,"JobsFragment onGetDrivingRouteResult AMBIGUOUS_ROURE_ADDR");
		    Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			currentBooking.setETA(0);
			db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), currentBooking);
		    handlerJobAction.post(rAcceptJob);
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR){
				Log.i(TAG,"JobsFragment onGetDrivingRouteResult NO_ERROR");
				// Only the first route line is used, and its step durations are summed.
				List<DrivingRouteLine.DrivingStep> steps = result.getRouteLines().get(0).getAllStep();
				int stepNum = steps.size();
				int duration = 0;
				for (int i=0;i<stepNum;i++){
					duration += steps.get(i).getDuration();
				}
				Log.i(TAG,"JobsFragment ETA duration:"+duration);
				Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
				// Integer division by 60 drops the remainder. Steps of 300 and 150 sum to 450 and
				// store an ETA of 7.
				currentBooking.setETA(duration / 60);
				db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), currentBooking);
				handlerJobAction.post(rAcceptJob);
		}
	}


	@Override
	public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
		
	}


	/**
	 * Builds the view and all shared state (route search, database, preferences, handlers, request
	 * lists, callbacks), binds the widgets, and stamps the last-updated time. It then either sends
	 * the pending job confirmation or draws the current state. The handlers and lists must exist
	 * before updateScreen or rJobConfirmed runs, because both can post runnables that use them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.i("yxtb","jobs cj fragment oncreateview");
		super.onCreateView(inflater, container, savedInstanceState);
		mSearch = RoutePlanSearch.newInstance();
	    mSearch.setOnGetRoutePlanResultListener(this);

		// Set hide virtual keyboard
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// The flag is set before updateActionBar because that call receives both the flag and its
		// negation as visibility arguments.
		MainActivity.isShowMenuButton = true;
		Utils.updateActionBar(getActivity(), getString(R.string.title_ready), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
		MainActivity.enableDrawerSwipeable(true);

		View rootView = inflater.inflate(R.layout.fragment_jobs, container, false);
        
		context = getActivity();
		// Preferences survive view recreation, and only a missing instance is replaced.
		if(appPrefs == null)
			appPrefs = new AppPreferences(getActivity());
		
		db = new DatabaseHandler(getActivity());
		
		handlerCheckJobStatus = new Handler();
		
    	nameValuePairs = new ArrayList<NameValuePair>();

		handler = new Handler();
		handlerJobAction = new Handler();
	    nameValuePairsJobAction = new ArrayList<NameValuePair>();
	    
	    popupCallback = this;
		jsonCallback = this;
		
		animHandler = new Handler();
		
		spinClockWise = AnimationUtils.loadAnimation(getActivity(), R.anim.spin_clockwise_02);
		spinClockWise.setRepeatCount(Animation.INFINITE);
		
		// The status-poll counter starts full, so the first poll comes a whole expiry period after
		// a bid.
		checkJobStatusCountdown = appPrefs.getSetting().getBiddingStatusExpiry();
		
		layoutJobs = (RelativeLayout) rootView.findViewById(R.id.layout_jobs);
		
		layoutNoJob = (RelativeLayout) rootView.findViewById(R.id.layout_no_job);
		ivNoJob = (ImageView) rootView.findViewById(R.id.iv_no_job);
		// The no-job icon spins without end, because the animation's repeat count was set to
		// INFINITE just above.
		ivNoJob.startAnimation(spinClockWise);
		
		layoutJob= (RelativeLayout) rootView.findViewById(R.id.layout_job);
		layoutBtnJob = (LinearLayout) rootView.findViewById(R.id.layout_btn_job);
		btnRejectJob = (ImageButton) rootView.findViewById(R.id.btn_reject_job);
		btnRejectJob.setOnClickListener(this);
		btnAcceptJob = (ImageButton) rootView.findViewById(R.id.btn_accept_job);
		btnAcceptJob.setOnClickListener(this);
    	tvWaitingForConfirmation = (TextView) rootView.findViewById(R.id.tv_waiting_for_confirmation);
    	tvWaitingForConfirmation.setTypeface(Utils.getFontDINProMedium(getActivity()));
		pbCountdown = (ProgressBar) rootView.findViewById(R.id.pb_countdown);
    	
		svJobInfo = (ScrollView) rootView.findViewById(R.id.sv_job_info);
		
		layoutTaxiPromoAmount = (RelativeLayout) rootView.findViewById(R.id.layout_taxi_promo_amount);
		tvLabelTaxiPromoAmount = (TextView) rootView.findViewById(R.id.tv_label_taxi_promo_amount);
		tvTaxiPromoAmount = (TextView) rootView.findViewById(R.id.tv_taxi_promo_amount);
		tvLabelTaxiPromoAmount.setTypeface(Utils.getFontDINProMedium(getActivity()));
		tvTaxiPromoAmount.setTypeface(Utils.getFontDINProMedium(getActivity()));
		
		layoutBookingTips = (RelativeLayout) rootView.findViewById(R.id.layout_booking_tips);
		tvLabelBookingTips = (TextView) rootView.findViewById(R.id.tv_label_booking_tips);
		tvBookingTips = (TextView) rootView.findViewById(R.id.tv_booking_tips);
		tvLabelBookingTips.setTypeface(Utils.getFontDINProMedium(getActivity()));
		tvBookingTips.setTypeface(Utils.getFontDINProMedium(getActivity()));
		
		layoutDriverStartMeter = (RelativeLayout) rootView.findViewById(R.id.layout_driver_start_meter);
		tvDriverStartMeter = (TextView) rootView.findViewById(R.id.tv_driver_start_meter);
		tvDriverStartMeter.setTypeface(Utils.getFontDINProMedium(getActivity()));
		
		layoutTaxiBookingFees = (RelativeLayout) rootView.findViewById(R.id.layout_taxi_booking_fees);
		tvLabelBookingFee = (TextView) rootView.findViewById(R.id.tv_label_booking_fee);
		tvLabelBookingFee.setTypeface(Utils.getFontDINProMedium(getActivity()));
		tvBookingFees = (TextView) rootView.findViewById(R.id.tv_booking_fees);
		tvBookingFees.setTypeface(Utils.getFontDINProMedium(getActivity()));
		ivBookingFees = (ImageView) rootView.findViewById(R.id.iv_booking_fees);
		// Hidden by default; updateAvailableJobScreen shows it only for bookings without a car
		// fare.
		layoutTaxiBookingFees.setVisibility(View.GONE);
		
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

		tvNotes = (TextView) rootView.findViewById(R.id.tv_notes);
		tvNotes.setTypeface(Utils.getFontDINProRegular(getActivity()));
		ivICNotes = (ImageView) rootView.findViewById(R.id.iv_ic_notes);
		
		// These two views are looked up again and given the regular font, which replaces the
		// medium font set on them earlier in this method.
		tvDriverStartMeter = (TextView) rootView.findViewById(R.id.tv_driver_start_meter);
		tvDriverStartMeter.setTypeface(Utils.getFontDINProRegular(getActivity()));
		
		tvBookingTips = (TextView) rootView.findViewById(R.id.tv_booking_tips);
		tvBookingTips.setTypeface(Utils.getFontDINProRegular(getActivity()));
		
		tvDistancePickup = (TextView) rootView.findViewById(R.id.tv_cj_distance);
		tvDistancePickup.setTypeface(Utils.getFontDINProRegular(getActivity()));
		
		layoutResting = (RelativeLayout) rootView.findViewById(R.id.layout_resting);
		tvTitleResting = (TextView) rootView.findViewById(R.id.tv_title_resting);
		tvTitleResting.setTypeface(Utils.getFontDINProLight(getActivity()));
		ivResting01 = (ImageView) rootView.findViewById(R.id.iv_resting_01);
		ivResting02 = (ImageView) rootView.findViewById(R.id.iv_resting_02);
		ivResting03 = (ImageView) rootView.findViewById(R.id.iv_resting_03);
		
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
		
		vDividerNotes1 = (View) rootView.findViewById(R.id.iv_divider_notes_01);
		vDividerNotes2 = (View) rootView.findViewById(R.id.iv_divider_notes_02);
		vDividerNotes3 = (View) rootView.findViewById(R.id.iv_divider_notes_03);
		
		// A new spring is made for each view, while the field stays static. The scaling listener
		// is attached to it in onResume and removed in onDestroyView.
		lastUpdatedTimestampScaleSpring = lastUpdatedTimestampSpringSystem.createSpring();
		// Needs context, tvLastUpdatedTimestamp, animHandler and the spring, all of which are set
		// above.
		animateLastUpdatedTimestamp();
		
		// When MainActivity flags a pending confirmation, the confirmation request is sent and the
		// flag is cleared. Drawing is left to the reply branch in callbackJson, which always calls
		// updateScreen.
		if(MainActivity.callAJConfirmationAPI){
			handler.post(rJobConfirmed);
			MainActivity.callAJConfirmationAPI = false;
		} else {
			updateScreen();
		}
		
		return rootView;
	}

	/**
	 * Stops everything this fragment scheduled, so no runnable touches the old views afterwards:
	 * the spring listener, the resting loop, both countdowns, the wake lock, and any pending route
	 * search.
	 */
	@Override
	public void onDestroyView (){
		super.onDestroyView();
		
		lastUpdatedTimestampScaleSpring.removeListener(lastUpdatedTimestampSpringListener);
		
		if(animationHandler != null){
			animationHandler.removeCallbacks(rAnimationResting01);
			animationHandler.removeCallbacks(rAnimationResting02);
			animationHandler.removeCallbacks(rAnimationResting03);
			
			// Nulling it makes updateScreen create a new handler for the resting animation next
			// time.
			animationHandler = null;
		}
		
		if(handlerTimeoutRejectJobCountdown != null){
			handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
			handlerTimeoutRejectJobCountdown = null;
		}

		if(handlerCheckJobStatus != null){
			handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
			handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);
		}

		// onResume creates and acquires a new lock into wl on every call, and onPause releases
		// it. A lock still held in wl is released here.
		if(wl != null && wl.isHeld())
			wl.release();
		
		// The pending ETA search is removed before the search object is destroyed, because that
		// runnable calls it.
		if(mSearch != null){
			if(handlerJobAction != null)
				handlerJobAction.removeCallbacks(rGetETA);
			mSearch.destroy();
		}
	}
	
	/**
	 * Holds a dim-screen wake lock while the screen is in the foreground, refreshes the
	 * options-menu flags, and re-attaches the timestamp spring listener.
	 */
	@Override
	public void onResume(){
		Log.i("yxtb","jobsfrag on resume");
		super.onResume();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "CDGDriver-TAG");
	    wl.acquire();
	      
		// The rest action is offered only while the driver is not out of credit.
		Constants.isShowActionRest = !(appPrefs.getDriverInfo().getIsOutOfCredit());
		Constants.isShowActionLogout = true;
		((Activity)context).invalidateOptionsMenu();
		
		// Clearing the field lets the next updateAvailableJobScreen start a new countdown. A tick
		// already queued on the previous handler is not removed here.
		handlerTimeoutRejectJobCountdown = null;
		lastUpdatedTimestampScaleSpring.addListener(lastUpdatedTimestampSpringListener);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		if(wl != null && wl.isHeld())
			wl.release();
	}
	
	/**
	 * Handles the four clickable views. Top-up opens a call dialog once; reject sends the reject
	 * request; accept starts the ETA search, which leads to the accept request; vehicle info opens
	 * vehicle selection. Reject and accept both silence speech and stop the auto-reject countdown
	 * first, so a late tick cannot send a timeout reject.
	 */
	@Override
	public void onClick(View v) {
		TTS tts = null;
		Booking currentBooking;
		Bundle bundle;
		
		if(v == btnTopUpCredits){
			// A new dialog is created only when none is showing, so repeated taps do not stack
			// dialogs.
			if(dialogTopUp == null || !dialogTopUp.isShowing()){
				dialogTopUp = new DialogTwoButtons(
						getActivity(), 
						getString(R.string.dialog_title_alert), 
						getString(R.string.alert_message_top_up_credits), 
						getString(R.string.btn_cancel),
						getString(R.string.btn_call),
						Constants.POPUP_ACTION_CALL_TO_TOP_UP, 
						popupCallback);
				dialogTopUp.show();
			}
		} else if(v == btnRejectJob){
			tts = TTS.getInstance(context);
			if(tts != null)
				TTS.stop();
			if(handlerTimeoutRejectJobCountdown != null)
				handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);

			handlerJobAction.post(rRejectJob);
		} else if(v == btnAcceptJob){
			Log.i("yxtb","cj accept click");
			tts = TTS.getInstance(context);
			if(tts != null)
				TTS.stop();
			if(handlerTimeoutRejectJobCountdown != null)
				handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
			currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			// With no current booking, nothing is sent. Otherwise the accept request goes out only
			// after the route result arrives.
			if(currentBooking != null)
				handlerJobAction.post(rGetETA);
		} else if(v == layoutVehicleInfo){
			bundle = new Bundle();
			MainActivity.switchFragment(getString(R.string.fragment_vehicle_selection), bundle, true);
		}

	}

	/**
	 * Only the right button of the top-up dialog acts: it opens the dialer with the number from
	 * resources. The other process IDs are received and ignored.
	 */
	@Override
	public void callBackPopup(Object data, int processID, int index) {
		if(processID == Constants.POPUP_SESSION_INVALID || processID == Constants.POPUP_FORCE_LOGOUT){
			// Logout is already triggered where these dialogs are shown
		} else if(processID == Constants.POPUP_ACTION_CALL_TO_TOP_UP){
			if(index == Constants.DIALOG_BUTTON_RIGHT){
				Intent intent = new Intent(Intent.ACTION_DIAL);
		        intent.setData(Uri.parse("tel:"+getString(R.string.top_up_credits_contact_number)));
		        startActivity(intent);
			}
		} else if(processID == Constants.POPUP_API_CALL_SUCCEED){
			
		} else if(processID == Constants.POPUP_API_CALL_FAILED){
			
		}
	}

	/**
	 * Routes each server reply by process ID. Replies are parsed the same way in each branch: a
	 * missing key or the literal text "null" gives the default, which is errorCode 0, status false
	 * and message "". errorCode -1 logs out at once, while 1 and 2 show an error dialog and then
	 * log out. The branches differ in what status true or false does.
	 */
	@Override
	public void callbackJson(String result, int processID, int index) {
		JSONObject jsonObj;
		Booking currentBooking;
		Bundle bundle;

		if(processID == Constants.ID_API_POST_JOB_CONFIRMED){
			if(result != null && !result.equalsIgnoreCase("")){
				boolean confirmed = false;
				try {
					jsonObj = new JSONObject(result);

					// For {"errorCode":"null","status":true} the errorCode is 0 and the status is
					// true, so the success path is taken.
					int errorCode = jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null") ? jsonObj.getInt("errorCode") : 0;
					boolean status = jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null") ? jsonObj.getBoolean("status") : false;
					String message = jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null") ? jsonObj.getString("message") : "";
					
					if(errorCode == -1){
						MainActivity.invalidSessionLogout();
			        } else if(errorCode == 1){
						if(dialogError == null || !dialogError.isShowing()){
			    			dialogError = new DialogOK(
			    				getActivity(), 
			    				getString(R.string.dialog_title_error), 
			    				message, 
			    				getString(R.string.btn_ok),
			    				Constants.POPUP_SESSION_INVALID, 
			    				popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
			        } else if(errorCode == 2){
			        	if(dialogError == null || !dialogError.isShowing()){
			    			dialogError = new DialogOK(
			    				getActivity(), 
			    				getString(R.string.dialog_title_error), 
			    				message, 
			    				getString(R.string.btn_ok),
			    				Constants.POPUP_FORCE_LOGOUT, 
			    				popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
			        } else if(!status) {
						if(dialogError == null || !dialogError.isShowing()){
			    			dialogError = new DialogOK(
			    				getActivity(), 
			    				getString(R.string.dialog_title_error), 
			    				message, 
			    				getString(R.string.btn_ok),
			    				Constants.POPUP_API_CALL_FAILED, 
			    				popupCallback);
							dialogError.show();
						}
					} else {
						// Set only when no error code matched and the status is true. The finally
						// block uses it to decide whether to speak and show the confirmation.
						confirmed = true;
					}
				} catch (JSONException e) {
					if(Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "JSONException: "+e.toString());
				} catch (Exception e) {
					if(Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
				} finally {
					// Runs even on error codes and parse failures. Advance bookings are cleared
					// and the screen is refreshed; the confirmation text is spoken and shown only
					// when the server confirmed the job.
					db.deleteAllAdvanceBooking();
					
					if(confirmed && (dialogAJConfirm == null || !dialogAJConfirm.isShowing())){
						String confirmMessage = "抢单成功";
						TTS.getInstance(context);
						TTS.speak(confirmMessage);
						dialogAJConfirm = new DialogOK(
								context, 
								"", 
								confirmMessage, 
								getString(R.string.btn_ok),
								Constants.POPUP_AJ_JOB_CONFIRMED, 
								popupCallback);
						dialogAJConfirm.show();
					}
					
					// Created on first use. The dismissal is scheduled for every reply, and it
					// checks that the dialog is still showing before dismissing it.
					if(dialogAjJobConfirm == null)
						dialogAjJobConfirm = new Handler();
					dialogAjJobConfirm.postDelayed(
							new Runnable(){
								@Override
								public void run() {
									if(dialogAJConfirm != null && dialogAJConfirm.isShowing())
										dialogAJConfirm.dismiss();
								}								
							}, 
							60000);
					
					updateScreen();
				}
			} else {
				// An empty reply still clears the advance bookings and redraws, just as the
				// finally block does.
				db.deleteAllAdvanceBooking();
				
				updateScreen();
			}
		} else if(processID == Constants.ID_API_POST_CHECK_JOB_STATUS){
			// Only replies to the status poll can restart the countdown, and only when they are
			// empty or fail to parse, and only while a view exists.
			if(result != null && !result.equalsIgnoreCase("")){
				try {
					jsonObj = new JSONObject(result);

					int errorCode = jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null") ? jsonObj.getInt("errorCode") : 0;
					boolean status = jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null") ? jsonObj.getBoolean("status") : false;
					String message = jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null") ? jsonObj.getString("message") : "";
					boolean jobAssigned;
					
					if(errorCode == -1){
						MainActivity.invalidSessionLogout();
			        } else if(errorCode == 1){
						if(dialogError == null || !dialogError.isShowing()){
			    			dialogError = new DialogOK(
			    				getActivity(), 
			    				getString(R.string.dialog_title_error), 
			    				message, 
			    				getString(R.string.btn_ok),
			    				Constants.POPUP_SESSION_INVALID, 
			    				popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
			        } else if(errorCode == 2){
			        	if(dialogError == null || !dialogError.isShowing()){
			    			dialogError = new DialogOK(
			    				getActivity(), 
			    				getString(R.string.dialog_title_error), 
			    				message, 
			    				getString(R.string.btn_ok),
			    				Constants.POPUP_FORCE_LOGOUT, 
			    				popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if(status) {
						// A missing or "null" jobAssigned counts as false, which takes the
						// not-assigned path and clears the booking.
						jobAssigned = jsonObj.has("jobAssigned") && !jsonObj.getString("jobAssigned").equalsIgnoreCase("null") ? jsonObj.getBoolean("jobAssigned") : false;
						
						if(jobAssigned){
							// Every booking field is overwritten from the reply. Numbers missing
							// or "null" become 0, and strings become "".
							currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
							
							currentBooking.setPickupLocation(jsonObj.has("pickupLoc") && !jsonObj.getString("pickupLoc").equalsIgnoreCase("null") ? jsonObj.getString("pickupLoc") : "");
							currentBooking.setPickupLat(jsonObj.has("pickupLat") && !jsonObj.getString("pickupLat").equalsIgnoreCase("null") ? jsonObj.getDouble("pickupLat") : 0);
							currentBooking.setPickupLon(jsonObj.has("pickupLng") && !jsonObj.getString("pickupLng").equalsIgnoreCase("null") ? jsonObj.getDouble("pickupLng") : 0);
							currentBooking.setPickupPoint(jsonObj.has("pickupPt") && !jsonObj.getString("pickupPt").equalsIgnoreCase("null") ? jsonObj.getString("pickupPt") : "");
							currentBooking.setDest(jsonObj.has("dest") && !jsonObj.getString("dest").equalsIgnoreCase("null") ? jsonObj.getString("dest") : "");
							currentBooking.setDestLat(jsonObj.has("destLat") && !jsonObj.getString("destLat").equalsIgnoreCase("null") ? jsonObj.getDouble("destLat") : 0);
							currentBooking.setDestLon(jsonObj.has("destLng") && !jsonObj.getString("destLng").equalsIgnoreCase("null") ? jsonObj.getDouble("destLng") : 0);
							currentBooking.setDriverNotes(jsonObj.has("driverNotes") && !jsonObj.getString("driverNotes").equalsIgnoreCase("null") ? jsonObj.getString("driverNotes") : "");
							currentBooking.setPaxName(jsonObj.has("paxName") && !jsonObj.getString("paxName").equalsIgnoreCase("null") ? jsonObj.getString("paxName") : "");
							currentBooking.setPaxContact(jsonObj.has("paxContact") && !jsonObj.getString("paxContact").equalsIgnoreCase("null") ? jsonObj.getString("paxContact") : "");
							currentBooking.setBookingTime(jsonObj.has("bookingTime") && !jsonObj.getString("bookingTime").equalsIgnoreCase("null") ? jsonObj.getString("bookingTime") : "");
							// The received time is reset to now, not taken from the reply.
							currentBooking.setBookingReceivedTime(Utils.getTimeStamp());
							currentBooking.setConfirmationTime(jsonObj.has("confirmationTime") && !jsonObj.getString("confirmationTime").equalsIgnoreCase("null") ? jsonObj.getString("confirmationTime") : "");
							currentBooking.setBookingFee(jsonObj.has("bookingFee") && !jsonObj.getString("bookingFee").equalsIgnoreCase("null") ? jsonObj.getDouble("bookingFee") : 0);
							currentBooking.setEstimatedFare(jsonObj.has("estimatedFare") && !jsonObj.getString("estimatedFare").equalsIgnoreCase("null") ? jsonObj.getDouble("estimatedFare") : 0);
							currentBooking.setETA(jsonObj.has("eta") && !jsonObj.getString("eta").equalsIgnoreCase("null") ? jsonObj.getInt("eta") : 0);
							currentBooking.setVehicleId(jsonObj.has("vehicleID") && !jsonObj.getString("vehicleID").equalsIgnoreCase("null") ? jsonObj.getString("vehicleID") : "");
							currentBooking.setVehicleType(jsonObj.has("vehicleType") && !jsonObj.getString("vehicleType").equalsIgnoreCase("null") ? jsonObj.getString("vehicleType") : "");
							currentBooking.setCompanyName(jsonObj.has("company") && !jsonObj.getString("company").equalsIgnoreCase("null") ? jsonObj.getString("company") : "");
							currentBooking.setPromoCode(jsonObj.has("promoCode") && !jsonObj.getString("promoCode").equalsIgnoreCase("null") ? jsonObj.getString("promoCode") : "");
							currentBooking.setPromoAmount(jsonObj.has("promoAmt") && !jsonObj.getString("promoAmt").equalsIgnoreCase("null") ? jsonObj.getDouble("promoAmt") : 0);
							currentBooking.setPaymentMode(jsonObj.has("paymentMode") && !jsonObj.getString("paymentMode").equalsIgnoreCase("null") ? jsonObj.getString("paymentMode") : "");
							currentBooking.setCarFare(jsonObj.has("carFare") && !jsonObj.getString("carFare").equalsIgnoreCase("null") ? jsonObj.getDouble("carFare") : 0);
							
							// Status 2 marks the booking as no longer pending, so
							// updateAvailableJobScreen would also send the screen to job progress.
							currentBooking.setStatus(2);
							db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), currentBooking);

							MainActivity.callConfirmationAPI = true;
							
							if(handlerTimeoutRejectJobCountdown != null)
								handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
							
							if(handlerCheckJobStatus != null){
								handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);
								handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
							}
							
							if(MainActivity.fm != null){
								bundle = new Bundle();
								MainActivity.switchFragment(getString(R.string.fragment_job_progress_01), bundle, false);
							}
						} else {
							// The job went to someone else: the booking and its notifications are
							// deleted, and the vehicle status is set back to READY.
							db.deleteAllCurrentBooking();
							db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
							
							appPrefs.setLastVehicleStatus("READY");

							// The fragment is detached and re-attached only when the app is in the
							// foreground and this tagged fragment is visible. Re-attaching
							// rebuilds its view through onCreateView, which redraws the no-job
							// state.
							if(Utils.isAppOnForeground(getActivity()) && MainActivity.fm != null && (MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null) && MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()){
								FragmentTransaction ft = MainActivity.fm.beginTransaction();
								ft.detach(MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
								ft.attach(MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
								ft.commit();
							}
						}
						
						// Both countdowns are cancelled again for both outcomes, so neither
						// survives a true status.
						if(handlerTimeoutRejectJobCountdown != null)
							handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
						
						if(handlerCheckJobStatus != null){
							handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);
							handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
						}	
					} else {
						// A false status clears the booking and reloads like a lost job, but it
						// leaves the stored vehicle status unchanged.
						db.deleteAllCurrentBooking();
						db.deleteAllNotifications(appPrefs.getDriverInfo().getId());

						if(Utils.isAppOnForeground(getActivity()) && MainActivity.fm != null && (MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null) && MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()){
							FragmentTransaction ft = MainActivity.fm.beginTransaction();
							ft.detach(MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
							ft.attach(MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
							ft.commit();
						}
					}
				} catch (JSONException e) {
					if(Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "JSONException: "+e.toString());
					// After a parse failure, the countdown is restarted at once. Its counter was
					// refilled when the poll fired, so the next poll comes a full expiry period
					// later.
					if(getView() != null)
						handlerCheckJobStatus.post(rCheckJobStatusCountdown);
				} catch (Exception e) {
					if(Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
					if(getView() != null)
						handlerCheckJobStatus.post(rCheckJobStatusCountdown);
				}
			} else if(getView() != null){
				handlerCheckJobStatus.post(rCheckJobStatusCountdown);
			}
		} else if (processID == Constants.ID_API_GET_ETA){
			JSONObject jsonObjData;
			JSONArray jsonArrayData;
			JSONArray jsonArrayElements;
			if(result != null && !result.equalsIgnoreCase("")){
				try {
					jsonObj = new JSONObject(result);
					// getString returns an array's JSON text, so the "[" prefix check confirms a
					// real array before getJSONArray is called.
					if(jsonObj.has("rows") && jsonObj.getString("rows").startsWith("[")){
						jsonArrayData = jsonObj.getJSONArray("rows");
						for(int i = 0; i < jsonArrayData.length(); i++) {
							jsonObjData = jsonArrayData.getJSONObject(i);
							if(jsonObjData.has("elements") && jsonObjData.getString("elements").startsWith("[")){
								jsonArrayElements = jsonObjData.getJSONArray("elements");
								for(int j = 0; j < jsonArrayElements.length(); j++) {
									jsonObjData = jsonArrayElements.getJSONObject(j);
									if(jsonObjData.has("duration") && jsonObjData.getString("duration").startsWith("{")){
										jsonObjData = jsonObjData.getJSONObject("duration");
										int eta = jsonObjData.has("value")?jsonObjData.getInt("value")/60:0;
										currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
										currentBooking.setETA(eta);
										db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), currentBooking);
										handlerJobAction.post(rAcceptJob);
									}
								}
							}
						}
					}
					
				}catch (JSONException e) {
					if(Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "JSONException: "+e.toString());
				} catch (Exception e) {
					if(Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
				}
			}
			
		} else if (processID == Constants.ID_API_POST_ACCEPT_JOB){
			// An empty reply does nothing, which leaves the accept buttons showing and the
			// auto-reject countdown stopped.
			if(result != null && !result.equalsIgnoreCase("")){
				try {
					jsonObj = new JSONObject(result);

					int errorCode = jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null") ? jsonObj.getInt("errorCode") : 0;
					boolean status = jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null") ? jsonObj.getBoolean("status") : false;
					String message = jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null") ? jsonObj.getString("message") : "";
					
					if(errorCode == -1){
						MainActivity.invalidSessionLogout();
			        } else if(errorCode == 1){
						if(dialogError == null || !dialogError.isShowing()){
			    			dialogError = new DialogOK(
			    				getActivity(), 
			    				getString(R.string.dialog_title_error), 
			    				message, 
			    				getString(R.string.btn_ok),
			    				Constants.POPUP_SESSION_INVALID, 
			    				popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
			        } else if(errorCode == 2){
			        	if(dialogError == null || !dialogError.isShowing()){
			    			dialogError = new DialogOK(
			    				getActivity(), 
			    				getString(R.string.dialog_title_error), 
			    				message, 
			    				getString(R.string.btn_ok),
			    				Constants.POPUP_FORCE_LOGOUT, 
			    				popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
			        } else if(status) {
						// The buttons are swapped for the waiting text right away, without waiting
						// for a full redraw.
						tvWaitingForConfirmation.setVisibility(View.VISIBLE);
						layoutBtnJob.setVisibility(View.GONE);
						tvWaitingForConfirmation.invalidate();
						
						String jobNo = db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId());
						// Marking the booking as bidded makes later redraws in
						// updateAvailableJobScreen show the waiting state and drive the
						// status-poll countdown instead of the auto-reject one.
						db.updateCurrentBookingBidStatus(appPrefs.getDriverInfo().getId(), jobNo, true);
						
						if(handlerTimeoutRejectJobCountdown != null)
							handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
						
						// Posted with no delay, so the first tick decrements the counter and draws
						// progress at once.
						handlerCheckJobStatus.post(rCheckJobStatusCountdown);
					} else if(dialogError == null || !dialogError.isShowing()){
		    			dialogError = new DialogOK(
		    				getActivity(), 
		    				getString(R.string.dialog_title_error), 
		    				message, 
		    				getString(R.string.btn_ok),
		    				Constants.POPUP_API_CALL_FAILED, 
		    				popupCallback);
						dialogError.show();
					}
				} catch (JSONException e) {
					if(Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "JSONException: "+e.toString());
				} catch (Exception e) {
					if(Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
				}
			}
		} else if(processID == Constants.ID_API_POST_DRIVER_REJECT){
			if(result != null && !result.equalsIgnoreCase("")){
				try {
					jsonObj = new JSONObject(result);

					int errorCode = jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null") ? jsonObj.getInt("errorCode") : 0;
					boolean status = jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null") ? jsonObj.getBoolean("status") : false;
					String message = jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null") ? jsonObj.getString("message") : "";
					
					if(errorCode == -1){
						MainActivity.invalidSessionLogout();
			        } else if(errorCode == 1){
						if(dialogError == null || !dialogError.isShowing()){
			    			dialogError = new DialogOK(
			    				getActivity(), 
			    				getString(R.string.dialog_title_error), 
			    				message, 
			    				getString(R.string.btn_ok),
			    				Constants.POPUP_SESSION_INVALID, 
			    				popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
			        } else if(errorCode == 2){
			        	if(dialogError == null || !dialogError.isShowing()){
			    			dialogError = new DialogOK(
			    				getActivity(), 
			    				getString(R.string.dialog_title_error), 
			    				message, 
			    				getString(R.string.btn_ok),
			    				Constants.POPUP_FORCE_LOGOUT, 
			    				popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
			        } else if(status) {
						// A successful reject deletes the booking and notifications and reloads
						// the fragment to show the no-job state.
						db.deleteAllCurrentBooking();
						db.deleteAllNotifications(appPrefs.getDriverInfo().getId());

						if(Utils.isAppOnForeground(getActivity()) && MainActivity.fm != null && (MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null) && MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()){
							FragmentTransaction ft = MainActivity.fm.beginTransaction();
							ft.detach(MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
							ft.attach(MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
							ft.commit();
						}
					} else if(dialogError == null || !dialogError.isShowing()){
		    			dialogError = new DialogOK(
		    				getActivity(), 
		    				getString(R.string.dialog_title_error), 
		    				message, 
		    				getString(R.string.btn_ok),
		    				Constants.POPUP_API_CALL_FAILED, 
		    				popupCallback);
						dialogError.show();
					}
				} catch (JSONException e) {
					if(Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "JSONException: "+e.toString());
				} catch (Exception e) {
					if(Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
				}
			}
		} else if(processID == Constants.ID_API_POST_TIMEOUT_REJECT){
			// The finally block deletes the booking and reloads on every path, including error
			// codes and parse failures, so a timed-out booking never stays on screen.
			if(result != null && !result.equalsIgnoreCase("")){
				try {
					jsonObj = new JSONObject(result);

					int errorCode = jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null") ? jsonObj.getInt("errorCode") : 0;
					boolean status = jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null") ? jsonObj.getBoolean("status") : false;
					String message = jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null") ? jsonObj.getString("message") : "";
					
					if(errorCode == -1){
						MainActivity.invalidSessionLogout();
			        } else if(errorCode == 1){
						if(dialogError == null || !dialogError.isShowing()){
			    			dialogError = new DialogOK(
			    				getActivity(), 
			    				getString(R.string.dialog_title_error), 
			    				message, 
			    				getString(R.string.btn_ok),
			    				Constants.POPUP_SESSION_INVALID, 
			    				popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
			        } else if(errorCode == 2){
			        	if(dialogError == null || !dialogError.isShowing()){
			    			dialogError = new DialogOK(
			    				getActivity(), 
			    				getString(R.string.dialog_title_error), 
			    				message, 
			    				getString(R.string.btn_ok),
			    				Constants.POPUP_FORCE_LOGOUT, 
			    				popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
			        } else if(!status) {
						if(dialogError == null || !dialogError.isShowing()){
			    			dialogError = new DialogOK(
			    				getActivity(), 
			    				getString(R.string.dialog_title_error), 
			    				message, 
			    				getString(R.string.btn_ok),
			    				Constants.POPUP_API_CALL_FAILED, 
			    				popupCallback);
							dialogError.show();
						}
					}
				} catch (JSONException e) {
					if(Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "JSONException: "+e.toString());
				} catch (Exception e) {
					if(Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "Exception: "+e.toString());
				} finally {
					db.deleteAllCurrentBooking();
					db.deleteAllNotifications(appPrefs.getDriverInfo().getId());

					if(Utils.isAppOnForeground(getActivity()) && MainActivity.fm != null && (MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null) && MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()){
						FragmentTransaction ft = MainActivity.fm.beginTransaction();
						ft.detach(MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
						ft.attach(MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
						ft.commit();
					}
				}
			} else {
				db.deleteAllCurrentBooking();
				db.deleteAllNotifications(appPrefs.getDriverInfo().getId());

				if(Utils.isAppOnForeground(getActivity()) && MainActivity.fm != null && (MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null) && MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()){
					FragmentTransaction ft = MainActivity.fm.beginTransaction();
					ft.detach(MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
					ft.attach(MainActivity.fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
					ft.commit();
				}
			}
		}
	}

	/**
	 * Shows the failure message in a single error dialog; when one is already showing, nothing new
	 * is shown.
	 */
	@Override
	public void jsonError(String msg, int processID) {
		if(Constants.DEBUG_MODE)
			Log.i("CDGDriver-TAG", "jsonError: "+msg);
		
		if(dialogError == null || !dialogError.isShowing()){
			dialogError = new DialogOK(
    			getActivity(), 
    			getString(R.string.dialog_title_error), 
    			msg, 
    			getString(R.string.btn_ok),
    			Constants.POPUP_API_CALL_FAILED, 
    			popupCallback);
			dialogError.show();
		}
	}

	/**
	 * Draws one state, checked in priority order: out of credit, resting, ready with no booking,
	 * ready with a booking. Each state sets its own layouts' visibility, the action-bar title and
	 * the menu flags. The booking state hands off to updateAvailableJobScreen, which may start
	 * countdowns or switch screens.
	 */
	private void updateScreen(){
		if(appPrefs == null)
			appPrefs = new AppPreferences(context);
		
		Booking currentBooking;
		
        // Requires a selected vehicle row for the driver; its id, company and type fill the
        // vehicle panel.
        tvVehicleNo.setText(db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId());
        tvVehicleType.setText(db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getCompany() + " "+db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getType());
        
		if(appPrefs.getDriverInfo().getIsOutOfCredit()){
			layoutNoCredit.setVisibility(View.VISIBLE);
			layoutResting.setVisibility(View.GONE);
			layoutNoJob.setVisibility(View.GONE);
			layoutJob.setVisibility(View.GONE);
			layoutLastUpdatedTimestamp.setVisibility(View.GONE);
			layoutLowCreditReminder.setVisibility(View.GONE);

			// Running out of credit also forces the resting flag on, so the driver stays in the
			// resting state after credit returns until that flag is cleared.
			appPrefs.setIsResting(true);
			Constants.isShowActionRest = !(appPrefs.getDriverInfo().getIsOutOfCredit());
			Constants.isShowActionLogout = true;
			((Activity)context).invalidateOptionsMenu();
			
			Utils.updateActionBar(context, context.getString(R.string.title_busy), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
			
			MainActivity.updateDriverStatus();
		} else if(appPrefs.getIsResting()){

			// While resting, the pending auto-reject tick and any queued status poll are removed.
			if(handlerTimeoutRejectJobCountdown != null)
				handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);

			if(handlerCheckJobStatus != null)
				handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
			
			layoutNoCredit.setVisibility(View.GONE);
			layoutResting.setVisibility(View.VISIBLE);
			layoutNoJob.setVisibility(View.GONE);
			layoutJob.setVisibility(View.GONE);
			layoutLastUpdatedTimestamp.setVisibility(View.GONE);
			layoutLowCreditReminder.setVisibility(View.GONE);
			
			// The images are hidden before the loop restarts, so it always begins with all three
			// faded out.
			ivResting01.setVisibility(View.GONE);
			ivResting02.setVisibility(View.GONE);
			ivResting03.setVisibility(View.GONE);

			// A handler kept from earlier is reused after its pending links are removed, so two
			// loops never run at once.
			if(animationHandler == null){
				animationHandler = new Handler();
			} else {
				animationHandler.removeCallbacks(rAnimationResting01);
				animationHandler.removeCallbacks(rAnimationResting02);
				animationHandler.removeCallbacks(rAnimationResting03);
			}
			
			animationHandler.post(rAnimationResting01);
			Constants.isShowActionRest = !(appPrefs.getDriverInfo().getIsOutOfCredit());
			Constants.isShowActionLogout = true;
			((Activity)context).invalidateOptionsMenu();
			
			MainActivity.isShowMenuButton = true;
			Utils.updateActionBar(context, context.getString(R.string.title_busy), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
		} else {

			// Leaving the resting state stops the loop and drops the handler.
			if(animationHandler != null){
				animationHandler.removeCallbacks(rAnimationResting01);
				animationHandler.removeCallbacks(rAnimationResting02);
				animationHandler.removeCallbacks(rAnimationResting03);
				
				animationHandler = null;
			}
			
			layoutLastUpdatedTimestamp.setVisibility(View.VISIBLE);
			layoutNoCredit.setVisibility(View.GONE);
			layoutResting.setVisibility(View.GONE);

			currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			
			if(currentBooking == null){
				layoutNoJob.setVisibility(View.VISIBLE);
				
				if(appPrefs.getDriverInfo().getCreditAmount() < 20 && !appPrefs.getDriverInfo().getLowCreditMessage().equalsIgnoreCase("")){
					layoutLowCreditReminder.setVisibility(View.VISIBLE);
					tvLowCreditReminder.setText(appPrefs.getDriverInfo().getLowCreditMessage());
				} else {
					layoutLowCreditReminder.setVisibility(View.GONE);
				}
				
				layoutJob.setVisibility(View.GONE);
				// Cleared so that the next booking starts a fresh auto-reject countdown.
				handlerTimeoutRejectJobCountdown = null;
				Constants.isShowActionRest = !(appPrefs.getDriverInfo().getIsOutOfCredit());
				Constants.isShowActionLogout = true;
				((Activity)context).invalidateOptionsMenu();
				
				MainActivity.isShowMenuButton = true;
				Utils.updateActionBar(context, context.getString(R.string.title_ready), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
				
			} else {
				Log.i("yxtb","jobsfrag updatescreen currentBooking not null");
				updateAvailableJobScreen(currentBooking);
				layoutNoJob.setVisibility(View.GONE);
				layoutLowCreditReminder.setVisibility(View.GONE);
				layoutJob.setVisibility(View.VISIBLE);
			}
		}		
	}

	/**
	 * Fills the booking card from the given booking and then chooses what to run by status and bid
	 * flag. A pending booking that is not yet bidded shows the buttons and starts the auto-reject
	 * countdown. A pending bidded booking shows the waiting text and schedules a status-poll tick.
	 * Any other status stops both countdowns and switches to the job-progress screen.
	 */
	private void updateAvailableJobScreen(Booking currentBooking){
		// The booking fee is shown only when there is no car fare; a fare of 0 with a fee of 3.5
		// shows ¥3.50 with two decimals.
		if(currentBooking.getCarFare() <= 0){
			layoutTaxiBookingFees.setVisibility(View.VISIBLE);
			tvBookingFees.setText("¥"+String.format("%.2f", currentBooking.getBookingFee()));
		} else {
			layoutTaxiBookingFees.setVisibility(View.GONE);
		}
			tvAddressPointA.setText(currentBooking.getPickupLocation());
			
			// The pickup point and its arrow appear only when the point is non-null and non-empty.
			if(currentBooking.getPickupPoint() != null && !currentBooking.getPickupPoint().equalsIgnoreCase("")){
				tvPickupPoint.setVisibility(View.VISIBLE);
				ivAddressPointArrow.setVisibility(View.VISIBLE);
				tvPickupPoint.setText(currentBooking.getPickupPoint());
			} else {
				tvPickupPoint.setVisibility(View.GONE);
				ivAddressPointArrow.setVisibility(View.GONE);
			}
			
			tvAddressPointB.setText(currentBooking.getDest());
			
			// The notes text, icon and three dividers are shown or hidden together.
			if(currentBooking.getDriverNotes() != null && !currentBooking.getDriverNotes().equalsIgnoreCase("")){
				tvNotes.setVisibility(View.VISIBLE);
				ivICNotes.setVisibility(View.VISIBLE);
				tvNotes.setText(currentBooking.getDriverNotes());
				vDividerNotes1.setVisibility(View.VISIBLE);
				vDividerNotes2.setVisibility(View.VISIBLE);
				vDividerNotes3.setVisibility(View.VISIBLE);
			} else {
				tvNotes.setVisibility(View.GONE);
				ivICNotes.setVisibility(View.GONE);
				vDividerNotes1.setVisibility(View.GONE);
				vDividerNotes2.setVisibility(View.GONE);
				vDividerNotes3.setVisibility(View.GONE);
			}
			
			if(currentBooking.isDriverStartMeter()){
				layoutDriverStartMeter.setVisibility(View.VISIBLE);
			} else {
				layoutDriverStartMeter.setVisibility(View.GONE);
			}
			
			if(currentBooking.isBookingTips()){
				layoutBookingTips.setVisibility(View.VISIBLE);
				// The tip value is appended as given, with no formatting.
				tvBookingTips.setText("¥"+currentBooking.getBookingTipsVal());
			} else {
				layoutBookingTips.setVisibility(View.GONE);
			}
			
			tvDistancePickup.setText("距离"+currentBooking.getDistancePickup()+"公里");
			
			if(currentBooking.getPromoAmount() > 0){
				layoutTaxiPromoAmount.setVisibility(View.VISIBLE);
				// String.valueOf keeps one decimal digit for whole amounts, so 5.0 shows as ¥5.0.
				tvTaxiPromoAmount.setText("¥"+String.valueOf(currentBooking.getPromoAmount()));
			} else {
				layoutTaxiPromoAmount.setVisibility(View.GONE);
			}

			if(Constants.DEBUG_MODE)
				Log.d("CDGDriver-TAG", "updateAvailableJobScreen");
			
			// 1: booking is still pending
			if(currentBooking.getStatus() == 1){
				if(currentBooking.getIsBidded()){
					tvWaitingForConfirmation.setVisibility(View.VISIBLE);
					layoutBtnJob.setVisibility(View.GONE);
					// Removing first keeps a single pending tick when this runs again, for example
					// on every countdown tick.
					handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);
					handlerCheckJobStatus.postDelayed(rCheckJobStatusCountdown, 1000);
				} else {
					// Starts the auto-reject countdown only when none is recorded; the countdown
					// then re-enters this method once a second without starting another.
					if(handlerTimeoutRejectJobCountdown == null){
						handlerTimeoutRejectJobCountdown = new Handler();
						handlerTimeoutRejectJobCountdown.post(rTimeoutRejectJobCountdown);
					}
					tvWaitingForConfirmation.setVisibility(View.GONE);
					layoutBtnJob.setVisibility(View.VISIBLE);
				}
				Constants.isShowActionRest = !(appPrefs.getDriverInfo().getIsOutOfCredit());
				Constants.isShowActionLogout = true;
				((Activity)context).invalidateOptionsMenu();
				
				MainActivity.isShowMenuButton = true;
				Utils.updateActionBar(context, context.getString(R.string.title_ready), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
			} else {
				
				// A booking that is no longer pending needs no countdown, so both chains are
				// stopped before leaving.
				if(handlerTimeoutRejectJobCountdown != null)
					handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);

				if(handlerCheckJobStatus != null){
					handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);
					handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
				}
				if(Constants.DEBUG_MODE)
					Log.d("CDGDriver-TAG", "updateAvailableJobScreen NOT BOOKING_STATUS_PENDING");
				
				if(MainActivity.fm != null){
					Bundle bundle = new Bundle();
					Log.i("yxtb","job frag switch to job progress");
					MainActivity.switchFragment(context.getString(R.string.fragment_job_progress_01), bundle, false);
				}
			}
	}
	
    /**
     * Stores the current time, formatted as year-month-day hours:minutes, in preferences and shows
     * it, then bounces the text. Five spring end values are posted at 150, 300, 450, 600 and 750
     * ms: 0.8, -0.6, 0.3, -0.3, then 0 to settle. It is static and depends on context,
     * tvLastUpdatedTimestamp, animHandler and the spring, all of which onCreateView sets first.
     */
    public static void animateLastUpdatedTimestamp(){
		AppPreferences apprefsLocal = new AppPreferences(context);
		Calendar now = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.UK);
		apprefsLocal.setLastUpdatedTimestamp(sdf.format(now.getTime()).toUpperCase());
		tvLastUpdatedTimestamp.setText(" "+apprefsLocal.getLastUpdatedTimestamp());
		// Bounce the timestamp with a sequence of spring end values
		int animRate = 1;
    	animHandler.postDelayed(new Runnable(){@Override public void run() {lastUpdatedTimestampScaleSpring.setEndValue(0.8);}}, 150);
		animRate++;
    	animHandler.postDelayed(new Runnable(){@Override public void run() {lastUpdatedTimestampScaleSpring.setEndValue(-0.6);}}, 150*animRate);
		animRate++;
    	animHandler.postDelayed(new Runnable(){@Override public void run() {lastUpdatedTimestampScaleSpring.setEndValue(0.3);}}, 150*animRate);
		animRate++;
    	animHandler.postDelayed(new Runnable(){@Override public void run() {lastUpdatedTimestampScaleSpring.setEndValue(-0.3);}}, 150*animRate);
		animRate++;
    	animHandler.postDelayed(new Runnable(){@Override public void run() {lastUpdatedTimestampScaleSpring.setEndValue(0);}}, 150*animRate);
    }
    
    /**
     * Turns each spring update into a scale of the timestamp text. It is attached in onResume and
     * detached in onDestroyView.
     */
    private class LastUpdatedTimestampSpringListener extends SimpleSpringListener {

        @Override
        public void onSpringUpdate(Spring spring) {
            // Map the spring value onto a scale between 1 and 0.5
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(
                    spring.getCurrentValue(), 0, 1, 1, 0.5);
            // The mapping is 1 - 0.5 * value, so 0.8 gives 0.6 and the negative value -0.6 gives
            // 1.3, which briefly enlarges the text beyond its normal size.
            tvLastUpdatedTimestamp.setScaleX(mappedValue);
            tvLastUpdatedTimestamp.setScaleY(mappedValue);
        }

    }
}
