package com.obsatix.cdgdriver.utils;

import android.os.Environment;

/**
 * Shared constants for the driver app. Time values mix units: those written as a multiple of 1000
 * are milliseconds, while several DEFAULT_ values are seconds, minutes or hours as noted beside
 * them, so check the unit before passing one to a timer.
 */
public class Constants {

    //Interval referesh 1 sec
    public static final int SCREEN_REFRESH_INTERVAL = 1 * 1000;

    // Interval refresh 2 sec
    public static final int DELAY_2_SECS = 2 * 1000;

    // Interval refresh 3 sec
    public static final int DELAY_3_SECS = 3 * 1000;

    //Interval for Normal Job Status referesh 15 secs
    public static final int JOB_STATUS_REFRESH_INTERVAL = 15 * 1000;

    //Interval referesh 5 sec
    public static final int SCREEN_REFRESH_INTERVAL_2 = 5 * 1000;

    //Default minmum ETA 2 mins
    public static final int DEFAULT_MIN_ETA = 2;

    //Constant Value for the system 1 sec
    public static final int DELAY_1_SECS = 1 * 1000;

    //Animation speed for view 300 milisec
    public static final int animationTime = 300;

    //Animation speed for view 5 sec
    public static final int animationTime02 = 5 * 1000;

    //Animation speed for view 2 sec
    public static final int animationTime03 = 2 * 1000;

    //Map Constant
    public static final int MIN_DISTANCE_IN_METERS = 10;

    //Default Location update freq (Sec)
    public static final int DEFAULT_LOCATION_UPDATE_FREQUENCY = 30;

    //Default screen up diff
    public static final int DEFAULT_SCROLL_UP_DIFF = 50;

    //Default screen down diff
    public static final int DEFAULT_SCROLL_DOWN_DIFF = 50;

    //Default screen zoom diff
    public static final int DEFAULT_ZOOM_LEVEL = 15;

    public static final int IMAGE_SAMPLE_SIZE = 4;

    //API Constant
    public static boolean DEBUG_MODE = true;

    /**
     * Not final, so it can be changed at run time like the other boolean flags here.
     */
    public static boolean IS_GA_ON = true;

    public static final String DEVICE_TYPE = "Android";

    /**
     * Form-encoded request bodies with UTF-8 as the declared charset.
     */
    public static final String contentType = "application/x-www-form-urlencoded;charset=UTF-8";

    public static final int TIMEOUT_IN_MILISECONDS = 5 * 1000;

    public static final int IMAGE_SAMPLE_SIZE_LICENSE = 4;

    //GA conts
    public static final int GA_REFRESH_INTERVAL = 15;

    public static final String LICENSE_FILE_NAME = "temp_license";

    /**
     * Booking statuses run from 1 to 8, so 0 is not one of them.
     */
    public static final int BOOKING_STATUS_PENDING = 1;
    public static final int BOOKING_STATUS_CONFIRMED = 2;
    public static final int BOOKING_STATUS_FAILED = 3;
    public static final int BOOKING_STATUS_ON_BOARD = 4;
    public static final int BOOKING_STATUS_ARRIVED = 5;
    public static final int BOOKING_STATUS_NO_SHOW = 6;
    public static final int BOOKING_STATUS_CANCELLED = 7;
    public static final int BOOKING_STATUS_COMPLETED = 8;

    public static final int MSG_STATUS_UNREAD = 1;
    public static final int MSG_STATUS_READ = 2;

    public static final int MSG_TYPE_TO_MOBILE = 1;
    public static final int MSG_TYPE_FROM_MOBILE = 2;

    /**
     * Not final, so it can be switched at run time. The getters below read it on every call, while
     * API_BASE_URL has already fixed its choice at class load.
     */
    public static boolean IS_PRODUCTION = false;
    /**
     * Not final, so it can be changed at run time.
     */
    public static boolean IS_BYPASS_TNC = true;

    public static final String TAG = "CDGDriver-TAG";
    public static final String TAG_COUNTDOWN = "CDGDriver-CountDown";
    public static final String TAG_MAP = "CDGDriver-MAP";
    public static final String TAG_DB = "CDGDriver-DB";

    public static final String BUNDLE_STRING_EMAIL = "bundle_email";
    /**
     * SimpleDateFormat pattern with milliseconds (SSS) and a numeric zone offset (ZZZZ), so log
     * times from different time zones can still be compared.
     */
    public static final String ACTIVITY_LOG_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS ZZZZ"; // Default SimpleDateFormat for log

    public static final int DEFAULT_ACTIVITY_LOG_LIFE_SPAN_IN_DAYS = 7; // Default activity log life span in days.
    public static final int DEFAULT_BIDDING_STATUS_EXPIRY = 120;
    public static final int DEFAULT_BIDDING_TIME_OUT = 120;
    /**
     * 3600 seconds is one hour between trip uploads.
     */
    public static final int DEFAULT_UPLOAD_TRIP_FREQUEMCY = 3600; // Default trip upload frequency in seconds
    public static final int DEFAULT_UPLOAD_TRIP_EXPIRY_TIME = 8760; // Default trip upload expiry in hours (1yr = 365days * 24hours = 8760hours)
    public static final int DEFAULT_NO_SHOW_COUNTDOWN = 120; // Default no-show countdown in seconds
    public static final int DEFAULT_DISABLE_TRIP_BUTTONS_IN_SECS = 10; // Default disable trip buttons in seconds. This is to prevent the trip buttons are clicked multiple times
    /**
     * Example: an entered fare of 20 accepts a meter or total fare from 20 to 70.
     */
    public static final int DEFAULT_FARE_RANGE = 50; // To validate if Meter Fare/Total Fare is within the range of entered fare $X of from entered fare to $X+50.
    public static final int DEFAULT_MIN_FARE = 1; // To validate if amount must be greater than minimum range.
    public static final int DEFAULT_MAX_FARE = 200; // To validate if amount must be lesser than maximum range.
    public static final int DEFAULT_DURATION_JOB_CANCELLED_DIALOG_DISMISS = 60000; // Recommended duration show job cancelled dialog before dismissed.
    public static final int DEFAULT_DURATION_AJ_JOB_CONFIRMED_DIALOG_DISMISS = 60000; // Recommended duration show AJ job confirmed dialog before dismissed.
    public static final int DEFAULT_NOTIFICATION_ID = 9999; // Recommended notification id.
    public static final int DEFAULT_NEW_ANDROID_VERSION = 1; // Default version of new android app.
    /**
     * 2 * 60 * 1000 = 120000 milliseconds, built from DELAY_1_SECS so it stays in the same unit as
     * the other delays.
     */
    public static final int DELAY_CLOSE_BIDDING_FAILED_FRAGMENT = 2 * 60 * DELAY_1_SECS; // 2 minutes to close the BiddingFailedFragment


    public static final String TTS_DIR_NAME = "baiduTTS"; // Baidu Text To Speech resources for Chinese and English
    /**
     * Resolved once at class load from the external storage directory, so the path stays the same
     * for the life of the process.
     */
    public static final String TTS_DIR_PATH = Environment.getExternalStorageDirectory().toString() + "/" + TTS_DIR_NAME;
    public static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    public static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
    public static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    public static final String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text_en.dat";
    public static final String ENGLISH_SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male_en.dat";
    public static final String ENGLISH_SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female_en.dat";

    /**
     * The only negative code; zero is success and positive codes are specific failures.
     */
    public static final int ERROR_CODE_SYSTEM_UNDER_MAINTENANCE = -1; // System Under Maintenance
    public static final int ERROR_CODE_SUCCESS = 0; // 0=Success
    public static final int ERROR_CODE_INVALID_SESSION_ID = 1; // 1=Invalid SessionId
    public static final int ERROR_CODE_FORCE_LOG_OUT = 2; // 2=Force Logout
    public static final int ERROR_CODE_TRIP_OR_PAYMENT_UPLOAD_FAILED = 3; //3=Trip or payment upload failed
    public static final int ERROR_CODE_JOB_NOT_FOUND = 4; // 4=Job not found

    public static final String VEHICLE_STATUS_ONCALL = "ONCALL";
    public static final String VEHICLE_STATUS_BIDDING = "BIDDING";
    public static final String VEHICLE_STATUS_BUSY = "BUSY";
    public static final String VEHICLE_STATUS_POB = "POB";
    public static final String VEHICLE_STATUS_READY = "READY";
    public static final String VEHICLE_STATUS_OFFLINE = "OFFLINE";

    public static final int NOTIFICATION_TYPE_AVAILABLE_JOB = 1;
    public static final int NOTIFICATION_TYPE_JOB_CONFIRMED = 2;
    public static final int NOTIFICATION_TYPE_FORCE_LOGOUT = 3;
    public static final int NOTIFICATION_TYPE_JOB_CANCELLED = 4;
    public static final int NOTIFICATION_TYPE_MESSAGE = 5;
    /**
     * 999 sits apart from the other notification types, which run from 1 to 6.
     */
    public static final int NOTIFICATION_TYPE_APP_IS_ACTIVE = 999; // Notification type for app is active
    public static final int NOTIFICATION_TYPE_PAYMENT_RESULT = 6;
    /**
     * Kept different from DEFAULT_NOTIFICATION_ID (9999) so the two notifications are told apart
     * by ID.
     */
    public static final int NOTIFICATION_ID_APP_IS_ACTIVE = 9998; // Default notification ID for app is active
    public static final int DEFAULT_CONNECTION_TIMEOUT = 20 * 1000; // API Request time out default to 20sec
    public static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000; // Default Socket timeout in milliseconds, 30 sec

    private static final String SENDER_ID_STAG = "YOUR_GCM_SENDER_ID_STAG";  // Google project Sender Id - Staging
    private static final String SENDER_ID_PROD = "YOUR_GCM_SENDER_ID_PROD";  // Google project Sender Id - Production
    public static final String DEFAULT_FEEDBACK_EMAIL = ""; // Default feedback receiver email

    // Server URL Staging
    private static final String URL_STAG = "https://203.0.113.10:443/dcp-driver-dispatch/rest";
    private static final String URL_PP_STAG = "";
    private static final String URL_TNC_STAG = "";

    // Server URL Production
    private static final String URL_PROD = "https://203.0.113.10:443/dcp-driver-dispatch/rest";
    private static final String URL_PP_PROD = "";
    private static final String URL_TNC_PROD = "";

    /**
     * Inserted into the base URL as "/v" + API_VER, so "1" gives a "/v1/" path segment.
     */
    private static final String API_VER = "1";

    /**
     * Fixed once when the class is loaded. The system property "api.base.url" wins when it is set
     * (runs and tests set it to point the app at the local dispatch stand-in); otherwise the URL
     * is built from IS_PRODUCTION as it is at that moment, and with the default false this is the
     * staging URL followed by "/v1/". Setting IS_PRODUCTION later changes what getGCMSenderID,
     * getURLTNC and getURLPP return, but never this value. IS_PRODUCTION must stay declared above
     * this line so that it is initialized first.
     */
    public static final String API_BASE_URL = System.getProperty("api.base.url", getURL() + "/v" + API_VER + "/");
    public static final String API_METHOD_LOGIN = "login";
    public static final String API_METHOD_FORGOT_PASSWORD = "forgotPassword";
    public static final String API_METHOD_GET_CURRENT_USER_STATE = "getCurrentUserState";
    public static final String API_METHOD_GET_ADVANCE_USER_STATE = "getAdvanceUserState";
    public static final String API_METHOD_TOGGLE_STATUS = "toggleStatus";
    public static final String API_METHOD_UPDATE_PROFILE = "updateProfile";
    public static final String API_METHOD_REQUEST_OTP = "requestOTP";
    public static final String API_METHOD_CHECK_OTP = "checkOTP";
    public static final String API_METHOD_UPDATE_PASSWORD = "updatePassword";
    public static final String API_METHOD_LOGOUT = "logout";
    public static final String API_METHOD_UPDATE_LOCATION = "location";
    public static final String API_METHOD_GET_JOB_HISTORY = "getJobHistory";
    public static final String API_METHOD_UPDATE_NOTIFICATION_TOKEN = "updateNotificationToken";
    public static final String API_METHOD_GET_SETTING = "getSetting";
    public static final String API_METHOD_UPLOAD_TRIP = "uploadTrip";
    public static final String API_METHOD_GET_MSG = "getMsg";
    public static final String API_METHOD_GET_MSGS = "getMsgs";
    public static final String API_METHOD_GET_BOOKING = "getBooking";
    public static final String API_METHOD_ACCEPT_JOB = "accept";
    public static final String API_METHOD_DRIVER_REJECT = "driverReject";
    public static final String API_METHOD_ARRIVED_AT_PICKUP_LOCATION = "arrive";
    public static final String API_METHOD_START_TRIP = "startTrip";
    public static final String API_METHOD_END_TRIP = "endTrip";
    public static final String API_METHOD_SYSTEM_REJECT = "systemReject";
    public static final String API_METHOD_NO_SHOW = "noShow";
    public static final String API_METHOD_TIMEOUT_REJECT = "timeoutReject";
    public static final String API_METHOD_JOB_CONFIRMED = "jobConfirmed";
    public static final String API_METHOD_RECEIVE_MSG = "receiveMsg";
    public static final String API_METHOD_SEND_MSG = "sendMsg";
    public static final String API_METHOD_DELETE_MSG = "deleteMsg";
    public static final String API_METHOD_READ_MSG = "readMsg";
    public static final String API_METHOD_JOB_CANCELLED = "jobCancelled";
    public static final String API_METHOD_CALL_PAX = "callPax";
    public static final String API_METHOD_SMS_PAX = "smsPax";
    public static final String API_METHOD_SELECT_VEHICLE = "selectVehicle";
    public static final String API_METHOD_VALIDATE_EXISTING_DRIVERS = "validateExistingDrivers";
    public static final String API_METHOD_LOGOUT_OTHER_DRIVERS = "logoutOutOtherDrivers";
    public static final String API_METHOD_CHECK_JOB_STATUS = "checkJobStatus";
    public static final String API_METHOD_GET_JOB_LISTING = "getJobListing";
    public static final String API_METHOD_GET_OUTBOX_MSGS = "getOutboxMsgs";

    public static boolean isShowActionLogout = false;   // Be True if want to show action logout Old as "Action Rest"
    public static boolean isShowActionRest = false;  // Be False if not used in the project

    /**
     * Picks the sender ID by IS_PRODUCTION at call time, so it follows the flag even after the
     * class is loaded.
     */
    public static String getGCMSenderID()
    {
        if(IS_PRODUCTION)
        {
            return SENDER_ID_PROD;
        }
        else
        {
            return SENDER_ID_STAG;
        }
    }

    /**
     * Private because its only use in this class is building API_BASE_URL during static
     * initialization.
     */
    private static String getURL()
    {
        if(IS_PRODUCTION)
        {
            return URL_PROD;
        }
        else
        {
            return URL_STAG;
        }
    }

    public static String getURLTNC()
    {
        if(IS_PRODUCTION)
        {
            return URL_TNC_PROD;
        }
        else
        {
            return URL_TNC_STAG;
        }
    }

    public static String getURLPP()
    {
        if(IS_PRODUCTION)
        {
            return URL_PP_PROD;
        }
        else
        {
            return URL_PP_STAG;
        }
    }
    /*************************************************************************************/
    // Provide a iterator for all componentes usage
    private static int sideNavId = 0;
    /**
     * Every ID below is taken from this counter with a pre-increment, so the first one,
     * ID_API_POST_LOGIN, is 101 and each later field is one more than the field above it. Java
     * runs static initializers in source order, so this declaration must stay above the first
     * ++utilityId. Inserting, removing or reordering any field renumbers every field after it.
     * Because the numbers come from position alone, they are unique across the API, screen,
     * action, popup, error and button groups. They should not be stored or sent anywhere that must
     * survive a change to this list.
     */
    private static int utilityId = 100;

    // API USAGE
    public static final int ID_API_POST_LOGIN = ++utilityId;
    public static final int ID_API_POST_FORGET_PASSWORD = ++utilityId;
    public static final int ID_API_REGISTER_DEVICE = ++utilityId;
    public static final int ID_API_POST_GET_SETTING = ++utilityId;
    public static final int ID_API_POST_UPDATE_NOTIFICATION_TOKEN = ++utilityId;
    public static final int ID_API_POST_UPDATE_LOCATION = ++utilityId;
    public static final int ID_API_POST_UPDATE_PROFILE = ++utilityId;
    public static final int ID_API_POST_REQUEST_OTP = ++utilityId;
    public static final int ID_API_POST_CHECK_OTP = ++utilityId;
    public static final int ID_API_POST_LOGOUT = ++utilityId;
    public static final int ID_API_POST_LOGOUT_EXITAPP = ++utilityId;
    public static final int ID_API_POST_UPDATE_PASSWORD = ++utilityId;
    public static final int ID_API_POST_SELECT_VEHICLE = ++utilityId;
    public static final int ID_API_POST_VALIDATE_EXISTING_DRIVERS = ++utilityId;
    public static final int ID_API_POST_VALIDATE_EXISTING_DRIVERS_MENU = ++utilityId;
    public static final int ID_API_POST_LOGOUT_OTHER_DRIVERS = ++utilityId;
    public static final int ID_API_POST_LOGOUT_OTHER_DRIVERS_MENU = ++utilityId;
    public static final int ID_API_POST_TOGGLE_STATUS = ++utilityId;
    public static final int ID_API_POST_GET_CURRENT_USER_STATE = ++utilityId;
    public static final int ID_API_POST_GET_ADVANCE_USER_STATE = ++utilityId;
    public static final int ID_API_POST_GET_JOB_HISTORY = ++utilityId;
    public static final int ID_API_POST_GET_JOB_LISTING = ++utilityId;
    public static final int ID_API_POST_GET_MSGS = ++utilityId;
    public static final int ID_API_POST_GET_MSG = ++utilityId;
    public static final int ID_API_POST_GET_OUTBOX_MSGS = ++utilityId;
    public static final int ID_API_POST_READ_MSG = ++utilityId;
    public static final int ID_API_POST_CALL_PAX = ++utilityId;
    public static final int ID_API_POST_SMS_PAX = ++utilityId;
    public static final int ID_API_POST_CHECK_JOB_STATUS = ++utilityId;
    public static final int ID_API_GET_ETA = ++utilityId;
    public static final int ID_API_POST_ACCEPT_JOB = ++utilityId;
    public static final int ID_API_POST_DRIVER_REJECT = ++utilityId;
    public static final int ID_API_POST_JOB_CONFIRMED = ++utilityId;
    public static final int ID_API_POST_NO_SHOW = ++utilityId;
    public static final int ID_API_POST_START_TRIP = ++utilityId;
    public static final int ID_API_POST_END_TRIP = ++utilityId;
    public static final int ID_API_POST_ARRIVED_AT_PICKUP_LOCATION = ++utilityId;
    public static final int ID_API_POST_TIMEOUT_REJECT = ++utilityId;
    public static final int ID_API_POST_UPLOAD_TRIP = ++utilityId;
    public static final int ID_API_POST_SYSTEM_REJECT = ++utilityId;
    public static final int ID_API_POST_JOB_CANCELLED = ++utilityId;
    public static final int ID_API_POST_GET_BOOKING = ++utilityId;

    // Chat API Method
    public static final int ID_API_POST_DELETE_MSG = ++utilityId;
    public static final int ID_API_POST_SEND_MSG = ++utilityId;
    public static final int ID_API_POST_RECEIVE_MSG = ++utilityId;

    // Screen Counter
    public static final int SCREEN_MAIN = ++utilityId;
    /**
     * Screen IDs continue the same counter, so none of them equals an API ID.
     */
    public static final int SCREEN_TRIP_STARTED_PICKUP = ++utilityId;
    public static final int SCREEN_TRIP_STARTED_DEST = ++utilityId;

    public static final int ACTION_TOGGLE_STATUS = ++utilityId;
    public static final int ACTION_SELECT_VEHICLE = ++utilityId;
    public static final int ACTION_JOB_CONFIRMED = ++utilityId;
    public static final int ACTION_ARRIVE_PICKUP_LOCATION = ++utilityId;
    public static final int ACTION_START_TRIP = ++utilityId;
    public static final int ACTION_END_TRIP = ++utilityId;
    public static final int ACTION_NO_SHOW = ++utilityId;
    public static final int ACTION_LOGOUT = ++utilityId;
    public static final int ACTION_ACCEPT_JOB = ++utilityId;
    public static final int ACTION_DRIVER_REJECT = ++utilityId;
    public static final int ACTION_TIMEOUT_REJECT = ++utilityId;
    public static final int ACTION_JOB_CANCEL_BY_USER = ++utilityId;
    public static final int ACTION_CALL_PAX = ++utilityId;
    public static final int ACTION_SMS_PAX = ++utilityId;
    public static final int ACTION_FINISH_ACTIVITY = ++utilityId;

    // Provide a Primary Key for every dialogue pops
    public static final int POPUP_SESSION_INVALID = ++utilityId;
    /**
     * Popup IDs continue the same counter, so no popup ID equals an API, screen or action ID.
     */
    public static final int POPUP_FORCE_LOGOUT = ++utilityId;
    public static final int POPUP_API_CALL_SUCCEED = ++utilityId;
    public static final int POPUP_API_CALL_FAILED = ++utilityId;
    public static final int POPUP_SWITCH_ON_GPS = ++utilityId;
    public static final int POPUP_APP_FORCE_UPDATE = ++utilityId;
    public static final int POPUP_APP_OPTIONAL_UPDATE = ++utilityId;
    public static final int POPUP_EXISTING_DRIVERS = ++utilityId;
    public static final int POPUP_EXISTING_DRIVERS_MENU = ++utilityId;
    public static final int POPUP_INVALID_TOKEN = ++utilityId;
    public static final int POPUP_API_CALL_VERIFY_OTP = ++utilityId;
    public static final int POPUP_ENTER_CAR_FARE = ++utilityId;
    public static final int POPUP_ENTER_TOTAL_FARE = ++utilityId;
    public static final int POPUP_ACTION_CHANGE_PASSWORD = ++utilityId;
    public static final int POPUP_API_CHECK_OTP_FAILED = ++utilityId;
    public static final int POPUP_API_SELECT_VEHICLE_SUCCEED = ++utilityId;
    public static final int POPUP_JOB_CANCELLED = ++utilityId;
    public static final int POPUP_AJ_JOB_CONFIRMED = ++utilityId;
    public static final int POPUP_ACTION_CALL_TO_TOP_UP = ++utilityId;
    public static final int POPUP_ADVANCE_JOB = ++utilityId;
    public static final int POPUP_MESSAGE = ++utilityId;
    public static final int POPUP_SEND_MESSAGE = ++utilityId;
    public static final int POPUP_API_NO_SHOW_CALL_SUCCEED = ++utilityId;
    public static final int POPUP_API_CHECK_JOB_STATUS_FAILED = ++utilityId;
    public static final int POPUP_METER_FARE_OUT_OF_RANGE = ++utilityId;
    public static final int POPUP_METER_FARE_OUT_OF_RANGE_WARNING = ++utilityId;
    public static final int POPUP_TOTAL_FARE_OUT_OF_RANGE = ++utilityId;
    public static final int POPUP_TOTAL_FARE_OUT_OF_RANGE_WARNING = ++utilityId;
    public static final int POPUP_LOGOUT_CONFIRMATION = ++utilityId;
    public static final int POPUP_ERP_CHARGES_OUT_OF_RANGE = ++utilityId;
    public static final int POPUP_EXTRA_STOPS_OUT_OF_RANGE = ++utilityId;

    public static final int ERROR_CONNECTION = ++utilityId;

    // Provide a iterator for all the dialog's buttons
    public static final int DIALOG_BUTTON_LEFT = ++utilityId;
    /**
     * Button IDs also come from the shared counter, so none equals a popup ID.
     */
    public static final int DIALOG_BUTTON_RIGHT = ++utilityId;
    public static final int DIALOG_BUTTON_RETRY = ++utilityId;
    public static final int DIALOG_BUTTON_OK = ++utilityId;
    public static final int DIALOG_BUTTON_END_TRIP = ++utilityId;
    public static final int DIALOG_BUTTON_MSG_OK = ++utilityId;
    public static final int DIALOG_BUTTON_MSG_CLOSE = ++utilityId;
    public static final int DIALOG_BUTTON_MSG_SEND = ++utilityId;
    public static final int DIALOG_BUTTON_MSG_DELETE = ++utilityId;

    /**
     * Mutable process-wide state starting at 0 and shared by every caller; nothing in this class
     * guards it with a lock.
     */
    public static int AJ_DIALOG_OPEN = 0;
    public static int AJ_DIALOG_FORCE_CLOSE = 0;


}
