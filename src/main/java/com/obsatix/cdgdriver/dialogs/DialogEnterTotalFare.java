/*
 * Shows the driver a full-screen dialog that takes the metered fare of the trip in progress, works
 * out the fare to charge from it and the booking's promo, booking fee, tips and burn-fuel amounts,
 * and on confirmation ends the trip. The constructor reads the driver's current booking and
 * in-progress advance booking from the local database, fills the fixed rows, and attaches a
 * watcher that reformats the input and updates the result row on each change. Pressing the
 * end-trip button reads the bookings again and checks the result against the configured minimum
 * and maximum and against the booking's estimate. It then either opens an error or warning popup
 * or writes the trip end to the database. The dialog listens to its own popups, so the proceed
 * answer to the warning reaches callBackPopup, which ends the trip with the fares onClick stored
 * in the totalFare and resultFare fields. At each of these steps the advance booking takes
 * priority whenever one exists.
 */
package com.obsatix.cdgdriver.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Implements PopupCallback so that the answers of the error and warning popups it opens come back
 * to this same object.
 */
public class DialogEnterTotalFare extends Dialog implements View.OnClickListener, PopupCallback {

    /**
     * Kept for building the popups and reading their strings after construction.
     */
    private Context mContext;
    /**
     * Local database and stored preferences; every booking lookup here is keyed by the driver id
     * held in preferences.
     */
    private DatabaseHandler db;
    private AppPreferences appPrefs;
    /**
     * The caller's callback, told with DIALOG_BUTTON_END_TRIP and the constructor's processID once
     * a trip end has been written.
     */
    private PopupCallback popupCallback;
    /**
     * Always this dialog; handed to the popups it opens so that their button presses arrive in
     * callBackPopup.
     */
    private PopupCallback popupCallback02;
    /**
     * Id given by the caller and echoed back to popupCallback; the parameter of the same name in
     * callBackPopup hides it, hence this.processID there.
     */
    private int processID;

    private LinearLayout layoutDialog;

    /**
     * Multiplier for the fade durations; at 1 both the fade-in and the fade-out last 300 ms.
     */
    private int animationIndex = 1;

    private ImageButton btnClose;
    private TextView tvLabelBookingFee, tvBookingFee, tvLabelTotalFare, tvTotalFareDescription;
    private RelativeLayout layoutPromoAmt, layoutBookingTips, layoutBurnFuel;
    private RelativeLayout layoutResultFare;
    private TextView tvPromoAmtLabel, tvPromoAmtLabelRefund, tvPromoAmt;
    private TextView tvBookingTipsLabel, tvBookingTipsAmt;
    private TextView tvBurnFuelLabel, tvBurnFuelAmt;
    private TextView tvResultFareLabel, tvResultFareAmt;
    private EditText etTotalFare;

    private Button btnEndTrip;

    /**
     * The typed metered fare and the displayed result, stored by onClick before any popup opens so
     * that callBackPopup can end the trip with the same values later.
     */
    private double totalFare = 0.0;
    private double resultFare = 0.0;

    /**
     * Kept so that repeated taps do not stack a second copy of a popup while one is still showing.
     */
    private DialogOK dialogError;
    private DialogTwoButtons dialogErrorTwoButtons;

    /**
     * Builds and fills the whole dialog at once; the booking rows and the watcher's calculation
     * use the bookings read here and are not refreshed while the dialog stays open.
     */
    public DialogEnterTotalFare(Context context, final int processID, final PopupCallback popupCallback) {
        super(context);

        mContext = context;

        // The title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_enter_total_fare);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The window is stretched to fill the screen with a tinted background, and the dialog
        // content is laid over that tint.
        getWindow().setBackgroundDrawable(
                new ColorDrawable(context.getResources().getColor(R.color.black_03)));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.popupCallback = popupCallback;
        this.popupCallback02 = this;
        this.processID = processID;

        db = new DatabaseHandler(context);
        appPrefs = new AppPreferences(context);

        layoutDialog = (LinearLayout) findViewById(R.id.layout_dialog);

        btnClose = (ImageButton) findViewById(R.id.btn_close);
        tvLabelBookingFee = (TextView) findViewById(R.id.tv_label_booking_fee);
        tvLabelBookingFee.setTypeface(Utils.getFontDINProMedium(context));
        tvBookingFee = (TextView) findViewById(R.id.tv_booking_fee);
        tvBookingFee.setTypeface(Utils.getFontDINProRegular(context));
        tvLabelTotalFare = (TextView) findViewById(R.id.tv_label_total_fare);
        tvLabelTotalFare.setTypeface(Utils.getFontDINProMedium(context));
        tvTotalFareDescription = (TextView) findViewById(R.id.tv_total_fare_description);
        tvTotalFareDescription.setTypeface(Utils.getFontDINProRegular(context));
        etTotalFare = (EditText) findViewById(R.id.et_total_fare);
        etTotalFare.setTypeface(Utils.getFontDINProRegular(context));

        layoutPromoAmt = (RelativeLayout) findViewById(R.id.layout_promo_amount);
        tvPromoAmtLabel = (TextView) findViewById(R.id.tv_label_promo_amount);
        tvPromoAmtLabel.setTypeface(Utils.getFontDINProMedium(context));
        tvPromoAmtLabelRefund = (TextView) findViewById(R.id.tv_label_promo_amount_refund);
        tvPromoAmtLabelRefund.setTypeface(Utils.getFontDINProMedium(context));
        tvPromoAmt = (TextView) findViewById(R.id.tv_promo_amount);
        tvPromoAmt.setTypeface(Utils.getFontDINProRegular(context));

        layoutBookingTips = (RelativeLayout) findViewById(R.id.layout_booking_tips);
        tvBookingTipsLabel = (TextView) findViewById(R.id.tv_label_booking_tips);
        tvBookingTipsLabel.setTypeface(Utils.getFontDINProMedium(context));
        tvBookingTipsAmt = (TextView) findViewById(R.id.tv_booking_tips);
        tvBookingTipsAmt.setTypeface(Utils.getFontDINProRegular(context));

        layoutResultFare = (RelativeLayout) findViewById(R.id.layout_result_fare);
        tvResultFareLabel = (TextView) findViewById(R.id.tv_label_result_fare);
        tvResultFareLabel.setTypeface(Utils.getFontDINProMedium(context));
        tvResultFareAmt = (TextView) findViewById(R.id.tv_result_fare);
        tvResultFareAmt.setTypeface(Utils.getFontDINProRegular(context));

        layoutBurnFuel = (RelativeLayout) findViewById(R.id.layout_burn_fuel);
        tvBurnFuelLabel = (TextView) findViewById(R.id.tv_label_burn_fuel);
        tvBurnFuelLabel.setTypeface(Utils.getFontDINProMedium(context));
        tvBurnFuelAmt = (TextView) findViewById(R.id.tv_burn_fuel);
        tvBurnFuelAmt.setTypeface(Utils.getFontDINProRegular(context));

        btnClose.setOnClickListener(this);

        // Either lookup may return null, which the code below treats as no booking of that kind.
        final Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
        final Booking advanceBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());

        boolean isProgressAdvanceBooking = true;
        if (advanceBooking == null)
            isProgressAdvanceBooking = false;

        // The fee row reads the advance booking if there is one, else the current one, formatted
        // with two decimals, so a fee of 3 shows as ¥3.00.
        if (isProgressAdvanceBooking) {
            if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "advanceBooking.getBookingFee(): " + String.format("%.2f", advanceBooking.getBookingFee()));
            tvBookingFee.setText("\u00a5" + String.format("%.2f", advanceBooking.getBookingFee()));
        } else {
            if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "currentBooking.getBookingFee(): " + String.format("%.2f", currentBooking.getBookingFee()));
            tvBookingFee.setText("\u00a5" + String.format("%.2f", currentBooking.getBookingFee()));
        }


        // These log lines run in every build, not only when debug mode is on.
        if (currentBooking != null) {
            Log.i("yxtb", "currentBooking promo" + currentBooking.getPromoAmount());

        } else {
            Log.i("yxtb", "currentBooking is null");
        }
        if (advanceBooking != null) {
            Log.i("yxtb", "advanceBooking promo" + advanceBooking.getPromoAmount());
        } else {
            Log.i("yxtb", "advanceBooking is null");
        }

        // The row shows if either booking has a promo. The amount shown then comes from the
        // advance booking whenever one exists, as the result fare does.
        if (currentBooking != null && currentBooking.getPromoAmount() > 0 || advanceBooking != null && advanceBooking.getPromoAmount() > 0) {
            layoutPromoAmt.setVisibility(View.VISIBLE);
            if (advanceBooking == null) {
                // The promo is shown as a negative amount through String.valueOf rather than with
                // two decimals, so 5.0 reads ¥-5.0.
                tvPromoAmt.setText("\u00a5-" + String.valueOf(currentBooking.getPromoAmount()));
            } else {
                tvPromoAmt.setText("\u00a5-" + String.valueOf(advanceBooking.getPromoAmount()));
            }
        } else {
            layoutPromoAmt.setVisibility(View.GONE);
        }

        // Shown if either booking has tips; the value comes from the advance booking whenever one
        // exists.
        if (currentBooking != null && currentBooking.isBookingTips() || advanceBooking != null && advanceBooking.isBookingTips()) {
            layoutBookingTips.setVisibility(View.VISIBLE);
            if (advanceBooking == null) {
                // Tips and burn fuel are likewise printed with String.valueOf, so an amount of 2.0
                // reads ¥2.0.
                tvBookingTipsAmt.setText("\u00a5" + String.valueOf(currentBooking.getBookingTipsVal()));
            } else {
                tvBookingTipsAmt.setText("\u00a5" + String.valueOf(advanceBooking.getBookingTipsVal()));
            }
        } else {
            layoutBookingTips.setVisibility(View.GONE);
        }

        // Shown if either booking has a burn-fuel amount above zero; the value comes from the
        // advance booking whenever one exists.
        if (currentBooking != null && currentBooking.getBurnFuelAmount() > 0 || advanceBooking != null && advanceBooking.getBurnFuelAmount() > 0) {
            layoutBurnFuel.setVisibility(View.VISIBLE);
            if (advanceBooking == null) {
                tvBurnFuelAmt.setText("\u00a5" + String.valueOf(currentBooking.getBurnFuelAmount()));
            } else {
                tvBurnFuelAmt.setText("\u00a5" + String.valueOf(advanceBooking.getBurnFuelAmount()));
            }
        } else {
            layoutBurnFuel.setVisibility(View.GONE);
        }


        // Keeps the input formatted as a currency amount with two decimals and updates the resulting fare
        TextWatcher totalFareTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("yxtb","fare onTextChanged before "+s.toString());

                // Text already in the form sign, digits, point and two digits, optionally with
                // comma-grouped thousands, passes unchanged; this is also what ends the re-entry
                // caused by the setText below, since the rebuilt text always matches.
                String regex = "^\\¥(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})$";
                String match = s.toString();
                if (!match.matches(regex)) {
                    // Any other text is rebuilt from its digits alone, read as an amount in
                    // hundredths, so each typed digit shifts the amount left: ¥0.05 with a 3 typed
                    // after it gives digits 0053, which becomes ¥0.53.
                    String userInput = ""+s.toString().replaceAll("[^\\d]", "");

                    Log.i("yxtb","fare onTextChanged "+userInput);
                    StringBuilder cashAmountBuilder = new StringBuilder(userInput);

                    // Leading zeros are dropped only while more than three digits remain, so one
                    // digit always stays before the point.
                    while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                        cashAmountBuilder.deleteCharAt(0);
                    }
                    // Short input is zero-padded to three digits: deleting back to ¥0.0 leaves
                    // digits 00, padded to 000 and shown as ¥0.00; a field emptied completely also
                    // ends up as ¥0.00.
                    while (cashAmountBuilder.length() < 3) {
                        cashAmountBuilder.insert(0, '0');
                    }
                    // The point goes before the last two digits, so 1234 becomes 12.34 and 000
                    // becomes 0.00.
                    cashAmountBuilder.insert(cashAmountBuilder.length()-2, '.');
                    cashAmountBuilder.insert(0, '¥');

                    // setText re-enters this watcher with the rebuilt text; that text matches the
                    // pattern, so the nested call changes nothing further.
                    etTotalFare.setText(cashAmountBuilder.toString());

                }
            }

            @Override
            public void afterTextChanged(Editable s) {


                // Moves the cursor to the end so new digits are appended, which the hundredths
                // shifting above relies on.
                etTotalFare.setSelection(etTotalFare.getText().toString().length());

                // When both bookings exist, the result uses the advance booking's amounts. The
                // watcher uses the bookings read when the dialog was built.
                if (advanceBooking == null && currentBooking != null) {

                    // substring(1) drops the leading currency sign the formatter adds; what
                    // remains is a plain decimal.
                    BigDecimal calMeterFare = BigDecimal.valueOf(Double.parseDouble(etTotalFare.getText().toString().trim().substring(1)));

                    BigDecimal calPromo = BigDecimal.valueOf(currentBooking.getPromoAmount());
                    BigDecimal calBookFee = BigDecimal.valueOf(currentBooking.getBookingFee());
                    BigDecimal calBookingTips = BigDecimal.valueOf( currentBooking.getBookingTipsVal());
                    BigDecimal calBurnFuel = BigDecimal.valueOf(currentBooking.getBurnFuelAmount());

                    // Result is metered fare minus promo plus booking fee, tips and burn fuel; for
                    // example 25.00 − 5 + 3 + 2 + 0 gives 25.00.
                    BigDecimal calResult = calMeterFare.subtract(calPromo).add(calBookFee).add(calBookingTips).add(calBurnFuel);

                     // CEILING rounds any part below a cent upward, so 10.001 becomes 10.01, and
                     // doubleValue drops trailing zeros, so 25.00 shows as ¥25.0; onClick later
                     // parses this text back after its first character.
                     tvResultFareAmt.setText("\u00a5" + calResult.setScale(2, RoundingMode.CEILING).doubleValue());




                } else if (advanceBooking != null) {
                    // Same calculation with the advance booking's amounts, written to the same
                    // result row.
                    BigDecimal calMeterFare = BigDecimal.valueOf(Double.parseDouble(etTotalFare.getText().toString().trim().substring(1)));

                    BigDecimal calPromo = BigDecimal.valueOf(advanceBooking.getPromoAmount());
                    BigDecimal calBookFee = BigDecimal.valueOf(advanceBooking.getBookingFee());
                    BigDecimal calBookingTips = BigDecimal.valueOf(advanceBooking.getBookingTipsVal());
                    BigDecimal calBurnFuel = BigDecimal.valueOf(advanceBooking.getBurnFuelAmount());

                    BigDecimal calResult = calMeterFare.subtract(calPromo).add(calBookFee).add(calBookingTips).add(calBurnFuel);
                    tvResultFareAmt.setText("\u00a5" + calResult.setScale(2, RoundingMode.CEILING).doubleValue());
                }
            }
        };
        // No result is computed until the field's text first changes, since only afterTextChanged
        // writes the result row.
        etTotalFare.addTextChangedListener(totalFareTextWatcher);

        // Puts the cursor after whatever initial text the layout gives the field.
        etTotalFare.setSelection(etTotalFare.getText().toString().length());

        // When the fare field gains focus, the window's soft input mode is set so the keyboard is
        // shown.
        etTotalFare.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        btnEndTrip = (Button) findViewById(R.id.dialog_btn_end_trip);
        btnEndTrip.setTypeface(Utils.getFontDINProRegular(context));
        btnEndTrip.setOnClickListener(this);

        // Fades the dialog content in over 300 ms.
        YoYo.with(Techniques.FadeIn)
                .duration(300*animationIndex)
                .playOn(layoutDialog);
    }

    /**
     * The close button only dismisses and writes nothing; the end-trip button validates the
     * displayed result and either opens a popup or ends the trip.
     */
    @Override
    public void onClick(View v) {

        if (v == btnClose) {

            dismiss();

        } else if (v == btnEndTrip) {

            // Bookings are read again rather than reused from the constructor, so this step sees
            // the database as it is at the moment of the tap.
            final Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
            final Booking advanceBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());

            boolean isProgressAdvanceBooking = true;
            if (advanceBooking == null)
                isProgressAdvanceBooking = false;

            if (isProgressAdvanceBooking) {

                    // Both values are parsed after their first character, the currency sign;
                    // resultFare is taken from the displayed result text, not from a fresh
                    // calculation.
                    totalFare = Double.parseDouble(etTotalFare.getText().toString().trim().substring(1));
                    resultFare = Double.parseDouble(tvResultFareAmt.getText().toString().trim().substring(1));

                    if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "totalFare: " + totalFare);
                    if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "resultFare: " + resultFare);
                    if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "getMaxFare: " + appPrefs.getSetting().getMaxFare());
                    if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "getMinFare: " + appPrefs.getSetting().getMinFare());
                    if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "advanceBooking.getEstimatedFare(): " + advanceBooking.getEstimatedFare());
                    if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "getFareRange: " + appPrefs.getSetting().getFareRange());

                    // First check: the result must lie within the configured minimum and maximum,
                    // both ends accepted. Failing it opens an OK-only error whose answer
                    // callBackPopup ignores, so the driver has to amend the fare.
                    if (resultFare < appPrefs.getSetting().getMinFare() || resultFare > appPrefs.getSetting().getMaxFare()) {

                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(mContext,
                                    mContext.getString(R.string.dialog_title_error),
                                    mContext.getString(R.string.error_message_total_fare_out_of_range),
                                    mContext.getString(R.string.btn_ok),
                                    Constants.POPUP_TOTAL_FARE_OUT_OF_RANGE,
                                    popupCallback02);
                            dialogError.show();
                        }


                    } else if (advanceBooking.getEstimatedFare() > 0 && (resultFare < advanceBooking.getEstimatedFare() - appPrefs.getSetting().getFareRange() || resultFare > advanceBooking.getEstimatedFare() + appPrefs.getSetting().getFareRange())) {

                        // Reached when the estimate is above zero and the result lies more than
                        // fareRange away from it; with an estimate of 30 and a range of 5, results
                        // from 25 to 35 pass and 37 lands here. An estimate of zero skips this
                        // check.
                        if (dialogErrorTwoButtons == null || !dialogErrorTwoButtons.isShowing()) {
                            dialogErrorTwoButtons = new DialogTwoButtons(mContext,
                                    mContext.getString(R.string.dialog_title_warning),
                                    mContext.getString(R.string.error_message_total_fare_out_of_range_02),
                                    mContext.getString(R.string.btn_amend),
                                    mContext.getString(R.string.btn_proceed),
                                    Constants.POPUP_TOTAL_FARE_OUT_OF_RANGE_WARNING,
                                    popupCallback02);
                            dialogErrorTwoButtons.show();
                        }

                    } else {

                        // Accepted fare: the typed amount is stored as the metered fare and the
                        // computed result as the taxi fare.
                        advanceBooking.setMeteredFare(totalFare);
                        advanceBooking.setTaxiFare(resultFare);

                        // The trip's end point is the driver's last location stored in the
                        // database, read at this moment.
                        Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
                        advanceBooking.setEndLat(myLastLocation.getLatitude());
                        advanceBooking.setEndLon(myLastLocation.getLongitude());
                        advanceBooking.setEndTime(Utils.getTimeStamp());
                        advanceBooking.setStatus(8);

                        // The advance booking is saved with its own update call, keyed by the
                        // driver id.
                        db.updateAdvanceBooking(appPrefs.getDriverInfo().getId(), advanceBooking);

                        // The caller is told before the fade-out starts, with the processID passed
                        // to the constructor.
                        popupCallback.callBackPopup("", processID, Constants.DIALOG_BUTTON_END_TRIP);

                        // dismiss runs only when the 300 ms fade-out ends, so the dialog stays up
                        // until then.
                        YoYo.with(Techniques.FadeOut)
                                .duration(300*animationIndex)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        dismiss();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .playOn(layoutDialog);
                    }

            } else {

                    // Same flow as above for the current booking, used when no advance booking is
                    // in progress.
                    totalFare = Double.parseDouble(etTotalFare.getText().toString().trim().substring(1));
                    resultFare = Double.parseDouble(tvResultFareAmt.getText().toString().trim().substring(1));

                    if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "totalFare: " + totalFare);
                    if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "resultFare: " + resultFare);
                    if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "getMaxFare: " + appPrefs.getSetting().getMaxFare());
                    if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "getMinFare: " + appPrefs.getSetting().getMinFare());
                    if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "currentBooking.getEstimatedFare(): " + currentBooking.getEstimatedFare());
                    if (Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "getFareRange: " + appPrefs.getSetting().getFareRange());

                    // Same minimum and maximum check, with the same error popup and the same
                    // ignored answer.
                    if (resultFare < appPrefs.getSetting().getMinFare() || resultFare > appPrefs.getSetting().getMaxFare()) {

                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(mContext,
                                    mContext.getString(R.string.dialog_title_error),
                                    mContext.getString(R.string.error_message_total_fare_out_of_range),
                                    mContext.getString(R.string.btn_ok),
                                    Constants.POPUP_TOTAL_FARE_OUT_OF_RANGE,
                                    popupCallback02);
                            dialogError.show();
                        }

                    } else if (currentBooking.getEstimatedFare() > 0 && (resultFare < currentBooking.getEstimatedFare() - appPrefs.getSetting().getFareRange() || resultFare > currentBooking.getEstimatedFare() + appPrefs.getSetting().getFareRange())) {

                        // Same estimate check against the current booking's estimate; proceeding
                        // again goes through callBackPopup.
                        if (dialogErrorTwoButtons == null || !dialogErrorTwoButtons.isShowing()) {
                            dialogErrorTwoButtons = new DialogTwoButtons(mContext,
                                    mContext.getString(R.string.dialog_title_warning),
                                    mContext.getString(R.string.error_message_total_fare_out_of_range_02),
                                    mContext.getString(R.string.btn_amend),
                                    mContext.getString(R.string.btn_proceed),
                                    Constants.POPUP_TOTAL_FARE_OUT_OF_RANGE_WARNING,
                                    popupCallback02);
                            dialogErrorTwoButtons.show();
                        }

                    } else {

                        // Ending the current booking sets the same fields as the advance branch.
                        currentBooking.setMeteredFare(totalFare);
                        currentBooking.setTaxiFare(resultFare);

                        Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
                        currentBooking.setEndLat(myLastLocation.getLatitude());
                        currentBooking.setEndLon(myLastLocation.getLongitude());
                        currentBooking.setEndTime(Utils.getTimeStamp());
                        currentBooking.setStatus(8);

                        // Saved with updateCurrentBooking instead of the advance-booking update.
                        db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), currentBooking);

                        popupCallback.callBackPopup("", processID, Constants.DIALOG_BUTTON_END_TRIP);

                        // The fade-out with dismiss at its end mirrors the advance branch.
                        YoYo.with(Techniques.FadeOut)
                                .duration(300 * animationIndex)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        dismiss();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .playOn(layoutDialog);

                }


            }
        }
    }

    /**
     * The processID parameter is the popup's id, not the one given to this dialog, which is why
     * the calls below forward this.processID. Any answer that fails the test below returns without
     * action, leaving this dialog open for the driver to edit the fare.
     */
    @Override
    public void callBackPopup(Object data, int processID, int index) {

        // Only the "proceed" button of the out-of-range warning ends the trip
        if (processID != Constants.POPUP_TOTAL_FARE_OUT_OF_RANGE
                && processID == Constants.POPUP_TOTAL_FARE_OUT_OF_RANGE_WARNING
                && index != Constants.DIALOG_BUTTON_LEFT) {

                // Bookings are read again, but the fares come from the fields set by the onClick
                // that opened the warning, not from the field's current text.
                final Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
                final Booking advanceBooking = db.getProgressAdvanceBookingByDriverId(appPrefs.getDriverInfo().getId());

                boolean isProgressAdvanceBooking = true;
                if (advanceBooking == null)
                    isProgressAdvanceBooking = false;

                if (isProgressAdvanceBooking) {

                    // Ends the advance booking the same way as onClick's accepted path: fares,
                    // last stored location, end time and status, then save, notify and fade out.
                    advanceBooking.setMeteredFare(totalFare);
                    advanceBooking.setTaxiFare(resultFare);

                    Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
                    advanceBooking.setEndLat(myLastLocation.getLatitude());
                    advanceBooking.setEndLon(myLastLocation.getLongitude());
                    advanceBooking.setEndTime(Utils.getTimeStamp());
                    advanceBooking.setStatus(8);

                    db.updateAdvanceBooking(appPrefs.getDriverInfo().getId(), advanceBooking);

                    // this.processID is needed here because the parameter of the same name holds
                    // the popup's id.
                    popupCallback.callBackPopup("", this.processID, Constants.DIALOG_BUTTON_END_TRIP);

                    // As in onClick, the dialog is dismissed only once the fade-out finishes.
                    YoYo.with(Techniques.FadeOut)
                            .duration(300*animationIndex)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                    dismiss();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .playOn(layoutDialog);

                } else {

                    // Same steps for the current booking when no advance booking is in progress.
                    currentBooking.setMeteredFare(totalFare);
                    currentBooking.setTaxiFare(resultFare);

                    Location myLastLocation = db.getMyLastLocationByDriverId(appPrefs.getDriverInfo().getId());
                    currentBooking.setEndLat(myLastLocation.getLatitude());
                    currentBooking.setEndLon(myLastLocation.getLongitude());
                    currentBooking.setEndTime(Utils.getTimeStamp());
                    currentBooking.setStatus(8);

                    db.updateCurrentBooking(appPrefs.getDriverInfo().getId(), currentBooking);

                    // The caller is notified before the fade-out begins, so it is told of the trip
                    // end before the dialog disappears.
                    popupCallback.callBackPopup("", this.processID, Constants.DIALOG_BUTTON_END_TRIP);

                    YoYo.with(Techniques.FadeOut)
                            .duration(300*animationIndex)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                    dismiss();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .playOn(layoutDialog);

                }

        }
    }
}
