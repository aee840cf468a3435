/*
 * Backs a sticky-header list of bookings grouped by the calendar month of their pickup time, and
 * lets the driver fetch a booking's full details from a row's button. The constructor computes,
 * once, the positions where the month changes and a label for each, which the SectionIndexer
 * methods read; getHeaderId gives every row of a month the same key so one header is shown per
 * month. Tapping a row's button posts a runnable that sends a getBooking request with this adapter
 * as the callback. callbackJson then builds a Booking from the reply, stores it in the local
 * database and shows or rebuilds the fragment under a fixed tag.
 */
package com.obsatix.cdgdriver.adapters;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.stickylistheaders.StickyListHeadersAdapter;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Each position is one booking in list order; the month grouping expects the list to be sorted by
 * pickup time, since a month that reappears after a different month starts a new section of its
 * own.
 */
public class AJBookingAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer, JsonCallback {
    private static final String TAG = "CDGDriver-TAG";
    /**
     * Kept by reference as passed in; the section arrays below are built from it only in the
     * constructor.
     */
    private List<Booking> bookingHistoryList;
    private final Context context;
    private LayoutInflater mInflater;
    private AppPreferences appPrefs; // Used for storing and retrieving application preferences
    private DatabaseHandler db; // Used for storing / querying data from database
    /**
     * Shared request parameter list, cleared and refilled on each button press, so it holds only
     * the parameters of the latest request.
     */
    private ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    /**
     * Handed to each request as its callback, so replies are routed back to callbackJson on this
     * adapter.
     */
    private JsonCallback jsonCallback = this;
    /**
     * Replaced with a new Handler whenever getView inflates a fresh row, and every click runnable
     * posts through whichever one was made last; as getView runs on the UI thread, the handler is
     * bound to that thread's looper.
     */
    private Handler handlerGetBookingAction;

    /**
     * Builds the section data eagerly, so the list must be non-null and its bookings need pickup
     * times the parsers accept.
     */
    public AJBookingAdapter(Context context, List<Booking> items) {
        this.context = context;
        appPrefs = new AppPreferences(context);
        db = new DatabaseHandler(context);
        this.bookingHistoryList = items;
        mInflater = LayoutInflater.from(context);
        // With an empty list both section arrays stay null; otherwise the indices are computed
        // first because getSectionTexts reads them.
        if (bookingHistoryList.size()>0) {
            sectionIndices = getSectionIndices();
            // A null result means the index walk threw; the labels then fall back to an empty
            // array.
            sectionTexts = sectionIndices != null ? getSectionTexts() : new String[0];
            for (int i=0; i<sectionTexts.length; i++) {
                if (Constants.DEBUG_MODE) Log.d(TAG, "sectionTexts["+i+"]: "+ sectionTexts[i]);
            }
        }
    }

    /**
     * Acts only on replies tagged ID_API_POST_GET_BOOKING with a non-empty body; any other ID or
     * an empty result is ignored.
     */
    @Override
    public void callbackJson(String result, int processID, int index) {
        Log.i("yxtb"," AJBookingAdapter callbackJson");
        if(processID==Constants.ID_API_POST_GET_BOOKING && result!=null && !result.equalsIgnoreCase("")) {
            try {

                // Every exception raised while reading the reply lands in the empty catch at the
                // end, so a field that fails to read stops the method before anything is saved or
                // shown.
                JSONObject jsonObj = new JSONObject(result);
                //if json has 'errorCode', means the api didnt executed correctly
                int errorCode;
                if (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) {
                    errorCode = jsonObj.getInt("errorCode");
                }
                boolean status; //used for verifying whether the booking request is successful
                if (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) {
                    status = jsonObj.getBoolean("status");
                } else {
                    status = false;
                }
                String message;
                if (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) {
                    message = jsonObj.getString("message");
                }
                // Nothing is stored or shown unless status is true; a missing status, or one
                // holding the text null, counts as false.
                if (status) {
                    // Each field follows one rule: it is read only when the key exists and its
                    // text is not the word null in any case, otherwise an empty string or zero is
                    // used. For example, a pickupLat of null gives 0 and a missing dest gives an
                    // empty string.
                    Booking advanceBooking = new Booking();
                    advanceBooking.setJobNo(jsonObj.has("jobNo") && !jsonObj.getString("jobNo").equalsIgnoreCase("null") ?
                            jsonObj.getString("jobNo") : "");
                    advanceBooking.setPickupLocation(jsonObj.has("pickupLoc") && !jsonObj.getString("pickupLoc").equalsIgnoreCase("null") ?
                            jsonObj.getString("pickupLoc") : "");
                    advanceBooking.setPickupLat(jsonObj.has("pickupLat") && !jsonObj.getString("pickupLat").equalsIgnoreCase("null") ?
                            jsonObj.getDouble("pickupLat") : 0);
                    advanceBooking.setPickupLon(jsonObj.has("pickupLng") && !jsonObj.getString("pickupLng").equalsIgnoreCase("null") ?
                            jsonObj.getDouble("pickupLng") : 0);
                    advanceBooking.setPickupPoint(jsonObj.has("pickupPt") && !jsonObj.getString("pickupPt").equalsIgnoreCase("null") ?
                            jsonObj.getString("pickupPt") : "");
                    advanceBooking.setDest(jsonObj.has("dest") && !jsonObj.getString("dest").equalsIgnoreCase("null") ?
                            jsonObj.getString("dest") : "");
                    advanceBooking.setDestLat(jsonObj.has("destLat") && !jsonObj.getString("destLat").equalsIgnoreCase("null") ?
                            jsonObj.getDouble("destLat") : 0);
                    advanceBooking.setDestLon(jsonObj.has("destLng") && !jsonObj.getString("destLng").equalsIgnoreCase("null") ?
                            jsonObj.getDouble("destLng") : 0);
                    advanceBooking.setDriverNotes(jsonObj.has("driverNotes") && !jsonObj.getString("driverNotes").equalsIgnoreCase("null") ?
                            jsonObj.getString("driverNotes") : "");
                    advanceBooking.setPaxName(jsonObj.has("paxName") && !jsonObj.getString("paxName").equalsIgnoreCase("null") ?
                            jsonObj.getString("paxName") : "");
                    advanceBooking.setPaxContact(jsonObj.has("paxContact") && !jsonObj.getString("paxContact").equalsIgnoreCase("null") ?
                            jsonObj.getString("paxContact") : "");
                    advanceBooking.setBookingTime(jsonObj.has("bookingTime") && !jsonObj.getString("bookingTime").equalsIgnoreCase("null") ?
                            jsonObj.getString("bookingTime") : "");
                    advanceBooking.setConfirmationTime(jsonObj.has("confirmationTime") && !jsonObj.getString("confirmationTime").equalsIgnoreCase("null") ?
                            jsonObj.getString("confirmationTime") : "");
                    advanceBooking.setBookingFee(jsonObj.has("bookingFee") && !jsonObj.getString("bookingFee").equalsIgnoreCase("null") ?
                            jsonObj.getDouble("bookingFee") : 0);
                    advanceBooking.setEstimatedFare(jsonObj.has("estimatedFare") && !jsonObj.getString("estimatedFare").equalsIgnoreCase("null") ?
                            jsonObj.getDouble("estimatedFare") : 0);
                    advanceBooking.setETA( jsonObj.has("eta") && !jsonObj.getString("eta").equalsIgnoreCase("null") ?
                            jsonObj.getInt("eta") : 0);
                    advanceBooking.setVehicleId(jsonObj.has("vehicleID") && !jsonObj.getString("vehicleID").equalsIgnoreCase("null") ?
                            jsonObj.getString("vehicleID") : "");
                    advanceBooking.setVehicleType(jsonObj.has("vehicleType") && !jsonObj.getString("vehicleType").equalsIgnoreCase("null") ?
                            jsonObj.getString("vehicleType") : "");
                    advanceBooking.setCompanyName(jsonObj.has("company") && !jsonObj.getString("company").equalsIgnoreCase("null") ?
                            jsonObj.getString("company") : "");
                    advanceBooking.setPromoCode(jsonObj.has("promoCode") && !jsonObj.getString("promoCode").equalsIgnoreCase("null") ?
                            jsonObj.getString("promoCode") : "");
                    advanceBooking.setPromoAmount(jsonObj.has("promoAmt") && !jsonObj.getString("promoAmt").equalsIgnoreCase("null") ?
                            jsonObj.getDouble("promoAmt") : 0);
                    advanceBooking.setPaymentMode(jsonObj.has("paymentMode") && !jsonObj.getString("paymentMode").equalsIgnoreCase("null") ?
                            jsonObj.getString("paymentMode") : "");
                    advanceBooking.setCarFare(jsonObj.has("carFare") && !jsonObj.getString("carFare").equalsIgnoreCase("null") ?
                            jsonObj.getDouble("carFare") : 0);
                    advanceBooking.setStatus(jsonObj.has("jobStatus") && !jsonObj.getString("jobStatus").equalsIgnoreCase("null") ?
                            jsonObj.getInt("jobStatus") : 0);
                    // These two booleans skip the null-text check, so a present key must hold a
                    // real boolean or getBoolean throws into the catch.
                    advanceBooking.setDriverStartMeter(jsonObj.has("driverStartMeter") ? jsonObj.getBoolean("driverStartMeter") : false);
                    advanceBooking.setBookingTips(jsonObj.has("bookingTips") ? jsonObj.getBoolean("bookingTips") : false);
                    // The tip is read as text and parsed, so a numeric string such as 2.50 gives
                    // 2.5; text that does not parse throws into the catch.
                    advanceBooking.setBookingTipsVal(jsonObj.has("bookingTipsVal") && !jsonObj.getString("bookingTipsVal").equalsIgnoreCase("null") ?
                            Double.parseDouble(jsonObj.getString("bookingTipsVal")) : 0.0d);
                    advanceBooking.setListing(true);
                    // Stored under the logged-in driver's ID from preferences, before the fragment
                    // is shown or rebuilt.
                    db.addAdvanceBooking(appPrefs.getDriverInfo().getId(), advanceBooking);
                    // If the fragment under this tag is already visible, detaching and reattaching
                    // it in one transaction tears down and recreates its view in place; otherwise
                    // it is switched in with an empty Bundle.
                    if (MainActivity.fm != null && MainActivity.fm.findFragmentByTag("预约订单进展") != null && MainActivity.fm.findFragmentByTag("预约订单进展").isVisible()) {
                        FragmentTransaction ft = MainActivity.fm.beginTransaction();
                        ft.detach(MainActivity.fm.findFragmentByTag("预约订单进展"));
                        ft.attach(MainActivity.fm.findFragmentByTag("预约订单进展"));
                        ft.commit();
                    } else {
                        Log.i("yxtb ajbookingadaptor",result);
                        Bundle bundle = new Bundle();
                        MainActivity.switchFragment("预约订单进展",bundle, false);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Errors reported for a request produce no action in this adapter.
     */
    @Override
    public void jsonError(String msg, int processID) {

    }

    /**
     * Start positions of each month section in ascending order, beginning with 0 when built.
     */
    private int[] sectionIndices;
    /**
     * Upper-cased month labels, one per entry in sectionIndices at the same index.
     */
    private String[] sectionTexts;
    /**
     * Walks the list once, comparing each booking's pickup month with the month of the most recent
     * section start, and records a new start at each change. For months March, March, April,
     * April, March the result is {0, 2, 4}. Any exception returns null rather than a partial
     * array.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        int[] sections = null;

        try {
            String lastFirstPickupTime = bookingHistoryList.get(0).getPickupTime();
            if (Constants.DEBUG_MODE) Log.d(TAG, "lastFirstPickupTime 01: "+ lastFirstPickupTime);
            // The pickup time is cut at its last '+', or else its last '-', to drop a UTC offset,
            // so yyyy-MM-ddTHH:mm:ss+hh:mm becomes yyyy-MM-ddTHH:mm:ss for the offset-free parser.
            // The time is therefore read as written, as local wall-clock time, not shifted to the
            // device zone. A time with no offset at all is cut at the date's last '-' and then
            // fails to parse.
            if (lastFirstPickupTime.lastIndexOf("+")>=0)
                lastFirstPickupTime = lastFirstPickupTime.substring(0, lastFirstPickupTime.lastIndexOf("+"));
            else if (lastFirstPickupTime.lastIndexOf("-")>=0)
                lastFirstPickupTime = lastFirstPickupTime.substring(0, lastFirstPickupTime.lastIndexOf("-"));
            if (Constants.DEBUG_MODE) Log.d(TAG, "lastFirstPickupTime 02: "+ lastFirstPickupTime);
            SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM");
            // The first booking's month seeds the comparison, so position 0 opens the first
            // section.
            Date lastFirstPickupTimeDate = sdf01.parse(lastFirstPickupTime);
            String pickupTime;

            // a new section starts wherever the pickup month changes
            sectionIndices.add(0);
            for (int i=1; i<bookingHistoryList.size(); i++) {
                pickupTime = bookingHistoryList.get(i).getPickupTime();
                if (Constants.DEBUG_MODE) Log.d(TAG, "pickupTime 01: "+ pickupTime);
                if (pickupTime.lastIndexOf("+")>=0)
                    pickupTime = pickupTime.substring(0, pickupTime.lastIndexOf("+"));
                else if (lastFirstPickupTime.lastIndexOf("-")>=0)
                    pickupTime = pickupTime.substring(0, pickupTime.lastIndexOf("-"));
                if (Constants.DEBUG_MODE) Log.d(TAG, "pickupTime 02: "+ pickupTime);
                // Months are compared as yyyy-MM text, so the same month in different years counts
                // as a change.
                if (!sdf03.format( sdf01.parse(pickupTime) ).equalsIgnoreCase(
                        sdf03.format(lastFirstPickupTimeDate))) {
                    // The anchor moves to this booking, so later rows are compared with the newest
                    // section's month rather than the first row's.
                    lastFirstPickupTime = bookingHistoryList.get(i).getPickupTime();
                    if (lastFirstPickupTime.lastIndexOf("+")>=0)
                        lastFirstPickupTime = lastFirstPickupTime.substring(0, lastFirstPickupTime.lastIndexOf("+"));
                    else if (lastFirstPickupTime.lastIndexOf("-")>=0)
                        lastFirstPickupTime = lastFirstPickupTime.substring(0, lastFirstPickupTime.lastIndexOf("-"));
                    lastFirstPickupTimeDate = sdf01.parse(lastFirstPickupTime);
                    sectionIndices.add(i);
                }
            }

            // Copied into a primitive array only after the whole walk succeeds.
            sections = new int[sectionIndices.size()];
            for (int i=0; i<sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
        } catch (ParseException e) {
            if (Constants.DEBUG_MODE) {
                e.printStackTrace();
                Log.e(TAG, "ParseException: " + e.toString());
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                e.printStackTrace();
                Log.e(TAG, "Exception: " + e.toString());
            }
        }
        return sections;
    }

    /**
     * Formats the pickup month of the first booking in each section as MMM yyyy, upper-cased, in
     * the default locale; a March pickup gives MAR and the year in English. If parsing fails
     * partway, earlier labels are kept and the rest stay null. Needs sectionIndices to be
     * non-null.
     */
    private String[] getSectionTexts() {
        SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat sdf04 = new SimpleDateFormat("MMM yyyy");
        java.util.Date dt = Calendar.getInstance().getTime();
        String[] dates = new String[sectionIndices.length];
        String pickupTime;
        Date pickupTimeDate;

        try {
            for (int i = 0; i < sectionIndices.length; i++) {
                pickupTime = bookingHistoryList.get(sectionIndices[i]).getPickupTime();
                if (pickupTime.lastIndexOf("+")>=0)
                    pickupTime = pickupTime.substring(0, pickupTime.lastIndexOf("+"));
                else if (pickupTime.lastIndexOf("-")>=0)
                    pickupTime = pickupTime.substring(0, pickupTime.lastIndexOf("-"));
                pickupTimeDate = sdf01.parse(pickupTime);
                dates[i] = sdf04.format(pickupTimeDate).toUpperCase();
                if (Constants.DEBUG_MODE) Log.d(TAG, "sectionIndices["+i+"]: " + (sectionIndices[i]));
                if (Constants.DEBUG_MODE) Log.d(TAG, "dates["+i+"]: " + dates[i]);
            }
        } catch (ParseException e) {
            if (Constants.DEBUG_MODE) {
                e.printStackTrace();
                Log.e(TAG, "ParseException: " + e.toString());
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                e.printStackTrace();
                Log.e(TAG, "Exception: " + e.toString());
            }
        }
        return dates;
    }

    @Override
    public int getCount() {
        return bookingHistoryList.size();
    }

    @Override
    public Booking getItem(int position) {
        return bookingHistoryList.get(position);
    }

    /**
     * The position is the ID, so an ID follows the row slot rather than the booking in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one booking row, reusing a recycled view's holder when there is one. The button
     * listener, date text, status, addresses and divider are all reset on every call, because a
     * recycled row still carries values from the booking it last showed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        final Booking selectedBookingHistory = getItem(position);

        // Fonts are set only when a row is first inflated; recycled rows keep them.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_aj_booking_history, parent, false);

            holder.layoutDateStatusFare = (LinearLayout) convertView.findViewById(R.id.layout_date_status_fare);
            holder.tvDatetime = (TextView) convertView.findViewById(R.id.tv_datetime);
            holder.tvDatetime.setTypeface(Utils.getFontDINProBold(context));
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tvStatus.setTypeface(Utils.getFontDINProBold(context));

            holder.btnStartTrip = (Button) convertView.findViewById(R.id.btn_start_trip);
            holder.btnStartTrip.setTypeface(Utils.getFontDINProMedium(context));
            handlerGetBookingAction = new Handler();
            holder.tvAddressPointA = (TextView) convertView.findViewById(R.id.tv_address_point_a);
            holder.tvAddressPointA.setTypeface(Utils.getFontDINProMedium(context));
            holder.tvAddressPointB= (TextView) convertView.findViewById(R.id.tv_address_point_b);
            holder.tvAddressPointB.setTypeface(Utils.getFontDINProMedium(context));
            holder.ivDivider= (ImageView) convertView.findViewById(R.id.iv_divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

            // Rows with status 7 get no listener, so their button clicks do nothing, and they show
            // their status text; every other status gets a live button and an empty status.
            if (selectedBookingHistory.getStatus()!=7) {
                // The listener is set on every bind, so a recycled row starts its own booking.
                holder.btnStartTrip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The runnable reads the driver, session and selected vehicle from
                        // preferences and the database when it runs, not when the row is bound, so
                        // it uses whatever is current at the press.
                        Runnable rGetBooking = new Runnable() {
                            @Override
                            public void run() {
                                nameValuePairs.clear();
                                nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(context)));
                                nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
                                nameValuePairs.add(new BasicNameValuePair("driverID", String.valueOf(appPrefs.getDriverInfo().getId())));
                                nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
                                nameValuePairs.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
                                nameValuePairs.add(new BasicNameValuePair("jobNo", selectedBookingHistory.getJobNo()));
                                // The request carries ID_API_POST_GET_BOOKING, the ID callbackJson
                                // checks, and jsonCallback, which is this adapter.
                                new HTTPPostAsyncTask(context, nameValuePairs, Constants.API_BASE_URL, "getBooking",
                                        jsonCallback, Constants.ID_API_POST_GET_BOOKING, true, false);
                            }
                        };
                        // Posted rather than run inline, so the work runs on the handler's thread
                        // after the click handler returns.
                        handlerGetBookingAction.post(rGetBooking);
                    }
                });
            } else {
                holder.btnStartTrip.setOnClickListener(null);
            }

        // This parser expects the offset in the string and converts the time into the device's
        // zone for display. An empty pickup time skips parsing, and the date text is left empty.
        SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        // Cleared first so a recycled row never shows the previous booking's date when this one's
        // is empty or unparsable.
        holder.tvDatetime.setText("");
        SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            if (!selectedBookingHistory.getPickupTime().equalsIgnoreCase(""))
                holder.tvDatetime.setText(sdf02.format(sdf01.parse(selectedBookingHistory.getPickupTime())).toUpperCase());
        } catch (ParseException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "ParseException: " + e.toString());
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "Exception: " + e.toString());
            }
        }
        // The upper-cased vehicle ID is appended after " / " whatever happened above, giving
        // yyyy-MM-dd HH:mm / ID, or just " / ID" when the time was empty or failed to parse.
        holder.tvDatetime.setText(holder.tvDatetime.getText().toString()
                + " / " + selectedBookingHistory.getVehicleId().toUpperCase());
        // The status label is shown only for status 7; all other statuses leave it empty.
        holder.tvStatus.setText(selectedBookingHistory.getStatus()==7? Utils.getBookingStatusById(selectedBookingHistory.getStatus()).toUpperCase():"");
        holder.tvAddressPointA.setText(selectedBookingHistory.getPickupLocation());
        holder.tvAddressPointB.setText(selectedBookingHistory.getDest());

        // The divider is hidden only under the last row; VISIBLE must be set otherwise because a
        // recycled view may have been the last row before.
        if (getCount()==position+1)
            holder.ivDivider.setVisibility(View.GONE);
        else
            holder.ivDivider.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * Builds the month header for the booking at this position. Unlike getView, the offset is cut
     * off first, so the month shown is the one written in the string, matching getHeaderId's
     * grouping.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = new HeaderViewHolder();
        final Booking selectedBookingHistory = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_aj_booking_history_header, parent, false);

            holder.tvRowHeader= (TextView) convertView.findViewById(R.id.tv_row_header);
            holder.tvRowHeader.setTypeface(Utils.getFontDINProRegular(context));

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        if (Constants.DEBUG_MODE) {
        }
        String pickupTime = selectedBookingHistory.getPickupTime();
        if (pickupTime.lastIndexOf("+")>=0)
            pickupTime = pickupTime.substring(0, pickupTime.lastIndexOf("+"));
        else if (pickupTime.lastIndexOf("-")>=0)
            pickupTime = pickupTime.substring(0, pickupTime.lastIndexOf("-"));
        SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdf04 = new SimpleDateFormat("MMM yyyy");
        try {
            // If parsing fails, the header text is left as it was, which on a recycled view is the
            // previous header's month.
            Date pickupTimeDate = sdf01.parse(pickupTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(pickupTimeDate);
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so one is added; a March pickup gives 3.
            int month = cal.get(Calendar.MONTH)+1;
            // Year, then the literal 年, then the month number without zero padding, then 月; a
            // March pickup gives the year followed by 年3月.
            String dateStr = String.valueOf(year)+"年"+String.valueOf(month)+"月";
            holder.tvRowHeader.setText(dateStr);
        } catch (ParseException e) {
            if (Constants.DEBUG_MODE) {
                e.printStackTrace();
                Log.e(TAG, "ParseException: " + e.toString());
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                e.printStackTrace();
                Log.e(TAG, "Exception: " + e.toString());
            }
        }
        return convertView;
    }

    /**
     * Gives rows the same header key when their pickup times fall in the same calendar month,
     * using the same offset stripping as the other methods. A parse failure or other exception
     * returns 0, so all such rows share one key.
     */
    @Override
    public long getHeaderId(int position) {
        SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM");
        try {
            String pickupTime = bookingHistoryList.get(position).getPickupTime();
            if (pickupTime.lastIndexOf("+")>=0)
                pickupTime = pickupTime.substring(0, pickupTime.lastIndexOf("+"));
            else if (pickupTime.lastIndexOf("-")>=0)
                pickupTime = pickupTime.substring(0, pickupTime.lastIndexOf("-"));
            Date pickupTimeDate = sdf01.parse(pickupTime);
            // normalise to a per-month value so rows of the same month share a header
            pickupTimeDate.setDate(0);
            pickupTimeDate.setHours(0);
            pickupTimeDate.setMinutes(0);
            pickupTimeDate.setSeconds(0);
            // setDate(0) moves to the day before the 1st, the last day of the previous month, and
            // the time fields are zeroed in the local zone; every time in March lands on midnight
            // of the last day of February, so the millis match across a month and differ between
            // months.
            return pickupTimeDate.getTime();

        } catch (ParseException e) {
            if (Constants.DEBUG_MODE) {
                e.printStackTrace();
                Log.e(TAG, "ParseException: " + e.toString());
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                e.printStackTrace();
                Log.e(TAG, "Exception: " + e.toString());
            }
        }
        return 0;
    }

    /**
     * Returns the first position of a section, clamping out-of-range section numbers to the first
     * or last section; with starts {0, 3, 7}, section 5 gives 7 and section -1 gives 0. An empty
     * index array gives 0.
     */
    @Override
    public int getPositionForSection(int section) {
        if (sectionIndices.length == 0) {
            return 0;
        }
        if (section >= sectionIndices.length) {
            section = sectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionIndices[section];
    }

    /**
     * Finds the first section start greater than the position and returns the section before it;
     * with starts {0, 3, 7}, position 5 stops at 7 and returns 1, position 0 returns 0, and any
     * position at or past 7 falls through to the last section, 2.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionIndices.length; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }

    /**
     * Returns the month labels built in the constructor, so their order lines up with
     * sectionIndices.
     */
    @Override
    public Object[] getSections() {
        return sectionTexts;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private LinearLayout layoutDateStatusFare;
        private Button btnStartTrip;
        private TextView tvDatetime, tvStatus, tvFare, tvAddressPointA, tvAddressPointB;
        private ImageView ivDivider;
    }

    /**
     * The same caching for the header's single text view.
     */
    private class HeaderViewHolder {
        private TextView tvRowHeader;
    }
}
