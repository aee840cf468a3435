/*
 * Runs the driver sign-in screen. onCreate prepares push registration and offline speech files,
 * then init wires the views, requests server settings and opens MainActivity when preferences
 * already mark the driver as logged in. onClick validates sign-in and forgot-password taps and
 * posts Runnables that fill a shared parameter list and start HTTPPostAsyncTask requests tagged
 * with process IDs. callbackJson branches on that ID to store driver, vehicle, booking or setting
 * data, while jsonError and callBackPopup handle failures and dialog buttons. The flags editNRIC
 * and maskNRIC track whether the ID field holds a masked copy of the saved ID or text the user
 * typed.
 */
package com.obsatix.cdgdriver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.models.Driver;
import com.obsatix.cdgdriver.models.Setting;
import com.obsatix.cdgdriver.models.Vehicle;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.umeng.MyApplication;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.TTS;
import com.obsatix.cdgdriver.utils.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.umeng.message.IUmengCallback;
import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, JSON and popup callbacks itself, so init can hand this one instance to the
 * views, the HTTP tasks and the dialogs.
 */
public class LoginActivity extends Activity implements View.OnClickListener, JsonCallback, PopupCallback {

	private AppPreferences appPrefs;
	/**
	 * Both callback fields are set to this activity in init and passed to every HTTPPostAsyncTask
	 * and DialogOK created here; they stay null until init runs.
	 */
	private PopupCallback popupCallback;
    private JsonCallback jsonCallback;
	private DatabaseHandler db;
	/**
	 * dialogError carries every failure popup and dialogOK only the forgot-password success popup.
	 * Each is replaced only when the previous one is no longer showing, so several error replies
	 * in a row do not stack dialogs.
	 */
	private DialogOK dialogOK, dialogError;
	/**
	 * Registered in onCreate for one push status action; its onReceive does nothing.
	 */
	private MyReceiver myReceiver = null;
	private String ttsDirPath;
	private PushAgent mPushAgent;
	
	/**
	 * editNRIC turns true once the user changes the ID field while it is not masked; maskNRIC is
	 * true while the field shows the starred copy of the saved ID. onClick uses editNRIC to decide
	 * whether to put the saved ID back before validating.
	 */
	private boolean editNRIC, maskNRIC;
	/**
	 * Both handlers are created in init on the main thread, so the Runnables posted to them run on
	 * the UI thread after the current callback returns.
	 */
	private Handler handler, handlerSetting;
	private LinearLayout layoutInput;
	private TextView tvLabelNRIC, tvLabelPassword, tvVersion;
	private EditText etNRIC, etPassword;
	private Button btnForgot, btnSignIn;
    private String versionNumber;
    private int versionCode;
	/**
	 * nameValuePairs is shared by the login and forgot-password requests and is cleared at the
	 * start of each; nameValuePairsSetting is used only for the settings request.
	 */
	private ArrayList<NameValuePair> nameValuePairs, nameValuePairsSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Initialises the Baidu map SDK with the application context before any layout is
		// inflated.
		SDKInitializer.initialize(getApplicationContext());
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.umeng.message.example.action.UPDATE_STATUS");
		registerReceiver(myReceiver, filter);

		// onAppStart is called on every creation, before push enabling is tried further down in
		// the branch that does not finish.
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// initTTS copies the offline speech files into place before TTS.getInstance runs, so they
		// exist on disk when the speech helper is created.
		initTTS();
		TTS.getInstance(this);
		// A launch carrying EXIT_APP skips the spoken phrase, since that launch only closes the
		// screen again further down.
		if(!getIntent().getBooleanExtra("EXIT_APP",false)){
			TTS.speak("吉林约车");
		}

		// The translucent status bar is only requested on API 19 and later, where the flag exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window w = getWindow();
			w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// When the launch intent has the brought-to-front flag, the activity finishes before any
		// layout or init. Finishing inside onCreate goes straight to onDestroy without onStart or
		// onResume, which matters because onResume reads appPrefs and etNRIC, and only init sets
		// them.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {

			finish();

		} else {
			Utils.updateActionBar(this, "", false, false, false, null);
			setContentView(R.layout.activity_login);
			// Push is enabled only when the application object already records push as on;
			// mEnableCallback then stores the registration ID that sign-in needs.
			if(((MyApplication) getApplication()).isPush_status())
				mPushAgent.enable(mEnableCallback);
			// init must run after setContentView, because it looks up every view by ID.
			init();

			// With EXIT_APP the screen is still fully built, including the settings request posted
			// by init, and then finishes.
			if(getIntent().getBooleanExtra("EXIT_APP",false)){
				finish();
			}
		}

	}

	/**
	 * Copies seven offline speech data and licence files from the app assets into
	 * Constants.TTS_DIR_PATH. Each copy passes false for overwriting, so files already present
	 * from an earlier launch are left as they are and only missing ones are written.
	 */
	private void initTTS() {
		ttsDirPath =Constants.TTS_DIR_PATH;

		// The directory must exist first, because FileOutputStream cannot create missing parent
		// folders.
		makeDir(ttsDirPath);
		// 拷贝所有的离线资源
		copyFromAssetsToSdcard(false, "bd_etts_speech_female.dat", ttsDirPath +
				"/bd_etts_speech_female.dat");
		copyFromAssetsToSdcard(false, "bd_etts_speech_male.dat", ttsDirPath +
				"/bd_etts_speech_male.dat");
		copyFromAssetsToSdcard(false, "bd_etts_text.dat",ttsDirPath +
				"/bd_etts_text.dat");
		copyFromAssetsToSdcard(false, "temp_license",ttsDirPath +
				"/temp_license");
		copyFromAssetsToSdcard(false, "english/bd_etts_speech_female_en.dat", ttsDirPath
				+ "/bd_etts_speech_female_en.dat");
		copyFromAssetsToSdcard(false, "english/bd_etts_speech_male_en.dat", ttsDirPath +
				"/bd_etts_speech_male_en.dat");
		copyFromAssetsToSdcard(false, "english/bd_etts_text_en.dat", ttsDirPath +
               "/bd_etts_text_en.dat");
	}

	/**
	 * Creates the directory and any missing parents. The boolean result of mkdirs is not checked,
	 * so a failure only shows up later as copy errors that are printed and skipped.
	 */
	private void makeDir(String dir_path) {
		File file = new File(dir_path);
		if (!file.exists())
			file.mkdirs();
		
	}

	/**
	 * 将资源文件从assets拷贝到目标路径
	 * 
	 * @param isCover
	 *            是否覆盖已存在的目标文件
	 * @param source
	 * @param dest
	 */
	private void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
		// A copy happens when overwriting is requested or the target is missing; with isCover
		// false an existing file of any size counts as done.
		File file = new File(dest);
		if (isCover || (!isCover && !file.exists())) {
			InputStream is = null;
			FileOutputStream fos = null;
			// The asset is opened before the output file, so when the asset cannot be opened the
			// destination is never created and the next launch tries the copy again.
			try {
				is = getResources().getAssets().open(source);
				String path = dest;
				fos = new FileOutputStream(path);
				byte[] buffer = new byte[1024];
				int size = 0;
				// read returns -1 at the end of the asset, which ends the loop, and each pass
				// writes exactly the size bytes just read into the 1024-byte buffer. Example: a
				// 2500-byte asset is written as 1024, 1024 and 452 bytes.
				while ((size = is.read(buffer, 0, 1024)) >= 0) {
					fos.write(buffer, 0, size);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed here whatever happened above, each in its own try, so a
				// failing close on one still lets the other close.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Called by the push agent after enable. On success it records push as enabled in both the
	 * push library prefs and the application object, then reads the registration ID on the main
	 * thread through handler. onFailure does nothing, so the channel ID stays unset and sign-in
	 * stops at the missing-token dialog.
	 */
	public IUmengCallback mEnableCallback = new IUmengCallback() {

		@Override
		public void onSuccess() {
			MessageSharedPrefs.getInstance(LoginActivity.this)
					.setIsEnabled(true);
			((MyApplication) LoginActivity.this.getApplication())
					.setPush_status(true);
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Only a non-empty registration ID is stored. It goes into the Baidu channel
					// ID field, which onClick checks before sign-in and rLogin sends as
					// notificationToken. A new AppPreferences replaces the appPrefs field here.
					String deviceToken = mPushAgent.getRegistrationId();
					Log.i("yxtb", "mainactivty deviceToken" + deviceToken);
					if (deviceToken != null && !deviceToken.isEmpty()) {
						appPrefs = new AppPreferences(getApplicationContext());
						appPrefs.setBaiduChannelId(deviceToken);
					}
				}
			});
		}

		@Override
		public void onFailure(String s, String s1) {

		}
	};

	@Override
	public void onStart() {

		super.onStart();

	}

	@Override
	protected void onResume() {

		// Reset here because init's setText of the saved ID ran the ID TextWatcher while maskNRIC
		// was still false, and that set editNRIC.
		editNRIC = false;
		// With a saved ID the field is shown masked, with characters 3 to 14 turned into '*'.
		// Example: an 18-character ID keeps its first three and last three characters visible. The
		// loop needs the saved ID to be at least 15 characters long, or setCharAt throws; IDs
		// saved by sign-in below are 18 characters.
		if (!appPrefs.getLastLoggedInNRIC().equalsIgnoreCase("")) {
			// maskNRIC is set before setText so that the TextWatcher does not count the masked
			// text as an edit.
			maskNRIC = true;
			StringBuilder maskedNRIC = new StringBuilder(appPrefs.getLastLoggedInNRIC());
			for (int i = 3; i < 15; i++) {
				maskedNRIC.setCharAt(i, '*');
			}
			etNRIC.setText(maskedNRIC.toString());
		}

		super.onResume();
	
	}

	@Override
	public void onPause() {
		
		super.onPause();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	@Override
	public void onLowMemory() {

		// Asks the runtime for a garbage collection when the system reports low memory.
		System.gc();

	}

	/**
	 * Back finishes the screen when there is no connection and otherwise goes through
	 * onBackPressed; both cases report the key as handled. Other keys return false without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!Utils.isConnectionAvailable(LoginActivity.this)) {
				// 没有网的情况下退出程序
				finish();
			} else {
				super.onBackPressed();
			}
			ret = true;

		}
		return ret;

	}

	/**
	 * Results from started activities are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Builds all view and helper state. onCreate calls it once per creation, and onResume, onClick
	 * and the callbacks rely on the fields it sets.
	 */
	private void init() {

        // Keeps the soft keyboard hidden when the window first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        db = new DatabaseHandler(this);
		appPrefs = new AppPreferences(this);
		jsonCallback = this;
		popupCallback = this;

		// The parameter lists and handlers are created before rGetSetting is posted at the end of
		// init, since the Runnables use them.
		nameValuePairs = new ArrayList<NameValuePair>();
		handler = new Handler();

		handlerSetting = new Handler();
		nameValuePairsSetting = new ArrayList<NameValuePair>();

		layoutInput = (LinearLayout) findViewById(R.id.layout_input);

        tvLabelNRIC = (TextView) findViewById(R.id.tv_label_nric);
        tvLabelNRIC.setTypeface(Utils.getFontDINProRegular(LoginActivity.this));
        etNRIC = (EditText) findViewById(R.id.et_nric);
        etNRIC.setTypeface(Utils.getFontDINProMedium(LoginActivity.this));
        etNRIC.setOnClickListener(this);
        btnForgot = (Button) findViewById(R.id.btn_forgot);
        btnForgot.setTypeface(Utils.getFontDINProRegular(LoginActivity.this));
        btnForgot.setOnClickListener(this);

        tvLabelPassword = (TextView) findViewById(R.id.tv_label_password);
        tvLabelPassword.setTypeface(Utils.getFontDINProRegular(LoginActivity.this));
        etPassword = (EditText) findViewById(R.id.et_password);
		etPassword.setTypeface(Utils.getFontDINProMedium(LoginActivity.this));

		btnSignIn = (Button) findViewById(R.id.btn_sign_in);
		btnSignIn.setTypeface(Utils.getFontDINProRegular(LoginActivity.this));
		btnSignIn.setOnClickListener(this);

        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setTypeface(Utils.getFontDINProRegular(LoginActivity.this));

		// Floating label for the ID field. When text appears in an empty field the label fades in
		// from above, and when the field is emptied it fades out and becomes invisible at the end
		// of the animation. The label's visibility decides which direction runs, so a change that
		// keeps the field non-empty plays nothing.
		TextWatcher tw = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			public void afterTextChanged(Editable s) {
				// Only changes made while the field is not masked count as edits; setText calls
				// made while maskNRIC is true leave editNRIC false.
				if (!maskNRIC) {
					editNRIC = true;
				}
				// Visibility flips at the start of the fade-in but only at the end of the
				// fade-out. Typing during a fade-out therefore finds the label still VISIBLE and
				// plays nothing, which is why the end callback runs this check again.
				if (tvLabelNRIC.getVisibility() == View.INVISIBLE && s.length() > 0) {
					YoYo.with(Techniques.FadeInDown)
							.duration(300)
							.withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
									tvLabelNRIC.setVisibility(View.VISIBLE);
									etNRIC.setHint(getString(R.string.hint_driver_id));
									etNRIC.setHintTextColor(getResources().getColor(R.color.hint_light_grey_01));
								}
								@Override
								public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
								}
								@Override
								public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
								}
								@Override
								public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
								}
							})
							.playOn(tvLabelNRIC);
				}
				else if (tvLabelNRIC.getVisibility() == View.VISIBLE && s.length() <= 0) {
					YoYo.with(Techniques.FadeOutUp)
							.duration(300)
							.withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
									etNRIC.setHint(getString(R.string.hint_driver_id));
									etNRIC.setHintTextColor(getResources().getColor(R.color.hint_light_grey_01));
								}
								@Override
								public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
									tvLabelNRIC.setVisibility(View.INVISIBLE);
									// Text typed during the fade-out brings the label back.
									afterTextChanged(etNRIC.getText());
								}
								@Override
								public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
								}
								@Override
								public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
								}
							})
							.playOn(tvLabelNRIC);
				}
			}
		};
		etNRIC.addTextChangedListener(tw);

		// Same floating-label behaviour for the password field, without any edit tracking.
		TextWatcher tw2 = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			public void afterTextChanged(Editable s) {
				if (tvLabelPassword.getVisibility() == View.INVISIBLE && s.length() > 0) {
					YoYo.with(Techniques.FadeInDown)
							.duration(300)
							.withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
									tvLabelPassword.setVisibility(View.VISIBLE);
									etPassword.setHint(getString(R.string.hint_password));
									etPassword.setHintTextColor(getResources().getColor(R.color.hint_light_grey_01));
								}
								@Override
								public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
								}
								@Override
								public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
								}
								@Override
								public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
								}
							})
							.playOn(tvLabelPassword);
				}
				else if (tvLabelPassword.getVisibility() == View.VISIBLE && s.length() <= 0) {
					YoYo.with(Techniques.FadeOutUp)
							.duration(300)
							.withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
									etPassword.setHint(getString(R.string.hint_password));
									etPassword.setHintTextColor(getResources().getColor(R.color.hint_light_grey_01));
								}
								@Override
								public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
									tvLabelPassword.setVisibility(View.INVISIBLE);
									// Text typed during the fade-out brings the label back.
									afterTextChanged(etPassword.getText());
								}
								@Override
								public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
								}
								@Override
								public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
								}
							})
							.playOn(tvLabelPassword);
				}
			}
		};
		etPassword.addTextChangedListener(tw2);

        // Enter on the password field hides the keyboard and runs the same click path as the
        // sign-in button. Only the key-down event is consumed, so the key-up passes on.
        etPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        btnSignIn.callOnClick();
                        ret = true;
                    }
                }
                return ret;
            }
        });

        // Puts the full saved ID into the field; onResume later replaces it with the masked form.
        if(!appPrefs.getLastLoggedInNRIC().equalsIgnoreCase("")){

	    	etNRIC.setText(appPrefs.getLastLoggedInNRIC());
	    
        }

        // The settings request is posted on every creation, before the logged-in check, so it runs
        // whether or not the screen hands over to MainActivity.
        handlerSetting.post(rGetSetting);

        // A stored logged-in flag sends the driver straight to MainActivity. This screen is not
        // finished, and the version label is left unset.
        if(appPrefs.getIsLoggedIn()){

			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);

		}
		else{
			try{
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionNumber = pInfo.versionName;
				versionCode = pInfo.versionCode;

				// Example: versionName 2.1 and versionCode 15 give the label text followed by "
				// 2.1 (15)". IS_PRODUCTION only chooses between the production and UAT label
				// strings.
				if (Constants.IS_PRODUCTION) {
					tvVersion.setText(getString(R.string.label_version) + " " + versionNumber + " (" + versionCode + ")");
				} else {
					tvVersion.setText(getString(R.string.label_version_uat) + " " + versionNumber + " (" + versionCode + ")");
				}

			}catch(PackageManager.NameNotFoundException e){
				if (Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "NameNotFoundException: " + e.toString());
				}
			}catch(Exception e){
				if (Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "Exception: " + e.toString());
				}
			}

		}

	}

	/**
	 * Handles three views. Tapping the masked ID field reveals the saved ID, and the forgot and
	 * sign-in buttons validate input before posting a request Runnable.
	 */
	@Override
	public void onClick(View v) {

        if(v == etNRIC){

			// setText runs while maskNRIC is still true, so revealing the saved ID is not counted
			// as an edit; later typing is.
			if (maskNRIC) {
				etNRIC.setText(appPrefs.getLastLoggedInNRIC());
				maskNRIC = false;
			}

        }
        else if (v == btnForgot) {

			// If the driver did not edit the ID, the field may still show the starred copy, so the
			// saved ID is put back before it is checked and sent.
			if (!editNRIC && !appPrefs.getLastLoggedInNRIC().equalsIgnoreCase("")) {
				etNRIC.setText(appPrefs.getLastLoggedInNRIC());
			}

			// Forgot-password checks only the ID, using Utils.isNRICValid; a failure clears the
			// field, shows the error as a red hint, shakes the field and focuses it. The password
			// is not needed, and an empty password field only has its hint reset to the normal
			// grey.
			boolean hasError = false;
			int i = 0;
			View viewHighlighted = null;

			if (etPassword.getText().toString().trim().length() <= 0) {
				etPassword.setHint(getString(R.string.hint_password));
				etPassword.setHintTextColor(getResources().getColor(R.color.hint_light_grey_01));
			}

			// Driver ID
			if (etNRIC.getText().toString().trim().equalsIgnoreCase("")) {

				hasError = true;
				etNRIC.setText("");
				etNRIC.setHint(getString(R.string.error_message_nric_01));
				etNRIC.setHintTextColor(getResources().getColor(R.color.error_red));
				YoYo.with(Techniques.Shake).duration(300).playOn(etNRIC);
				if (i == 0) {
					viewHighlighted = etNRIC;
				}

			}
			else if (!Utils.isNRICValid(etNRIC.getText().toString().trim())) {

				hasError = true;
				etNRIC.setText("");
				etNRIC.setHint(getString(R.string.error_message_nric_01));
				etNRIC.setHintTextColor(getResources().getColor(R.color.error_red));
				YoYo.with(Techniques.Shake).duration(300).playOn(etNRIC);
				if (i == 0) {
					viewHighlighted = etNRIC;
				}

			}

			if (!hasError) {
                handler.post(rForgetPassword);
            }
			else {
				if (viewHighlighted != null) {
					viewHighlighted.requestFocus();
				}
			}

        }
        else if (v == btnSignIn) {

			// Same restore as for the forgot button; without it the starred text would be
			// validated and sent.
			if (!editNRIC && !appPrefs.getLastLoggedInNRIC().equalsIgnoreCase("")) {
				etNRIC.setText(appPrefs.getLastLoggedInNRIC());
			}

			// Sign-in rules, applied after trimming: the ID must be non-empty, exactly 18
			// characters long and pass Utils.isValidDigit, and the password must be non-empty,
			// exactly 5 characters long and pass the same check. Each failing field is cleared,
			// given a red error hint and shaken. Focus goes to the ID field when it failed,
			// otherwise to the password field.
			boolean hasError = false;
			int i = 0;
			View viewHighlighted = null;

			// Driver ID
			if (etNRIC.getText().toString().trim().equalsIgnoreCase("")) {
				hasError = true;
				etNRIC.setText("");
				etNRIC.setHint(getString(R.string.error_message_nric_01));
				etNRIC.setHintTextColor(getResources().getColor(R.color.error_red));
				YoYo.with(Techniques.Shake).duration(300).playOn(etNRIC);
				if (i == 0) {
					viewHighlighted = etNRIC;
				}
			} else if (etNRIC.getText().toString().trim().length() != 18) {
				hasError = true;
				etNRIC.setText("");
				etNRIC.setHint(getString(R.string.error_message_nric_02));
				etNRIC.setHintTextColor(getResources().getColor(R.color.error_red));
				YoYo.with(Techniques.Shake).duration(300).playOn(etNRIC);
				if (i == 0) {
					viewHighlighted = etNRIC;
				}
			} else if (!Utils.isValidDigit(etNRIC.getText().toString().trim())) {
				hasError = true;
				etNRIC.setText("");
				etNRIC.setHint(getString(R.string.error_message_nric_02));
				etNRIC.setHintTextColor(getResources().getColor(R.color.error_red));
				YoYo.with(Techniques.Shake).duration(300).playOn(etNRIC);
				if (i == 0) {
					viewHighlighted = etNRIC;
				}
			}

			// Password
			if (etPassword.getText().toString().trim().equalsIgnoreCase("")) {
				hasError = true;
				etPassword.setText("");
				etPassword.setHint(getString(R.string.error_message_password_01));
				etPassword.setHintTextColor(getResources().getColor(R.color.error_red));
				YoYo.with(Techniques.Shake).duration(300).playOn(etPassword);
				if (viewHighlighted == null) {
					viewHighlighted = etPassword;
				}
			} else if (etPassword.getText().toString().trim().length() != 5) {
				hasError = true;
				etPassword.setText("");
				etPassword.setHint(getString(R.string.error_message_password_02));
				etPassword.setHintTextColor(getResources().getColor(R.color.error_red));
				YoYo.with(Techniques.Shake).duration(300).playOn(etPassword);
				if (viewHighlighted == null) {
					viewHighlighted = etPassword;
				}
			} else if (!Utils.isValidDigit(etPassword.getText().toString().trim())) {
				hasError = true;
				etPassword.setText("");
				etPassword.setHint(getString(R.string.error_message_password_02));
				etPassword.setHintTextColor(getResources().getColor(R.color.error_red));
				YoYo.with(Techniques.Shake).duration(300).playOn(etPassword);
				if (viewHighlighted == null) {
					viewHighlighted = etPassword;
				}
			}

			// Sign-in also needs the push registration ID saved by mEnableCallback. Without it the
			// request is blocked and an error dialog with a fixed message opens, tagged
			// POPUP_INVALID_TOKEN, which callBackPopup ignores. This check runs even when the
			// field checks have already failed.
			if (appPrefs.getBaiduChannelId() == null || appPrefs.getBaiduChannelId().equals("")) {
				hasError = true;

				if (dialogError == null || !dialogError.isShowing()) {
					dialogError = new DialogOK(LoginActivity.this, getString(R.string.dialog_title_error), "由于服务器接收不到手机的信息，请重启司机端", getString(R.string.btn_ok), Constants.POPUP_INVALID_TOKEN, popupCallback);
					dialogError.show();
				}
			}

			if (!hasError) {

				// The trimmed ID is saved as the last logged-in ID before the request is sent, so
				// the next onResume masks it even when the login then fails.
				appPrefs.setLastLoggedInNRIC(etNRIC.getText().toString().trim());
				handler.post(rLogin);

			} else {

				if (viewHighlighted != null) viewHighlighted.requestFocus();

			}

        }
    	
	}

    /**
     * Sends the device ID and device type to the getSetting endpoint; callbackJson receives the
     * reply under ID_API_POST_GET_SETTING.
     */
    private Runnable rGetSetting = new Runnable() {
        public void run() {

            // Cleared first so that a second post of this Runnable does not send duplicate fields.
            nameValuePairsSetting.clear();
            nameValuePairsSetting.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(LoginActivity.this)));
            nameValuePairsSetting.add(new BasicNameValuePair("deviceType", "Android"));

            // The request Runnables only build parameters and create the task. The name string
            // selects the endpoint, and the process ID routes the reply.
            new HTTPPostAsyncTask(LoginActivity.this, nameValuePairsSetting, Constants.API_BASE_URL, "getSetting", jsonCallback, Constants.ID_API_POST_GET_SETTING, false, false);

        }
    };

    /**
     * Builds the login request from the device ID, the device type, both fields and the stored
     * push channel ID, and tags it ID_API_POST_LOGIN for callbackJson. editNRIC is reset so the
     * next tap restores the saved ID unless the driver edits the field again.
     */
    private Runnable rLogin = new Runnable() {
        public void run() {

            // Cleared first because rForgetPassword fills the same list.
            nameValuePairs.clear();
            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(LoginActivity.this)));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            editNRIC = false;
            nameValuePairs.add(new BasicNameValuePair("userID", etNRIC.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("password", etPassword.getText().toString()));

            nameValuePairs.add(new BasicNameValuePair("notificationToken", appPrefs.getBaiduChannelId()));

            new HTTPPostAsyncTask(LoginActivity.this, nameValuePairs, Constants.API_BASE_URL, "login", jsonCallback, Constants.ID_API_POST_LOGIN, true, false);

        }
    };

    /**
     * Sends only the ID along with the device fields; the reply is handled under
     * ID_API_POST_FORGET_PASSWORD.
     */
    private Runnable rForgetPassword = new Runnable() {
        public void run() {

            nameValuePairs.clear();
            nameValuePairs.add(new BasicNameValuePair("userID", etNRIC.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(LoginActivity.this)));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));

            new HTTPPostAsyncTask(LoginActivity.this, nameValuePairs, Constants.API_BASE_URL, "forgotPassword", jsonCallback, Constants.ID_API_POST_FORGET_PASSWORD, true, false);

        }
    };

	/**
	 * Handles dialog button presses by popup ID. Session, logout and token popups need no action.
	 * The forced-update popup always opens the store page and finishes, while the optional-update
	 * popup does so only for the right button.
	 */
	@Override
	public void callBackPopup(Object data, int processID, int index) {

		if (processID == Constants.POPUP_SESSION_INVALID || processID == Constants.POPUP_FORCE_LOGOUT || processID == Constants.POPUP_INVALID_TOKEN) {

		    // Nothing to do for these popups.

		}
		else if (processID == Constants.POPUP_APP_FORCE_UPDATE) {

			if (Constants.DEBUG_MODE) {
				Log.d("CDGDriver-TAG", "getPackageName(): " + getPackageName());
			}
			// Opens the app's store listing through a market URI built from the package name, then
			// finishes this screen.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			finish();

		}
		else if (processID == Constants.POPUP_APP_OPTIONAL_UPDATE) {


            if (index == Constants.DIALOG_BUTTON_RIGHT) {
                if (Constants.DEBUG_MODE) {
                    Log.d("CDGDriver-TAG", "getPackageName(): " + getPackageName());
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                finish();
            }

		}
		else if (processID == Constants.POPUP_API_CALL_FAILED) {

		}

	}

	/**
	 * All three replies follow one pattern. errorCode, status and message are read only when
	 * present and not null; errorCode -1 shows nothing, 1 and 2 show the session-invalid and
	 * forced-logout dialogs, and any other code is judged by status. Parse errors are only logged,
	 * and only in debug mode.
	 */
	@Override
	public void callbackJson(String result, int processID, int index) {

		if (processID == Constants.ID_API_POST_LOGIN) {

			if (result != null && !result.equalsIgnoreCase("")){

				try {

					JSONObject jsonObj = new JSONObject(result);

                    int errorCode = 0;
                    boolean status = false;
                    String message = "";

					// getString turns a JSON null into the text "null", so that text is treated as
					// absent and the default is kept.
					if (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) {
						errorCode = jsonObj.getInt("errorCode");
					}

					if (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) {
						status = jsonObj.getBoolean("status");
					}

					if (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) {
						message = jsonObj.getString("message");
					}

					// Example: {errorCode: 0, status: true} goes on to the success path, while
					// {status: false, message: m} with no errorCode keeps 0 and shows m in a
					// failure dialog.
					if (errorCode != -1) {

						if (errorCode == 1) {

							if (dialogError == null || !dialogError.isShowing()) {
								dialogError = new DialogOK(LoginActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
								dialogError.show();
							}

						}
                        else if (errorCode == 2) {

                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(LoginActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                                dialogError.show();
                            }

                        }
						else {

							if (status) {

								// Each driver field defaults to an empty string, and the session
								// ID to 0, when it is missing or null.
								Driver driver = new Driver();

								driver.setId(jsonObj.has("driverID") && !jsonObj.getString("driverID").equalsIgnoreCase("null") ? jsonObj.getString("driverID") : "");
								driver.setName(jsonObj.has("name") && !jsonObj.getString("name").equalsIgnoreCase("null") ? jsonObj.getString("name") : "");
								driver.setEmail(jsonObj.has("email") && !jsonObj.getString("email").equalsIgnoreCase("null") ? jsonObj.getString("email") : "");
								driver.setMobile(jsonObj.has("mobile") && !jsonObj.getString("mobile").equalsIgnoreCase("null") ? jsonObj.getString("mobile") : "");
								driver.setMobile2(jsonObj.has("mobile2") && !jsonObj.getString("mobile2").equalsIgnoreCase("null") ? jsonObj.getString("mobile2") : "");
								driver.setAddress(jsonObj.has("address") && !jsonObj.getString("address").equalsIgnoreCase("null") ? jsonObj.getString("address") : "");
								driver.setNRIC(jsonObj.has("driverNric") && !jsonObj.getString("driverNric").equalsIgnoreCase("null") ? jsonObj.getString("driverNric") : "");
								driver.setSessionId(jsonObj.has("sessionID") && !jsonObj.getString("sessionID").equalsIgnoreCase("null") ? jsonObj.getLong("sessionID") : 0);
								driver.setBank(jsonObj.has("bank") && !jsonObj.getString("bank").equalsIgnoreCase("null") ? jsonObj.getString("bank") : "");
								driver.setBankAcct(jsonObj.has("bankAcct") && !jsonObj.getString("bankAcct").equalsIgnoreCase("null") ? jsonObj.getString("bankAcct") : "");

                                // The session ID is stored against the driver ID in the database
                                // before vehicles and the booking are added.
                                db.addMySessionId(driver.getId(), driver.getSessionId());

                                // The vehicles value must look like a JSON array, checked by its
                                // text starting with "["; each entry is stored unselected for this
                                // driver.
                                if (jsonObj.has("vehicles") && !jsonObj.getString("vehicles").equalsIgnoreCase("null") && jsonObj.getString("vehicles").startsWith("[")) {

                                    JSONArray vehiclesArray = jsonObj.getJSONArray("vehicles");

                                    for (int i = 0; i < vehiclesArray.length(); i++) {

                                        JSONObject vehicleObj = (JSONObject) vehiclesArray.get(i);

                                        Vehicle vehicle = new Vehicle();

                                        vehicle.setId(vehicleObj.has("vehicleID") && !vehicleObj.getString("vehicleID").equalsIgnoreCase("null") ? vehicleObj.getString("vehicleID") : "");
                                        vehicle.setType(vehicleObj.has("vehicleType") && !vehicleObj.getString("vehicleType").equalsIgnoreCase("null") ? vehicleObj.getString("vehicleType") : "");
                                        vehicle.setCompany(vehicleObj.has("company") && !vehicleObj.getString("company").equalsIgnoreCase("null") ? vehicleObj.getString("company") : "");
                                        vehicle.setIsSelected(false);

                                        db.addVehicle(driver.getId(), vehicle);

                                    }

                                }

                                // A current booking is applied only when the value looks like a
                                // JSON object. The stored booking for this driver is updated in
                                // place, so fields not set below keep their stored values; missing
                                // numbers default to 0 and missing texts to empty.
                                if (jsonObj.has("currentBooking") && !jsonObj.getString("currentBooking").equalsIgnoreCase("null") && jsonObj.getString("currentBooking").startsWith("{")) {

                                    JSONObject bookingObject = jsonObj.getJSONObject("currentBooking");

                                    Booking booking = db.getCurrentBookingByDriverId(driver.getId());

                                    if (booking == null) {
                                        booking = new Booking();
                                    }

                                    booking.setJobNo(bookingObject.has("jobNo") && !bookingObject.getString("jobNo").equalsIgnoreCase("null") ? bookingObject.getString("jobNo") : "");
                                    booking.setStatus(bookingObject.has("jobStatus") && !bookingObject.getString("jobStatus").equalsIgnoreCase("null") ? bookingObject.getInt("jobStatus") : 0);
                                    booking.setPickupLocation(bookingObject.has("pickupLoc") && !bookingObject.getString("pickupLoc").equalsIgnoreCase("null") ? bookingObject.getString("pickupLoc") : "");
                                    booking.setPickupLat(bookingObject.has("pickupLat") && !bookingObject.getString("pickupLat").equalsIgnoreCase("null") ? bookingObject.getDouble("pickupLat") : 0);
                                    booking.setPickupLon(bookingObject.has("pickupLng") && !bookingObject.getString("pickupLng").equalsIgnoreCase("null") ? bookingObject.getDouble("pickupLng") : 0);
                                    booking.setPickupPoint(bookingObject.has("pickupPt") && !bookingObject.getString("pickupPt").equalsIgnoreCase("null") ? bookingObject.getString("pickupPt") : "");
                                    booking.setDest(bookingObject.has("dest") && !bookingObject.getString("dest").equalsIgnoreCase("null") ? bookingObject.getString("dest") : "");
                                    booking.setDestLat(bookingObject.has("destLat") && !bookingObject.getString("destLat").equalsIgnoreCase("null") ? bookingObject.getDouble("destLat") : 0);
                                    booking.setDestLon(bookingObject.has("destLng") && !bookingObject.getString("destLng").equalsIgnoreCase("null") ? bookingObject.getDouble("destLng") : 0);
                                    booking.setDriverNotes(bookingObject.has("driverNotes") && !bookingObject.getString("driverNotes").equalsIgnoreCase("null") ? bookingObject.getString("driverNotes") : "");
                                    booking.setPaxName(bookingObject.has("paxName") && !bookingObject.getString("paxName").equalsIgnoreCase("null") ? bookingObject.getString("paxName") : "");
                                    booking.setPaxContact(bookingObject.has("paxContact") && !bookingObject.getString("paxContact").equalsIgnoreCase("null") ? bookingObject.getString("paxContact") : "");
                                    booking.setBookingTime(bookingObject.has("bookingTime") && !bookingObject.getString("bookingTime").equalsIgnoreCase("null") ? bookingObject.getString("bookingTime") : "");
                                    // The received time comes from the device clock, not from the
                                    // reply.
                                    booking.setBookingReceivedTime(Utils.getTimeStamp());
                                    booking.setConfirmationTime(bookingObject.has("confirmationTime") && !bookingObject.getString("confirmationTime").equalsIgnoreCase("null") ? bookingObject.getString("confirmationTime") : "");
                                    booking.setBookingFee(bookingObject.has("bookingFee") && !bookingObject.getString("bookingFee").equalsIgnoreCase("null") ? bookingObject.getDouble("bookingFee") : 0);
                                    booking.setEstimatedFare(bookingObject.has("estimatedFare") && !bookingObject.getString("estimatedFare").equalsIgnoreCase("null") ? bookingObject.getDouble("estimatedFare") : 0);
                                    booking.setETA(bookingObject.has("eta") && !bookingObject.getString("eta").equalsIgnoreCase("null") ? bookingObject.getInt("eta") : 0);
                                    booking.setVehicleId(bookingObject.has("vehicleID") && !bookingObject.getString("vehicleID").equalsIgnoreCase("null") ? bookingObject.getString("vehicleID") : "");
                                    booking.setVehicleType(bookingObject.has("vehicleType") && !bookingObject.getString("vehicleType").equalsIgnoreCase("null") ? bookingObject.getString("vehicleType") : "");
                                    booking.setCompanyName(bookingObject.has("company") && !bookingObject.getString("company").equalsIgnoreCase("null") ? bookingObject.getString("company") : "");
                                    booking.setPromoCode(bookingObject.has("promoCode") && !bookingObject.getString("promoCode").equalsIgnoreCase("null") ? bookingObject.getString("promoCode") : "");
                                    booking.setPromoAmount(bookingObject.has("promoAmt") && !bookingObject.getString("promoAmt").equalsIgnoreCase("null") ? bookingObject.getDouble("promoAmt") : 0);
                                    booking.setPaymentMode(bookingObject.has("paymentMode") && !bookingObject.getString("paymentMode").equalsIgnoreCase("null") ? bookingObject.getString("paymentMode") : "");
                                    booking.setCarFare(bookingObject.has("carFare") && !bookingObject.getString("carFare").equalsIgnoreCase("null") ? bookingObject.getDouble("carFare") : 0);

                                    // The booking is written to the database only when it has a
                                    // job number; the literal "null" also counts as none.
                                    if (booking.getJobNo() != null && !booking.getJobNo().equalsIgnoreCase("") && !booking.getJobNo().equalsIgnoreCase("null")) {
                                        db.addCurrentBooking(driver.getId(), booking);
                                    }

                                    // The booking's vehicle is stored as the selected vehicle when
                                    // it has an ID, after the list above was stored unselected.
                                    Vehicle vehicle = new Vehicle();
                                    vehicle.setId(booking.getVehicleId());
                                    vehicle.setType(booking.getVehicleType());
                                    vehicle.setCompany(booking.getCompanyName());
                                    vehicle.setIsSelected(true);
                                    if (!vehicle.getId().equalsIgnoreCase("")) {
                                        db.addVehicle(driver.getId(), vehicle);
                                    }

                                }

								// Driver info, the entered password and the update-dialog flag are
								// saved before the password field is cleared and the next screen
								// opens.
								appPrefs.setIsShowUpdateDialogNeeded(true);
								appPrefs.setDriverInfo(driver);
                                appPrefs.setDriverOldPW(etPassword.getText().toString().trim());
                                etPassword.setText("");

                                // IS_BYPASS_TNC records both agreements as accepted and goes
                                // straight to vehicle selection; otherwise the terms screen opens.
                                // In both cases this screen stays open.
                                if (Constants.IS_BYPASS_TNC) {
                                    // BYPASS TNC
                                    appPrefs.setIsAgreedTNC(true);
                                    appPrefs.setIsAgreedPP(true);
                                    Intent intent = new Intent(this, VehicleSelectionActivity.class);
                                    startActivity(intent);
								}
                                else {
                                    // TNC
                                    Intent intent = new Intent(this, TNCActivity.class);
                                    startActivity(intent);
                                }

							}
							else {

								// status false with any other error code shows the server message
								// tagged POPUP_API_CALL_FAILED, which callBackPopup leaves without
								// action.
								if (dialogError == null || !dialogError.isShowing()) {
									dialogError = new DialogOK(LoginActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
									dialogError.show();
								}

							}

						}
                    }

				}
				catch (JSONException e) {
					if (Constants.DEBUG_MODE) {
			    		Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
					}
				}
                catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                    }
                }

			}

		}
		else if (processID == Constants.ID_API_POST_GET_SETTING) {

			// Settings reply. On success every field is read with a 0, false or empty default and
			// saved to preferences as one Setting; a failed status shows nothing for this request.
			if (result != null && !result.equalsIgnoreCase("")){

				try {

					JSONObject jsonObj = new JSONObject(result);
					
					int errorCode = 0;
					boolean status = false;
                    String message = "";

					if (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) {
						errorCode = jsonObj.getInt("errorCode");
					}

					if (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) {
						status = jsonObj.getBoolean("status");
					}

					if (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) {
                        message = jsonObj.getString("message");
                    }

					if (errorCode != -1) {

						if (errorCode == 1) {

							if (dialogError == null || !dialogError.isShowing()) {
								dialogError = new DialogOK(LoginActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
								dialogError.show();
							}

						}
                        else if (errorCode == 2) {

                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(LoginActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                                dialogError.show();
                            }

                        }
						else {

							if (status) {

								Setting setting = new Setting();

								setting.setBiddingTimeOut(jsonObj.has("biddingTimeOut") && !jsonObj.getString("biddingTimeOut").equalsIgnoreCase("null") ? jsonObj.getInt("biddingTimeOut") : 0);
								setting.setAndroidForceUpdate(jsonObj.has("android_force_update") && !jsonObj.getString("android_force_update").equalsIgnoreCase("null") ? jsonObj.getBoolean("android_force_update") : false);
								setting.setMinFare(jsonObj.has("minFare") && !jsonObj.getString("minFare").equalsIgnoreCase("null") ? jsonObj.getInt("minFare") : 0);
								setting.setUploadTripExpiryTime(jsonObj.has("uploadTripExpiryTime") && !jsonObj.getString("uploadTripExpiryTime").equalsIgnoreCase("null") ? jsonObj.getInt("uploadTripExpiryTime") : 0);
								setting.setFareRange(jsonObj.has("fareRange") && !jsonObj.getString("fareRange").equalsIgnoreCase("null") ? jsonObj.getInt("fareRange") : 0);
								setting.setEnableSmsDriver(jsonObj.has("enableSmsDriver") && !jsonObj.getString("enableSmsDriver").equalsIgnoreCase("null") ? jsonObj.getBoolean("enableSmsDriver") : false);
								setting.setAndroidVersion(jsonObj.has("android_version") && !jsonObj.getString("android_version").equalsIgnoreCase("null") ? jsonObj.getInt("android_version") : 0);
								setting.setNoShowCountDown(jsonObj.has("noShowCountDown") && !jsonObj.getString("noShowCountDown").equalsIgnoreCase("null") ? jsonObj.getInt("noShowCountDown") : 0);
								setting.setEnableCallDriver(jsonObj.has("enableCallDriver") && !jsonObj.getString("enableCallDriver").equalsIgnoreCase("null") ? jsonObj.getBoolean("enableCallDriver") : false);
								setting.setUploadTripFrequency(jsonObj.has("uploadTripFrequency") && !jsonObj.getString("uploadTripFrequency").equalsIgnoreCase("null") ? jsonObj.getInt("uploadTripFrequency") : 0);
								setting.setMaxFare(jsonObj.has("maxFare") && !jsonObj.getString("maxFare").equalsIgnoreCase("null") ? jsonObj.getInt("maxFare") : 0);
								setting.setBiddingStatusExpiry(jsonObj.has("biddingStatusExpiry") && !jsonObj.getString("biddingStatusExpiry").equalsIgnoreCase("null") ? jsonObj.getInt("biddingStatusExpiry") : 0);
								setting.setLocationUpdateFrequency(jsonObj.has("locationUpdateFrequency") && !jsonObj.getString("locationUpdateFrequency").equalsIgnoreCase("null") ? jsonObj.getInt("locationUpdateFrequency") : 0);
								setting.setMinimumETA(jsonObj.has("minimumEta") && !jsonObj.getString("minimumEta").equalsIgnoreCase("null") ? jsonObj.getInt("minimumEta") : 0);
								setting.setFeedbackEmail(jsonObj.has("feedback_email") && !jsonObj.getString("feedback_email").equalsIgnoreCase("null") ? jsonObj.getString("feedback_email") : "");
                                setting.setDisableTripButtonsInSecs(jsonObj.has("disableTripButtons") && !jsonObj.getString("disableTripButtons").equalsIgnoreCase("null") ? jsonObj.getInt("disableTripButtons") : 0);
                                setting.setSingleStopAmount(jsonObj.has("singleStopAmt") && !jsonObj.getString("singleStopAmt").equalsIgnoreCase("null") ? jsonObj.getDouble("singleStopAmt") : 0);
                                setting.setMaxExtraStop(jsonObj.has("maxExtraStop") && !jsonObj.getString("maxExtraStop").equalsIgnoreCase("null") ? jsonObj.getInt("maxExtraStop") : 0);

								if (Constants.DEBUG_MODE) {
									Log.d("CDGDriver-TAG", "setting.getBiddingTimeOut(): " + setting.getBiddingTimeOut());
								}

								appPrefs.setSetting(setting);

								String versionName = "";
								int versionCode = 0;

								// Package info is read after the Setting is saved, so a
								// NameNotFoundException here does not lose the stored settings.
								PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
								versionName = pInfo.versionName;
								versionCode = pInfo.versionCode;

							}

						}

					}
					
				}
				catch (JSONException e) {
					if (Constants.DEBUG_MODE) {
			    		Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
					}
				}
                catch (PackageManager.NameNotFoundException e) {
                    if (Constants.DEBUG_MODE) {
			    		Log.e("CDGDriver-TAG", "NameNotFoundException: " + e.toString());
					}
                }
                catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
			    		Log.e("CDGDriver-TAG", "Exception: " + e.toString());
					}
                }

			}

		}
		else if (processID == Constants.ID_API_POST_FORGET_PASSWORD) {

			// Forgot-password reply. Success shows the server message in an alert dialog tagged
			// POPUP_API_CALL_SUCCEED, for which callBackPopup has no branch, and failure shows the
			// message as an error.
			if (result != null && !result.equalsIgnoreCase("")){

				try {

					JSONObject jsonObj = new JSONObject(result);
					
					int errorCode = 0;
					boolean status = false;
                    String message = "";

					if (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) {
						errorCode = jsonObj.getInt("errorCode");
					}

					if (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) {
						status = jsonObj.getBoolean("status");
					}

                    if (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) {
                        message = jsonObj.getString("message");
                    }

					if (errorCode != -1) {

						if (errorCode == 1) {

							if (dialogError == null || !dialogError.isShowing()) {
								dialogError = new DialogOK(LoginActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
								dialogError.show();
							}

						}
                        else if (errorCode == 2) {

                            if (dialogError == null || !dialogError.isShowing()) {
                                dialogError = new DialogOK(LoginActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                                dialogError.show();
                            }

                        }
						else {

                            if (status) {

                                if (dialogOK == null || !dialogOK.isShowing()) {
                                    dialogOK = new DialogOK(LoginActivity.this, getString(R.string.dialog_title_alert), message, getString(R.string.btn_ok), Constants.POPUP_API_CALL_SUCCEED, popupCallback);
                                    dialogOK.show();
                                }

                            }
							else {

								if (dialogError == null || !dialogError.isShowing()) {
									dialogError = new DialogOK(LoginActivity.this, getString(R.string.dialog_title_error), message, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
									dialogError.show();
								}

							}

						}

					}

				}
				catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                    }
				}
                catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                    }
                }

			}

		}

	}

	/**
	 * Called with a message when a request fails. The details are logged in debug mode, and the
	 * message is shown in an error dialog unless one is already open.
	 */
	@Override
	public void jsonError(String msg, int processID) {

		if (Constants.DEBUG_MODE) {
			Log.i("CDGDriver-TAG", "processID: " + processID);
			Log.i("CDGDriver-TAG", "jsonError: " + msg);
		}

		if (dialogError == null || !dialogError.isShowing()) {
			dialogError = new DialogOK(LoginActivity.this, getString(R.string.dialog_title_error), msg, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
			dialogError.show();
		}

	}

    /**
     * Receives the push status broadcast registered in onCreate; nothing is done with it.
     */
    class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

	/**
	 * Shows every character of the wrapped text as '*' while keeping its length, so cursor and
	 * selection positions still match the real text.
	 */
	public class MaskTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {

            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            public char charAt(int index) {
                return '*'; // Every character is shown masked
            }

            public int length() {
                return mSource.length();
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end);
            }
        }

	}
	
}
