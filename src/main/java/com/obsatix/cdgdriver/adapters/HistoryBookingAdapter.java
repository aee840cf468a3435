/*
 * Feeds a sticky-header list of past bookings: each row shows a booking's date, vehicle, status,
 * fare and two addresses, and rows are grouped under month headers. The constructor scans the list
 * once to record where each month's run begins and builds a label for each run, and the
 * SectionIndexer methods answer fast-scroll lookups from those two arrays. Headers are handled
 * separately: getHeaderId reduces each booking time to one value per month so the sticky list
 * knows which rows share a header, and getHeaderView renders that month as year and month text.
 * Except in getView, booking times have their UTC offset cut off before parsing, so month
 * boundaries follow the device's default time zone.
 */
package com.obsatix.cdgdriver.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.stickylistheaders.StickyListHeadersAdapter;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * HistoryBookingAdapter binds list view items with the user's booking
 * history, grouped by month.
 */
public class HistoryBookingAdapter extends BaseAdapter implements
        StickyListHeadersAdapter, SectionIndexer {
    /**
     * Used only to load the row and header typefaces.
     */
    private final Context context;
    private List<Booking> bookingHistoryList;
    private LayoutInflater mInflater;
    private AppPreferences appPrefs;
    private DatabaseHandler db;
    /**
     * Start position of each month run, in list order, with 0 always first; stays null when the
     * list is empty, since it is never computed then, or when parsing fails.
     */
    private int[] sectionIndices;
    /**
     * One upper-cased "MMM yyyy" label per entry of sectionIndices, in the same order; an empty
     * array when the indices could not be built.
     */
    private String[] sectionTexts;

    /**
     * Creates the adapter for the given booking history.
     */
    public HistoryBookingAdapter(Context context,
            List<Booking> bookingHistoryList) {
        super();
        this.context = context;
        this.appPrefs = new AppPreferences(context);
        this.db = new DatabaseHandler(context);
        this.bookingHistoryList = bookingHistoryList;
        this.mInflater = LayoutInflater.from(context);

        // Sections are built only for a non-empty list, because getSectionIndices reads element 0
        // as the start of the first run.
        if (this.bookingHistoryList.size() > 0) {
            sectionIndices = getSectionIndices();
            // A null result from a failed parse gives an empty label array instead of calling
            // getSectionTexts, which indexes sectionIndices directly.
            sectionTexts = sectionIndices != null ? getSectionTexts() : new String[0];
            for (int i = 0; i < sectionTexts.length; i++) {
                if (Constants.DEBUG_MODE) {
                    Log.d("CDGDriver-TAG", "sectionTexts[" + i + "]: "
                            + sectionTexts[i]);
                }
            }
        }
    }

    /**
     * Walks the list once and records the index where each new calendar month (yyyy-MM) begins,
     * comparing every booking with the first booking of the current run. The list must already be
     * grouped by month, for example sorted by time: months Mar, Mar, Feb, Feb, Feb, Jan give {0,
     * 2, 5}, but interleaved months would open a new run at each change. Any exception is logged
     * in debug mode and null is returned.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        int[] sections = null;
        try {
            String lastFirstBookingTime = this.bookingHistoryList.get(0)
                    .getBookingTime();
            if (Constants.DEBUG_MODE) {
                Log.d("CDGDriver-TAG", "lastFirstBookingTime 01: "
                        + lastFirstBookingTime);
            }
            // Cuts the offset from the last '+' or, failing that, the last '-', so the rest fits
            // the offset-free pattern; a time ending in +08:00 loses that suffix.
            if (lastFirstBookingTime.lastIndexOf("+") >= 0) {
                lastFirstBookingTime = lastFirstBookingTime.substring(0,
                        lastFirstBookingTime.lastIndexOf("+"));
            } else if (lastFirstBookingTime.lastIndexOf("-") >= 0) {
                lastFirstBookingTime = lastFirstBookingTime.substring(0,
                        lastFirstBookingTime.lastIndexOf("-"));
            }
            if (Constants.DEBUG_MODE) {
                Log.d("CDGDriver-TAG", "lastFirstBookingTime 02: "
                        + lastFirstBookingTime);
            }
            SimpleDateFormat sdf01 = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM");
            Date lastFirstBookingTimeDate = sdf01.parse(lastFirstBookingTime);
            // The first booking always opens section 0.
            sectionIndices.add(Integer.valueOf(0));
            for (int i = 1; i < this.bookingHistoryList.size(); i++) {
                String bookingTime = this.bookingHistoryList.get(i)
                        .getBookingTime();
                if (Constants.DEBUG_MODE) {
                    Log.d("CDGDriver-TAG", "bookingTime 01: " + bookingTime);
                }
                if (bookingTime.lastIndexOf("+") >= 0) {
                    bookingTime = bookingTime.substring(0,
                            bookingTime.lastIndexOf("+"));
                } else if (bookingTime.lastIndexOf("-") >= 0) {
                    bookingTime = bookingTime.substring(0,
                            bookingTime.lastIndexOf("-"));
                }
                if (Constants.DEBUG_MODE) {
                    Log.d("CDGDriver-TAG", "bookingTime 02: " + bookingTime);
                }
                // A new section starts whenever the month changes
                if (!sdf03.format(sdf01.parse(bookingTime)).equalsIgnoreCase(
                        sdf03.format(lastFirstBookingTimeDate))) {
                    // The run's reference time becomes this booking, stripped and parsed again, so
                    // later bookings are compared with the new month.
                    lastFirstBookingTime = this.bookingHistoryList.get(i)
                            .getBookingTime();
                    if (lastFirstBookingTime.lastIndexOf("+") >= 0) {
                        lastFirstBookingTime = lastFirstBookingTime.substring(
                                0, lastFirstBookingTime.lastIndexOf("+"));
                    } else if (lastFirstBookingTime.lastIndexOf("-") >= 0) {
                        lastFirstBookingTime = lastFirstBookingTime.substring(
                                0, lastFirstBookingTime.lastIndexOf("-"));
                    }
                    lastFirstBookingTimeDate = sdf01
                            .parse(lastFirstBookingTime);
                    sectionIndices.add(Integer.valueOf(i));
                }
            }
            // Copied into a primitive array because the SectionIndexer lookups index it directly.
            sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i).intValue();
            }
        } catch (ParseException pe) {
            if (Constants.DEBUG_MODE) {
                pe.printStackTrace();
                Log.e("CDGDriver-TAG", "ParseException: " + pe.toString());
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                ex.printStackTrace();
                Log.e("CDGDriver-TAG", "Exception: " + ex.toString());
            }
        }
        return sections;
    }

    /**
     * Builds each section's label from the booking at its start index, formatted as abbreviated
     * month and year in the default locale and upper-cased. Requires sectionIndices to be
     * non-null; if parsing fails part way, the entries not yet filled stay null.
     */
    private String[] getSectionTexts() {
        SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat sdf04 = new SimpleDateFormat("MMM yyyy");
        Calendar cal = Calendar.getInstance();
        Date currentDate = cal.getTime();
        String[] dates = new String[sectionIndices.length];
        try {
            for (int i = 0; i < sectionIndices.length; i++) {
                String bookingTime = bookingHistoryList.get(
                        sectionIndices[i]).getBookingTime();
                if (bookingTime.lastIndexOf("+") >= 0) {
                    bookingTime = bookingTime.substring(0,
                            bookingTime.lastIndexOf("+"));
                } else if (bookingTime.lastIndexOf("-") >= 0) {
                    bookingTime = bookingTime.substring(0,
                            bookingTime.lastIndexOf("-"));
                }
                Date bookingTimeDate = sdf01.parse(bookingTime);
                dates[i] = sdf04.format(bookingTimeDate).toUpperCase();
                if (Constants.DEBUG_MODE) {
                    Log.d("CDGDriver-TAG", "sectionIndices[" + i + "]: "
                            + sectionIndices[i]);
                    Log.d("CDGDriver-TAG", "dates[" + i + "]: " + dates[i]);
                }
            }
        } catch (ParseException pe) {
            if (Constants.DEBUG_MODE) {
                pe.printStackTrace();
                Log.e("CDGDriver-TAG", "ParseException: " + pe.toString());
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                ex.printStackTrace();
                Log.e("CDGDriver-TAG", "Exception: " + ex.toString());
            }
        }
        return dates;
    }

    @Override
    public int getCount() {
        return this.bookingHistoryList.size();
    }

    @Override
    public Booking getItem(int position) {
        return this.bookingHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills a booking row, reusing the ViewHolder stored in a recycled view's tag so view lookups
     * and typeface setup only run when a row is inflated. Every field is set on each call because
     * a recycled row still shows the previous booking's values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View rowView = convertView;
        final Booking selectedBookingHistory = getItem(position);

        if (rowView == null) {
            rowView = this.mInflater.inflate(R.layout.row_booking_history,
                    parent, false);
            holder.layoutDateStatusFare = (LinearLayout) rowView
                    .findViewById(R.id.layout_date_status_fare);

            holder.tvDatetime = (TextView) rowView
                    .findViewById(R.id.tv_datetime);
            holder.tvDatetime.setTypeface(Utils
                    .getFontDINProBold(context));
            holder.tvStatus = (TextView) rowView.findViewById(R.id.tv_status);
            holder.tvStatus.setTypeface(Utils
                    .getFontDINProBold(context));
            holder.tvFare = (TextView) rowView.findViewById(R.id.tv_fare);
            holder.tvFare.setTypeface(Utils
                    .getFontDINProMedium(context));
            holder.tvAddressPointA = (TextView) rowView
                    .findViewById(R.id.tv_address_point_a);
            holder.tvAddressPointA.setTypeface(Utils
                    .getFontDINProMedium(context));
            holder.tvAddressPointB = (TextView) rowView
                    .findViewById(R.id.tv_address_point_b);
            holder.tvAddressPointB.setTypeface(Utils
                    .getFontDINProMedium(context));
            holder.ivDivider = (ImageView) rowView
                    .findViewById(R.id.iv_divider);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        SimpleDateFormat sdf01 = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdfyear = new SimpleDateFormat ("EEE",Locale.CHINESE);
        SimpleDateFormat sdfDay = new SimpleDateFormat ("HH:mm",Locale.CHINESE);
        // Cleared first so a recycled row never keeps an old date when the booking time is empty
        // or fails to parse.
        holder.tvDatetime.setText("");
        try {
            // An empty booking time skips parsing, leaving the date text empty.
            if (!selectedBookingHistory.getBookingTime().equalsIgnoreCase("")) {
            	
            	Log.i("yxtb", "history selectedBookingHistory.getBookingTime()"+selectedBookingHistory.getBookingTime());
                // Unlike the header methods, this parse keeps the offset and reads it with the
                // ZZZZZ pattern; the result is shown as the weekday name in Chinese followed by
                // yyyy-MM-dd HH:mm in the default time zone.
                Date convertBkDt = sdf01.parse(selectedBookingHistory
                        .getBookingTime());
                Log.i("yxtb", "history selectedBookingHistory.getBookingTime() convertBkDt"+convertBkDt);

            	String day = sdfyear.format(convertBkDt);
            	String dateStr = sdf03.format(convertBkDt);
            	Log.i("yxtb", "history selectedBookingHistory.getBookingTime() dateStr"+dateStr);
                String formatDateStr = day + " " + dateStr;
                holder.tvDatetime.setText(formatDateStr);
            }
        } catch (ParseException pe) {
            if (Constants.DEBUG_MODE) {
                Log.e("CDGDriver-TAG", "ParseException: " + pe.toString());
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                Log.e("CDGDriver-TAG", "Exception: " + ex.toString());
            }
        }
        // Appends the upper-cased vehicle id after whatever date text is present, so a failed
        // parse leaves just " / " and the id.
        holder.tvDatetime.setText(holder.tvDatetime.getText().toString()
                + " / " + selectedBookingHistory.getVehicleId().toUpperCase());
        holder.tvStatus.setText(Utils
                .getBookingStatusById(selectedBookingHistory.getStatus())
                .toUpperCase());
        // Prefixes the U+00A5 currency sign and shows the fare with two decimals, formatted in the
        // default locale.
        holder.tvFare.setText("\u00A5"
                + String.format("%.2f", Double.valueOf(selectedBookingHistory.getTaxiFare())));
        holder.tvAddressPointA.setText(selectedBookingHistory
                .getPickupLocation());
        holder.tvAddressPointB.setText(selectedBookingHistory.getDest());
        // The divider is hidden only under the last row; every other row sets it visible again
        // because a recycled view may come from a last row where it was hidden.
        if (getCount() == (position + 1)) {
            holder.ivDivider.setVisibility(View.GONE);
        } else {
            holder.ivDivider.setVisibility(View.VISIBLE);
        }
        return rowView;
    }

    /**
     * Caches a row's child views; getView stores it in the row's tag.
     */
    private class ViewHolder {
        private LinearLayout layoutDateStatusFare;
        private TextView tvDatetime;
        private TextView tvStatus;
        private TextView tvFare;
        private TextView tvAddressPointA;
        private TextView tvAddressPointB;
        private ImageView ivDivider;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = new HeaderViewHolder();
        View rowView = convertView;
        final Booking selectedBookingHistory = getItem(position);

        if (rowView == null) {
            rowView = this.mInflater.inflate(
                    R.layout.row_booking_history_header, parent, false);
            holder.tvRowHeader = (TextView) rowView
                    .findViewById(R.id.tv_row_header);
            holder.tvRowHeader
                    .setTypeface(Utils
                            .getFontDINProRegular(context));
            rowView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) rowView.getTag();
        }
        if (Constants.DEBUG_MODE) {
        }
        String bookingTime = selectedBookingHistory.getBookingTime();
        if (bookingTime.lastIndexOf("+") >= 0) {
            bookingTime = bookingTime.substring(0, bookingTime.lastIndexOf("+"));
        } else if (bookingTime.lastIndexOf("-") >= 0) {
            bookingTime = bookingTime.substring(0, bookingTime.lastIndexOf("-"));
        }
        SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdf04 = new SimpleDateFormat("MMM yyyy");
        try {
            Date bookingTimeDate = sdf01.parse(bookingTime);
            Calendar cal01 = Calendar.getInstance();
            cal01.setTime(bookingTimeDate);
            int year = cal01.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added: a March booking gives 2, and the header
            // shows the year, then 年, then 3, then 月.
            int month = cal01.get(Calendar.MONTH) + 1;
            String dateStr =    year +"年"+ month+"月";

            holder.tvRowHeader.setText(dateStr);
        } catch (ParseException pe) {
            if (Constants.DEBUG_MODE) {
                pe.printStackTrace();
                Log.e("CDGDriver-TAG", "ParseException: " + pe.toString());
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                ex.printStackTrace();
                Log.e("CDGDriver-TAG", "Exception: " + ex.toString());
            }
        }
        return rowView;
    }

    /**
     * Returns one value for every booking in the same calendar month, so the sticky list groups
     * them under one header; returns 0 if the time cannot be parsed, which puts all such rows
     * under the same header.
     */
    @Override
    public long getHeaderId(int position) {
        SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM");
        try {
            String bookingTime = bookingHistoryList.get(position)
                    .getBookingTime();
            if (bookingTime.lastIndexOf("+") >= 0) {
                bookingTime = bookingTime.substring(0,
                        bookingTime.lastIndexOf("+"));
            } else if (bookingTime.lastIndexOf("-") >= 0) {
                bookingTime = bookingTime.substring(0,
                        bookingTime.lastIndexOf("-"));
            }
            Date bookingTimeDate = sdf01.parse(bookingTime);
            // Reduce the date to a fixed point per month so bookings of the same month share one header id
            bookingTimeDate.setDate(0);
            bookingTimeDate.setHours(0);
            bookingTimeDate.setMinutes(0);
            bookingTimeDate.setSeconds(0);
            return bookingTimeDate.getTime();
        } catch (ParseException pe) {
            if (Constants.DEBUG_MODE) {
                pe.printStackTrace();
                Log.e("CDGDriver-TAG", "ParseException: " + pe.toString());
            }
        } catch (Exception ex) {
            if (Constants.DEBUG_MODE) {
                ex.printStackTrace();
                Log.e("CDGDriver-TAG", "Exception: " + ex.toString());
            }
        }
        return 0;
    }

    private class HeaderViewHolder {
        private TextView tvRowHeader;
    }

    /**
     * Maps a section number to its first list position, clamping out-of-range sections to the
     * first or last one: with {0, 3, 7}, section 5 gives 7 and section -1 gives 0. Returns 0 when
     * there are no sections.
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
     * Finds the section holding a position by scanning for the first start index past it and
     * stepping back one: with {0, 3, 7}, position 5 stops at 7 (i = 2) and returns 1, and any
     * position from 7 on falls through to the last section, 2.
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
     * Returns the month labels as the fast-scroll section objects, in the same order as
     * sectionIndices.
     */
    @Override
    public Object[] getSections() {
        return sectionTexts;
    }
}
