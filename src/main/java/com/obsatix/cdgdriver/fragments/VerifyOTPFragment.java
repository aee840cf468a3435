/*
 * Sets up the OTP verification screen with the soft keyboard hidden and an action bar titled for
 * OTP with a back button and no menu button. The fragment is retained across activity re-creation.
 * onResume hides the logout and rest actions and rebuilds the options menu. The button and layout
 * listeners are attached, and the popup and JSON callbacks point at this fragment.
 */
package com.obsatix.cdgdriver.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class VerifyOTPFragment extends Fragment implements View.OnClickListener,
		PopupCallback, JsonCallback {

	private static Context context;

	private AppPreferences appPrefs;
	private DatabaseHandler db;
	private DialogOK dialogOK, dialogError;
	private Handler handlerUpdateMap;

	private static PopupCallback popupCallback;
	private JsonCallback jsonCallback;

	private ArrayList<NameValuePair> nameValuePairs;

	private RelativeLayout layoutBtn;
	private Button btnVerifyOTP;

	private int animationIndex = 1;
	private int screenId = 0;
	private Booking selectedBooking = null;

	private boolean isSetup = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Retaining the instance keeps field values across activity re-creation, while
		// onCreateView still runs again for the new activity.
		setRetainInstance(true);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		final View rootView = (View) inflater.inflate(
				R.layout.fragment_verify_otp, container, false);
		// Stored statically and refreshed on each onCreateView; onResume casts it to an Activity
		// to rebuild the menu.
		context = getActivity();

		appPrefs = new AppPreferences(getActivity());
		db = new DatabaseHandler(getActivity());

		popupCallback = this;
		jsonCallback = this;

		nameValuePairs = new ArrayList<NameValuePair>();

		layoutBtn = (RelativeLayout) rootView.findViewById(R.id.layout_btn);
		btnVerifyOTP = (Button) rootView.findViewById(R.id.btn_verify_otp);
		btnVerifyOTP.setTypeface(Utils.getFontDINProRegular(getActivity()));

		layoutBtn.setVisibility(View.VISIBLE);

		// Set before updateActionBar so the call gets the back-button flag as true and the
		// menu-button flag as false.
		MainActivity.isShowMenuButton = false;
		Utils.updateActionBar(getActivity(),
				getString(R.string.title_verify_otp), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);

		// Both the surrounding layout and the button inside it report clicks here, and onClick
		// tells them apart by identity.
		layoutBtn.setOnClickListener(this);
		btnVerifyOTP.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// While this screen is showing, both the logout and rest actions are always hidden,
		// whatever the booking state; invalidateOptionsMenu applies the change.
		Constants.isShowActionLogout = false;
		Constants.isShowActionRest = false;
		((Activity) context).invalidateOptionsMenu();
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (v == layoutBtn) {
		} else if (v == btnVerifyOTP) {
		}

	}

	@Override
	public void callBackPopup(Object object, int popupId, int status) {
		if (popupId == Constants.POPUP_API_CALL_SUCCEED) {
		} else if (popupId == Constants.POPUP_API_CALL_FAILED) {
		}
	}

	@Override
	public void callbackJson(String result, int code, int status) {
	}

	@Override
	public void jsonError(String msg, int code) {

	}

	private Runnable rVerifyOTP = new Runnable() {

		@Override
		public void run() {

		}

	};
}
