/*
 * Shows the signed-in driver's job history in a sticky-header list, with a summary block above it
 * for remaining credit, a payment amount and trip counts for three months. onCreateView builds the
 * views and posts rGetJobHistory on a Handler. That runnable sends the device and session
 * parameters for the job-history request. callbackJson parses the reply into the summary fields
 * and bookingHistoryList, sorts the list, rebuilds the adapter and decides where the summary block
 * sits. Pull-to-refresh repeats the same request with the loading flag turned off. onResume sets
 * static menu flags from the driver's current booking.
 */
package com.obsatix.cdgdriver.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.adapters.HistoryBookingAdapter;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.stickylistheaders.StickyListHeadersListView;
import com.obsatix.cdgdriver.stickylistheaders.StickyListHeadersListView.OnHeaderClickListener;
import com.obsatix.cdgdriver.stickylistheaders.StickyListHeadersListView.OnStickyHeaderChangedListener;
import com.obsatix.cdgdriver.stickylistheaders.StickyListHeadersListView.OnStickyHeaderOffsetChangedListener;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener and callback for the list, the sticky headers, the pop-up
 * dialogs and the HTTP replies. Its state lives in instance fields that are shared by
 * onCreateView, the refresh listener, the Runnable and callbackJson.
 */
@SuppressLint("SimpleDateFormat") 
public class HistoryFragment extends Fragment implements PopupCallback, JsonCallback, 
															   OnClickListener, OnItemClickListener, 
															   OnHeaderClickListener, 
															   OnStickyHeaderOffsetChangedListener,
															   OnStickyHeaderChangedListener {
	
	/**
	 * When true, onStickyHeaderOffsetChanged fades the sticky header as it is pushed off; no shown
	 * code changes it.
	 */
	private boolean fadeHeader = true;	
	
	private StickyListHeadersListView lvBookingHistory;
	private HistoryBookingAdapter historyBookingAdapter;	
	/**
	 * Shared with the adapter. It is cleared before every request and filled only by callbackJson,
	 * so each reply replaces the previous contents instead of adding to them.
	 */
	private List<Booking> bookingHistoryList;
	private LayoutInflater mLayoutInflater;
	/**
	 * Summary block inflated once. It moves between layoutHeader (empty history) and the list's
	 * header slot (non-empty history); it is never duplicated.
	 */
	private View headerView;
	private SwipeRefreshLayout refreshLayout;
	private RelativeLayout layoutHeader;
	
	private Context context;
	
	/**
	 * Holds this fragment so that the anonymous Runnable and the dialogs can pass it on. Inside
	 * the Runnable, "this" would refer to the Runnable, not the fragment.
	 */
	private PopupCallback popupCallback;
	/**
	 * Reused for every request; rGetJobHistory clears it first, so parameters do not pile up
	 * across refreshes.
	 */
	private ArrayList<NameValuePair> nameValuePairs;
	private JsonCallback jsonCallback;		
	
	private AppPreferences appPrefs;	
	
	private TextView tvSelectedVehicleNo;
	private TextView tvSelectedVehicleType;	
	
	/**
	 * Summary values. They are reset only by a successful reply, so after a failed reply the last
	 * shown values stay. The trip counts start at 0 and are written to the views in callbackJson's
	 * finally block.
	 */
	private double creditLeft = 0;
	private double firstMthPayment = 0;
	private double firstMthReconcilePayment = 0;
	private int firstMonthTrips = 0;
	private int secondMonthTrips = 0;
	private int thirdMonthTrips = 0;
	
	private LinearLayout layoutSummary;
	private LinearLayout layoutCreditsLeft;
	private TextView tvLabelCreditsLeft;
	private TextView tvCreditsLeft;
	private LinearLayout layoutPayment;
	private TextView tvLabelPayment;
	private TextView tvPayment;
	private ImageView ivDivider01;
	private LinearLayout layoutTripsSummary;
	private LinearLayout layoutTripSummary01;
	private TextView tvLabelTripsMadeOn01;
	private TextView tvLabelTripsMadeMonth01;
	private TextView tvTripsMadeOn01;
	private ImageView ivDividerV01;	
	private LinearLayout layoutTripSummary02;
	private TextView tvLabelTripsMadeOn02;
	private TextView tvLabelTripsMadeMonth02;
	private TextView tvTripsMadeOn02;
	private ImageView ivDividerV02;
	private LinearLayout layoutTripSummary03;
	private TextView tvLabelTripsMadeOn03;
	private TextView tvLabelTripsMadeMonth03;
	private TextView tvTripsMadeOn03;
	private ImageView ivDividerV03;
			
	/**
	 * Tracks the error dialog on screen. A new one is created only when none is showing, so
	 * repeated failures do not stack dialogs.
	 */
	private DialogOK dialogError;
	private DialogOK dialogOK;
	
	private static Animation spinClockWise;
	
	/**
	 * Passed to the HTTP task as its loading flag: true for the first load and false for
	 * pull-to-refresh, which has its own spinner.
	 */
	private boolean isShowLoading = true;
	
	/**
	 * Created in onCreateView on the main thread, so runnables posted to it run on the main thread
	 * after the current UI work finishes.
	 */
	private Handler handler;	
	private DatabaseHandler db;		

	private View mPlaceholderView;	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);		
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Sets the shared menu-button flag before Utils.updateActionBar reads it. The second
		// argument is its negation, so the menu button is shown and the other button is not.
		MainActivity.isShowMenuButton = true;
		Utils.updateActionBar(getActivity(), getString(R.string.title_history), true,
				(!MainActivity.isShowMenuButton), MainActivity.isShowMenuButton, null);	
		MainActivity.enableDrawerSwipeable(true);
		
		View rootView = inflater.inflate(R.layout.fragment_history, container, false);	
		
		context = getActivity();
		
		// appPrefs survives view re-creation, so it is built only once. onResume relies on it, and
		// in the fragment lifecycle onCreateView runs before onResume.
		if(appPrefs == null){
			appPrefs = new AppPreferences(getActivity());
		}
		
		db = new DatabaseHandler(getActivity());
		handler = new Handler();
		
		nameValuePairs = new ArrayList<NameValuePair>();
		popupCallback = this;
		jsonCallback = this;		
		
		bookingHistoryList = new ArrayList<Booking>();		
		
		layoutHeader = (RelativeLayout) rootView.findViewById(R.id.layout_header);
		
		tvSelectedVehicleNo = (TextView) rootView.findViewById(R.id.tv_selected_vehicle_no);
		tvSelectedVehicleNo.setTypeface(Utils.getFontDINProMedium(getActivity()));
		tvSelectedVehicleType = (TextView) rootView.findViewById(R.id.tv_selected_vehicle_type);
		tvSelectedVehicleType.setTypeface(Utils.getFontDINProRegular(getActivity()));
								
		lvBookingHistory = (StickyListHeadersListView) rootView.findViewById(R.id.lv_booking_history);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
		// Pull-to-refresh turns off the loading flag, shows the swipe spinner and empties the list
		// before posting the same request. The spinner is stopped in callbackJson or jsonError.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				isShowLoading = false;
				refreshLayout.setRefreshing(true);
				bookingHistoryList.clear();
				handler.post(rGetJobHistory);
			}
		});
						
		// The list was created empty just above, so this sort does nothing yet. The same
		// comparator is applied to real data in callbackJson.
		Collections.sort(bookingHistoryList, new Comparator<Booking>() {
			@Override
			public int compare(Booking bh1, Booking bh2) {
				return bh2.getBookingTime().compareToIgnoreCase(bh1.getBookingTime());
			}
		});
		
		if(Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "bookingHistoryList.size(): "+ bookingHistoryList.size());
		
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// Inflated without a parent so the view can later be attached either to layoutHeader or to
		// the list as a header.
		headerView = mLayoutInflater.inflate(R.layout.top_layout_booking_history_02, null);
		
		layoutSummary = (LinearLayout) headerView.findViewById(R.id.layout_summary);
		
		layoutCreditsLeft = (LinearLayout) headerView.findViewById(R.id.layout_credits_left);
		
		tvLabelCreditsLeft = (TextView) headerView.findViewById(R.id.tv_label_credits_left);
		tvLabelCreditsLeft.setTypeface(Utils.getFontDINProRegular(getActivity()));
		
		tvCreditsLeft = (TextView) headerView.findViewById(R.id.tv_credits_left);
		tvCreditsLeft.setTypeface(Utils.getFontDINProRegular(getActivity()));
		
		layoutPayment = (LinearLayout) headerView.findViewById(R.id.layout_payment);
		
		tvLabelPayment = (TextView) headerView.findViewById(R.id.tv_label_payment);
		tvLabelPayment.setTypeface(Utils.getFontDINProRegular(getActivity()));
		
		tvPayment = (TextView) headerView.findViewById(R.id.tv_payment);
		tvPayment.setTypeface(Utils.getFontDINProRegular(getActivity()));
		
		ivDivider01 = (ImageView) headerView.findViewById(R.id.iv_divider_01);	
		
		layoutTripsSummary = (LinearLayout) headerView.findViewById(R.id.layout_trips_summary);
		
		layoutTripSummary01 = (LinearLayout) headerView.findViewById(R.id.layout_trip_summary_01);
		
		tvLabelTripsMadeOn01 = (TextView) headerView.findViewById(R.id.tv_label_trips_made_on_01);
		tvLabelTripsMadeOn01.setTypeface(Utils.getFontDINProRegular(getActivity()));
		
		tvLabelTripsMadeMonth01 = (TextView) headerView.findViewById(R.id.tv_label_trips_made_month_01);
		tvLabelTripsMadeMonth01.setTypeface(Utils.getFontDINProRegular(getActivity()));
		
		tvTripsMadeOn01 = (TextView) headerView.findViewById(R.id.tv_trips_made_on_01);
		tvTripsMadeOn01.setTypeface(Utils.getFontDINProRegular(getActivity()));
		
		ivDividerV01 = (ImageView) headerView.findViewById(R.id.iv_divider_v_01);
		
		layoutTripSummary02 = (LinearLayout) headerView.findViewById(R.id.layout_trip_summary_02);
		
		tvLabelTripsMadeOn02 = (TextView) headerView.findViewById(R.id.tv_label_trips_made_on_02);
		tvLabelTripsMadeOn02.setTypeface(Utils.getFontDINProRegular(getActivity()));
		
		tvLabelTripsMadeMonth02 = (TextView) headerView.findViewById(R.id.tv_label_trips_made_month_02);
		tvLabelTripsMadeMonth02.setTypeface(Utils.getFontDINProRegular(getActivity()));
				
		tvTripsMadeOn02 = (TextView) headerView.findViewById(R.id.tv_trips_made_on_02);
		tvTripsMadeOn02.setTypeface(Utils.getFontDINProRegular(getActivity()));
		
		ivDividerV02 = (ImageView) headerView.findViewById(R.id.iv_divider_v_02);
		
		layoutTripSummary03 = (LinearLayout) headerView.findViewById(R.id.layout_trip_summary_03);
		
		tvLabelTripsMadeOn03 = (TextView) headerView.findViewById(R.id.tv_label_trips_made_on_03);
		tvLabelTripsMadeOn03.setTypeface(Utils.getFontDINProRegular(getActivity()));
		
		tvLabelTripsMadeMonth03 = (TextView) headerView.findViewById(R.id.tv_label_trips_made_month_03);
		tvLabelTripsMadeMonth03.setTypeface(Utils.getFontDINProRegular(getActivity()));
		
		tvTripsMadeOn03 = (TextView) headerView.findViewById(R.id.tv_trips_made_on_03);
		tvTripsMadeOn03.setTypeface(Utils.getFontDINProRegular(getActivity()));	
		
		// Labels for the two previous calendar months: label 02 gets last month and label 01 the
		// month before. Calendar.MONTH is zero-based, hence +1. Example: in a January, the first
		// add gives December of the previous year, so label 02 reads that year with 12月 and label
		// 01 the same year with 11月.
		Calendar c1 = Calendar.getInstance(); // today
		c1.add(Calendar.MONTH, -1);
		// sdf1 is never applied; the labels are built by string concatenation.
		SimpleDateFormat sdf1 = new SimpleDateFormat("MMM yy");
		int year1 = c1.get(Calendar.YEAR);
		int month1 = c1.get(Calendar.MONTH) + 1;
		String formatMth1 = year1+"年"+month1+"月";
		tvLabelTripsMadeMonth02.setText(formatMth1);
		
		c1.add(Calendar.MONTH, -1);
		year1 = c1.get(Calendar.YEAR);
		month1 = c1.get(Calendar.MONTH) + 1;
		formatMth1 = year1+"年"+month1+"月";
		tvLabelTripsMadeMonth01.setText(formatMth1);	
		
		// String.format uses the device's default locale, so the decimal separator can vary. For
		// example, 12.5 shows as "¥12.50".
		tvPayment.setText("\u00A5"+ String.format("%.2f", firstMthPayment));
		tvCreditsLeft.setText("\u00A5"+ String.format("%.2f", creditLeft));
		
		// First binding with the empty list; the empty view set below covers the screen until data
		// arrives.
		historyBookingAdapter = new HistoryBookingAdapter(getActivity(), bookingHistoryList);
		
		lvBookingHistory.setAdapter(historyBookingAdapter);	
		
		lvBookingHistory.setOnItemClickListener(this);
		lvBookingHistory.setOnHeaderClickListener(this);
		lvBookingHistory.setOnStickyHeaderChangedListener(this);
		lvBookingHistory.setOnStickyHeaderOffsetChangedListener(this);
		lvBookingHistory.setEmptyView(rootView.findViewById(R.id.empty));
		lvBookingHistory.setDrawingListUnderStickyHeader(true);
		lvBookingHistory.setAreHeadersSticky(true);
		lvBookingHistory.setFastScrollEnabled(false);
		lvBookingHistory.setFastScrollAlwaysVisible(false);
		lvBookingHistory.setVerticalScrollBarEnabled(false);
		lvBookingHistory.setStickyHeaderTopOffset(0);	
		
		// Initial load. The list is cleared and the loading flag is true, so the HTTP task gets
		// true for its first request.
		bookingHistoryList.clear();		
		isShowLoading = true;
		handler.post(rGetJobHistory);					
		
		return rootView;
	}
		
	@Override
	public void onDestroyView() {		
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(db == null) db = new DatabaseHandler(getActivity());
		// getCurrentBookingByDriverId returns the booking the menu flags are chosen from. No
		// booking, or a status of 1, 7, 3, 6 or 8, allows logout. Rest is then allowed only when
		// the driver is not out of credit. Any other status hides both actions.
		Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
		if(currentBooking == null){
			Constants.isShowActionLogout = true;
			Constants.isShowActionRest = appPrefs.getDriverInfo().getIsOutOfCredit() == true ? false:true;
		}else if(currentBooking.getStatus() == 1 || 
				currentBooking.getStatus() == 7 || 
				currentBooking.getStatus() == 3 || 
				currentBooking.getStatus() == 6 || 
				currentBooking.getStatus() == 8){
			Constants.isShowActionLogout = true;
			Constants.isShowActionRest = appPrefs.getDriverInfo().getIsOutOfCredit() == true ? false:true;
		}else{
			Constants.isShowActionLogout = false;
			Constants.isShowActionRest = false;
		}
		((Activity)context).invalidateOptionsMenu();
	}
	
	@Override
	public void onClick(View v) {		
		
	}					
	
	@Override
	public void callBackPopup(Object data, int processID, int index) {
		// Every pop-up ID leads to no action here; the dialogs only inform the user.
		if(processID == Constants.POPUP_SESSION_INVALID){
			// Do nothing
		}else if(processID == Constants.POPUP_FORCE_LOGOUT){
			// Do nothing
		}else if(processID == Constants.POPUP_API_CALL_SUCCEED){
			// Do nothing
		}else if(processID == Constants.POPUP_API_CALL_FAILED){
			// Do nothing
		}
	}
	
	@Override
	public void callbackJson(String result, int processID, int index) {		
		// Only replies tagged with the job-history process ID are handled; any other ID is
		// ignored.
		if(processID == Constants.ID_API_POST_GET_JOB_HISTORY){
			refreshLayout.setRefreshing(false);
			// An empty or null reply only stops the spinner. This return comes before the try, so
			// the finally block does not run and the trip views keep their old text.
			if(result == null || result.equalsIgnoreCase("")){
				return;
			}
			try{
				JSONObject jsonObj = new JSONObject(result);
				int errorCode = 0;
				boolean status = false;
				String message = "";
				// org.json's getString yields "null" for a JSON null, so each guard keeps the
				// default (0, false, "") for both missing and null fields. getInt or getBoolean
				// then runs only on present, non-null values.
				if(jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) errorCode = jsonObj.getInt("errorCode");
				if(jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) status = jsonObj.getBoolean("status");
				if(jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) message = jsonObj.getString("message");	
				
				// Error codes are checked before status. For codes 1 and 2 an error dialog may be
				// shown, and invalidSessionLogout is then called whether or not a dialog was
				// already up.
				if(errorCode == -1){  // Invalid session
					MainActivity.invalidSessionLogout();
				}else if(errorCode == 1){
					if(dialogError == null || !dialogError.isShowing()){
						dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
								   getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
						dialogError.show();
					}
					MainActivity.invalidSessionLogout();
				}else if(errorCode == 2){
					if(dialogError == null || !dialogError.isShowing()){
						dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
								   getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
						dialogError.show();
					}
					MainActivity.invalidSessionLogout();
				}else if(status){
					// Each total falls back to 0 when missing or null. A value that cannot be read
					// as a number throws JSONException. The fields already assigned keep their new
					// values, and the rest of this branch, including the adapter rebuild, is
					// skipped.
					firstMonthTrips = jsonObj.has("firstMonthTrips") && !jsonObj.getString("firstMonthTrips").equalsIgnoreCase("null") ? jsonObj.getInt("firstMonthTrips"): 0;
					secondMonthTrips = jsonObj.has("secondMonthTrips") && !jsonObj.getString("secondMonthTrips").equalsIgnoreCase("null") ? jsonObj.getInt("secondMonthTrips"): 0;
					thirdMonthTrips = jsonObj.has("thirdMonthTrips") && !jsonObj.getString("thirdMonthTrips").equalsIgnoreCase("null") ? jsonObj.getInt("thirdMonthTrips"): 0;
					creditLeft = jsonObj.has("creditLeft") && !jsonObj.getString("creditLeft").equalsIgnoreCase("null") ? jsonObj.getDouble("creditLeft"): 0;
					firstMthPayment = jsonObj.has("firstMthPayment") && !jsonObj.getString("firstMthPayment").equalsIgnoreCase("null") ? jsonObj.getDouble("firstMthPayment"): 0;
					firstMthReconcilePayment = jsonObj.has("firstMthReconcilePayment") && !jsonObj.getString("firstMthReconcilePayment").equalsIgnoreCase("null") ? jsonObj.getDouble("firstMthReconcilePayment"): 0;
					// History is parsed only when its string form starts with "[", that is, when
					// it is a JSON array. Otherwise the list stays empty and the summary goes to
					// the fixed layout.
					if(jsonObj.has("history") && !jsonObj.getString("history").equalsIgnoreCase("null") && jsonObj.getString("history").startsWith("[")){
						JSONArray historyArray = jsonObj.getJSONArray("history");
						for(int i=0; i<historyArray.length(); i++){
							// The cast assumes every array element is an object; any other element
							// throws ClassCastException, which the generic catch logs in debug
							// mode.
							JSONObject historyObj = (JSONObject) historyArray.get(i);
							
							Booking history = new Booking();
							history.setPickupLocation(historyObj.has("pickupLoc") && !historyObj.getString("pickupLoc").equalsIgnoreCase("null") ? historyObj.getString("pickupLoc"): "");
							history.setDest(historyObj.has("dest") && !historyObj.getString("dest").equalsIgnoreCase("null") ? historyObj.getString("dest"): "");
							// Missing booking times become "". Under the descending comparator
							// below, an empty string sorts after every non-empty one.
							history.setBookingTime(historyObj.has("bookingTime") && !historyObj.getString("bookingTime").equalsIgnoreCase("null") ? historyObj.getString("bookingTime"): "");
							history.setVehicleId(historyObj.has("vehicleID") && !historyObj.getString("vehicleID").equalsIgnoreCase("null") ? historyObj.getString("vehicleID"): "");
							history.setTaxiFare(historyObj.has("taxiFare") && !historyObj.getString("taxiFare").equalsIgnoreCase("null") ? historyObj.getDouble("taxiFare"): 0);
							history.setStatus(historyObj.has("jobStatus") && !historyObj.getString("jobStatus").equalsIgnoreCase("null") ? historyObj.getInt("jobStatus"): 0);
							history.setCompanyName(historyObj.has("companyName") && !historyObj.getString("companyName").equalsIgnoreCase("null") ? historyObj.getString("companyName"): "");							
							
							bookingHistoryList.add(history);					
						}
					}
					
					// Sorts in descending case-insensitive string order of booking time. For
					// example, "10:05" comes before "09:30" because '1' is greater than '0'.
					Collections.sort(bookingHistoryList, new Comparator<Booking>() {
						@Override
						public int compare(Booking bh1, Booking bh2) {
							return bh2.getBookingTime().compareToIgnoreCase(bh1.getBookingTime());
						}
					});
					
					if(Constants.DEBUG_MODE) {						
						Log.d("CDGDriver-TAG", "bookingHistoryList.size(): "+ bookingHistoryList.size());
						Log.d("CDGDriver-TAG", "firstMonthTrips: "+ firstMonthTrips);
						Log.d("CDGDriver-TAG", "secondMonthTrips: "+ secondMonthTrips);
						Log.d("CDGDriver-TAG", "thirdMonthTrips: "+ thirdMonthTrips);
					}		
					
					tvPayment.setText("\u00A5"+ String.format("%.2f", firstMthPayment));
					tvCreditsLeft.setText("\u00A5"+ String.format("%.2f", creditLeft));
					
					// A new adapter is built over the same list object and set on the list, so the
					// list shows the freshly sorted data.
					historyBookingAdapter = new HistoryBookingAdapter(getActivity(), bookingHistoryList);
					
					lvBookingHistory.setAdapter(historyBookingAdapter);	
					
					// With entries, the summary moves out of the fixed layout and becomes the
					// list's first header row, so it scrolls with the bookings. With no entries,
					// it sits in the fixed layout above the empty view. Each branch removes the
					// view before adding it, because ViewGroup.addView rejects a child that
					// already has a parent, and this also keeps the list from getting a second
					// copy.
					if(bookingHistoryList.size() > 0){	
						layoutHeader.removeView(headerView);
						layoutHeader.setVisibility(View.GONE);
						lvBookingHistory.removeHeaderView(headerView);
						lvBookingHistory.addHeaderView(headerView);						
					}else{
						lvBookingHistory.removeHeaderView(headerView);
						layoutHeader.removeView(headerView);
						layoutHeader.addView(headerView);
						layoutHeader.setVisibility(View.VISIBLE);
					}					
				}else{
					// status false with an error code outside -1, 1 and 2 shows the server
					// message, or an empty message if none was sent.
					if(dialogError == null || !dialogError.isShowing()){
						dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), message,
								   getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
						dialogError.show();
					}
				}
			}catch(JSONException e){
				if(Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "JSONException: "+ e.toString());
				}					
			}catch(Exception e){
				if(Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "Exception: "+ e.toString());
				}
			}finally{
				// Runs after success, failure or exception once parsing has started. The first
				// month's count goes to slot 03 and the third month's to slot 01, so the slots run
				// in the opposite order to the server's numbering.
				tvTripsMadeOn03.setText(String.valueOf(firstMonthTrips));
				tvTripsMadeOn02.setText(String.valueOf(secondMonthTrips));
				tvTripsMadeOn01.setText(String.valueOf(thirdMonthTrips));
			}
		}
	}	

	/**
	 * Called for request-level failures. It stops the pull-to-refresh spinner and shows msg unless
	 * an error dialog is already on screen.
	 */
	@Override
	public void jsonError(String msg, int processID) {		
		if(Constants.DEBUG_MODE) Log.i("CDGDriver-TAG", "jsonError: "+ msg);		
		refreshLayout.setRefreshing(false);
	    if(dialogError == null || !dialogError.isShowing()){
			dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), msg,
					   getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
			dialogError.show();
		}		
	}	
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int index, long id) {		
		
	}
	
	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {
		if(l == lvBookingHistory){	
			
		}		
	}

	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l,
			View header, int itemPosition, long headerId) {
		// Each header that becomes sticky starts partly transparent.
		header.setAlpha(0.7f);		
	}

	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l,
			View header, int offset) {
		if (fadeHeader && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The alpha falls as the header is pushed up. Example: a measured height of 100 and an
			// offset of 30 give 1.0 - 0.3 = 0.7. The API check keeps setAlpha off releases older
			// than Honeycomb.
			header.setAlpha(1.0f - (offset / (float) header.getMeasuredHeight()));
		}
		
	}	
	
	/**
	 * Public and posted through handler by both the initial load and pull-to-refresh. It reads the
	 * driver id and session from appPrefs at run time, so a changed session is picked up on the
	 * next refresh.
	 */
	public Runnable rGetJobHistory = new Runnable() {
		public void run() {
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", String.valueOf(appPrefs.getDriverInfo().getId())));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			// Passes jsonCallback, the fragment, rather than this, which would be the Runnable.
			// callbackJson matches the reply by the same process ID passed here.
			new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "getJobHistory", jsonCallback, Constants.ID_API_POST_GET_JOB_HISTORY, isShowLoading, false);				
		}
	};	
}
