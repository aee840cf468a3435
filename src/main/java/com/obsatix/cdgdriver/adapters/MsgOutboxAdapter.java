/*
 * Shows outbox messages in a sticky-header list, one row per message and one header per calendar
 * month of its sent time. The constructor and updateMessageList scan the list once to record where
 * each month run starts (sectionIndices) and its upper-case MMM yyyy label (sectionTexts). The
 * SectionIndexer methods read only these two arrays, while getHeaderId and getHeaderView work out
 * the month again from each row's own sent time. Sent times are ISO-style strings whose zone
 * offset is cut off before month parsing, so the month comes from the date fields as written.
 * Tapping a row opens a DialogOutboxMessage for that message.
 */
package com.obsatix.cdgdriver.adapters;

import android.content.Context;
import android.os.Handler;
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
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogOutboxMessage;
import com.obsatix.cdgdriver.models.Message;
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

import org.apache.http.NameValuePair;

/**
 * Adapter listing outbox messages, grouped under sticky month headers.
 */
public class MsgOutboxAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer,
        JsonCallback, PopupCallback{

    // Variables in the adapter
    private List<Message> msgHistoryList;
    private final Context context;
    private AppPreferences appPrefs;
    private DatabaseHandler db;
    private LayoutInflater mInflater;
    private ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

    private PopupCallback popupCallback;

    private Handler handlerGetBookingAction;
    private JsonCallback jsonCallback = this;

    // For StickyHeaderListViews
    private int [] sectionIndices = new int[0];
    /**
     * Label for each section, parallel to sectionIndices: sectionTexts[i] names the month of the
     * run that starts at position sectionIndices[i]. Both arrays start empty so getSections and
     * the position lookups work before any message is loaded.
     */
    private String [] sectionTexts = new String[0];

    /**
     * Section starts and month labels are built here, and again in updateMessageList, from the list
     * given; for an empty list both arrays stay empty.
     */
    public MsgOutboxAdapter(Context context, List<Message> msgHistoryList) {
        this.context = context;
        this.appPrefs = new AppPreferences(this.context);
        this.db = new DatabaseHandler(this.context);
        this.msgHistoryList = msgHistoryList;
        // Each row's DialogOutboxMessage is given this adapter as its popup callback.
        popupCallback = this;

        mInflater = LayoutInflater.from(context);

        // The guard is needed because getSectionIndices reads element 0 without checking the size.
        if(msgHistoryList.size() > 0) {
            // This is for StickyListHeaders
            sectionIndices = getSectionIndices();
            // Must run after sectionIndices is set, since each label is read from the message at a
            // section's start position.
            sectionTexts = getSectionTexts();

            if(Constants.DEBUG_MODE) {
                for(int i=0; i<sectionTexts.length; i++) {
                    Log.d("CDGDriver-TAG", "sectionTexts[" + i + "]: " + sectionTexts[i]);
                }
            }
        }
    }//end constructor

    // Start onCallbackJson
    @Override
    public void callbackJson(String result, int processID, int index) {
    }

    // Start callbackJsonError
    @Override
    public void jsonError(String error, int processID) {
        // Do nothing/ not used here
    }

    // Start callBackPopup
    @Override
    public void callBackPopup(Object object, int processID, int index) {
        if(processID == Constants.POPUP_MESSAGE) {
        }
    }

    // StickyListHeaders functions
    private int [] getSectionIndices() {
        // Builds the start position of each month run. A new section opens whenever a message's
        // year-month differs from that of the message that opened the current section, so the list
        // must already be ordered with each month contiguous; one month split by another yields
        // two sections. Example: months A,A,B,B,B,A give [0,2,5].
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        // Assigned only after the whole scan succeeds; any parse failure or other exception
        // returns this empty array, and the list then has no section starts.
        int [] sections = new int[0];
        try {

            String lastFirstSentTime = msgHistoryList.get(0).getSentDate();
            if(Constants.DEBUG_MODE) {
                Log.d("CDGDriver-TAG", "lastFirstSentTime 01: " + lastFirstSentTime);
            }

            // Strips the zone offset before parsing with the offset-free pattern: the text from
            // the last '+' is dropped or, with no '+', from the last '-'. A string shaped
            // yyyy-MM-ddTHH:mm:ss+hh:mm becomes yyyy-MM-ddTHH:mm:ss.
            int indexFormatter = lastFirstSentTime.lastIndexOf("+");
            if(indexFormatter >= 0) {
                lastFirstSentTime = lastFirstSentTime.substring(0, indexFormatter);
            } else {
                indexFormatter = lastFirstSentTime.lastIndexOf("-");
                if(indexFormatter >= 0) {
                    lastFirstSentTime = lastFirstSentTime.substring(0, indexFormatter);
                }
            }
            if(Constants.DEBUG_MODE) {
                Log.d("CDGDriver-TAG", "lastFirstSentTime 02: " + lastFirstSentTime);
            }

            SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM");
            // Date of the message that opened the current section; only its year-month is compared
            // against later messages.
            Date lastFirstSentTimeDate = sdf01.parse(lastFirstSentTime);

            // First section should always be at index 0!
            sectionIndices.add(0);

            for(int i=1; i<msgHistoryList.size(); i++) {
                String sentTime = msgHistoryList.get(i).getSentDate();

                if(Constants.DEBUG_MODE) {
                    Log.d("CDGDriver-TAG", "sentTime 01: " + sentTime);
                }

                indexFormatter = sentTime.lastIndexOf("+");
                if(indexFormatter >= 0) {
                    sentTime = sentTime.substring(0, indexFormatter);
                } else {
                    if(lastFirstSentTime.lastIndexOf("-") >= 0) {
                        sentTime = sentTime.substring(0, sentTime.lastIndexOf("-"));
                    }
                }

                if(Constants.DEBUG_MODE) {
                    Log.d("CDGDriver-TAG", "sentTime 02: " + sentTime);
                }

                Date sentTimeDate = sdf01.parse(sentTime);
                // Only year and month matter for grouping, so both times are reduced to yyyy-MM
                // text before comparing.
                String sentTimeString = sdf03.format(sentTimeDate);

                if(!sentTimeString.equalsIgnoreCase(sdf03.format(lastFirstSentTimeDate))) {
                    // if the previous sent date is not the same year + month with the currently being checked sent date
                    lastFirstSentTime = msgHistoryList.get(i).getSentDate();
                    indexFormatter = lastFirstSentTime.lastIndexOf("+");
                    if(indexFormatter >= 0) {
                        lastFirstSentTime = lastFirstSentTime.substring(0, indexFormatter);
                    } else {
                        indexFormatter = lastFirstSentTime.lastIndexOf("-");
                        if(indexFormatter >= 0) {
                            lastFirstSentTime = lastFirstSentTime.substring(0, indexFormatter);
                        }
                    }
                    lastFirstSentTimeDate = sdf01.parse(lastFirstSentTime);

                    // Now, the month + year is different from the previous month + year
                    // I found a new section, so add this as an i index!
                    sectionIndices.add(i);
                }
            }

            // Copied into the plain int array the SectionIndexer methods use.
            sections = new int[sectionIndices.size()];
            for(int i=0; i<sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
        } catch(ParseException e) {
            if(Constants.DEBUG_MODE) {
                e.printStackTrace();
                Log.e("CDGDriver-TAG", "ParseException: " + e.toString());
            }
        } catch(Exception e) {
            if(Constants.DEBUG_MODE) {
                e.printStackTrace();
                Log.e("CDGDriver-TAG", "Exception: " + e.toString());
            }
        }
        return sections;
    }

    /**
     * Builds one upper-case MMM yyyy label per section from the message at that section's start
     * position, so a section opening at position 2 takes its label from message 2's sent time. The
     * array is sized before parsing, so if a parse fails the entries from that section on stay
     * null. Month names follow the default locale.
     */
    private String [] getSectionTexts() {
        SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat sdf04 = new SimpleDateFormat("MMM yyyy");

        Date currentDate = Calendar.getInstance().getTime();
        String [] dates = new String[sectionIndices.length];
        try {
            for(int i=0; i<sectionIndices.length; i++) {
                String sentTime = msgHistoryList.get(sectionIndices[i]).getSentDate();
                int indexFormatter = sentTime.lastIndexOf("+");
                if(indexFormatter >= 0) {
                    sentTime = sentTime.substring(0, indexFormatter);
                } else {
                    indexFormatter = sentTime.lastIndexOf("-");
                    if(indexFormatter >= 0) {
                        sentTime = sentTime.substring(0, indexFormatter);
                    }
                }
                Date sentTimeDate = sdf01.parse(sentTime);

                dates[i] = sdf04.format(sentTimeDate).toUpperCase();
                if(Constants.DEBUG_MODE) {
                    Log.d("CDGDriver-TAG", "sectionIndices[" + i + "]: " + sectionIndices[i]);
                    Log.d("CDGDriver-TAG", "dates[" + i + "]: " + dates[i]);
                }
            }
        } catch(ParseException e) {
            if(Constants.DEBUG_MODE) {
                e.printStackTrace();
                Log.e("CDGDriver-TAG", "ParseException: " + e.toString());
            }
        } catch(Exception e) {
            if(Constants.DEBUG_MODE) {
                e.printStackTrace();
                Log.e("CDGDriver-TAG", "Exception: " + e.toString());
            }
        }
        return dates;
    }

    @Override
    public int getCount() {
        return msgHistoryList.size();
    }

    @Override
    public Message getItem(int position) {
        return msgHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an id follows the position rather than the message
        // when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on every call but kept only when a new row is inflated; a
        // recycled row swaps in the holder stored in its tag.
        ViewHolder holder = new ViewHolder();
        View rowView = convertView;
        final Message selectedMessageHistory = getItem(position);

        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.row_msg_history, parent, false);

            holder.layoutDateStatus = (LinearLayout)rowView.findViewById(R.id.layout_date_status);

            holder.tvDatetime = (TextView)rowView.findViewById(R.id.tv_datetime);
            holder.tvDatetime.setTypeface(Utils.getFontDINProBold(context));

            holder.tvMsg = (TextView)rowView.findViewById(R.id.tv_msg);
            holder.tvMsg.setTypeface(Utils.getFontDINProBold(context));

            holder.ivDivider = (ImageView) rowView.findViewById(R.id.iv_divider);
            rowView.setTag(holder);

        } else {
            holder = (ViewHolder)rowView.getTag();
        }

        // Unlike the header code, this parses the full string including its offset, so the row
        // shows the time converted to the device's zone, as upper-case EEE dd MMM yyyy HH:mm.
        SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        SimpleDateFormat sdf02 = new SimpleDateFormat("EEE dd MMM yyyy HH:mm");

        // Start Date & Time
        holder.tvDatetime.setText("");
        // The field was cleared just before, so a recycled row never keeps the previous message's
        // time; an empty or unparsable sent date leaves it blank.
        try {
            if(!selectedMessageHistory.getSentDate().equalsIgnoreCase("")) {
                holder.tvDatetime.setText(sdf02.format(sdf01.parse(selectedMessageHistory.getSentDate())).toUpperCase());
            }
        } catch(ParseException pe) {
            if(Constants.DEBUG_MODE) {
                Log.e("CDGDriver-TAG", "ParseException: " + pe.toString());
            }
        } catch(Exception e) {
            if(Constants.DEBUG_MODE) {
                Log.e("CDGDriver-TAG", "Exception: " + e.toString());
            }
        }
        holder.tvDatetime.setText(holder.tvDatetime.getText().toString());

        holder.tvMsg.setText(selectedMessageHistory.getMsg());

        // The divider is hidden only under the last row; both branches set visibility because rows
        // are recycled.
        if(getCount() == (position+1)) {
            holder.ivDivider.setVisibility(View.GONE);
        } else {
            holder.ivDivider.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on each bind so it captures this position's message; the
        // dialog receives that message with POPUP_MESSAGE as its process id.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogOutboxMessage dialogOutboxMessage = new DialogOutboxMessage(context, Constants.POPUP_MESSAGE, popupCallback, selectedMessageHistory);
                dialogOutboxMessage.show();
            }
        });
        return rowView;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Sets the header text for a row's month, upper-case MMM yyyy, from the row's own sent
        // time after the same offset trimming used elsewhere. If parsing fails the text is not
        // set, so a recycled header keeps whatever label it held before.
        HeaderViewHolder holder = new HeaderViewHolder();
        View rowView = convertView;
        Message selectedMessageHistory = getItem(position);

        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.row_msg_history_header, parent, false);
            holder.tvRowHeader = (TextView)rowView.findViewById(R.id.tv_row_header);
            holder.tvRowHeader .setTypeface(Utils.getFontDINProRegular(context));

            rowView.setTag(holder);
        } else {
            holder = (HeaderViewHolder)rowView.getTag();
        }

        if(Constants.DEBUG_MODE) {
        }

        String messageTime = selectedMessageHistory.getSentDate();
        int indexFormatter = messageTime.lastIndexOf("+");
        if(indexFormatter >= 0) {
            messageTime = messageTime.substring(0, indexFormatter);
        } else {
            indexFormatter = messageTime.lastIndexOf("-");
            if(indexFormatter >= 0) {
                messageTime = messageTime.substring(0, indexFormatter);
            }
        }

        SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdf04 = new SimpleDateFormat("MMM yyyy");
        // Start Date
        try {
            Date messageTimeDate = sdf01.parse(messageTime);
            // format the header as month + year
            holder.tvRowHeader.setText(sdf04.format(messageTimeDate).toUpperCase());
        } catch(ParseException pe) {
            if(Constants.DEBUG_MODE) {
                pe.printStackTrace();
                Log.e("CDGDriver-TAG", "ParseException: " + pe.toString());
            }
        } catch(Exception e) {
            if(Constants.DEBUG_MODE) {
                e.printStackTrace();
                Log.e("CDGDriver-TAG", "Exception: " + e.toString());
            }
        }
        return rowView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows in the same year-month must return the same id to share one header. The parsed time
        // has its day set to 0, which Date rolls back to the last day of the previous month, and
        // its time of day zeroed, so every time within a month maps to one millisecond value. A
        // failed parse returns 0, grouping all such rows under one header.
        SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM");
        try {
            String sentTime = msgHistoryList.get(position).getSentDate();
            int indexFormatter = sentTime.lastIndexOf("+");
            if(indexFormatter >= 0) {
                sentTime = sentTime.substring(0, indexFormatter);
            } else {
                indexFormatter = sentTime.lastIndexOf("-");
                if(indexFormatter >= 0) {
                    sentTime = sentTime.substring(0, indexFormatter);
                }
            }

            Date sentTimeDate = sdf01.parse(sentTime);
            sentTimeDate.setDate(0);
            sentTimeDate.setHours(0);
            sentTimeDate.setMinutes(0);
            sentTimeDate.setSeconds(0);

            long milisecond = sentTimeDate.getTime();
            return milisecond;
        } catch(ParseException pe) {
            if(Constants.DEBUG_MODE) {
                pe.printStackTrace();
                Log.e("CDGDriver-TAG", "ParseException: " + pe.toString());
            }
        } catch(Exception e) {
            if(Constants.DEBUG_MODE) {
                e.printStackTrace();
                Log.e("CDGDriver-TAG", "Exception: " + e.toString());
            }
        }

        return 0;
    }

    // Holder for the StickyListHeaders header views
    private class HeaderViewHolder {
        private TextView tvRowHeader;
    }

    // Start ViewHolder
    private class ViewHolder {

        private LinearLayout layoutDateStatus;

        private TextView tvStatus;
        private TextView tvDatetime;
        private TextView tvMsg;

        private ImageView ivDivider;
    }

    /**
     * Unless the same list is passed again, the old list is cleared in place, so the list first
     * given to the constructor is emptied as well. Section starts and labels are built again.
     */
    public void updateMessageList(List <Message> messagelist) {
        // Clearing is skipped when the same list object is passed, since clearing it would also
        // empty the new data.
        if(msgHistoryList != messagelist) {
            msgHistoryList.clear();
        }
        msgHistoryList = messagelist;
        // Same guard as the constructor: getSectionIndices needs at least one message, so an empty
        // list resets both arrays instead.
        if(msgHistoryList.size() > 0) {
            sectionIndices = getSectionIndices();
            sectionTexts = getSectionTexts();
        } else {
            sectionIndices = new int[0];
            sectionTexts = new String[0];
        }
        // Redraws rows and headers only after both arrays have been rebuilt.
        notifyDataSetChanged();
    }

    @Override
    public int getPositionForSection(int section) {
        // Maps a section number to the position where it starts; out-of-range numbers are clamped
        // to the first or last section, and with no sections position 0 is returned.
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

    @Override
    public int getSectionForPosition(int position) {
        // Finds the last section whose start is at or before the position. With starts [0,3,7],
        // position 5 first falls below 7 at i=2, so section 1 is returned; position 9 passes every
        // start and gets the last section, 2. With no sections the result is -1.
        for (int i = 0; i < sectionIndices.length; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        // Returns the array built alongside sectionIndices, so its entries line up with the
        // section numbers used above.
        return sectionTexts;
    }
}
