/*
 * Drives an accepted job from pickup through the trip to arrival at the destination, always
 * working from the driver's current booking as stored in the local database. Button clicks post
 * Runnables on a Handler. Each Runnable builds one form of device, driver, vehicle, session, job,
 * location and ETA fields and sends it with HTTPPostAsyncTask. Replies come back to callbackJson,
 * keyed by process ID, which may change the stored booking status and then detach and re-attach
 * the fragment so that onCreateView and updateScreen redraw from the new status. updateScreen
 * picks the visible buttons from status 2, 5 or 4 and starts once-a-second countdown runnables
 * that gate buttons and refresh the ETA text. End-trip and upload-trip failures share one retry
 * counter; when it runs out, the booking is queued for a later upload and cleared.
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
import com.obsatix.cdgdriver.utils.TTS;
import com.obsatix.cdgdriver.utils.Utils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself as its own popup, JSON and click listener. Its fields are shared
 * state: the runnables, the callbacks and updateScreen all read and write them on the main thread.
 */
public class JobProgress01Fragment extends Fragment implements PopupCallback, JsonCallback,
		View.OnClickListener {

	/**
	 * A screen-dim wake lock. A new one is created and acquired in every onResume, and it is
	 * released in onPause, in onDestroyView and before each new acquire, so at most one is held at
	 * a time.
	 */
	private PowerManager.WakeLock wl;
	
	private Context context;
	/**
	 * A general Handler for the API-request runnables and the delayed end-trip and upload-trip
	 * retries. The countdowns use their own Handlers, so removing one countdown never cancels a
	 * queued request.
	 */
	private Handler handler;
	private Handler handlerNoShowCountdown;
	private Handler handlerEnableAllButtonsCountdown;
	private Handler handlerEnableArriveAtDestinationButtonCountdown;
	private Handler handlerETACountdown;
	private DialogOK dialogOK;
	/**
	 * Reused for every error popup. A new DialogOK is built only when none exists or the last one
	 * is no longer showing, so back-to-back failures show one popup rather than a stack of them.
	 */
	private DialogOK dialogError;
	private DialogTwoButtons dialogTopUp;
	
	/**
	 * Static, so the advance-job popup outlives a single fragment instance and the detach/attach
	 * redraws. onCreateView creates it, updateScreen shows or dismisses it, and its dismiss
	 * listener or onDestroy sets it back to null.
	 */
	public static DialogAdvanceJob dialogAdvanceJob;
	
	/**
	 * Both point at this fragment, and onCreateView sets them before any dialog or request is
	 * made. Dialogs and HTTPPostAsyncTask report back through them.
	 */
	private PopupCallback popupCallback;
	private JsonCallback jsonCallback;
	/**
	 * One list is shared by all the request runnables. Each runnable clears it first and then
	 * fills it, and the same list object is passed to the task it creates.
	 */
	private ArrayList<NameValuePair> nameValuePairs;
	private AppPreferences appPrefs;
	private DatabaseHandler db;
	private Animation spinClockWise;
	
	private RelativeLayout layoutJob, layoutBookingFees, layoutJobAccepted, layoutNotes,
			layoutTaxiDetails, layoutTaxiPromoAmount, layoutBookingTips, layoutDriverStartMeter;
	private LinearLayout layoutBtnJob;
	private ScrollView svJobInfo;
	private TextView tvDescription, tvAddressPointA, tvAddressPointB, tvDriverStartMeter,
			tvPassengerName, tvNotes, tvTaxiPromoAmount, tvBookingFees, tvPickupPoint,
			tvLabelTaxiPromoAmount, tvBookingTips, tvLabelBookingTips, tvLabelBookingFee;

	private ImageView ivAddressPointArrow, ivBookingFees, ivPointA, ivPointB, ivPointConnector, ivICProfile,
			ivICNotes, ivNotesDivider;
	private ImageButton btnMapPinPointA, btnMapPinPointB, btnPhone, btnSMS;
	private Button btnArrived, btnNoShow, btnStartTrip, btnArrivedAtDestination;
	private int animationIndex = 1;
	/**
	 * Counts the failures of end trip and, after that, of upload trip. Only a successful end-trip
	 * reply resets it to 0. Requests are retried while it is below 3; at 3 the booking is queued
	 * and cleared.
	 */
	private int uploadTripRetryCount = 0;
	/**
	 * The time, in milliseconds since the epoch, at which this fragment first drew the
	 * started-trip state. A detach/attach keeps the same fragment object, so the value survives
	 * redraws; 0 means not yet set.
	 */
	private long startTripTime = 0;

	/**
	 * Gives other code the shared advance-job dialog. The result is null when no advance booking
	 * created one, or after it has been dismissed.
	 */
	public static DialogAdvanceJob getAJDialog() {
		return dialogAdvanceJob;
	}

	/**
	 * Builds the view and then takes one of two paths. If MainActivity asked for a confirmation,
	 * it sends jobConfirmed and leaves drawing to the reply handler; otherwise it calls
	 * updateScreen at once. It runs again on every detach/attach refresh, so each step in it must
	 * be safe to repeat.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		super.onCreateView(inflater, container, savedInstanceState);
		// Keeps the soft keyboard hidden while this screen is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		MainActivity.isShowMenuButton = true;

		// These two are created only once per fragment object. Later calls to onCreateView, after
		// a detach/attach, reuse them.
		if (db == null) {
			db = new DatabaseHandler(getActivity());
		}

		if (appPrefs == null) {
			appPrefs = new AppPreferences(getActivity());
		}

		// When there is a current booking, the action-bar title has its job number appended after
		// a dash; otherwise the plain title is shown.
		if (db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId()) != null) {
			Utils.updateActionBar(getActivity(), getString(R.string.title_job_accepted) + "-" + db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId()), true, !MainActivity.isShowMenuButton,
					MainActivity.isShowMenuButton, null);
		} else {
			Utils.updateActionBar(getActivity(), getString(R.string.title_job_accepted), true, !MainActivity.isShowMenuButton,
					MainActivity.isShowMenuButton, null);
		}
		
		MainActivity.enableDrawerSwipeable(true);

		rootView = inflater.inflate(R.layout.fragment_job_progress_01, container, false);

		context = getActivity();
		// New Handlers are made each time the view is built. onDestroyView removes the countdown
		// callbacks from the old ones, so no runnable keeps touching views that no longer exist.
		handlerEnableAllButtonsCountdown = new Handler();
		handlerEnableArriveAtDestinationButtonCountdown = new Handler();
		handlerNoShowCountdown = new Handler();
		handlerETACountdown = new Handler();

		popupCallback = this;
		jsonCallback = this;

		nameValuePairs = new ArrayList<NameValuePair>();
		handler = new Handler();

		spinClockWise = AnimationUtils.loadAnimation(getActivity(), R.anim.spin_clockwise_02);
		spinClockWise.setRepeatCount(Animation.INFINITE);

		// Get current no show countdown and store it in preferences
		Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
		if (currentBooking != null) {
			// The stored no-show countdown is max(ETA, minimum ETA) in minutes times 60, plus the
			// no-show setting in seconds. An ETA of 5, a minimum ETA setting of 180 s and a no-show
			// setting of 120 give 420. Without a current booking only the setting is stored.
			appPrefs.setCurrentNoShowCountdown(
					((currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60f)) ? currentBooking.getETA() : (int) (appPrefs.getSetting()
							.getMinimumETA() / 60f)) * 60 + appPrefs.getSetting().getNoShowCountDown());
		} else {
			appPrefs.setCurrentNoShowCountdown(appPrefs.getSetting().getNoShowCountDown());
		}

		tvDescription = (TextView) rootView.findViewById(R.id.tv_description);
		tvDescription.setTypeface(Utils.getFontDINProRegular(getActivity()));

		layoutJob = (RelativeLayout) rootView.findViewById(R.id.layout_job);
		layoutBtnJob = (LinearLayout) rootView.findViewById(R.id.layout_btn_job);

		btnNoShow = (Button) rootView.findViewById(R.id.btn_no_show);
		btnNoShow.setTypeface(Utils.getFontDINProRegular(getActivity()));
		btnNoShow.setOnClickListener(this);
		btnNoShow.setVisibility(View.GONE);

		btnArrived = (Button) rootView.findViewById(R.id.btn_arrived);
		btnArrived.setTypeface(Utils.getFontDINProRegular(getActivity()));
		btnArrived.setOnClickListener(this);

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

		// NOTES
		layoutNotes = (RelativeLayout) rootView.findViewById(R.id.layout_notes);

		tvNotes = (TextView) rootView.findViewById(R.id.tv_notes);
		tvNotes.setTypeface(Utils.getFontDINProRegular(getActivity()));

		ivICNotes = (ImageView) rootView.findViewById(R.id.iv_ic_notes);

		// TAXI INFO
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

		// Creates the advance-job dialog only when an advance booking exists and no dialog is held
		// yet. The static field stops a second instance from being built on a redraw. Whether it
		// is shown is decided later, in updateScreen.
		Booking advanceBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
		if (advanceBooking != null && dialogAdvanceJob == null) {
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
					// Clearing the static field on dismiss lets the next onCreateView build a
					// fresh dialog for a later advance booking.
					dialogAdvanceJob = null;
				}
			});
		}


		
		// Both buttons start out disabled. rEnableAllButtonsCountdown turns them on once the
		// disable period after confirmation has run out.
		btnArrived.setEnabled(false);
		btnStartTrip.setEnabled(false);

		// The static flag is used up on the first build: jobConfirmed is sent once, and the flag
		// is cleared so that later detach/attach redraws go straight to updateScreen. On this path
		// the reply handler calls updateScreen.
		if (MainActivity.callConfirmationAPI) {
			// Notify server the job has been accepted
			handler.post(rJobConfirmed);
			MainActivity.callConfirmationAPI = false;
		} else {
			updateScreen();
		}



		return rootView;
	}

	/**
	 * Stops the four countdown loops, because each one writes to views of the hierarchy being
	 * destroyed. It also releases the wake lock if onPause has not done so already.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (handlerETACountdown != null) {
			handlerETACountdown.removeCallbacks(rETACountdown);
		}

		if (handlerEnableAllButtonsCountdown != null) {
			handlerEnableAllButtonsCountdown.removeCallbacks(rEnableAllButtonsCountdown);
		}

		if (handlerEnableArriveAtDestinationButtonCountdown != null) {
			handlerEnableArriveAtDestinationButtonCountdown.removeCallbacks(rEnableArriveAtDestinationButtonCountdown);
		}

		if (handlerNoShowCountdown != null) {
			handlerNoShowCountdown.removeCallbacks(rNoShowCountdown);
		}
		
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
	}

	/**
	 * The shared popup is kept when the fragment alone goes away, so a later instance can use it
	 * again. It is torn down only when the activity is finishing or recreating.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// The popup belongs to the activity window, so it is dropped when the activity goes away.
		if (dialogAdvanceJob != null && (getActivity().isFinishing() || getActivity().isChangingConfigurations())) {
			// The dismiss listener is cleared first, so dismissing does not run it. The field is
			// set to null right after.
			dialogAdvanceJob.setOnDismissListener(null);
			dialogAdvanceJob.dismiss();
			dialogAdvanceJob = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The lock is only kept while this screen is resumed; onResume takes it again.
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
	}

	/**
	 * Takes the wake lock for as long as the screen stays resumed and clears the logout and rest
	 * menu flags. invalidateOptionsMenu makes the activity rebuild its menu with those flags.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Release a wake lock still held from an earlier resume before taking a new one
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed. acquire() has no timeout here, so the
		// release in onPause is what ends it.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "CDGDriver-TAG");
		wl.acquire();
		
		Constants.isShowActionLogout = false;
		Constants.isShowActionRest = false;
		((Activity) context).invalidateOptionsMenu();

		Log.i("yxtb","jobprog onresume jobprog onresume jobprog onresume");
	}

	/**
	 * Finds the clicked control by comparing references with the button fields, so each button
	 * needs its own branch.
	 */
	@Override
	public void onClick(View v) {
		// Stops every countdown before reporting a no-show, so no timer re-enables buttons or
		// rewrites the description while the request is pending.
		if (v == btnNoShow) {
			if (handlerETACountdown != null) {
				handlerETACountdown.removeCallbacks(rETACountdown);
			}

			if (handlerEnableAllButtonsCountdown != null) {
				handlerEnableAllButtonsCountdown.removeCallbacks(rEnableAllButtonsCountdown);
			}

			if (handlerEnableArriveAtDestinationButtonCountdown != null) {
				handlerEnableArriveAtDestinationButtonCountdown.removeCallbacks(rEnableArriveAtDestinationButtonCountdown);
			}

			if (handlerNoShowCountdown != null) {
				handlerNoShowCountdown.removeCallbacks(rNoShowCountdown);
			}

			handler.post(rNoShow);
		} else if (v == btnArrived) {
			// Without a connection no request is sent. The popup uses POPUP_API_CALL_FAILED, which
			// callBackPopup ignores, so the driver can simply press again later.
			if (!Utils.isConnectionAvailable(getActivity())) {
				// POPUP
				if (dialogError == null || !dialogError.isShowing()) {
					dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
							getString(R.string.error_message_no_internet), getString(R.string.btn_ok),
							Constants.POPUP_API_CALL_FAILED, popupCallback);
					dialogError.show();
				}
			} else {
				handler.post(rArriveAtPickupLocation);
			}
		} else if (v == btnStartTrip) {
			Log.i("yxtb", "click start trip");
			if (handlerETACountdown != null) {
				handlerETACountdown.removeCallbacks(rETACountdown);
			}

			if (handlerEnableAllButtonsCountdown != null) {
				handlerEnableAllButtonsCountdown.removeCallbacks(rEnableAllButtonsCountdown);
			}

			if (handlerNoShowCountdown != null) {
				handlerNoShowCountdown.removeCallbacks(rNoShowCountdown);
			}
			
			handler.post(rStartTrip);
		} else if (v == btnMapPinPointA) {
			// Opens driving directions in an external map app, from the last stored location to
			// the pickup point. resolveActivity checks that some app handles the intent; if none
			// does, a toast is shown instead. A URISyntaxException from Intent.getIntent is only
			// printed.
			try {
				Location myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
				String originLat = Double.toString(myCurrentLocation.getLatitude());
				String originLong = Double.toString(myCurrentLocation.getLongitude());
				Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
				String pickupLat = Double.toString(currentBooking.getPickupLat());
				String pickupLong = Double.toString(currentBooking.getPickupLon());
				Log.e("CDGDriver-TAG", "pickupLat: " + pickupLat);
				Log.e("CDGDriver-TAG", "pickupLong: " + pickupLong);
				// The coordinates go into the URI as written by Double.toString, so a latitude of
				// 1.3 appears as 1.3 with no padding.
				Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:" + originLat + "," + originLong + "|name:起点&destination=latlng:" + pickupLat + "," + pickupLong + "|name:终点&mode=driving&src=comfortdelgro|com.obsatix.cdgdriver#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), getString(R.string.alert_message_baidu_map_not_installed), Toast.LENGTH_SHORT).show();
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else if (v == btnMapPinPointB) {
			try {
				Location myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
				String originLat = Double.toString(myCurrentLocation.getLatitude());
				String originLong = Double.toString(myCurrentLocation.getLongitude());
				Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
				String destLat = Double.toString(currentBooking.getDestLat());
				String destLong = Double.toString(currentBooking.getDestLon());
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
		} else if (v == btnSMS) {
			// The SMS report is posted and runs after onClick returns, while Utils.sendSMS is
			// called right away with the passenger contact and an empty body. The SMS screen is
			// therefore opened before the report is built.
			handler.post(rSMSPax);
			Utils.sendSMS(
					getActivity(),
					db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId())
							.getPaxContact(), "");
		} else if (v == btnPhone) {
			// As with SMS: the call report is queued, and the dialer is started at once with the
			// passenger contact.
			handler.post(rCallPax);
			Utils.makePhoneCall(
					getActivity(),
					db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId())
							.getPaxContact());
		} else if (v == btnArrivedAtDestination) {
			// Goes to the fragment registered under the escaped tag. If that fragment is already
			// visible, a detach and attach in one transaction rebuilds its view; otherwise
			// MainActivity switches to it with an empty bundle.
			if (MainActivity.fm != null) {
				Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
				Log.i("yxtb", "job progress getPromoCode" + currentBooking.getPromoCode());
				Log.i("yxtb", "job progress getPromoAmount" + currentBooking.getPromoAmount());
				Log.i("yxtb", "job progress getType" + currentBooking.getType());
				if (MainActivity.fm != null && MainActivity.fm.findFragmentByTag("\u6536\u6b3e") != null
						 && MainActivity.fm.findFragmentByTag("\u6536\u6b3e").isVisible()) {
					FragmentTransaction ft = MainActivity.fm.beginTransaction();
					ft.detach(MainActivity.fm.findFragmentByTag("\u6536\u6b3e"));
					ft.attach(MainActivity.fm.findFragmentByTag("\u6536\u6b3e"));
					ft.commit();
				} else {
					Bundle bundle = new Bundle();
					MainActivity.switchFragment("\u6536\u6b3e", bundle, false);
				}
			}
		}
	}

	/**
	 * Handles the result of a popup this fragment opened, routed by processID. The session-invalid
	 * and force-logout popups need nothing here, because the code that shows them also calls
	 * invalidSessionLogout.
	 */
	@Override
	public void callBackPopup(Object data, int processID, int index) {
		if (processID == Constants.POPUP_SESSION_INVALID || processID == Constants.POPUP_FORCE_LOGOUT) {
			// No action
		} else if (processID == Constants.POPUP_ENTER_TOTAL_FARE || processID == Constants.POPUP_ENTER_CAR_FARE) {
			// Closing a fare-entry popup starts the end-trip request, the first link of the
			// end-trip, upload-trip chain.
			handler.post(rEndTrip);
		} else if (processID == Constants.POPUP_API_NO_SHOW_CALL_SUCCEED) {
			// DELETE UNFINISHED BOOKING
			db.deleteAllCurrentBooking();
			db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
			// Back to Your Jobs and refresh the list
			MainActivity.backToScreen(getString(R.string.side_nav_jobs));
		} else if (processID == Constants.POPUP_API_CALL_SUCCEED) {
			// No action
		} else if (processID == Constants.POPUP_API_CALL_FAILED) {
			// No action
		} else if (processID == Constants.POPUP_ADVANCE_JOB) {
			// When the advance-job popup reports back, any speech still playing is stopped. The
			// destination button, which updateScreen disabled when it showed the popup, is enabled
			// again.
			Log.i("job progress", "POPUP_ADVANCE_JOB");
			TTS tts = TTS.getInstance(context);
			if (tts != null) {
				TTS.stop();
			}
			btnArrivedAtDestination.setEnabled(true);
		}
	}

	/**
	 * Handles every API reply, with one branch per process ID. Most branches read errorCode,
	 * status and message the same way: a key that is missing, or whose value reads "null", keeps
	 * the default 0, false or "". errorCode is checked before status: -1 logs out without a popup,
	 * 1 and 2 show a popup and log out, and only then is status used.
	 */
	@Override
	public void callbackJson(String result, int processID, int index) {
		if (processID == Constants.ID_API_POST_JOB_CONFIRMED) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					int errorCode = 0;
					boolean status = false;
					String message = "";

					// For example, {"status":true} leaves errorCode at 0 and sets status to true.
					// A JSON null in errorCode reads back as the string "null", so the key is
					// skipped and errorCode stays 0.
					if (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) {
						errorCode = jsonObj.getInt("errorCode");
					}

					if (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) {
						status = jsonObj.getBoolean("status");

					}

					if (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) {
						message = jsonObj.getString("message");
					}

					if (errorCode == -1) {
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 2) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (status == false) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
							dialogError.show();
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
					// The finally block always draws the screen, after success, failure or a parse
					// error, because onCreateView skipped updateScreen when it posted the
					// confirmation. An empty reply is drawn through the else branch.
					updateScreen();
				}
			} else {
				updateScreen();
			}
		} else if (processID == Constants.ID_API_POST_CALL_PAX) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					int errorCode = 0;
					boolean status = false;
					String message = "";

					if (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) {
						errorCode = jsonObj.getInt("errorCode");
					}

					if (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) {
						status = jsonObj.getBoolean("status");

					}

					if (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) {
						message = jsonObj.getString("message");
					}

					if (errorCode == -1) {
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 2) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (status == true) {
						// Refresh Job Progress fragment
						if (Utils.isAppOnForeground(getActivity()) && MainActivity.fm != null
								&& MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null
								&& MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible()) {
							FragmentTransaction ft = MainActivity.fm.beginTransaction();
							ft.detach(MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
							ft.attach(MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
							ft.commit();
						}
					} else if (status == false) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
							dialogError.show();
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
		} else if (processID == Constants.ID_API_POST_SMS_PAX) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					int errorCode = 0;
					boolean status = false;
					String message = "";

					if (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) {
						errorCode = jsonObj.getInt("errorCode");
					}

					if (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) {
						status = jsonObj.getBoolean("status");

					}

					if (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) {
						message = jsonObj.getString("message");
					}

					if (errorCode == -1) {
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 2) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (status == true) {
						// Refresh Job Progress fragment
						if (Utils.isAppOnForeground(getActivity()) && MainActivity.fm != null
								&& MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null
								&& MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible()) {
							FragmentTransaction ft = MainActivity.fm.beginTransaction();
							ft.detach(MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
							ft.attach(MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
							ft.commit();
						}
					} else if (status == false) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
							dialogError.show();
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
		} else if (processID == Constants.ID_API_POST_NO_SHOW) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					int errorCode = 0;
					boolean status = false;
					String message = "";

					if (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) {
						errorCode = jsonObj.getInt("errorCode");
					}

					if (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) {
						status = jsonObj.getBoolean("status");

					}

					if (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) {
						message = jsonObj.getString("message");
					}

					if (errorCode == -1) {
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 2) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (status == true) {
						// Update status to 6
						Booking tempBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
						// The booking is first saved with status 6, then removed by the
						// deleteAllCurrentBooking call that follows.
						tempBooking.setStatus(6);
						db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), tempBooking);

						// DELETE UNFINISHED BOOKING
						db.deleteAllCurrentBooking();
						db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
						// Back to Your Jobs and refresh the list
						MainActivity.backToScreen(getString(R.string.side_nav_jobs));
					} else if (status == false) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
							dialogError.show();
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
		} else if (processID == Constants.ID_API_POST_START_TRIP) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					int errorCode = 0;
					boolean status = false;
					String message = "";

					if (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) {
						errorCode = jsonObj.getInt("errorCode");
					}

					if (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) {
						status = jsonObj.getBoolean("status");
					}

					if (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) {
						message = jsonObj.getString("message");
					}

					if (errorCode == -1) {
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 2) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (status == false) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
							dialogError.show();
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
					Booking tempBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
					Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

					// These lines read the last stored location and the current booking without a
					// null check, so both must exist by the time start trip is answered.
					tempBooking.setStartLat(myLastLocation.getLatitude());
					tempBooking.setStartLon(myLastLocation.getLongitude());
					tempBooking.setStartTime(Utils.getTimeStamp());
					tempBooking.setStatus(4);
					db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), tempBooking);

					if (Utils.isAppOnForeground(getActivity()) && MainActivity.fm != null
							&& MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null
							&& MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible()) {
						// The detach/attach rebuilds the view, and updateScreen then sees status 4
						// and shows only the destination button.
						FragmentTransaction ft = MainActivity.fm.beginTransaction();
						ft.detach(MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
						ft.attach(MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
						ft.commit();
					}
				}
			} else {
				Booking tempBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
				Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

				tempBooking.setStartLat(myLastLocation.getLatitude());
				tempBooking.setStartLon(myLastLocation.getLongitude());
				tempBooking.setStartTime(Utils.getTimeStamp());
				tempBooking.setStatus(4);
				db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), tempBooking);

				if (Utils.isAppOnForeground(getActivity()) && MainActivity.fm != null
						&& MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null
						&& MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible()) {
					FragmentTransaction ft = MainActivity.fm.beginTransaction();
					ft.detach(MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
					ft.attach(MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
					ft.commit();
				}

			}
		} else if (processID == Constants.ID_API_POST_END_TRIP) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					int errorCode = 0;
					boolean status = false;
					String message = "";

					if (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) {
						errorCode = jsonObj.getInt("errorCode");
					}

					if (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) {
						status = jsonObj.getBoolean("status");

					}

					if (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) {
						message = jsonObj.getString("message");
					}

					if (errorCode == -1) {
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 2) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (status == true) {
						uploadTripRetryCount = 0;
						// Show loading dialog while the trip is uploaded after a successful end trip call
						if (!Utils.isShowingLoadingDialog(getActivity())
								&& db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId()) != null) {
							Utils.showLoadingDialog(getActivity());
						}
						
						handler.post(rUploadTrip);
					} else if (status == false) {
						if (uploadTripRetryCount < 3) {
							uploadTripRetryCount++;
							// The setting is in seconds and is multiplied into milliseconds: a
							// frequency of 10 waits 10000 ms. The counter goes 0 to 1 to 2 to 3
							// across three retries, so end trip is sent at most four times.
							handler.postDelayed(rEndTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
						} else {
							// The current booking may already be gone, because rEndTrip clears it
							// when run with the counter at 3. The null check then skips the
							// queueing, and the jobs list is shown again.
							Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
							if (booking != null) {
								db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), booking);
							}
							
							if (Utils.isShowingLoadingDialog(getActivity())) {
								Utils.hideLoadingDialog(getActivity());
							}
							
							// DELETE this current booking from memory anyway
							db.deleteAllCurrentBooking();
							db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
							// Back to Your Jobs and refresh the list
							MainActivity.backToScreen(getString(R.string.side_nav_jobs));
						}
						
					}
				} catch (JSONException e) {
					if (Constants.DEBUG_MODE) {
						Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
					}

					if (uploadTripRetryCount < 3) {
						uploadTripRetryCount++;
						handler.postDelayed(rEndTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
					} else {
						Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
						if (booking != null) {
							db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), booking);
						}
						
						if (Utils.isShowingLoadingDialog(getActivity())) {
							Utils.hideLoadingDialog(getActivity());
						}
						
						// DELETE this current booking from memory anyway
						db.deleteAllCurrentBooking();
						db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
						// Back to Your Jobs and refresh the list
						MainActivity.backToScreen(getString(R.string.side_nav_jobs));
					}
				} catch (Exception e) {
					if (Constants.DEBUG_MODE) {
						Log.e("CDGDriver-TAG", "Exception: " + e.toString());
					}

					if (uploadTripRetryCount < 3) {
						uploadTripRetryCount++;
						handler.postDelayed(rEndTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
					} else {
						Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
						if (booking != null) {
							db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), booking);
						}
						
						if (Utils.isShowingLoadingDialog(getActivity())) {
							Utils.hideLoadingDialog(getActivity());
						}
						
						// DELETE this current booking from memory anyway
						db.deleteAllCurrentBooking();
						db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
						// Back to Your Jobs and refresh the list
						MainActivity.backToScreen(getString(R.string.side_nav_jobs));
					}
				}
			} else {
				if (uploadTripRetryCount < 3) {
					uploadTripRetryCount++;
					handler.postDelayed(rEndTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
				} else {
					Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
					if (booking != null) {
						db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), booking);
					}
					
					if (Utils.isShowingLoadingDialog(getActivity())) {
						Utils.hideLoadingDialog(getActivity());
					}
					
					// DELETE this current booking from memory anyway
					db.deleteAllCurrentBooking();
					db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
					// Back to Your Jobs and refresh the list
					MainActivity.backToScreen(getString(R.string.side_nav_jobs));
				}
			}
		} else if (processID == Constants.ID_API_POST_ARRIVED_AT_PICKUP_LOCATION) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					int errorCode = 0;
					boolean status = false;
					String message = "";

					if (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) {
						errorCode = jsonObj.getInt("errorCode");
					}

					if (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) {
						status = jsonObj.getBoolean("status");

					}

					if (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) {
						message = jsonObj.getString("message");
					}

					if (errorCode == -1) {
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 2) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (status == true) {
						Booking tempBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
						tempBooking.setStatus(5);
						db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), tempBooking);

						if (Utils.isAppOnForeground(getActivity()) && MainActivity.fm != null
								&& MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null
								&& MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible()) {
							FragmentTransaction ft = MainActivity.fm.beginTransaction();
							ft.detach(MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
							ft.attach(MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
							ft.commit();
						}

					} else if (status == false) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
							dialogError.show();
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
		} else if (processID == Constants.ID_API_POST_UPLOAD_TRIP) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					int errorCode = 0;
					boolean status = false;
					String message = "";

					if (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) {
						errorCode = jsonObj.getInt("errorCode");
					}

					if (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) {
						status = jsonObj.getBoolean("status");

					}

					if (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) {
						message = jsonObj.getString("message");
					}

					if (errorCode == -1) {
						// SAVE UNFINISHED BOOKING INTO MEMORY
						Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
						if (booking != null) {
							db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), booking);
						}
						
						if (Utils.isShowingLoadingDialog(getActivity())) {
							Utils.hideLoadingDialog(getActivity());
						}
						
						// DELETE UNFINISHED BOOKING
						db.deleteAllCurrentBooking();
						db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
							dialogError.show();
						}
						
						// SAVE UNFINISHED BOOKING INTO MEMORY
						Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
						if (booking != null) {
							db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), booking);
						}
						
						if (Utils.isShowingLoadingDialog(getActivity())) {
							Utils.hideLoadingDialog(getActivity());
						}
						
						// DELETE UNFINISHED BOOKING
						db.deleteAllCurrentBooking();
						db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 2) {
						// POPUP
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
									getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
							dialogError.show();
						}
						
						// SAVE UNFINISHED BOOKING INTO MEMORY
						Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
						if (booking != null) {
							db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), booking);
						}
						
						if (Utils.isShowingLoadingDialog(getActivity())) {
							Utils.hideLoadingDialog(getActivity());
						}
						
						// DELETE UNFINISHED BOOKING
						db.deleteAllCurrentBooking();
						db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 4) {
						if (Utils.isShowingLoadingDialog(getActivity())) {
							Utils.hideLoadingDialog(getActivity());
						}
						
						// DELETE UNFINISHED BOOKING
						db.deleteAllCurrentBooking();
						db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
					} else if (status == true || (status == false && errorCode == 3)) {
						if (Utils.isShowingLoadingDialog(getActivity())) {
							Utils.hideLoadingDialog(getActivity());
						}
						
						// DELETE UNFINISHED BOOKING
						db.deleteAllCurrentBooking();
						db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
						// Back to Your Jobs and refresh the list
						MainActivity.backToScreen(getString(R.string.side_nav_jobs));
					} else if (status == false) {
						// Upload retries use the same counter as end trip, which end-trip success
						// set back to 0, so the upload also gets up to three retries at the
						// configured interval.
						if (uploadTripRetryCount < 3) {
							uploadTripRetryCount++;
							handler.postDelayed(rUploadTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
						} else {
							// POPUP
							if (dialogError == null || !dialogError.isShowing()) {
								dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
										getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
								dialogError.show();
							}
							
							// SAVE UNFINISHED BOOKING INTO MEMORY
							Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
							if (booking != null) {
								db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), booking);
							}
							
							if (Utils.isShowingLoadingDialog(getActivity())) {
								Utils.hideLoadingDialog(getActivity());
							}
							
							// DELETE UNFINISHED BOOKING
							db.deleteAllCurrentBooking();
							db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
							// Back to Your Jobs and refresh the list
							MainActivity.backToScreen(getString(R.string.side_nav_jobs));
						}
					}
				} catch (JSONException e) {
					if (Constants.DEBUG_MODE) {
						Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
					}

					if (uploadTripRetryCount < 3) {
						uploadTripRetryCount++;
						handler.postDelayed(rUploadTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
					} else {
						// SAVE UNFINISHED BOOKING INTO MEMORY
						Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
						if (booking != null) {
							db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), booking);
						}
						
						if (Utils.isShowingLoadingDialog(getActivity())) {
							Utils.hideLoadingDialog(getActivity());
						}
						
						// DELETE UNFINISHED BOOKING
						db.deleteAllCurrentBooking();
						db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
						// Back to Your Jobs and refresh the list
						MainActivity.backToScreen(getString(R.string.side_nav_jobs));
					}
				} catch (Exception e) {
					if (Constants.DEBUG_MODE) {
						Log.e("CDGDriver-TAG", "Exception: " + e.toString());
					}

					if (uploadTripRetryCount < 3) {
						uploadTripRetryCount++;
						handler.postDelayed(rUploadTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
					} else {
						// SAVE UNFINISHED BOOKING INTO MEMORY
						Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
						if (booking != null) {
							db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), booking);
						}
						
						if (Utils.isShowingLoadingDialog(getActivity())) {
							Utils.hideLoadingDialog(getActivity());
						}
						
						// DELETE UNFINISHED BOOKING
						db.deleteAllCurrentBooking();
						db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
						// Back to Your Jobs and refresh the list
						MainActivity.backToScreen(getString(R.string.side_nav_jobs));
					}
				}
			} else {
				if (uploadTripRetryCount < 3) {
					uploadTripRetryCount++;
					handler.postDelayed(rUploadTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
				} else {
					// SAVE UNFINISHED BOOKING INTO MEMORY
					Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
					if (booking != null) {
						db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), booking);
					}
					
					if (Utils.isShowingLoadingDialog(getActivity())) {
						Utils.hideLoadingDialog(getActivity());
					}
					
					// DELETE UNFINISHED BOOKING
					db.deleteAllCurrentBooking();
					db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
					// Back to Your Jobs and refresh the list
					MainActivity.backToScreen(getString(R.string.side_nav_jobs));
				}
			}
		} else if (processID == Constants.ID_API_POST_CHECK_JOB_STATUS) {
			// The advance-job process IDs are passed on unchanged to the shared dialog's own
			// callbackJson, together with the original result and index.
			Log.i("yxtb", "jobprog dialog callback ID_API_POST_CHECK_JOB_STATUS");
			dialogAdvanceJob.callbackJson(result, processID, index);			
		} else if (processID == Constants.ID_API_POST_ACCEPT_JOB) {
			Log.i("yxtb", "jobprog dialog callback ID_API_POST_ACCEPT_JOB");
			dialogAdvanceJob.callbackJson(result, processID, index);
		} else if (processID == Constants.ID_API_POST_DRIVER_REJECT) {
			Log.i("yxtb", "jobprog dialog callback ID_API_POST_DRIVER_REJECT");
			dialogAdvanceJob.callbackJson(result, processID, index);
		} else if (processID == Constants.ID_API_POST_TIMEOUT_REJECT) {
			Log.i("yxtb", "jobprog dialog callback ID_API_POST_TIMEOUT_REJECT");
			dialogAdvanceJob.callbackJson(result, processID, index);
		}
	}

	/**
	 * Handles a request that produced no reply body at all. Start trip is applied locally just as
	 * on success. End trip and upload trip are retried with the same counter and the same final
	 * queueing as in callbackJson.
	 */
	@Override
	public void jsonError(String msg, int processID) {
		if (Constants.DEBUG_MODE) {
			Log.i("CDGDriver-TAG", "jsonError: " + msg);
		}

		if (processID == Constants.ID_API_POST_START_TRIP) {
			Booking tempBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

			tempBooking.setStartLat(myLastLocation.getLatitude());
			tempBooking.setStartLon(myLastLocation.getLongitude());
			tempBooking.setStartTime(Utils.getTimeStamp());
			tempBooking.setStatus(4);
			db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), tempBooking);

			if (Utils.isAppOnForeground(getActivity()) && MainActivity.fm != null
					&& MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null
					&& MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible()) {
				FragmentTransaction ft = MainActivity.fm.beginTransaction();
				ft.detach(MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
				ft.attach(MainActivity.fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
				ft.commit();
			}
		} else if (processID == Constants.ID_API_POST_END_TRIP) {
			// The loading dialog is put up here if missing, so it stays visible across the delayed
			// retries until the chain succeeds or gives up.
			if (!Utils.isShowingLoadingDialog(getActivity())) {
				Utils.showLoadingDialog(getActivity());
			}
			
			if (uploadTripRetryCount < 3) {
				uploadTripRetryCount++;
				handler.postDelayed(rEndTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
			} else {
				Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
				if (booking != null) {
					db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), booking);
				}
				
				if (Utils.isShowingLoadingDialog(getActivity())) {
					Utils.hideLoadingDialog(getActivity());
				}
				
				// DELETE this current booking from memory anyway
				db.deleteAllCurrentBooking();
				db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
				// Back to Your Jobs and refresh the list
				MainActivity.backToScreen(getString(R.string.side_nav_jobs));
			}
		} else if (processID == Constants.ID_API_POST_UPLOAD_TRIP) {
			if (!Utils.isShowingLoadingDialog(getActivity())) {
				Utils.showLoadingDialog(getActivity());
			}
			
			if (uploadTripRetryCount < 3) {
				uploadTripRetryCount++;
				handler.postDelayed(rUploadTrip, appPrefs.getSetting().getUploadTripFrequency() * 1000);
			} else {
				Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
				if (booking != null) {
					db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), booking);
				}
				
				if (Utils.isShowingLoadingDialog(getActivity())) {
					Utils.hideLoadingDialog(getActivity());
				}
				
				// DELETE UNFINISHED BOOKING
				db.deleteAllCurrentBooking();
				db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
				// Back to Your Jobs and refresh the list
				MainActivity.backToScreen(getString(R.string.side_nav_jobs));
			}
		}
	}

	/**
	 * Reports the job confirmation, with the same field set that every request runnable builds.
	 * When no location is stored, zeros are sent. The fields use Locale.US, so decimals always use
	 * a dot: a latitude of 1.3521 becomes 1.352100.
	 */
	private Runnable rJobConfirmed = new Runnable() {
		@Override
		public void run() {
			nameValuePairs.clear();
			Location myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairs
					.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairs.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			// vehicleStatus is worked out by Utils from the action constant and the stored resting
			// flag, so each request reports its own action.
			nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus( getActivity(), Constants.ACTION_JOB_CONFIRMED, appPrefs
					.getIsResting())));
			nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.0 : myCurrentLocation.getLatitude())));
			nameValuePairs.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.0 : myCurrentLocation.getLongitude())));
			nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getSpeed())));
			nameValuePairs.add(new BasicNameValuePair("direction", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getBearing())));
			nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getAccuracy())));
			nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));

			// The ETA is sent in minutes, raised to the minimum ETA setting, which is in seconds
			// and divided by 60. An ETA of 2 with a minimum of 180 sends 3; with no booking it
			// sends 0.
			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			int eta = 0;
			if (currentBooking != null) {
				if (currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60f)) {
					eta = currentBooking.getETA();
				} else {
					eta = (int) (appPrefs.getSetting().getMinimumETA() / 60f);
				}
			}
			nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));

			// The reply is expected in callbackJson under ID_API_POST_JOB_CONFIRMED.
			new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "jobConfirmed", jsonCallback,
					Constants.ID_API_POST_JOB_CONFIRMED, true, false);
		}
	};

	/**
	 * Keeps Arrived and Start Trip disabled for a set number of seconds after the booking's
	 * confirmation time. It re-posts itself every second until the time is up, then enables both
	 * buttons and stops.
	 */
	private Runnable rEnableAllButtonsCountdown = new Runnable() {
		@Override
		public void run() {
			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			if (currentBooking == null) {
				handlerETACountdown.removeCallbacks(rETACountdown);
			} else {
				// getTimeStampLong turns the stored confirmation time into milliseconds, so it can
				// be subtracted from the current clock. Integer division truncates toward zero, so
				// anything less than a second past the limit still counts as 0 and enables the
				// buttons.
				long confirmationTime = Utils.getTimeStampLong(currentBooking.getConfirmationTime());
				long currentTime = Calendar.getInstance().getTime().getTime();
				// Seconds left equal (confirmationTime - now) / 1000 plus the disable setting.
				// With a 30 s setting, 10 s after confirmation 20 s are left. While any are left,
				// Arrived and Start Trip stay disabled and the runnable re-posts itself every second.
				int enableAllButtonsCountDownInSecs = (int) ((confirmationTime - currentTime) / 1000)
						+ appPrefs.getSetting().getDisableTripButtonsInSecs();

				if (Constants.DEBUG_MODE) {
					Log.d("CDGDriver-CountDown", "confirmationTime: " + confirmationTime);
					Log.d("CDGDriver-CountDown", "currentTime: " + currentTime);
					Log.d("CDGDriver-CountDown", "enableAllButtonsCountDownInSecs: " + enableAllButtonsCountDownInSecs);
				}

				if (enableAllButtonsCountDownInSecs > 0) {
					btnArrived.setEnabled(false);
					btnStartTrip.setEnabled(false);

					// Repeat runnable after 1 seconds
					handlerEnableAllButtonsCountdown.postDelayed(rEnableAllButtonsCountdown, 1000L);
				} else {
					btnArrived.setEnabled(true);
					btnStartTrip.setEnabled(true);
				}
			}
		}
	};

	/**
	 * Disables the destination button for getDisableTripButtonsInSecs after startTripTime,
	 * re-checking every second. With a setting of 30, twelve seconds after the start (-12000 /
	 * 1000) + 30 = 18, so the button stays disabled.
	 */
	private Runnable rEnableArriveAtDestinationButtonCountdown = new Runnable() {
		@Override
		public void run() {
			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			if (currentBooking == null) {
				handlerETACountdown.removeCallbacks(rETACountdown);
			} else {
				// Stop the all-buttons countdown
				handlerEnableAllButtonsCountdown.removeCallbacks(rEnableAllButtonsCountdown);

				long currentTime = Calendar.getInstance().getTime().getTime();
				int enableArriveAtDestinationCountDownInSecs = (int) ((startTripTime - currentTime) / 1000) + appPrefs.getSetting().getDisableTripButtonsInSecs();

				if (Constants.DEBUG_MODE) {
					Log.d("CDGDriver-CountDown", "startTripTime: " + startTripTime);
					Log.d("CDGDriver-CountDown", "currentTime: " + currentTime);
					Log.d("CDGDriver-CountDown", "enableArriveAtDestinationCountDownInSecs: " + enableArriveAtDestinationCountDownInSecs);
				}

				if (enableArriveAtDestinationCountDownInSecs > 0) {
					btnArrivedAtDestination.setEnabled(false);

					// Repeat runnable after 1 seconds
					handlerEnableArriveAtDestinationButtonCountdown.postDelayed(rEnableArriveAtDestinationButtonCountdown, 1000L);
				} else {
					btnArrivedAtDestination.setEnabled(true);
				}
			}
		}
	};

	/**
	 * Rewrites the description every second with the minutes left until the expected arrival.
	 * Confirmed 90 s ago with an ETA of 5, it shows (-90 + 300) / 60 = 3. 400 s after confirmation
	 * it shows -100 / 60 = -1, so the value can go below zero.
	 */
	private Runnable rETACountdown = new Runnable() {
		@Override
		public void run() {
			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			if (currentBooking == null) {
				// Stop this runnable
				handlerETACountdown.removeCallbacks(rETACountdown);
			} else {
				// Get ETA Time
				long confirmationTime = Utils.getTimeStampLong(currentBooking.getConfirmationTime());
				long currentTime = Calendar.getInstance().getTime().getTime();
				// Here the ETA is taken as minutes and raised to the minimum ETA setting, which is in
				// seconds. An ETA of 2 with a minimum of 180 gives 180 s.
				int etaInSecs = (currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60f) ? currentBooking.getETA() : (int) (appPrefs.getSetting()
						.getMinimumETA() / 60f)) * 60;
				int etaCountDownInMins = ((int) ((confirmationTime - currentTime) / 1000) + etaInSecs) / 60;

				if (Constants.DEBUG_MODE) {
					Log.d("CDGDriver-CountDown", "etaInSecs: " + etaInSecs);
					Log.d("CDGDriver-CountDown", "confirmationTime: " + confirmationTime);
					Log.d("CDGDriver-CountDown", "currentTime: " + currentTime);
					Log.d("CDGDriver-CountDown", "etaCountDownInMins: " + etaCountDownInMins);
				}

				// Uses the same text as rNoShowCountdown and the ETA line in updateScreen, with
				// the minutes placed between a fixed prefix and suffix.
				String description = "\u9884\u8ba1\u62b5\u8fbe\u65f6\u95f4: " + etaCountDownInMins + " \u5206\u949f";
				tvDescription.setText(description);
				
				// Repeat runnable after 1 seconds
				handlerETACountdown.postDelayed(rETACountdown, 1000L);
			}
		}
	};

	/**
	 * Enables No Show once the ETA plus the no-show timeout has passed since confirmation, and
	 * updates the ETA text as it goes. It first removes any pending copy of itself, so repeated
	 * posts from updateScreen leave only one loop running.
	 */
	private Runnable rNoShowCountdown = new Runnable() {
		@Override
		public void run() {
			handlerNoShowCountdown.removeCallbacks(rNoShowCountdown);
			
			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			if (currentBooking != null) {
				// Get ETA Time
				long confirmationTime = Utils.getTimeStampLong(currentBooking.getConfirmationTime());
				long currentTime = Calendar.getInstance().getTime().getTime();

				int noShowTimeoutInSecs = appPrefs.getSetting().getNoShowCountDown();
				int etaInSecs = (currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60f) ? currentBooking.getETA() : (int) (appPrefs.getSetting()
						.getMinimumETA() / 60f)) * 60;
				int etaCountDownInMins = ((int) ((confirmationTime - currentTime) / 1000) + etaInSecs) / 60;

				// Confirmed 100 s ago with an ETA of 5 (300 s) and a 120 s timeout gives -100 +
				// 300 + 120 = 320, so the loop goes on. At 0 or below, No Show is enabled and the
				// loop ends.
				int noSHowCountDownInSecs = (int) ((confirmationTime - currentTime) / 1000) + etaInSecs + noShowTimeoutInSecs;

				if (Constants.DEBUG_MODE) {
					Log.d("CDGDriver-CountDown", "confirmationTime: " + confirmationTime);
					Log.d("CDGDriver-CountDown", "currentTime: " + currentTime);
					Log.d("CDGDriver-CountDown", "etaCountDownInMins: " + etaCountDownInMins);
					Log.d("CDGDriver-CountDown", "noSHowCountDownInSecs: " + noSHowCountDownInSecs);
				}

				String description = "\u9884\u8ba1\u62b5\u8fbe\u65f6\u95f4: " + etaCountDownInMins + " \u5206\u949f";
				tvDescription.setText(description);
				
				if (noSHowCountDownInSecs > 0) {
					// Repeat runnable after 1 seconds
					handlerNoShowCountdown.postDelayed(rNoShowCountdown, 1000L);
				} else {
					btnNoShow.setEnabled(true);

					// Stop this runnable
					handlerNoShowCountdown.removeCallbacks(rNoShowCountdown);
				}
			}
		}
	};

	/**
	 * Reports arrival at the pickup point with the common field set. A true reply moves the
	 * booking to status 5.
	 */
	private Runnable rArriveAtPickupLocation = new Runnable() {
		@Override
		public void run() {
			nameValuePairs.clear();
			Location myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairs
					.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairs.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(),
					Constants.ACTION_ARRIVE_PICKUP_LOCATION, appPrefs.getIsResting())));
			nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.0 : myCurrentLocation.getLatitude())));
			nameValuePairs
					.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.0 : myCurrentLocation.getLongitude())));
			nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getSpeed())));
			nameValuePairs.add(new BasicNameValuePair("direction",
					String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getBearing())));
			nameValuePairs.add(new BasicNameValuePair("gpsAccuracy",
					String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getAccuracy())));
			nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));

			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			int eta = 0;
			if (currentBooking != null) {
				if (currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60f)) {
					eta = currentBooking.getETA();
				} else {
					eta = (int) (appPrefs.getSetting().getMinimumETA() / 60f);
				}
			}
			nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));

			new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "arrive", jsonCallback,
					Constants.ID_API_POST_ARRIVED_AT_PICKUP_LOCATION, true, false);
		}
	};

	/**
	 * Reports a phone call to the passenger, with action ACTION_CALL_PAX and the common field set.
	 * The reply is only used for a refresh or an error popup.
	 */
	private Runnable rCallPax = new Runnable() {
		@Override
		public void run() {
			nameValuePairs.clear();
			Location myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairs
					.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairs.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_CALL_PAX, appPrefs
					.getIsResting())));
			nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.0 : myCurrentLocation.getLatitude())));
			nameValuePairs
					.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.0 : myCurrentLocation.getLongitude())));
			nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getSpeed())));
			nameValuePairs.add(new BasicNameValuePair("direction",
					String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getBearing())));
			nameValuePairs.add(new BasicNameValuePair("gpsAccuracy",
					String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getAccuracy())));
			nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));

			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			int eta = 0;
			if (currentBooking != null) {
				if (currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60f)) {
					eta = currentBooking.getETA();
				} else {
					eta = (int) (appPrefs.getSetting().getMinimumETA() / 60f);
				}
			}
			nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));

			new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "callPax", jsonCallback,
					Constants.ID_API_POST_CALL_PAX, false, false);
		}
	};

	/**
	 * Reports an SMS to the passenger, built the same way as the call report but with
	 * ACTION_SMS_PAX and its own process ID.
	 */
	private Runnable rSMSPax = new Runnable() {
		@Override
		public void run() {
			nameValuePairs.clear();

			Location myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairs
					.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairs.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_SMS_PAX, appPrefs
					.getIsResting())));
			nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.0 : myCurrentLocation.getLatitude())));
			nameValuePairs
					.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.0 : myCurrentLocation.getLongitude())));
			nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getSpeed())));
			nameValuePairs.add(new BasicNameValuePair("direction",
					String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getBearing())));
			nameValuePairs.add(new BasicNameValuePair("gpsAccuracy",
					String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getAccuracy())));
			nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));

			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			int eta = 0;
			if (currentBooking != null) {
				if (currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60f)) {
					eta = currentBooking.getETA();
				} else {
					eta = (int) (appPrefs.getSetting().getMinimumETA() / 60f);
				}
			}
			nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));

			new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "smsPax", jsonCallback,
					Constants.ID_API_POST_SMS_PAX, false, false);
		}
	};

	/**
	 * Sends the no-show report. It reads the booking before building the fields, for the ETA
	 * clamp. A true reply stores status 6 and clears the booking.
	 */
	private Runnable rNoShow = new Runnable() {
		@Override
		public void run() {
			nameValuePairs.clear();
			Location myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());

			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairs
					.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairs.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_NO_SHOW, appPrefs
					.getIsResting())));
			nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.0 : myCurrentLocation.getLatitude())));
			nameValuePairs
					.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.0 : myCurrentLocation.getLongitude())));
			nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getSpeed())));
			nameValuePairs.add(new BasicNameValuePair("direction",
					String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getBearing())));
			nameValuePairs.add(new BasicNameValuePair("gpsAccuracy",
					String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getAccuracy())));
			nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
			int eta = 0;
			if (currentBooking != null) {
				if (currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60f)) {
					eta = currentBooking.getETA();
				} else {
					eta = (int) (appPrefs.getSetting().getMinimumETA() / 60f);
				}
			}
			nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));

			new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "noShow", jsonCallback, Constants.ID_API_POST_NO_SHOW,
					true, false);
		}
	};

	/**
	 * Sends the start-trip report. The job number comes straight from the current booking, so a
	 * booking must exist when this runs.
	 */
	private Runnable rStartTrip = new Runnable() {
		@Override
		public void run() {
			nameValuePairs.clear();

			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			Location myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
			// Before the start is reported, the latest stored location is copied into the
			// previous-location slot, if one exists. The trip then starts from a known point.
			if (db.isMyLastLocationExists(appPrefs.getDriverInfo().getId())) {
				db.updateMyPreviousLastLocation(appPrefs.getDriverInfo().getId(), myCurrentLocation);
			}

			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairs
					.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairs.add(new BasicNameValuePair("jobNo", currentBooking.getJobNo()));
			nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_START_TRIP, appPrefs
					.getIsResting())));
			nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.0 : myCurrentLocation.getLatitude())));
			nameValuePairs
					.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.0 : myCurrentLocation.getLongitude())));
			nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getSpeed())));
			nameValuePairs.add(new BasicNameValuePair("direction",
					String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getBearing())));
			nameValuePairs.add(new BasicNameValuePair("gpsAccuracy",
					String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getAccuracy())));
			nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));

			int eta = 0;
			if (currentBooking != null) {
				if (currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60f)) {
					eta = currentBooking.getETA();
				} else {
					eta = (int) (appPrefs.getSetting().getMinimumETA() / 60f);
				}
			}
			nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));

			new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "startTrip", jsonCallback,
					Constants.ID_API_POST_START_TRIP, true, false);
		}
	};

	/**
	 * Sends the end-trip report. The fare popups start it, and end-trip failures repeat it. The
	 * counter checked after sending decides whether this run also gives up.
	 */
	private Runnable rEndTrip = new Runnable() {
		@Override
		public void run() {
			nameValuePairs.clear();
			Location myCurrentLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());

			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairs
					.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairs.add(new BasicNameValuePair("jobNo", db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId())));
			nameValuePairs.add(new BasicNameValuePair("vehicleStatus", Utils.getVehicleStatus(getActivity(), Constants.ACTION_END_TRIP, appPrefs
					.getIsResting())));
			nameValuePairs.add(new BasicNameValuePair("lat", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.0 : myCurrentLocation.getLatitude())));
			nameValuePairs
					.add(new BasicNameValuePair("lng", String.format(Locale.US, "%.6f", myCurrentLocation == null ? 0.0 : myCurrentLocation.getLongitude())));
			nameValuePairs.add(new BasicNameValuePair("speed", String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getSpeed())));
			nameValuePairs.add(new BasicNameValuePair("direction",
					String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getBearing())));
			nameValuePairs.add(new BasicNameValuePair("gpsAccuracy",
					String.format(Locale.US, "%.1f", myCurrentLocation == null ? 0.0f : myCurrentLocation.getAccuracy())));
			nameValuePairs.add(new BasicNameValuePair("eventTime", Utils.getTimeStamp()));
			int eta = 0;
			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			if (currentBooking != null) {
				if (currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60f)) {
					eta = currentBooking.getETA();
				} else {
					eta = (int) (appPrefs.getSetting().getMinimumETA() / 60f);
				}
			}
			nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(eta)));

			new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "endTrip", jsonCallback,
					Constants.ID_API_POST_END_TRIP, true, false);
			
			// When it runs with the counter at 3, the last retry, the request is still sent. The
			// booking is then queued for a later upload and cleared at once, without waiting for
			// the reply.
			if (uploadTripRetryCount > 2) {
				// SAVE UNFINISHED BOOKING INTO MEMORY
				Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
				if (booking != null) {
					db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), booking);
				}
				
				if (Utils.isShowingLoadingDialog(getActivity())) {
					Utils.hideLoadingDialog(getActivity());
				}
				
				// DELETE UNFINISHED BOOKING
				db.deleteAllCurrentBooking();
				db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
				// Back to Your Jobs and refresh the list
				MainActivity.backToScreen(getString(R.string.side_nav_jobs));
			}
		}
	};

	/**
	 * Uploads the finished trip's fares, positions, times and distance. It removes any pending
	 * copy of itself first, so a delayed retry cannot run twice. With no current booking it sends
	 * nothing.
	 */
	private Runnable rUploadTrip = new Runnable() {
		@Override
		public void run() {
			// Remove uploadTrip runnable
			handler.removeCallbacks(rUploadTrip);
			
			nameValuePairs.clear();

			Booking tempBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			if (tempBooking != null) {
				// Assign pickup lat/lon as start lat/lon, current time as start time if they are empty
				if (tempBooking.getStartLat() == 0 || tempBooking.getStartLon() == 0) {
					tempBooking.setStartLat(tempBooking.getPickupLat());
					tempBooking.setStartLon(tempBooking.getPickupLon());
				}
				
				if (tempBooking.getStartTime().equalsIgnoreCase("")) {
					tempBooking.setStartTime(Utils.getTimeStamp());
				}

				// Assign destination lat/lon as end lat/lon if they are empty
				if (tempBooking.getEndLat() == 0 || tempBooking.getEndLon() == 0) {
					tempBooking.setEndLat(tempBooking.getDestLat());
					tempBooking.setEndLon(tempBooking.getDestLon());
				}
				
				nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
				nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
				nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
				nameValuePairs
						.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
				nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
				nameValuePairs.add(new BasicNameValuePair("jobNo", tempBooking.getJobNo()));

				// meterFare -> tempBooking.getMeteredFare()
				nameValuePairs.add(new BasicNameValuePair("meterFare", String.format(Locale.US, "%.2f", tempBooking.getMeteredFare())));
				// bookingFee -> tempBooking.getBookingFee()
				nameValuePairs.add(new BasicNameValuePair("bookingFee", String.format(Locale.US, "%.2f", tempBooking.getBookingFee())));
				// totalFare -> tempBooking.getTaxiFare()
				nameValuePairs.add(new BasicNameValuePair("totalFare", String.format(Locale.US, "%.2f", tempBooking.getTaxiFare())));

				nameValuePairs.add(new BasicNameValuePair("startLat", String.format(Locale.US, "%.6f", tempBooking.getStartLat())));
				nameValuePairs.add(new BasicNameValuePair("startLng", String.format(Locale.US, "%.6f", tempBooking.getStartLon())));
				nameValuePairs.add(new BasicNameValuePair("startTime", tempBooking.getStartTime()));

				nameValuePairs.add(new BasicNameValuePair("endLat", String.format(Locale.US, "%.6f", tempBooking.getEndLat())));
				nameValuePairs.add(new BasicNameValuePair("endLng", String.format(Locale.US, "%.6f", tempBooking.getEndLon())));
				nameValuePairs.add(new BasicNameValuePair("endTime", tempBooking.getEndTime()));

				// The stored distance is in meters and is sent in kilometers with two decimals:
				// 12340 m is sent as "12.34".
				float distanceTravelledInKM = tempBooking.getDistanceTravelledInMeter() / 1000f;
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

				new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "uploadTrip", jsonCallback,
						Constants.ID_API_POST_UPLOAD_TRIP, true, false);
				
				// As in rEndTrip: on the run where the counter is already 3, the upload is sent,
				// and the booking is also queued and cleared straight away.
				if (uploadTripRetryCount > 2) {
					// SAVE UNFINISHED BOOKING INTO MEMORY
					Booking booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
					if (booking != null) {
						db.addBookingToBeUpload(appPrefs.getDriverInfo().getId(), booking);
					}
					
					if (Utils.isShowingLoadingDialog(getActivity())) {
						Utils.hideLoadingDialog(getActivity());
					}
					
					// DELETE UNFINISHED BOOKING
					db.deleteAllCurrentBooking();
					db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
					// Back to Your Jobs and refresh the list
					MainActivity.backToScreen(getString(R.string.side_nav_jobs));
				}
			}
		}
	};

	/**
	 * Redraws the whole screen from the current booking and picks the step from its status: 2
	 * shows Arrived, 5 shows No Show, and both of these show Start Trip; 4 shows only the
	 * destination button. Any other status, or no booking, returns to the jobs list. At the end it
	 * shows or dismisses the advance-job popup.
	 */
	public void updateScreen() {
		// PHONE
		btnPhone.setEnabled(appPrefs.getSetting().getEnableCallDriver());
		// SMS
		btnSMS.setEnabled(appPrefs.getSetting().getEnableSmsDriver());

		Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());

		if (currentBooking != null) {
			// SHOW OR HIDE BOOKING FEE
			if (currentBooking.getBookingFee() < 0) {
				layoutBookingFees.setVisibility(View.GONE);
			} else {
				layoutBookingFees.setVisibility(View.VISIBLE);
				tvBookingFees.setText("\u00a5" + String.format("%.2f", currentBooking.getBookingFee()));
			}

			// SHOW OR HIDE TAXI PROMO AMOUNT
			Log.i("yxtb", "jobprogressfrag promo" + currentBooking.getPromoAmount());
			layoutTaxiDetails.setVisibility(View.VISIBLE);
			if (currentBooking.getPromoAmount() > 0) {
				layoutTaxiPromoAmount.setVisibility(View.VISIBLE);
				// The promo amount and the tips are joined to the currency prefix as raw numbers,
				// with no fixed decimals.
				tvTaxiPromoAmount.setText("\u00a5" + currentBooking.getPromoAmount());
			} else {
				layoutTaxiPromoAmount.setVisibility(View.GONE);
			}

			// BOOKING TIPS
			if (currentBooking.isBookingTips()) {
				layoutBookingTips.setVisibility(View.VISIBLE);
				tvBookingTips.setText("\u00a5" + currentBooking.getBookingTipsVal());
			} else {
				layoutBookingTips.setVisibility(View.GONE);
			}

			// DRIVER START METER
			if (currentBooking.isDriverStartMeter()) {
				layoutDriverStartMeter.setVisibility(View.VISIBLE);
			} else {
				layoutDriverStartMeter.setVisibility(View.GONE);
			}
			
			// PICK UP POINT ADDRESS A
			if (tvAddressPointA != null) {
				tvAddressPointA.setText(currentBooking.getPickupLocation());
			}

			// PICK UP POINT
			if (tvPickupPoint != null && ivAddressPointArrow != null) {
				// A null or empty pickup point hides both the label and its arrow.
				if (currentBooking.getPickupPoint() == null || currentBooking.getPickupPoint().equalsIgnoreCase("")) {
					tvPickupPoint.setVisibility(View.GONE);
					ivAddressPointArrow.setVisibility(View.GONE);
				} else {
					tvPickupPoint.setVisibility(View.VISIBLE);
					ivAddressPointArrow.setVisibility(View.VISIBLE);
					tvPickupPoint.setText(currentBooking.getPickupPoint());
				}
			}

			if (btnMapPinPointA != null) {
				// A zero in either pickup coordinate disables the map pin, since there would be no
				// usable point to route to.
				if (currentBooking.getPickupLat() == 0 || currentBooking.getPickupLon() == 0) {
					btnMapPinPointA.setEnabled(false);
				} else {
					btnMapPinPointA.setEnabled(true);
				}
			}

			// DESTINATION ADDRESS B
			if (tvAddressPointB != null) {
				tvAddressPointB.setText(currentBooking.getDest());
			}

			if (btnMapPinPointB != null) {
				if (currentBooking.getDestLat() == 0 || currentBooking.getDestLon() == 0) {
					btnMapPinPointB.setEnabled(false);
				} else {
					btnMapPinPointB.setEnabled(true);
				}
			}

			// PASSENGER NAME
			if (tvPassengerName != null) {
				tvPassengerName.setText(currentBooking.getPaxName());
			}

			// DRIVER NOTES
			if (currentBooking.getDriverNotes() == null || currentBooking.getDriverNotes().equalsIgnoreCase("")) {
				layoutNotes.setVisibility(View.GONE);
			} else {
				layoutNotes.setVisibility(View.VISIBLE);
				tvNotes.setText(currentBooking.getDriverNotes());
			}

			if (tvDescription != null) {
				// This is the starting ETA text, using the same minimum-ETA clamp as the requests:
				// an ETA of 5 with a minimum of 180 s shows 5. The countdown runnables then
				// overwrite it every second.
				String description = "\u9884\u8ba1\u62b5\u8fbe\u65f6\u95f4: "
						+ (currentBooking.getETA() >= (int) (appPrefs.getSetting().getMinimumETA() / 60f) ? currentBooking.getETA() : (int) (appPrefs.getSetting().getMinimumETA() / 60f))
						+ " \u5206\u949f";
				tvDescription.setText(description);
			}

			// Status 5 is what a successful arrival stores. No Show starts out disabled, and
			// rNoShowCountdown enables it once its time has passed.
			if (currentBooking.getStatus() == 5) {
				btnStartTrip.setVisibility(View.VISIBLE);
				btnNoShow.setVisibility(View.VISIBLE);
				btnArrived.setVisibility(View.GONE);
				
				btnNoShow.setEnabled(false);

				if (handlerNoShowCountdown == null) {
					handlerNoShowCountdown = new Handler();
				}
				handlerNoShowCountdown.post(rNoShowCountdown);
				
				if (handlerEnableAllButtonsCountdown == null) {
					handlerEnableAllButtonsCountdown = new Handler();
				}
				handlerEnableAllButtonsCountdown.post(rEnableAllButtonsCountdown);
				
				if (handlerETACountdown == null) {
					handlerETACountdown = new Handler();
				}
				handlerETACountdown.post(rETACountdown);
			} else if (currentBooking.getStatus() == 2) {
				btnStartTrip.setVisibility(View.VISIBLE);
				btnNoShow.setVisibility(View.GONE);
				btnArrived.setVisibility(View.VISIBLE);
				
				if (handlerEnableAllButtonsCountdown == null) {
					handlerEnableAllButtonsCountdown = new Handler();
				}
				handlerEnableAllButtonsCountdown.post(rEnableAllButtonsCountdown);
				
				if (handlerETACountdown == null) {
					handlerETACountdown = new Handler();
				}
				handlerETACountdown.post(rETACountdown);
			} else if (currentBooking.getStatus() == 4) {
				btnNoShow.setVisibility(View.GONE);
				btnArrived.setVisibility(View.GONE);
				btnStartTrip.setVisibility(View.GONE);
				btnArrivedAtDestination.setVisibility(View.VISIBLE);
				
				ivPointA.setVisibility(View.GONE);
				tvAddressPointA.setVisibility(View.GONE);
				ivPointConnector.setVisibility(View.GONE);
				tvPickupPoint.setVisibility(View.GONE);
				ivAddressPointArrow.setVisibility(View.GONE);
				btnMapPinPointA.setVisibility(View.GONE);
				
				btnPhone.setVisibility(View.GONE);
				btnSMS.setVisibility(View.GONE);
				
				if (handlerEnableArriveAtDestinationButtonCountdown == null) {
					handlerEnableArriveAtDestinationButtonCountdown = new Handler();
				}
				
				// startTripTime is set only on the first draw of status 4 in this fragment object.
				// Later detach/attach redraws keep the same moment, so the destination countdown
				// does not start over.
				if (startTripTime <= 0) {
					startTripTime = Calendar.getInstance().getTime().getTime();
				}
				
				handlerEnableArriveAtDestinationButtonCountdown.post(rEnableArriveAtDestinationButtonCountdown);
				
				MainActivity.isShowMenuButton = true;
				if (db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId()) != null) {
					Utils.updateActionBar(getActivity(), getString(R.string.title_trip_started) + "-" + db.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo().getId()), true, !MainActivity.isShowMenuButton,
							MainActivity.isShowMenuButton, null);
				} else {
					Utils.updateActionBar(getActivity(), getString(R.string.title_trip_started), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
				}

				String description = context.getString(R.string.text_trip_started_description);
				tvDescription.setText(description);
			} else {
				// Any status other than 2, 4 or 5 leaves this screen for the jobs list.
				MainActivity.backToScreen(getString(R.string.side_nav_jobs));
			}
		} else {
			MainActivity.backToScreen(getString(R.string.side_nav_jobs));
		}
		
		// The advance-job popup is shown when it is hidden and the advance booking has status 1.
		// The destination button is disabled until callBackPopup enables it again. When the
		// advance booking reaches status 2, the popup is dismissed. AJ_DIALOG_FORCE_CLOSE is set
		// to 0 before showing and to 1 after dismissing.
		Booking advanceBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
		if (advanceBooking != null && dialogAdvanceJob != null) {
			Log.i("updatescreen", "dialogAdvanceJob status" + advanceBooking.getStatus());
			Log.i("updatescreen", "dialogAdvanceJob.isShowing()" + dialogAdvanceJob.isShowing());
			if (!dialogAdvanceJob.isShowing() && advanceBooking.getStatus() == 1) {
				Log.i("updatescreen", "dialogAdvanceJob.isShowing");
				btnArrivedAtDestination.setEnabled(false);
				Constants.AJ_DIALOG_FORCE_CLOSE = 0;
				dialogAdvanceJob.show();
				
			} else if (dialogAdvanceJob.isShowing() && advanceBooking.getStatus() == 2) {
				Log.i("updatescreen", "dialogAdvanceJob dismiss");
				dialogAdvanceJob.dismiss();
				Constants.AJ_DIALOG_FORCE_CLOSE = 1;
			}
		}
	}
}
