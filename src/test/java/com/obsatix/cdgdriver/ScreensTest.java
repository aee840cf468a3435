/*
 * Drives the driver app's side-menu screens under Robolectric against the dispatch server, and
 * checks both what each screen shows and the request it posts. Each test reaches its screen
 * through open. open starts an on-duty session when no MainActivity runs, switches to the screen
 * by name and calls settle. It then checks the fragment's class and visibility before returning
 * its root view. Assertions read back the server's last request of a method (last), the topmost
 * dialog (dialog) and views matched by their exact shown text (find, row). Two tests hold
 * AsyncTask work in a list and run it on another thread, so several requests are in flight before
 * any reply is handled.
 */
package com.obsatix.cdgdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatix.cdgdriver.fragments.HistoryFragment;
import com.obsatix.cdgdriver.fragments.MessageFragment;
import com.obsatix.cdgdriver.fragments.OutboxFragment;
import com.obsatix.cdgdriver.fragments.ProfileFragment;
import com.obsatix.cdgdriver.fragments.VerifyOTPFragment;

import dispatch.DispatchServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * History, messages, profile, changing the vehicle in the app and the verify-OTP screen,
 * each opened by its name through MainActivity.switchFragment by driver A on duty (in 京BT1234
 * unless the test says otherwise).
 */
public class ScreensTest extends AppTest {

	/**
	 * Texts of the messages the screens show on opening. find compares whole strings exactly, so
	 * each constant must equal its row's shown text character for character.
	 */
	private static final String MSG_NEEDS_REPLY = "明早长安街部分路段交通管制，请提前规划路线。";
	private static final String MSG_READ = "本月服务评分已更新。";
	private static final String MSG_SENT = "西站北广场排队车辆较多，请调度。";

	@Test
	public void historyShowsSummaryAndTripsAndRefreshes() throws Exception {
		View history = open(string(R.string.side_nav_history), HistoryFragment.class);
		assertNotNull(find(history, "西单大悦城"));
		// Trip count, payment and credit are read before the upload, so the later checks are
		// relative and hold whatever totals the server starts with.
		int trips = Integer.parseInt(text(history, R.id.tv_trips_made_on_03));
		double payment = amount(history, R.id.tv_payment), credit = amount(history, R.id.tv_credits_left);

		// A trip uploaded since the screen opened shows after a pull to refresh.
		uploadTrip("I10001", "88.00");
		// pull calls the layout's refresh listener directly rather than simulating a drag.
		pull(history);

		assertNotNull(find(history, "北京西站北广场"));
		assertNotNull(find(history, "¥88.00"));
		// One uploaded trip adds one to the count and its fare to the payment, for example 88.00
		// on top of whatever was shown.
		assertEquals(trips + 1, Integer.parseInt(text(history, R.id.tv_trips_made_on_03)));
		assertEquals(payment + 88, amount(history, R.id.tv_payment), 0.001);
		// The booking fee comes off the driver's credit.
		assertEquals(credit - 5, amount(history, R.id.tv_credits_left), 0.001);
	}

	@Test
	public void inboxOpensAcknowledgesAndDeletes() {
		View inbox = open("信息", MessageFragment.class);
		View row = row(inbox, MSG_NEEDS_REPLY);
		// row climbs from the matching text view to the view that holds iv_divider, so the status
		// read here belongs to this message only.
		assertEquals("UNREAD", text(row, R.id.tv_status));

		// Tapping the message text posts readMsg with the row's id and opens a dialog showing the
		// full text.
		click(find(row, MSG_NEEDS_REPLY));
		assertEquals("30001", last("readMsg").get("msgId"));
		assertEquals(MSG_NEEDS_REPLY, text(dialog().getWindow().getDecorView(), R.id.tv_message));
		click(dialog().findViewById(R.id.btn_close));
		// The row is looked up again rather than reused, so the check reads whatever view now
		// shows this message.
		assertEquals("READ", text(row(inbox, MSG_NEEDS_REPLY), R.id.tv_status));

		click(row(inbox, MSG_NEEDS_REPLY).findViewById(R.id.btn_received));
		assertEquals("30001", last("receiveMsg").get("msgId"));
		// After receiveMsg the received button is hidden, so a message is acknowledged once.
		assertEquals(View.GONE, row(inbox, MSG_NEEDS_REPLY).findViewById(R.id.btn_received).getVisibility());

		click(row(inbox, MSG_READ).findViewById(R.id.btn_delete));
		assertEquals("30002", last("deleteMsg").get("msgId"));
		// A deleted message's row is gone, so find returns null for its text.
		assertNull(find(inbox, MSG_READ));

		// Deleting also works from the message dialog, through its own delete button.
		click(find(inbox, MSG_NEEDS_REPLY));
		click(dialog().findViewById(R.id.dialog_btn_delete));
		assertEquals("30001", last("deleteMsg").get("msgId"));
		assertNull(find(inbox, MSG_NEEDS_REPLY));
	}

	@Test
	public void queuedRequestsPostTheirOwnFields() throws Exception {
		View inbox = open("信息", MessageFragment.class);
		List<Runnable> queued = new ArrayList<Runnable>();
		// Tasks are collected instead of run, so both taps build their requests before either
		// request is sent.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		click(row(inbox, MSG_NEEDS_REPLY).findViewById(R.id.btn_received));
		click(row(inbox, MSG_READ).findViewById(R.id.btn_delete));
		// The queued tasks run on a separate thread; join waits for them, and settle then delivers
		// their results on the main thread.
		Thread sender = new Thread(() -> queued.forEach(Runnable::run));
		sender.start();
		sender.join();
		settle();
		// Each request must carry the id of the row whose button was tapped, even though both were
		// built before either ran.
		assertEquals("30001", last("receiveMsg").get("msgId"));
		assertEquals("30002", last("deleteMsg").get("msgId"));
	}

	@Test
	public void outboxOpensAndDeletes() throws Exception {
		View outbox = open("发件箱", OutboxFragment.class);
		pull(outbox);
		// After a refresh the outbox lists sent messages only, so an inbox message is absent.
		assertNull(find(outbox, MSG_READ));
		click(row(outbox, MSG_SENT));
		assertEquals(MSG_SENT, text(dialog().getWindow().getDecorView(), R.id.tv_message));
		click(dialog().findViewById(R.id.dialog_btn_delete));
		assertEquals("30003", last("deleteMsg").get("msgId"));

		// Switching away and back reopens the outbox, which shows the deletion held.
		open("信息", MessageFragment.class);
		assertNull(find(open("发件箱", OutboxFragment.class), MSG_SENT));
	}

	@Test
	public void sentMessageLandsInOutbox() {
		View inbox = open("信息", MessageFragment.class);
		click(inbox.findViewById(R.id.btn_sendMsg));
		Dialog send = dialog();
		((EditText) send.findViewById(R.id.tv_message)).setText("请派车到北京南站");
		click(send.findViewById(R.id.dialog_btn_send));
		// A non-empty message closes the send dialog once it is sent.
		assertFalse(send.isShowing());
		assertEquals("请派车到北京南站", last("sendMsg").get("msg"));

		// btn_outbox switches the same screen's list to the outbox, so the search stays inside the
		// inbox view.
		click(inbox.findViewById(R.id.btn_outbox));
		assertNotNull(find(inbox, "请派车到北京南站"));
		assertNotNull(find(inbox, MSG_SENT));
	}

	@Test
	public void profileUpdatesEmail() {
		View profile = open(string(R.string.side_nav_profile), ProfileFragment.class);
		assertEquals("张伟", text(profile, R.id.tv_name));
		assertEquals("京BT1234", text(profile, R.id.tv_vehicle_no));
		// The email field is editable only after its edit button; it is disabled again once the
		// update succeeds.
		click(profile.findViewById(R.id.btn_edit_email));
		((EditText) profile.findViewById(R.id.et_email)).setText("wei.zhang@example.com");
		click(profile.findViewById(R.id.btn_update));

		assertEquals("wei.zhang@example.com", last("updateProfile").get("email"));
		assertEquals("个人资料已更新", text(dialog(), R.id.dialog_message));
		// The stored driver info is updated as well, not just the field on screen.
		assertEquals("wei.zhang@example.com", prefs().getDriverInfo().getEmail());
		assertFalse(profile.findViewById(R.id.et_email).isEnabled());
	}

	@Test
	public void profileUpdatesMobileThroughOtp() {
		View profile = open(string(R.string.side_nav_profile), ProfileFragment.class);
		EditText mobile = (EditText) profile.findViewById(R.id.et_mobile);
		click(profile.findViewById(R.id.btn_edit_mobile));
		mobile.setText("13912345678");
		click(profile.findViewById(R.id.btn_update));
		// A new mobile number is not saved directly; it first posts requestOTP with the new
		// number.
		assertEquals("13912345678", last("requestOTP").get("newMobile"));
		// Always sends a wrong code. If the server's last code is 000000 the test sends 111111,
		// otherwise it sends 000000.
		verifyOtp(DispatchServer.lastOtp().equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", text(dialog(), R.id.dialog_message));
		click(dialog().findViewById(R.id.dialog_btn_neutral));
		// Dismissing the wrong-code error puts the field back to the stored number 13800000001.
		assertEquals("13800000001", mobile.getText().toString());

		mobile.setText("13912345678");
		click(profile.findViewById(R.id.btn_update));
		// The server's own last code passes checkOTP, and only then is updateProfile posted with
		// the new mobile.
		verifyOtp(DispatchServer.lastOtp());
		assertEquals("13912345678", last("updateProfile").get("mobile"));
		assertEquals("个人资料已更新", text(dialog(), R.id.dialog_message));
		assertEquals("13912345678", prefs().getDriverInfo().getMobile());
	}

	@Test
	public void passwordChanges() {
		View profile = open(string(R.string.side_nav_profile), ProfileFragment.class);
		click(profile.findViewById(R.id.btn_change_password));
		Dialog change = dialog();
		((EditText) change.findViewById(R.id.et_current_password)).setText(PASSWORD_A);
		((EditText) change.findViewById(R.id.et_new_password)).setText("24681");
		((EditText) change.findViewById(R.id.et_retype_new_password)).setText("24681");
		// The right-hand button submits the three password fields.
		click(change.findViewById(R.id.dialog_btn_right));

		assertEquals("24681", last("updatePassword").get("newPassword"));
		assertEquals("密码已修改", text(dialog(), R.id.dialog_message));
	}

	@Test
	public void vehicleChangesInTheApp() {
		// Starts the session in the second vehicle, so the profile first shows 京BT5678.
		signInWithSecondVehicle();
		View profile = open(string(R.string.side_nav_profile), ProfileFragment.class);
		assertEquals("京BT5678", text(profile, R.id.tv_vehicle_no));
		click(profile.findViewById(R.id.btn_arrow_select_vehicle));
		View selection = MainActivity.fm.findFragmentByTag(string(R.string.fragment_vehicle_selection)).getView();
		// Row 1 of the vehicle list is the one the server then receives as vehicleID 京BT1234.
		clickRow((ListView) selection.findViewById(R.id.lv_vehicle), 1);
		click(selection.findViewById(R.id.btn_save));

		assertEquals("京BT1234", last("selectVehicle").get("vehicleID"));
		// Saving returns to the profile; its view is fetched again by tag because the old
		// reference predates the switch.
		profile = MainActivity.fm.findFragmentByTag(string(R.string.side_nav_profile)).getView();
		assertTrue(MainActivity.fm.findFragmentByTag(string(R.string.side_nav_profile)).isVisible());
		assertEquals("京BT1234", text(profile, R.id.tv_vehicle_no));
	}

	@Test
	public void verifyOtpScreenOpensByName() {
		open(string(R.string.fragment_verify_otp), VerifyOTPFragment.class);
		// Opening this screen also sets the action bar title from its own string resource.
		assertEquals(string(R.string.title_verify_otp), MainActivity.mainActivity.getActionBar().getTitle());
	}

	// ---- the rules and refusals these jobs rest on ----

	@Test
	public void tappingAnInboxRowMarksItReadAndKeepsItsText() {
		View inbox = open("信息", MessageFragment.class);
		ListView list = innerList(inbox);
		// Child 1 and position 1 must name the same row, since both are passed to
		// performItemClick.
		View first = list.getChildAt(1);
		String shown = text(first, R.id.tv_msg);
		// Goes through the list's item-click path rather than a tap on the text view as in the
		// earlier test.
		list.performItemClick(first, 1, list.getItemIdAtPosition(1));
		settle();
		// Marking the row read must leave its message text unchanged.
		assertEquals(shown, text(first, R.id.tv_msg));
		assertEquals("READ", text(first, R.id.tv_status));
	}

	@Test
	public void deletesTappedBeforeTheirRepliesRemoveTheirOwnRows() throws Exception {
		View inbox = open("信息", MessageFragment.class);
		List<Runnable> queued = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		// Two deletes are tapped on different rows before either reply comes back; afterwards each
		// reply must remove its own row.
		click(innerList(inbox).getChildAt(1).findViewById(R.id.btn_delete));
		click(innerList(inbox).getChildAt(2).findViewById(R.id.btn_delete));
		Thread sender = new Thread(() -> queued.forEach(Runnable::run));
		sender.start();
		sender.join();
		settle();
		assertNull(find(inbox, MSG_NEEDS_REPLY));
		assertNull(find(inbox, MSG_READ));
	}

	@Test
	public void emptyMessageIsRefused() {
		View inbox = open("信息", MessageFragment.class);
		click(inbox.findViewById(R.id.btn_sendMsg));
		Dialog send = dialog();
		// Sending with the message field left empty.
		click(send.findViewById(R.id.dialog_btn_send));
		assertEquals("消息内容不能为空", text(dialog(), R.id.dialog_message));
		// The error appears over the send dialog, which stays open so the text can be entered.
		assertTrue(send.isShowing());
	}

	@Test
	public void profileRefusesBadEntriesAndWrongPassword() {
		View profile = open(string(R.string.side_nav_profile), ProfileFragment.class);
		click(profile.findViewById(R.id.btn_edit_email));
		click(profile.findViewById(R.id.btn_edit_mobile));
		// Each row gives an email, a mobile number and the expected error. The last three rows
		// leave the email empty and still get a mobile error, so an empty email is not refused. An
		// empty mobile gets error 01; a ten-digit number, or one containing a letter, gets error
		// 02.
		String[][] refusals = {
				{ "zhang.wei@", "13800000001", string(R.string.error_message_email_02) },
				{ "", "", string(R.string.error_message_mobile_01) },
				{ "", "1380000000", string(R.string.error_message_mobile_02) },
				{ "", "1380000000a", string(R.string.error_message_mobile_02) } };
		for (String[] refusal : refusals) {
			((EditText) profile.findViewById(R.id.et_email)).setText(refusal[0]);
			((EditText) profile.findViewById(R.id.et_mobile)).setText(refusal[1]);
			click(profile.findViewById(R.id.btn_update));
			assertEquals(refusal[2], text(dialog(), R.id.dialog_message));
			// The neutral button dismisses each error before the next row is tried.
			click(dialog().findViewById(R.id.dialog_btn_neutral));
		}
		// No refused entry may reach the server, neither as a profile update nor as a code
		// request.
		assertTrue(DispatchServer.requests().stream().noneMatch(r -> r.method.equals("updateProfile") || r.method.equals("requestOTP")));

		click(profile.findViewById(R.id.btn_change_password));
		Dialog change = dialog();
		((EditText) change.findViewById(R.id.et_current_password)).setText("97531");
		((EditText) change.findViewById(R.id.et_new_password)).setText("24681");
		((EditText) change.findViewById(R.id.et_retype_new_password)).setText("24681");
		click(change.findViewById(R.id.dialog_btn_right));
		// A wrong current password is refused by the server with its own message.
		assertEquals("原密码错误", text(dialog(), R.id.dialog_message));
	}

	@Test
	public void vehicleHeldByAnotherDriverIsRefused() {
		View profile = open(string(R.string.side_nav_profile), ProfileFragment.class);
		click(profile.findViewById(R.id.tv_vehicle_no));
		Fragment selection = MainActivity.fm.findFragmentByTag(string(R.string.fragment_vehicle_selection));
		// Row 2 is a vehicle another driver holds; the posted vehicleID shows which one was
		// chosen.
		clickRow((ListView) selection.getView().findViewById(R.id.lv_vehicle), 2);
		click(selection.getView().findViewById(R.id.btn_save));
		assertEquals("京BT5678", last("selectVehicle").get("vehicleID"));
		assertEquals("该车辆正在被其他司机使用", text(dialog(), R.id.dialog_message));
		// After the refusal the selection screen stays open, so another vehicle can be picked.
		assertTrue(selection.isVisible());
	}

	@Test
	public void signingInElsewhereEndsTheSessionOnTheseScreens() throws Exception {
		onDuty();
		// A second login with the same credentials replaces the session that onDuty started.
		post("login", "userID", DRIVER_A, "password", PASSWORD_A);
		// Opening history makes a request with the old session, which the server refuses.
		open(string(R.string.side_nav_history), HistoryFragment.class);
		assertEquals("登录已失效，请重新登录", text(dialog(), R.id.dialog_message));
		// The refusal signs the driver out locally and clears the stored driver id.
		assertFalse(prefs().getIsLoggedIn());
		assertEquals("", prefs().getDriverInfo().getId());
	}

	// ---- helpers ----

	/** The screen MainActivity opens by this name (driver A goes on duty first if no MainActivity runs). */
	private static View open(String name, Class<? extends Fragment> cls) {
		if (MainActivity.mainActivity == null) {
			onDuty();
		}
		// The name is also the fragment's tag, as the lookup below relies on.
		MainActivity.switchFragment(name, null, false);
		settle();
		Fragment fragment = MainActivity.fm.findFragmentByTag(name);
		// Checks existence, class and visibility in turn, so a failure names which of the three
		// went wrong.
		assertNotNull(name + " did not open", fragment);
		assertEquals(cls, fragment.getClass());
		assertTrue(fragment.isVisible());
		return fragment.getView();
	}

	/** Driver A signed in and on duty in 京BT5678, which driver B gives up when asked. */
	private static MainActivity signInWithSecondVehicle() {
		// Signing in with driver A leads to vehicle selection, where row 2 is chosen.
		VehicleSelectionActivity selection = next(signIn(DRIVER_A, PASSWORD_A), VehicleSelectionActivity.class);
		clickRow((ListView) selection.findViewById(R.id.lv_vehicle), 2);
		click(selection.findViewById(R.id.btn_drive_now));
		// Confirms the dialog shown after Drive now; next then expects MainActivity to follow from
		// the selection screen.
		click(dialog().findViewById(R.id.dialog_btn_right));
		return next(selection, MainActivity.class);
	}

	private static String string(int id) {
		// Resolves a string resource through the application, so names match those the app uses.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void verifyOtp(String otp) {
		Dialog verify = dialog();
		((EditText) verify.findViewById(R.id.et_otp)).setText(otp);
		click(verify.findViewById(R.id.dialog_btn_right));
		// Also checks that the typed code, exactly as entered, is what checkOTP posted.
		assertEquals(otp, last("checkOTP").get("otp"));
	}

	/** The pull-to-refresh gesture ends in the layout's refresh listener. */
	private static void pull(View screen) throws Exception {
		SwipeRefreshLayout layout = (SwipeRefreshLayout) screen.findViewById(R.id.refresh_layout);
		// Reads the listener from the private field mListener through reflection, since the layout
		// only offers a setter; the field name must match the support library in use.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		settle();
	}

	/**
	 * Driver A's trip jobNo as his app reports it to the dispatch server: accepted, confirmed,
	 * started, ended, then uploaded with its fare, paid cashless.
	 */
	private static void uploadTrip(String jobNo, String totalFare) throws Exception {
		// Every call reuses the session the app stored at sign-in, so the server links the trip to
		// the running session.
		String session = String.valueOf(prefs().getDriverInfo().getSessionId());
		// The methods are called in trip order, each with the same parameters. Each must report
		// status true before the next is posted.
		for (String method : new String[] { "accept", "checkJobStatus", "startTrip", "endTrip", "uploadTrip" }) {
			JSONObject reply = post(method, "driverID", DRIVER_A, "sessionID", session, "vehicleID", "京BT1234",
					"jobNo", jobNo, "eta", "5", "totalFare", totalFare, "bookingFee", "5.00", "cashlessPayment", "true");
			assertTrue(method + ": " + reply, reply.getBoolean("status"));
		}
	}

	/** The list inside a StickyListHeadersListView, whose rows are the screen's rows. */
	private static ListView innerList(View screen) {
		// lv_msg_history is a wrapper ViewGroup; the first ListView child holds the rows that
		// clicks and getChildAt work on.
		ViewGroup sticky = (ViewGroup) screen.findViewById(R.id.lv_msg_history);
		for (int i = 0; i < sticky.getChildCount(); i++) {
			if (sticky.getChildAt(i) instanceof ListView) {
				return (ListView) sticky.getChildAt(i);
			}
		}
		// Throws if the wrapper holds no ListView child.
		throw new AssertionError("no list");
	}

	/** The amount a "¥12.50" field shows. */
	private static double amount(View root, int id) {
		// Drops the leading currency sign and parses the rest: "¥12.50" gives "12.50", which gives
		// 12.5. An empty field throws.
		return Double.parseDouble(text(root, id).substring(1));
	}

	/** The shown TextView under root with exactly this text, or null. */
	private static TextView find(View root, String text) {
		// A view that is not visible hides its whole subtree, so rows already removed or hidden
		// are never matched.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches the whole text only; a view whose text merely contains the search text is not
		// returned.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			// Searches depth-first in child order and returns the first match.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The message row showing this text. */
	private static View row(View root, String text) {
		View view = find(root, text);
		assertNotNull("no row shows " + text, view);
		// findViewById searches a view and its descendants, so the climb stops at the nearest
		// ancestor containing a divider, which is the row.
		while (view.findViewById(R.id.iv_divider) == null) {
			view = (View) view.getParent();
		}
		return view;
	}
}
