/*
 * Tests for the start and account screens: the login screen, sign in, forgot password, vehicle
 * selection, the terms and the profile check. Each test launches activities under Robolectric with
 * the AppTest helpers, taps and types into them, and follows each started activity with next. The
 * tests then check three things: the request names and parameters the app posted (methods(0),
 * last), what prefs and DatabaseHandler stored, and the dialogs shown. Some tests also post as a
 * second phone would (signInElsewhere, postOk) to change server state under the app. The static
 * Constants.IS_BYPASS_TNC is shared across tests, so it is saved once and restored after each
 * test.
 */
package com.obsatix.cdgdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatix.cdgdriver.models.Vehicle;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start and account: the login screen, sign in, forgot password, vehicle selection at
 * start, the terms and the profile check, run from the launcher against the dispatch stand-in.
 */
public class AccountTest extends AppTest {

	/**
	 * Read once when the class loads, before any test changes the flag, so this holds the
	 * configured value to restore.
	 */
	private static final boolean BYPASS_TNC = Constants.IS_BYPASS_TNC;

	@After
	public void restoreTNC() {
		// The flag is static and outlives a test. termsShownAfterSignInAndInMainScreen sets it to
		// false, and without this write-back every later test would be routed through TNCActivity.
		Constants.IS_BYPASS_TNC = BYPASS_TNC;
	}

	/** The proof that the login screen opens from LoginActivity under Robolectric. */
	@Test
	public void startShowsLoginScreenWithSettingsAndVersion() {
		LoginActivity login = launch(LoginActivity.class, null);

		assertTrue(login.findViewById(R.id.btn_sign_in).isShown());
		assertEquals("[getSetting]", methods(0).toString());
		assertEquals(30, prefs().getSetting().getBiddingTimeOut());
		// The version label ends with the version name followed by the version code in
		// parentheses.
		assertTrue(text(login, R.id.tv_version).endsWith(" 1.0 (1)"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void startForwardsWhenLoggedInAndFinishesOnExit() {
		// With a driver already on duty, the login screen forwards to MainActivity instead of
		// waiting for input.
		onDuty();
		LoginActivity login = launch(LoginActivity.class, null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// The EXIT_APP extra makes LoginActivity finish itself, which is how the app can be closed
		// from another screen.
		LoginActivity exit = launch(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("EXIT_APP", true));
		assertTrue(exit.isFinishing());
	}

	/** The proof that a test signs in through LoginActivity against the stand-in. */
	@Test
	public void signInStoresDriverAndOpensVehicleSelection() {
		LoginActivity login = signIn(DRIVER_A, PASSWORD_A);

		next(login, VehicleSelectionActivity.class);
		assertEquals(DRIVER_A, prefs().getDriverInfo().getId());
		// The session from the login reply must be positive and identical in prefs, in the
		// database and in the getCurrentUserState request, which carries it as a decimal string.
		long session = prefs().getDriverInfo().getSessionId();
		assertTrue(session > 0);
		assertEquals(session, new DatabaseHandler(login).getMySessionIdByDriverId(DRIVER_A));
		assertEquals(2, new DatabaseHandler(login).getVehiclesByDriverId(DRIVER_A).size());
		assertEquals(String.valueOf(session), last("getCurrentUserState").get("sessionID"));
	}

	@Test
	public void signInRefusesBadFieldsAndWrongPassword() {
		LoginActivity login = launch(LoginActivity.class, null);
		assertRefused(login, "", PASSWORD_A, R.id.et_nric, R.string.error_message_nric_01);
		assertRefused(login, "10000000000000001", PASSWORD_A, R.id.et_nric, R.string.error_message_nric_02);
		assertRefused(login, "10000000000000000X", PASSWORD_A, R.id.et_nric, R.string.error_message_nric_02);
		assertRefused(login, DRIVER_A, "", R.id.et_password, R.string.error_message_password_01);
		assertRefused(login, DRIVER_A, "1357", R.id.et_password, R.string.error_message_password_02);
		assertRefused(login, DRIVER_A, "1357a", R.id.et_password, R.string.error_message_password_02);
		assertEquals("[getSetting]", methods(0).toString());

		// A well-formed but wrong password does reach the server. Its message shows in a dialog,
		// no activity starts and the logged-in flag stays false.
		login = signIn(DRIVER_A, "97531");
		assertEquals("密码错误", dialogMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(prefs().getIsLoggedIn());
	}

	/** The server's message for a well-formed ID shows (forgotPassword is posted). */
	@Test
	public void forgotPasswordShowsServerMessage() {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login.findViewById(R.id.btn_forgot));
		// With the ID field empty, tapping forgot only puts the nric_01 message into the field's
		// hint.
		assertEquals(login.getString(R.string.error_message_nric_01), ((EditText) login.findViewById(R.id.et_nric)).getHint().toString());

		type(login, R.id.et_nric, DRIVER_A);
		click(login.findViewById(R.id.btn_forgot));
		assertEquals(DRIVER_A, last("forgotPassword").get("userID"));
		assertEquals("重置密码的短信已发送至138****0001", dialogMessage());

		// The ID of the last sign-in shows masked; the request takes the ID itself.
		prefs().setLastLoggedInNRIC(DRIVER_B);
		// A fresh launch is needed so the screen reads the stored last sign-in ID when it is
		// created.
		login = launch(LoginActivity.class, null);
		click(login.findViewById(R.id.btn_forgot));
		assertEquals(DRIVER_B, last("forgotPassword").get("userID"));
	}

	@Test
	public void forgotPasswordRefusesMalformedAndUnknownIDs() {
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.et_nric, "12345");
		click(login.findViewById(R.id.btn_forgot));
		// A malformed ID such as 12345 is cleared from the field, and no forgotPassword request is
		// posted.
		assertEquals("", text(login, R.id.et_nric));
		assertEquals("[getSetting]", methods(0).toString());

		type(login, R.id.et_nric, "100000000000000099");
		click(login.findViewById(R.id.btn_forgot));
		// A well-formed ID the server does not know is posted, and the server's reply message is
		// shown.
		assertEquals("账号不存在", dialogMessage());
	}

	/** Vehicles listed; pick one; Drive now (free vehicle); MainActivity opens. */
	@Test
	public void vehicleSelectionDriveNowOpensMainScreen() {
		VehicleSelectionActivity selection = next(signIn(DRIVER_A, PASSWORD_A), VehicleSelectionActivity.class);
		ListView list = (ListView) selection.findViewById(R.id.lv_vehicle);
		assertEquals("[京BT1234, 京BT5678]", rows(list).toString());
		// Drive now stays disabled until a row is picked.
		assertFalse(selection.findViewById(R.id.btn_drive_now).isEnabled());

		pick(selection, "京BT1234");
		click(selection.findViewById(R.id.btn_drive_now));

		// Drive now runs validateExistingDrivers before selectVehicle. The earlier names come from
		// the sign-in.
		assertEquals("[getSetting, login, getCurrentUserState, validateExistingDrivers, selectVehicle]", methods(0).toString());
		Map<String, String> select = last("selectVehicle");
		assertEquals("京BT1234", select.get("vehicleID"));
		assertEquals(Constants.VEHICLE_STATUS_READY, select.get("vehicleStatus"));
		// For a free vehicle, the logoutOtherDrivers parameter is not sent at all.
		assertNull(select.get("logoutOtherDrivers"));
		assertTrue(selection.isFinishing());
		MainActivity main = next(selection, MainActivity.class);
		assertTrue(prefs().getIsLoggedIn());
		// Both screens keep their content below the action bar.
		assertBelowActionBar(selection, R.id.tv_description);
		assertBelowActionBar(main, R.id.tv_vehicle_no);
	}

	@Test
	public void driveNowOnAVehicleInUseAsksBeforeLoggingTheOtherDriverOut() {
		VehicleSelectionActivity selection = next(signIn(DRIVER_A, PASSWORD_A), VehicleSelectionActivity.class);
		pick(selection, "京BT5678");

		click(selection.findViewById(R.id.btn_drive_now));
		// Drive now on a vehicle in use asks first. The left button declines: nothing is posted
		// and the screen stays open.
		assertEquals("否", text(ShadowDialog.getLatestDialog(), R.id.dialog_btn_left));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left));
		assertNull(last("selectVehicle", 0));
		assertFalse(selection.isFinishing());

		click(selection.findViewById(R.id.btn_drive_now));
		// The right button confirms and posts selectVehicle with logoutOtherDrivers set to "true".
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right));
		Map<String, String> select = last("selectVehicle");
		assertEquals("京BT5678", select.get("vehicleID"));
		assertEquals("true", select.get("logoutOtherDrivers"));
		assertEquals(MainActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void setToBusySelectsTheVehicleResting() {
		VehicleSelectionActivity selection = next(signIn(DRIVER_A, PASSWORD_A), VehicleSelectionActivity.class);
		pick(selection, "京BT5678");
		// Picking twice leaves the later pick selected, so 京BT1234 is the one posted.
		pick(selection, "京BT1234");

		click(selection.findViewById(R.id.btn_set_to_busy));
		// Set to busy skips validateExistingDrivers, unlike Drive now, and the resting flag is set
		// in prefs.
		assertNull(last("validateExistingDrivers", 0));
		Map<String, String> select = last("selectVehicle");
		assertEquals("京BT1234", select.get("vehicleID"));
		assertEquals(Constants.VEHICLE_STATUS_BUSY, select.get("vehicleStatus"));
		assertTrue(prefs().getIsResting());
		assertEquals(MainActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A trip under way resumes straight into MainActivity; login stores the booking and its
	 * vehicle under the driver who signs in (they went under the previous driver's id).
	 */
	@Test
	public void currentTripResumesStraightIntoMainScreen() throws Exception {
		// A second phone signs in, accepts a job and checks its status, so the server holds a trip
		// under way for this driver before the app signs in.
		long session = signInElsewhere(DRIVER_A, PASSWORD_A);
		postOk(Constants.API_METHOD_ACCEPT_JOB, "driverID", DRIVER_A, "sessionID", String.valueOf(session), "jobNo", "I10001", "vehicleID", "京BT1234");
		postOk(Constants.API_METHOD_CHECK_JOB_STATUS, "driverID", DRIVER_A, "sessionID", String.valueOf(session), "jobNo", "I10001");

		LoginActivity login = signIn(DRIVER_A, PASSWORD_A);
		DatabaseHandler db = new DatabaseHandler(login);
		assertEquals("I10001", db.getCurrentBookingByDriverId(DRIVER_A).getJobNo());
		assertEquals("京BT1234", db.getSelectedVehicleByDriverId(DRIVER_A).getId());

		VehicleSelectionActivity selection = next(login, VehicleSelectionActivity.class);
		// The selection screen finishes at once and opens MainActivity without posting
		// selectVehicle.
		assertTrue(selection.isFinishing());
		assertNull(last("selectVehicle", 0));
		assertTrue(prefs().getIsLoggedIn());
		next(selection, MainActivity.class);
	}

	@Test
	public void sessionErrorsCloseVehicleSelection() throws Exception {
		VehicleSelectionActivity selection = next(signIn(DRIVER_A, PASSWORD_A), VehicleSelectionActivity.class);
		// The sign-in on the other phone makes the app's session stale. The next selectVehicle is
		// answered with the expired-session message, and its neutral button closes the screen.
		signInElsewhere(DRIVER_A, PASSWORD_A);
		pick(selection, "京BT1234");
		click(selection.findViewById(R.id.btn_drive_now));
		assertEquals("登录已失效，请重新登录", dialogMessage());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_neutral));
		assertTrue(selection.isFinishing());

		// Driver B's vehicle is taken by A on another phone: B is logged out by force. B taps the
		// ID field, which shows A's masked ID, to type his own.
		LoginActivity login = launch(LoginActivity.class, null);
		click(login.findViewById(R.id.et_nric));
		type(login, R.id.et_nric, DRIVER_B);
		type(login, R.id.et_password, "24680");
		click(login.findViewById(R.id.btn_sign_in));
		selection = next(login, VehicleSelectionActivity.class);
		long session = signInElsewhere(DRIVER_A, PASSWORD_A);
		// From the other phone, A takes 京BT5678 with logoutOtherDrivers. B's later busy request on
		// 京BT9012 then gets the forced-logout message.
		postOk(Constants.API_METHOD_SELECT_VEHICLE, "driverID", DRIVER_A, "sessionID", String.valueOf(session), "vehicleID", "京BT5678", "logoutOtherDrivers", "true");
		pick(selection, "京BT9012");
		click(selection.findViewById(R.id.btn_set_to_busy));
		assertEquals("该车辆已由其他司机登录，您已被登出", dialogMessage());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_neutral));
		assertTrue(selection.isFinishing());
	}

	/** With the terms not bypassed, TNCActivity shows them after sign in; TNCFragment too. */
	@Test
	public void termsShownAfterSignInAndInMainScreen() {
		// The @After method restores this flag after the test.
		Constants.IS_BYPASS_TNC = false;
		TNCActivity tnc = next(signIn(DRIVER_A, PASSWORD_A), TNCActivity.class);
		String terms = tnc.getString(R.string.text_tnc);
		assertEquals(terms, text(tnc, R.id.tv_content));

		click(tnc.findViewById(R.id.btn_agree));
		VehicleSelectionActivity selection = next(tnc, VehicleSelectionActivity.class);
		pick(selection, "京BT1234");
		click(selection.findViewById(R.id.btn_drive_now));
		MainActivity main = next(selection, MainActivity.class);

		String name = main.getString(R.string.side_nav_tnc);
		// switchFragment is static and only schedules the change. settle runs the pending work so
		// the fragment exists before it is looked up by its tag.
		MainActivity.switchFragment(name, null, true);
		settle();
		assertEquals(terms, ((TextView) main.getFragmentManager().findFragmentByTag(name).getView().findViewById(R.id.tv_content)).getText().toString());
	}

	/** Declared, opens, Continue leads to VehicleSelectionActivity. */
	@Test
	public void profileCheckContinuesToVehicleSelection() throws Exception {
		// getActivityInfo throws NameNotFoundException for an activity not declared in the
		// manifest, and the throws clause lets that fail the test.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), ProfileCheckActivity.class), 0));
		// Signing in first stores a driver and its vehicles, which the directly launched
		// ProfileCheckActivity and the following selection screen rely on.
		signIn(DRIVER_A, PASSWORD_A);
		ProfileCheckActivity check = launch(ProfileCheckActivity.class, null);

		click(check.findViewById(R.id.btn_continue));
		VehicleSelectionActivity selection = next(check, VehicleSelectionActivity.class);
		assertEquals("[京BT1234, 京BT5678]", rows((ListView) selection.findViewById(R.id.lv_vehicle)).toString());
	}

	// ---- helpers ----

	/** Sign in with these fields is refused on the field: cleared, the error as its hint. */
	private static void assertRefused(LoginActivity login, String id, String password, int field, int error) {
		type(login, R.id.et_nric, id);
		type(login, R.id.et_password, password);
		click(login.findViewById(R.id.btn_sign_in));
		EditText edit = (EditText) login.findViewById(field);
		// A refused field is cleared and shows the error as its hint. Only the named field is
		// checked.
		assertEquals("", edit.getText().toString());
		assertEquals(login.getString(error), edit.getHint().toString());
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Starting at the header count skips header rows. Passing null as the convert view makes
		// the adapter build a fresh row, whose vehicle number label is read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_vehicle_no)).getText().toString());
		}
		return rows;
	}

	/** Taps the row of this vehicle. */
	private static void pick(VehicleSelectionActivity selection, String vehicleID) {
		ListView list = (ListView) selection.findViewById(R.id.lv_vehicle);
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			// Rows are matched by Vehicle id rather than label, and the first match is tapped.
			if (((Vehicle) list.getAdapter().getItem(i)).getId().equals(vehicleID)) {
				clickRow(list, i);
				return;
			}
		}
		// Reached only when no row matched, so a typo in a vehicle id fails loudly instead of
		// silently tapping nothing.
		fail("no row for " + vehicleID);
	}

	/** The driver signs in on another phone (the app's session goes stale); gives the new session. */
	private static long signInElsewhere(String driverID, String password) throws Exception {
		// A login posted this way gives the other phone its own session, returned as sessionID.
		return postOk(Constants.API_METHOD_LOGIN, "userID", driverID, "password", password).getLong("sessionID");
	}

	/** Posts as another phone would (AppTest.post); the post must succeed. */
	private static JSONObject postOk(String method, String... params) throws Exception {
		JSONObject reply = post(method, params);
		// The failure message includes the whole reply, so a server refusal shows why it happened.
		assertTrue(method + ": " + reply, reply.getBoolean("status"));
		return reply;
	}

	/** The view with the id lies wholly below the activity's action bar. */
	private static void assertBelowActionBar(Activity activity, int id) {
		// The bar is found through the framework's own id, looked up by name in the android
		// package, because the app has no id of its own for it.
		View bar = activity.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
		int[] barAt = new int[2], viewAt = new int[2];
		bar.getLocationInWindow(barAt);
		activity.findViewById(id).getLocationInWindow(viewAt);
		// The height check stops an absent or collapsed bar from passing trivially. For example, a
		// bar at y 24 with height 56 requires the view's top to be at y 80 or lower.
		assertTrue(viewAt[1] + " is under the bar ending at " + (barAt[1] + bar.getHeight()), bar.getHeight() > 0 && viewAt[1] >= barAt[1] + bar.getHeight());
	}
}
