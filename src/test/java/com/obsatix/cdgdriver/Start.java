package com.obsatix.cdgdriver;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start (README): the dispatch stand-in is up (AppTest), then the launcher, LoginActivity,
 * opens under Robolectric against it and what the login screen shows is printed. Run by name only.
 */
public class Start extends AppTest {

	@Test
	public void launcher() {
		LoginActivity login = launch(LoginActivity.class, null);
		System.out.println("LoginActivity shows:");
		print(login.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
