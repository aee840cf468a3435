/*
 * Builds a full-screen dimmed dialog whose constructor binds the three password fields and two
 * buttons, then fades the panel in. A right-button tap reads and trims all three fields, checks
 * each in turn, and either marks the failing fields through showError and focuses the first, or
 * dismisses and passes the values on. The callback fires at most once per dialog, after dismiss,
 * and only from a button.
 */
package com.obsatix.cdgdriver.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Dialog asking for the current password, a new password and the new password again. Passwords
 * are 5 digits. The left button cancels (DIALOG_BUTTON_LEFT); the right button checks the fields
 * and, when they pass, reports DIALOG_BUTTON_RIGHT with a String[] {current, new, retyped new}.
 */
public class DialogChangePassword extends Dialog implements OnClickListener {

	private Context mContext;
	private PopupCallback popupCallback;
	private LinearLayout layoutDialog;
	private TextView dialogTitle, tvLabelCurrentPassword, tvLabelNewPassword,
			tvLabelRetypeNewPassword;
	private EditText etCurrentPassword, etNewPassword, etRetypeNewPassword;
	private Button btnLeft, btnRight;

	/**
	 * animationIndex scales both the fade-in and the shake: 1 * 300 gives 300 ms.
	 */
	private int processID, animationIndex = 1;

	/**
	 * currentPassword, when not empty, is filled into the current password field (callers pass
	 * "").
	 */
	public DialogChangePassword(Context context, String title,
			String btnLeftName, String btnRightName, int processID,
			PopupCallback popupCallback, String currentPassword) {
		super(context);
		this.mContext = context;
		// The title feature must be requested before setContentView, which Android requires of
		// window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_change_password);
		// Closed only through its buttons, so the caller always gets a callback.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(context.getResources().getColor(
						R.color.black_03)));
		// Matching the parent lets the black_03 background dim the whole screen around the panel.
		this.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		this.popupCallback = popupCallback;
		this.processID = processID;

		layoutDialog = (LinearLayout) findViewById(R.id.layout_dialog);

		dialogTitle = (TextView) findViewById(R.id.dialog_title);
		dialogTitle.setTypeface(Utils.getFontDINProMedium(mContext));

		tvLabelCurrentPassword = (TextView) findViewById(R.id.tv_label_current_password);
		tvLabelCurrentPassword.setTypeface(Utils.getFontDINProRegular(mContext));
		etCurrentPassword = (EditText) findViewById(R.id.et_current_password);
		etCurrentPassword.setTypeface(Utils.getFontDINProMedium(mContext));

		tvLabelNewPassword = (TextView) findViewById(R.id.tv_label_new_password);
		tvLabelNewPassword.setTypeface(Utils.getFontDINProRegular(mContext));
		etNewPassword = (EditText) findViewById(R.id.et_new_password);
		etNewPassword.setTypeface(Utils.getFontDINProMedium(mContext));

		tvLabelRetypeNewPassword = (TextView) findViewById(R.id.tv_label_retype_new_password);
		tvLabelRetypeNewPassword.setTypeface(Utils.getFontDINProRegular(mContext));
		etRetypeNewPassword = (EditText) findViewById(R.id.et_retype_new_password);
		etRetypeNewPassword.setTypeface(Utils.getFontDINProMedium(mContext));

		btnLeft = (Button) findViewById(R.id.dialog_btn_left);
		btnLeft.setTypeface(Utils.getFontDINProMedium(mContext));
		btnLeft.setOnClickListener(this);

		btnRight = (Button) findViewById(R.id.dialog_btn_right);
		btnRight.setTypeface(Utils.getFontDINProMedium(mContext));
		btnRight.setOnClickListener(this);

		// A null or empty title hides the title view, so it takes no space.
		if (title != null && !title.equals("")) {
			dialogTitle.setVisibility(View.VISIBLE);
			dialogTitle.setText(title);
		} else {
			dialogTitle.setVisibility(View.GONE);
		}

		if (currentPassword != null && !currentPassword.equals("")) {
			etCurrentPassword.setText(currentPassword);
		}

		btnLeft.setText(btnLeftName);
		btnRight.setText(btnRightName);

		YoYo.with(Techniques.FadeIn).duration(animationIndex * 300)
				.playOn(layoutDialog);
	}

	@Override
	public void onClick(View v) {
		if (v == btnLeft) {
			// Dismissed before the callback, so a popup opened from the callback does not find
			// this one still showing.
			dismiss();
			if (popupCallback != null) {
				// Cancel carries "" as data, not an array, so callers must check the button before
				// casting.
				popupCallback.callBackPopup("", processID,
						Constants.DIALOG_BUTTON_LEFT);
			}
		} else if (v == btnRight) {
			// Trimming means "12345 " is checked and sent as "12345".
			String currentPassword = etCurrentPassword.getText().toString().trim();
			String newPassword = etNewPassword.getText().toString().trim();
			String retypeNewPassword = etRetypeNewPassword.getText().toString().trim();
			View viewHighlighted = null;

			// Each field shows its own error in its hint; the first failing field gets the focus.
			if (currentPassword.equals("")) {
				viewHighlighted = showError(etCurrentPassword,
						R.string.error_message_current_password_01, viewHighlighted);
			} else if (currentPassword.length() != 5
					|| !Utils.isValidDigit(currentPassword)) {
				viewHighlighted = showError(etCurrentPassword,
						R.string.error_message_current_password_02, viewHighlighted);
			}

			// The retype field is compared only when the new password itself passes; so new "123"
			// with retype "999" reports only the new-password error, and the retype field keeps
			// its text.
			if (newPassword.equals("")) {
				viewHighlighted = showError(etNewPassword,
						R.string.error_message_new_password_01, viewHighlighted);
			} else if (newPassword.length() != 5
					|| !Utils.isValidDigit(newPassword)) {
				viewHighlighted = showError(etNewPassword,
						R.string.error_message_new_password_02, viewHighlighted);
			} else if (!newPassword.equals(retypeNewPassword)) {
				viewHighlighted = showError(etRetypeNewPassword,
						R.string.error_message_new_password_03, viewHighlighted);
			}

			// A null viewHighlighted means no check failed, because showError always returns a
			// view.
			if (viewHighlighted == null) {
				dismiss();
				if (popupCallback != null) {
					// At this point retypeNewPassword equals newPassword, so the last two array
					// entries are the same.
					popupCallback.callBackPopup(new String[] { currentPassword,
							newPassword, retypeNewPassword }, processID,
							Constants.DIALOG_BUTTON_RIGHT);
				}
			} else {
				// Fields that failed stay cleared with their red hints until the user types again.
				viewHighlighted.requestFocus();
			}
		}
	}

	/**
	 * Clears the field, shows the error as a red hint and shakes the field. Returns the view to
	 * focus: the earlier one if there is one, else this field.
	 */
	private View showError(EditText et, int errorMessageRes, View viewHighlighted) {
		// Clearing the text makes the error hint visible in place of the input.
		et.setText("");
		et.setHint(mContext.getString(errorMessageRes));
		et.setHintTextColor(mContext.getResources().getColor(R.color.error_red));
		YoYo.with(Techniques.Shake).duration(animationIndex * 300).playOn(et);
		// With current "" and new "12a45", current is marked first and returned; the new field's
		// call gets that view back, so focus goes to the current password field.
		return viewHighlighted != null ? viewHighlighted : et;
	}
}
