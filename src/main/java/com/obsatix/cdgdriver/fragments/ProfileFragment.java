/*
 * Shows the driver's profile using the stored driver info and the local database. The driver can
 * edit email, mobile and bank account, change the password, or open vehicle selection. onClick
 * checks the input and posts one of the request Runnables on the handler, and each Runnable fills
 * the shared nameValuePairs list and passes it to HTTPPostAsyncTask with a process ID. Replies
 * come back to callbackJson by that ID, and dialog button presses come back to callBackPopup by
 * the dialog's popup ID. A changed mobile number goes through requestOTP, then checkOTP, then
 * updateProfile, linked by the isUpdateMobile flag, while an unchanged number goes straight to
 * updateProfile.
 */
package com.obsatix.cdgdriver.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogChangePassword;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.dialogs.DialogVerifyOTP;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.models.Driver;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;
import com.obsatix.cdgdriver.views.InteractiveScrollView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own PopupCallback, JsonCallback and click listener, so one instance receives
 * dialog results, HTTP replies and view clicks. Each is sorted by a process ID or by comparing the
 * clicked view with its fields.
 */
public class ProfileFragment extends Fragment
        implements PopupCallback, JsonCallback, View.OnClickListener {

    /**
     * Created only when null, so the same instance is reused if the view is rebuilt while the
     * fragment object is kept. Every read of the driver goes through getDriverInfo on it.
     */
    private AppPreferences appPrefs;
    /**
     * Rebuilt on every onCreateView, and created again in onResume if it is still null there.
     */
    private DatabaseHandler db;
    /**
     * All four request Runnables reuse this one list, and each clears it before adding its own
     * parameters, so no parameters carry over from the previous request.
     */
    private ArrayList<NameValuePair> nameValuePairs;
    /**
     * Created on the thread that runs onCreateView. Requests are posted to it instead of running
     * inline inside click and dialog callbacks.
     */
    private Handler handler;
    private Context context;
    /**
     * Both callbacks point at this fragment. Every dialog and HTTP task built here receives them,
     * so results come back into callBackPopup and callbackJson.
     */
    private PopupCallback popupCallback;

    /**
     * Success dialog. As with the other dialog fields, a new one is built only when none is
     * showing, so a second result that arrives while one is open is dropped, not stacked.
     */
    private DialogOK dialogOK;
    /**
     * Every error path shares this dialog, so at most one error message is on screen at a time and
     * later errors are dropped while it is open.
     */
    private DialogOK dialogError;
    private DialogVerifyOTP dialogVerifyOTP;

    private JsonCallback jsonCallback;
    private DialogChangePassword dialogChangePassword;

    /**
     * Holds the code last typed into the verify dialog, which rCheckOTP sends. It stays empty
     * until the driver confirms that dialog.
     */
    private String OTP = "";
    /**
     * Filled from the change-password dialog with the old password at index 0 and the new one at
     * index 1. rUpdatePassword reads it, and so does the success branch that stores the new
     * password.
     */
    private String[] passwords;
    /**
     * Set when Update is pressed with a mobile number different from the stored one. It sends a
     * successful checkOTP reply on to updateProfile, and it is cleared when the update succeeds or
     * when the OTP-failure dialog is answered.
     */
    private boolean isUpdateMobile = false;
    private boolean isUpdatePassword = false;

    private static Animation spinClockWise;

    private LinearLayout layoutSelectedVehicle;
    private TextView tvSelectedVehicleNo, tvSelectedVehicleType;

    private InteractiveScrollView svLayoutContent;
    private LinearLayout layoutContent;

    private ImageView ivICProfile;
    private TextView tvLabelName, tvName;
    private ImageView ivICEmail;
    private TextView tvLabelEmail;
    private EditText etEmail;
    private TextView btnEditEmail;
    private ImageView ivICMobile;
    private TextView tvLabelMobile;
    private EditText etMobile;
    private TextView btnEditMobile;
    private ImageView ivICAddress;
    private TextView tvLabelAddress, tvAddress;
    private ImageView ivDivider01;
    private ImageView ivICLicense;
    private TextView tvLabelLicense, tvLicense;
    private ImageView ivICVehicle;
    private TextView tvLabelVehicle;
    private TextView tvVehicleNo, tvVehicleType;
    private ImageButton btnArrowSelectVehicle;
    private ImageView ivDivider02;
    private ImageView ivICPassword;
    private TextView btnChangePassword;
    private ImageButton btnArrowChangePassword;
    private TextView tvLabelBank;
    private TextView etBank;
    private TextView tvLabelBankAcct;
    private EditText etBankAcct;
    private TextView btnEditBankAcct;
    /**
     * Holds the Update button. It stays GONE until at least one of the three editable fields is
     * switched on, and hides again when all three are off.
     */
    private LinearLayout layoutBtn;
    private Button btnUpdate;

    /**
     * Sets up the action bar and drawer, binds and styles every view, and fills the rows from the
     * stored driver and the driver's selected vehicle. Email, mobile and bank account start
     * disabled, so they become editable only through their Edit buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Keeps the keyboard closed when the screen opens, even though the layout contains
        // EditText fields that could take focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The flag is set before updateActionBar, so both arguments derived from it are fixed: the
        // negated one is false and the plain one is true.
        MainActivity.isShowMenuButton = true;
        Utils.updateActionBar(getActivity(), getString(R.string.title_profile), true,
                !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
        MainActivity.enableDrawerSwipeable(true);

        View root = inflater.inflate(R.layout.fragment_profile, container, false);
        // Kept so onResume can cast it to Activity and ask for the options menu to be rebuilt.
        context = getActivity();

        if (appPrefs == null) {
            appPrefs = new AppPreferences(getActivity());
        }
        db = new DatabaseHandler(getActivity());
        handler = new Handler();
        // These must be assigned before any dialog or request is created, because every DialogOK,
        // DialogVerifyOTP and HTTPPostAsyncTask built later receives them.
        popupCallback = this;
        jsonCallback = this;
        nameValuePairs = new ArrayList<NameValuePair>();

        layoutSelectedVehicle = (LinearLayout) root.findViewById(R.id.layout_selected_vehicle);
        tvSelectedVehicleNo = (TextView) root.findViewById(R.id.tv_selected_vehicle_no);
        tvSelectedVehicleNo.setTypeface(Utils.getFontDINProMedium(getActivity()));
        tvSelectedVehicleType = (TextView) root.findViewById(R.id.tv_selected_vehicle_type);
        tvSelectedVehicleType.setTypeface(Utils.getFontDINProRegular(getActivity()));

        svLayoutContent = (InteractiveScrollView) root.findViewById(R.id.sv_layout_content);
        layoutContent = (LinearLayout) root.findViewById(R.id.layout_content);

        ivICProfile = (ImageView) root.findViewById(R.id.iv_ic_profile);
        tvLabelName = (TextView) root.findViewById(R.id.tv_label_name);
        tvLabelName.setTypeface(Utils.getFontDINProRegular(getActivity()));
        tvName = (TextView) root.findViewById(R.id.tv_name);
        tvName.setTypeface(Utils.getFontDINProMedium(getActivity()));

        ivICEmail = (ImageView) root.findViewById(R.id.iv_ic_email);
        tvLabelEmail = (TextView) root.findViewById(R.id.tv_label_email);
        tvLabelEmail.setTypeface(Utils.getFontDINProRegular(getActivity()));
        etEmail = (EditText) root.findViewById(R.id.et_email);
        etEmail.setTypeface(Utils.getFontDINProMedium(getActivity()));
        btnEditEmail = (TextView) root.findViewById(R.id.btn_edit_email);
        btnEditEmail.setTypeface(Utils.getFontDINProMedium(getActivity()));
        btnEditEmail.setOnClickListener(this);
        ivICMobile = (ImageView) root.findViewById(R.id.iv_ic_mobile);
        tvLabelMobile = (TextView) root.findViewById(R.id.tv_label_mobile);
        tvLabelMobile.setTypeface(Utils.getFontDINProRegular(getActivity()));
        etMobile = (EditText) root.findViewById(R.id.et_mobile);
        etMobile.setTypeface(Utils.getFontDINProMedium(getActivity()));
        btnEditMobile = (TextView) root.findViewById(R.id.btn_edit_mobile);
        btnEditMobile.setTypeface(Utils.getFontDINProMedium(getActivity()));
        btnEditMobile.setOnClickListener(this);
        ivICAddress = (ImageView) root.findViewById(R.id.iv_ic_address);
        tvLabelAddress = (TextView) root.findViewById(R.id.tv_label_address);
        tvLabelAddress.setTypeface(Utils.getFontDINProRegular(getActivity()));
        tvAddress = (TextView) root.findViewById(R.id.tv_address);
        tvAddress.setTypeface(Utils.getFontDINProMedium(getActivity()));
        ivDivider01 = (ImageView) root.findViewById(R.id.iv_divider_01);
        ivICLicense = (ImageView) root.findViewById(R.id.iv_ic_license);
        tvLabelLicense = (TextView) root.findViewById(R.id.tv_label_license);
        tvLabelLicense.setTypeface(Utils.getFontDINProRegular(getActivity()));
        tvLicense = (TextView) root.findViewById(R.id.tv_license);
        tvLicense.setTypeface(Utils.getFontDINProMedium(getActivity()));
        ivICVehicle = (ImageView) root.findViewById(R.id.iv_ic_vehicle);
        tvLabelVehicle = (TextView) root.findViewById(R.id.tv_label_vehicle);
        tvLabelVehicle.setTypeface(Utils.getFontDINProRegular(getActivity()));
        tvVehicleNo = (TextView) root.findViewById(R.id.tv_vehicle_no);
        tvVehicleNo.setTypeface(Utils.getFontDINProMedium(getActivity()));
        tvVehicleNo.setOnClickListener(this);
        tvVehicleType = (TextView) root.findViewById(R.id.tv_vehicle_type);
        tvVehicleType.setTypeface(Utils.getFontDINProRegular(getActivity()));
        tvVehicleType.setOnClickListener(this);
        btnArrowSelectVehicle = (ImageButton) root.findViewById(R.id.btn_arrow_select_vehicle);
        btnArrowSelectVehicle.setOnClickListener(this);
        ivDivider02 = (ImageView) root.findViewById(R.id.iv_divider_02);
        ivICPassword = (ImageView) root.findViewById(R.id.iv_ic_password);
        btnChangePassword = (TextView) root.findViewById(R.id.btn_change_password);
        btnChangePassword.setTypeface(Utils.getFontDINProMedium(getActivity()));
        btnChangePassword.setOnClickListener(this);
        btnArrowChangePassword = (ImageButton) root.findViewById(R.id.btn_arrow_change_password);
        btnArrowChangePassword.setOnClickListener(this);
        tvLabelBank = (TextView) root.findViewById(R.id.tv_label_bank);
        tvLabelBank.setTypeface(Utils.getFontDINProRegular(getActivity()));
        etBank = (TextView) root.findViewById(R.id.et_bank);
        etBank.setTypeface(Utils.getFontDINProMedium(getActivity()));
        tvLabelBankAcct = (TextView) root.findViewById(R.id.tv_label_bank_acct);
        tvLabelBankAcct.setTypeface(Utils.getFontDINProRegular(getActivity()));
        etBankAcct = (EditText) root.findViewById(R.id.et_bank_acct);
        etBankAcct.setTypeface(Utils.getFontDINProMedium(getActivity()));
        btnEditBankAcct = (TextView) root.findViewById(R.id.btn_edit_bank_acct);
        btnEditBankAcct.setTypeface(Utils.getFontDINProMedium(getActivity()));
        btnEditBankAcct.setOnClickListener(this);
        layoutBtn = (LinearLayout) root.findViewById(R.id.layout_btn);
        // Starts hidden because all editable fields are disabled further down, and onClick shows
        // it only when one of them is turned on.
        layoutBtn.setVisibility(View.GONE);
        btnUpdate = (Button) root.findViewById(R.id.btn_update);
        btnUpdate.setTypeface(Utils.getFontDINProRegular(getActivity()));
        btnUpdate.setOnClickListener(this);

        // The selected vehicle's id is shown as the vehicle number, and company plus type form its
        // description. The header joins those two with a space, and the vehicle row below joins
        // them with a line break.
        tvSelectedVehicleNo.setText(db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId());
        tvSelectedVehicleType.setText(db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getCompany() + " "
                + db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getType());

        tvName.setText(appPrefs.getDriverInfo().getName());
        etEmail.setText(appPrefs.getDriverInfo().getEmail());
        // Disabled until its Edit button is tapped. onClick flips this state and uses the new
        // value to decide whether to show or hide the keyboard.
        etEmail.setEnabled(false);
        etMobile.setText(appPrefs.getDriverInfo().getMobile());
        etMobile.setEnabled(false);
        tvAddress.setText(appPrefs.getDriverInfo().getAddress());
        // The licence row shows the value returned by getNRIC on the stored driver.
        tvLicense.setText(appPrefs.getDriverInfo().getNRIC());
        tvVehicleNo.setText(db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId());
        tvVehicleType.setText(db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getCompany() + "\n"
                + db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getType());
        // etBank is a plain TextView with no edit toggle, but its text is still sent as the bank
        // parameter and saved back with every successful profile update.
        etBank.setText(appPrefs.getDriverInfo().getBank());
        etBankAcct.setText(appPrefs.getDriverInfo().getBankAcct());
        etBankAcct.setEnabled(false);

        // On key-down, Enter closes the keyboard and is consumed. Every other key returns false,
        // so it is typed as usual. The mobile and bank account fields get the same listener.
        etEmail.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        etMobile.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        etBankAcct.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Each time the fragment returns to the front, recomputes which global action-bar actions are
     * offered from the driver's current booking, then asks the activity to rebuild its options
     * menu so the new flag values can take effect.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (db == null) {
            db = new DatabaseHandler(getActivity());
        }

        Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());

        // With no current booking, logout is shown and rest is shown unless the driver is out of
        // credit. For example, an out-of-credit driver gets logout but no rest.
        if (currentBooking == null) {
            Constants.isShowActionLogout = true;
            Constants.isShowActionRest = appPrefs.getDriverInfo().getIsOutOfCredit() ? false : true;
        } else if (currentBooking.getStatus() == 1
                || currentBooking.getStatus() == 7
                || currentBooking.getStatus() == 3
                || currentBooking.getStatus() == 6
                || currentBooking.getStatus() == 8) {
            // Logout and rest stay available only for these booking statuses
            Constants.isShowActionLogout = true;
            Constants.isShowActionRest = appPrefs.getDriverInfo().getIsOutOfCredit() ? false : true;
        } else {
            // Any status outside the listed ones, such as 2, 4 or 5, hides both logout and rest.
            Constants.isShowActionLogout = false;
            Constants.isShowActionRest = false;
        }
        ((Activity) context).invalidateOptionsMenu();
    }

    /**
     * Dispatches by identity against the stored view fields. Edit buttons toggle their field and
     * the Update bar, vehicle rows open vehicle selection, password rows open the change-password
     * dialog, and Update validates the input before starting a request.
     */
    @Override
    public void onClick(View v) {
        if (v == btnEditEmail) {
            // The tap flips the field, and the branch below is chosen by the new state: enabled
            // focuses the field and opens the keyboard, disabled closes it.
            etEmail.setEnabled(!etEmail.isEnabled());

            if (etEmail.isEnabled()) {
                etEmail.requestFocus();
                layoutBtn.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etEmail, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // The Update bar hides only when the other two editable fields are also off, so it
                // stays visible while any edit is still open.
                if (!etMobile.isEnabled() && !etBankAcct.isEnabled()) {
                    layoutBtn.setVisibility(View.GONE);
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
            }
        } else if (v == btnEditMobile) {
            etMobile.setEnabled(!etMobile.isEnabled());

            if (etMobile.isEnabled()) {
                etMobile.requestFocus();
                layoutBtn.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etMobile, InputMethodManager.SHOW_IMPLICIT);
            } else {
                if (!etEmail.isEnabled() && !etBankAcct.isEnabled()) {
                    layoutBtn.setVisibility(View.GONE);
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etMobile.getWindowToken(), 0);
            }
        } else if (v == tvVehicleNo || v == tvVehicleType || v == btnArrowSelectVehicle) {
            // Reads the booking again when tapped instead of relying on onResume, so a status
            // change since the screen appeared is taken into account.
            Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());

            // The vehicle can't be changed while the booking is in one of these statuses
            if (currentBooking == null
                    || (currentBooking.getStatus() != 2
                    && currentBooking.getStatus() != 5
                    && currentBooking.getStatus() != 4
                    && currentBooking.getStatus() != 1)) {
                // If MainActivity.fm is null the tap does nothing. Example: a booking with status
                // 3 passes the check above and opens selection, while status 4 does not.
                if (MainActivity.fm != null) {
                    MainActivity.switchFragment(getString(R.string.fragment_vehicle_selection), new Bundle(), true);
                }
            }
        } else if (v == btnChangePassword || v == btnArrowChangePassword) {
            // A new dialog is built only when none is showing, so repeated taps never open a
            // second one. Its result comes back through callBackPopup under
            // POPUP_ACTION_CHANGE_PASSWORD.
            if (dialogChangePassword == null || !dialogChangePassword.isShowing()) {
                dialogChangePassword = new DialogChangePassword(getActivity(),
                        getString(R.string.dialog_title_change_password), getString(R.string.btn_cancel),
                        getString(R.string.btn_ok), Constants.POPUP_ACTION_CHANGE_PASSWORD,
                        popupCallback, "");
                dialogChangePassword.show();
            }
        } else if (v == btnUpdate) {
            /*
             * Validate
             */
            if ((etEmail.getText().toString().trim()).length() > 0
                    && !Utils.emailValidation(etEmail.getText().toString().trim())) {
                // Checks run in order and stop at the first failure. Only a non-empty email is
                // checked with Utils.emailValidation, so an empty email skips this branch and goes
                // on to the mobile checks.
                if (dialogError == null || !dialogError.isShowing()) {
                    dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                            getString(R.string.error_message_email_02), getString(R.string.btn_ok),
                            Constants.POPUP_API_CALL_FAILED, popupCallback);
                    dialogError.show();
                }
            } else if (etMobile.getText().toString().trim().equalsIgnoreCase("")) {
                if (dialogError == null || !dialogError.isShowing()) {
                    dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                            getString(R.string.error_message_mobile_01), getString(R.string.btn_ok),
                            Constants.POPUP_API_CALL_FAILED, popupCallback);
                    dialogError.show();
                }
            } else if (!Utils.isValidDigit(etMobile.getText().toString().trim())
                    || etMobile.getText().toString().trim().length() != 11) {
                // Example: "0123456789" passes the digit check but has length 10, so it lands here
                // with error_message_mobile_02. An empty number was already caught above with
                // error_message_mobile_01.
                if (dialogError == null || !dialogError.isShowing()) {
                    dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                            getString(R.string.error_message_mobile_02), getString(R.string.btn_ok),
                            Constants.POPUP_API_CALL_FAILED, popupCallback);
                    dialogError.show();
                }
            } else {
                // Compares the trimmed input with the stored mobile, ignoring case. When they
                // match no OTP is needed and the profile is posted directly.
                Driver driver = appPrefs.getDriverInfo();

                if (driver.getMobile().equalsIgnoreCase(etMobile.getText().toString().trim())) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is closed using the Update button's window token before the
                    // request is posted.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handler.post(rUpdateProfile);
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Must be set before rRequestOTP runs, so that a later successful checkOTP
                    // reply continues to rUpdateProfile instead of stopping there.
                    isUpdateMobile = true;
                    handler.post(rRequestOTP);
                }
            }
        } else if (v == btnEditBankAcct) {
            // Same toggle as email and mobile. Here the bar hides only when both email and mobile
            // are also off.
            etBankAcct.setEnabled(!etBankAcct.isEnabled());

            if (etBankAcct.isEnabled()) {
                etBankAcct.requestFocus();
                layoutBtn.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etBankAcct, InputMethodManager.SHOW_IMPLICIT);
            } else {
                if (!etEmail.isEnabled() && !etMobile.isEnabled()) {
                    layoutBtn.setVisibility(View.GONE);
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etBankAcct.getWindowToken(), 0);
            }
        }
    }

    /**
     * Routes dialog results by popup ID. Only the verify-OTP, change-password and OTP-failure IDs
     * cause any work; every other ID is accepted with no effect.
     */
    @Override
    public void callBackPopup(Object data, int processID, int index) {
        if (processID == Constants.POPUP_SESSION_INVALID || processID == Constants.POPUP_FORCE_LOGOUT) {

        } else if (processID == Constants.POPUP_API_CALL_VERIFY_OTP) {
            if (index == Constants.DIALOG_BUTTON_RIGHT) {
                // The verify dialog returns the typed code as a String. It is stored first because
                // rCheckOTP reads the field when it runs, not an argument.
                OTP = (String) data;
                handler.post(rCheckOTP);
            } else if (index == Constants.DIALOG_BUTTON_RETRY) {
                // Retry asks for a fresh code, and rRequestOTP reads the mobile field again when
                // it runs.
                handler.post(rRequestOTP);
            }
        } else if (processID == Constants.POPUP_ACTION_CHANGE_PASSWORD) {
            if (index == Constants.DIALOG_BUTTON_RIGHT) {
                // Both passwords must be exactly 5 characters. A null result, a one-element array
                // or any other length posts nothing and shows no message. Example:
                // {"12345","6789"} fails because the second entry has 4 characters.
                passwords = (String[]) data;
                if (passwords != null && passwords.length > 1
                        && passwords[0].length() == 5 && passwords[1].length() == 5) {
                    handler.post(rUpdatePassword);
                }
            }
        } else if (processID == Constants.POPUP_API_CHECK_OTP_FAILED) {
            // Reached after a failed OTP check, and also after a failed password update, which
            // reuses this popup ID. The mobile field is reset to the stored number only while a
            // mobile change is pending.
            if (isUpdateMobile) {
                etMobile.setText(appPrefs.getDriverInfo().getMobile());
                isUpdateMobile = false;
            } else if (isUpdatePassword) {

            }
        } else if (processID == Constants.POPUP_API_CALL_SUCCEED) {

        } else if (processID == Constants.POPUP_API_CALL_FAILED) {

        }
    }

    /**
     * Each branch handles the reply of one API chosen by processID. A null or empty result is
     * ignored without any dialog, and a body that can't be parsed is only logged when DEBUG_MODE
     * is set, so the driver sees nothing in either case.
     */
    @Override
    public void callbackJson(String result, int processID, int index) {
        if (processID == Constants.ID_API_POST_UPDATE_PROFILE) {
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // A missing key and a value that reads as the text null both fall back to 0,
                    // false or "". Example: {"status":true,"message":"Saved"} has no errorCode, so
                    // errorCode is 0, status is true and message is "Saved", which takes the
                    // success branch.
                    int errorCode = jsonObj.has("errorCode") ?
                            (!jsonObj.getString("errorCode").equalsIgnoreCase("null") ?
                                    Integer.valueOf(jsonObj.getInt("errorCode")) : 0) : 0;
                    // getBoolean accepts a JSON boolean or the text true or false. Any other value
                    // throws, which the catch below only logs.
                    boolean status = jsonObj.has("status") ?
                            (!jsonObj.getString("status").equalsIgnoreCase("null") ?
                                    jsonObj.getBoolean("status") : false) : false;
                    String message = jsonObj.has("message") ?
                            (!jsonObj.getString("message").equalsIgnoreCase("null") ?
                                    jsonObj.getString("message") : "") : "";

                    // errorCode is checked before status. -1 logs out at once with no dialog, 1
                    // and 2 show the server message and then log out, and only other codes let
                    // status choose between success and failure.
                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID,
                                    popupCallback);
                            dialogError.show();
                        }
                        // The logout call runs right after show without waiting for OK, and
                        // callBackPopup does nothing for the session-invalid or force-logout IDs.
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT,
                                    popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (status) {
                        // The stored driver is rewritten from the trimmed fields only after the
                        // server accepts. On failure the preferences stay unchanged and the edited
                        // text stays on screen.
                        Driver driver = appPrefs.getDriverInfo();
                        driver.setEmail(etEmail.getText().toString().trim());
                        driver.setMobile(etMobile.getText().toString().trim());
                        driver.setBank(etBank.getText().toString().trim());
                        driver.setBankAcct(etBankAcct.getText().toString().trim());
                        appPrefs.setDriverInfo(driver);
                        etEmail.setEnabled(false);
                        etMobile.setEnabled(false);
                        etBankAcct.setEnabled(false);
                        layoutBtn.setVisibility(View.GONE);
                        // Clears the pending mobile change, so a later OTP check can't trigger
                        // another profile update.
                        isUpdateMobile = false;

                        // The server message is shown under POPUP_API_CALL_SUCCEED, which
                        // callBackPopup accepts with no further action.
                        if (dialogOK == null || !dialogOK.isShowing()) {
                            dialogOK = new DialogOK(getActivity(), getString(R.string.dialog_title_alert),
                                    message, getString(R.string.btn_ok), Constants.POPUP_API_CALL_SUCCEED,
                                    popupCallback);
                            dialogOK.show();
                        }
                    } else {
                        // On any other outcome the server message is shown, and the fields stay
                        // enabled so the driver can correct them and press Update again.
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED,
                                    popupCallback);
                            dialogError.show();
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                }
            }
        } else if (processID == Constants.ID_API_POST_REQUEST_OTP) {
            // The errorCode, status and message handling matches the profile reply. Only the
            // success branch differs: it opens the code-entry dialog.
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    int errorCode = jsonObj.has("errorCode") ?
                            (!jsonObj.getString("errorCode").equalsIgnoreCase("null") ?
                                    Integer.valueOf(jsonObj.getInt("errorCode")) : 0) : 0;
                    boolean status = jsonObj.has("status") ?
                            (!jsonObj.getString("status").equalsIgnoreCase("null") ?
                                    jsonObj.getBoolean("status") : false) : false;
                    String message = jsonObj.has("message") ?
                            (!jsonObj.getString("message").equalsIgnoreCase("null") ?
                                    jsonObj.getString("message") : "") : "";

                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID,
                                    popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT,
                                    popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (status) {
                        // The server message becomes the dialog body. The dialog's popup ID sends
                        // Verify and Retry back into callBackPopup, which posts rCheckOTP or
                        // rRequestOTP.
                        if (dialogVerifyOTP == null || !dialogVerifyOTP.isShowing()) {
                            dialogVerifyOTP = new DialogVerifyOTP(getActivity(),
                                    getString(R.string.dialog_title_verify_otp), message, getString(R.string.btn_cancel),
                                    getString(R.string.btn_verify), Constants.POPUP_API_CALL_VERIFY_OTP,
                                    popupCallback);
                            dialogVerifyOTP.show();
                        }
                    } else {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED,
                                    popupCallback);
                            dialogError.show();
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                }
            }
        } else if (processID == Constants.ID_API_POST_CHECK_OTP) {
            // The OTP check reply has no effect on its own. A success only matters when
            // isUpdateMobile marks a pending mobile change.
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    int errorCode = jsonObj.has("errorCode") ?
                            (!jsonObj.getString("errorCode").equalsIgnoreCase("null") ?
                                    Integer.valueOf(jsonObj.getInt("errorCode")) : 0) : 0;
                    boolean status = jsonObj.has("status") ?
                            (!jsonObj.getString("status").equalsIgnoreCase("null") ?
                                    jsonObj.getBoolean("status") : false) : false;
                    String message = jsonObj.has("message") ?
                            (!jsonObj.getString("message").equalsIgnoreCase("null") ?
                                    jsonObj.getString("message") : "") : "";

                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID,
                                    popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT,
                                    popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (status) {
                        // A successful check continues the mobile-change chain by posting the
                        // profile update. With no pending mobile change, nothing further happens.
                        if (isUpdateMobile) {
                            handler.post(rUpdateProfile);
                        } else if (isUpdatePassword) {

                        }
                    } else {
                        // Shown under POPUP_API_CHECK_OTP_FAILED, so answering it makes
                        // callBackPopup restore the stored mobile number and clear isUpdateMobile.
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_API_CHECK_OTP_FAILED,
                                    popupCallback);
                            dialogError.show();
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                }
            }
        } else if (processID == Constants.ID_API_POST_UPDATE_PASSWORD) {
            // The password update reply follows the same errorCode, status and message rules as
            // the other three APIs.
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    int errorCode = jsonObj.has("errorCode") ?
                            (!jsonObj.getString("errorCode").equalsIgnoreCase("null") ?
                                    Integer.valueOf(jsonObj.getInt("errorCode")) : 0) : 0;
                    boolean status = jsonObj.has("status") ?
                            (!jsonObj.getString("status").equalsIgnoreCase("null") ?
                                    jsonObj.getBoolean("status") : false) : false;
                    String message = jsonObj.has("message") ?
                            (!jsonObj.getString("message").equalsIgnoreCase("null") ?
                                    jsonObj.getString("message") : "") : "";

                    if (errorCode == -1) {
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID,
                                    popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT,
                                    popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (status) {
                        // Stores index 1 of the passwords array, the same value that was sent as
                        // newPassword.
                        if (passwords != null && passwords.length > 1) {
                            appPrefs.setDriverOldPW(passwords[1]);
                        }

                        if (dialogOK == null || !dialogOK.isShowing()) {
                            dialogOK = new DialogOK(getActivity(), getString(R.string.dialog_title_alert),
                                    message, getString(R.string.btn_ok), Constants.POPUP_API_CALL_SUCCEED,
                                    popupCallback);
                            dialogOK.show();
                        }
                    } else {
                        // This failure dialog uses POPUP_API_CHECK_OTP_FAILED, so callBackPopup
                        // handles its answer the same way as a failed OTP check.
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_API_CHECK_OTP_FAILED,
                                    popupCallback);
                            dialogError.show();
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                }
            }
        }
    }

    /**
     * Shows the given message in the shared error dialog under POPUP_API_CALL_FAILED.
     * callBackPopup ignores that ID, so no retry follows, and the processID argument plays no
     * part.
     */
    @Override
    public void jsonError(String msg, int processID) {
        if (Constants.DEBUG_MODE) Log.i("CDGDriver-TAG", "jsonError: " + msg);
        if (dialogError == null || !dialogError.isShowing()) {
            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                    msg, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED,
                    popupCallback);
            dialogError.show();
        }
    }

    public Runnable rGetDriverStatus = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Sends the four profile values with the identity parameters. The fields are trimmed the same
     * way as in the success branch, so the saved values match what was sent. The reply is handled
     * in the ID_API_POST_UPDATE_PROFILE branch of callbackJson.
     */
    private Runnable rUpdateProfile = new Runnable() {
        @Override
        public void run() {
            // Clearing first drops the previous request's parameters, because the same list object
            // is reused by every Runnable.
            nameValuePairs.clear();
            // Every request starts with the same four identity parameters: device id, device type,
            // driver id and session id, all read when the Runnable runs.
            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", String.valueOf(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            nameValuePairs.add(new BasicNameValuePair("email", etEmail.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("mobile", etMobile.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("bank", etBank.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("bankAcct", etBankAcct.getText().toString().trim()));

            // The jsonCallback and process ID passed here decide which branch of callbackJson
            // receives the reply.
            new HTTPPostAsyncTask(
                    getActivity(),
                    nameValuePairs,
                    Constants.API_BASE_URL,
                    "updateProfile",
                    jsonCallback,
                    Constants.ID_API_POST_UPDATE_PROFILE,
                    true,
                    false);
        }
    };

    /**
     * Posted from Update when the mobile number changed and from the verify dialog's Retry button.
     * Each run reads the current mobile field.
     */
    private Runnable rRequestOTP = new Runnable() {
        @Override
        public void run() {
            nameValuePairs.clear();
            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", String.valueOf(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            // The trimmed field value is sent as newMobile, and it is the same value that
            // rUpdateProfile later sends as mobile.
            nameValuePairs.add(new BasicNameValuePair("newMobile", etMobile.getText().toString().trim()));

            new HTTPPostAsyncTask(
                    getActivity(),
                    nameValuePairs,
                    Constants.API_BASE_URL,
                    "requestOTP",
                    jsonCallback,
                    Constants.ID_API_POST_REQUEST_OTP,
                    true,
                    false);
        }
    };

    /**
     * Sends the code that callBackPopup saved in OTP. The reply goes to the ID_API_POST_CHECK_OTP
     * branch, which moves on to the profile update only while isUpdateMobile is set.
     */
    private Runnable rCheckOTP = new Runnable() {
        @Override
        public void run() {
            nameValuePairs.clear();
            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", String.valueOf(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            // Reads the field when the Runnable runs, so the code must be stored before the post,
            // as callBackPopup does.
            nameValuePairs.add(new BasicNameValuePair("otp", OTP));

            new HTTPPostAsyncTask(
                    getActivity(),
                    nameValuePairs,
                    Constants.API_BASE_URL,
                    "checkOTP",
                    jsonCallback,
                    Constants.ID_API_POST_CHECK_OTP,
                    true,
                    false);
        }
    };

    /**
     * Posted only by callBackPopup after it has checked that both passwords are 5 characters long,
     * so indexes 0 and 1 are present here.
     */
    private Runnable rUpdatePassword = new Runnable() {
        @Override
        public void run() {
            nameValuePairs.clear();
            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", String.valueOf(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            // Index 0 is sent as oldPassword and index 1 as newPassword, the same order the
            // success branch relies on when it stores the new password.
            nameValuePairs.add(new BasicNameValuePair("oldPassword", passwords[0]));
            nameValuePairs.add(new BasicNameValuePair("newPassword", passwords[1]));

            new HTTPPostAsyncTask(
                    getActivity(),
                    nameValuePairs,
                    Constants.API_BASE_URL,
                    "updatePassword",
                    jsonCallback,
                    Constants.ID_API_POST_UPDATE_PASSWORD,
                    true,
                    false);
        }
    };

}
