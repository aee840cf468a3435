package com.obsatix.cdgdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;

import com.baidu.location.LocationClient;
import com.baidu.tts.client.SpeechSynthesizer;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import dispatch.DispatchServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Location reporting, push messages and voice prompts, each run from
 * the launcher against the stand-ins.
 */
public class LocationPushVoiceTest extends AppTest {

	/** I10001's pickup (北京西站北广场), and a point about 1.1 km north of it. */
	private static final double PICKUP_LAT = 39.8962, PICKUP_LNG = 116.3219, NORTH_LAT = 39.9062;

	@Before
	public void backgroundRunsOnTheTasksThread() {
		// As on a device, AsyncTask.execute(Runnable) (a push handled in the background) shares the
		// tasks' serial thread, so settle() waits for it too.
		AsyncTask.setDefaultExecutor(runnable -> new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				runnable.run();
				return null;
			}
		}.execute());
	}

	@After
	public void defaultExecutor() {
		AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
		Locale.setDefault(Locale.US);
	}

	/** Fixes go to the server from the loop in front and the alarm behind; the trip's distance grows. */
	@Test
	public void locationIsPostedInFrontAndBehindAndTheTripDistanceGrows() throws Exception {
		// A locale that writes a decimal comma changes nothing the server reads.
		Locale.setDefault(Locale.GERMANY);
		LocationClient.setLocation(PICKUP_LAT, PICKUP_LNG);
		MainActivity main = onDuty();
		awaitLocationPost("39.896200");

		onBoard(main);
		LocationClient.setLocation(NORTH_LAT, PICKUP_LNG);
		inBackground();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		settle();
		awaitLocationPost("39.906200");
		assertEquals("POB", last("location").get("vehicleStatus"));
		float[] metres = new float[1];
		Location.distanceBetween(PICKUP_LAT, PICKUP_LNG, NORTH_LAT, PICKUP_LNG, metres);
		assertEquals(metres[0], new DatabaseHandler(main).getCurrentBookingByDriverId(DRIVER_A).getDistanceTravelledInMeter(), 1);
	}

	/** An offer is stored, spoken and shown; its confirmation opens the job; its cancellation ends it. */
	@Test
	public void offerConfirmationAndCancellationArriveByPush() throws Exception {
		MainActivity main = onDuty();
		String offer = DispatchServer.pushPayload(DRIVER_A, 1, "I10001");
		push(offer);
		assertTrue(SpeechSynthesizer.getSpokenTexts().contains(new JSONObject(offer).getString("tts")));
		assertEquals("北京西站北广场", text(main, R.id.tv_address_point_a));

		click(main.findViewById(R.id.btn_accept_job));
		push(DispatchServer.pushPayload(DRIVER_A, 2, "I10001"));
		assertNotNull(main.getFragmentManager().findFragmentByTag(main.getString(R.string.fragment_job_progress_01)));

		String cancel = DispatchServer.cancel("I10001");
		push(cancel);
		assertEquals(new JSONObject(cancel).getString("alert"), dialogMessage());
		assertEquals("I10001", last("jobCancelled").get("jobNo"));
		assertNotNull(main.getFragmentManager().findFragmentByTag(main.getString(R.string.side_nav_jobs)));
	}

	/** A message is spoken, a payment result is shown, a force logout ends the session. */
	@Test
	public void messagePaymentResultAndForceLogoutPushes() throws Exception {
		MainActivity main = onDuty();
		push(DispatchServer.sendMessage(DRIVER_A, "请到西站排队", false));
		assertEquals("请到西站排队", lastSpoken());

		String payment = DispatchServer.pushPayload(DRIVER_A, 6, "I10002");
		notification(payment);
		assertEquals(new JSONObject(payment).getString("alert"), lastNotificationText(main));

		String logout = DispatchServer.pushPayload(DRIVER_A, 3, null);
		push(logout);
		assertEquals(new JSONObject(logout).getString("alert"), dialogMessage());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_neutral));
		assertTrue(main.isFinishing());
	}

	/** In the background: an offer brings the app forward, a cancellation is a notification. */
	@Test
	public void pushesInTheBackground() throws Exception {
		MainActivity main = onDuty();
		inBackground();
		push(DispatchServer.pushPayload(DRIVER_A, 1, "I10001"));
		Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), forward.getComponent().getClassName());

		String cancel = DispatchServer.cancel("I10001");
		push(cancel);
		assertEquals(new JSONObject(cancel).getString("alert"), lastNotificationText(main));

		push(DispatchServer.sendMessage(DRIVER_A, "请到西站排队", false));
		assertEquals("请到西站排队", lastSpoken());
	}

	/** A driver with an advance offer open refuses the next one (systemReject) and gets no immediate one. */
	@Test
	public void busyDriversOffersAreRefused() throws Exception {
		MainActivity main = onDuty();
		push(DispatchServer.pushPayload(DRIVER_A, 1, "A20001"));
		push(DispatchServer.pushPayload(DRIVER_A, 1, "A20005"));
		assertEquals("A20005", last("systemReject").get("jobNo"));

		String offer = DispatchServer.pushPayload(DRIVER_A, 1, "I10001");
		push(offer);
		assertFalse(SpeechSynthesizer.getSpokenTexts().contains(new JSONObject(offer).getString("tts")));
		assertNull(new DatabaseHandler(main).getCurrentBookingByDriverId(DRIVER_A));
	}

	/** The voice prompts, as the speech engine was asked to say them (none on the way out). */
	@Test
	public void voicePrompts() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		launch(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("EXIT_APP", true));
		assertEquals(Collections.emptyList(), SpeechSynthesizer.getSpokenTexts());
		onDuty();
		String offer = DispatchServer.pushPayload(DRIVER_A, 1, "I10001");
		push(offer);
		notification(DispatchServer.sendMessage(DRIVER_A, "请到西站排队", false));
		assertEquals(Arrays.asList("吉林约车", new JSONObject(offer).getString("tts"), "请到西站排队"), SpeechSynthesizer.getSpokenTexts());
	}

	// ---- helpers ----

	/** maps/MyLocation hands a fix on after a real 5 s timer: waits until it is posted (lat as sent). */
	private static void awaitLocationPost(String lat) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (last("location", 0) == null || !lat.equals(last("location", 0).get("lat"))) {
			assertTrue("no location " + lat + " posted", System.currentTimeMillis() < end);
			Thread.sleep(100);
			settle();
		}
	}

	/** The driver on I10001: offered, accepted, confirmed, arrived, passenger on board. */
	private static void onBoard(MainActivity main) {
		push(DispatchServer.pushPayload(DRIVER_A, 1, "I10001"));
		click(main.findViewById(R.id.btn_accept_job));
		push(DispatchServer.pushPayload(DRIVER_A, 2, "I10001"));
		click(main.findViewById(R.id.btn_arrived));
		click(main.findViewById(R.id.btn_start_trip));
	}

	/** The app is no longer the foreground process (Utils.isAppOnForeground). */
	private static void inBackground() {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	/** Hands a push as a notification message (shown by the push service) instead of a custom one. */
	private static void notification(String custom) throws Exception {
		UMessage message = new UMessage();
		message.display_type = UMessage.DISPLAY_TYPE_NOTIFICATION;
		message.custom = custom;
		message.text = new JSONObject(custom).getString("alert");
		assertTrue(PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(message));
		settle();
	}

	private static String lastSpoken() {
		List<String> spoken = SpeechSynthesizer.getSpokenTexts();
		return spoken.get(spoken.size() - 1);
	}

	private static String lastNotificationText(Context context) {
		List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertFalse("no notification", shown.isEmpty());
		return String.valueOf(shown.get(shown.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
