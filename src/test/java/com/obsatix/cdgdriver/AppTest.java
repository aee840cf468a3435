package com.obsatix.cdgdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.tts.client.SpeechSynthesizer;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import dispatch.DispatchServer;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's tests: each test starts from a freshly seeded dispatch stand-in and stand-in
 * devices, and drives the app from its launcher as a user would. The app's requests run on one
 * background thread (AsyncTask's serial order); settle() runs the main looper until they are all
 * answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Seeded drivers (stubs/dispatch/dispatch-data.json): A holds nothing, B holds 京BT5678. */
	protected static final String DRIVER_A = "100000000000000001", PASSWORD_A = "13579";
	protected static final String DRIVER_B = "100000000000000002";

	private static final AtomicInteger inFlight = new AtomicInteger();
	private static final ExecutorService background = Executors.newSingleThreadExecutor();

	@Before
	public void resetStandIns() {
		// Robolectric's package has no native library folder, which Fresco's SoLoader reads.
		RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
		DispatchServer.start();
		DispatchServer.reset();
		SpeechSynthesizer.clearSpokenTexts();
		LocationClient.setLocation(null);
		// The app keeps its running MainActivity in a static; a test starts with none running.
		MainActivity.mainActivity = null;
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			inFlight.incrementAndGet();
			background.execute(() -> {
				try {
					task.run();
				} finally {
					inFlight.decrementAndGet();
				}
			});
		});
	}

	/** Runs the main looper until every request has been answered and nothing is due. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (inFlight.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("the app did not settle");
	}

	/** Moves the app's clock on (countdowns, delayed posts), then settles. */
	protected static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the activity that from started last, after checking that it is cls. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(View view) {
		view.performClick();
		settle();
	}

	protected static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		settle();
	}

	/** The login screen after the driver typed the ID and password and tapped Sign in. */
	protected static LoginActivity signIn(String id, String password) {
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.et_nric, id);
		type(login, R.id.et_password, password);
		click(login.findViewById(R.id.btn_sign_in));
		return login;
	}

	/** Driver A signed in from the launcher, on duty with the vehicle of the first row. */
	protected static MainActivity onDuty() {
		VehicleSelectionActivity selection = next(signIn(DRIVER_A, PASSWORD_A), VehicleSelectionActivity.class);
		ListView vehicles = (ListView) selection.findViewById(R.id.lv_vehicle);
		clickRow(vehicles, 1);
		click(selection.findViewById(R.id.btn_drive_now));
		return next(selection, MainActivity.class);
	}

	/** Hands a push, as the dispatch server would send it, to the push service. */
	protected static void push(String custom) {
		UMessage message = new UMessage();
		message.custom = custom;
		if (!PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(message)) {
			fail("push not enabled");
		}
		settle();
	}

	/**
	 * MainActivity makes its preferences and database once, into statics, and keeps its open error
	 * dialogs there: those of an earlier test would reach that test's storage, or count as still
	 * showing. A test starts without them, and without a current location, so that a location
	 * hand-over still due from an earlier test (MyLocation waits 5 s of real time) does nothing.
	 */
	@Before
	public void forgetMainActivityStatics() {
		for (String field : new String[] { "appPrefs", "db", "dialogError", "dialogLogoutConfirmation" }) {
			org.robolectric.util.ReflectionHelpers.setStaticField(MainActivity.class, field, null);
		}
		MainActivity.dialogGPS = null;
		MainActivity.currentLocation = null;
	}
}
