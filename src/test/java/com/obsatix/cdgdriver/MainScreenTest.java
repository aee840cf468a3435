package com.obsatix.cdgdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obsatix.cdgdriver.fragments.AJJobProgressFragment;
import com.obsatix.cdgdriver.fragments.AJJobsFragment;
import com.obsatix.cdgdriver.fragments.HistoryFragment;
import com.obsatix.cdgdriver.fragments.JobListingFragment;
import com.obsatix.cdgdriver.fragments.JobProgress01Fragment;
import com.obsatix.cdgdriver.fragments.JobsFragment;
import com.obsatix.cdgdriver.fragments.MessageFragment;
import com.obsatix.cdgdriver.fragments.OutboxFragment;
import com.obsatix.cdgdriver.fragments.ProfileFragment;
import com.obsatix.cdgdriver.fragments.TNCFragment;
import com.obsatix.cdgdriver.fragments.VehicleSelectionFragment;
import com.obsatix.cdgdriver.fragments.VerifyOTPFragment;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.models.Driver;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;

import dispatch.DispatchServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The main screen (MainActivity) as the driver meets it after signing in: drawer, rest / ready,
 * logout, the state fetched on resume, queued trips, prompts, feedback and the background
 * notification.
 */
public class MainScreenTest extends AppTest {

	/** Rows of the vehicle list (row 0 is its header): 京BT1234, and 京BT5678 which driver B holds. */
	private static final int ROW_OWN_VEHICLE = 1, ROW_SHARED_VEHICLE = 2;

	/** The Jobs screen first; each drawer item opens its screen; header close; back key. */
	@Test
	public void drawerOpensEachScreen() {
		MainActivity main = start(ROW_OWN_VEHICLE, R.id.btn_drive_now).get();
		assertTrue(content(main) instanceof JobsFragment);

		clickDrawer(main, main.getString(R.string.side_nav_history));
		assertTrue(content(main) instanceof HistoryFragment);
		clickDrawer(main, main.getString(R.string.side_nav_profile));
		assertTrue(content(main) instanceof ProfileFragment);
		clickDrawer(main, "信息");
		assertTrue(content(main) instanceof MessageFragment);
		clickDrawer(main, "订单");
		assertTrue(content(main) instanceof JobListingFragment);
		clickDrawer(main, main.getString(R.string.side_nav_logout));
		assertEquals(main.getString(R.string.alert_message_logout_confirmation), text(dialog(), R.id.dialog_message));
		click(dialog().findViewById(R.id.dialog_btn_left));

		// The home button opens the drawer, the close button in its header shuts it.
		shadowOf(main).clickMenuItem(android.R.id.home);
		frames(main);
		assertTrue(MainActivity.mDrawerLayout.isDrawerOpen(MainActivity.mDrawerList));
		click(main.findViewById(R.id.btn_close_left_menu));
		frames(main);
		assertFalse(MainActivity.mDrawerLayout.isDrawerVisible(MainActivity.mDrawerList));

		// Back from another screen returns to Jobs; back on Jobs keeps the driver there.
		back(main);
		assertTrue(content(main) instanceof JobsFragment);
		back(main);
		assertTrue(content(main) instanceof JobsFragment);
		assertFalse(main.isFinishing());
	}

	/** MainActivity.switchFragment opens each screen by the name the app's classes use. */
	@Test
	public void switchFragmentOpensScreensByName() {
		MainActivity main = start(ROW_OWN_VEHICLE, R.id.btn_drive_now).get();
		Object[][] screens = {
				{ main.getString(R.string.fragment_job_progress_01), JobProgress01Fragment.class },
				{ main.getString(R.string.fragment_vehicle_selection), VehicleSelectionFragment.class },
				{ main.getString(R.string.side_nav_tnc), TNCFragment.class },
				{ main.getString(R.string.fragment_verify_otp), VerifyOTPFragment.class },
				{ "预约订单进展", AJJobProgressFragment.class },
				{ "预约订单", AJJobsFragment.class },
				{ "发件箱", OutboxFragment.class },
				{ main.getString(R.string.side_nav_jobs), JobsFragment.class } };
		for (Object[] screen : screens) {
			MainActivity.switchFragment((String) screen[0], null, false);
			settle();
			assertEquals((String) screen[0], screen[1], content(main).getClass());
		}
	}

	/** Resting driver goes ready on a vehicle another driver holds, then rests again. */
	@Test
	public void restThenReadyWithAnotherDriverOnTheVehicle() {
		MainActivity main = start(ROW_SHARED_VEHICLE, R.id.btn_set_to_busy).get();
		assertTrue(prefs().getIsResting());
		assertNull(alarm(main));

		tapRestReady(main);
		click(dialog().findViewById(R.id.dialog_btn_right));
		assertEquals("京BT5678", last("logoutOutOtherDrivers").get("vehicleID"));
		assertEquals(Constants.VEHICLE_STATUS_READY, last("toggleStatus").get("vehicleStatus"));
		assertNotNull(alarm(main));
		// Driver B lost the vehicle: his session is over.
		assertEquals(Constants.ERROR_CODE_FORCE_LOG_OUT, post("getCurrentUserState", "driverID", DRIVER_B, "sessionID", "800000000002").optInt("errorCode"));

		tapRestReady(main);
		assertTrue(prefs().getIsResting());
		assertEquals(Constants.VEHICLE_STATUS_BUSY, last("toggleStatus").get("vehicleStatus"));
		assertNull(alarm(main));
	}

	/** Logout after confirmation cleans up and returns to the login screen, which exits. */
	@Test
	public void logoutReturnsToLogin() {
		MainActivity main = start(ROW_OWN_VEHICLE, R.id.btn_drive_now).get();
		push(DispatchServer.pushPayload(DRIVER_A, Constants.NOTIFICATION_TYPE_AVAILABLE_JOB, "I10001"));
		assertEquals(1, new DatabaseHandler(main).getAllNotification(DRIVER_A).size());

		clickDrawer(main, main.getString(R.string.side_nav_logout));
		click(dialog().findViewById(R.id.dialog_btn_right));
		assertEquals(DRIVER_A, last("logout").get("driverID"));
		assertFalse(prefs().getIsLoggedIn());
		assertEquals(0, new DatabaseHandler(main).getAllNotification(DRIVER_A).size());
		assertNull(alarm(main));

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("EXIT_APP", false));
		assertTrue(launch(LoginActivity.class, intent).isFinishing());
	}

	/** On resume the state and settings are fetched and stored, and Jobs is shown again. */
	@Test
	public void resumeFetchesStateAndSettings() {
		ActivityController<MainActivity> controller = start(ROW_OWN_VEHICLE, R.id.btn_drive_now);
		MainActivity main = controller.get();
		clickDrawer(main, main.getString(R.string.side_nav_history));
		controller.pause();
		DispatchServer.setting("feedback_email", "care@example.com");
		int before = DispatchServer.requests().size();

		controller.resume();
		settle();
		List<String> methods = methods(before);
		assertTrue(methods.toString(), methods.contains("getCurrentUserState") && methods.contains("getSetting"));
		assertEquals("care@example.com", prefs().getSetting().getFeedbackEmail());
		assertTrue(content(main) instanceof JobsFragment);
	}

	/** With an advance offer stored, resume asks getAdvanceUserState and shows the offer. */
	@Test
	public void resumeWithAdvanceOfferShowsIt() {
		ActivityController<MainActivity> controller = start(ROW_OWN_VEHICLE, R.id.btn_drive_now);
		MainActivity main = controller.get();
		push(DispatchServer.pushPayload(DRIVER_A, Constants.NOTIFICATION_TYPE_AVAILABLE_JOB, "A20001"));
		clickDrawer(main, main.getString(R.string.side_nav_history));
		int before = DispatchServer.requests().size();
		backAndForth(controller);
		assertEquals("A20001", last("getAdvanceUserState").get("jobNo"));
		assertTrue(content(main) instanceof AJJobsFragment);
	}

	/** The session errors -1, 1 and 2 from the server end the session. */
	@Test
	public void sessionErrorsEndTheSession() {
		// 1: the driver signed in on another phone, so this session is stale.
		ActivityController<MainActivity> controller = start(ROW_OWN_VEHICLE, R.id.btn_drive_now);
		MainActivity main = controller.get();
		push(DispatchServer.pushPayload(DRIVER_A, Constants.NOTIFICATION_TYPE_AVAILABLE_JOB, "I10001"));
		post("login", "userID", DRIVER_A, "password", PASSWORD_A);
		backAndForth(controller);
		assertFalse(prefs().getIsLoggedIn());
		assertEquals(0, new DatabaseHandler(main).getAllNotification(DRIVER_A).size());
		assertNull(alarm(main));
		assertEquals("登录已失效，请重新登录", text(dialog(), R.id.dialog_message));
		click(dialog().findViewById(R.id.dialog_btn_neutral));
		assertTrue(main.isFinishing());

		// 2: another driver took the vehicle over.
		controller = start(ROW_SHARED_VEHICLE, R.id.btn_set_to_busy);
		long sessionB = post("login", "userID", DRIVER_B, "password", "24680").optLong("sessionID");
		post("selectVehicle", "driverID", DRIVER_B, "sessionID", String.valueOf(sessionB), "vehicleID", "京BT5678", "logoutOtherDrivers", "true");
		backAndForth(controller);
		assertFalse(prefs().getIsLoggedIn());
		assertEquals("该车辆已由其他司机登录，您已被登出", text(dialog(), R.id.dialog_message));

		// -1: the system is under maintenance.
		controller = start(ROW_OWN_VEHICLE, R.id.btn_drive_now);
		DispatchServer.maintenance(true);
		backAndForth(controller);
		assertFalse(prefs().getIsLoggedIn());
		assertEquals("", prefs().getDriverInfo().getId());
	}

	/** A queued trip is sent on resume; an expired one is dropped; a recent refused one stays. */
	@Test
	public void queuedTripsSentOnResume() {
		ActivityController<MainActivity> controller = start(ROW_OWN_VEHICLE, R.id.btn_drive_now);
		MainActivity main = controller.get();
		// A20002 (advance, confirmed for driver A) was driven: under way on the server, its upload
		// failed and was queued with two others.
		post("startTrip", "driverID", DRIVER_A, "sessionID", String.valueOf(prefs().getDriverInfo().getSessionId()), "jobNo", "A20002");
		controller.pause();
		DatabaseHandler db = new DatabaseHandler(main);
		db.addBookingToBeUpload(DRIVER_A, trip("A20002", 2));
		db.addBookingToBeUpload(DRIVER_A, trip("A20003", 2));
		db.addBookingToBeUpload(DRIVER_A, trip("I10002", 73));

		controller.resume();
		settle();
		assertEquals("[A20002, A20003, I10002]", sent("endTrip").toString());
		Map<String, String> upload = last("uploadTrip");
		assertEquals("A20002", upload.get("jobNo"));
		assertEquals(String.format("%.6f", 39.9085), upload.get("startLat"));
		assertEquals(String.format("%.6f", 116.4597), upload.get("startLng"));
		// The server cannot end A20003 (not started), so it waits for the next resume; I10002 is
		// past uploadTripExpiryTime (72 h).
		List<String> queued = new ArrayList<String>();
		for (Booking b : db.getBookingsToBeUploadByDriverId(DRIVER_A)) {
			queued.add(b.getJobNo());
		}
		assertEquals("[A20003]", queued.toString());
	}

	/** A newer app version prompts; a forced update opens the store and logs out. */
	@Test
	public void updatePrompts() {
		DispatchServer.setting("android_version", 2);
		DispatchServer.setting("android_force_update", false);
		MainActivity main = start(ROW_OWN_VEHICLE, R.id.btn_drive_now).get();
		assertEquals(main.getString(R.string.dialog_title_app_update), text(dialog(), R.id.dialog_title));
		click(dialog().findViewById(R.id.dialog_btn_left));
		assertTrue(prefs().getIsLoggedIn());
		assertFalse(main.isFinishing());

		DispatchServer.setting("android_force_update", true);
		MainActivity forced = start(ROW_OWN_VEHICLE, R.id.btn_drive_now).get();
		assertEquals(main.getString(R.string.btn_go_to_play_store), text(dialog(), R.id.dialog_btn_neutral));
		click(dialog().findViewById(R.id.dialog_btn_neutral));
		Intent store = shadowOf(forced).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=" + forced.getPackageName()), store.getData());
		assertNotNull(last("logout"));
		assertTrue(forced.isFinishing());
	}

	/** A driver who never changed the password is asked to; the new one goes to updatePassword. */
	@Test
	public void firstLoginChangePasswordPrompt() {
		VehicleSelectionActivity selection = next(signIn(DRIVER_A, PASSWORD_A), VehicleSelectionActivity.class);
		// No class of the app or the server sets this flag: it is stored as such for this test.
		Driver driver = prefs().getDriverInfo();
		driver.setHasChangedPassword(false);
		prefs().setDriverInfo(driver);
		clickRow((ListView) selection.findViewById(R.id.lv_vehicle), ROW_OWN_VEHICLE);
		click(selection.findViewById(R.id.btn_drive_now));
		MainActivity main = next(selection, MainActivity.class);
		MainActivity.currentLocation = null;

		assertEquals(main.getString(R.string.dialog_title_change_password), text(dialog(), R.id.dialog_title));
		((EditText) dialog().findViewById(R.id.et_current_password)).setText(PASSWORD_A);
		((EditText) dialog().findViewById(R.id.et_new_password)).setText("86420");
		((EditText) dialog().findViewById(R.id.et_retype_new_password)).setText("86420");
		click(dialog().findViewById(R.id.dialog_btn_right));
		assertEquals(PASSWORD_A, last("updatePassword").get("oldPassword"));
		assertEquals("86420", last("updatePassword").get("newPassword"));
		assertEquals("密码已修改", text(dialog(), R.id.dialog_message));
		assertTrue(post("login", "userID", DRIVER_A, "password", "86420").optBoolean("status"));
	}

	/** Feedback opens an e-mail to the settings' address with the activity log attached. */
	@Test
	public void feedbackMailCarriesTheLog() throws Exception {
		MainActivity main = start(ROW_OWN_VEHICLE, R.id.btn_drive_now).get();
		click(main.findViewById(R.id.btn_feedback));
		Intent mail = null;
		for (long end = System.currentTimeMillis() + 10000; mail == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
			settle();
			mail = shadowOf(main).getNextStartedActivity();
		}
		assertNotNull("no e-mail started", mail);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("driver-feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		String text = new String(Files.readAllBytes(new File(log.getPath()).toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("Calling login") && text.contains("Calling getCurrentUserState"));
	}

	/** "app is active" shows while the app is in the background and goes on resume. */
	@Test
	public void activeNotificationWhileInBackground() {
		ActivityController<MainActivity> controller = start(ROW_OWN_VEHICLE, R.id.btn_drive_now);
		NotificationManager notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
		controller.pause();
		assertNotNull(shadowOf(notifications).getNotification(Constants.NOTIFICATION_ID_APP_IS_ACTIVE));
		controller.resume();
		settle();
		assertNull(shadowOf(notifications).getNotification(Constants.NOTIFICATION_ID_APP_IS_ACTIVE));
	}

	// ---- helpers ----

	/**
	 * Driver A signed in from the launcher, picked the vehicle of the row and tapped the button
	 * (Drive now or Set to busy): the controller of the MainActivity that opened, to send it to the
	 * background and back. start(ROW_OWN_VEHICLE, R.id.btn_drive_now) is onDuty(), but the device
	 * has no fix yet: MyLocation hands MainActivity's location over 5 s of real time after each
	 * request, which would land at a random point of these tests (location is tested elsewhere).
	 */
	private static ActivityController<MainActivity> start(int row, int button) {
		VehicleSelectionActivity selection = next(signIn(DRIVER_A, PASSWORD_A), VehicleSelectionActivity.class);
		clickRow((ListView) selection.findViewById(R.id.lv_vehicle), row);
		click(selection.findViewById(button));
		Intent intent = shadowOf(selection).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		settle();
		MainActivity.currentLocation = null;
		return main;
	}

	private static Fragment content(Activity main) {
		return main.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Taps the Rest / Ready button of the action bar. */
	private static void tapRestReady(MainActivity main) {
		shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_rest, 0);
		settle();
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** The driver leaves the app and comes back to it. */
	private static void backAndForth(ActivityController<MainActivity> main) {
		main.pause();
		main.resume();
		settle();
	}

	/** Draws the screen for half a second of frames, so that drawing-driven animations (the drawer) run. */
	private static void frames(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) {
			decor.draw(canvas);
			advance(17);
		}
	}

	/** The repeating location alarm the app set, or null. */
	private static ShadowAlarmManager.ScheduledAlarm alarm(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	/** The jobNo of each request of the method the app posted, oldest first. */
	private static List<String> sent(String method) {
		List<String> jobs = new ArrayList<String>();
		for (DispatchServer.Request r : DispatchServer.requests()) {
			if (r.method.equals(method)) jobs.add(r.params.get("jobNo"));
		}
		return jobs;
	}

	/** A trip of the booking as it was queued, ended the given hours ago. */
	private static Booking trip(String jobNo, int endedHoursAgo) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
		long ended = System.currentTimeMillis() - endedHoursAgo * 3600000L;
		Booking b = new Booking();
		b.setJobNo(jobNo);
		b.setStartLat(39.9085);
		b.setStartLon(116.4597);
		b.setEndLat(39.9998);
		b.setEndLon(116.2755);
		b.setStartTime(format.format(new Date(ended - 1800000L)));
		b.setEndTime(format.format(new Date(ended)));
		b.setMeteredFare(62);
		b.setBookingFee(5);
		b.setTaxiFare(67);
		b.setPaymentMode("CASH");
		return b;
	}
}
