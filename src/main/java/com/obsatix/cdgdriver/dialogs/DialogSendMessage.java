/*
 * Shows a full-screen dialog where the driver types a free-text message and posts it to the server
 * through the "sendMsg" call. Tapping send disables the button and posts rSendMessage, which
 * builds the request fields and hands them to HTTPPostAsyncTask with this dialog as the JSON
 * callback. The reply comes back through callbackJson, or jsonError on failure. Either path
 * re-enables the button. A successful status dismisses the dialog, session error codes log the
 * driver out, and other failures show one error popup wired to the caller's callback.
 */
package com.obsatix.cdgdriver.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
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

public class DialogSendMessage extends Dialog implements OnClickListener,
		PopupCallback, JsonCallback {

	private Context mContext;
	/**
	 * The caller's callback is never invoked here directly; it is handed to every error DialogOK,
	 * so the caller receives those popups' button events under their process IDs.
	 */
	private PopupCallback popupCallback, popupCallback02;
	private LinearLayout layoutDialog;
	private ImageButton btnClose;
	private EditText tvMessage;
	private TextView tvLabelTotalFare, tvTotalFareDescription, tvPromoAmt,
			tvPromoAmtLabel, tvBookingFee, tvLabelBookingFee;
	private EditText etTotalFare;
	private RelativeLayout layoutPromoAmt;
	private DatabaseHandler db;
	private AppPreferences appPrefs;
	private int processID, position, animationIndex = 1;
	/**
	 * One list is reused for every send and is cleared at the start of each run, so fields from an
	 * earlier attempt never pile up.
	 */
	private ArrayList<NameValuePair> nameValuePairsAction;
	private Message message;
	private JsonCallback jsonCallback;
	/**
	 * Holds the last error popup shown; callers check isShowing so a second error while one is
	 * visible does not stack another popup.
	 */
	private DialogOK dialogError;
	private DialogTwoButtons dialogErrorTwoButtons;

	/**
	 * Created on the constructor's thread, so posted runnables run on that thread's looper after
	 * the current click handling returns.
	 */
	private Handler handlerSendMsgAction;

	private double totalFare = 0.00;

	private Button btnEndTrip, btnSend;

	public DialogSendMessage(Context context, int processID,
			PopupCallback popupCallback) {
		super(context);
		this.mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_send_message);
		// Unlike the OTP dialog, back and outside taps close this one without any callback to the
		// caller.
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(context.getResources().getColor(
						R.color.black_03)));
		this.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		this.position = position;
		this.message = message;
		this.popupCallback = popupCallback;
		this.popupCallback02 = this;
		this.processID = processID;

		db = new DatabaseHandler(mContext);
		appPrefs = new AppPreferences(mContext);

		layoutDialog = (LinearLayout) findViewById(R.id.layout_dialog);

		btnClose = (ImageButton) findViewById(R.id.btn_close);
		tvMessage = (EditText) findViewById(R.id.tv_message);
		tvMessage.setTypeface(Utils.getFontDINProMedium(mContext));

		nameValuePairsAction = new ArrayList<NameValuePair>();
		// Stored so the anonymous Runnable can pass this dialog as the JSON callback.
		jsonCallback = this;
		handlerSendMsgAction = new Handler();

		btnClose.setOnClickListener(this);

		btnSend = (Button) findViewById(R.id.dialog_btn_send);
		btnSend.setTypeface(Utils.getFontDINProRegular(mContext));
		btnSend.setOnClickListener(this);

		// animationIndex is 1 here, so the fade-in lasts 300 ms.
		YoYo.with(Techniques.FadeIn).duration(animationIndex * 300)
				.playOn(layoutDialog);
	}

	@Override
	public void onClick(View v) {
		if (v == btnClose) {

			dismiss();

		} else if (v == btnSend) {

			// Posting defers the send until after this click returns. The button stays disabled
			// until the reply or an error arrives, so quick repeated taps send only once.
			btnSend.setEnabled(false);
			handlerSendMsgAction.post(rSendMessage);

		}
	}

	/**
	 * Left empty because the popups this dialog opens report to the caller's callback, not to this
	 * one.
	 */
	@Override
	public void callBackPopup(Object data, int processID, int index) {
	}

	/**
	 * Request errors show an error popup, and the dialog stays open.
	 */
	@Override
	public void jsonError(String e, int processID) {
		btnSend.setEnabled(true);
		showSendError(e);
	}

	/**
	 * Opens a new error popup only when none is on screen; a popup that is already showing keeps
	 * its text.
	 */
	private void showSendError(String text) {
		if (dialogError == null || !dialogError.isShowing()) {
			dialogError = new DialogOK(mContext,
					mContext.getString(R.string.dialog_title_error), text,
					mContext.getString(R.string.btn_ok),
					Constants.POPUP_API_CALL_FAILED, popupCallback);
			dialogError.show();
		}
	}

	private Runnable rSendMessage = new Runnable() {

		@Override
		public void run() {
			// Clearing first means a resend posts exactly six fields again rather than twelve.
			nameValuePairsAction.clear();
			nameValuePairsAction.add(new BasicNameValuePair("deviceUDID", Utils
					.getDeviceUniqueId(mContext)));
			nameValuePairsAction.add(new BasicNameValuePair("deviceType",
					"Android"));
			nameValuePairsAction.add(new BasicNameValuePair("driverID",
					appPrefs.getDriverInfo().getId()));
			// The vehicle ID comes from a database lookup of the vehicle selected for the stored
			// driver ID, not from the preferences.
			nameValuePairsAction.add(new BasicNameValuePair("vehicleID", db
					.getSelectedVehicleByDriverId(
							appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairsAction.add(new BasicNameValuePair("sessionID",
					String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			// The text is sent untrimmed and unchecked, so an empty field is still posted.
			nameValuePairsAction.add(new BasicNameValuePair("msg", tvMessage
					.getText().toString()));

			// The process ID passed here is the one callbackJson compares against before it
			// handles a reply.
			new HTTPPostAsyncTask(mContext, nameValuePairsAction,
					Constants.API_BASE_URL, "sendMsg", jsonCallback,
					Constants.ID_API_POST_SEND_MSG, true, false);
		}
	};

	@Override
	public void callbackJson(String result, int processID, int index) {
		// Re-enabling comes first, so every way out of this method, including the catch blocks,
		// lets the user try again.
		btnSend.setEnabled(true);
		try {
			boolean hasError = false;
			int errorCode = 0;
			boolean status = false;
			String message = "";

			// A reply with another process ID or a null result is otherwise ignored, and the
			// dialog stays open.
			if (processID == Constants.ID_API_POST_SEND_MSG && result != null) {

				// An empty reply means the request failed: an error is shown, and the dialog stays open.
				hasError = result.equalsIgnoreCase("") ? true : false;
				if (hasError)
					showSendError(mContext.getString(R.string.error_message_connection_timeout));
				if (!hasError) {
					JSONObject jsonObj = new JSONObject(result);

					// A JSON null reads back as the string "null" and maps to the default. For
					// example, {"errorCode":null,"status":true} gives errorCode 0 and status true,
					// and the dialog is dismissed.
					if (jsonObj.has("errorCode"))
						errorCode = jsonObj.getString("errorCode")
								.equalsIgnoreCase("null") ? 0 : jsonObj
								.getInt("errorCode");
					if (jsonObj.has("status"))
						status = jsonObj.getString("status")
								.equalsIgnoreCase("null") ? false : jsonObj
								.getBoolean("status");
					if (jsonObj.has("message"))
						message = jsonObj.getString("message")
								.equalsIgnoreCase("null") ? "" : jsonObj
								.getString("message");

					// Code -1 logs out with no popup, 1 and 2 first show the server message with
					// different popup IDs, and any other code, including 0, falls through to the
					// status check.
					if (errorCode == -1) {
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 1) {
						// session expired
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_SESSION_INVALID,
									popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else if (errorCode == 2) {
						if (dialogError == null || !dialogError.isShowing()) {
							dialogError = new DialogOK(
									mContext,
									mContext.getString(R.string.dialog_title_error),
									message,
									mContext.getString(R.string.btn_ok),
									Constants.POPUP_FORCE_LOGOUT,
									popupCallback);
							dialogError.show();
						}
						MainActivity.invalidSessionLogout();
					} else {
						if (status) {
							// Message successfully sent.
							dismiss();
						} else {
							// When status is false or missing, the popup shows the server's
							// message, which is empty if the reply had none.
							if (dialogError == null
									|| !dialogError.isShowing()) {
								dialogError = new DialogOK(
										mContext,
										mContext.getString(R.string.dialog_title_error),
										message,
										mContext.getString(R.string.btn_ok),
										Constants.POPUP_API_CALL_FAILED,
										popupCallback);
								dialogError.show();
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// Only malformed JSON reaches the user as a server-error popup; other exceptions are
			// logged in debug mode and otherwise dropped.
			if (Constants.DEBUG_MODE)
				Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
			showSendError(mContext.getString(R.string.error_message_server_error));
		} catch (Exception e) {
			if (Constants.DEBUG_MODE)
				Log.e("CDGDriver-TAG", "Exception: " + e.toString());
		}
	}

}
