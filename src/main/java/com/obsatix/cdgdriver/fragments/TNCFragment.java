/*
 * Shows the terms and conditions text. onCreateView sets the shared menu-button flag to false,
 * updates the action bar with the title, inflates the layout and applies the regular font to the
 * content TextView. onResume sets the shared Constants logout and rest flags from the driver's
 * current booking, using the same status rules as the job listing, and then refreshes the options
 * menu. jsonError shows the message in an error dialog, one at a time; the other callbacks have
 * empty bodies.
 */
package com.obsatix.cdgdriver.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.obsatix.cdgdriver.views.InteractiveScrollView;

public class TNCFragment extends Fragment implements
		PopupCallback, JsonCallback, View.OnClickListener {

	private Context context;
	
	private AppPreferences appPrefs;
	private DatabaseHandler db;
	
	private JsonCallback jsonCallback;
	private PopupCallback popupCallback;
	private DialogOK dialogOK;
	/**
	 * Error dialog that is currently or was last shown; it is checked so repeated failures do not
	 * stack dialogs.
	 */
	private DialogOK dialogError;
	
	private static Animation spinClockWise;
	
	private InteractiveScrollView svLayoutContent;
	private LinearLayout layoutContent;
	private TextView tvContent;
	
    public TNCFragment() {}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// false goes to updateActionBar as the menu-button flag, and its negation, true, goes in
		// the slot before it.
		MainActivity.isShowMenuButton = false;
        Utils.updateActionBar(getActivity(), getString(R.string.title_tnc), true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
		MainActivity.enableDrawerSwipeable(true);
        
        View rootView = inflater.inflate(R.layout.fragment_tnc, container, false);
        
        context = getActivity();
		if (appPrefs == null) appPrefs = new AppPreferences(getActivity());
		db = new DatabaseHandler(getActivity());
		
        popupCallback = this;
        jsonCallback = this;
        
        appPrefs = new AppPreferences(getActivity());
        popupCallback = this;
        
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        svLayoutContent = (InteractiveScrollView) rootView.findViewById(R.id.sv_layout_content);
        layoutContent = (LinearLayout) rootView.findViewById(R.id.layout_content);
    	tvContent = (TextView) rootView.findViewById(R.id.tv_content);
    	tvContent.setTypeface(Utils.getFontDINProRegular(getActivity()));
    	
        return rootView;
    }
    
    @Override
	public void onDestroyView() {
		super.onDestroyView();
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Created on demand when null so the booking lookup below has a handler.
    	if (db == null) db = new DatabaseHandler(getActivity());
    	
    	// Logout stays allowed with no current booking or with status 1, 3, 6, 7 or 8, and rest
    	// also needs the driver not to be out of credit. Any other status disables both.
    	Booking myBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
    	if (myBooking == null) {
    		Constants.isShowActionLogout = true;
    		Constants.isShowActionRest = appPrefs.getDriverInfo().getIsOutOfCredit() ? false : true;
    	}
    	else {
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
		
	}
	
	@Override
    public void jsonError(String errorMessage, int response) {
		if (Constants.DEBUG_MODE) Log.i("CDGDriver-TAG", "jsonError: "+errorMessage);
		
		// A failure that arrives while the error dialog is still showing gets no second dialog.
		if ((dialogError == null) || !dialogError.isShowing()) {
    		dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error), errorMessage, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback); 
			dialogError.show();
		}
    }
}
