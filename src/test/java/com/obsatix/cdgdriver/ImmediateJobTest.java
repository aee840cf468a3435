/*
 * Drives driver A through an immediate job: an offer is accepted, rejected or left to time out on
 * the Jobs screen, the confirmed job runs on the progress screen, and payment ends it. Each test
 * sets DispatchServer settings and bookings first, then taps views found by fragment tag through
 * the static MainActivity.fm, and checks the requests the app posted with last and count. Work
 * queued on the scheduler is run with advance, while passReal sleeps real time before advancing,
 * for countdowns the app measures by the clock. The @Before method resets static state that would
 * otherwise carry from one test to the next in the same JVM.
 */
package com.obsatix.cdgdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.obsatix.cdgdriver.dialogs.DialogEnterTotalFare;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.dialogs.DialogTwoButtons;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;

import dispatch.DispatchServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Immediate jobs: an offer by push on the Jobs screen, the job under way on
 * JobProgress01Fragment, and its payment (PaymentFragment, DialogEnterTotalFare), against the
 * dispatch and route-search stand-ins. I10001: pickup 北京西站北广场 (39.8962, 116.3219), fee 5,
 * estimate 110. I10002: fee 3, promo 10, tips 5, estimate 25. Settings: fares 10..500, range 50.
 */
public class ImmediateJobTest extends AppTest {

	/**
	 * Fragment tag of the payment screen, passed to findFragmentByTag and to view.
	 */
	private static final String PAYMENT = "\u6536\u6b3e";

	/**
	 * MainActivity keeps its confirmation flags in statics: drop those of an earlier test. Trip
	 * buttons are not held after confirmation, except where a test sets it.
	 */
	@Before
	public void forgetEarlierTests() {
		// Both flags are static, so they keep their values between tests; clearing them makes
		// every test start before any confirmation.
		MainActivity.callConfirmationAPI = false;
		MainActivity.callAJConfirmationAPI = false;
		// 0 leaves the trip buttons enabled as soon as a job is confirmed.
		DispatchServer.setting("disableTripButtons", 0);
	}

	// ---- the offer on the Jobs screen ----

	@Test
	public void acceptTakesTheOfferUntilConfirmed() {
		// 4 km north of the pickup: 8 minutes at the route search's 30 km/h.
		onDutyAt(39.8962 + 0.036, 116.3219);
		offer("I10001");
		tap(view(jobs(), R.id.btn_accept_job));
		// The ETA comes from 0.036 degrees of latitude, about 4 km: 4 / 30 km/h × 60 = 8 minutes.
		assertEquals("8", last("accept").get("eta"));
		assertTrue(view(jobs(), R.id.tv_waiting_for_confirmation).isShown());

		// The screen's reloads detach and attach it; the rebuilt screen goes on checking.
		Fragment fragment = MainActivity.fm.findFragmentByTag(jobs());
		// Detaching and attaching rebuilds the fragment's view, so the confirmation below must
		// reach the rebuilt screen.
		MainActivity.fm.beginTransaction().detach(fragment).attach(fragment).commit();
		settle();
		advance(11000); // the status poll, biddingStatusExpiry (10 s) after the accept
		assertNotNull(last("checkJobStatus"));
		assertEquals("I10001", last("jobConfirmed").get("jobNo"));
		// The pattern accepts either 7 or 8 minutes.
		assertTrue(text(progress(), R.id.tv_description).matches("预计抵达时间: [78] 分钟"));
	}

	@Test
	public void rejectDropsTheOffer() {
		onDuty();
		offer("I10001");
		tap(view(jobs(), R.id.btn_reject_job));
		assertEquals("I10001", last("driverReject").get("jobNo"));
		assertTrue(view(jobs(), R.id.layout_no_job).isShown());
	}

	@Test
	public void unansweredOfferIsRejectedWhenItsTimeRunsOut() {
		// Two seconds for the driver to answer, measured in real time, so passReal(2000) sleeps
		// 2.1 s and then advances one tick.
		DispatchServer.setting("biddingTimeOut", 2);
		onDuty();
		offer("I10001");
		passReal(2000);
		assertEquals("I10001", last("timeoutReject").get("jobNo"));
		assertTrue(view(jobs(), R.id.layout_no_job).isShown());
	}

	@Test
	public void offerCancelledWhileWaitingForConfirmationIsDropped() {
		onDuty();
		offer("I10001");
		tap(view(jobs(), R.id.btn_accept_job));
		// Only the server's booking changes, so the app can learn of it only from the status poll
		// after 11 s.
		DispatchServer.cancel("I10001");
		advance(11000);
		assertNotNull(last("checkJobStatus"));
		// The progress fragment was never added, since the poll found no confirmation.
		assertNull(MainActivity.fm.findFragmentByTag(progress()));
		assertTrue(view(jobs(), R.id.layout_no_job).isShown());
	}

	@Test
	public void outOfCreditDriverCallsToTopUp() {
		// With zero credit, Jobs shows the no-credit layout instead of waiting for offers.
		DispatchServer.credit(DRIVER_A, 0);
		MainActivity main = onDuty();
		assertTrue(view(jobs(), R.id.layout_no_credit).isShown());
		tap(view(jobs(), R.id.btn_top_up_credits));
		// The right button of the top-up dialog confirms the call; the dial intent carries the
		// number from resources.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + main.getString(R.string.top_up_credits_contact_number), dial.getDataString());
	}

	@Test
	public void driverSetToBusyIsResting() {
		VehicleSelectionActivity selection = next(signIn(DRIVER_A, PASSWORD_A), VehicleSelectionActivity.class);
		// Row 1 is the first vehicle; row 0 of the list is its header.
		clickRow((ListView) selection.findViewById(R.id.lv_vehicle), 1);
		tap(selection.findViewById(R.id.btn_set_to_busy));
		next(selection, MainActivity.class);
		assertTrue(view(jobs(), R.id.layout_resting).isShown());
		assertFalse(view(jobs(), R.id.layout_no_job).isShown());
	}

	@Test
	public void vehicleHeaderOpensVehicleSelection() {
		MainActivity main = onDuty();
		tap(view(jobs(), R.id.layout_vehicle_info));
		assertTrue(MainActivity.fm.findFragmentByTag(main.getString(R.string.fragment_vehicle_selection)).isVisible());
	}

	// ---- the job under way ----

	@Test
	public void arrivedDriverMarksNoShowAfterItsCountdown() throws JSONException {
		// A minimum ETA of 0 together with a booking ETA of 0 and a fix at the pickup lets the
		// driver mark arrival at once.
		DispatchServer.setting("minimumEta", 0);
		DispatchServer.setting("noShowCountDown", 3);
		DispatchServer.booking("I10001", "eta", 0);
		onDutyAt(39.8962, 116.3219); // at the pickup: an ETA of 0 minutes
		confirmed("I10001");
		tap(view(progress(), R.id.btn_arrived));
		assertEquals("I10001", last("arrive").get("jobNo"));
		// No-show stays disabled until the 3 s noShowCountDown has run out in real time.
		assertFalse(view(progress(), R.id.btn_no_show).isEnabled());

		passReal(3000);
		tap(view(progress(), R.id.btn_no_show));
		// A no-show changes the booking's status at the server and returns the driver to Jobs.
		assertEquals(Constants.BOOKING_STATUS_NO_SHOW, DispatchServer.trip("I10001").getInt("jobStatus"));
		assertTrue(MainActivity.fm.findFragmentByTag(jobs()).isVisible());
	}

	@Test
	public void driverCallsAndTextsThePassengerThenDrivesToPayment() {
		MainActivity main = onDuty();
		confirmed("I10001");
		tap(view(progress(), R.id.btn_phone));
		assertEquals("tel:13900000011", shadowOf(main).getNextStartedActivity().getDataString());
		tap(view(progress(), R.id.btn_sms));
		assertEquals("smsto:13900000011", shadowOf(main).getNextStartedActivity().getDataString());
		assertNotNull(last("callPax"));
		assertNotNull(last("smsPax"));

		tap(view(progress(), R.id.btn_start_trip));
		assertEquals("I10001", last("startTrip").get("jobNo"));
		// Once the trip has started, the call button is hidden.
		assertFalse(view(progress(), R.id.btn_phone).isShown());
		tap(view(progress(), R.id.btn_arrived_at_destination));
		assertTrue(MainActivity.fm.findFragmentByTag(PAYMENT).isVisible());
	}

	@Test
	public void pickupPinOpensBaiduMapNavigation() {
		MainActivity main = onDuty();
		confirmed("I10001");
		// Registers a BaiduMap activity with a VIEW filter for the bdapp scheme, so an intent for
		// that scheme resolves to it in the test's package manager.
		ComponentName map = new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.MapsActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("bdapp");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(map);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(map, filter);

		tap(view(progress(), R.id.btn_map_pin_point_a));
		Intent navigation = shadowOf(main).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", navigation.getPackage());
		// The data string is passed as the failure message so that a mismatch shows the whole URI.
		assertTrue(navigation.getDataString(), navigation.getDataString().contains("destination=latlng:39.8962,116.3219"));
	}

	@Test
	public void tripButtonsStayDisabledForTheirCountdown() {
		DispatchServer.setting("disableTripButtons", 3);
		onDuty();
		confirmed("I10001");
		assertFalse(view(progress(), R.id.btn_arrived).isEnabled());
		assertFalse(view(progress(), R.id.btn_start_trip).isEnabled());
		passReal(3000);
		assertTrue(view(progress(), R.id.btn_arrived).isEnabled());

		// Starting the trip begins a second 3 s countdown, this time for the
		// arrived-at-destination button.
		tap(view(progress(), R.id.btn_start_trip));
		assertFalse(view(progress(), R.id.btn_arrived_at_destination).isEnabled());
		passReal(3000);
		assertTrue(view(progress(), R.id.btn_arrived_at_destination).isEnabled());
	}

	// ---- payment ----

	@Test
	public void paidTripIsEndedAndUploadedIntoHistory() throws JSONException {
		onDuty();
		DialogEnterTotalFare fare = atPayment("I10002");
		enterMeter(fare, "2000");
		// Deleting the point leaves the cents as cents.
		EditText meter = (EditText) fare.findViewById(R.id.et_total_fare);
		// The field shows "¥20.00" (length 6), so delete(3, 4) removes the point; the field then
		// shows the digits "2000" again as ¥20.00.
		meter.getText().delete(meter.length() - 3, meter.length() - 2);
		assertEquals("¥20.00", meter.getText().toString());
		// 20.00 meter - 10 promo + 3 fee + 5 tips + 0 fuel
		assertEquals(18.0, Double.parseDouble(text(fare, R.id.tv_result_fare).substring(1)), 0.001);
		tap(fare.findViewById(R.id.dialog_btn_end_trip));

		assertEquals("I10002", last("endTrip").get("jobNo"));
		JSONObject trip = DispatchServer.trip("I10002");
		// The server keeps the meter fare as entered and the taxi fare after promo, fee and tips.
		assertEquals(20.0, trip.getDouble("meterFare"), 0.001);
		assertEquals(18.0, trip.getDouble("taxiFare"), 0.001);
		assertTrue(MainActivity.fm.findFragmentByTag(jobs()).isVisible());
	}

	@Test
	public void fareOutsideTheLimitsIsRefusedAndOutsideTheRangeWarned() {
		onDuty();
		DialogEnterTotalFare fare = atPayment("I10002");
		for (String refused : new String[] { "60000", "500" }) { // 598.00 > maxFare 500, 3.00 < minFare 10
			// 60000 cents is 600.00, so 600 − 10 + 3 + 5 = 598.00; 500 cents is 5.00, so 5 − 10 +
			// 3 + 5 = 3.00.
			enterMeter(fare, refused);
			tap(fare.findViewById(R.id.dialog_btn_end_trip));
			assertTrue(ShadowDialog.getLatestDialog() instanceof DialogOK);
			tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_neutral));
		}
		// After each refusal and its OK dialog, the fare dialog is still open and no endTrip has
		// been posted.
		assertTrue(fare.isShowing());
		assertNull(last("endTrip", 0));

		// 10000 cents is 100.00, so 100 − 10 + 3 + 5 = 98.00, above the 75 that estimate plus
		// range allows.
		enterMeter(fare, "10000"); // 98.00 > estimate 25 + range 50: a warning
		tap(fare.findViewById(R.id.dialog_btn_end_trip));
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogTwoButtons);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left)); // amend
		assertNull(last("endTrip", 0));
		tap(fare.findViewById(R.id.dialog_btn_end_trip));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right)); // proceed
		// Proceeding past the warning uploads the total with two decimals.
		assertEquals("98.00", last("uploadTrip").get("totalFare"));
	}

	@Test
	public void tripThatCannotBeUploadedIsQueuedAfterThreeRetries() {
		MainActivity main = onDuty();
		DialogEnterTotalFare fare = atPayment("I10001");
		enterMeter(fare, "11000");
		DispatchServer.cancel("I10001"); // cancelled at the server, and no push reached the driver
		tap(fare.findViewById(R.id.dialog_btn_end_trip));
		for (int retry = 1; retry <= 3; retry++) {
			advance(60000); // uploadTripFrequency
		}
		// Four attempts: the first tap and one retry for each of the three 60 s advances.
		assertEquals(4, count("endTrip"));
		// After the last retry fails, the trip is stored in the local database for a later upload,
		// and the driver is back on Jobs.
		assertEquals("I10001", new DatabaseHandler(main).getBookingsToBeUploadByDriverId(DRIVER_A).get(0).getJobNo());
		assertTrue(MainActivity.fm.findFragmentByTag(jobs()).isVisible());
	}

	// ---- helpers ----

	/** Driver A on duty at a place: the app has read the device's fix (on its 5 s timer) and posted it. */
	private static MainActivity onDutyAt(double lat, double lng) {
		// The fix is set before going on duty, so the first read on the app's 5 s timer already
		// finds it.
		LocationClient.setLocation(lat, lng);
		MainActivity main = onDuty();
		// Waits up to 15 s of real time, settling every 100 ms, until a location request has
		// reached the server.
		long end = System.currentTimeMillis() + 15000;
		while (last("location", 0) == null) {
			assertTrue("the app posted no location", System.currentTimeMillis() < end);
			sleep(100);
			settle();
		}
		return main;
	}

	/** The offer accepted and confirmed at the status poll: the job progress screen is shown. */
	private static void confirmed(String jobNo) {
		offer(jobNo);
		tap(view(jobs(), R.id.btn_accept_job));
		// 11 s passes the 10 s biddingStatusExpiry, so the status poll runs and confirms the job.
		advance(11000);
		assertTrue(MainActivity.fm.findFragmentByTag(progress()).isVisible());
	}

	/** The job confirmed, the trip started and ended at the destination, and Cash chosen. */
	private static DialogEnterTotalFare atPayment(String jobNo) {
		confirmed(jobNo);
		tap(view(progress(), R.id.btn_start_trip));
		tap(view(progress(), R.id.btn_arrived_at_destination));
		// Choosing cash opens the fare dialog, which is then the latest dialog shown.
		tap(view(PAYMENT, R.id.btn_cash));
		return (DialogEnterTotalFare) ShadowDialog.getLatestDialog();
	}

	/** Clears the fare and types the digits, as on the dialog's cash-register field (cents). */
	private static void enterMeter(Dialog fare, String digits) {
		EditText meter = (EditText) fare.findViewById(R.id.et_total_fare);
		// The digits are appended one at a time, so each change reaches the field's listeners as
		// it would when typing.
		meter.setText("");
		for (char digit : digits.toCharArray()) {
			meter.append(String.valueOf(digit));
		}
		settle();
	}

	/** Lets real time pass for the app's clock-based countdowns, then runs their next tick. */
	private static void passReal(long millis) {
		// The extra 100 ms puts the countdown past its end before advance(1000) runs its next
		// one-second tick.
		sleep(millis + 100);
		advance(1000);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupted sleep fails the test rather than letting it go on with too little
			// time passed.
			throw new AssertionError(e);
		}
	}

	private static String jobs() {
		// The Jobs screen is tagged with its drawer label.
		return RuntimeEnvironment.getApplication().getString(R.string.side_nav_jobs);
	}

	private static String progress() {
		return RuntimeEnvironment.getApplication().getString(R.string.fragment_job_progress_01);
	}

	/** A view of the fragment shown under the tag. */
	private static View view(String tag, int id) {
		Fragment fragment = MainActivity.fm.findFragmentByTag(tag);
		assertNotNull("no fragment " + tag, fragment);
		return fragment.getView().findViewById(id);
	}

	private static String text(String tag, int id) {
		return ((TextView) view(tag, id)).getText().toString();
	}

	private static int count(String method) {
		int n = 0;
		// Counts every recorded request of the method, across the whole test.
		for (DispatchServer.Request r : DispatchServer.requests()) {
			if (r.method.equals(method)) {
				n++;
			}
		}
		return n;
	}
}
