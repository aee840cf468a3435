package com.obsatix.cdgdriver;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.models.CustomNotification;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.Utils;

/**
 * Receives booking push notifications for both regular and advance jobs and updates stored state
 * and the visible fragment to match.
 */
public class MainActivity extends Activity implements View.OnClickListener,
		PopupCallback, JsonCallback {

	private static DatabaseHandler db;
	private static AppPreferences appPrefs;
	private static DialogOK dialogError;
	/**
	 * These fields are static, so they are shared by every instance of this activity.
	 */
	private static PopupCallback popupCallback;

	private static Handler handler;

	public static FragmentManager fm;
	private Handler fragHandler = new Handler();
	private String handlerFrag;

	private Handler handlerGetCurrentUserState;

	private DialogOK dialogJobCancelled;
	/**
	 * Set just before rJobCancelled is posted, so the runnable reads the job number of the latest
	 * cancellation.
	 */
	private String userCancelledJobNo = "";
	private Handler handlerJobCancelled;

	/**
	 * Both flags are only ever set to true in this class.
	 */
	public static boolean callConfirmationAPI = false;
	public static boolean callAJConfirmationAPI = false;

	/**
	 * Type 3 forces logout, type 4 cancels the current job, type 2 confirms it, and any other type
	 * refreshes or opens the jobs screen.
	 */
	public void handleNotification(CustomNotification customNotification) {
		Log.i("yxtb", "handleNotification");
		Utils.playSound(getApplicationContext());

		if (customNotification.getType() == 3) {
			// A new dialog is built only when none is showing, so repeated notifications do not
			// stack dialogs.
			if (dialogError == null || (dialogError != null && !dialogError.isShowing())) {
				dialogError = new DialogOK(MainActivity.this, getString(R.string.dialog_title_error),
						customNotification.getMessage(), getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT,
						popupCallback);
				dialogError.show();
			}

		} else if (customNotification.getType() == 4) {
			Log.i("yxtb", "handleNotification cancel");
			if (dialogJobCancelled == null || (dialogJobCancelled != null && !dialogJobCancelled.isShowing())) {
				dialogJobCancelled = new DialogOK(MainActivity.this, getString(R.string.dialog_title_alert),
						customNotification.getMessage(), getString(R.string.btn_ok), Constants.POPUP_JOB_CANCELLED,
						popupCallback);
				dialogJobCancelled.show();
			}
			// The handler is created on first use. The dismiss runnable checks isShowing because
			// the driver may already have closed the dialog.
			if (handlerJobCancelled == null)
				handlerJobCancelled = new Handler();
			// auto-dismiss the cancellation dialog after one minute
			handlerJobCancelled.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (dialogJobCancelled != null && dialogJobCancelled.isShowing())
						dialogJobCancelled.dismiss();
				}
			}, (1 * 60 * 1000));

			// Type 4 notifications must carry a booking, or this call fails before the stored data
			// is cleared.
			userCancelledJobNo = customNotification.getBooking().getJobNo();
			handler.post(rJobCancelled);

			// Stored rows are deleted before the refresh below, so the rebuilt jobs screen finds
			// no current booking.
			db.deleteAllCurrentBooking();
			db.deleteAllNotifications(appPrefs.getDriverInfo().getId());

			appPrefs.setLastVehicleStatus("READY");
			if (Utils.isAppOnForeground(MainActivity.this)) {
				if (fm != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null
						&& fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()) {
					// Detaching and reattaching in one transaction rebuilds the fragment's view on
					// the same instance, so it reloads its data.
					FragmentTransaction ft = fm.beginTransaction();
					ft.detach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
					ft.attach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
					ft.commit();

				} else {
					backToScreen(getString(R.string.side_nav_jobs));
				}
			}

		} else if (customNotification.getType() == 2) {
			Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			// The stored booking is marked confirmed only when its job number matches the
			// notification, ignoring case. Any other case goes back to the server for the current
			// user state.
			if (currentBooking != null
					&& currentBooking.getJobNo().equalsIgnoreCase(customNotification.getBooking().getJobNo())) {
				currentBooking.setStatus(2);
				db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), currentBooking);
			   callConfirmationAPI=true;
				if (Utils.isAppOnForeground(MainActivity.this)) {
					if (fm != null && fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null
							&& fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible()) {
						FragmentTransaction ft = fm.beginTransaction();
						ft.detach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
						ft.attach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
						ft.commit();

					} else {
						Bundle bundle = new Bundle();
						switchFragment(getString(R.string.fragment_job_progress_01), bundle, false);
					}
				}

			} else {
				handlerGetCurrentUserState.post(rGetCurrentUserState);
			}

		} else {
			// When the jobs screen is already visible it is refreshed through runFrag. Otherwise
			// the screen is opened with the notification's booking in its arguments.
			if (Utils.isAppOnForeground(MainActivity.this)) {
				if (fm != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null
						&& fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()) {
					if (Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "push notification clicked - 6");
					handlerFrag = getString(R.string.side_nav_jobs);
					runFrag();
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("booking", customNotification.getBooking());
					switchFragment(getString(R.string.side_nav_jobs), bundle, false);
				}
			}
		}

		if (Constants.DEBUG_MODE)
			Log.e("CDGDriver-TAG", "push notification clicked - 4");

	}

	/**
	 * The transaction is posted, so it runs after the current message finishes. It reads
	 * handlerFrag when it runs, not when it is posted, and it expects fm and the tagged fragment
	 * to exist.
	 */
	private void runFrag() {
		fragHandler.post(new Runnable() {

			@Override
			public void run() {
				FragmentTransaction ft = fm.beginTransaction();
				ft.detach(fm.findFragmentByTag(handlerFrag));
				ft.attach(fm.findFragmentByTag(handlerFrag));
				ft.commit();
			}
		});
	}

	/**
	 * This is the advance-job counterpart of handleNotification. A cancellation here clears
	 * advance bookings, not the current booking, and does not reset the vehicle status. Types
	 * other than 1 to 4 are ignored.
	 */
	public void handleAJNotification(CustomNotification customNotification) {
		Log.i("yxtb", "handleAJNotification");
		Utils.playSound(getApplicationContext());

		if (customNotification.getType() == 3) {
			if (dialogError == null || (dialogError != null && !dialogError.isShowing())) {
				dialogError = new DialogOK(MainActivity.this, getString(R.string.dialog_title_error),
						customNotification.getMessage(), getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT,
						popupCallback);
				dialogError.show();
			}

		} else if (customNotification.getType() == 4) {
			if (dialogJobCancelled == null || (dialogJobCancelled != null && !dialogJobCancelled.isShowing())) {
				dialogJobCancelled = new DialogOK(MainActivity.this, getString(R.string.dialog_title_alert),
						customNotification.getMessage(), getString(R.string.btn_ok), Constants.POPUP_JOB_CANCELLED,
						popupCallback);
				dialogJobCancelled.show();
			}
			if (handlerJobCancelled == null)
				handlerJobCancelled = new Handler();
			// auto-dismiss the cancellation dialog after one minute
			handlerJobCancelled.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (dialogJobCancelled != null && dialogJobCancelled.isShowing())
						dialogJobCancelled.dismiss();
				}
			}, (1 * 60 * 1000));

			userCancelledJobNo = customNotification.getBooking().getJobNo();
			handler.post(rJobCancelled);

			db.deleteAllAdvanceBooking();
			db.deleteAllNotifications(appPrefs.getDriverInfo().getId());

			// The branches are checked in order and only the first visible fragment is acted on.
			// Checking the jobs screen first means it wins if several fragments report visible.
			if (Utils.isAppOnForeground(MainActivity.this)) {
				if (fm != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null
						&& fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()) {
					FragmentTransaction ft = fm.beginTransaction();
					ft.detach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
					ft.attach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
					ft.commit();

				} else if (fm != null && fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355") != null
						&& fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355").isVisible()) {
					Log.i("yxtb", "handleAJNotification 2nd condition");
					Bundle bundle = new Bundle();
					switchFragment(getString(R.string.side_nav_jobs), bundle, false);

				} else if (fm != null && fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null
						&& fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible()) {
					Log.i("yxtb", "handleAJNotification 3rd condition");
					FragmentTransaction ft = fm.beginTransaction();
					ft.detach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
					ft.attach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
					ft.commit();
				} else if (fm != null && fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55") != null
						&& fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55").isVisible()) {
					Log.i("yxtb", "handleAJNotification 4th condition");
					FragmentTransaction ft = fm.beginTransaction();
					ft.detach(fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55"));
					ft.attach(fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55"));
					ft.commit();
				} else {
					backToScreen(getString(R.string.side_nav_jobs));
				}
			}

		} else if (customNotification.getType() == 2) {
			Log.i("yxtb", "handleAJNotification NOTIFICATION_TYPE_JOB_CONFIRMED");
			// Unlike the regular flow, a match only sets the flag and does not change the stored
			// status. A mismatch is ignored.
			Booking advanceBooking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
			if (advanceBooking != null
					&& advanceBooking.getJobNo().equalsIgnoreCase(customNotification.getBooking().getJobNo())) {
				callAJConfirmationAPI=true;
				if (Utils.isAppOnForeground(MainActivity.this)) {
					if (fm != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null
							&& fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()) {
						Log.i("yxtb", "handleAJNotification 1st condition");
						FragmentTransaction ft = fm.beginTransaction();
						ft.detach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
						ft.attach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
						ft.commit();

					} else if (fm != null && fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355") != null
							&& fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355").isVisible()) {
						Log.i("yxtb", "handleAJNotification 2nd condition");
						Bundle bundle = new Bundle();
						switchFragment(getString(R.string.side_nav_jobs), bundle, false);

					} else if (fm != null
							&& fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null
							&& fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible()) {
						Log.i("yxtb", "handleAJNotification 3rd condition");
						FragmentTransaction ft = fm.beginTransaction();
						ft.detach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
						ft.attach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
						ft.commit();
					}else if (fm != null
							&& fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55") != null
							&& fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55").isVisible()) {
						Log.i("yxtb", "handleAJNotification 4th condition");
						FragmentTransaction ft = fm.beginTransaction();
						ft.detach(fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55"));
						ft.attach(fm.findFragmentByTag("\u9884\u7ea6\u8fdb\u5c55"));
						ft.commit();
					}
				}
			}

		}else if (customNotification.getType() == 1) {
			Log.i("yxtb", "handleAJNotification NOTIFICATION_TYPE_AVAILABLE_JOB");
			if (Utils.isAppOnForeground(MainActivity.this)) {
				if (fm != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null
						&& fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible()) {
					Log.i("yxtb", "handleAJNotification side_nav_jobs");
					if (Constants.DEBUG_MODE)
						Log.e("CDGDriver-TAG", "push notification clicked - 6");
					Bundle bundle = new Bundle();
					// From the jobs screen, the app switches to this tagged fragment with empty
					// arguments. Nothing happens if none of the listed fragments is visible.
					switchFragment("\u9884\u7ea6\u8ba2\u5355", bundle, false);
				} else if (fm != null && fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355\u8fdb\u5c55") != null
						&& fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355\u8fdb\u5c55").isVisible()) {
					Log.i("yxtb", "handleAJNotification 预约订单进展");
					FragmentTransaction ft = fm.beginTransaction();
					ft.detach(fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355\u8fdb\u5c55"));
					ft.attach(fm.findFragmentByTag("\u9884\u7ea6\u8ba2\u5355\u8fdb\u5c55"));
					ft.commit();
				}else if(fm != null
						&& fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)) != null
						&& fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)).isVisible()) {
					Log.i("yxtb", "handleAJNotification fragment_job_progress_01");
					FragmentTransaction ft = fm.beginTransaction();
					ft.detach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
					ft.attach(fm.findFragmentByTag(getString(R.string.fragment_job_progress_01)));
					ft.commit();
				}

			}
		}

		if (Constants.DEBUG_MODE)
			Log.e("CDGDriver-TAG", "push notification clicked - 4");

	}
}
