package com.obsatix.cdgdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.tts.client.SpeechSynthesizer;
import com.nineoldandroids.animation.ValueAnimator;
import com.obsatix.cdgdriver.models.SideMenuItem;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.utils.Constants;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import dispatch.DispatchServer;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
	public void resetStandIns() throws Exception {
		// Robolectric's package has no native library folder, which Fresco's SoLoader reads.
		RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
		DispatchServer.start();
		DispatchServer.reset();
		SpeechSynthesizer.clearSpokenTexts();
		LocationClient.setLocation(null);
		// MainActivity keeps itself, its preferences and database in statics, made once per process;
		// Robolectric gives each test a new application, so they are dropped, with the last fix (a
		// location timer of an earlier test's MainActivity then finds none and posts nothing), and
		// its error and logout dialogs (one left open would swallow this test's).
		MainActivity.mainActivity = null;
		for (String name : new String[] { "appPrefs", "db", "dialogError", "dialogLogoutConfirmation" }) {
			Field field = MainActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		MainActivity.setCurrentLocation(null);
		// nineoldandroids (YoYo) keeps its running animations per thread and starts no frame for a
		// new one while others run; Robolectric dropped the frames of an earlier test's animations.
		ValueAnimator.clearAllAnimations();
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
	 * The app's java.util.Timer tasks (MyLocation delivers a fix 5 s after each request) run in
	 * real time; they must fire within the test that set them, or they post with that test's
	 * session into the next one.
	 */
	@After
	public void letTimersFire() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (timerPending() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		settle();
	}

	private static boolean timerPending() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-") && thread.getState() == Thread.State.TIMED_WAITING) {
				return true;
			}
		}
		return false;
	}

	/** The app's preferences, as stored now. */
	protected static AppPreferences prefs() {
		return new AppPreferences(RuntimeEnvironment.getApplication());
	}

	/** The text the TextView with the id shows (in the activity, the dialog or under the view). */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A tap by the driver, who can only tap a button he sees and that is enabled. */
	protected static void tap(View view) {
		assertTrue("not shown", view.isShown());
		assertTrue("not enabled", view.isEnabled());
		click(view);
	}

	/** Taps the drawer row with the label, as the driver would. */
	protected static void clickDrawer(MainActivity main, String label) {
		GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) main.findViewById(R.id.left_drawer);
		ListAdapter adapter = grid.getAdapter();
		for (int p = 0; p < adapter.getCount(); p++) {
			Object item = adapter.getItem(p);
			if (item instanceof SideMenuItem && ((SideMenuItem) item).getLabel().equals(label)) {
				grid.performItemClick(adapter.getView(p, null, grid), p, adapter.getItemId(p));
				settle();
				return;
			}
		}
		throw new AssertionError("no drawer item " + label);
	}

	/** The dialog shown last of those still showing. */
	protected static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		throw new AssertionError("no dialog showing");
	}

	/** The message of the dialog shown last, which must still show. */
	protected static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		assertTrue("dialog closed", dialog.isShowing());
		return text(dialog, R.id.dialog_message);
	}

	/** The dispatch server offers the job to driver A by push. */
	protected static void offer(String jobNo) {
		push(DispatchServer.pushPayload(DRIVER_A, Constants.NOTIFICATION_TYPE_AVAILABLE_JOB, jobNo));
	}

	/** The parameters of the last request of the method the app posted (since the request with the index), or null. */
	protected static Map<String, String> last(String method, int since) {
		Map<String, String> found = null;
		for (DispatchServer.Request r : DispatchServer.requests().subList(since, DispatchServer.requests().size())) {
			if (r.method.equals(method)) {
				found = r.params;
			}
		}
		return found;
	}

	/** The parameters of the last request of the method the app posted, which it must have posted. */
	protected static Map<String, String> last(String method) {
		Map<String, String> found = last(method, 0);
		assertNotNull("no " + method + " posted", found);
		return found;
	}

	/** The API methods the app posted since the request with the index, in order. */
	protected static List<String> methods(int since) {
		List<String> methods = new ArrayList<String>();
		for (DispatchServer.Request r : DispatchServer.requests().subList(since, DispatchServer.requests().size())) {
			methods.add(r.method);
		}
		return methods;
	}

	/** Posts an API method to the dispatch stand-in as another phone would; gives the reply. */
	protected static JSONObject post(String method, String... params) {
		try {
			StringBuilder body = new StringBuilder("deviceType=Android&deviceUDID=another-phone");
			for (int i = 0; i < params.length; i += 2) {
				body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(DispatchServer.start() + method).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new AssertionError(method, e);
		}
	}
}
