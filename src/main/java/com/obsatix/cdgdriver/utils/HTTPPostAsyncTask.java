/*
 * Sends one form-encoded HTTPS POST to apiURL + apiMethod and hands the response text to a
 * JsonCallback. Constructing the task starts it: when a connection is available the constructor
 * calls execute(); otherwise it reports a no-internet error through the callback straight away.
 * onPreExecute optionally shows a progress dialog, doInBackground runs the request and measures
 * this app's traffic before and after it, and onPostExecute dismisses the dialog, logs the call's
 * start and stop times to DatabaseHandler, then calls the callback. The per-run state lives in
 * fields that these three steps share.
 */
package com.obsatix.cdgdriver.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;

import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.dialogs.DialogProgressBar;
import com.obsatix.cdgdriver.storages.DatabaseHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HTTPPostAsyncTask extends AsyncTask<String, String, String> {
    /**
     * A private copy of the caller's form pairs, so the caller can change its own list after
     * construction without changing the request.
     */
    private ArrayList<NameValuePair> nameValuePairs;
    private String apiMethod;
    private JsonCallback callback;
    private int processID;
    private DialogProgressBar progressDialog;
    private boolean showProgressBar;
    private Context context;
    /**
     * jsonError is chosen only when this is non-empty; otherwise callbackJson receives the result.
     */
    private String errorString = "";
    private boolean isDialogCancelable = true;
    private DatabaseHandler db;
    /**
     * Wall-clock milliseconds: startTime is set just before the request is built and stopTime in
     * onPostExecute. Both are written to the activity log.
     */
    private long startTime = 0, stopTime = 0;
    /**
     * Caller-supplied tag returned unchanged to callbackJson; it is 0 when the first constructor
     * is used.
     */
    private int index;
    public String apiURL;

    /**
     * Calls execute() itself, so callers must not call it again, and the task must be constructed
     * on the main thread, as AsyncTask requires.
     */
    public HTTPPostAsyncTask(Context context, ArrayList<NameValuePair> nameValuePairs, String apiURL, String apiMethod, JsonCallback callback, int processID, boolean showProgressBar, boolean isDialogCancelable) {
        this.apiURL = apiURL;
        this.apiMethod = apiMethod;
        this.callback = callback;
        // Copies the list so that later changes by the caller do not leak into the running
        // request; null stays null, and then the request is sent with no body.
        this.nameValuePairs = nameValuePairs == null ? null : new ArrayList<NameValuePair>(nameValuePairs);
        this.processID = processID;
        this.showProgressBar = showProgressBar;
        this.context = context;
        db = new DatabaseHandler(context);
        this.isDialogCancelable = isDialogCancelable;
        if (Utils.isConnectionAvailable(context)) {
            this.execute();
        } else {
            if (Utils.isAppOnForeground(context) && progressDialog != null && showProgressBar) {
                progressDialog.dismiss();
            }
            // The offline path calls jsonError synchronously, before the constructor returns, so
            // the callback may run before the caller has the task reference.
            if (callback != null) {
                callback.jsonError(context.getString(R.string.error_message_no_internet), processID);
            }
        }
    }

    /**
     * Same as the first constructor, plus an index that onPostExecute passes back through
     * callbackJson.
     */
    public HTTPPostAsyncTask(Context context, ArrayList<NameValuePair> nameValuePairs, String apiURL, String apiMethod, JsonCallback callback, int processID, boolean showProgressBar, boolean isDialogCancelable, int index) {
        this.apiURL = apiURL;
        this.apiMethod = apiMethod;
        this.callback = callback;
        this.nameValuePairs = nameValuePairs == null ? null : new ArrayList<NameValuePair>(nameValuePairs);
        this.processID = processID;
        this.showProgressBar = showProgressBar;
        this.context = context;
        db = new DatabaseHandler(context);
        this.isDialogCancelable = isDialogCancelable;
        this.index = index;
        if (Utils.isConnectionAvailable(context)) {
            this.execute();
        } else {
            if (Utils.isAppOnForeground(context) && progressDialog != null && showProgressBar) {
                progressDialog.dismiss();
            }
            if (callback != null) {
                callback.jsonError(context.getString(R.string.error_message_no_internet), processID);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created once and reused; it is shown only while the app is foreground, so
        // a background call runs without it.
        if (showProgressBar) {
            if (progressDialog == null) {
                progressDialog = new DialogProgressBar(context);
                progressDialog.setCancelable(isDialogCancelable);
            }
            if (Utils.isAppOnForeground(context) && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Dismisses only while the app is foreground; a dialog shown earlier is left up if the app
        // is in the background when the request ends.
        if (Utils.isAppOnForeground(context) && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Logged even when callback is null, so every completed run leaves a database entry for
        // apiMethod.
        stopTime = Calendar.getInstance().getTime().getTime();
        db.addActivity(startTime, stopTime, apiMethod);

        if (callback == null) {
            return;
        }
        if (errorString.equals("")) {
            callback.callbackJson(result, processID, index);
        } else {
            callback.jsonError(errorString, processID);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";

        HttpClient httpsClient = Utils.getHTTPSClient();
        // The endpoint is plain concatenation, so apiURL must end with the separator that
        // apiMethod needs.
        String request = apiURL + apiMethod;
        try {
            startTime = Calendar.getInstance().getTime().getTime();
            HttpPost httppost = new HttpPost(request);
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            if (nameValuePairs != null) {
                // Encodes the pairs as UTF-8 application/x-www-form-urlencoded, which matches the
                // header set above.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            }

            if (Constants.DEBUG_MODE) {
                Log.d("CDGDriver-TAG", "API URL: " + apiURL + apiMethod);
                Log.d("CDGDriver-TAG", "Content-Type: application/x-www-form-urlencoded;charset=UTF-8");
                // Reads the entity content to print the encoded form body; this happens only in
                // debug mode.
                Log.d("CDGDriver-TAG", "httppost.getEntity().getContent().toString(): " + convertStreamToString(httppost.getEntity().getContent()));
            }

            int uid;
            // Traffic counters are kept as doubles so the KB division in the log keeps fractions;
            // all start at 0.
            double receivedDataSizeByte = 0, sentDataSizeByte = 0, receivedDataSizeBefore = 0, sentDataSizeBefore = 0, receivedDataSize = 0, sentDataSize = 0;

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

            // Reads the receive and send byte counters for this app's uid before the request. If
            // several processes match, the last one's uid wins; if none match, the before values
            // stay 0.
            if (procInfos != null && procInfos.size() > 0) {
                for (int i = 0; i < procInfos.size(); i++) {
                    if (procInfos.get(i).processName.equalsIgnoreCase(context.getPackageName())) {
                        uid = procInfos.get(i).uid;
                        receivedDataSizeBefore = TrafficStats.getUidRxBytes(uid);
                        sentDataSizeBefore = TrafficStats.getUidTxBytes(uid);
                    }
                }
            }

            // Execute HTTP Post Request
            HttpResponse response = httpsClient.execute(httppost);

            // Reads the same counters after the response arrives; the differences below include
            // any other traffic this uid made during the call.
            if (procInfos != null && procInfos.size() > 0) {
                for (int i = 0; i < procInfos.size(); i++) {
                    if (procInfos.get(i).processName.equalsIgnoreCase(context.getPackageName())) {
                        uid = procInfos.get(i).uid;
                        receivedDataSize = TrafficStats.getUidRxBytes(uid);
                        sentDataSize = TrafficStats.getUidTxBytes(uid);
                    }
                }
            }
            // Example: before 5,000 received bytes and after 17,000 gives 12,000 bytes, logged
            // below as 12.0 KB because the code divides by 1000.
            receivedDataSizeByte = receivedDataSize - receivedDataSizeBefore;
            sentDataSizeByte = sentDataSize - sentDataSizeBefore;

            if (response != null) {
                // Reads the body, using UTF-8 when the response does not declare a charset; result
                // stays "" if no response object is returned.
                result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            }

            if (Constants.DEBUG_MODE) {
                Log.d("CDGDriver-TAG", Utils.class.getSimpleName() + "-" + apiURL + apiMethod + "-result: " + result);
                Log.d("CDGDriver-TAG", Utils.class.getSimpleName() + "- API data sent: " + (sentDataSizeByte) / 1000 + " KB");
                Log.d("CDGDriver-TAG", Utils.class.getSimpleName() + "- API data received: " + (receivedDataSizeByte / 1000) + " KB");
            }

        } catch (SocketTimeoutException ste) {
            if (Constants.DEBUG_MODE) {
                ste.printStackTrace();
                Log.d("CDGDriver-TAG", "SocketTimeoutException: " + ste.toString());
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                e.printStackTrace();
                Log.d("CDGDriver-TAG", "Exception: " + e.toString());
            }
        }

        return result;
    }

    /**
     * Joins the stream's lines without their line breaks, then closes the stream, so the content
     * can be read only once through this method.
     */
    private String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        is.close();
        return sb.toString();
    }
}
