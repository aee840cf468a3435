/*
 * Shows one received message in a full-screen dialog and lets the driver close it or delete it.
 * Tapping delete queues a runnable on a Handler, which posts a "deleteMsg" request built from
 * stored driver, vehicle and session values. The same tap tells the caller's PopupCallback which
 * list position to drop, then dismisses the dialog. The server reply comes back to callbackJson on
 * this same instance, which turns its errorCode and status into a logout, an error popup or
 * nothing.
 */
package com.obsatix.cdgdriver.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.models.Message;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own click listener, popup callback and JSON callback, so clicks and the delete
 * reply are all handled on this one object.
 */
public class DialogMessage extends Dialog implements View.OnClickListener, PopupCallback, JsonCallback {
	
	// Callback
	private PopupCallback popupCallback, popupCallback02;
	/**
	 * Holds this dialog, so the request built in rDeleteMessage reports back to callbackJson here.
	 */
	private JsonCallback jsonCallback;
	
	// Context
	private Context mContext;
	
	// Components
	private LinearLayout layoutDialog;
	private ImageButton btnClose;
	private Button btnDelete, btnEndTrip;
	private EditText etTotalFare;
	private RelativeLayout layoutPromoAmt;
	private TextView tvMessage, tvTotalFareDescription, tvBookingFee, tvLabelBookingFee, tvLabelTotalFare, tvPromoAmt, tvPromoAmtLabel;
	
	// Objects
	private Message message;
	
	// Integers
	private int processID, animationIndex = 1, position;
	
	// Doubles
	private double totalFare = 0;
	
	// Objects
	private DatabaseHandler db;
	private AppPreferences appPrefs;
	private DialogOK dialogError;
	private DialogTwoButtons dialogErrorTwoButtons;
	
	/**
	 * Created in the constructor, so it posts to the looper of whichever thread builds the dialog;
	 * that thread needs a Looper or construction throws.
	 */
	private Handler handlerDeleteMsgAction;
	/**
	 * Reused form body for the delete request; rDeleteMessage clears it before each fill.
	 */
	private ArrayList<NameValuePair> nameValuePairsAction;
    
	/**
	 * position is the message's index in the caller's list and is handed back unchanged when
	 * delete is tapped; message and its text must be non-null, since the text is read here.
	 */
	public DialogMessage(Context context, int processID, PopupCallback popupCallback, int position, Message message) {
		super(context);
		this.mContext = context;
		
		// Defined layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_message);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// The window fills the screen with a tinted background, so the layout sits on a dimmed
		// full-screen overlay.
		getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_03)));
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Store arguments
		this.position = position;
		this.message = message;
		this.popupCallback = popupCallback;
		// Points back at this dialog, whose callBackPopup does nothing.
		this.popupCallback02 = this;
		this.processID = processID;

		db = new DatabaseHandler(mContext);
		appPrefs = new AppPreferences(mContext);
		
		layoutDialog = (LinearLayout) findViewById(R.id.layout_dialog);
		btnClose = (ImageButton) findViewById(R.id.btn_close);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		
		tvMessage.setTypeface(Utils.getFontDINProMedium(context));
		tvMessage.setText(message.getMsg().toString());
		
		// Initial values
		nameValuePairsAction = new ArrayList<NameValuePair>();
		jsonCallback = this;
		
		handlerDeleteMsgAction = new Handler();
		
		// Defined listener
		btnClose.setOnClickListener(this);
		
		btnDelete = (Button) findViewById(R.id.dialog_btn_delete);
		btnDelete.setTypeface(Utils.getFontDINProRegular(context));
		btnDelete.setOnClickListener(this);

		// animationIndex is 1, so the fade-in lasts 1 * 300 = 300 ms.
		YoYo.with(Techniques.FadeIn).duration(animationIndex * 300)
		.playOn(layoutDialog);
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnClose) {
			dismiss();
		} else if (v == btnDelete) {
			// post only queues the runnable, so the request is built after this method returns and
			// after dismiss(); dismissal does not cancel it, and the reply still reaches this
			// instance.
			handlerDeleteMsgAction.post(rDeleteMessage);
			// Boxed so the position travels through the Object parameter of callBackPopup.
			Integer removePosition = new Integer(position);
			// The caller learns of the delete at once, before any server reply, so its list can
			// drop the entry even if the request later fails.
			popupCallback.callBackPopup(removePosition, this.processID, Constants.DIALOG_BUTTON_MSG_DELETE);
			dismiss();
		}
		
	}
	
	/**
	 * Required by PopupCallback; error popups opened below report to the caller's popupCallback
	 * instead of here.
	 */
	@Override
	public void callBackPopup(Object data, int processID, int index) {
		
	}
	
	private Runnable rDeleteMessage = new Runnable() {

		@Override
		public void run() {
			
			// Clearing first keeps a second run from sending duplicate pairs.
			nameValuePairsAction.clear();
			nameValuePairsAction.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(mContext)));
			nameValuePairsAction.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairsAction.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			// Requires a vehicle selected for this driver in the local database, since the lookup
			// result is used directly.
			nameValuePairsAction.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairsAction.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairsAction.add(new BasicNameValuePair("msgId", String.valueOf(message.getMsgId())));
			
			// The process id passed here is the one callbackJson checks to recognise the reply.
			new HTTPPostAsyncTask(mContext, nameValuePairsAction, Constants.API_BASE_URL, "deleteMsg", jsonCallback, Constants.ID_API_POST_DELETE_MSG, true, false);
		}
	};

	@Override
	public void callbackJson(String result, int processId, int which) {
		
		// Defaults for missing fields: no error code, status false, empty message, so a reply
		// without "status" counts as a failure.
		boolean status = false;
		int errorCode = 0;
		String message = "";
		
		// Replies for any other process id are ignored.
		if (processId == Constants.ID_API_POST_DELETE_MSG) {
			
			if (result != null
					&& !result.equalsIgnoreCase("")) {

				try {
					JSONObject jsonObj = new JSONObject(result);

					// getString returns the text "null" for a JSON null, so that text is treated
					// like a missing key.
					if (jsonObj.has("errorCode")
							&& !jsonObj.getString("errorCode")
									.equalsIgnoreCase("null")) {
						errorCode = jsonObj.getInt("errorCode");
					}

					if (jsonObj.has("status")
							&& !jsonObj.getString("status").equalsIgnoreCase(
									"null")) {
						status = jsonObj.getBoolean("status");
					}
					
					if (jsonObj.has("message")
							&& !jsonObj.getString("message").equalsIgnoreCase(
									"null")) {
						message = jsonObj.getString("message");
					}
					
					// errorCode wins over status: -1 logs out silently, while 1 and 2 show an
					// error popup with different popup ids and then log out. Only with any other
					// code does status decide. For example {"status":false,"message":"x"} leaves
					// errorCode 0 and shows "x" in a failure popup, while {"status":true} shows
					// nothing.
					if (errorCode == -1) {
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {
						// Avoids stacking a second error popup while one from this dialog is still
						// visible.
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(mContext,
									mContext.getString(R.string.dialog_title_error),
									message, mContext.getString(R.string.btn_ok),
									Constants.POPUP_SESSION_INVALID, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();

					} else if (errorCode == 2) {
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(mContext,
									mContext.getString(R.string.dialog_title_error),
									message, mContext.getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT, popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (!status) {
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(mContext,
									mContext.getString(R.string.dialog_title_error),
									message, mContext.getString(R.string.btn_ok),
									Constants.POPUP_API_CALL_FAILED, popupCallback);
							dialogError.show();
						}
					}

				} catch (JSONException e) {
					// Parse failures, including a non-numeric errorCode, are only logged in debug
					// mode; otherwise the reply is dropped without feedback.
					if (Constants.DEBUG_MODE) {
						Log.e("CDGDriver-TAG", "JSONException: "
								+ e.toString());
					}
				} catch (Exception e) {
					if (Constants.DEBUG_MODE) {
						Log.e("CDGDriver-TAG", "Exception: " + e.toString());
					}
				}

			}
		}
	}
	
	/**
	 * Required by JsonCallback; transport errors reported here produce no visible result.
	 */
	@Override
	public void jsonError(String error, int which) {
		
	}
}
