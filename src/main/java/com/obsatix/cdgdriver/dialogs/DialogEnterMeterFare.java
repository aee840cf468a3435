/*
 * Shows a full-screen dialog where the driver types the metered fare as a whole part and a decimal
 * part, shows the current booking's fee, and keeps a running total. Text watchers rebuild
 * meteredFare on every edit, and the End Trip click checks it against the min/max fare settings
 * and, when the booking has an estimated fare, against the estimate plus or minus the fare range.
 * A fare outside min/max opens an OK error dialog, while one outside the estimate window opens a
 * two-button warning whose answer comes back through callBackPopup on this same object. An
 * accepted fare is saved into the current booking with end location, end time and status 8 and
 * reported to the caller's callback, and then the dialog fades out and dismisses.
 */
package com.obsatix.cdgdriver.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.util.Locale;

/**
 * Dialog asking driver for enter metered fare
 */
public class DialogEnterMeterFare extends Dialog implements View.OnClickListener, PopupCallback {
	/**
	 * Id passed back to popupCallback when the trip ends; it is kept apart from the ids of the
	 * child popups this dialog opens.
	 */
	private int processID;
	private PopupCallback popupCallback;
	/**
	 * Always this object, handed to the child error and warning dialogs so their button results
	 * reach callBackPopup below.
	 */
	private PopupCallback popupCallback02;
	private Context mContext;
	private AppPreferences appPrefs;
	private DatabaseHandler db;
	/**
	 * Multiplier for animation length: with 1, both fade-in and fade-out last 1 * 300 = 300 ms.
	 */
	private int animationIndex = 1;	
	private LinearLayout layoutDialog;
	private TextView tvLabelEnterMeteredFare, tvLabelBookingFee, tvLabelTotalFare;
	private ImageView ivMeterFare;
	private EditText etMeterFare01, etMeterFare02;
	private EditText etBookingFee01, etBookingFee02;
	private EditText etTotalFare;
	private Button btnEndTrip;
	/**
	 * Shared between the text watchers, which write it, and onClick/callBackPopup, which validate
	 * and save it.
	 */
	private double meteredFare = 0.00;
	/**
	 * Both child dialogs are held in fields so a repeat click can check isShowing and not stack a
	 * second copy.
	 */
	private DialogOK dialogError;
	private DialogTwoButtons dialogErrorTwoButtons;

	/**
	 * Creates the dialog for entering the metered fare of the current booking
	 * @param context
	 * @param processID
	 * @param popupCallback
	 */
	public DialogEnterMeterFare(Context context, int processID, PopupCallback popupCallback) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_enter_meter_fare);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_03)));
		// MATCH_PARENT on both axes makes the dialog cover the screen behind a translucent
		// background.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);	        
		
		this.popupCallback = popupCallback;
		this.popupCallback02 = this;
		
		this.processID = processID;
		
		// Handling data
		db = new DatabaseHandler(context);
        appPrefs = new AppPreferences(context);
        
        // tvLabelEnterMeteredFare
        layoutDialog = (LinearLayout)findViewById(R.id.layout_dialog);	        
        tvLabelEnterMeteredFare = (TextView)findViewById(R.id.tv_label_enter_metered_fare);
        tvLabelEnterMeteredFare.setTypeface(Utils.getFontDINProRegular(context));
        
        // ivMeterFare
        ivMeterFare = (ImageView)findViewById(R.id.iv_meter_fare);
        
        // etMeterFare
        etMeterFare01 = (EditText)findViewById(R.id.et_meter_fare_01);
        etMeterFare01.setTypeface(Utils.getFontDINProRegular(context));
        etMeterFare02 = (EditText)findViewById(R.id.et_meter_fare_02);
        etMeterFare02.setTypeface(Utils.getFontDINProRegular(context));
        
        // tvLabelBookingFee
        tvLabelBookingFee = (TextView)findViewById(R.id.tv_label_booking_fee);
        tvLabelBookingFee.setTypeface(Utils.getFontDINProRegular(context));
        
        // etBookingFee
        etBookingFee01 = (EditText)findViewById(R.id.et_booking_fee_01);
        etBookingFee01.setTypeface(Utils.getFontDINProRegular(context));
        etBookingFee02 = (EditText)findViewById(R.id.et_booking_fee_02);
        etBookingFee02.setTypeface(Utils.getFontDINProRegular(context));
        
        // tvLabelTotalFare
        tvLabelTotalFare = (TextView)findViewById(R.id.tv_label_total_fare);
        tvLabelTotalFare.setTypeface(Utils.getFontDINProRegular(context));
        
        // etTotalFare
        etTotalFare = (EditText)findViewById(R.id.et_total_fare);
        etTotalFare.setTypeface(Utils.getFontDINProRegular(context));
        
        
        // Read once and captured by the watchers, which is why it is final; the fee shown and
        // added to the total comes from this snapshot.
        final Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
        
        if (Constants.DEBUG_MODE) {
        	Log.d("CDGDriver-TAG", "currentBooking.getBookingFee(): " + String.format("%.2f", currentBooking.getBookingFee()));
        }
        
        // The cast truncates toward zero, so a fee of 3.5 gives "3" for the whole-number field.
        String bookingFee01 = String.format("%d", (long)currentBooking.getBookingFee());
        // Locale.US makes the separator a "." so indexOf finds it; 3.5 formats as "3.50" and the
        // substring leaves "50".
        String bookingFee02 = String.format(Locale.US, "%.2f", currentBooking.getBookingFee());
        bookingFee02 = bookingFee02.substring(bookingFee02.indexOf(".") + 1);
        
        
        if (Constants.DEBUG_MODE) {
        	Log.d("CDGDriver-TAG", "bookingFee01: " + bookingFee01);
        	Log.d("CDGDriver-TAG", "bookingFee02: " + bookingFee02);
        }
        
        // Assign value to booking fee
        etBookingFee01.setText(bookingFee01);
        etBookingFee02.setText(bookingFee02.substring(bookingFee02.indexOf(".") + 1));
        
        // Fee and total are shown but cannot be edited; only the two metered-fare fields take
        // input.
        etBookingFee01.setEnabled(false);
        etBookingFee02.setEnabled(false);
        
        etTotalFare.setEnabled(false);
        
        /*====================================================================================================
		 * ENTER METERED FARE, KEYBOARD NUMPAD
		 * BEGIN
		 *===================================================================================================*/
        
		TextWatcher meteredFare01TextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Joins the two fields with a dot and parses the result, treating an empty field
				// as 0: "12" and "5" give 12.5, "12" and "05" give 12.05, two empty fields give
				// 0.0.
				meteredFare = Double.parseDouble(String.valueOf((etMeterFare01.getText().toString().trim().equalsIgnoreCase("") ? 0 : etMeterFare01.getText().toString().trim())) + "." + String.valueOf((etMeterFare02.getText().toString().trim().equalsIgnoreCase("") ? 0 : etMeterFare02.getText().toString().trim())));
				
				// The total is the metered fare plus the booking fee, rounded to two decimals for
				// display only; meteredFare itself is not rounded.
				etTotalFare.setText(String.format("%.2f", meteredFare + currentBooking.getBookingFee()));
			}
		};
				
		etMeterFare01.addTextChangedListener(meteredFare01TextWatcher);
		
		TextWatcher meteredFare02TextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				meteredFare = Double.parseDouble(String.valueOf((etMeterFare01.getText().toString().trim().equalsIgnoreCase("") ? 0 : etMeterFare01.getText().toString().trim())) + "." + String.valueOf((etMeterFare02.getText().toString().trim().equalsIgnoreCase("") ? 0 : etMeterFare02.getText().toString().trim())));
				
				etTotalFare.setText(String.format("%.2f", meteredFare + currentBooking.getBookingFee()));
			}
		};
		
		// The same watcher instance as the whole-number field, so an edit in either field
		// recomputes the fare from both.
		etMeterFare02.addTextChangedListener(meteredFare01TextWatcher);
		// Runs once at construction so the total shows before any typing: empty fields parse as
		// 0.0 and the total equals the booking fee.
		meteredFare = Double.parseDouble(String.valueOf((etMeterFare01.getText().toString().trim().equalsIgnoreCase("") ? 0 : etMeterFare01.getText().toString().trim())) + "." + String.valueOf((etMeterFare02.getText().toString().trim().equalsIgnoreCase("") ? 0 : etMeterFare02.getText().toString().trim())));
		
		etTotalFare.setText(String.format("%.2f", meteredFare + currentBooking.getBookingFee()));
		
		/*====================================================================================================
		 * ENTER METERED FARE, KEYBOARD NUMPAD
		 * END
		 *===================================================================================================*/
		
        // dialogButtonEndTrip
        btnEndTrip = (Button)findViewById(R.id.dialog_btn_end_trip);
        btnEndTrip.setTypeface(Utils.getFontDINProRegular(context));
        btnEndTrip.setOnClickListener(this);
			        
		// Fades the inner layout in, not the window, matching the fade-out that precedes dismiss.
		YoYo.with(Techniques.FadeIn).duration(animationIndex * 300).playOn(layoutDialog);
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnEndTrip) {
			// Re-reads the booking from the database so the saved copy starts from the stored
			// record, not the snapshot taken at construction.
			final Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
			
			if (Constants.DEBUG_MODE) {
				Log.d("CDGDriver-TAG", "meteredFare: " + meteredFare);
				Log.d("CDGDriver-TAG", "getMaxFare: " + appPrefs.getSetting().getMaxFare());
				Log.d("CDGDriver-TAG", "getMinFare: " + appPrefs.getSetting().getMinFare());
				Log.d("CDGDriver-TAG", "currentBooking.getEstimatedFare(): " + currentBooking.getEstimatedFare());
				Log.d("CDGDriver-TAG", "getFareRange: " + appPrefs.getSetting().getFareRange());
			}
			
			// Both bounds are inclusive: with min 3 and max 500, fares of 3 and 500 pass, while
			// 2.99 goes to the error dialog.
			if (meteredFare >= appPrefs.getSetting().getMinFare() && meteredFare <= appPrefs.getSetting().getMaxFare()) {
				// Checked only when an estimate exists: with estimate 20 and range 5, any fare
				// from 15 to 25 saves at once, and 26 or 14 opens the warning.
				if (currentBooking.getEstimatedFare() > 0 && (meteredFare < currentBooking.getEstimatedFare() - appPrefs.getSetting().getFareRange() || meteredFare > currentBooking.getEstimatedFare() + appPrefs.getSetting().getFareRange())) {
		        	// Dialog two buttons
			        if (dialogErrorTwoButtons == null || (dialogErrorTwoButtons != null && !dialogErrorTwoButtons.isShowing())) {
			        	dialogErrorTwoButtons = new DialogTwoButtons(mContext, 
						 		  mContext.getString(R.string.dialog_title_warning),
						 		  mContext.getString(R.string.error_message_meter_fare_out_of_range_02),
						 		  mContext.getString(R.string.btn_amend),
						 		  mContext.getString(R.string.btn_proceed),
						 		  Constants.POPUP_METER_FARE_OUT_OF_RANGE_WARNING,
						 		  this.popupCallback02
				 		  );
			        	
			        	dialogErrorTwoButtons.show();	
			        }
				}
				else {
					currentBooking.setMeteredFare(meteredFare);
					// The taxi fare stored is the metered fare plus the booking fee, the same sum
					// shown in the total field.
					currentBooking.setTaxiFare(meteredFare + currentBooking.getBookingFee());					
					
					// End coordinates come from the last location stored for this driver, not from
					// a fresh GPS reading.
					Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
					
					currentBooking.setEndLat(myLastLocation.getLatitude());
					currentBooking.setEndLon(myLastLocation.getLongitude());
					currentBooking.setEndTime(Utils.getTimeStamp());
					currentBooking.setStatus(8);
					
					// The booking is written back before the caller is notified, so the caller can
					// read the finished trip from the database.
					db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), currentBooking);
	        		
		        	// Reports this dialog's own processID with DIALOG_BUTTON_END_TRIP; the result
		        	// object is an empty string.
		        	popupCallback.callBackPopup("", processID, Constants.DIALOG_BUTTON_END_TRIP);
		        	
		        	// dismiss runs only in onAnimationEnd, so the dialog stays up for the 300 ms
		        	// fade-out after the caller has been notified.
		        	YoYo.with(Techniques.FadeOut).duration(animationIndex * 300).withListener(new Animator.AnimatorListener() {				
						@Override
						public void onAnimationStart(Animator animation) {}
						
						@Override
						public void onAnimationRepeat(Animator animation) {}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							dismiss();						
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {}
					}).playOn(layoutDialog);
				}
			}
			else {
				// Same guard as the warning: only one error dialog is shown at a time.
				if (dialogError == null || (dialogError != null && !dialogError.isShowing())) {
					dialogError = new DialogOK(mContext,
							mContext.getString(R.string.dialog_title_error),
							mContext.getString(R.string.error_message_meter_fare_out_of_range),
							mContext.getString(R.string.btn_ok),
							Constants.POPUP_METER_FARE_OUT_OF_RANGE,
							this.popupCallback02);
					dialogError.show();
				}
			}
					
		}		
	}

	/**
	 * Receives button results from the child dialogs opened in onClick; the processID parameter
	 * names which child answered and hides the field of the same name.
	 */
	@Override
	public void callBackPopup(Object result, int processID, int dialogButton) {
		// The plain error needs no action: the fare dialog stays open for the driver to change the
		// amount.
		if (processID == Constants.POPUP_METER_FARE_OUT_OF_RANGE) {
			// Nothing to do, the driver amends the fare
		}
		else if (processID == Constants.POPUP_METER_FARE_OUT_OF_RANGE_WARNING) {
			// Any button other than the left one accepts the out-of-range fare and ends the trip
			// with the same save steps as onClick.
			if (dialogButton != Constants.DIALOG_BUTTON_LEFT) {
				// The fare saved is meteredFare as it stands now, which is the value checked when
				// the warning was opened unless the fields changed since.
				final Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
				
				currentBooking.setMeteredFare(meteredFare);
				currentBooking.setTaxiFare(meteredFare + currentBooking.getBookingFee());					
				
				Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
				
				currentBooking.setEndLat(myLastLocation.getLatitude());
				currentBooking.setEndLon(myLastLocation.getLongitude());
				currentBooking.setEndTime(Utils.getTimeStamp());
				currentBooking.setStatus(8);
				
				db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), currentBooking);
        		
	        	// Uses this.processID so the caller gets this dialog's id, not the warning popup's
	        	// id held in the parameter.
	        	popupCallback.callBackPopup("", this.processID, Constants.DIALOG_BUTTON_END_TRIP);
	        	
	        	// Same fade-out as in onClick: dismiss waits for the animation to end.
	        	YoYo.with(Techniques.FadeOut).duration(animationIndex * 300).withListener(new Animator.AnimatorListener() {				
					@Override
					public void onAnimationStart(Animator animation) {}
					
					@Override
					public void onAnimationRepeat(Animator animation) {}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						dismiss();						
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {}
				}).playOn(layoutDialog);
			}
		}
	}
}
