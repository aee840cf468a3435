package com.obsatix.cdgdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.obsatix.cdgdriver.adapters.AJBookingAdapter;
import com.obsatix.cdgdriver.dialogs.DialogAdvanceJob;
import com.obsatix.cdgdriver.fragments.AJJobProgressFragment;
import com.obsatix.cdgdriver.fragments.AJJobsFragment;
import com.obsatix.cdgdriver.fragments.JobListingFragment;
import com.obsatix.cdgdriver.fragments.JobProgress01Fragment;
import com.obsatix.cdgdriver.fragments.JobsFragment;
import com.obsatix.cdgdriver.fragments.PaymentFragment;
import com.obsatix.cdgdriver.stickylistheaders.StickyListHeadersListView;
import com.obsatix.cdgdriver.utils.Constants;

import dispatch.DispatchServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Advance jobs: the offer screen and the offer popup during a trip, the order list, and
 * an advance job from pickup to payment. Offers and confirmations arrive by push as the dispatch
 * server sends them.
 */
public class AdvanceJobTest extends AppTest {

	private static final String OFFERS = "预约订单", PROGRESS = "预约订单进展";
	private static final String ORDERS = "订单", PAYMENT = "收款";

	/** The advance-offer popup and its flags are statics, which would still hold an earlier test's. */
	@Before
	@After
	public void noStaticsLeft() throws Exception {
		Field popup = AJJobProgressFragment.class.getDeclaredField("dialogAdvanceJob");
		popup.setAccessible(true);
		popup.set(null, null);
		JobProgress01Fragment.dialogAdvanceJob = null;
		MainActivity.callAJConfirmationAPI = false;
		Constants.AJ_DIALOG_OPEN = 0;
	}

	/** The driver bids on the offer screen; the status check gives him the job, which the confirmation makes his order. */
	@Test
	public void offerScreenBidIsConfirmed() {
		MainActivity main = onDuty();
		offer("A20001");
		View offers = shown(OFFERS, AJJobsFragment.class);
		assertEquals("中关村地铁站", text(offers, R.id.tv_aj_address_point_a));

		tap(offers.findViewById(R.id.btn_aj_accept_job));
		assertEquals("A20001", last("accept").get("jobNo"));
		assertTrue(offers.findViewById(R.id.tv_aj_waiting_for_confirmation).isShown());
		assertFalse(offers.findViewById(R.id.btn_aj_accept_job).isShown());

		// The screen's reloads detach and attach it; the rebuilt screen goes on checking.
		Fragment fragment = MainActivity.fm.findFragmentByTag(OFFERS);
		MainActivity.fm.beginTransaction().detach(fragment).attach(fragment).commit();
		settle();
		advance(11000);
		assertEquals("A20001", last("checkJobStatus").get("jobNo"));
		shown(main.getString(R.string.side_nav_jobs), JobsFragment.class);

		push(DispatchServer.pushPayload(DRIVER_A, Constants.NOTIFICATION_TYPE_JOB_CONFIRMED, "A20001"));
		clickDrawer(main, ORDERS);
		assertEquals("A20001", orders().getItem(0).getJobNo());
	}

	/** Rejecting drops the offer; so does a status check that finds another driver got it (the screen no longer waits). */
	@Test
	public void offerScreenRejectedOrLost() throws Exception {
		MainActivity main = onDuty();
		offer("A20001");
		tap(shown(OFFERS, AJJobsFragment.class).findViewById(R.id.btn_aj_reject_job));
		assertEquals("A20001", last("driverReject").get("jobNo"));
		shown(main.getString(R.string.side_nav_jobs), JobsFragment.class);

		offer("A20001");
		post("accept", "driverID", DRIVER_B, "sessionID", "800000000002", "vehicleID", "京BT5678", "jobNo", "A20001");
		View offers = shown(OFFERS, AJJobsFragment.class);
		tap(offers.findViewById(R.id.btn_aj_accept_job));
		advance(11000);
		offers = shown(OFFERS, AJJobsFragment.class);
		assertTrue(offers.findViewById(R.id.layout_no_job).isShown());
		assertFalse(offers.findViewById(R.id.layout_aj_job).isShown());
	}

	/** An offer left alone past the bidding time is rejected on time-out. */
	@Test
	public void offerScreenTimesOut() throws Exception {
		DispatchServer.setting("biddingTimeOut", 3);
		MainActivity main = onDuty();
		offer("A20001");
		shown(OFFERS, AJJobsFragment.class);
		assertNull(last("timeoutReject", 0));
		Thread.sleep(3000);
		advance(1000);
		assertEquals("A20001", last("timeoutReject").get("jobNo"));
		shown(main.getString(R.string.side_nav_jobs), JobsFragment.class);
	}

	/** "tomorrow" is the next calendar day, not any pickup less than two days away. */
	@Test
	public void offerTwoCalendarDaysAheadIsNotLabelledTomorrow() {
		Calendar pickup = Calendar.getInstance();
		pickup.add(Calendar.DAY_OF_YEAR, 2);
		pickup.set(Calendar.HOUR_OF_DAY, 0);
		pickup.set(Calendar.MINUTE, 30);
		DispatchServer.booking("A20001", "pickupMillis", pickup.getTimeInMillis());
		onDuty();
		offer("A20001");
		assertFalse(text(shown(OFFERS, AJJobsFragment.class), R.id.tv_aj_label).startsWith("明天"));
	}

	/** An offer during an immediate trip pops up; a bid there is confirmed, and so is the dispatch server's confirmation. */
	@Test
	public void offerPopupDuringImmediateTrip() {
		MainActivity main = onDuty();
		offer("I10001");
		tap(shown(main.getString(R.string.side_nav_jobs), JobsFragment.class).findViewById(R.id.btn_accept_job));
		advance(11000);
		String trip = main.getString(R.string.fragment_job_progress_01);
		shown(trip, JobProgress01Fragment.class);

		offer("A20001");
		Dialog popup = popup();
		assertEquals("中关村地铁站", text(popup.getWindow().getDecorView(), R.id.tv_aj_address_point_a));
		tap(popup.findViewById(R.id.btn_aj_accept_job));
		assertEquals("A20001", last("accept").get("jobNo"));
		advance(11000);
		assertEquals("A20001", last("jobConfirmed").get("jobNo"));
		assertConfirmed();
		assertFalse(popup.isShowing());

		int sent = DispatchServer.requests().size();
		push(DispatchServer.pushPayload(DRIVER_A, Constants.NOTIFICATION_TYPE_JOB_CONFIRMED, "A20001"));
		assertNull(last("jobConfirmed", sent));
		shown(trip, JobProgress01Fragment.class);
	}

	/** The popup can be closed by Back after a bid (the bid is then still confirmed), or the offer rejected in it. */
	@Test
	public void offerPopupRejectedOrClosed() {
		MainActivity main = onDuty();
		offer("I10001");
		tap(shown(main.getString(R.string.side_nav_jobs), JobsFragment.class).findViewById(R.id.btn_accept_job));
		advance(11000);

		// A confirmation crossing the passenger's cancellation: the server's refusal shows, no success.
		offer("A20005");
		tap(popup().findViewById(R.id.btn_aj_accept_job));
		String confirmed = DispatchServer.pushPayload(DRIVER_A, Constants.NOTIFICATION_TYPE_JOB_CONFIRMED, "A20005");
		DispatchServer.cancel("A20005");
		push(confirmed);
		assertEquals("A20005", last("jobConfirmed").get("jobNo"));
		assertFalse(SpeechSynthesizer.getSpokenTexts().contains("抢单成功"));
		assertEquals("订单不存在", dialogMessage());
		advance(11000); // the closed popup's own status check finds the job gone

		offer("A20001");
		Dialog popup = popup();
		tap(popup.findViewById(R.id.btn_aj_reject_job));
		advance(1000);
		assertEquals("A20001", last("driverReject").get("jobNo"));
		assertFalse(popup.isShowing());

		offer("A20001");
		popup = popup();
		tap(popup.findViewById(R.id.btn_aj_accept_job));
		popup.onBackPressed();
		advance(11000);
		assertEquals("A20001", last("jobConfirmed").get("jobNo"));
		assertConfirmed();
		shown(main.getString(R.string.fragment_job_progress_01), JobProgress01Fragment.class);
	}

	/** The order list groups the jobs by pickup month, reloads on a pull, and a row starts its own job. */
	@Test
	@Config(qualifiers = "w360dp-h640dp") // a phone's screen: the three rows show at once, below the action bar
	public void orderListStartsAJob() {
		MainActivity main = onDuty();
		clickDrawer(main, ORDERS);
		// Seeded pickups, in minutes from now: A20002 2 days, A20004 (cancelled) 3 days, A20003 35 days.
		String[] months = { month(2880), month(4320), month(50400) };
		ListView rows = rows();
		assertEquals(3, rows.getCount());
		for (int i = 0; i < 3; i++) {
			TextView header = (TextView) rows.getChildAt(i).findViewById(R.id.tv_row_header);
			boolean first = i == 0 || !months[i].equals(months[i - 1]);
			assertEquals(first, header != null && header.isShown());
			if (first) {
				assertEquals(months[i], header.getText().toString());
			}
		}
		assertEquals("CANCELLED", text(rows.getChildAt(1), R.id.tv_status));

		int sent = DispatchServer.requests().size();
		pullToRefresh((SwipeRefreshLayout) shown(ORDERS, JobListingFragment.class).findViewById(R.id.refresh_layout));
		assertNotNull(last("getJobListing", sent));
		rows = rows();
		assertEquals(3, rows.getCount());

		tap(rows.getChildAt(2).findViewById(R.id.btn_start_trip));
		assertEquals("A20003", last("getBooking").get("jobNo"));
		assertEquals("望京SOHO", text(shown(PROGRESS, AJJobProgressFragment.class), R.id.tv_address_point_a));
	}

	/** A row view the list recycles for another job starts that job; for a cancelled job, none. */
	@Test
	public void recycledRowStartsItsOwnJob() {
		clickDrawer(onDuty(), ORDERS);
		ListView rows = rows();
		View row = rows.getChildAt(0);

		rows.getAdapter().getView(1, row, rows);
		click(row.findViewById(R.id.btn_start_trip));
		assertNull(last("getBooking", 0));

		rows.getAdapter().getView(2, row, rows);
		tap(row.findViewById(R.id.btn_start_trip));
		assertEquals("A20003", last("getBooking").get("jobNo"));
	}

	/** Arrive, start the trip, and at the destination (once its button is free) take the payment. */
	@Test
	public void advanceJobToPayment() throws Exception {
		DispatchServer.setting("disableTripButtons", 1);
		onDuty();
		View job = startFromOrders("A20002");
		assertTrue(job.findViewById(R.id.btn_back).isShown());
		tap(job.findViewById(R.id.btn_arrived));
		assertEquals("A20002", last("arrive").get("jobNo"));

		job = shown(PROGRESS, AJJobProgressFragment.class);
		assertFalse(job.findViewById(R.id.btn_arrived).isShown());
		assertTrue(job.findViewById(R.id.btn_no_show).isShown());
		tap(job.findViewById(R.id.btn_start_trip));
		assertEquals("A20002", last("startTrip").get("jobNo"));

		job = shown(PROGRESS, AJJobProgressFragment.class);
		View destination = job.findViewById(R.id.btn_arrived_at_destination);
		assertFalse(job.findViewById(R.id.tv_address_point_a).isShown());
		assertFalse(destination.isEnabled());
		Thread.sleep(1100);
		advance(1000);
		tap(destination);
		assertEquals("颐和园东宫门", text(shown(PAYMENT, PaymentFragment.class), R.id.tv_address_point_b));
	}

	/** Back returns the job to the list; after arriving, No Show ends it; the trip buttons wait after a fresh confirmation. */
	@Test
	public void advanceJobBackNoShowAndTripButtons() throws Exception {
		DispatchServer.setting("disableTripButtons", 30);
		MainActivity main = onDuty();
		View job = startFromOrders("A20002");
		assertTrue(job.findViewById(R.id.btn_arrived).isEnabled());
		tap(job.findViewById(R.id.btn_back));
		shown(ORDERS, JobListingFragment.class);

		job = startFromOrders("A20002");
		tap(job.findViewById(R.id.btn_arrived));
		tap(shown(PROGRESS, AJJobProgressFragment.class).findViewById(R.id.btn_no_show));
		assertEquals("A20002", last("noShow").get("jobNo"));
		shown(main.getString(R.string.side_nav_jobs), JobsFragment.class);

		// A20001, confirmed just now: Arrived and Start Trip are held for disableTripButtons.
		offer("A20001");
		tap(shown(OFFERS, AJJobsFragment.class).findViewById(R.id.btn_aj_accept_job));
		advance(11000);
		push(DispatchServer.pushPayload(DRIVER_A, Constants.NOTIFICATION_TYPE_JOB_CONFIRMED, "A20001"));
		job = startFromOrders("A20001");
		assertFalse(job.findViewById(R.id.btn_arrived).isEnabled());
		assertFalse(job.findViewById(R.id.btn_start_trip).isEnabled());
	}

	/** Call and SMS reach the passenger and are reported; navigation needs Baidu Map. */
	@Test
	public void advanceJobCallSmsAndNavigation() {
		MainActivity main = onDuty();
		View job = startFromOrders("A20002");

		tap(job.findViewById(R.id.btn_phone));
		assertEquals("A20002", last("callPax").get("jobNo"));
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000014", call.getDataString());

		job = shown(PROGRESS, AJJobProgressFragment.class);
		tap(job.findViewById(R.id.btn_sms));
		assertEquals("A20002", last("smsPax").get("jobNo"));
		assertEquals("smsto:13900000014", shadowOf(main).getNextStartedActivity().getDataString());

		tap(shown(PROGRESS, AJJobProgressFragment.class).findViewById(R.id.btn_map_pin_point_a));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.alert_message_baidu_map_not_installed), ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers ----

	/** The driver opens the order list and starts the job's row. */
	private static View startFromOrders(String jobNo) {
		clickDrawer(MainActivity.mainActivity, ORDERS);
		ListView rows = rows();
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (orders().getItem(i).getJobNo().equals(jobNo)) {
				tap(rows.getChildAt(i).findViewById(R.id.btn_start_trip));
				return shown(PROGRESS, AJJobProgressFragment.class);
			}
		}
		throw new AssertionError("no order " + jobNo);
	}

	/** The view of the fragment under the tag, after checking it is the one shown and of the class. */
	private static View shown(String tag, Class<? extends Fragment> cls) {
		Fragment fragment = MainActivity.fm.findFragmentByTag(tag);
		assertNotNull("no fragment " + tag, fragment);
		assertEquals(cls, fragment.getClass());
		assertTrue(tag + " not visible", fragment.isVisible());
		return fragment.getView();
	}

	/** The rows of the order list (the list inside the sticky-header view). */
	private static ListView rows() {
		View list = shown(ORDERS, JobListingFragment.class).findViewById(R.id.lv_booking_history);
		return (ListView) ((ViewGroup) list).getChildAt(0);
	}

	private static AJBookingAdapter orders() {
		View list = shown(ORDERS, JobListingFragment.class).findViewById(R.id.lv_booking_history);
		return (AJBookingAdapter) ((StickyListHeadersListView) list).getAdapter();
	}

	/** The advance-job popup, showing. */
	private static Dialog popup() {
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup instanceof DialogAdvanceJob);
		assertTrue(popup.isShowing());
		return popup;
	}

	/** The driver hears and sees that the advance job is his. */
	private static void assertConfirmed() {
		assertTrue(SpeechSynthesizer.getSpokenTexts().contains("抢单成功"));
		assertEquals("抢单成功", dialogMessage());
	}

	/** The order list's header text for a pickup that many minutes from now (the server's zone). */
	private static String month(long minutes) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年M月", Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return format.format(new Date(System.currentTimeMillis() + minutes * 60000));
	}

	/**
	 * Drags the list down from its top and lets go. Robolectric runs no view animation, so the
	 * spinner's settling animation, which then tells the listener, is stood in for.
	 */
	private static void pullToRefresh(SwipeRefreshLayout layout) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 600; y += 30) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		assertTrue("no refresh started", layout.isRefreshing());
		try {
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		settle();
		assertFalse(layout.isRefreshing());
	}
}
