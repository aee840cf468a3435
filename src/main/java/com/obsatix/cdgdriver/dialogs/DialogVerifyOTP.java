/*
 * Shows a full-screen dialog that asks for an OTP code and reports the choice to the caller
 * through PopupCallback, with this dialog's processID and a button constant. The dialog cannot be
 * cancelled, so it closes only through its left, right or retry button. The right button first
 * checks the field and passes on the trimmed code. A text watcher fades a floating label in above
 * the field when text appears and out when the field empties, and it resets the hint that a failed
 * check turns red.
 */
package com.obsatix.cdgdriver.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;

public class DialogVerifyOTP extends Dialog implements OnClickListener {

	private Context mContext;
	private PopupCallback popupCallback;
	private TextView dialogTitle, dialogMessage, tvLabelOTP;
	private Button btnRight, btnLeft, btnRetry;
	private EditText etOTP;
	private RelativeLayout layoutDialog;

	/**
	 * animationIndex stays 1, so every fade and shake here lasts 300 ms.
	 */
	private int processID, animationIndex = 1;

	public DialogVerifyOTP(Context context, String title, String message,
			String btnLeftName, String btnRightName, int processID,
			PopupCallback popupCallback) {
		super(context);
		this.mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_verify_otp);
		// With back and outside taps disabled, the user must pick a button, so the caller always
		// gets a callBackPopup before the dialog closes.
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

		layoutDialog = (RelativeLayout) findViewById(R.id.layout_dialog);

		dialogTitle = (TextView) findViewById(R.id.dialog_title);
		dialogTitle.setTypeface(Utils.getFontDINProMedium(mContext));

		dialogMessage = (TextView) findViewById(R.id.dialog_message);
		dialogMessage.setTypeface(Utils.getFontDINProRegular(mContext));

		tvLabelOTP = (TextView) findViewById(R.id.tv_label_otp);
		tvLabelOTP.setTypeface(Utils.getFontDINProRegular(mContext));

		etOTP = (EditText) findViewById(R.id.et_otp);
		etOTP.setTypeface(Utils.getFontDINProMedium(mContext));

		TextWatcher otpTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The label's visibility is the state: fade in only while it is INVISIBLE and text
				// exists, so later keystrokes do not replay the animation.
				if (tvLabelOTP.getVisibility() == View.INVISIBLE
						&& s.length() > 0) {

					YoYo.with(Techniques.FadeInDown)
							.duration(300)
							.withListener(new AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {
									// Showing the label at the start makes the fade-in visible,
									// and the hint turns back from error red to grey once the user
									// types after a failed check.
									tvLabelOTP.setVisibility(View.VISIBLE);
									etOTP.setHint(mContext
											.getString(R.string.hint_otp));
									etOTP.setHintTextColor(mContext
											.getResources().getColor(
													R.color.hint_light_grey_01));
								}

								@Override
								public void onAnimationRepeat(Animator animation) {

								}

								@Override
								public void onAnimationEnd(Animator animation) {

								}

								@Override
								public void onAnimationCancel(Animator animation) {

								}
							}).playOn(tvLabelOTP);

				} else if (tvLabelOTP.getVisibility() == View.VISIBLE
						&& s.length() <= 0) {
					// The label is hidden only when the fade-out ends, so text typed during those
					// 300 ms still sees VISIBLE and starts neither animation.
					YoYo.with(Techniques.FadeOutUp)
							.duration(300)
							.withListener(new AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {

									etOTP.setHint(mContext
											.getString(R.string.hint_otp));
									etOTP.setHintTextColor(mContext
											.getResources().getColor(
													R.color.hint_light_grey_01));
								}

								@Override
								public void onAnimationRepeat(Animator animation) {

								}

								@Override
								public void onAnimationEnd(Animator animation) {
									tvLabelOTP.setVisibility(View.INVISIBLE);
									// Text typed during the fade-out brings the label back.
									afterTextChanged(etOTP.getText());
								}

								@Override
								public void onAnimationCancel(Animator animation) {

								}
							}).playOn(tvLabelOTP);
				}
			}
		};

		etOTP.addTextChangedListener(otpTextWatcher);
		// Runs with the watcher already attached, so a label that the layout shows is faded out on
		// an empty field.
		etOTP.setText("");

		btnRight = (Button) findViewById(R.id.dialog_btn_right);
		btnRight.setTypeface(Utils.getFontDINProMedium(mContext));
		btnRight.setOnClickListener(this);

		btnLeft = (Button) findViewById(R.id.dialog_btn_left);
		btnLeft.setTypeface(Utils.getFontDINProMedium(mContext));
		btnLeft.setOnClickListener(this);

		btnRetry = (Button) findViewById(R.id.dialog_btn_retry);
		btnRetry.setTypeface(Utils.getFontDINProMedium(mContext));
		btnRetry.setOnClickListener(this);

		// title and message must be non-null. An empty title turns INVISIBLE and keeps its space,
		// while an empty message turns GONE and collapses.
		if (!title.equals("")) {
			dialogTitle.setVisibility(View.VISIBLE);
			dialogTitle.setText(title);
		} else {
			dialogTitle.setVisibility(View.INVISIBLE);
		}

		if (!message.equals("")) {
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
		if (v == btnLeft) {
			// The caller is told before the fade-out, and the dialog is dismissed only when the
			// 300 ms animation ends.
			popupCallback.callBackPopup("", processID,
					Constants.DIALOG_BUTTON_LEFT);
			YoYo.with(Techniques.FadeOut).duration(animationIndex * 300)
					.withListener(new AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							dismiss();
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					}).playOn(layoutDialog);
		} else if (v == btnRight) {

			boolean hasError = false;
			int index = 0;
			// Follows a multi-field pattern where the first invalid field takes focus; with one
			// field, index is always 0 and etOTP is the field chosen.
			View viewHighlighted = null;

			// Whitespace-only input counts as empty. The field is cleared so that the red error
			// hint shows in place of the spaces.
			if (etOTP.getText().toString().trim().equalsIgnoreCase("")) {
				hasError = true;
				etOTP.setText("");
				etOTP.setHint(mContext.getString(R.string.error_message_otp_01));
				etOTP.setHintTextColor(mContext.getResources().getColor(
						R.color.error_red));

				YoYo.with(Techniques.Shake).duration(animationIndex * 300)
						.playOn(etOTP);

				if (index == 0)
					viewHighlighted = etOTP;

				index++;
			}

			if (!hasError) {
				// The code is trimmed, so " 1234 " reaches the caller as "1234", and the dialog
				// closes at once without the fade-out.
				popupCallback.callBackPopup(etOTP.getText().toString().trim(),
						processID, Constants.DIALOG_BUTTON_RIGHT);
				dismiss();
			} else {
				if (viewHighlighted != null)
					viewHighlighted.requestFocus();
			}

		} else if (v == btnRetry) {
			// Retry passes empty data and closes the dialog; the caller decides what a retry does.
			popupCallback.callBackPopup("", processID,
					Constants.DIALOG_BUTTON_RETRY);

			dismiss();
		}
	}
}
