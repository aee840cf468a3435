package com.obsatix.cdgdriver.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.obsatix.cdgdriver.R;

/**
 * Full-screen dimmed loading spinner shown while a request runs. It has no buttons; its owner
 * dismisses it. It is not cancelable unless the owner calls setCancelable(true).
 */
public class DialogProgressBar extends Dialog {

	public DialogProgressBar(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(context.getResources().getColor(
						R.color.black_03)));
		this.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
	}
}
