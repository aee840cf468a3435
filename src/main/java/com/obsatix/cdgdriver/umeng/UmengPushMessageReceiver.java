/*
 * Handles custom push messages from the Umeng library for a logged-in driver. The JSON payload
 * becomes a CustomNotification and, for job messages, a Booking. That booking is checked against
 * the current and advance bookings stored in the database, which decides whether it is stored,
 * updated, replaced or system-rejected. The result is then shown in the app, posted as a
 * status-bar notification, or used to bring MainActivity to the front. dealWithCustomMessage picks
 * a thread and runs rHandlePush, which reads the shared msg and context fields. getNotification
 * only speaks type 5 alerts and then returns the library's default notification.
 */
package com.obsatix.cdgdriver.umeng;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.fragments.AJJobProgressFragment;
import com.obsatix.cdgdriver.fragments.JobProgress01Fragment;
import com.obsatix.cdgdriver.gcm.CommonUtilities;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.models.CustomNotification;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.ForegroundCheckTask;
import com.obsatix.cdgdriver.utils.TTS;
import com.obsatix.cdgdriver.utils.Utils;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengPushMessageReceiver extends UmengMessageHandler {
	public static final String TAG = UmengPushMessageReceiver.class.getSimpleName();

	/**
	 * The message that rHandlePush processes. It is written only inside the synchronized runnable
	 * in dealWithCustomMessage, right before rHandlePush runs, together with context.
	 */
	private UMessage msg;
	private Context context;

	/**
	 * Created from the first context that reaches rHandlePush or getNotification, then reused for
	 * every later message. Both fields stay null until then.
	 */
	private DatabaseHandler db;
	private AppPreferences appPrefs;

	/**
	 * Posts a status-bar notification titled with the app name and showing the message text.
	 * Tapping it opens MainActivity with the whole CustomNotification serialized under the extra
	 * key "customNotification".
	 */
	private void sendNotification(CustomNotification customNotification, Context context) {
		String title = context.getString(R.string.app_name);
		long when = System.currentTimeMillis();

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_launcher)
			.setContentTitle(title)
			.setContentText(customNotification.getMessage())
			.setWhen(when)
			.setDefaults(Notification.DEFAULT_ALL)
			.setAutoCancel(true);

		Intent notificationIntent = new Intent(context, MainActivity.class);
		if (customNotification != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("customNotification", customNotification);
			notificationIntent.putExtras(bundle);
		}

		// SINGLE_TOP reuses a MainActivity that is already on top instead of stacking a new one.
		// CLEAR_TOP removes any activities above an existing MainActivity instance.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Builds the back stack from MainActivity's declared parents, so Back from a
		// notification-launched screen follows that hierarchy instead of leaving the app.
		stackBuilder.addParentStack(MainActivity.class);  // Adds the back stack
		stackBuilder.addNextIntent(notificationIntent);  // Adds the Intent to the top of the stack

		// The request code is the notification id. With FLAG_UPDATE_CURRENT, two pushes carrying
		// id 5 share one PendingIntent whose extras are replaced by the later push.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(customNotification.getId(), PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 9999 means each call replaces whatever notification this method posted
		// before, so at most one is visible.
		mNotificationManager.notify(9999, mBuilder.build());
	}

	/**
	 * Returns true only if a running process named after this package has IMPORTANCE_FOREGROUND.
	 * If the system returns no process list, the result is false.
	 */
	private boolean isAppOnForeground(Context context) {
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& appProcess.processName.equals(packageName)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Library callback for custom messages. It blocks the calling thread until ForegroundCheckTask
	 * answers, then schedules the shared handler. If the wait is interrupted or the task fails,
	 * the exception is printed and the message is never handled.
	 */
	@Override
	public void dealWithCustomMessage(Context ctx, final UMessage uMsg) {
		try {
			// rHandlePush reads these fields when it runs, so each message stores them just before
			// its own run, under a lock that keeps runs one at a time.
			final Context fCtx = ctx;
			Runnable handle = new Runnable() {
				@Override
				public void run() {
					synchronized (UmengPushMessageReceiver.this) {
						context = fCtx;
						msg = uMsg;
						rHandlePush.run();
					}
				}
			};
			// get() waits for the task's result. That boolean alone decides which thread runs
			// rHandlePush.
			boolean isForeground=(Boolean)new ForegroundCheckTask().execute(fCtx).get();
			if(isForeground){
				// In the foreground the handler runs on MainActivity's UI thread, because it may
				// touch fragments, dialogs and MainActivity's static members.
				MainActivity.mainActivity.runOnUiThread(handle);
			}else{
				// In the background the handler runs on AsyncTask's shared executor. The
				// synchronized block still keeps runs from overlapping.
				AsyncTask.execute(handle);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses msg.custom and acts on it, but only while the driver is logged in. Type 5 is speech
	 * only. Types 1, 2 and 4 get an activity log entry, a database reconciliation, and then a
	 * display step. Payloads with other type values are stored and displayed in the same way, but
	 * with an empty log text.
	 */
	Runnable rHandlePush = new Runnable() {
		@Override
		public void run() {
			Log.i("yxtb", "dealWithCustomMessage" + msg.custom);
			JSONObject json = null;
			try {
				// If the payload is malformed, json stays null and the message is dropped at the
				// next check without any side effects.
				json = new JSONObject(msg.custom);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (null == json) {
				return;
			}
			try {
				String from = "";
				// getString throws when "type" is absent, so such payloads end in the
				// JSONException catch at the bottom. Every later has("type") check therefore finds
				// the key.
				String type=json.getString("type");
				if (Constants.DEBUG_MODE) {
				}

				// Message from a topic
				if (from.startsWith("/topics/")) {
					// message received from some topic.
				} else {
					// normal downstream message.
				}

				// Create database handler
				if (null == db)
					db = new DatabaseHandler(context);

				// Preference manager
				if (null == appPrefs)
					appPrefs = new AppPreferences(context);

				// We have to check whether the user is logged in or not. Otherwise no point is adding notification
				if (appPrefs.getIsLoggedIn()) {
					Log.i(TAG, "baidu getIsLoggedIn");

					// Accumulates the notification type, its alert text and, for non-speech types,
					// the Booking. The tts text defaults to an empty string when the payload has
					// no "tts" key.
					CustomNotification customNotification = new CustomNotification();
					String tts="";
					if(json.has("tts")){
						tts =json.getString("tts");
					}
					// Numeric fields arrive as strings and are parsed. The closing catches handle
					// JSONException and NumberFormatException.
					customNotification.setType(json.has("type") ? Integer.parseInt(json.getString("type")) : 0);
					customNotification.setMessage(json.has("alert") ? json.getString("alert") : "");
					// Type 5 only speaks the tts text. Nothing is stored, logged or displayed for
					// it.
					if (customNotification.getType() == 5) {
						Log.i(TAG, "baidu NOTIFICATION_TYPE_MESSAGE");
						TTS.getInstance(context);
						TTS.speak(tts);
					}else {
						Booking booking = new Booking();
						String jobType="";
						if(json.has("jobType")){
							jobType=json.getString("jobType");
						}
						Log.i(TAG, "baidu jobType " + jobType);
						// Type 3 leaves the Booking with its defaults. Type 4 (cancellation) sets
						// only jobNo and jobType and forces status 7. Every other type copies the
						// full job payload.
						if (customNotification.getType() != 3) {
							booking.setJobNo(json.has("jobNo") ? json.getString("jobNo") : "");
							if (customNotification.getType() == 4) {
								booking.setStatus(7);
								booking.setType(json.has("jobType") ? json.getString("jobType") : "");
							} else {
								// Numeric fields arrive as strings. For example, "jobStatus":"abc"
								// throws NumberFormatException and drops the whole message.
								booking.setStatus(json.has("jobStatus") ? Integer.parseInt(json.getString("jobStatus")) : 0);
								booking.setPickupLocation(json.has("pickupLoc") ? json.getString("pickupLoc") : "");
								booking.setPickupLat(json.has("pickupLat") ? Double.parseDouble(json.getString("pickupLat")) : 0.0);
								booking.setPickupLon(json.has("pickupLng") ? Double.parseDouble(json.getString("pickupLng")) : 0.0);
								booking.setPickupPoint(json.has("pickupPt") ? json.getString("pickupPt") : "");
								booking.setDest(json.has("dest") ? json.getString("dest") : "");
								booking.setDestLat(json.has("destLat") ? Double.parseDouble(json.getString("destLat")) : 0.0);
								booking.setDestLon(json.has("destLng") ? Double.parseDouble(json.getString("destLng")) : 0.0);
								booking.setDriverNotes(json.has("driverNotes") ? json.getString("driverNotes") : "");
								booking.setPaxName(json.has("paxName") ? json.getString("paxName") : "");
								booking.setPaxContact(json.has("paxContact") ? json.getString("paxContact") : "");
								booking.setBookingFee(json.has("bookingFee") ? Double.parseDouble(json.getString("bookingFee")) : 0.0);
								booking.setEstimatedFare(json.has("estimatedFare") ? Double.parseDouble(json.getString("estimatedFare")) : 0.0);
								booking.setETA(json.has("eta") ? Integer.parseInt(json.getString("eta")) : 0);
								booking.setVehicleId(json.has("vehicleID") ? json.getString("vehicleID") : "");
								booking.setType(json.has("jobType") ? json.getString("jobType") : "");
								booking.setVehicleType(json.has("vehicleType") ? json.getString("vehicleType") : "");
								booking.setCompanyName(json.has("company") ? json.getString("company") : "");
								booking.setPromoCode(json.has("promoCode") ? json.getString("promoCode") : "");
								booking.setPromoAmount(json.has("promoAmt") ? Double.parseDouble(json.getString("promoAmt")) : 0.00);
								booking.setPaymentMode(json.has("paymentMode") ? json.getString("paymentMode") : "");
								booking.setCarFare(json.has("carFare") ? Double.parseDouble(json.getString("carFare")) : 0.00);
								// Missing confirmation and booking times fall back to the current
								// timestamp. The received time is always the moment of parsing.
								booking.setConfirmationTime(json.has("confirmationTime") ? json.getString("confirmationTime") : Utils.getTimeStamp());
								booking.setBookingTime(json.has("bookingTime") ? json.getString("bookingTime") : Utils.getTimeStamp());
								booking.setBookingReceivedTime(Utils.getTimeStamp());
								booking.setPickupTime(json.has("pickupTime") ? json.getString("pickupTime") : "");
								Log.i(TAG, "baidu get pickupTime" + booking.getPickupTime());
								booking.setDistancePickup(json.has("distancePickup") ? Double.parseDouble(json.getString("distancePickup")) : 0);
								// These two flags are read as JSON booleans rather than parsed
								// strings, and default to false when absent.
								booking.setDriverStartMeter(json.has("driverStartMeter") ? json.getBoolean("driverStartMeter") : false);
								booking.setBookingTips(json.has("bookingTips") ? json.getBoolean("bookingTips") : false);
								booking.setBookingTipsVal(json.has("bookingTipsVal") ? Double.parseDouble(json.getString("bookingTipsVal")) : 0.0);
								booking.setBurnFuelAmount(json.has("burnFuelAmt")?Double.parseDouble(json.getString("burnFuelAmt")):0.0);
							}
						}
						customNotification.setBooking(booking);

						// Both lookups use the logged-in driver's id. Either result may be null
						// when no booking of that kind is stored.
						Booking current_Booking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
						Booking advance_Booking = db.getAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
						// Skips everything below when a type 1 IMMEDIATE offer arrives while the
						// driver already holds a current or an advance booking. Example: type 1,
						// jobType "IMMEDIATE" and a stored current booking, so nothing is logged,
						// stored, spoken or shown.
						if( (!(customNotification != null && customNotification.getType() == 1 &&
								booking.getType().equals("IMMEDIATE") && current_Booking != null))&&
								(!(customNotification != null && customNotification.getType() == 1 &&
										booking.getType().equals("IMMEDIATE") && advance_Booking != null))){
							String logActivity = "";
							// Only a type 1 offer is spoken. Types other than 1, 2 and 4 get an
							// empty activity-log text.
							if (customNotification.getType() == 1) {
								Log.i(TAG, "baidu job offer");
								TTS.getInstance(context);
								TTS.speak(tts);
								logActivity = "Got job available push - " + booking.getJobNo();
							} else if (customNotification.getType() == 2) {
								Log.i(TAG, "baidu job confirm"+booking.getJobNo());
								logActivity = "Got job confirmation push - " + booking.getJobNo();
								// A type 2 ADVANCE confirmation clears every stored advance
								// booking, but only when Constants.AJ_DIALOG_OPEN is 0.
								if(booking.getType().equals("ADVANCE")&& Constants.AJ_DIALOG_OPEN==0){
									Log.i(TAG, "baidu job confirm deleteAllAdvanceBooking");
									db.deleteAllAdvanceBooking();
								}
							} else if (customNotification.getType() == 4) {
								logActivity = "Got job cancelled push - " + booking.getJobNo();
							}

							// Records the activity with the current epoch time in milliseconds and
							// 0 as the second value.
							db.addActivity(Calendar.getInstance().getTime().getTime(), 0L, logActivity);

							boolean isForeground = false;
							Log.i("yxtb", "yxtb before is foreground check"+isForeground);
							Log.i("yxtb", "yxtb is foreground"+isForeground);
							// This foreground result chooses between system rejection, in-app
							// display, status-bar notification or launching the app below.
							isForeground= Utils.isAppOnForeground(context);

							if (Constants.DEBUG_MODE) {
								Log.i(TAG, "Received message. Notification: " + customNotification.toString());
							}

							// Branches on the raw jobType field, not on the Booking. An absent
							// jobType ("") takes the advance path, so a type 3 push without
							// jobType is stored as an advance booking.
							if (jobType.equals("IMMEDIATE")) {
								// Add into database
								if(null == current_Booking){
									db.addNotification(customNotification, appPrefs.getDriverInfo().getId());
									if(customNotification.getBooking().getJobNo() != null && !customNotification.getBooking().getJobNo().equalsIgnoreCase("") && !customNotification.getBooking().getJobNo().equalsIgnoreCase("null")){
										db.addCurrentBooking(appPrefs.getDriverInfo().getId(), customNotification.getBooking());
									}
								}else if(customNotification.getBooking().getJobNo().equalsIgnoreCase(current_Booking.getJobNo())){
									db.updateNotification(customNotification, appPrefs.getDriverInfo().getId());
									if(customNotification.getBooking().getJobNo() != null && !customNotification.getBooking().getJobNo().equalsIgnoreCase("") && !customNotification.getBooking().getJobNo().equalsIgnoreCase("null")){
										db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), customNotification.getBooking());
									}
								}else if(current_Booking.getStatus()==7 ||
											current_Booking.getStatus()==3 ||
											current_Booking.getStatus()==6 ||
											current_Booking.getStatus()==8){
									db.deleteAllCurrentBooking();
									db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
									db.addNotification(customNotification, appPrefs.getDriverInfo().getId());
									db.addCurrentBooking(appPrefs.getDriverInfo().getId(), customNotification.getBooking());
								}else{
									// The driver is busy with a different job. In the foreground,
									// MainActivity rejects this job, and nulling
									// customNotification suppresses all display below. In the
									// background nothing is stored, but display still proceeds.
									if(isForeground){
										MainActivity.systemRejectJobNo=booking.getJobNo();
										MainActivity.systemRejectBooking();
										customNotification=null;
									}

								}
							}else{
								// Mirrors the immediate branch, using the advance booking table
								// and the stored advance booking.
								Log.i(TAG, "baidu add advanceBooking");
								if(null == advance_Booking){
									db.addNotification(customNotification, appPrefs.getDriverInfo().getId());
									if(customNotification.getBooking().getJobNo() != null && !customNotification.getBooking().getJobNo().equalsIgnoreCase("") && !customNotification.getBooking().getJobNo().equalsIgnoreCase("null")){
										db.addAdvanceBooking(appPrefs.getDriverInfo().getId(), customNotification.getBooking());
									}
								}else if(customNotification.getBooking().getJobNo().equalsIgnoreCase(advance_Booking.getJobNo())){
									db.updateNotification(customNotification, appPrefs.getDriverInfo().getId());
									if(customNotification.getBooking().getJobNo() != null && !customNotification.getBooking().getJobNo().equalsIgnoreCase("") && !customNotification.getBooking().getJobNo().equalsIgnoreCase("null")){
										db.updateAdvanceBooking(appPrefs.getDriverInfo().getId(), customNotification.getBooking());
									}
								}else if(advance_Booking.getStatus()==7 ||
										advance_Booking.getStatus()==3 ||
										advance_Booking.getStatus()==6 ||
										advance_Booking.getStatus()==8){
									db.deleteAllAdvanceBooking();
									db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
									db.addNotification(customNotification, appPrefs.getDriverInfo().getId());
									db.addAdvanceBooking(appPrefs.getDriverInfo().getId(), customNotification.getBooking());
								}else{
									if(isForeground) {
										MainActivity.systemRejectJobNo = booking.getJobNo();
										MainActivity.systemRejectBooking();
										customNotification = null;
									}
								}
							}

							// Read after the writes above, so it reflects any booking just added,
							// updated or replaced.
							Booking pAdvanceBooking=db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());
							if(customNotification != null && customNotification.getType()==4){
								Log.i("yxtb","troubleshoot cancel job");
							}
							// Three guards pick one outcome. A type 1 IMMEDIATE push with an
							// in-progress advance booking does nothing more. A type 2 ADVANCE push
							// with an in-progress advance booking goes to the
							// AJJobProgressFragment branch. A type 2 ADVANCE push with a current
							// booking goes to the JobProgress01Fragment branch.
							if(!(customNotification != null && customNotification.getType() == 1 &&
									booking.getType().equals("IMMEDIATE") && pAdvanceBooking!=null)){
								if(!(customNotification != null && customNotification.getType() == 2 &&
										booking.getType().equals("ADVANCE") && pAdvanceBooking!=null)) {
									if(!(customNotification != null && customNotification.getType() == 2 &&
											booking.getType().equals("ADVANCE") && current_Booking!=null)) {
										Log.i("yxtb","yxtb umeng process push msg");
										// customNotification is null here after a foreground
										// system rejection, so nothing is shown for a rejected
										// job.
										if (appPrefs.getIsLoggedIn() && customNotification != null) {
											if (isForeground) {
												Log.i(TAG, "yx isForeground");
												// If any of the three listed fragments is attached,
												// the notification is shown inside the app.
												// Otherwise, or when MainActivity.fm is null, it
												// goes to the status bar.
												if (MainActivity.fm != null) {
													Log.i(TAG, "yx MainActivity.fm not null");

													if (MainActivity.fm.findFragmentByTag(context.getString(R.string.side_nav_jobs)) != null) {
														Log.i(TAG, "yx displayNotification findFragmentByTag Jobs");
														CommonUtilities.displayNotification(context, customNotification);
													} else {
														if (MainActivity.fm.findFragmentByTag(context.getString(R.string.fragment_job_progress_01)) != null) {
															if (customNotification.getType() == 4) {
																Log.i("yxtb", "troubleshoot cancel job 1");
															}
															CommonUtilities.displayNotification(context, customNotification);
														} else {
															if (MainActivity.fm.findFragmentByTag("预约订单进展") != null) {
																CommonUtilities.displayNotification(context, customNotification);
															} else {
																Log.i(TAG, "yx sendNotification");
																sendNotification(customNotification, context);
															}
														}
													}
												} else {
													Log.i(TAG, "yx MainActivity.fm null");
													Log.i(TAG, "yx sendNotification");
													sendNotification(customNotification, context);
												}
											} else {
												Log.i(TAG, "yx noforeground");
												// In the background, a booking in status 1 or 2
												// plays a sound and launches MainActivity. Any other
												// status only posts a status-bar notification.
												if (customNotification.getBooking().getStatus() == 1 ||
														customNotification.getBooking().getStatus() == 2) {
													// app is in background, bring it to foreground
													Log.i(TAG, "yx bring app from background to foreground");
													if (customNotification.getType() == 4) {
														Log.i("yxtb", "troubleshoot cancel job 2");
													}
													Utils.playSound(context);

													Intent intent = new Intent(context, MainActivity.class);
													// NEW_TASK lets an activity start from a context
													// that may not be an Activity.
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													context.startActivity(intent);

												} else {
													Log.i(TAG, "yx sendNotification");
													if (customNotification.getType() == 4) {
														Log.i("yxtb", "troubleshoot cancel job 3");
													}

													// app is in background
													sendNotification(customNotification, context);
												}
											}
										}
									}else{
										// This is reached only for a type 2 ADVANCE push with a
										// current booking and no in-progress advance job. Once
										// the popup has closed, its job is confirmed or dropped.
										if (JobProgress01Fragment.getAJDialog() != null)
											JobProgress01Fragment.getAJDialog().confirmJob();
										Log.i(TAG, "baidu do nothing");
									}
								}else{
									// Reached for a type 2 ADVANCE push while an advance job is in
									// progress. It confirms that job through
									// AJJobProgressFragment's dialog, if one is held.
									if (AJJobProgressFragment.getAJDialog() != null)
										AJJobProgressFragment.getAJDialog().confirmJob();
									Log.i(TAG, "baidu do nothing");
								}
							}
						}
						}
					}
			} catch (JSONException e) {
				// Every payload read happens before the first database call. A bad field therefore
				// lands here before any write, and the message is dropped whole.
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Library callback that builds the notification for notification-type pushes. For a logged-in
	 * driver it speaks type 5 alerts and only logs type 6. Any exception is swallowed, so the
	 * payload never changes what is returned.
	 */
	@Override
	public Notification getNotification(Context context, final UMessage uMsg) {
		Log.i("yxtb", "getNotification");
		String message=uMsg.custom;
		Log.i(TAG, "umeng onNotificationArrived"+message);
		// A null or empty custom payload skips parsing entirely and goes straight to the default
		// notification.
		if (!TextUtils.isEmpty(message)) {
			try {
				JSONObject json = new JSONObject(message);
				String from = "";
				String type=json.getString("type");
				if (Constants.DEBUG_MODE) {
				}

				// Message from a topic
				if (from.startsWith("/topics/")) {
					// message received from some topic.
				} else {
					// normal downstream message.
				}

				// Create database handler
				if (null == db)
					db = new DatabaseHandler(context);

				// Preference manager
				if (null == appPrefs)
					appPrefs = new AppPreferences(context);

				// We have to check whether the user is logged in or not. Otherwise no point is adding notification
				if (appPrefs.getIsLoggedIn()) {
					CustomNotification customNotification = new CustomNotification();
					customNotification.setType(json.has("type") ? Integer.parseInt(json.getString("type")) : 0);
					customNotification.setMessage(json.has("alert") ? json.getString("alert") : "");
					if (customNotification.getType() == 5) {
						Log.i(TAG, "baidu NOTIFICATION_TYPE_MESSAGE");
						TTS.getInstance(context);
						// Unlike rHandlePush, this path speaks the alert text rather than the tts
						// field.
						TTS.speak(customNotification.getMessage());
						try {
							boolean isForeground=(Boolean)new ForegroundCheckTask().execute(context).get();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}else if(customNotification.getType() == 6){
						Log.i(TAG, "baidu NOTIFICATION_TYPE_PAYMENT_RESULT");
					}

				}

			} catch (Exception e) {
			}
		}

		// Always returns the superclass's notification for the message, whatever the payload
		// contained.
		return super.getNotification(context, uMsg);
	}
}
