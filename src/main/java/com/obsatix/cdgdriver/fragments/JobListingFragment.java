/*
 * Shows the driver's job listing. onCreateView wires the views and posts rGetJobListing on a
 * Handler, which sends device and driver session fields through HTTPPostAsyncTask with this
 * fragment as the JsonCallback. callbackJson parses the reply: each element of the history array
 * becomes a Booking, the list is sorted newest booking time first, and it is bound through a fresh
 * AJBookingAdapter, while error codes lead to a dialog and a session logout. Pulling the
 * SwipeRefreshLayout down repeats the request without the loading indicator. onResume sets the
 * shared Constants action flags from the driver's current booking and rebuilds the options menu.
 */
package com.obsatix.cdgdriver.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.adapters.AJBookingAdapter;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.stickylistheaders.StickyListHeadersListView;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListingFragment extends Fragment implements
		PopupCallback, JsonCallback,
		View.OnClickListener, AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, StickyListHeadersListView.OnStickyHeaderChangedListener {

	private LayoutInflater mLayoutInflater;
	private Context context;
	private Handler handler;
	
	private AppPreferences appPrefs;
	private DatabaseHandler db;
	
	/**
	 * Request parameters reused by every rGetJobListing run; they are cleared at the start of each
	 * run so fields never accumulate across requests.
	 */
	private ArrayList<NameValuePair> nameValuePairs;
	/**
	 * Both callback fields point to this fragment once onCreateView runs; they are handed to
	 * HTTPPostAsyncTask and DialogOK so their results come back here.
	 */
	private JsonCallback jsonCallback;
	private PopupCallback popupCallback;
	private DialogOK dialogOK;
	/**
	 * Error dialog that is currently or was last shown; it is checked before another is created so
	 * errors do not stack dialogs on screen.
	 */
	private DialogOK dialogError;
	
	private static Animation spinClockWise;
	private View mPlaceholderView;
	private View headerView;
	
	private StickyListHeadersListView lvBookingHistory;
	private SwipeRefreshLayout refreshLayout;
	private RelativeLayout layoutHeader;
    private TextView tvSelectedVehicleNo;
    private TextView tvSelectedVehicleType;
    private TextView tvCreditsLeft;
    private TextView tvTripsMadeOn01;
    private TextView tvTripsMadeOn02;
    private TextView tvTripsMadeOn03;
    private TextView tvLabelCreditsLeft;
    private TextView tvLabelTripsMadeOn01;
    private TextView tvLabelTripsMadeMonth01;
    private TextView tvLabelTripsMadeOn02;
    private TextView tvLabelTripsMadeMonth02;
    private TextView tvLabelTripsMadeOn03;
    private TextView tvLabelTripsMadeMonth03;
    private LinearLayout layoutCreditsLeft;
    private LinearLayout layoutTripSummary01;
    private LinearLayout layoutTripSummary02;
    private LinearLayout layoutTripSummary03;
    private ImageView ivDividerV01;
    private ImageView ivDividerV02;
    private ImageView ivDividerV03;
    private ImageView ivDivider01;
    private LinearLayout layoutSummary;
    private LinearLayout layoutTripsSummary;
    
    /**
     * Enables fading the sticky header in onStickyHeaderOffsetChanged as the next header pushes it
     * up.
     */
    private boolean fadeHeader = true;
    private double creditLeft = 0;
    private int firstMonthTrips = 0;
    private int secondMonthTrips = 0;
    private int thirdMonthTrips = 0;
    /**
     * Passed to HTTPPostAsyncTask as its show-loading flag: true for the first load, false for
     * pull-to-refresh, where the SwipeRefreshLayout spinner shows progress instead.
     */
    private boolean isShowLoading = true;
    
    /**
     * Backing list for the adapter; callbackJson empties and refills it on each successful reply.
     */
    private List<Booking> bookingHistoryList;
    private AJBookingAdapter historyBookingAdapter;
    
    public JobListingFragment() {}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Keeps the soft keyboard hidden while the list is on screen.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Shared static flag; the next call passes it and its negation to Utils.updateActionBar.
		MainActivity.isShowMenuButton = true;
		Utils.updateActionBar(getActivity(), "订单", true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
		MainActivity.enableDrawerSwipeable(true);
		
		View rootView = inflater.inflate(R.layout.fragment_job_listing, container, false);
		
		context = getActivity();
		// Preferences are created only when absent, so an instance from an earlier view is kept,
		// while the database handler is made anew on each view creation.
		if (appPrefs == null) appPrefs = new AppPreferences(getActivity());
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
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh skips the loading indicator because the refresh spinner is
				// shown, and it empties the list before the request is posted.
				isShowLoading = false;
				refreshLayout.setRefreshing(true);
				bookingHistoryList.clear();
				// Posting runs the request on the handler's thread after this listener returns,
				// not inside it.
				handler.post(rGetJobListing);
			}
		});
		
		Collections.sort(bookingHistoryList, new Comparator<Booking>() {
			
			@Override
			public int compare(Booking bh1, Booking bh2) {
				// Comparing bh2 to bh1 gives descending order, so the newest comes first when the
				// time strings sort lexically; case is ignored.
				return bh2.getBookingTime().compareToIgnoreCase(bh1.getBookingTime());
			}
		});
		
		if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "bookingHistoryList.size(): " + bookingHistoryList.size());
		bookingHistoryList.clear();
		
		// The first load shows the loading indicator.
		isShowLoading = true;
		handler.post(rGetJobListing);
		
		return rootView;
	}
    
    @Override
	public void onDestroyView() {
		super.onDestroyView();
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	if (db == null) db = new DatabaseHandler(getActivity());
    	
    	// Emptied only while no adapter is bound; a bound adapter keeps the list it shows.
    	if (lvBookingHistory.getAdapter() == null) {
    		bookingHistoryList.clear();
    	}
    	
    	// The driver's current booking in the local database decides which action bar items are
    	// enabled.
    	Booking myBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
    	// With no current booking, logout is allowed and rest is offered only when the driver is
    	// not out of credit.
    	if (myBooking == null) {
    		Constants.isShowActionLogout = true;
    		Constants.isShowActionRest = appPrefs.getDriverInfo().getIsOutOfCredit() ? false : true;
    	}
    	else {
    		// Statuses 1, 3, 6, 7 and 8 are treated like having no booking; any other status hides
    		// both logout and rest.
    		if ((myBooking.getStatus() == 1) || 
    				(myBooking.getStatus() == 7) || 
    				(myBooking.getStatus() == 3) || 
    				(myBooking.getStatus() == 6) || 
    				(myBooking.getStatus() == 8)) {
    			Constants.isShowActionLogout = true;
    			Constants.isShowActionRest = appPrefs.getDriverInfo().getIsOutOfCredit() ? false : true;
    		}
    		else {
    			Constants.isShowActionLogout = false;
    			Constants.isShowActionRest = false;
    		}
		}
    	
    	((Activity) context).invalidateOptionsMenu();
    }
    
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
    public void callBackPopup(Object result, int tagID, int position) {
		
    }
	
	@Override
	public void callbackJson(String result, int tagID, int status) {
		// Replies for other tags are ignored. For this tag the refresh spinner stops before
		// parsing, so it stops even when the body is null, empty or malformed.
		if (tagID == Constants.ID_API_POST_GET_JOB_LISTING) {
			refreshLayout.setRefreshing(false);
			
			if (result != null) {
				if (!result.equalsIgnoreCase("")) {
					try {
						JSONObject jObj = new JSONObject(result);
						
						// errorCode, status and message fall back to 0, false and an empty string
						// when the key is missing or holds the text null.
						int errorCode = 0;
						if (jObj.has("errorCode") && !jObj.getString("errorCode").equalsIgnoreCase("null")) {
							errorCode = jObj.getInt("errorCode");
						}
						
						boolean resultStatus = false;
						if (jObj.has("status") && !jObj.getString("status").equalsIgnoreCase("null")) {
							resultStatus = jObj.getBoolean("status");
						}
						
						String errorMsg = "";
						if (jObj.has("message") && !jObj.getString("message").equalsIgnoreCase("null")) {
							errorMsg = jObj.getString("message");
						}
						
						// errorCode -1 logs out without a dialog. Codes 1 and 2 show the server
						// message, tagged as session-invalid or forced logout, and then log out.
						// Any other code goes on to the status check.
						if (errorCode == -1) {
				    		MainActivity.invalidSessionLogout();
						}
						else if (errorCode == 1) {
							if ((dialogError == null) || !dialogError.isShowing()) {
					    		dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), errorMsg, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
								dialogError.show();
							}
							MainActivity.invalidSessionLogout();
						}
						else if (errorCode == 2) {
							if ((dialogError == null) || !dialogError.isShowing()) {
					    		dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), errorMsg, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
								dialogError.show();
							}
							MainActivity.invalidSessionLogout();
						}
						else {
				    		if (resultStatus) {
				    			// The list is emptied before refilling, so a successful reply
				    			// replaces what was shown instead of appending to it.
				    			bookingHistoryList.clear();
				    			
								// history is parsed only when its string form starts with [, so
								// any other value still ends with an empty list bound to a new
								// adapter.
								if (jObj.has("history") && !jObj.getString("history").equalsIgnoreCase("null") &&
		    					jObj.getString("history").startsWith("[")) {
		    						JSONArray jsonArrBookingHistory = jObj.getJSONArray("history");
									
									for (int i=0; i<jsonArrBookingHistory.length(); i++) {
										JSONObject jObjHistory = (JSONObject) jsonArrBookingHistory.get(i);
										
										Booking bookingHistory = new Booking();
										
										// Missing or null fields become empty strings, or 0 for
										// taxiFare and jobStatus; for example, an entry with
										// jobStatus null gets status 0.
										bookingHistory.setJobNo(jObjHistory.has("jobNo") && 
												!jObjHistory.getString("jobNo").equalsIgnoreCase("null") ? jObjHistory.getString("jobNo") : "");
										bookingHistory.setPickupLocation(jObjHistory.has("pickupLoc") && 
												!jObjHistory.getString("pickupLoc").equalsIgnoreCase("null") ? jObjHistory.getString("pickupLoc") : "");
										bookingHistory.setDest(jObjHistory.has("dest") && 
												!jObjHistory.getString("dest").equalsIgnoreCase("null") ? jObjHistory.getString("dest") : "");
										bookingHistory.setPickupTime(jObjHistory.has("pickupTime") && 
												!jObjHistory.getString("pickupTime").equalsIgnoreCase("null") ? jObjHistory.getString("pickupTime") : "");
										bookingHistory.setVehicleId(jObjHistory.has("vehicleID") && 
												!jObjHistory.getString("vehicleID").equalsIgnoreCase("null") ? jObjHistory.getString("vehicleID") : "");
										bookingHistory.setTaxiFare(jObjHistory.has("taxiFare") && 
												!jObjHistory.getString("taxiFare").equalsIgnoreCase("null") ? jObjHistory.getDouble("taxiFare") : 0);
										bookingHistory.setStatus(jObjHistory.has("jobStatus") && 
												!jObjHistory.getString("jobStatus").equalsIgnoreCase("null") ? jObjHistory.getInt("jobStatus") : 0);
										bookingHistory.setCompanyName(jObjHistory.has("companyName") && 
												!jObjHistory.getString("companyName").equalsIgnoreCase("null") ? jObjHistory.getString("companyName") : "");
										
										bookingHistoryList.add(bookingHistory);
									}
								}
								
								Collections.sort(bookingHistoryList, new Comparator<Booking>() {
									
									@Override
									public int compare(Booking bh1, Booking bh2) {
										return bh2.getBookingTime().compareToIgnoreCase(bh1.getBookingTime());
									}
								});
								
								if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "bookingHistoryList.size(): " + bookingHistoryList.size());
								if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "firstMonthTrips: " + firstMonthTrips);
								if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "secondMonthTrips: " + secondMonthTrips);
								if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "thirdMonthTrips: " + thirdMonthTrips);
								
								// A new adapter is bound on every successful reply; from then on
								// onResume no longer clears the list, because the list view has an
								// adapter.
								historyBookingAdapter = new AJBookingAdapter(getActivity(), bookingHistoryList);
								lvBookingHistory.setAdapter(historyBookingAdapter);
								
								if (bookingHistoryList.size() > 0) {
									
								}
				    		}
							else {
								// status false without a logout code shows the server message in
								// an error dialog and leaves the list as it was.
								if ((dialogError == null) || !dialogError.isShowing()) {
						    		dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), errorMsg, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
									dialogError.show();
								}
							}
						}
					} 
					catch (JSONException e) {
			            // Parse failures raise no dialog and are logged only in debug mode.
			            if (Constants.DEBUG_MODE) {
			                e.printStackTrace();
			                Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
			            }
					} 
					catch (Exception e) {
			            if (Constants.DEBUG_MODE) {
			                e.printStackTrace();
			                Log.e("CDGDriver-TAG", "Exception: " + e.toString());
			            }
					}
				}
			}
		}
	}
	
	@Override
    public void jsonError(String errorMessage, int response) {
		if (Constants.DEBUG_MODE) Log.i("CDGDriver-TAG", "jsonError: "+errorMessage);
		// On a transport failure the refresh spinner stops and the message is shown, unless an
		// error dialog is already showing.
		refreshLayout.setRefreshing(false);
		
		if ((dialogError == null) || !dialogError.isShowing()) {
    		dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), errorMessage, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback); 
			dialogError.show();
		}
    }
	
	/**
	 * Builds the request from the device id, the platform name, and the stored driver id and
	 * session id. It then constructs HTTPPostAsyncTask with this fragment as callback under
	 * ID_API_POST_GET_JOB_LISTING, the tag that callbackJson checks.
	 */
	public Runnable rGetJobListing = new Runnable() {
		
		@Override
		public void run() {
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", String.valueOf(appPrefs.getDriverInfo().getId())));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			
			new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, 
					"getJobListing", jsonCallback, Constants.ID_API_POST_GET_JOB_LISTING, isShowLoading, false);
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
                              boolean currentlySticky) {
		if (l == lvBookingHistory) {
			
		}
	}

	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l, View header,
                                      int itemPosition, long headerId) {
		// The header that has just become sticky is drawn partly transparent.
		header.setAlpha(0.7f);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header,
			int offset) {
		// setAlpha needs API level 11, which the version check guarantees alongside fadeHeader.
		if (fadeHeader && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Alpha falls linearly with the offset: for a 40 px tall header, offset 10 gives 1 -
			// 10/40 = 0.75 and offset 40 gives 0.
			header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
		}
	}
}
