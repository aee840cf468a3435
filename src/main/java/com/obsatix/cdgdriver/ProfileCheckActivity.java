/*
 * Shows a profile screen with name, email, mobile, address and license fields. onCreate sets a
 * translucent status bar on KitKat and later, sets the action bar title and the layout, and then
 * init looks up each view, applies the custom fonts and wires the click listeners. The email and
 * mobile fields each get a watcher that fades their label in when text appears and out when the
 * field empties. Only the continue button acts, opening VehicleSelectionActivity, and the back key
 * finishes the screen directly when there is no connection.
 */
package com.obsatix.cdgdriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.utils.Utils;
import com.obsatix.cdgdriver.views.InteractiveScrollView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

public class ProfileCheckActivity extends Activity implements
        View.OnClickListener, PopupCallback {

    /**
     * View references are filled once in init; onClick compares the clicked view with the four
     * button fields by identity.
     */
    private TextView tvDescription;
    private InteractiveScrollView svLayoutContent;
    private ImageView ivICProfile;
    private TextView tvLabelName;
    private TextView tvName;
    private ImageView ivICEmail;
    private TextView tvLabelEmail;
    private EditText etEmail;
    private TextView btnEditEmail;
    private ImageView ivICMobile;
    private TextView tvLabelMobile;
    private EditText etMobile;
    private TextView btnEditMobile;
    private ImageView ivICAddress;
    private TextView tvLabelAddress;
    private TextView tvAddress;
    private ImageView ivDivider01;
    private ImageView ivICLicense;
    private TextView tvLabelLicense;
    private TextView tvLicense;
    private Button btnUpdate;
    private Button btnContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older devices keep the normal
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }

        // Set actionbar title text
        Utils.updateActionBar(this, getString(R.string.title_profile_check),
                true, false, false, null);

        // The layout must be set before init, because init looks up every view by id and would get
        // null otherwise.
        setContentView(R.layout.activity_profile_check);
        init();
    }

    /**
     * These lifecycle overrides only forward to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean eventResult = false;

        // Back is consumed either way. When offline the activity just finishes; when online the
        // normal back handling runs. Every other key returns false and is left to default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!Utils.isConnectionAvailable(this)) {
                finish();
            } else {
                super.onBackPressed();
            }

            eventResult = true;
        }

        return eventResult;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onLowMemory() {
        // Only asks the VM for a garbage collection when memory runs low.
        System.gc();
    }

    private void init() {

        // Keeps the keyboard hidden when the screen opens, even though the email and mobile fields
        // are editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.tvDescription = (TextView) findViewById(R.id.tv_description);
        this.tvDescription.setTypeface(Utils.getFontDINProRegular(this));

        this.svLayoutContent = (InteractiveScrollView) findViewById(R.id.sv_layout_content);

        this.ivICProfile = (ImageView) findViewById(R.id.iv_ic_profile);

        this.tvLabelName = (TextView) findViewById(R.id.tv_label_name);
        this.tvLabelName.setTypeface(Utils.getFontDINProRegular(this));

        this.tvName = (TextView) findViewById(R.id.tv_name);
        this.tvName.setTypeface(Utils.getFontDINProMedium(this));

        this.ivICEmail = (ImageView) findViewById(R.id.iv_ic_email);

        this.tvLabelEmail = (TextView) findViewById(R.id.tv_label_email);
        this.tvLabelEmail.setTypeface(Utils.getFontDINProRegular(this));

        this.etEmail = (EditText) findViewById(R.id.et_email);
        this.etEmail.setTypeface(Utils.getFontDINProMedium(this));

        this.btnEditEmail = (TextView) findViewById(R.id.btn_edit_email);
        this.btnEditEmail.setTypeface(Utils.getFontDINProBold(this));
        // The email, mobile, update and continue controls all use this activity as their click
        // listener, and onClick tells them apart.
        this.btnEditEmail.setOnClickListener(this);

        this.ivICMobile = (ImageView) findViewById(R.id.iv_ic_mobile);

        this.tvLabelMobile = (TextView) findViewById(R.id.tv_label_mobile);
        this.tvLabelMobile.setTypeface(Utils.getFontDINProRegular(this));

        this.etMobile = (EditText) findViewById(R.id.et_mobile);
        this.etMobile.setTypeface(Utils.getFontDINProMedium(this));

        this.btnEditMobile = (TextView) findViewById(R.id.btn_edit_mobile);
        this.btnEditMobile.setTypeface(Utils.getFontDINProBold(this));
        this.btnEditMobile.setOnClickListener(this);

        this.ivICAddress = (ImageView) findViewById(R.id.iv_ic_address);

        this.tvLabelAddress = (TextView) findViewById(R.id.tv_label_address);
        this.tvLabelAddress.setTypeface(Utils.getFontDINProRegular(this));

        this.tvAddress = (TextView) findViewById(R.id.tv_address);
        this.tvAddress.setTypeface(Utils.getFontDINProMedium(this));

        this.ivDivider01 = (ImageView) findViewById(R.id.iv_divider_01);

        this.ivICLicense = (ImageView) findViewById(R.id.iv_ic_license);

        this.tvLabelLicense = (TextView) findViewById(R.id.tv_label_license);
        this.tvLabelLicense.setTypeface(Utils.getFontDINProRegular(this));

        this.tvLicense = (TextView) findViewById(R.id.tv_license);
        this.tvLicense.setTypeface(Utils.getFontDINProMedium(this));

        this.btnUpdate = (Button) findViewById(R.id.btn_update);
        this.btnUpdate.setTypeface(Utils.getFontDINProRegular(this));
        this.btnUpdate.setOnClickListener(this);

        this.btnContinue = (Button) findViewById(R.id.btn_continue);
        this.btnContinue.setTypeface(Utils.getFontDINProRegular(this));
        this.btnContinue.setOnClickListener(this);


        // Floats the email label over the field while the field holds text.
        TextWatcher emailTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // The fade-in starts only while the label is INVISIBLE and text is present, and
                // the fade-out only while it is VISIBLE and the field is empty. Keystrokes during
                // either fade therefore match neither branch and do not restart an animation.
                if (tvLabelEmail.getVisibility() == View.INVISIBLE && s.length() > 0) {
                    YoYo.with(Techniques.FadeInDown)
                            .duration(300)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // The label is made visible when the animation starts, because
                                    // an INVISIBLE view would hide the whole fade-in.
                                    tvLabelEmail.setVisibility(View.VISIBLE);

                                    // Both fades reset the hint to the same string and grey
                                    // colour, so the hint looks the same whichever way the label
                                    // moved.
                                    etEmail.setHint(getString(R.string.hint_email));
                                    etEmail.setHintTextColor(getResources().getColor(R.color.hint_light_grey_01));
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .playOn(tvLabelEmail);
                } else if (tvLabelEmail.getVisibility() == View.VISIBLE && s.length() <= 0) {
                    YoYo.with(Techniques.FadeOutUp)
                            .duration(300)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    etEmail.setHint(getString(R.string.hint_email));
                                    etEmail.setHintTextColor(getResources().getColor(R.color.hint_light_grey_01));
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The label is hidden only after the fade has finished, so the
                                    // fade-out itself stays on screen.
                                    tvLabelEmail.setVisibility(View.INVISIBLE);
                                    // Text typed during the fade-out brings the label back.
                                    afterTextChanged(etEmail.getText());
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .playOn(tvLabelEmail);
                }
            }
        };
        etEmail.addTextChangedListener(emailTextWatcher);

        // Gives the mobile field and its label the same fade-in and fade-out behaviour as the
        // email watcher.
        TextWatcher mobileTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (tvLabelMobile.getVisibility() == View.INVISIBLE && s.length() > 0) {
                    YoYo.with(Techniques.FadeInDown)
                            .duration(300)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    tvLabelMobile.setVisibility(View.VISIBLE);

                                    etMobile.setHint(getString(R.string.hint_mobile));
                                    etMobile.setHintTextColor(getResources().getColor(R.color.hint_light_grey_01));
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .playOn(tvLabelMobile);
                } else if (tvLabelMobile.getVisibility() == View.VISIBLE && s.length() <= 0) {
                    YoYo.with(Techniques.FadeOutUp)
                            .duration(300)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    etMobile.setHint(getString(R.string.hint_mobile));
                                    etMobile.setHintTextColor(getResources().getColor(R.color.hint_light_grey_01));
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // As with email, the label is hidden only after its fade-out
                                    // has finished.
                                    tvLabelMobile.setVisibility(View.INVISIBLE);
                                    // Text typed during the fade-out brings the label back.
                                    afterTextChanged(etMobile.getText());
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .playOn(tvLabelMobile);
                }
            }
        };
        etMobile.addTextChangedListener(mobileTextWatcher);
    }

    @Override
    public void onClick(View v) {
        // Each view is matched by reference against the fields set in init.
        if (v == btnEditEmail) {

        } else if (v == btnEditMobile) {

        } else if (v == btnUpdate) {

        } else if (v == btnContinue) {
            // Opens vehicle selection without finishing this activity, so pressing back returns
            // here.
            Intent intent = new Intent(ProfileCheckActivity.this, VehicleSelectionActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void callBackPopup(Object data, int processID, int index) {

    }
}
