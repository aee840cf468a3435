/*
 * Shows the driver's sent messages in a sticky-header list and reloads them from the server.
 * onCreateView builds a header row with send, outbox and inbox buttons, then posts rGetOutboxMsgs
 * on a Handler. That runnable fills the shared nameValuePairs with device and session fields and
 * creates an HTTPPostAsyncTask tagged with a process ID. callbackJson branches on that ID, parses
 * the JSON reply, rebuilds messageHistoryList in descending date-string order and binds a new
 * adapter; session error codes go to MainActivity's logout instead. Pull-to-refresh repeats the
 * same request without the loading indicator.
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

/**
 * The fragment is its own popup and JSON callback: onCreateView stores this in popupCallback and
 * jsonCallback, so dialog results reach callBackPopup and HTTP replies reach callbackJson or
 * jsonError.
 */
public class OutboxFragment extends Fragment implements PopupCallback, JsonCallback, View.OnClickListener,
        AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener {

    private AppPreferences appPrefs;
    private DatabaseHandler db;
    /**
     * Set to this in onCreateView and handed to every DialogOK and DialogSendMessage created here.
     */
    private PopupCallback popupCallback;
    private Context context;
    private DialogOK dialogOK;
    /**
     * Holds the last error dialog so each error path can skip creating a second one while one is
     * still showing.
     */
    private DialogOK dialogError;
    private DialogSendMessage dialogSendMessage;
    private ImageButton btnSendMsg;
    private ImageButton btnOutbox;
    private ImageButton btnInbox;

    private Handler handler;
    /**
     * Set to this in onCreateView; both runnables pass it to HTTPPostAsyncTask.
     */
    private JsonCallback jsonCallback;
    /**
     * Shared by rGetOutboxMsgs and rGetMsgs; each run clears it and adds the same four request
     * fields again.
     */
    private ArrayList<NameValuePair> nameValuePairs;

    private RelativeLayout layoutHeader;
    private LinearLayout layoutTripsSummary;
    private LinearLayout layoutSummary;
    private LinearLayout layoutCreditsLeft;
    private TextView tvCreditsLeft;
    private TextView tvLabelCreditsLeft;
    private LinearLayout layoutTripSummary01;
    private TextView tvTripsMadeOn01;
    private TextView tvLabelTripsMadeOn01;
    private TextView tvLabelTripsMadeMonth01;
    private ImageView ivDividerV01;
    private LinearLayout layoutTripSummary02;
    private TextView tvTripsMadeOn02;
    private TextView tvLabelTripsMadeOn02;
    private TextView tvLabelTripsMadeMonth02;
    private ImageView ivDividerV02;
    private LinearLayout layoutTripSummary03;
    private TextView tvTripsMadeOn03;
    private TextView tvLabelTripsMadeOn03;
    private TextView tvLabelTripsMadeMonth03;
    private ImageView ivDividerV03;
    private ImageView ivDivider01;
    private TextView tvSelectedVehicleNo;
    private TextView tvSelectedVehicleType;
    private StickyListHeadersListView lvMessageHistory;
    /**
     * One list shared by both reply branches and passed to whichever adapter callbackJson creates.
     * It is cleared before each refill.
     */
    private List<Message> messageHistoryList;
    private MsgAdapter msgAdapter;
    private SwipeRefreshLayout refreshLayout;
    private LayoutInflater mLayoutInflater;
    private View headerView;
    private MsgOutboxAdapter msgOutboxAdapter;

    private View mPlaceholderView;
    private Handler handlerReadMsgAction;
    private Handler handlerGetOutboxMsgAction;
    /**
     * Gates the alpha fade in onStickyHeaderOffsetChanged; while false, sticky headers keep
     * whatever alpha they already have.
     */
    private boolean fadeHeader = true;
    private double creditLeft = 0;
    private int firstMonthTrips = 0;
    private int secondMonthTrips = 0;
    private int thirdMonthTrips = 0;
    private static Animation spinClockWise;
    /**
     * Passed to HTTPPostAsyncTask as its loading flag. It is true for the first load in
     * onCreateView and false for pull-to-refresh, which shows the swipe spinner instead. The
     * runnable reads the field at run time, so it must be set before the post.
     */
    private boolean isShowLoading = true;

    /**
     * Sets up the action bar and drawer, builds the list with its header row, wires refresh and
     * click handling, then posts the first outbox request. All request state (handler,
     * nameValuePairs, callbacks) is created here, before that post.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //Hide the soft keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The static flag is set first because the next call reads it, passing its negation and
        // the flag itself as the two button-visibility arguments.
        MainActivity.isShowMenuButton = true;
        Utils.updateActionBar(getActivity(), "信息", true, !MainActivity.isShowMenuButton, MainActivity.isShowMenuButton, null);
        MainActivity.enableDrawerSwipeable(true);

        // attachToRoot is false because the Fragment framework attaches the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_msg, container, false);

        context = getActivity();
        // An existing AppPreferences is kept across view re-creation; only a missing one is built.
        if (appPrefs == null) {
            appPrefs = new AppPreferences(getActivity());
        }

        db = new DatabaseHandler(getActivity());
        handler = new Handler();
        nameValuePairs = new ArrayList<NameValuePair>();
        popupCallback = this;
        jsonCallback = this;

        // The header is inflated with no parent; it gets its layout params when addHeaderView puts
        // it into the list below.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = mLayoutInflater.inflate(R.layout.top_layout_message_history, null);
        btnSendMsg = (ImageButton) headerView.findViewById(R.id.btn_sendMsg);
        btnOutbox = (ImageButton) headerView.findViewById(R.id.btn_outbox);
        btnInbox = (ImageButton) headerView.findViewById(R.id.btn_inbox);
        // All three buttons go to onClick, which tells them apart by reference comparison.
        btnSendMsg.setOnClickListener(this);
        btnOutbox.setOnClickListener(this);
        btnInbox.setOnClickListener(this);

        messageHistoryList = new ArrayList<Message>();

        layoutHeader = (RelativeLayout) rootView.findViewById(R.id.layout_header);

        tvSelectedVehicleNo = (TextView) rootView.findViewById(R.id.tv_selected_vehicle_no);
        tvSelectedVehicleNo.setTypeface(Utils.getFontDINProMedium(getActivity()));
        tvSelectedVehicleType = (TextView) rootView.findViewById(R.id.tv_selected_vehicle_type);
        tvSelectedVehicleType.setTypeface(Utils.getFontDINProRegular(getActivity()));

        lvMessageHistory = (StickyListHeadersListView) rootView.findViewById(R.id.lv_msg_history);
        //init refresh layout
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh posts rGetOutboxMsgs, so its response goes through the
        // ID_API_POST_GET_OUTBOX_MSGS branch and keeps MsgOutboxAdapter.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Must be set before the post so rGetOutboxMsgs passes false as the loading flag
                // for this request.
                isShowLoading = false;
                refreshLayout.setRefreshing(true);
                // The list is emptied at once; items come back only when a status=true reply is
                // parsed in callbackJson.
                messageHistoryList.clear();

                handler.post(rGetOutboxMsgs);
            }
        });

        // Uses the same descending comparator as the GET_MSGS reply branch. Here it runs on the
        // list created a few lines above.
        Collections.sort(messageHistoryList, new Comparator<Message>() {
            public int compare(final Message bh1, final Message bh2) {
                return bh2.getReceivedDate().compareToIgnoreCase(bh1.getReceivedDate());
            }
        });
        if (Constants.DEBUG_MODE) {
            Log.d("CDGDriver-TAG", "messageHistoryList.size(): " + messageHistoryList.size());
        }


        // The header is added before callbackJson binds any adapter, so it stays above the
        // messages and takes list position 0.
        lvMessageHistory.addHeaderView(headerView);

        // The tapped row's status label is set to "READ" directly on the view. The null check
        // covers rows with no tv_status view, such as the header row at position 0.
        lvMessageHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                android.util.Log.i("yxtb", "onItemClick");

                lvMessageHistory.getItemAtPosition(position);
                TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);
                if (tvStatus != null) {
                    tvStatus.setText("READ");
                }
            }
        });
        // Starts from an empty list with the loading indicator on. Posting to the Handler made
        // above runs the request on a later turn of this thread's message loop, after onCreateView
        // has returned the view.
        messageHistoryList.clear();
        isShowLoading = true;
        handler.post(rGetOutboxMsgs);


        handlerReadMsgAction = new Handler();
        handlerGetOutboxMsgAction = new Handler();
        return rootView;
    }


    /**
     * Builds the outbox request. Driver ID and session ID are read from appPrefs on every run, so
     * a refreshed session is picked up. The task gets the endpoint name "getOutboxMsgs",
     * jsonCallback and ID_API_POST_GET_OUTBOX_MSGS, the ID that callbackJson branches on.
     */
    public Runnable rGetOutboxMsgs = new Runnable() {
        public void run() {
            nameValuePairs.clear();
            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", String.valueOf(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "getOutboxMsgs", jsonCallback, Constants.ID_API_POST_GET_OUTBOX_MSGS, isShowLoading, false);
        }
    };

    /**
     * Sends the same four fields as rGetOutboxMsgs, but to "getMsgs" with ID_API_POST_GET_MSGS.
     * callbackJson's branch for that ID binds a MsgAdapter in mode 1.
     */
    public Runnable rGetMsgs = new Runnable() {
        public void run() {
            nameValuePairs.clear();
            nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(getActivity())));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
            nameValuePairs.add(new BasicNameValuePair("driverID", String.valueOf(appPrefs.getDriverInfo().getId())));
            nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
            new HTTPPostAsyncTask(getActivity(), nameValuePairs, Constants.API_BASE_URL, "getMsgs", jsonCallback, Constants.ID_API_POST_GET_MSGS, isShowLoading, false);
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The database handler is rebuilt only if it is null, so the one from onCreateView is reused.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (db == null) {
            db = new DatabaseHandler(getActivity());
        }

        // The backing list is emptied on resume only while no adapter is bound, and is refilled
        // only when a status=true response arrives.
        if (lvMessageHistory.getAdapter() == null) {
            messageHistoryList.clear();
        }

        ((Activity) context).invalidateOptionsMenu();
    }

    /**
     * Compares v by reference with the three header buttons; any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == btnSendMsg) {
            //Send Msg
            dialogSendMessage = new DialogSendMessage(getActivity(), Constants.POPUP_SEND_MESSAGE, popupCallback);
            dialogSendMessage.show();
        } else if (v == btnOutbox) {
            Bundle bundle = new Bundle();
            // Both header tabs ask MainActivity to switch fragments by title string, with an empty
            // bundle and false as the third argument.
            MainActivity.switchFragment("发件箱", bundle, false);
        } else if (v == btnInbox) {
            Bundle bundle = new Bundle();
            MainActivity.switchFragment("信息", bundle, false);
        }

    }

    /**
     * The four status popup IDs have empty branches, so those dialog results change nothing here.
     * For POPUP_MESSAGE, data is cast to Integer, so that caller must pass a list position boxed
     * as Integer.
     */
    @Override
    public void callBackPopup(Object data, int processID, int index) {
        if (processID == Constants.POPUP_SESSION_INVALID) {
        } else if (processID == Constants.POPUP_FORCE_LOGOUT) {
        } else if (processID == Constants.POPUP_API_CALL_SUCCEED) {
        } else if (processID == Constants.POPUP_API_CALL_FAILED) {
        } else if (processID == Constants.POPUP_MESSAGE) {

            Integer position = (Integer) data;
            Log.i("yxtb", "callback position" + position);


            Log.i("yxtb", "lvMessageHistory.getFirstVisiblePosition()" + lvMessageHistory.getFirstVisiblePosition());
            Log.i("yxtb", "lvMessageHistory.getLastVisiblePosition()" + lvMessageHistory.getLastVisiblePosition());
            // getChildAt indexes the rows currently on screen, starting at 0 for the topmost
            // visible row; it returns null past the last visible child. The results are only
            // logged.
            View v1 = lvMessageHistory.getChildAt(0);
            View v2 = lvMessageHistory.getChildAt(1);
            View v3 = lvMessageHistory.getChildAt(2);
            View v4 = lvMessageHistory.getChildAt(3);
            View v5 = lvMessageHistory.getChildAt(5);
            View v6 = lvMessageHistory.getChildAt(6);

            if (v1 != null) {
                Log.i("yxtb", "v1 no null");
            }
            if (v2 != null) {
                Log.i("yxtb", "v2 no null");
            }
            if (v3 != null) {
                Log.i("yxtb", "v3 no null");
            }
            if (v4 != null) {
                Log.i("yxtb", "v4 no null");
            }
            if (v5 != null) {
                Log.i("yxtb", "v5 no null");
            }
            if (v6 != null) {
                Log.i("yxtb", "v6 no null");
            }

            // Child index 0 is the topmost visible row, which is the header row when the list is
            // scrolled to the top. That row's tv_status text is set to "READ" whatever position
            // was passed.
            View v = lvMessageHistory.getChildAt(0);
            if (v != null) {
                Log.i("yxtb", "View no null");
                TextView tvStatus = (TextView) v.findViewById(R.id.tv_status);
                tvStatus.setText("READ");
            } else {
                Log.i("yxtb", "View null");
            }
        }

    }

    /**
     * Dispatches on processID: ID_API_POST_GET_MSGS and ID_API_POST_GET_OUTBOX_MSGS run parallel
     * branches, and any other ID is ignored. Each branch stops the swipe spinner first, so it
     * clears even when the reply is empty or fails to parse.
     */
    @Override
    public void callbackJson(String result, int processID, int index) {
        if (processID == Constants.ID_API_POST_GET_MSGS) {
            refreshLayout.setRefreshing(false);

            // A null or empty reply skips parsing with no dialog, so the list keeps its current
            // contents.
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // Each top-level field falls back to a default when it is absent or holds the
                    // text "null": errorCode 0, status false, message "". For example,
                    // {"status":true} gives errorCode 0 and falls through to the status branch.
                    int errorCode = (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) ? jsonObj.getInt("errorCode") : 0;
                    boolean status = (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) ? jsonObj.getBoolean("status") : false;
                    String message = (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) ? jsonObj.getString("message") : "";

                    // Error codes are checked before status, so a reply with errorCode 1 and
                    // status true still logs out and never touches the list.
                    if (errorCode == -1) {//Invalid session ID passed
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {//Session invalid
                        // A new error dialog is made only if none is showing. Logout is called
                        // right after, whether or not a dialog was shown.
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {//Force logout
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (status) {
                        // The list is cleared only once the reply has been accepted, so a failed
                        // or session-error reply leaves the old items in place.
                        messageHistoryList.clear();

                        // getString returns the array's JSON text, so the "[" test accepts only a
                        // real array. Any other history value adds nothing, and an adapter over
                        // the empty list is still bound below.
                        if (jsonObj.has("history") && !jsonObj.getString("history").equalsIgnoreCase("null") && jsonObj.getString("history").startsWith("[")) {
                            JSONArray historyArray = jsonObj.getJSONArray("history");
                            for (int i = 0; i < historyArray.length(); i++) {
                                JSONObject historyObj = (JSONObject) historyArray.get(i);
                                Message history = new Message();
                                // Each item field uses the same fallback as the top level: 0 for
                                // the numbers and "" for the text when the key is missing or
                                // "null".
                                history.setMsgId((historyObj.has("msgId") && !historyObj.getString("msgId").equalsIgnoreCase("null")) ? historyObj.getLong("msgId") : 0);
                                history.setType((historyObj.has("msgType") && !historyObj.getString("msgType").equalsIgnoreCase("null")) ? historyObj.getInt("msgType") : 0);
                                history.setMsg((historyObj.has("message") && !historyObj.getString("message").equalsIgnoreCase("null")) ? historyObj.getString("message") : "");
                                // In this branch the JSON key sentDate is stored with
                                // setReceivedDate, which is the field the sort below compares.
                                history.setReceivedDate((historyObj.has("sentDate") && !historyObj.getString("sentDate").equalsIgnoreCase("null")) ? historyObj.getString("sentDate") : "");
                                history.setStatus((historyObj.has("msgStatus") && !historyObj.getString("msgStatus").equalsIgnoreCase("null")) ? historyObj.getInt("msgStatus") : 0);
                                messageHistoryList.add(history);
                            }
                        }
                        // The comparator calls compareToIgnoreCase with its arguments swapped,
                        // giving descending string order. For example, "B2" sorts before "A9", and
                        // items whose date is "" sort last because "" is below any non-empty
                        // string.
                        Collections.sort(messageHistoryList, new Comparator<Message>() {
                            public int compare(final Message bh1, final Message bh2) {
                                return bh2.getReceivedDate().compareToIgnoreCase(bh1.getReceivedDate());
                            }
                        });
                        if (Constants.DEBUG_MODE) {
                            Log.d("CDGDriver-TAG", "messageHistoryList.size(): " + messageHistoryList.size());
                            Log.d("CDGDriver-TAG", "firstMonthTrips: " + firstMonthTrips);
                            Log.d("CDGDriver-TAG", "secondMonthTrips: " + secondMonthTrips);
                            Log.d("CDGDriver-TAG", "thirdMonthTrips: " + thirdMonthTrips);
                        }

                        // A new MsgAdapter in mode 1 is built over the shared list and replaces
                        // whatever adapter the list had.
                        msgAdapter = new MsgAdapter(getActivity(), messageHistoryList, 1);
                        lvMessageHistory.setAdapter(msgAdapter);

                        if (messageHistoryList.size() > 0) {

                        }

                    } else {
                        // status false with an error code outside -1, 1 and 2 shows the server
                        // message, which may be "", in a failure dialog.
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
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
        } else if (processID == Constants.ID_API_POST_GET_OUTBOX_MSGS) {
            refreshLayout.setRefreshing(false);

            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    int errorCode = (jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) ? jsonObj.getInt("errorCode") : 0;
                    boolean status = (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) ? jsonObj.getBoolean("status") : false;
                    String message = (jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) ? jsonObj.getString("message") : "";

                    if (errorCode == -1) {//Invalid session ID passed
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 1) {//Session invalid
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_SESSION_INVALID, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (errorCode == 2) {//Force logout
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_FORCE_LOGOUT, popupCallback);
                            dialogError.show();
                        }
                        MainActivity.invalidSessionLogout();
                    } else if (status) {
                        messageHistoryList.clear();

                        if (jsonObj.has("history") && !jsonObj.getString("history").equalsIgnoreCase("null") && jsonObj.getString("history").startsWith("[")) {
                            JSONArray historyArray = jsonObj.getJSONArray("history");
                            for (int i = 0; i < historyArray.length(); i++) {
                                JSONObject historyObj = (JSONObject) historyArray.get(i);
                                Message history = new Message();
                                history.setMsgId((historyObj.has("msgId") && !historyObj.getString("msgId").equalsIgnoreCase("null")) ? historyObj.getLong("msgId") : 0);
                                history.setType((historyObj.has("msgType") && !historyObj.getString("msgType").equalsIgnoreCase("null")) ? historyObj.getInt("msgType") : 0);
                                history.setMsg((historyObj.has("message") && !historyObj.getString("message").equalsIgnoreCase("null")) ? historyObj.getString("message") : "");
                                // The outbox reply's receivedDate key becomes the message's sent
                                // date, which the sort below and the outbox adapter read.
                                history.setSentDate((historyObj.has("receivedDate") && !historyObj.getString("receivedDate").equalsIgnoreCase("null")) ? historyObj.getString("receivedDate") : "");
                                android.util.Log.i("yxtb", "sent date" + history.getSentDate());
                                history.setStatus((historyObj.has("msgStatus") && !historyObj.getString("msgStatus").equalsIgnoreCase("null")) ? historyObj.getInt("msgStatus") : 0);
                                messageHistoryList.add(history);
                            }
                        }
                        // Same descending string order as the other branch, keyed on the sent
                        // date; empty dates sort last.
                        Collections.sort(messageHistoryList, new Comparator<Message>() {
                            public int compare(final Message bh1, final Message bh2) {
                                return bh2.getSentDate().compareToIgnoreCase(bh1.getSentDate());
                            }
                        });
                        if (Constants.DEBUG_MODE) {
                            Log.d("CDGDriver-TAG", "messageHistoryList.size(): " + messageHistoryList.size());
                            Log.d("CDGDriver-TAG", "firstMonthTrips: " + firstMonthTrips);
                            Log.d("CDGDriver-TAG", "secondMonthTrips: " + secondMonthTrips);
                            Log.d("CDGDriver-TAG", "thirdMonthTrips: " + thirdMonthTrips);
                        }

                        // A fresh MsgOutboxAdapter replaces the current adapter on each accepted
                        // reply, so scroll position follows the new binding.
                        msgOutboxAdapter = new MsgOutboxAdapter(getActivity(), messageHistoryList);
                        lvMessageHistory.setAdapter(msgOutboxAdapter);

                        if (messageHistoryList.size() > 0) {

                        }

                    } else {
                        if (dialogError == null || !dialogError.isShowing()) {
                            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                                    message, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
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
     * Returns the row view for an adapter position. Positions on screen give the live child;
     * others get a newly built view from the adapter with no convertView. For example, if the
     * first visible position is 10 and there are 4 children, the last is 13: pos 12 gives child
     * index 2, and pos 15 asks the adapter. The off-screen case needs an adapter to be bound.
     */
    public View getViewByPosition(int pos, StickyListHeadersListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Stops the swipe spinner and shows msg in a failure dialog, using the same guard so only one
     * error dialog is built while one is showing.
     */
    @Override
    public void jsonError(String msg, int processID) {
        if (Constants.DEBUG_MODE) {
            Log.i("CDGDriver-TAG", "jsonError: " + msg);
        }
        refreshLayout.setRefreshing(false);

        if (dialogError == null || !dialogError.isShowing()) {
            dialogError = new DialogOK(getActivity(), getString(R.string.dialog_title_error),
                    msg, getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED, popupCallback);
            dialogError.show();
        }
    }

    /**
     * The list uses the anonymous listener set in onCreateView, not this method.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

    }

    @Override
    public void onHeaderClick(StickyListHeadersListView listView, View header, int itemPosition, long headerId, boolean currentlySticky) {
        if (listView == lvMessageHistory) {
        }
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        // A header that has just become sticky is set to 70% opacity.
        header.setAlpha(0.7f);
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        // View.setAlpha exists only from API 11, hence the version check.
        if (fadeHeader && Build.VERSION.SDK_INT >= 11) {
            // The float cast avoids integer division. With offset 25 and a measured height of 100,
            // alpha is 1 - 0.25 = 0.75; without the cast 25 / 100 would be 0 and alpha would stay
            // 1. An offset of 0 gives full opacity.
            header.setAlpha(1 - (offset / (float) header.getMeasuredHeight()));
        }
    }
}
