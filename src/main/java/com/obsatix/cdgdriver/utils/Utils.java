package com.obsatix.cdgdriver.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.dialogs.DialogProgressBar;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * Static helpers shared by the activities, fragments, dialogs and receivers. Constants ids are not
 * compile-time constants, so nothing here switches on them.
 */
public class Utils {

    private static final String TAG = "CDGDriver-TAG";

    /**
     * Format of every time stamp the app sends or stores for a job (eventTime, booking received,
     * start and end times). MainActivity formats its upload-queue cut-off with the same pattern and
     * compares the two as text, so both must come from this exact pattern.
     */
    private static final String TIME_STAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    /**
     * Folder under external storage for files the app writes there (the feedback log).
     */
    private static final String SD_DIR_NAME = "CDGDriver";

    private static final String DEVICE_PREFS_NAME = "com.obsatix.cdgdriver.device";
    private static final String KEY_DEVICE_UNIQUE_ID = "device_unique_id";

    /**
     * True while the action bar shows a back arrow rather than the menu button; MainActivity's home
     * button pops the back stack only then.
     */
    public static boolean isShowBackBtn = false;

    private static Typeface fontDINProRegular, fontDINProMedium, fontDINProBold, fontDINProLight;

    private static Map<Integer, String> bookingStatusList = new HashMap<Integer, String>();
    private static Map<Integer, String> messageStatusList = new HashMap<Integer, String>();

    private static DialogProgressBar loadingDialog;
    private static Context loadingDialogContext;

    private static HttpClient httpClient;

    private static String deviceUniqueId;

    /*
     * Action bar
     */

    /**
     * Shows or hides the activity's action bar, sets its title and enables the home button, which
     * is a back arrow when showBackButton is set and the drawer button when showMenuButton is set.
     * A non-null customView replaces the title. Safe before setContentView, with a non-Activity
     * context (nothing happens) and with an activity that has no action bar.
     */
    public static void updateActionBar(Context context, String title, boolean showActionBar,
                                       boolean showBackButton, boolean showMenuButton, View customView) {
        isShowBackBtn = showBackButton;

        if (!(context instanceof Activity)) {
            return;
        }
        ActionBar actionBar = ((Activity) context).getActionBar();
        if (actionBar == null) {
            return;
        }

        if (!showActionBar) {
            actionBar.hide();
            return;
        }

        actionBar.setTitle(title);
        actionBar.setDisplayShowTitleEnabled(customView == null);
        if (customView != null) {
            actionBar.setCustomView(customView);
        }
        actionBar.setDisplayShowCustomEnabled(customView != null);
        actionBar.setDisplayHomeAsUpEnabled(showBackButton || showMenuButton);
        actionBar.setHomeButtonEnabled(showBackButton || showMenuButton);
        actionBar.show();
    }

    /*
     * Fonts (assets/fonts), loaded once. A missing font file falls back to the default typeface
     * without being cached, so a later call can still load it.
     */

    public static Typeface getFontDINProRegular(Context context) {
        if (fontDINProRegular == null) {
            fontDINProRegular = loadFont(context, "fonts/DINPro-Regular.ttf");
        }
        return fontDINProRegular != null ? fontDINProRegular : Typeface.DEFAULT;
    }

    public static Typeface getFontDINProMedium(Context context) {
        if (fontDINProMedium == null) {
            fontDINProMedium = loadFont(context, "fonts/DINPro-Medium.ttf");
        }
        return fontDINProMedium != null ? fontDINProMedium : Typeface.DEFAULT;
    }

    public static Typeface getFontDINProBold(Context context) {
        if (fontDINProBold == null) {
            fontDINProBold = loadFont(context, "fonts/DINPro-Bold.ttf");
        }
        return fontDINProBold != null ? fontDINProBold : Typeface.DEFAULT_BOLD;
    }

    public static Typeface getFontDINProLight(Context context) {
        if (fontDINProLight == null) {
            fontDINProLight = loadFont(context, "fonts/DINPro-Light.ttf");
        }
        return fontDINProLight != null ? fontDINProLight : Typeface.DEFAULT;
    }

    private static Typeface loadFont(Context context, String assetPath) {
        if (context == null) {
            return null;
        }
        try {
            return Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (Exception e) {
            Log.e(TAG, "Font " + assetPath + " not loaded: " + e.toString());
            return null;
        }
    }

    /*
     * Device and connection
     */

    /**
     * The device id sent as deviceUDID: Settings.Secure.ANDROID_ID, or, where the device has none,
     * a random id made once and kept in the app's preferences. Never null.
     */
    public static String getDeviceUniqueId(Context context) {
        if (deviceUniqueId != null) {
            return deviceUniqueId;
        }
        if (context == null) {
            return "";
        }

        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.trim().equals("")) {
            SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS_NAME, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_DEVICE_UNIQUE_ID, "");
            if (id.equals("")) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_DEVICE_UNIQUE_ID, id).apply();
            }
        }
        deviceUniqueId = id;
        return deviceUniqueId;
    }

    /**
     * Manufacturer and model, e.g. "Samsung SM-G900F"; the model alone when it already starts with
     * the manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnectionAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when this package's process runs at foreground importance (ForegroundCheckTask's test,
     * done on the calling thread). A null context (a detached fragment) gives false.
     */
    public static boolean isAppOnForeground(Context context) {
        return context != null && ForegroundCheckTask.isAppOnForeground(context);
    }

    /**
     * One HTTP client for every request (http and https URLs alike), made on first use. Connect
     * and read time-outs are Constants.DEFAULT_CONNECTION_TIMEOUT / DEFAULT_SOCKET_TIMEOUT; its
     * pooled connections may be used by several requests at once. https uses the platform's trust
     * store and host name check.
     */
    public static synchronized HttpClient getHTTPSClient() {
        if (httpClient == null) {
            // The socket factories are given explicitly: HttpClient's own SSL factory needs
            // org.apache.http.conn.ssl classes newer than the ones the Android framework carries.
            Registry<ConnectionSocketFactory> socketFactories = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", new HttpSocketFactory(false))
                    .register("https", new HttpSocketFactory(true))
                    .build();
            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(socketFactories);
            connectionManager.setDefaultMaxPerRoute(10);
            connectionManager.setMaxTotal(20);
            // Also bounds the TLS handshake, which runs before the request's socket time-out applies.
            connectionManager.setDefaultSocketConfig(SocketConfig.custom().setSoTimeout(Constants.DEFAULT_SOCKET_TIMEOUT).build());

            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(Constants.DEFAULT_CONNECTION_TIMEOUT)
                    .setConnectionRequestTimeout(Constants.DEFAULT_CONNECTION_TIMEOUT)
                    .setSocketTimeout(Constants.DEFAULT_SOCKET_TIMEOUT)
                    .build();
            httpClient = HttpClientBuilder.create()
                    .setConnectionManager(connectionManager)
                    .setDefaultRequestConfig(requestConfig)
                    .build();
        }
        return httpClient;
    }

    /**
     * Opens plain or TLS sockets for getHTTPSClient. A time-out while connecting (TLS handshake
     * included) is reported as an InterruptedIOException, because HttpClient would turn a
     * SocketTimeoutException into its ConnectTimeoutException, which clashes with the framework's
     * class of that name.
     */
    private static class HttpSocketFactory implements LayeredConnectionSocketFactory {
        private final boolean secure;

        HttpSocketFactory(boolean secure) {
            this.secure = secure;
        }

        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            try {
                sock.connect(remoteAddress, connectTimeout);
                return secure ? createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context) : sock;
            } catch (SocketTimeoutException e) {
                sock.close();
                throw new InterruptedIOException("Connect to " + host + " timed out");
            } catch (IOException e) {
                sock.close();
                throw e;
            }
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket sslSocket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target, port, true);
            try {
                sslSocket.startHandshake();
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, sslSocket.getSession())) {
                    throw new SSLPeerUnverifiedException("Certificate does not match host " + target);
                }
            } catch (IOException e) {
                sslSocket.close();
                throw e;
            }
            return sslSocket;
        }
    }

    /*
     * Vehicle status
     */

    /**
     * The Constants.VEHICLE_STATUS_* to send with an action (Constants.ACTION_*), also kept as the
     * last vehicle status:
     * - logout: OFFLINE;
     * - actions on the job in progress: confirmed, arrived at pickup, call or SMS passenger: ONCALL;
     *   start trip: POB; end trip and no show free the vehicle: BUSY when resting, else READY;
     * - any other action (toggle status, select vehicle, accept, reject or time out an offer, job
     *   cancelled): while a job is in progress (the current or the started advance booking at
     *   status 2 or 5: ONCALL, at 4: POB) that job's status, the same rule as the location
     *   updates; otherwise BIDDING for accept and BUSY when resting, else READY, for the rest.
     * A null context gives the status without the in-progress check and without keeping it.
     */
    public static String getVehicleStatus(Context context, int action, boolean isResting) {
        String freeStatus = isResting ? Constants.VEHICLE_STATUS_BUSY : Constants.VEHICLE_STATUS_READY;
        String vehicleStatus;

        if (action == Constants.ACTION_LOGOUT) {
            vehicleStatus = Constants.VEHICLE_STATUS_OFFLINE;
        } else if (action == Constants.ACTION_JOB_CONFIRMED || action == Constants.ACTION_ARRIVE_PICKUP_LOCATION
                || action == Constants.ACTION_CALL_PAX || action == Constants.ACTION_SMS_PAX) {
            vehicleStatus = Constants.VEHICLE_STATUS_ONCALL;
        } else if (action == Constants.ACTION_START_TRIP) {
            vehicleStatus = Constants.VEHICLE_STATUS_POB;
        } else if (action == Constants.ACTION_END_TRIP || action == Constants.ACTION_NO_SHOW) {
            vehicleStatus = freeStatus;
        } else {
            String jobInProgressStatus = context == null ? null : getJobInProgressVehicleStatus(context);
            if (jobInProgressStatus != null) {
                vehicleStatus = jobInProgressStatus;
            } else if (action == Constants.ACTION_ACCEPT_JOB) {
                vehicleStatus = Constants.VEHICLE_STATUS_BIDDING;
            } else {
                vehicleStatus = freeStatus;
            }
        }

        if (context != null) {
            new AppPreferences(context).setLastVehicleStatus(vehicleStatus);
        }
        return vehicleStatus;
    }

    /**
     * ONCALL or POB for the driver's job in progress (current booking first, then the started
     * advance booking), or null when there is none.
     */
    private static String getJobInProgressVehicleStatus(Context context) {
        String driverId = new AppPreferences(context).getDriverInfo().getId();
        DatabaseHandler db = new DatabaseHandler(context);
        Booking[] bookings = {db.getCurrentBookingByDriverId(driverId), db.getProgressAdvanceBookingByDriverId(driverId)};
        for (Booking booking : bookings) {
            if (booking == null) {
                continue;
            }
            if (booking.getStatus() == Constants.BOOKING_STATUS_CONFIRMED || booking.getStatus() == Constants.BOOKING_STATUS_ARRIVED) {
                return Constants.VEHICLE_STATUS_ONCALL;
            }
            if (booking.getStatus() == Constants.BOOKING_STATUS_ON_BOARD) {
                return Constants.VEHICLE_STATUS_POB;
            }
        }
        return null;
    }

    /*
     * Time stamps
     */

    /**
     * Now, as "yyyy-MM-dd'T'HH:mm:ss" and the zone offset (pattern ZZZZZ: "+08:00" on Android,
     * "+0800" on a desktop JVM).
     */
    public static String getTimeStamp() {
        return new SimpleDateFormat(TIME_STAMP_FORMAT).format(new Date());
    }

    /**
     * Epoch milliseconds of a getTimeStamp() text or of a server time in the same ISO form (offset
     * "+08:00", "+0800" or "Z"; milliseconds or no offset also accepted); 0 when null, empty or
     * not a time.
     */
    public static long getTimeStampLong(String timeStamp) {
        if (timeStamp == null || timeStamp.trim().equals("")) {
            return 0;
        }
        String text = timeStamp.trim();
        // Bring the offset to the RFC 822 form ("+0800") that SimpleDateFormat's Z reads on every
        // platform.
        if (text.endsWith("Z")) {
            text = text.substring(0, text.length() - 1) + "+0000";
        } else if (text.matches(".*[+-]\\d\\d:\\d\\d$")) {
            text = text.substring(0, text.length() - 3) + text.substring(text.length() - 2);
        }

        String[] formats = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"};
        for (String format : formats) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            sdf.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = sdf.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date.getTime();
            }
        }

        Log.e(TAG, "getTimeStampLong cannot parse: " + timeStamp);
        return 0;
    }

    /**
     * Epoch milliseconds of a text written with the given SimpleDateFormat pattern; 0 when it does
     * not parse.
     */
    public static long getTimeStampLong(String timeStamp, String format) {
        if (timeStamp == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(format).parse(timeStamp).getTime();
        } catch (Exception e) {
            Log.e(TAG, "getTimeStampLong cannot parse: " + timeStamp + " as " + format);
            return 0;
        }
    }

    /**
     * The epoch milliseconds written with the given SimpleDateFormat pattern. 0 gives "0", which
     * the activity log reads as "no end time".
     */
    public static String getTimeStampString(long timeStamp, String format) {
        if (timeStamp == 0) {
            return "0";
        }
        return new SimpleDateFormat(format).format(new Date(timeStamp));
    }

    /*
     * Status names, as the history and message lists show them (upper-cased there)
     */

    public static void initBookingStatusList() {
        bookingStatusList.put(Constants.BOOKING_STATUS_PENDING, "Pending");
        bookingStatusList.put(Constants.BOOKING_STATUS_CONFIRMED, "Confirmed");
        bookingStatusList.put(Constants.BOOKING_STATUS_FAILED, "Failed");
        bookingStatusList.put(Constants.BOOKING_STATUS_ON_BOARD, "On Board");
        bookingStatusList.put(Constants.BOOKING_STATUS_ARRIVED, "Arrived");
        bookingStatusList.put(Constants.BOOKING_STATUS_NO_SHOW, "No Show");
        bookingStatusList.put(Constants.BOOKING_STATUS_CANCELLED, "Cancelled");
        bookingStatusList.put(Constants.BOOKING_STATUS_COMPLETED, "Completed");
    }

    public static void initMessageStatusList() {
        messageStatusList.put(Constants.MSG_STATUS_UNREAD, "Unread");
        messageStatusList.put(Constants.MSG_STATUS_READ, "Read");
    }

    /**
     * The name of a Constants.BOOKING_STATUS_* id; "" for an unknown id.
     */
    public static String getBookingStatusById(int id) {
        if (bookingStatusList.isEmpty()) {
            initBookingStatusList();
        }
        String status = bookingStatusList.get(id);
        return status == null ? "" : status;
    }

    /**
     * The name of a Constants.MSG_STATUS_* id; "" for an unknown id.
     */
    public static String getMessageStatusById(int id) {
        if (messageStatusList.isEmpty()) {
            initMessageStatusList();
        }
        String status = messageStatusList.get(id);
        return status == null ? "" : status;
    }

    /*
     * Loading dialog: one for the whole app
     */

    /**
     * Shows the loading dialog over the given activity, unless it already shows there. One left
     * over an earlier activity is closed first.
     */
    public static void showLoadingDialog(Context context) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (isShowingLoadingDialog(context)) {
            return;
        }
        hideLoadingDialog(context);
        loadingDialog = new DialogProgressBar(context);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialogContext = context;
    }

    /**
     * Closes the loading dialog, whichever activity it was shown over.
     */
    public static void hideLoadingDialog(Context context) {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                // The window it was shown in is already gone.
                Log.e(TAG, "hideLoadingDialog: " + e.toString());
            }
            loadingDialog = null;
            loadingDialogContext = null;
        }
    }

    /**
     * True while the loading dialog shows over the given activity.
     */
    public static boolean isShowingLoadingDialog(Context context) {
        return loadingDialog != null && loadingDialogContext == context && loadingDialog.isShowing();
    }

    /*
     * Sound and notifications
     */

    /**
     * Plays the booking alert (res/raw/taxi_booking_confirmed) once.
     */
    public static void playSound(Context context) {
        if (context == null) {
            return;
        }
        try {
            MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.taxi_booking_confirmed);
            if (mediaPlayer == null) {
                Log.e(TAG, "playSound: no player for the alert sound");
                return;
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "playSound: " + e.toString());
        }
    }

    /**
     * Posts the "app is running" notification (id Constants.NOTIFICATION_ID_APP_IS_ACTIVE), shown
     * while MainActivity is in the background; tapping it brings MainActivity back.
     */
    public static void sendNotificationInternal(Context context) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, Constants.NOTIFICATION_ID_APP_IS_ACTIVE,
                notificationIntent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.text_app_is_running))
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(Constants.NOTIFICATION_ID_APP_IS_ACTIVE, builder.build());
    }

    public static void cancelNotificationInternal(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /*
     * Phone
     */

    /**
     * Calls the number (ACTION_CALL); opens the dialer with it when calling is not allowed.
     */
    public static void makePhoneCall(Context context, String phoneNumber) {
        if (context == null || phoneNumber == null) {
            return;
        }
        Uri uri = Uri.parse("tel:" + phoneNumber.trim());
        try {
            startActivity(context, new Intent(Intent.ACTION_CALL, uri));
        } catch (SecurityException e) {
            startActivity(context, new Intent(Intent.ACTION_DIAL, uri));
        }
    }

    /**
     * Opens the SMS composer to the number with the given text.
     */
    public static void sendSMS(Context context, String phoneNumber, String message) {
        if (context == null || phoneNumber == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber.trim()));
        intent.putExtra("sms_body", message == null ? "" : message);
        startActivity(context, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Log.e(TAG, "No activity for " + intent.getAction() + ": " + e.toString());
        }
    }

    /*
     * Files
     */

    /**
     * Logs whether external storage can be read and written; true when it can be written.
     */
    public static boolean checkExternalMedia() {
        String state = Environment.getExternalStorageState();
        boolean available = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        boolean writeable = Environment.MEDIA_MOUNTED.equals(state);
        Log.d(TAG, "External media: readable=" + available + " writable=" + writeable);
        return writeable;
    }

    /**
     * Writes text (UTF-8) to fileName in the app's folder on external storage and returns that
     * file. The File is returned even when writing failed (the failure is logged), so callers can
     * always build a Uri from it.
     */
    public static File writeToSDFile(String fileName, String text) {
        File dir = new File(Environment.getExternalStorageDirectory(), SD_DIR_NAME);
        File file = new File(dir, fileName);
        try {
            dir.mkdirs();
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                writer.write(text == null ? "" : text);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "writeToSDFile " + file.getAbsolutePath() + ": " + e.toString());
        }
        return file;
    }

    /**
     * Deletes the files writeToSDFile left on external storage.
     */
    public static void removeFiles() {
        deleteRecursive(new File(Environment.getExternalStorageDirectory(), SD_DIR_NAME));
    }

    /**
     * Empties the app's cache folder.
     */
    public static void deleteDir(Context context) {
        if (context == null) {
            return;
        }
        File cacheDir = context.getCacheDir();
        if (cacheDir != null && cacheDir.isDirectory()) {
            File[] children = cacheDir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
    }

    private static boolean deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return file.delete();
    }

    /*
     * Validation
     */

    /**
     * True when the text is not empty and every character is a digit 0-9.
     */
    public static boolean isValidDigit(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the driver ID is valid: 18 digits.
     */
    public static boolean isNRICValid(String nric) {
        return nric != null && nric.length() == 18 && isValidDigit(nric);
    }

    /**
     * True when the text is a well-formed e-mail address.
     */
    public static boolean emailValidation(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
