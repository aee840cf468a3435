package com.obsatix.cdgdriver.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Popup with a title, a message and one button. The button dismisses the dialog and then reports
 * DIALOG_BUTTON_OK with the dialog's processID to popupCallback.
 */
public class DialogOK extends Dialog implements OnClickListener {

	private PopupCallback popupCallback;
	private LinearLayout layoutDialog;
	private TextView dialogTitle, dialogMessage;
	private Button btnOK;

	private int processID, animationIndex = 1;

	public DialogOK(Context context, String title, String message,
			String btnName, int processID, PopupCallback popupCallback) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_with_single_button);
		// Back and an outside tap do not close it, so the caller always gets the button callback.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(context.getResources().getColor(
						R.color.black_03)));
		this.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		this.popupCallback = popupCallback;
		this.processID = processID;

		layoutDialog = (LinearLayout) findViewById(R.id.layout_dialog);

		dialogTitle = (TextView) findViewById(R.id.dialog_title);
		dialogTitle.setTypeface(Utils.getFontDINProMedium(context));

		dialogMessage = (TextView) findViewById(R.id.dialog_message);
		dialogMessage.setTypeface(Utils.getFontDINProRegular(context));

		btnOK = (Button) findViewById(R.id.dialog_btn_neutral);
		btnOK.setTypeface(Utils.getFontDINProMedium(context));
		btnOK.setOnClickListener(this);

		// An empty (or null) title or message takes no space.
		if (title != null && !title.equals("")) {
			dialogTitle.setVisibility(View.VISIBLE);
			dialogTitle.setText(title);
		} else {
			dialogTitle.setVisibility(View.GONE);
		}

		if (message != null && !message.equals("")) {
			dialogMessage.setVisibility(View.VISIBLE);
			dialogMessage.setText(message);
		} else {
			dialogMessage.setVisibility(View.GONE);
		}

		btnOK.setText(btnName);

		YoYo.with(Techniques.FadeIn).duration(animationIndex * 300)
				.playOn(layoutDialog);
	}

	@Override
	public void onClick(View v) {
		if (v == btnOK) {
			// Dismissed first, so a caller that opens a new popup from the callback does not find
			// this one still showing.
			dismiss();
			if (popupCallback != null) {
				popupCallback.callBackPopup("", processID,
						Constants.DIALOG_BUTTON_OK);
			}
		}
	}
}
