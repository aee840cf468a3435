/*
 * Shows the driver's inbox and outbox messages in a sticky-header list, loaded from the server.
 * onCreateView builds the views, wires the header buttons and swipe-to-refresh, then posts
 * rGetMsgs. The two runnables send device and session parameters through HTTPPostAsyncTask, and
 * the replies return to callbackJson, which picks a branch by process ID. callbackJson parses the
 * "history" array into the shared messageHistoryList, sorts it newest first and hands it to
 * MsgAdapter. The inbox reply creates the adapter and the outbox reply reuses it, so an inbox
 * reply must be handled first; onResume separately sets static action-bar flags from the current
 * booking's status.
 */
package com.obsatix.cdgdriver.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.adapters.MsgAdapter;
import com.obsatix.cdgdriver.adapters.MsgOutboxAdapter;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.dialogs.DialogSendMessage;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.models.Message;
import com.obsatix.cdgdriver.stickylistheaders.StickyListHeadersListView;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment implements PopupCallback,
        JsonCallback, View.OnClickListener,
        AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener {

    /**
     * The hosting activity, set in onCreateView; onResume casts it to Activity to rebuild the
     * options menu.
     */
    private Context context;
    /**
     * handler is created in onCreateView on the UI thread and runs rGetMsgs and rGetOutboxMsgs
     * there, so each request is built on that thread.
     */
    private Handler handler, handlerReadMsgAction, handlerGetOutboxMsgAction;
    /**
     * dialogError is kept so a new error dialog is created only when none is already showing,
     * which stops repeated failures from stacking dialogs.
     */
    private DialogOK dialogOK, dialogError;
    /**
     * Recreated on every press of the send button.
     */
    private DialogSendMessage dialogSendMessage;
    /**
     * Both callbacks point at this fragment and are set in onCreateView before the first fetch is
     * posted; the runnables and dialogs report back through them.
     */
    private JsonCallback jsonCallback;
    private PopupCallback popupCallback;

    /**
     * Created only when null, so it survives view recreation; it supplies the driver ID and
     * session ID for every request and the out-of-credit flag for onResume.
     */
    private AppPreferences appPrefs;
    private DatabaseHandler db;

    private RelativeLayout layoutHeader;
    private LinearLayout layoutTripsSummary, layoutTripSummary01, layoutTripSummary02, layoutTripSummary03, layoutCreditsLeft, layoutSummary;

    private TextView tvSelectedVehicleNo, tvSelectedVehicleType, tvTripsMadeOn01, tvTripsMadeOn02, tvTripsMadeOn03, tvLabelTripsMadeOn01, tvLabelTripsMadeOn02, tvLabelTripsMadeOn03, tvLabelTripsMadeMonth01, tvLabelTripsMadeMonth02, tvLabelTripsMadeMonth03, tvCreditsLeft, tvLabelCreditsLeft;
    private ImageView ivDivider01, ivDividerV01, ivDividerV02, ivDividerV03;
    /**
     * Replaced on each successful inbox reply; outbox replies reuse the current instance and only
     * switch its message type and list.
     */
    private MsgAdapter msgAdapter;
    private MsgOutboxAdapter msgOutboxAdapter;

    private StickyListHeadersListView lvMessageHistory;
    /**
     * Shared by both runnables and cleared at the start of each run, so each request carries only
     * the four parameters added in that run.
     */
    private ArrayList<NameValuePair> nameValuePairs;
    /**
     * When true, onStickyHeaderOffsetChanged fades the sticky header as it is pushed off.
     */
    private boolean fadeHeader = true;

    private View mPlaceholderView, headerView;
    private LayoutInflater mLayoutInflater;

    private static Animation spinClockWise;

    /**
     * These counters are only written to the debug log in callbackJson.
     */
    private double creditLeft = 0;
    private int firstMonthTrips = 0, secondMonthTrips = 0, thirdMonthTrips = 0;
    /**
     * Passed as the loading flag to HTTPPostAsyncTask. onCreateView sets it to true; a swipe
     * refresh sets it to false, and it stays false for later button-driven fetches until the view
     * is created again.
     */
    private boolean isShowLoading = true;
    /**
     * One list object reused for inbox and outbox results; each successful reply clears and
     * refills it before it reaches the adapter.
     */
    private List<Message> messageHistoryList;
    private SwipeRefreshLayout refreshLayout;

    /**
     * These buttons sit in the list's header view, not in the fragment layout, so they scroll with
     * the list.
     */
    private ImageButton btnSendMsg, btnOutbox, btnInbox,btnRefresh;

    /**
     * Sets up the window and action bar, builds the list and its header, wires the listeners, and
     * starts the first inbox fetch with the loading flag on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Hides the soft keyboard and sets MainActivity's static flags before the action bar is
        // updated, because updateActionBar receives isShowMenuButton and its negation.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        MainActivity.isShowMenuButton = true;
        MainActivity.redirectNotification = false;
        Utils.updateActionBar(getActivity(), "信息", true,
                !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton,
                null);

        MainActivity.enableDrawerSwipeable(true);

        View rootView = inflater.inflate(R.layout.fragment_msg, container, false);

        context = getActivity();

        // Only created when missing, so an instance that outlives its view keeps its preferences
        // object.
        if (appPrefs == null)
            appPrefs = new AppPreferences(getActivity());
        db = new DatabaseHandler(getActivity());
        handler = new Handler();
        nameValuePairs = new ArrayList<NameValuePair>();
        // Both callbacks must be set before rGetMsgs is posted at the end of this method, since
        // the runnable passes jsonCallback to the request.
        popupCallback = this;
        jsonCallback = this;

        // The header is inflated with the system inflater and no parent, because it is attached
        // later by addHeaderView rather than to the container.
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // ListView Header
        headerView = mLayoutInflater.inflate(R.layout.top_layout_message_history,null);
        // Looked up in headerView, because these buttons are not part of rootView.
        btnSendMsg =  (ImageButton)headerView.findViewById(R.id.btn_sendMsg);
        btnOutbox =  (ImageButton)headerView.findViewById(R.id.btn_outbox);
        btnInbox =  (ImageButton)headerView.findViewById(R.id.btn_inbox);
        btnRefresh =  (ImageButton)headerView.findViewById(R.id.btn_refresh);

        btnSendMsg.setOnClickListener(this);
        btnOutbox.setOnClickListener(this);
        btnInbox.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);


        // A fresh list per view; the adapter is only created once the first inbox reply arrives.
        messageHistoryList = new ArrayList<>();

        layoutHeader = (RelativeLayout) rootView
                .findViewById(R.id.layout_header);

        tvSelectedVehicleNo = (TextView) rootView
                .findViewById(R.id.tv_selected_vehicle_no);
        tvSelectedVehicleNo.setTypeface(Utils
                .getFontDINProMedium(getActivity()));

        tvSelectedVehicleType = (TextView) rootView
                .findViewById(R.id.tv_selected_vehicle_type);
        tvSelectedVehicleType.setTypeface(Utils
                .getFontDINProRegular(getActivity()));


        lvMessageHistory = (StickyListHeadersListView) rootView.findViewById(R.id.lv_msg_history);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Swipe refresh always reloads the inbox, whatever messageTab holds. It turns the loading
        // flag off, keeps the spinner running until callbackJson or jsonError stops it, and clears
        // the list first.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isShowLoading = false;
                refreshLayout.setRefreshing(true);
                messageHistoryList.clear();
                handler.post(rGetMsgs);
            }
        });
        // Newest received messages first
        Collections.sort(messageHistoryList, new Comparator<Message>() {
            // The arguments are swapped so larger strings come first. The comparison is textual
            // and ignores case, so it follows time only when all dates share one fixed-width
            // format.
            public int compare(Message bh1, Message bh2) {
                return bh2.getReceivedDate().compareToIgnoreCase(bh1.getReceivedDate());
            }
        });

        if (Constants.DEBUG_MODE)
            Log.d("CDGDriver-TAG", "messageHistoryList.size(): "
                    + messageHistoryList.size());


        // The header is added here, before callbackJson sets any adapter, and the header's buttons
        // stay usable while no data has loaded.
        lvMessageHistory.addHeaderView(headerView);
        // Clicks only change the tapped row's status text. The Message in the list is left as it
        // is, so when the adapter rebinds that row it shows the adapter's own status again.
        lvMessageHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.i("yxtb","onItemClick");
                lvMessageHistory.getItemAtPosition(position);
                // Rows without a tv_status view are left alone by this null check.
                TextView tv = (TextView) view.findViewById(R.id.tv_status);
                if (tv != null)
                    tv.setText("READ");
            }
        });

        // The first load shows the inbox with the loading flag on, and messageTab starts at 1 to
        // match.
        messageHistoryList.clear();
        isShowLoading = true;
        handler.post(rGetMsgs);
        handlerReadMsgAction = new Handler();
        handlerGetOutboxMsgAction = new Handler();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Recreates the database handler if needed, then sets Constants' static logout and rest flags
     * from the driver's current booking.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (db == null)
            db = new DatabaseHandler(getActivity());
        // Emptied only while no adapter is bound; a bound adapter keeps the list it shows.
        if (lvMessageHistory.getAdapter() == null)
            messageHistoryList.clear();
        // appPrefs must already hold driver info; its ID selects the booking and, below, its
        // out-of-credit flag decides the rest action.
        Booking currentBooking = db.getCurrentBookingByDriverId(appPrefs
                .getDriverInfo().getId());
        // With no booking, logout is shown and rest is shown unless the driver is out of credit.
        if (currentBooking == null) { // no current Booking

            Constants.isShowActionLogout = true;
            Constants.isShowActionRest = appPrefs.getDriverInfo()
                    .getIsOutOfCredit() ? false : true;
        } else {
            // Booking statuses 1, 3, 6, 7 and 8 get the same flags as having no booking. Any other
            // status hides both logout and rest.
            if (currentBooking.getStatus() == 1
                    || currentBooking.getStatus() == 7
                    || currentBooking.getStatus() == 3
                    || currentBooking.getStatus() == 6
                    || currentBooking.getStatus() == 8) {

                Constants.isShowActionLogout = true;
                Constants.isShowActionRest = appPrefs.getDriverInfo()
                        .getIsOutOfCredit() ? false : true;
            } else {
                Constants.isShowActionLogout = false;
                Constants.isShowActionRest = false;
            }
        }
        ((Activity) context).invalidateOptionsMenu();
    }

    /**
     * The inbox and outbox buttons record the chosen tab in messageTab before posting the fetch,
     * so the refresh button reloads the tab last chosen. Button fetches don't start the swipe
     * spinner and use the loading flag as it stands.
     */
    @Override
    public void onClick(View v) {
        if (v == btnSendMsg){
            // The dialog reports back through popupCallback with POPUP_SEND_MESSAGE as its process
            // ID.
            dialogSendMessage =new DialogSendMessage(getActivity(),Constants.POPUP_SEND_MESSAGE,popupCallback);
            dialogSendMessage.show();
        }else if(v == btnOutbox){
            messageTab =2;
            handler.post(rGetOutboxMsgs);
        }else if(v == btnInbox){
            messageTab =1;
            handler.post(rGetMsgs);
        }else if(v == btnRefresh){
            if(messageTab ==1){
                handler.post(rGetMsgs);
            }else{
                handler.post(rGetOutboxMsgs);
            }
        }
    }

    /**
     * Only the POPUP_MESSAGE branch does work. For that branch, data must be an Integer position,
     * or the cast throws ClassCastException.
     */
    @Override
    public void callBackPopup(Object data, int processID, int index) {
        if (processID == Constants.POPUP_SESSION_INVALID) {


        } else if (processID == Constants.POPUP_FORCE_LOGOUT) {

        } else if (processID == Constants.POPUP_API_CALL_SUCCEED) {

        } else if (processID == Constants.POPUP_API_CALL_FAILED) {

        } else if (processID == Constants.POPUP_MESSAGE) {

            Integer position = (Integer) data;
            Log.i("yxtb","callback position"+position);
            Log.i("yxtb","lvMessageHistory.getFirstVisiblePosition()"+lvMessageHistory.getFirstVisiblePosition());
            Log.i("yxtb","lvMessageHistory.getLastVisiblePosition()"+lvMessageHistory.getLastVisiblePosition());
            View v1 = lvMessageHistory.getChildAt(0);
            View v2 = lvMessageHistory.getChildAt(1);
            View v3 = lvMessageHistory.getChildAt(2);
            View v4 = lvMessageHistory.getChildAt(3);
            View v5 = lvMessageHistory.getChildAt(5);
            View v6 = lvMessageHistory.getChildAt(6);
           if(v1!=null)  Log.i("yxtb","v1 no null");
            if(v2!=null)  Log.i("yxtb","v2 no null");
            if(v3!=null)  Log.i("yxtb","v3 no null");
            if(v4!=null)  Log.i("yxtb","v4 no null");
            if(v5!=null)  Log.i("yxtb","v5 no null");
            if(v6!=null)  Log.i("yxtb","v6 no null");
            // The row marked READ is list child 0, the first child on screen; the position passed
            // in data is only logged.
            View v = lvMessageHistory.getChildAt(0);
            if(v!=null){
                Log.i("yxtb","View no null");
              TextView tv = (TextView)v.findViewById(R.id.tv_status);
                tv.setText("READ");
            }else{
                Log.i("yxtb","View null");
            }

        }
    }
    /**
     * Returns the on-screen row for pos if it is visible, otherwise asks the adapter for a new,
     * unattached view. With first visible position 4 and 3 children, positions 4 to 6 are visible:
     * pos 5 gives child 1, and pos 8 gives adapter.getView(8, null, listView).
     */
    public View getViewByPosition(int pos, StickyListHeadersListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
    /**
     * Handles both list replies the same way. It stops the spinner, ignores null or empty
     * responses, and reads errorCode, status and message with defaults 0, false and "". Code -1
     * logs out silently, codes 1 and 2 show a dialog and log out, and status true loads the list.
     * Any other result shows the failure dialog, so a reply missing both fields shows an empty
     * message.
     */
    @Override
    public void callbackJson(String response, int processId, int flag) {
        int errorCode = 0;
        boolean status = false;
        String message = "";

        JSONObject jsonObj;
        if (processId == Constants.ID_API_POST_GET_MSGS) {
            refreshLayout.setRefreshing(false);
            if (response != null && !response.equalsIgnoreCase("")) {
                try {
                    jsonObj = new JSONObject(response);
                    // JSON null reads back as the string "null", so such fields are skipped and
                    // keep their defaults.
                    if (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null"))
                        errorCode = jsonObj.getInt("errorCode");
                    if (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null"))
                        status = jsonObj.getBoolean("status");
                    if (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null"))
                        message = jsonObj.getString("message");

                    if (errorCode == -1) { // Session Invalid
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) { // Session Invalid
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(),
                                    getString(R.string.dialog_title_error),
                                    message,
                                    getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();

                    } else if (errorCode == 2) { // Force Logout
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(),
                                    getString(R.string.dialog_title_error),
                                    message,
                                    getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();

                    } else if (status == true) {
                        messageHistoryList.clear();

                        // history is used only when its text starts with "[", that is, when it is
                        // an array. Otherwise the list stays empty and the empty list is still
                        // bound to a new adapter.
                        if (jsonObj.has("history") && !jsonObj.getString("history").equalsIgnoreCase("null") && jsonObj.getString("history").startsWith("[")) {
                            JSONArray bookHistoryObj = jsonObj.getJSONArray("history");
                            for (int i = 0; i < bookHistoryObj.length(); i++) {
                                JSONObject historyObj = (JSONObject) bookHistoryObj.get(i);
                                Message history = new Message();

                                // Each field falls back to 0, an empty string or false when absent
                                // or null, so an entry with no date sorts after every dated entry.
                                history.setMsgId(historyObj.has("msgId") && !historyObj.getString("msgId").equalsIgnoreCase("null") ? historyObj.getLong("msgId") : 0);
                                history.setType(historyObj.has("msgType") && !historyObj.getString("msgType").equalsIgnoreCase("null") ? historyObj.getInt("msgType") : 0);
                                history.setMsg(historyObj.has("message") && !historyObj.getString("message").equalsIgnoreCase("null") ? historyObj.getString("message") : "");
                                // The inbox's "sentDate" key is stored as the received date, and
                                // the sort below uses it.
                                history.setReceivedDate(historyObj.has("sentDate") && !historyObj.getString("sentDate").equalsIgnoreCase("null") ? historyObj.getString("sentDate") : "");
                                history.setStatus(historyObj.has("msgStatus") && !historyObj.getString("msgStatus").equalsIgnoreCase("null") ? historyObj.getInt("msgStatus") : 0);
                                history.setShowReceivedBtn(historyObj.has("showReplyBtn") && !historyObj.getString("showReplyBtn").equalsIgnoreCase("null") ? historyObj.getBoolean("showReplyBtn") : false);
                                messageHistoryList.add(history);
                            }
                        }

                        Collections.sort(messageHistoryList, new Comparator<Message>() {
                            public int compare(Message bh1, Message bh2) {
                                return bh2.getReceivedDate().compareToIgnoreCase(bh1.getReceivedDate());
                            }
                        });

                        if (Constants.DEBUG_MODE) {
                            Log.d("CDGDriver-TAG", "messageHistoryList.size(): " + messageHistoryList.size());
                            Log.d("CDGDriver-TAG", "firstMonthTrips: " + firstMonthTrips);
                            Log.d("CDGDriver-TAG", "secondMonthTrips: " + secondMonthTrips);
                            Log.d("CDGDriver-TAG", "thirdMonthTrips: " + thirdMonthTrips);
                        }

                        // A new adapter on every inbox reply, given type 1 both in the constructor
                        // and through the setter, which resets any outbox type left on the
                        // previous adapter.
                        msgAdapter = new MsgAdapter(getActivity(), messageHistoryList,1);
                        msgAdapter.setMessageType(1);
                        lvMessageHistory.setAdapter(msgAdapter);

                        if(messageHistoryList.size()>0){
                        }

                    }else {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(),
                                    getString(R.string.dialog_title_error),
                                    message,
                                    getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
                            dialogError.show();
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        e.printStackTrace();
                        Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        e.printStackTrace();
                        Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                    }
                }
            }
        } else if (processId == Constants.ID_API_POST_GET_OUTBOX_MSGS) {

            refreshLayout.setRefreshing(false);
            if (response != null && !response.equalsIgnoreCase("")) {
                try {
                    jsonObj = new JSONObject(response);
                    if (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null"))
                        errorCode = jsonObj.getInt("errorCode");
                    if (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null"))
                        status = jsonObj.getBoolean("status");
                    if (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null"))
                        message = jsonObj.getString("message");

                    if (errorCode == -1) { // Session Invalid
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) { // Session Invalid
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(),
                                    getString(R.string.dialog_title_error),
                                    message,
                                    getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();

                    } else if (errorCode == 2) { // Force Logout
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(),
                                    getString(R.string.dialog_title_error),
                                    message,
                                    getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();

                    } else if (status == true) {
                        // Clears the same list the inbox adapter was given before the outbox
                        // entries are added.
                        messageHistoryList.clear();

                        if (jsonObj.has("history") && !jsonObj.getString("history").equalsIgnoreCase("null") && jsonObj.getString("history").startsWith("[")) {
                            JSONArray bookHistoryObj = jsonObj.getJSONArray("history");
                            for (int i = 0; i < bookHistoryObj.length(); i++) {
                                JSONObject historyObj = (JSONObject) bookHistoryObj.get(i);
                                Message history = new Message();

                                history.setMsgId(historyObj.has("msgId") && !historyObj.getString("msgId").equalsIgnoreCase("null") ? historyObj.getLong("msgId") : 0);
                                history.setType(historyObj.has("msgType") && !historyObj.getString("msgType").equalsIgnoreCase("null") ? historyObj.getInt("msgType") : 0);
                                history.setMsg(historyObj.has("message") && !historyObj.getString("message").equalsIgnoreCase("null") ? historyObj.getString("message") : "");
                                // The outbox's "receivedDate" key is stored as the sent date, the
                                // field the outbox sort and adapter use.
                                history.setSentDate(historyObj.has("receivedDate") && !historyObj.getString("receivedDate").equalsIgnoreCase("null") ? historyObj.getString("receivedDate") : "");
                                history.setStatus(historyObj.has("msgStatus") && !historyObj.getString("msgStatus").equalsIgnoreCase("null") ? historyObj.getInt("msgStatus") : 0);

                                messageHistoryList.add(history);
                            }
                        }

                        // Newest first by sent date, using the same textual comparison as the
                        // inbox sort.
                        Collections.sort(messageHistoryList, new Comparator<Message>() {
                            public int compare(Message bh1, Message bh2) {
                                return bh2.getSentDate().compareToIgnoreCase(bh1.getSentDate());
                            }
                        });

                        if (Constants.DEBUG_MODE) {
                            Log.d("CDGDriver-TAG", "messageHistoryList.size(): " + messageHistoryList.size());
                            Log.d("CDGDriver-TAG", "firstMonthTrips: " + firstMonthTrips);
                            Log.d("CDGDriver-TAG", "secondMonthTrips: " + secondMonthTrips);
                            Log.d("CDGDriver-TAG", "thirdMonthTrips: " + thirdMonthTrips);
                        }

                        // msgAdapter must come from an earlier inbox reply. If none has been
                        // handled it is null, and the generic catch below logs the exception in
                        // debug mode only.
                        msgAdapter.setMessageType(2);
                        msgAdapter.updateMessageList(messageHistoryList);

                        if(messageHistoryList.size()>0){
                        }

                    }else {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(),
                                    getString(R.string.dialog_title_error),
                                    message,
                                    getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
                            dialogError.show();
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        e.printStackTrace();
                        Log.e("CDGDriver-TAG", "JSONException: " + e.toString());
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE) {
                        e.printStackTrace();
                        Log.e("CDGDriver-TAG", "Exception: " + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Transport failures stop the swipe spinner and show the error text, unless an error dialog is
     * already showing. The list and adapter are left as they were.
     */
    @Override
    public void jsonError(String errorMsg, int processId) {
        if (Constants.DEBUG_MODE)
            Log.i("CDGDriver-TAG", "jsonError: " + errorMsg);
        refreshLayout.setRefreshing(false);
        if (dialogError == null || !dialogError.isShowing()) {
            dialogError = new DialogOK(getActivity(),
                    getString(R.string.dialog_title_error), errorMsg,
                    getString(R.string.btn_ok),
                    Constants.POPUP_API_CALL_FAILED, popupCallback);
            dialogError.show();
        }
    }
    // 1 = inbox, 2 = outbox
    int messageTab =1;
    /**
     * Builds the device ID, device type, driver ID and session ID at run time from getActivity and
     * appPrefs, so it needs the fragment attached. The reply comes back to callbackJson as
     * ID_API_POST_GET_MSGS.
     */
    public Runnable rGetMsgs = new Runnable() {
        public void run() {
            nameValuePairs.clear();

            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils
                    .getDeviceUniqueId(getActivity())));
            nameValuePairs
                    .add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", String
                    .valueOf(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String
                    .valueOf(appPrefs.getDriverInfo().getSessionId())));
            new HTTPPostAsyncTask(getActivity(), nameValuePairs,
                    Constants.API_BASE_URL, "getMsgs",
                    jsonCallback, Constants.ID_API_POST_GET_MSGS,
                    isShowLoading, false);

        }
    };
    /**
     * Sends the same four parameters as rGetMsgs to getOutboxMsgs, and its reply returns as
     * ID_API_POST_GET_OUTBOX_MSGS.
     */
    public Runnable rGetOutboxMsgs = new Runnable() {
        public void run() {
            nameValuePairs.clear();

            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils
                    .getDeviceUniqueId(getActivity())));
            nameValuePairs
                    .add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", String
                    .valueOf(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String
                    .valueOf(appPrefs.getDriverInfo().getSessionId())));
            new HTTPPostAsyncTask(getActivity(), nameValuePairs,
                    Constants.API_BASE_URL, "getOutboxMsgs",
                    jsonCallback, Constants.ID_API_POST_GET_OUTBOX_MSGS,
                    isShowLoading, false);

        }
    };

    /**
     * The list's item clicks go to the anonymous listener set in onCreateView, not to this method.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View arg1, int arg2,
                            long arg3) {
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header,
                              int itemPosition, long headerId, boolean currentlySticky) {
        if (l == lvMessageHistory) {
        }
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header,
                                      int itemPosition, long headerId) {
        // A header that becomes sticky is drawn at 70% opacity.
        header.setAlpha(0.7f);
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l,
                                            View header, int offset) {
        // Alpha falls in step with the offset: on a 40-pixel header, an offset of 10 gives 0.75.
        // View.setAlpha needs API 11, hence the Honeycomb check.
        if (fadeHeader && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
        }
    }

}
