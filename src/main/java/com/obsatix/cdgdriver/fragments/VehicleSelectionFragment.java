/*
 * Shows the driver's vehicles from the local database in a list, records the tapped vehicle as the
 * only selected one, and on Save posts a selectVehicle request. The request carries device,
 * session, booking, last-location and ETA fields. The JSON reply either pops the back stack or
 * shows an error dialog, logging the driver out for error codes -1, 1 and 2. onCreateView must run
 * first because it creates the database handler, preferences, parameter list, handler and list
 * that the click handlers, runnable and reply handler use. onResume turns the logout and rest menu
 * actions on or off from the current booking's status.
 */
package com.obsatix.cdgdriver.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.adapters.VehicleArrayAdapter;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.models.Vehicle;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleSelectionFragment extends Fragment implements
		PopupCallback, JsonCallback, View.OnClickListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	private Context context;
	private static Animation spinClockWise;

	private AppPreferences appPrefs;
	private DatabaseHandler db;
	private VehicleArrayAdapter vehicleArrayAdapter;
	private DialogOK dialogOK, dialogError;
	private Handler handler;

	private JsonCallback jsonCallback;
	private PopupCallback popupCallback;

	private TextView tvSelectedVehicleNo, tvSelectedVehicleType, tvHeader;
	private ListView lvVehicle;
	private Button btnSave;

	/**
	 * Request parameters for selectVehicle, reused on every Save; the runnable clears it before
	 * adding fields so earlier values are never sent twice.
	 */
	private ArrayList<NameValuePair> nameValuePairs;

	private List<Vehicle> vehicleList;

	private View viewHeader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Set before updateActionBar so the call gets the back-button flag as true and the
		// menu-button flag as false.
		MainActivity.isShowMenuButton = false;

		Utils.updateActionBar(getActivity(),
				getString(R.string.title_your_vehicle), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);

		MainActivity.enableDrawerSwipeable(true);

		final View rootView = (View) inflater.inflate(
				R.layout.fragment_vehicle_selection, container, false);
		// Kept so onResume can cast it to an Activity and rebuild the options menu.
		context = getActivity();
		if (appPrefs == null) {
			appPrefs = new AppPreferences(getActivity());
		}

		db = new DatabaseHandler(getActivity());
		nameValuePairs = new ArrayList<NameValuePair>();
		handler = new Handler();

		popupCallback = this;
		jsonCallback = this;

		vehicleList = new ArrayList<Vehicle>();

		tvSelectedVehicleNo = (TextView) rootView
				.findViewById(R.id.tv_selected_vehicle_no);
		tvSelectedVehicleNo.setTypeface(Utils
				.getFontDINProMedium(getActivity()));

		tvSelectedVehicleType = (TextView) rootView
				.findViewById(R.id.tv_selected_vehicle_type);
		tvSelectedVehicleType.setTypeface(Utils
				.getFontDINProRegular(getActivity()));

		lvVehicle = (ListView) rootView.findViewById(R.id.lv_vehicle);

		btnSave = (Button) rootView.findViewById(R.id.btn_save);
		btnSave.setTypeface(Utils.getFontDINProRegular(getActivity()));
		btnSave.setOnClickListener(this);

		// Replaces the empty list made above; the adapter below is built on this same list object,
		// so flag changes made in onItemClick show after notifyDataSetChanged.
		vehicleList = db
				.getVehiclesByDriverId(appPrefs.getDriverInfo().getId());

		viewHeader = inflater.inflate(R.layout.row_vehicle_header, null);
		tvHeader = (TextView) viewHeader.findViewById(R.id.tv_header);

		tvHeader.setTypeface(Utils.getFontDINProRegular(getActivity()));

		// The header takes list position 0, so every vehicle row sits one position after its index
		// in vehicleList.
		lvVehicle.addHeaderView(viewHeader);

		vehicleArrayAdapter = new VehicleArrayAdapter(getActivity(),
				vehicleList);
		lvVehicle.setAdapter(vehicleArrayAdapter);
		lvVehicle.setOnItemSelectedListener(this);
		lvVehicle.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (db == null) {
			db = new DatabaseHandler(getActivity());
		}
		// A booking with status 1, 3, 6, 7 or 8 is handled like having no booking; any other
		// status hides both actions. For example, status 7 shows logout, and shows rest unless the
		// driver is out of credit, while status 2 hides both.
		Booking selectedBooking = db.getCurrentBookingByDriverId(appPrefs
				.getDriverInfo().getId());
		if (selectedBooking == null) {
			Constants.isShowActionLogout = true;
			// Rest is offered only while the driver is not out of credit.
			Constants.isShowActionRest = appPrefs.getDriverInfo().getIsOutOfCredit() ? false
					: true;
		} else if (selectedBooking.getStatus() != 1
				&& selectedBooking.getStatus() != 7
				&& selectedBooking.getStatus() != 3
				&& selectedBooking.getStatus() != 6
				&& selectedBooking.getStatus() != 8) {
			// Booking still in progress: logout and rest are not allowed
			Constants.isShowActionLogout = false;
			Constants.isShowActionRest = false;
		} else {
			Constants.isShowActionLogout = true;
			Constants.isShowActionRest = appPrefs.getDriverInfo().getIsOutOfCredit() ? false
					: true;
		}
		((Activity) context).invalidateOptionsMenu();

	}

	@Override
	public void onClick(View v) {
		if (v == btnSave) {
			// The handler was created in onCreateView on the UI thread, so the request is built on
			// that thread after the click handler returns.
			handler.post(rSelectVehicle);
		}
	}

	@Override
	public void callBackPopup(Object object, int popupId, int status) {
		if (popupId == Constants.POPUP_API_CALL_SUCCEED) {
		} else if (popupId == Constants.POPUP_API_CALL_FAILED) {
		} else if (popupId == Constants.POPUP_FORCE_LOGOUT
				|| popupId == Constants.POPUP_SESSION_INVALID) {
		}
	}

	@Override
	public void callbackJson(String result, int code, int status) {
		// Stays false unless the reply has a usable "status" field, so a reply without one falls
		// into the error-dialog branch.
		boolean goNext = false;
		int errorCode;
		String message;
		// Only the select-vehicle reply is handled. A null result is ignored. An empty string
		// skips parsing, so neither a dialog nor navigation follows.
		if (code == Constants.ID_API_POST_SELECT_VEHICLE) {
				if (result != null) {
					boolean isNull = (result.equalsIgnoreCase("")) ? true : false;
					try {
						if (!isNull) {
							JSONObject jsonObj = new JSONObject(result);

							// A missing field or the literal text "null" gives 0; for example
							// {"errorCode":"null"} yields 0. A non-numeric value makes getInt
							// throw a JSONException, which the catch below reports.
							errorCode = (jsonObj.has("errorCode") && !jsonObj
									.getString("errorCode").equalsIgnoreCase(
											"null")) ? jsonObj
									.getInt("errorCode") : 0;
							goNext = (jsonObj.has("status") && !jsonObj
									.getString("status").equalsIgnoreCase("null")) ? jsonObj
									.getBoolean("status") : false;
							message = (jsonObj.has("message") && !jsonObj
									.getString("message").equalsIgnoreCase("null")) ? jsonObj
									.getString("message") : "";

							// Code -1 logs out at once with no dialog. Codes 1 and 2 first show
							// the server message, but only when no error dialog is already
							// visible. In every case logout is called regardless of whether a
							// dialog was shown.
							if (errorCode == -1) {
								MainActivity.invalidSessionLogout();
							} else if (errorCode == 1) {
								if (dialogError == null
										|| !dialogError.isShowing()) {
									dialogError = new DialogOK(
											getActivity(),
											getString(R.string.dialog_title_error),
											message,
											getString(R.string.btn_ok),
											Constants.POPUP_SESSION_INVALID,
											popupCallback);
									dialogError.show();
								}
								MainActivity.invalidSessionLogout();
							} else if (errorCode == 2) {
								if (dialogError == null
										|| !dialogError.isShowing()) {
									dialogError = new DialogOK(
											getActivity(),
											getString(R.string.dialog_title_error),
											message,
											getString(R.string.btn_ok),
											Constants.POPUP_FORCE_LOGOUT,
											popupCallback);
									dialogError.show();
								}
								MainActivity.invalidSessionLogout();
							} else {
								// A true status with any other error code means the vehicle was
								// accepted, and popping the back stack returns to the previous
								// screen.
								if (goNext) {
									if (MainActivity.fm != null) {
										MainActivity.fm.popBackStack();
									}

								} else {
									// Other errors show the server message, or an empty message
									// when the reply has none.
									if (dialogError == null
											|| !dialogError.isShowing()) {
										dialogError = new DialogOK(
												getActivity(),
												getString(R.string.dialog_title_error),
												message,
												getString(R.string.btn_ok),
												Constants.POPUP_API_CALL_FAILED,
												popupCallback);
										dialogError.show();
									}
								}
							}
						}

					} catch (JSONException jsonEx) {
						// Parse failures are logged only in debug mode, and the user is shown
						// an error dialog.
						if (Constants.DEBUG_MODE) {
							Log.e("CDGDriver-TAG", "JSONException: "
									+ jsonEx.toString());
						}
						// The dialog shows the parser's own exception message rather than a server
						// message.
						if (dialogError == null
								|| !dialogError.isShowing()) {
							dialogError = new DialogOK(
									getActivity(),
									getString(R.string.dialog_title_error),
									jsonEx.getMessage(),
									getString(R.string.btn_ok),
									Constants.POPUP_API_CALL_FAILED,
									popupCallback);
							dialogError.show();
						}
					} catch (Exception ex) {
						if (Constants.DEBUG_MODE) {
							Log.e("CDGDriver-TAG",
									"Exception: " + ex.toString());
						}
					}
				}

		}

	}

	/**
	 * Transport-level errors are only logged in debug mode; no dialog or retry follows.
	 */
	@Override
	public void jsonError(String msg, int code) {
		if (Constants.DEBUG_MODE) {
			Log.i("CDGDriver-TAG", "jsonError: " + msg);
		}
	}

	/**
	 * Builds the selectVehicle form fields and starts the POST. Data comes from preferences and
	 * the local database rather than from the list views.
	 */
	private Runnable rSelectVehicle = new Runnable() {

		@Override
		public void run() {
			nameValuePairs.clear();
			Location lastLocation = db.getMyLastLocationByDriverId(appPrefs
					.getDriverInfo().getId());
			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils
					.getDeviceUniqueId(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", appPrefs
					.getDriverInfo().getId()));
			// Reads the vehicle flagged as selected in the database, which onItemClick writes on
			// every tap, so Save sends the most recently tapped row.
			nameValuePairs.add(new BasicNameValuePair("vehicleID", db
					.getSelectedVehicleByDriverId(
							appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String
					.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairs.add(new BasicNameValuePair("jobNo", db
					.getCurrentBookingJobNoByDriverId(appPrefs.getDriverInfo()
							.getId())));
			nameValuePairs
					.add(new BasicNameValuePair(
							"vehicleStatus",
							Utils.getVehicleStatus(getActivity(),
									Constants.ACTION_SELECT_VEHICLE,
									appPrefs.getIsResting())));
			// With no stored location, lat, lng, speed, direction and accuracy are all sent as
			// zero, for example "0.000000" and "0.0". Locale.US keeps a dot as the decimal
			// separator whatever the device locale.
			nameValuePairs
					.add(new BasicNameValuePair("lat", String.format(
							Locale.US, "%.6f",
							lastLocation == null ? 0 : lastLocation
									.getLatitude())));
			nameValuePairs.add(new BasicNameValuePair("lng", String.format(
					Locale.US, "%.6f",
					lastLocation == null ? 0 : lastLocation.getLongitude())));
			nameValuePairs
					.add(new BasicNameValuePair("speed", String.format(
							Locale.US, "%.1f",
							lastLocation == null ? 0 : lastLocation.getSpeed())));
			nameValuePairs.add(new BasicNameValuePair("direction", String
					.format(
							Locale.US, "%.1f",
							lastLocation == null ? 0 : lastLocation.getBearing())));
			nameValuePairs.add(new BasicNameValuePair("gpsAccuracy", String
					.format(
							Locale.US, "%.1f",
							lastLocation == null ? 0 : lastLocation
									.getAccuracy())));
			nameValuePairs.add(new BasicNameValuePair("eventTime", Utils
					.getTimeStamp()));

			Booking booking = db.getCurrentBookingByDriverId(appPrefs
					.getDriverInfo().getId());

			// The setting is divided by 60 and truncated before comparing. For example, a setting
			// of 150 gives a floor of 2, so a booking ETA of 1 is sent as 2 and an ETA of 8 as 8.
			// No current booking sends 0.
			int ETA = 0;

			// ETA is never reported below the configured minimum (in minutes)
			if (booking != null) {
				if (booking.getETA() >= (int) (appPrefs.getSetting()
						.getMinimumETA() / 60.0F)) {
					ETA = booking.getETA();
				} else {
					ETA = (int) (appPrefs.getSetting().getMinimumETA() / 60.0F);
				}
			}
			nameValuePairs.add(new BasicNameValuePair("eta", String.valueOf(ETA)));

			// Passes this fragment as the JSON callback together with the select-vehicle request
			// ID that callbackJson checks for.
			new HTTPPostAsyncTask(getActivity(), nameValuePairs,
					Constants.API_BASE_URL, "selectVehicle",
					jsonCallback, Constants.ID_API_POST_SELECT_VEHICLE, true,
					false);
		}

	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Makes the tapped vehicle the single selected one. Every vehicle is cleared and written to
	 * the database, then the tapped one is set and written again. Because of the header, tapping
	 * position 2 selects vehicleList index 1.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == lvVehicle) {
			// position 0 is the list header
			if (position > 0) {
				for (int i = 0; i < vehicleList.size(); i++) {
					vehicleList.get(i).setIsSelected(false);
					db.updateVehicle(appPrefs.getDriverInfo().getId(),
							vehicleList.get(i));
				}
				vehicleList.get(position - 1).setIsSelected(true);
				db.updateVehicle(appPrefs.getDriverInfo().getId(),
						vehicleList.get(position - 1));
				vehicleArrayAdapter.notifyDataSetChanged();
			}

		}

	}

}
