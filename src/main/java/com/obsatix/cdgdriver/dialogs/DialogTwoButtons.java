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
 * Popup with a title, a message and a left and a right button. Either button dismisses the dialog
 * and then reports DIALOG_BUTTON_LEFT or DIALOG_BUTTON_RIGHT with the dialog's processID to
 * popupCallback.
 */
public class DialogTwoButtons extends Dialog implements OnClickListener {

	private PopupCallback popupCallback;
	private LinearLayout layoutDialog;
	private TextView dialogTitle, dialogMessage;
	private Button btnLeft, btnRight;

	private int processID, animationIndex = 1;

	public DialogTwoButtons(Context context, String title, String message,
			String btnLeftName, String btnRightName, int processID,
			PopupCallback popupCallback) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_with_two_buttons);
		// Back and an outside tap do not close it, so the caller always gets one of the two
		// button callbacks.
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

		btnLeft = (Button) findViewById(R.id.dialog_btn_left);
		btnLeft.setTypeface(Utils.getFontDINProMedium(context));
		btnLeft.setOnClickListener(this);

		btnRight = (Button) findViewById(R.id.dialog_btn_right);
		btnRight.setTypeface(Utils.getFontDINProMedium(context));
		btnRight.setOnClickListener(this);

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

		btnLeft.setText(btnLeftName);
		btnRight.setText(btnRightName);

		YoYo.with(Techniques.FadeIn).duration(animationIndex * 300)
				.playOn(layoutDialog);
	}

	@Override
	public void onClick(View v) {
		if (v == btnLeft || v == btnRight) {
			// Dismissed first, so a caller that opens a new popup from the callback does not find
			// this one still showing.
			dismiss();
			if (popupCallback != null) {
				popupCallback.callBackPopup("", processID,
						v == btnLeft ? Constants.DIALOG_BUTTON_LEFT
								: Constants.DIALOG_BUTTON_RIGHT);
			}
		}
	}
}
