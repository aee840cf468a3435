/*
 * Shows the driver's one stored advance booking in a full-screen popup and handles the bid on it
 * with the server. displayAJ fills the views from the booking. For a booking in status 1 that has
 * not been bid on, it starts a one-second countdown that sends a timeout reject when the bidding
 * time runs out. Accepting places a bid; on success a second countdown polls checkJobStatus once
 * its period ends. An assigned job is copied into the stored booking, marked status 2 and followed
 * by a jobConfirmed call, while a not-assigned or failed answer deletes the booking. All replies
 * arrive in callbackJson, keyed by process ID, and every request and timer runs through Handlers
 * on the thread that built the dialog.
 */
package com.obsatix.cdgdriver.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.fragments.AJJobProgressFragment;
import com.obsatix.cdgdriver.fragments.JobProgress01Fragment;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.TTS;
import com.obsatix.cdgdriver.utils.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own click listener, popup callback and JSON callback, so every
 * HTTPPostAsyncTask started here reports back to callbackJson on this same object.
 */
public class DialogAdvanceJob extends Dialog implements
		OnClickListener, PopupCallback, JsonCallback {

	/**
	 * The stored booking is read again from this database at almost every step instead of being
	 * kept in a field. Changes that callbackJson writes therefore show up on the next timer tick
	 * or the next displayAJ call.
	 */
	private DatabaseHandler db;
	private AppPreferences appPrefs;
	private Context mContext;
	/**
	 * This is the owner's callback. The reject, timeout and not-assigned paths call it with
	 * POPUP_ADVANCE_JOB before closing. Every error DialogOK also gets it, so the owner receives
	 * those popups' results as well.
	 */
	private PopupCallback popupCallback;
	private PopupCallback popupCallback02;
	private JsonCallback jsonCallback;
	private LinearLayout layoutDialog;
	
	private ImageButton btnClose;
	private Button btnEndTrip;
	/**
	 * Multiplier for both fade durations; at 1, the fade-in and the fade-out each last 300 ms.
	 */
	private int animationIndex = 1;
	private double totalFare = 0;
	
	/**
	 * Passed back unchanged to the owner in callBackPopup. In callbackJson a parameter with the
	 * same name hides it, which is why that method writes this.processID.
	 */
	private int processID;

	/**
	 * Runs both the status-poll countdown and the checkJobStatus request itself. Removing both
	 * runnables from this handler is how every path stops polling.
	 */
	private Handler handlerCheckJobStatus;
	/**
	 * Request body shared by rCheckJobStatus and rJobConfirmed. Each run clears it and then
	 * refills it with the same keys in the same order.
	 */
	private ArrayList<NameValuePair> nameValuePairs;
	private Handler handler;
	/**
	 * Used only by confirmJob; the status reply posts rJobConfirmed on handler instead.
	 */
	private Handler jobConfirmHandler;

	private Handler handlerJobAction;
	/**
	 * Request body shared by the accept, driver-reject and timeout-reject runnables. Each of them
	 * clears it before adding its fields.
	 */
	private ArrayList<NameValuePair> nameValuePairsJobAction;

	/**
	 * Shown when the driver has no stored advance booking, optionally together with the low-credit
	 * reminder below it.
	 */
	public  RelativeLayout layoutNoJob;
	private LinearLayout layoutLowCreditReminder;
	private TextView tvLowCreditReminder;
	
	/**
	 * Each error popup is rebuilt only when this field is null or the previous popup is no longer
	 * showing. As a result, at most one error popup from this dialog is on screen at a time.
	 */
	private DialogTwoButtons dialogErrorTwoButtons;
	private DialogOK dialogError;
	/**
	 * Popup that announces a confirmed job. A 60-second timer posted on dialogAjJobConfirm closes
	 * it if the driver has not closed it by then.
	 */
	private DialogOK dialogAJConfirm;
	private Handler dialogAjJobConfirm;
	


	public  RelativeLayout layoutAJJob;
	/**
	 * Holds the accept and reject buttons. It is hidden once a bid is placed, and the waiting text
	 * takes its place.
	 */
	private LinearLayout layoutAJBtnJob;
	public ImageButton btnAJRejectJob;
	private ImageButton btnAJAcceptJob;
	private TextView tvAJWaitingForConfirmation;
	/**
	 * Shared by both countdowns. Before a bid it fills with the bidding time used so far; after a
	 * bid it fills with the part of the poll period used so far.
	 */
	private ProgressBar pbAJCountdown;

	private RelativeLayout layoutAJTaxiBookingFees;
	private TextView tvAJBookingFees;
	private TextView tvAJAddressPointA;
	private ImageView ivAJAddressPointArrow;
	private TextView tvAJPickupPoint;
	private TextView tvAJAddressPointB;
	private TextView tvAJNotes;
	private ImageView ivAJICNotes;
	private TextView tvAJDriverStartMeter;
	private TextView tvAJBookingTips;

	private TextView tvLabelAJ;

	private RelativeLayout layoutAJTaxiPromoAmount;
	private TextView tvLabelAJTaxiPromoAmount;
	private TextView tvAJTaxiPromoAmount;
	private RelativeLayout layoutAJBookingTips;
	private TextView tvLabelAJBookingTips;
	private RelativeLayout layoutAJDriverStartMeter;
	/**
	 * The three divider views are shown and hidden together with the notes text and icon.
	 */
	private View vAJDividerNotes1;
	private View vAJDividerNotes2;
	private View vAJDividerNotes3;

	/**
	 * Everything is set up here, not in onCreate: the layout is inflated, the views are bound and
	 * the stored booking is displayed. That display may already start the timeout countdown before
	 * show() is called.
	 */
	public DialogAdvanceJob(Context context, int processID, PopupCallback popupCallback) {
		super(context);		
		mContext = context;
		// Android accepts window features only before content is set, so this call must stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_advance_job);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// The transparent background and the MATCH_PARENT size let the layout's own root fill the
		// whole screen.
		getWindow().setBackgroundDrawable(
				new ColorDrawable(context.getResources().getColor(
						R.color.transparent)));
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.popupCallback = popupCallback;
		this.popupCallback02 = this;
		this.processID = processID;
		db = new DatabaseHandler(context);
		appPrefs = new AppPreferences(context);
		jsonCallback = this;

		layoutDialog = (LinearLayout) findViewById(R.id.layout_dialog);

		// Each Handler is bound to the looper of the thread running this constructor. Every
		// runnable posted below therefore runs on that thread, one at a time, and may touch the
		// views.
		handlerCheckJobStatus = new Handler();
		nameValuePairs = new ArrayList<NameValuePair>();
		handler = new Handler();
		jobConfirmHandler = new Handler();

		handlerJobAction = new Handler();
		nameValuePairsJobAction = new ArrayList<NameValuePair>();
		// Field initializers run before the constructor body. The value set here is therefore
		// kept, even though the field is declared further down with an initial value of 0.
		checkJobStatusCountdown = appPrefs.getSetting().getBiddingStatusExpiry();

		layoutNoJob = (RelativeLayout) findViewById(R.id.layout_no_job);
		layoutLowCreditReminder = (LinearLayout) findViewById(R.id.layout_low_credit_reminder);
		tvLowCreditReminder = (TextView) findViewById(R.id.tv_low_credit_reminder);
		tvLowCreditReminder.setTypeface(Utils.getFontDINProRegular(context));

		layoutAJJob = (RelativeLayout) findViewById(R.id.layout_aj_job);
		layoutAJBtnJob = (LinearLayout) findViewById(R.id.layout_aj_btn_job);

		btnAJRejectJob = (ImageButton) findViewById(R.id.btn_aj_reject_job);
		btnAJRejectJob.setOnClickListener(this);
		btnAJAcceptJob = (ImageButton) findViewById(R.id.btn_aj_accept_job);
		btnAJAcceptJob.setOnClickListener(this);

		tvAJWaitingForConfirmation = (TextView) findViewById(R.id.tv_aj_waiting_for_confirmation);
		tvAJWaitingForConfirmation.setTypeface(Utils.getFontDINProMedium(context));
		pbAJCountdown = (ProgressBar) findViewById(R.id.pb_aj_countdown);

		layoutAJTaxiBookingFees = (RelativeLayout) findViewById(R.id.layout_aj_taxi_booking_fees);
		tvAJBookingFees = (TextView) findViewById(R.id.tv_aj_booking_fees);
		tvAJBookingFees.setTypeface(Utils.getFontDINProMedium(context));
		// The fee row stays hidden until displayAJ receives a non-null booking and makes it
		// visible.
		layoutAJTaxiBookingFees.setVisibility(View.GONE);

		tvAJAddressPointA = (TextView) findViewById(R.id.tv_aj_address_point_a);
		tvAJAddressPointA.setTypeface(Utils.getFontDINProMedium(context));
		ivAJAddressPointArrow = (ImageView) findViewById(R.id.iv_aj_address_point_arrow);
		tvAJPickupPoint = (TextView) findViewById(R.id.tv_aj_pickup_point);
		tvAJPickupPoint.setTypeface(Utils.getFontDINProMedium(context));
		tvAJAddressPointB = (TextView) findViewById(R.id.tv_aj_address_point_b);
		tvAJAddressPointB.setTypeface(Utils.getFontDINProMedium(context));
		tvAJNotes = (TextView) findViewById(R.id.tv_aj_notes);
		tvAJNotes.setTypeface(Utils.getFontDINProRegular(context));
		ivAJICNotes = (ImageView) findViewById(R.id.iv_aj_ic_notes);
		tvAJDriverStartMeter = (TextView) findViewById(R.id.tv_aj_driver_start_meter);
		tvAJDriverStartMeter.setTypeface(Utils.getFontDINProRegular(context));
		tvAJBookingTips = (TextView) findViewById(R.id.tv_aj_booking_tips);
		tvAJBookingTips.setTypeface(Utils.getFontDINProRegular(context));
		tvLabelAJ = (TextView) findViewById(R.id.tv_aj_label);
		tvLabelAJ.setTypeface(Utils.getFontDINProRegular(context));

		// displayAJ enables the buttons again every time it shows a booking.
		btnAJAcceptJob.setClickable(true);
		btnAJAcceptJob.setEnabled(true);

		btnAJRejectJob.setClickable(true);
		btnAJRejectJob.setEnabled(true);

		layoutAJTaxiPromoAmount = (RelativeLayout) findViewById(R.id.layout_aj_taxi_promo_amount);
		tvLabelAJTaxiPromoAmount = (TextView) findViewById(R.id.tv_label_aj_taxi_promo_amount);
		tvAJTaxiPromoAmount = (TextView) findViewById(R.id.tv_aj_taxi_promo_amount);
		tvLabelAJTaxiPromoAmount.setTypeface(Utils.getFontDINProMedium(context));
		tvAJTaxiPromoAmount.setTypeface(Utils.getFontDINProMedium(context));
		layoutAJBookingTips = (RelativeLayout) findViewById(R.id.layout_aj_booking_tips);
		tvLabelAJBookingTips = (TextView) findViewById(R.id.tv_label_aj_booking_tips);
		tvAJBookingTips = (TextView) findViewById(R.id.tv_aj_booking_tips);
		tvLabelAJBookingTips.setTypeface(Utils.getFontDINProMedium(context));
		tvAJBookingTips.setTypeface(Utils.getFontDINProMedium(context));
		layoutAJDriverStartMeter = (RelativeLayout) findViewById(R.id.layout_aj_driver_start_meter);
		// The tips and start-meter text views are looked up a second time here. findViewById
		// returns the same views, so the Medium typeface set now replaces the Regular one set
		// above.
		tvAJDriverStartMeter = (TextView) findViewById(R.id.tv_aj_driver_start_meter);
		tvAJDriverStartMeter.setTypeface(Utils.getFontDINProMedium(context));

		vAJDividerNotes1 = (View) findViewById(R.id.iv_aj_divider_notes_01);
		vAJDividerNotes2 = (View) findViewById(R.id.iv_aj_divider_notes_02);
		vAJDividerNotes3 = (View) findViewById(R.id.iv_aj_divider_notes_03);

		// If the driver has no stored advance booking, this is null and displayAJ changes nothing.
		// The dialog then opens with the visibilities the layout itself sets.
		Booking advanceBook = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
		displayAJ(advanceBook);
		// The whole dialog layout fades in over animationIndex * 300 ms, which is 300 ms.
		YoYo.with(Techniques.FadeIn)
		.duration(animationIndex * 300).playOn(layoutDialog);
	}

	
	/**
	 * All setup happens in the constructor, so nothing is added here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * Builds the pickup label. Today's pickups show a fixed label plus HH:mm. Pickups on the
	 * next calendar day show a second fixed label plus HH:mm. Other pickups show yyyy-MM-dd
	 * HH:mm. Times are
	 * printed in GMT+8, while "same day" is judged by the device's default time zone. Returns ""
	 * when parsing fails.
	 */
	public String getAJDate(String pickupDate){
		String datetime = "" ;
		SimpleDateFormat sdf;

		try {
			// pickupDate must be yyyy-MM-dd'T'HH:mm:ss followed by a zone offset. A null value or
			// any other form throws, is caught below and yields an empty string.
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
			Date edt = sdf.parse(pickupDate);
			
			Date today = new Date();
			
			boolean sameDay = false;
			
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			cal1.setTime(today);
			cal2.setTime(edt);
			
			// Both the year and the day of the year must match. Comparing only the day number
			// would treat the same day in another year as today.
			sameDay =  cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
					cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
			if(sameDay){
				sdf = new SimpleDateFormat("HH:mm");
				// The printed time is moved into GMT+8. For example, a pickup parsed from 01:30 at
				// offset +0000 prints as 09:30.
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
								
				datetime = "今天 " + sdf.format(edt).toUpperCase();
			}else{
			  // Calendar.add rolls across month and year ends. On the last day of a year, the next
			  // year's day 1 is therefore still recognised as tomorrow, because YEAR and
			  // DAY_OF_YEAR are compared together.
			  cal1.add(Calendar.DAY_OF_YEAR, 1);
			  if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
					  && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
					sdf = new SimpleDateFormat("HH:mm");
					sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
									
					datetime = "明天 " + sdf.format(edt).toUpperCase();
		        } else {
		        	// Any pickup that is neither today nor tomorrow, including one in the past,
		        	// gets the full date and time.
		        	sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");		
					sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
					datetime = sdf.format(edt).toUpperCase();
		        }
			}
		} catch (Exception ex) {
			datetime = "";
		}
		
		return datetime;
	}
	

	/**
	 * Counts down the seconds left before the next checkJobStatus call. The constructor sets it to
	 * the bidding-status expiry, and it is reset to that value after each call.
	 */
	private int checkJobStatusCountdown = 0;

	/**
	 * Sends checkJobStatus for the job number stored with the driver's advance booking. The reply
	 * arrives in callbackJson under ID_API_POST_CHECK_JOB_STATUS.
	 */
	private Runnable rCheckJobStatus = new Runnable() {
		@Override
		public void run() {
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils
					.getDeviceUniqueId(mContext)));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID",
					String.valueOf(appPrefs.getDriverInfo().getId())));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String
					.valueOf(appPrefs.getDriverInfo().getSessionId())));
			// The vehicle ID comes from the vehicle currently selected for the driver in the
			// database, not from the booking.
			nameValuePairs.add(new BasicNameValuePair("vehicleID",
					db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId())
							.getId()));

			nameValuePairs.add(new BasicNameValuePair("jobNo", db.getAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));

			new HTTPPostAsyncTask(mContext, nameValuePairs, Constants.API_BASE_URL,
					"checkJobStatus", jsonCallback,
					Constants.ID_API_POST_CHECK_JOB_STATUS, true, false);
		}
	};

	/**
	 * Ticks once per second after a successful bid. Each tick refreshes the view from the stored
	 * booking and advances the bar. When the count reaches zero, it sends one checkJobStatus and
	 * resets the count without scheduling another tick.
	 */
	private Runnable rCheckJobStatusCountdown = new Runnable() {
		@Override
		public void run() {

			Log.i("yxtb","running rCheckJobStatusCountdown AJ_DIALOG_FORCE_CLOSE" + Constants.AJ_DIALOG_FORCE_CLOSE);
			Booking advanceBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
			if (advanceBooking == null) {
				layoutNoJob.setVisibility(View.VISIBLE);
				// The reminder appears only when credit is below 20 and the stored low-credit
				// message is not empty; otherwise it is hidden.
				if (appPrefs.getDriverInfo().getCreditAmount() < 20
						&& !appPrefs.getDriverInfo().getLowCreditMessage()
								.equalsIgnoreCase("")) {
					layoutLowCreditReminder.setVisibility(View.VISIBLE);
					tvLowCreditReminder.setText(appPrefs.getDriverInfo()
							.getLowCreditMessage());
								
				} else {
					layoutLowCreditReminder.setVisibility(View.GONE);
				}

				layoutAJJob.setVisibility(View.GONE);
			} else {
				// The booking here has been bid on, so displayAJ only keeps the waiting text
				// showing and does not start the timeout countdown again.
				displayAJ(advanceBooking);

				layoutNoJob.setVisibility(View.GONE);
				layoutLowCreditReminder.setVisibility(View.GONE);

				layoutAJJob.setVisibility(View.VISIBLE);
			}

			// Both runnables are removed before anything is rescheduled. Only one tick chain can
			// then be pending, even if this runnable was posted from more than one place.
			handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
			handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);
			if (checkJobStatusCountdown > 0) {
				--checkJobStatusCountdown;

				// The bar shows the share of the period already used. With an expiry of 10 and 9
				// ticks left, (1 - 9/10) * 100 gives 10; with 0 left it gives 100. The float cast
				// keeps the division from truncating to zero.
				int progress = (int) ((1 - (((float) checkJobStatusCountdown / appPrefs
						.getSetting().getBiddingStatusExpiry()))) * 100);
				pbAJCountdown.setProgress(progress);

				handlerCheckJobStatus.postDelayed(rCheckJobStatusCountdown,
						1000);
			} else {
				// Reaching zero also stops the bidding timeout countdown, so it cannot send a
				// timeout reject while the status call is pending.
				if(handlerTimeoutRejectJobCountdown!=null){
					handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
				}
				pbAJCountdown.setProgress(0);
				// With an expiry setting of zero, the count starts and resets at zero. This branch
				// is then taken every time, so the division above never runs with a zero divisor.
				handlerCheckJobStatus.post(rCheckJobStatus);
				
				// The count is reset, but no next tick is posted here. Polling resumes only if
				// callbackJson posts rCheckJobStatusCountdown again.
				checkJobStatusCountdown = appPrefs.getSetting()
						.getBiddingStatusExpiry();
			}
		}
	};
	
	

	/**
	 * Builds the bid request from the driver identity, session, stored job number, vehicle status
	 * for an accept action, last stored location, current time and an eta of 0. It then posts the
	 * request to the accept endpoint.
	 */
	private Runnable rAcceptJob = new Runnable() {
		@Override
		public void run() {
			nameValuePairsJobAction.clear();
			nameValuePairsJobAction.add(new BasicNameValuePair("deviceUDID",
					Utils.getDeviceUniqueId(mContext)));
			nameValuePairsJobAction.add(new BasicNameValuePair("deviceType",
					"Android"));
			nameValuePairsJobAction.add(new BasicNameValuePair("driverID",
					appPrefs.getDriverInfo().getId()));
			nameValuePairsJobAction.add(new BasicNameValuePair("vehicleID", db
					.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId())
					.getId()));
			nameValuePairsJobAction.add(new BasicNameValuePair("sessionID", String
					.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairsJobAction.add(new BasicNameValuePair("jobNo", db
					.getAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			nameValuePairsJobAction.add(new BasicNameValuePair("vehicleStatus",
					Utils.getVehicleStatus(mContext, Constants.ACTION_ACCEPT_JOB,
							appPrefs.getIsResting())));
			// Locale.US keeps a dot as the decimal separator whatever the device language. For
			// example, a latitude of 1.5 is sent as 1.500000; speed, direction and accuracy use
			// one decimal.
			nameValuePairsJobAction.add(new BasicNameValuePair("lat", String.format(
					Locale.US, "%.6f",
					db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId())
							.getLatitude())));
			nameValuePairsJobAction.add(new BasicNameValuePair("lng", String.format(
					Locale.US, "%.6f",
					db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId())
							.getLongitude())));
			nameValuePairsJobAction.add(new BasicNameValuePair("speed", String
					.format(
							Locale.US, "%.1f",
							db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId())
									.getSpeed())));
			nameValuePairsJobAction.add(new BasicNameValuePair("direction", String
					.format(
							Locale.US, "%.1f",
							db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId())
									.getBearing())));
			nameValuePairsJobAction.add(new BasicNameValuePair("gpsAccuracy",
					String.format(
							Locale.US, "%.1f",
							db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId())
									.getAccuracy())));
			nameValuePairsJobAction.add(new BasicNameValuePair("eventTime", Utils
					.getTimeStamp()));
			nameValuePairsJobAction
					.add(new BasicNameValuePair("eta", String.valueOf(0)));

			new HTTPPostAsyncTask(mContext, nameValuePairsJobAction,
					Constants.API_BASE_URL, "accept", jsonCallback,
					Constants.ID_API_POST_ACCEPT_JOB, true, false);			
			
		}
	};

	/**
	 * Same body as the accept request, but the vehicle status is computed for ACTION_DRIVER_REJECT
	 * and the request goes to driverReject. Its reply decides whether the dialog closes.
	 */
	private Runnable rRejectJob = new Runnable() {
		@Override
		public void run() {			
			nameValuePairsJobAction.clear();
			nameValuePairsJobAction.add(new BasicNameValuePair("deviceUDID",
					Utils.getDeviceUniqueId(mContext)));
			nameValuePairsJobAction.add(new BasicNameValuePair("deviceType",
					"Android"));
			nameValuePairsJobAction.add(new BasicNameValuePair("driverID",
					appPrefs.getDriverInfo().getId()));
			nameValuePairsJobAction.add(new BasicNameValuePair("vehicleID", db
					.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId())
					.getId()));
			nameValuePairsJobAction.add(new BasicNameValuePair("sessionID", String
					.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairsJobAction.add(new BasicNameValuePair("jobNo", db
					.getAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			// The vehicle status depends on the reject action and on whether the driver is marked
			// as resting.
			nameValuePairsJobAction.add(new BasicNameValuePair("vehicleStatus",
					Utils.getVehicleStatus(mContext, Constants.ACTION_DRIVER_REJECT,
							appPrefs.getIsResting())));
			nameValuePairsJobAction.add(new BasicNameValuePair("lat", String.format(
					Locale.US, "%.6f",
					db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId())
							.getLatitude())));
			nameValuePairsJobAction.add(new BasicNameValuePair("lng", String.format(
					Locale.US, "%.6f",
					db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId())
							.getLongitude())));
			nameValuePairsJobAction.add(new BasicNameValuePair("speed", String
					.format(
							Locale.US, "%.1f",
							db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId())
									.getSpeed())));
			nameValuePairsJobAction.add(new BasicNameValuePair("direction", String
					.format(
							Locale.US, "%.1f",
							db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId())
									.getBearing())));
			nameValuePairsJobAction.add(new BasicNameValuePair("gpsAccuracy",
					String.format(
							Locale.US, "%.1f",
							db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId())
									.getAccuracy())));
			nameValuePairsJobAction.add(new BasicNameValuePair("eventTime", Utils
					.getTimeStamp()));
			nameValuePairsJobAction
					.add(new BasicNameValuePair("eta", String.valueOf(0)));

			new HTTPPostAsyncTask(mContext, nameValuePairsJobAction,
					Constants.API_BASE_URL, "driverReject", jsonCallback,
					Constants.ID_API_POST_DRIVER_REJECT, true, false);
			
		}
	};

	
	/**
	 * Same body again, with the vehicle status for ACTION_TIMEOUT_REJECT, sent to timeoutReject.
	 * callbackJson closes the dialog and deletes the booking whatever the reply.
	 */
	private Runnable rTimeoutRejectJob = new Runnable() {
		@Override
		public void run() {
			nameValuePairsJobAction.clear();
			nameValuePairsJobAction.add(new BasicNameValuePair("deviceUDID",
					Utils.getDeviceUniqueId(mContext)));
			nameValuePairsJobAction.add(new BasicNameValuePair("deviceType",
					"Android"));
			nameValuePairsJobAction.add(new BasicNameValuePair("driverID",
					appPrefs.getDriverInfo().getId()));
			nameValuePairsJobAction.add(new BasicNameValuePair("vehicleID", db
					.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId())
					.getId()));
			nameValuePairsJobAction.add(new BasicNameValuePair("sessionID", String
					.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairsJobAction.add(new BasicNameValuePair("jobNo", db
					.getAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			nameValuePairsJobAction.add(new BasicNameValuePair("vehicleStatus",
					Utils.getVehicleStatus(mContext, Constants.ACTION_TIMEOUT_REJECT,
							appPrefs.getIsResting())));
			nameValuePairsJobAction.add(new BasicNameValuePair("lat", String.format(
					Locale.US, "%.6f",
					db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId())
							.getLatitude())));
			nameValuePairsJobAction.add(new BasicNameValuePair("lng", String.format(
					Locale.US, "%.6f",
					db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId())
							.getLongitude())));
			nameValuePairsJobAction.add(new BasicNameValuePair("speed", String
					.format(
							Locale.US, "%.1f",
							db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId())
									.getSpeed())));
			nameValuePairsJobAction.add(new BasicNameValuePair("direction", String
					.format(
							Locale.US, "%.1f",
							db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId())
									.getBearing())));
			nameValuePairsJobAction.add(new BasicNameValuePair("gpsAccuracy",
					String.format(
							Locale.US, "%.1f",
							db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId())
									.getAccuracy())));
			nameValuePairsJobAction.add(new BasicNameValuePair("eventTime", Utils
					.getTimeStamp()));
			nameValuePairsJobAction
					.add(new BasicNameValuePair("eta", String.valueOf(0)));

			new HTTPPostAsyncTask(mContext, nameValuePairsJobAction,
					Constants.API_BASE_URL, "timeoutReject", jsonCallback,
					Constants.ID_API_POST_TIMEOUT_REJECT, true, false);
			
		}
	};
	

	
	
	/**
	 * A null value means no timeout countdown has been started for the booking shown. displayAJ
	 * uses this null as its signal to start one.
	 */
	public Handler handlerTimeoutRejectJobCountdown = null;
	// Updates the bidding countdown each second and sends a timeout reject once it expires
	public Runnable rTimeoutRejectJobCountdown = new Runnable() {
		@Override
		public void run() {

			// Any pending copy is removed first, so only one chain exists even when displayAJ and
			// this runnable both post it.
			if(handlerTimeoutRejectJobCountdown!=null){
				handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
			}

			Booking advanceBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
			if (advanceBooking == null) {
				layoutNoJob.setVisibility(View.VISIBLE);
				layoutAJJob.setVisibility(View.GONE);
				if (appPrefs.getDriverInfo().getCreditAmount() < 20
						&& !appPrefs.getDriverInfo().getLowCreditMessage()
						.equalsIgnoreCase("")) {
					layoutLowCreditReminder.setVisibility(View.VISIBLE);
					tvLowCreditReminder.setText(appPrefs.getDriverInfo()
							.getLowCreditMessage());

				} else {
					layoutLowCreditReminder.setVisibility(View.GONE);
				}

				// Clearing the handler lets a later displayAJ call with a new booking start a
				// fresh countdown.
				if (handlerTimeoutRejectJobCountdown != null) {
					handlerTimeoutRejectJobCountdown = null;
				}
					
			} else {
				
				
				// The received time from Utils.getTimeStampLong is subtracted from the current
				// epoch milliseconds. biddingTimeOut is in seconds, hence the * 1000. With a
				// timeout of 30, the limit is 30000 ms, and 12000 ms elapsed shows 40 on the bar.
				long openTIme = Utils.getTimeStampLong(advanceBooking.getBookingReceivedTime());
				Date date = Calendar.getInstance().getTime();
				long nowTime = date.getTime();
				long expiryTime = appPrefs.getSetting().getBiddingTimeOut() * 1000 ;
				long differenceTime = nowTime - openTIme;


				// Only a booking still in status 1 is counted down. For any other status, the
				// views are refreshed below and the chain ends.
				if(advanceBooking.getStatus()==1){
					if (nowTime - openTIme < expiryTime ) {
						pbAJCountdown.setProgress((int)( (float)differenceTime / (float)expiryTime * 100) );
						// A new Handler replaces the field on each tick. Because the field is
						// non-null when displayAJ runs below, displayAJ does not post a second
						// chain.
						handlerTimeoutRejectJobCountdown = new Handler();
						handlerTimeoutRejectJobCountdown.postDelayed(rTimeoutRejectJobCountdown,1000);
					}else{
						// Once the time is up, the bar resets, any status polling stops and one
						// timeout reject is queued. No further tick is posted, and the field stays
						// non-null, so displayAJ does not restart the countdown.
						pbAJCountdown.setProgress(0);

						if(handlerCheckJobStatus!=null){
							handlerCheckJobStatus.removeCallbacks(rCheckJobStatusCountdown);
						}
						if(handlerJobAction==null){
							handlerJobAction = new Handler();
						}
						handlerJobAction.removeCallbacks(rTimeoutRejectJob);
						handlerJobAction.post(rTimeoutRejectJob);
						
					}
				}
				
				
				// Runs on every tick, so the shown booking follows whatever callbackJson last
				// stored.
				displayAJ(advanceBooking);

				layoutNoJob.setVisibility(View.GONE);
				layoutLowCreditReminder.setVisibility(View.GONE);
				
				layoutAJJob.setVisibility(View.VISIBLE);
			}	
		}
	};


	/**
	 * Reports the confirmed job using the last vehicle status saved in preferences and the last
	 * stored location. A missing location sends zero for latitude, longitude, speed, direction and
	 * accuracy.
	 */
	private Runnable rJobConfirmed = new Runnable() {
		@Override
		public void run() {
			// A float zero keeps the accuracy value a float on both sides of the conditional.
			float f = 0;

			nameValuePairs.clear();
			Location lastLocation = db.getMyLastLocationByDriverId(appPrefs
					.getDriverInfo().getId());

			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils
					.getDeviceUniqueId(mContext)));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs
					.getDriverInfo().getId()));
			nameValuePairs.add(new BasicNameValuePair("vehicleID", db
					.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId())
					.getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String
					.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairs.add(new BasicNameValuePair("jobNo", db
					.getAdvanceBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			nameValuePairs.add(new BasicNameValuePair("vehicleStatus",
									appPrefs.getLastVehicleStatus()));
			nameValuePairs.add(new BasicNameValuePair("lat", String.format(
					Locale.US, "%.6f",
					(lastLocation == null) ? 0 : lastLocation.getLatitude())));
			nameValuePairs.add(new BasicNameValuePair("lng", String.format(
					Locale.US, "%.6f",
					(lastLocation != null) ? lastLocation.getLongitude() : 0)));
			nameValuePairs.add(new BasicNameValuePair("speed", String.format(
					Locale.US, "%.1f",
					(lastLocation == null) ? 0 : lastLocation.getSpeed())));
			nameValuePairs
					.add(new BasicNameValuePair("direction", String.format(
							Locale.US, "%.1f",
							(lastLocation == null) ? 0 : lastLocation
									.getBearing())));
			nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String
					.format(
							Locale.US, "%.1f",
							(lastLocation != null) ? lastLocation.getAccuracy()
									: f)));
			nameValuePairs.add(new BasicNameValuePair("eventTime", Utils
					.getTimeStamp()));

			db.getAdvanceBookingByDriverId(appPrefs
					.getDriverInfo().getId());
			// The eta is always sent as 0.
			int eta = 0;
			
			nameValuePairs.add(new BasicNameValuePair("eta", String
					.valueOf(eta)));

			new HTTPPostAsyncTask(mContext, nameValuePairs,
					Constants.API_BASE_URL, "jobConfirmed", jsonCallback,
					Constants.ID_API_POST_JOB_CONFIRMED, true, false);
		}
	};

	/**
	 * Public entry point that queues the same jobConfirmed request on jobConfirmHandler; the reply
	 * goes to callbackJson.
	 */
	public void confirmJob() {
		jobConfirmHandler.post(rJobConfirmed);
	}

	/**
	 * Single reply handler for every request made here, chosen by processID. Each branch reads
	 * errorCode, status and message, and treats a missing key or the text null as 0, false or an
	 * empty string. errorCode -1 logs out at once. Codes 1 and 2 show one error popup and log out.
	 * Any other failure shows an API-failed popup.
	 */
	@Override
	public void callbackJson(String json, int processID, int LoaderID) {
		if (processID == Constants.ID_API_POST_JOB_CONFIRMED) {
			if (json != null && !json.equalsIgnoreCase("")) {
				boolean confirmed = false;
				try {
					JSONObject jsonObj = new JSONObject(json);

					// getString runs first because a JSON null reads back as the text null. That
					// value then falls back to the default instead of reaching getInt.
					int errorCode = (jsonObj.has("errorCode") && !jsonObj
							.getString("errorCode").equalsIgnoreCase("null")) ? jsonObj
							.getInt("errorCode") : 0;
					boolean status = (jsonObj.has("status") && !jsonObj
							.getString("status").equalsIgnoreCase("null")) ? jsonObj
							.getBoolean("status") : false;
					String message = (jsonObj.has("message") && !jsonObj
							.getString("message").equalsIgnoreCase("null")) ? jsonObj
							.getString("message") : "";

					
					if (errorCode == -1) {
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {		
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_SESSION_INVALID, popupCallback);
							dialogError.show();		
						}
																	
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 2) {
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT, popupCallback);
							dialogError.show();							
						}																
						

						MainActivity.invalidSessionLogout();
					} else if (!status) {
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_API_CALL_FAILED, popupCallback);
							dialogError.show();						
						}																
					} else {
						// The job counts as confirmed only when there is no error code and status
						// is true.
						confirmed = true;
					}

				} catch (JSONException e) {
					if (Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
				} catch (Exception e) {
					if (Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "Exception: " + e.toString());
				} finally {					
					// Runs whether or not the response parsed. Every stored advance booking is
					// deleted, not only this job. This popup is closed, if it is still open (its
					// owner forgets it once it is closed).
					db.deleteAllAdvanceBooking();
					dismiss();


					// The confirmation is spoken and shown only when the server confirmed the job.
					// Only one confirmation popup is shown at a time; a repeat confirmation while
					// it is showing only gets the cleanup above.
					if(confirmed && (dialogAJConfirm==null || !dialogAJConfirm.isShowing())){
						TTS.getInstance(mContext);
						TTS.speak("抢单成功");
						dialogAJConfirm = new DialogOK(
								mContext,
								"",
								"抢单成功",
								mContext.getString(R.string.btn_ok),
								Constants.POPUP_AJ_JOB_CONFIRMED, popupCallback);
						dialogAJConfirm.show();	
					}	
					
					// A 60000 ms timer is posted on every reply that reaches this point, confirmed
					// or not. When it fires, it closes the confirmation popup only if one is
					// showing then.
					if(dialogAjJobConfirm==null){
						dialogAjJobConfirm = new Handler();
					}

					dialogAjJobConfirm.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(dialogAJConfirm!=null && dialogAJConfirm.isShowing()){
								dialogAJConfirm.dismiss();
							}
						}
					},60000);
				}
			} else {
				// An empty response still clears advance bookings and closes this popup, but
				// shows no confirmation.
				db.deleteAllAdvanceBooking();
				dismiss();
			}
		} else if (processID == Constants.ID_API_POST_CHECK_JOB_STATUS) {
			// An empty reply for the status call is ignored entirely. No timer is restarted, so
			// polling stays stopped.
			if (json != null && !json.equalsIgnoreCase("")) {
				try {
					JSONObject jsonObj = new JSONObject(json);

					int errorCode = (jsonObj.has("errorCode") && !jsonObj
							.getString("errorCode").equalsIgnoreCase("null")) ? jsonObj
							.getInt("errorCode") : 0;
					boolean status = (jsonObj.has("status") && !jsonObj
							.getString("status").equalsIgnoreCase("null")) ? jsonObj
							.getBoolean("status") : false;
					String message = (jsonObj.has("message") && !jsonObj
							.getString("message").equalsIgnoreCase("null")) ? jsonObj
							.getString("message") : "";

					Log.i("postcheckjobstatus 1",message);
					// The booking is read before branching. The assigned path can then update it,
					// and the other paths can delete it by job number. It is null if the booking
					// is already gone.
					Booking book = db.getAdvanceBookingByDriverId(appPrefs
							.getDriverInfo().getId());
					if (errorCode == -1) {
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_SESSION_INVALID, popupCallback);
							dialogError.show();										
						}											
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 2) {
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT, popupCallback);
							dialogError.show();							
						}													
						MainActivity.invalidSessionLogout();
					} else if (status) {
						// jobAssigned true means this driver won the job; a missing or null key
						// counts as not assigned.
						boolean jobAssigned = (jsonObj.has("jobAssigned") && !jsonObj
								.getString("jobAssigned").equalsIgnoreCase(
										"null")) ? jsonObj
								.getBoolean("jobAssigned") : false;
						if (jobAssigned) {
							Log.i("postcheckjobstatus 2","postcheckjobstatus 2");
							if (book != null) {
								// Every field is taken from the reply, with an empty string or 0
								// for missing or null keys. Stored values are therefore
								// overwritten even when the reply leaves a key out.
								book.setPickupLocation((jsonObj
										.has("pickupLoc") && !jsonObj
										.getString("pickupLoc")
										.equalsIgnoreCase("null")) ? jsonObj
										.getString("pickupLoc") : "");
								book.setPickupLat((jsonObj.has("pickupLat") && !jsonObj
										.getString("pickupLat").equalsIgnoreCase(
												"null")) ? jsonObj
										.getDouble("pickupLat") : 0);
								book.setPickupLon((jsonObj.has("pickupLng") && !jsonObj
										.getString("pickupLng").equalsIgnoreCase(
												"null")) ? jsonObj
										.getDouble("pickupLng") : 0);
								book.setPickupPoint((jsonObj
										.has("pickupPt") && !jsonObj
										.getString("pickupPt")
										.equalsIgnoreCase("null")) ? jsonObj
										.getString("pickupPt") : "");
								book.setDest((jsonObj.has("dest") && !jsonObj
										.getString("dest").equalsIgnoreCase(
												"null")) ? jsonObj
										.getString("dest") : "");
								book.setDestLat((jsonObj.has("destLat") && !jsonObj
										.getString("destLat").equalsIgnoreCase(
												"null")) ? jsonObj
										.getDouble("destLat") : 0);
								book.setDestLon((jsonObj.has("destLng") && !jsonObj
										.getString("destLng").equalsIgnoreCase(
												"null")) ? jsonObj
										.getDouble("destLng") : 0);
								book.setDriverNotes((jsonObj
										.has("driverNotes") && !jsonObj
										.getString("driverNotes")
										.equalsIgnoreCase("null")) ? jsonObj
										.getString("driverNotes") : "");
								book.setPaxName((jsonObj.has("paxName") && !jsonObj
										.getString("paxName").equalsIgnoreCase(
												"null")) ? jsonObj
										.getString("paxName") : "");
								book.setPaxContact((jsonObj
										.has("paxContact") && !jsonObj
										.getString("paxContact")
										.equalsIgnoreCase("null")) ? jsonObj
										.getString("paxContact") : "");
								book.setBookingTime((jsonObj
										.has("bookingTime") && !jsonObj
										.getString("bookingTime")
										.equalsIgnoreCase("null")) ? jsonObj
										.getString("bookingTime") : "");
								// The received time is set to now, not read from the reply.
								book.setBookingReceivedTime(Utils.getTimeStamp());

								book.setConfirmationTime((jsonObj
										.has("confirmationTime") && !jsonObj
										.getString("confirmationTime")
										.equalsIgnoreCase("null")) ? jsonObj
										.getString("confirmationTime") : "");
								book.setBookingFee((jsonObj
										.has("bookingFee") && !jsonObj
										.getString("bookingFee")
										.equalsIgnoreCase("null")) ? jsonObj
										.getDouble("bookingFee") : 0);
								book.setEstimatedFare(jsonObj
										.has("estimatedFare") && !jsonObj
										.getString("estimatedFare")
										.equalsIgnoreCase("null") ? jsonObj
										.getDouble("estimatedFare") : 0);
								book.setETA((jsonObj.has("eta") && !jsonObj
										.getString("eta").equalsIgnoreCase(
												"null")) ? jsonObj
										.getInt("eta") : 0);
								book.setVehicleId((jsonObj
										.has("vehicleID") && !jsonObj
										.getString("vehicleID")
										.equalsIgnoreCase("null")) ? jsonObj
										.getString("vehicleID") : "");
								book.setVehicleType((jsonObj
										.has("vehicleType") && !jsonObj
										.getString("vehicleType")
										.equalsIgnoreCase("null")) ? jsonObj
										.getString("vehicleType") : "");
								book.setCompanyName((jsonObj
										.has("company") && !jsonObj
										.getString("company")
										.equalsIgnoreCase("null")) ? jsonObj
										.getString("company") : "");
								book.setPromoCode((jsonObj.has("promoCode") && !jsonObj
										.getString("promoCode").equalsIgnoreCase(
												"null")) ? jsonObj
										.getString("promoCode") : "");
								book.setPromoAmount((jsonObj.has("promoAmt") && !jsonObj
										.getString("promoAmt").equalsIgnoreCase(
												"null")) ? jsonObj
										.getDouble("promoAmt") : 0);
								book.setPaymentMode((jsonObj
										.has("paymentMode") && !jsonObj
										.getString("paymentMode")
										.equalsIgnoreCase("null")) ? jsonObj
										.getString("paymentMode") : "");
								book.setCarFare((jsonObj.has("carFare") && !jsonObj
										.getString("carFare").equalsIgnoreCase(
												"null")) ? jsonObj
										.getDouble("carFare") : 0);
								// Status 2 takes the booking out of the status-1 state that both
								// displayAJ and the timeout countdown act on.
								book.setStatus(2);
								db.updateAdvanceBooking(appPrefs
										.getDriverInfo().getId(), book);

							}
							// All timers stop before the dialog closes, so no later tick reads the
							// updated booking and no reject is sent.
							if(handlerTimeoutRejectJobCountdown!=null){
								handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
							}
							if (handlerCheckJobStatus != null) {
								handlerCheckJobStatus
										.removeCallbacks(rCheckJobStatusCountdown);
								handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
							}
						
							// These static flags are shared through Constants: the open flag goes
							// back to 0 and force-close is set to 1 before the dialog closes.
							Constants.AJ_DIALOG_OPEN = 0;
							Constants.AJ_DIALOG_FORCE_CLOSE = 1;
							
							Log.i("postcheckjobstatus 3","postcheckjobstatus 3");
							// rJobConfirmed runs on handler and reads the booking just updated in
							// the database. The dialog then fades out.
							handler.post(rJobConfirmed);
							Constants.AJ_DIALOG_FORCE_CLOSE = 1;
							dismissDialog();
						} else {	
							Log.i("postcheckjobstatus 4","postcheckjobstatus 4");
							// Not assigned: the booking and all of the driver's notifications are
							// deleted, the owner is told through POPUP_ADVANCE_JOB, and the dialog
							// fades out.
							if (book != null)
							db.deleteAdvanceBooking(
									appPrefs.getDriverInfo().getId(),
									book.getJobNo());
							db.deleteAllNotifications(appPrefs.getDriverInfo()
									.getId());						
							Constants.AJ_DIALOG_OPEN = 0;
							Constants.AJ_DIALOG_FORCE_CLOSE = 1;
							popupCallback.callBackPopup("",
										this.processID, Constants.POPUP_ADVANCE_JOB);															
							dismissDialog();
							
						}
						
						// Runs after either outcome. On the assigned path the timers are already
						// stopped, so this mainly covers the not-assigned path.
						if(handlerTimeoutRejectJobCountdown!=null){
							handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
						}
						if (handlerCheckJobStatus != null) {
							handlerCheckJobStatus
									.removeCallbacks(rCheckJobStatusCountdown);
							handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
						}
					} else {
						
							// A status of false is handled like not assigned. The server message
							// is not shown.
							if (book != null)
							db.deleteAdvanceBooking(
									appPrefs.getDriverInfo().getId(),
									book.getJobNo());
							db.deleteAllNotifications(appPrefs.getDriverInfo()
									.getId());
							Constants.AJ_DIALOG_OPEN = 0;
							Constants.AJ_DIALOG_FORCE_CLOSE = 1;
							
							popupCallback.callBackPopup("",
									this.processID, Constants.POPUP_ADVANCE_JOB);
															
							dismissDialog();		
							

					}
				} catch (JSONException e) {
					if (Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
					handlerCheckJobStatus.post(rCheckJobStatusCountdown);
				} catch (Exception e) {
					if (Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "Exception: " + e.toString());
				}
			}

		} else if (processID == Constants.ID_API_POST_ACCEPT_JOB) {
			Log.i("yxtb","advance job dialog ID_API_POST_ACCEPT_JOB");
			// An empty accept reply changes nothing, so the buttons stay and the timeout countdown
			// removed on click is not restarted.
			if (json != null && !json.equalsIgnoreCase("")) {
				try {
					JSONObject jsonObj = new JSONObject(json);

					int errorCode = (jsonObj.has("errorCode") && !jsonObj
							.getString("errorCode").equalsIgnoreCase("null")) ? jsonObj
							.getInt("errorCode") : 0;
					boolean status = (jsonObj.has("status") && !jsonObj
							.getString("status").equalsIgnoreCase("null")) ? jsonObj
							.getBoolean("status") : false;
					String message = (jsonObj.has("message") && !jsonObj
							.getString("message").equalsIgnoreCase("null")) ? jsonObj
							.getString("message") : "";

					if (errorCode == -1) {
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_SESSION_INVALID, popupCallback);
							dialogError.show();								
						}										
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 2) {
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT, popupCallback);
							dialogError.show();						
						}											
						MainActivity.invalidSessionLogout();
					} else if (status) {		
						// Success means the bid was placed, not that the job was won. The buttons
						// give way to the waiting text, and the stored booking is marked as bid so
						// later displayAJ calls keep this state. The timeout countdown stops, and
						// status polling begins.
						tvAJWaitingForConfirmation.setVisibility(View.VISIBLE);
						
						layoutAJBtnJob.setVisibility(View.GONE);
						tvAJWaitingForConfirmation.invalidate();
																	
						String jobNo = db.getAdvanceBookingJobNoByDriverId((appPrefs.getDriverInfo().getId()));
						db.updateAdvanceBookingBidStatus(appPrefs.getDriverInfo().getId(), jobNo, true);

						if(handlerTimeoutRejectJobCountdown!=null){
							handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
						}
						
						// The count still holds its last reset value, normally the full expiry.
						// The first status call therefore comes after that many one-second ticks.
						handlerCheckJobStatus.post(rCheckJobStatusCountdown);
					} else {						
						// The error popup is the only reaction to a failed accept; the views stay
						// as they were.
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_API_CALL_FAILED, popupCallback);
							dialogError.show();							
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

		} else if (processID == Constants.ID_API_POST_DRIVER_REJECT) {
			if (json != null && !json.equalsIgnoreCase("")) {
				try {
					JSONObject jsonObj = new JSONObject(json);

					int errorCode = (jsonObj.has("errorCode") && !jsonObj
							.getString("errorCode").equalsIgnoreCase("null")) ? jsonObj
							.getInt("errorCode") : 0;
					boolean status = (jsonObj.has("status") && !jsonObj
							.getString("status").equalsIgnoreCase("null")) ? jsonObj
							.getBoolean("status") : false;
					String message = (jsonObj.has("message") && !jsonObj
							.getString("message").equalsIgnoreCase("null")) ? jsonObj
							.getString("message") : "";

					if (errorCode == -1) {
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_SESSION_INVALID, popupCallback);
							dialogError.show();											
						}										
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 2) {
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT, popupCallback);
							dialogError.show();										
						}											
						MainActivity.invalidSessionLogout();
					} else if (status) {
						// On success, the booking is deleted by its job number together with all
						// notifications. The flags are reset, the owner is told, and the dialog
						// fades out.
						Booking book = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
						db.deleteAdvanceBooking(appPrefs.getDriverInfo().getId(), book.getJobNo());
						db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
						Constants.AJ_DIALOG_OPEN = 0;
						Constants.AJ_DIALOG_FORCE_CLOSE = 1;
						
						popupCallback.callBackPopup("",this.processID, Constants.POPUP_ADVANCE_JOB);												
						dismissDialog();						
					} else {						
						// A failed reject leaves the dialog and its booking in place, with only
						// the error popup shown.
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_API_CALL_FAILED, popupCallback);
							dialogError.show();							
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
			
		} else if (processID == Constants.ID_API_POST_TIMEOUT_REJECT) {
			// The booking is read before the reply is parsed. Whatever the reply, including an
			// error code, a parse failure or an empty body, the finally block or the else below
			// deletes it, clears notifications, resets the flags, tells the owner and closes.
			Booking book = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
			if (json != null && !json.equalsIgnoreCase("")) {
				try {
					JSONObject jsonObj = new JSONObject(json);

					int errorCode = (jsonObj.has("errorCode") && !jsonObj
							.getString("errorCode").equalsIgnoreCase("null")) ? jsonObj
							.getInt("errorCode") : 0;
					boolean status = (jsonObj.has("status") && !jsonObj
							.getString("status").equalsIgnoreCase("null")) ? jsonObj
							.getBoolean("status") : false;
					String message = (jsonObj.has("message") && !jsonObj
							.getString("message").equalsIgnoreCase("null")) ? jsonObj
							.getString("message") : "";

					if (errorCode == -1) {
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_SESSION_INVALID, popupCallback);
							dialogError.show();							
						}										
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 2) {
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT, popupCallback);
							dialogError.show();							
						}										
						MainActivity.invalidSessionLogout();
					} else if (status) {
					} else {						
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_API_CALL_FAILED, popupCallback);
							dialogError.show();							
						}										
					}
				} catch (JSONException e) {
					if (Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
				} catch (Exception e) {
					if (Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "Exception: " + e.toString());
				} finally{
					if (book != null) {
						db.deleteAdvanceBooking(appPrefs.getDriverInfo().getId(), book.getJobNo());
					}
					db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
					Constants.AJ_DIALOG_OPEN = 0;
					Constants.AJ_DIALOG_FORCE_CLOSE = 1;
					popupCallback.callBackPopup("",this.processID, Constants.POPUP_ADVANCE_JOB);												
					dismissDialog();	
				}
			}	else {
				if (book != null) {
					db.deleteAdvanceBooking(appPrefs.getDriverInfo().getId(), book.getJobNo());
				}
				db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
				Constants.AJ_DIALOG_OPEN = 0;
				Constants.AJ_DIALOG_FORCE_CLOSE = 1;
				popupCallback.callBackPopup("",this.processID, Constants.POPUP_ADVANCE_JOB);												
				dismissDialog();	

			}	
			
		} else if (processID == Constants.ID_API_POST_JOB_CONFIRMED) {
			
			if (json != null && !json.equalsIgnoreCase("")) {
				try {
					JSONObject jsonObj = new JSONObject(json);

					int errorCode = (jsonObj.has("errorCode") && !jsonObj
							.getString("errorCode").equalsIgnoreCase("null")) ? jsonObj
							.getInt("errorCode") : 0;
					boolean status = (jsonObj.has("status") && !jsonObj
							.getString("status").equalsIgnoreCase("null")) ? jsonObj
							.getBoolean("status") : false;
					String message = (jsonObj.has("message") && !jsonObj
							.getString("message").equalsIgnoreCase("null")) ? jsonObj
							.getString("message") : "";

					if (errorCode == -1) {
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_SESSION_INVALID, popupCallback);
							dialogError.show();						
						}											
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 2) {
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT, popupCallback);
							dialogError.show();						
						}						
						MainActivity.invalidSessionLogout();
					} else if (status) {
						Booking book = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
						db.deleteAdvanceBooking(appPrefs.getDriverInfo().getId(), book.getJobNo());					
					} else {						
						if(dialogError==null || !dialogError.isShowing()){
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_API_CALL_FAILED, popupCallback);
							dialogError.show();							
						}										
					}
				} catch (JSONException e) {
					if (Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
				} catch (Exception e) {
					if (Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "Exception: " + e.toString());
				} finally{		
					popupCallback.callBackPopup("",this.processID, Constants.POPUP_ADVANCE_JOB);												
					dismissDialog();	
				}
			}	else {
				popupCallback.callBackPopup("",this.processID, Constants.POPUP_ADVANCE_JOB);												
				dismissDialog();	
			}		
		}
	}

	/**
	 * Popups opened here are given the owner's popupCallback, so their results go there and this
	 * method does nothing.
	 */
	@Override
	public void callBackPopup(Object data, int processID, int LoaderID) {
		
	}

	/**
	 * Request errors reported here are ignored. No timer restarts and the dialog stays as it is.
	 */
	@Override
	public void jsonError(String error, int LoaderID) {
	}

	/**
	 * Registered in the constructor. displayAJ later replaces both button listeners with anonymous
	 * ones that do the same thing, so this method handles clicks only while no booking has been
	 * displayed.
	 */
	@Override
	public void onClick(View v) {
if (v == btnAJAcceptJob) {
			Log.i("yxtb","job progress displayAJ accept job");

			// The timeout countdown stops before the driver's choice is sent, so it cannot also
			// send a timeout reject.
			if(handlerTimeoutRejectJobCountdown!=null){
				handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
			}
			
			// Accept is sent only while a booking is stored, whereas reject below is posted
			// without that check.
			Booking book = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
			if (book != null) {
				handlerJobAction.post(rAcceptJob);				
			}
		} else if (v == btnAJRejectJob) {
			Log.i("yxtb","displayAJ reject job");

			if(handlerTimeoutRejectJobCountdown!=null){
				handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
			}
			handlerJobAction.post(rRejectJob);
		}
	}

	/**
	 * Fades the layout out over 300 ms and dismisses only when the animation ends. The
	 * jobConfirmed reply calls dismiss directly instead.
	 */
	private void dismissDialog() {
		YoYo.with(Techniques.FadeOut)
				.duration(animationIndex * 300)
				.withListener(new AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Dismissing here, rather than before playOn, lets the fade finish on
						// screen first.
						dismiss();

					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				}).playOn(layoutDialog);
	}

	
	/**
	 * Same parsing as getAJDate, but it always prints yyyy-MM-dd HH:mm in GMT+8 and gives an empty
	 * string on any parse failure.
	 */
	public String getDateFormat(String pickupDate){
		String datetime = "" ;
		SimpleDateFormat sdf;

		try {
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
			Date edt = sdf.parse(pickupDate);
			
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");		
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			datetime = sdf.format(edt).toUpperCase();
		} catch (Exception ex) {
			datetime = "";
		}
		
		return datetime;
	}
	
	/**
	 * Fills the job views from a booking and sets the bid state; a null booking changes nothing.
	 * Status 1 means bidding is still open: a booking already bid on shows the waiting text, and
	 * any other shows the buttons and starts the timeout countdown. Any other status stops both
	 * countdowns.
	 */
	private void displayAJ(final Booking book) {
		
		Log.i("yxtb","dialogadvance displayAJ");
		
		if (book != null) {
			// The open flag is set to 1 each time a booking is shown. The closing paths in
			// callbackJson set it back to 0.
			Constants.AJ_DIALOG_OPEN = 1;
			btnAJAcceptJob.setClickable(true);
			btnAJAcceptJob.setEnabled(true);
			btnAJRejectJob.setClickable(true);
			btnAJRejectJob.setEnabled(true);
			
			
			// Replaces the listener set in the constructor. It reads the stored booking again at
			// click time, so a booking deleted in the meantime sends no accept.
			btnAJAcceptJob.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("yxtb","job progress displayAJ accept job");

					if(handlerTimeoutRejectJobCountdown!=null){
						handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
					}
					
					Booking book = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
					if (book != null) {
						handlerJobAction.post(rAcceptJob);				
					}
					
				}
			});
			
			


	
			btnAJRejectJob.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Log.i("yxtb","displayAJ reject job");

					if(handlerTimeoutRejectJobCountdown!=null){
						handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);
					}
					handlerJobAction.post(rRejectJob);					
				}
			});
			
			
			
			
			layoutAJTaxiBookingFees.setVisibility(View.VISIBLE);

			// The label comes from getAJDate, so an unparseable pickup time leaves it empty.
			tvLabelAJ.setText(getAJDate((book.getPickupTime())));
			// Formatted with two decimals in the default locale; for example, a fee of 8.5 shows
			// as ¥8.50.
			tvAJBookingFees.setText("¥" + String.format("%.2f", book.getBookingFee()));
			
			tvAJAddressPointA.setText(book.getPickupLocation());
			// The pickup point and its arrow are shown together, and only when the point is
			// non-null and not empty.
			if (book.getPickupPoint() != null && !book.getPickupPoint().equalsIgnoreCase("")) {
				tvAJPickupPoint.setVisibility(View.VISIBLE);
				ivAJAddressPointArrow.setVisibility(View.VISIBLE);

				tvAJPickupPoint.setText(book.getPickupPoint());
			} else {
				tvAJPickupPoint.setVisibility(View.GONE);
				ivAJAddressPointArrow.setVisibility(View.GONE);

			}
			tvAJAddressPointB.setText(book.getDest());
			
			if (book.getDriverNotes() != null && !book.getDriverNotes().equalsIgnoreCase("")) {
				tvAJNotes.setVisibility(View.VISIBLE);
				ivAJICNotes.setVisibility(View.VISIBLE);
				vAJDividerNotes1.setVisibility(View.VISIBLE);
				vAJDividerNotes2.setVisibility(View.VISIBLE);
				vAJDividerNotes3.setVisibility(View.VISIBLE);
				
				// Notes of up to 10 characters are shown whole. Longer notes show their first 9
				// characters followed by ..., so a 15-character note becomes 9 characters plus the
				// dots.
				tvAJNotes.setText(book.getDriverNotes().length() <= 10 ? book.getDriverNotes() : book
						.getDriverNotes().substring(0, 9) + "...");
			} else {
				tvAJNotes.setVisibility(View.GONE);
				ivAJICNotes.setVisibility(View.GONE);
				vAJDividerNotes1.setVisibility(View.GONE);
				vAJDividerNotes2.setVisibility(View.GONE);
				vAJDividerNotes3.setVisibility(View.GONE);
				
			}
			
			if (book.isDriverStartMeter()) {
				layoutAJDriverStartMeter.setVisibility(View.VISIBLE);
			} else {
				layoutAJDriverStartMeter.setVisibility(View.GONE);
			}
			if (book.isBookingTips()) {
				layoutAJBookingTips.setVisibility(View.VISIBLE);
				// The tips value is shown exactly as the booking returns it, with no number
				// formatting.
				tvAJBookingTips.setText("¥" + book.getBookingTipsVal());
			} else {
				layoutAJBookingTips.setVisibility(View.GONE);
			}
	
			
			
			if (book.getPromoAmount() > 0) {
				layoutAJTaxiPromoAmount.setVisibility(View.VISIBLE);
				// The promo amount is printed with String.valueOf, not with the two-decimal format
				// used for the fee.
				tvAJTaxiPromoAmount.setText("¥" + String.valueOf(book.getPromoAmount()));
			} else {
				layoutAJTaxiPromoAmount.setVisibility(View.GONE);
			}
			
			
			if(book.getStatus() == 1 ){
				if(book.getIsBidded()){
					tvAJWaitingForConfirmation.setVisibility(View.VISIBLE);
					layoutAJBtnJob.setVisibility(View.GONE);
				}else{
					// A countdown is started only when no countdown handler exists. Repeated
					// displayAJ calls from either tick chain therefore never stack a second chain.
					if(handlerTimeoutRejectJobCountdown ==null){
						handlerTimeoutRejectJobCountdown = new Handler();
						handlerTimeoutRejectJobCountdown.post(rTimeoutRejectJobCountdown);
					}
					tvAJWaitingForConfirmation.setVisibility(View.GONE);
					layoutAJBtnJob.setVisibility(View.VISIBLE);
				}
				
			}else{
				// Any status other than 1 stops the timeout countdown and status polling.
				if(handlerTimeoutRejectJobCountdown!=null){
					handlerTimeoutRejectJobCountdown.removeCallbacks(rTimeoutRejectJobCountdown);

				}
				if (handlerCheckJobStatus != null) {
					handlerCheckJobStatus
							.removeCallbacks(rCheckJobStatusCountdown);
					handlerCheckJobStatus.removeCallbacks(rCheckJobStatus);
				}
				if (Constants.DEBUG_MODE)
					Log.d("CDGDriver-TAG",
							"updateAvailableJobScreen NOT BOOKING_STATUS_PENDING");
				if (MainActivity.fm != null) {

				}
			}			
		}
	}
}
