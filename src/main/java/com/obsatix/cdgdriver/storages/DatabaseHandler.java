/*
 * Stores local SQLite state, mostly keyed by a driver id: the latest and previous GPS fix, a
 * session id, received notifications, vehicles, current and advance bookings, bookings queued for
 * upload, and a log of timed calls. SQLiteOpenHelper runs onCreate on first open and onUpgrade
 * when DATABASE_VERSION is raised. Most tables follow one pattern: an add method runs a COUNT(*)
 * exists check, then calls the matching update or inserts a full row. Getters copy cursor columns
 * onto Booking, CustomNotification, Vehicle or Location objects. Most methods catch failures, log
 * them only in debug mode, and return 0, null, empty or default values instead.
 */
package com.obsatix.cdgdriver.storages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.models.CustomNotification;
import com.obsatix.cdgdriver.models.Vehicle;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every method gets the database through getWritableDatabase, which SQLiteOpenHelper opens once
 * and then returns from its cache, so one helper instance shares one connection across all tables.
 * No method here closes the database itself; only cursors are closed, in finally blocks.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 12;

	// Database Name
	private static final String DB_NAME = "CDG-Driver";

	// Log tag
	private static final String TAG_DB = "CDGDriver-DB";

	// Table Names
	private static final String TABLE_MY_LAST_LOCATION = "tbl_my_last_loc";
	/**
	 * Table names are spliced straight into the SQL text of the create, drop, select and delete
	 * statements, so they must stay plain identifiers with no spaces or quotes.
	 */
	private static final String TABLE_MY_SESSION_ID = "tbl_my_session_id";
	private static final String TABLE_NOTIFICATION = "tbl_notification";
	private static final String TABLE_VEHICLES = "tbl_vehicles";
	private static final String TABLE_CURRENT_BOOKING = "tbl_current_booking";
	/**
	 * Holds advance bookings. Its booking_listing column splits the rows into two groups, and each
	 * group has its own getters and its own delete-all method.
	 */
	private static final String TABLE_ADVANCE_BOOKING = "tbl_advance_booking";
	/**
	 * Keeps booking rows per driver and job number, with trip start and end data. Rows stay until
	 * they are deleted by job, by an end_time cutoff, or all at once.
	 */
	private static final String TABLE_BOOKING_TO_BE_UPLOAD = "tbl_booking_to_be_upload";
	/**
	 * Timed call log that getActivityLog reads back as text. Unlike the other tables it has no
	 * driver id column, so its reads and deletes cover every row.
	 */
	private static final String TABLE_ACTIVITY_LOG = "tbl_activity_log";

	// Common column names
	private static final String KEY_MY_SESSION_DRIVER_ID = "driver_id";

	// tbl_my_last_loc - column names
	private static final String KEY_MY_LAST_LOCATION_DRIVER_ID = "driver_id";
	/**
	 * The first five location columns hold the newest fix, written by updateMyLastLocation. The
	 * previous_ columns below are written only by updateMyPreviousLastLocation. The exception is
	 * the first insert, which fills both sets from the same Location.
	 */
	private static final String KEY_MY_LAST_LOCATION_LAT = "lat";
	private static final String KEY_MY_LAST_LOCATION_LON = "lon";
	private static final String KEY_MY_LAST_LOCATION_SPEED = "speed";
	private static final String KEY_MY_LAST_LOCATION_DIRECTION = "direction";
	private static final String KEY_MY_LAST_LOCATION_GPS_ACCURACY = "gps_accuracy";
	private static final String KEY_MY_PREVIOUS_LAST_LOCATION_LAT = "previous_lat";
	private static final String KEY_MY_PREVIOUS_LAST_LOCATION_LON = "previous_lon";
	private static final String KEY_MY_PREVIOUS_LAST_LOCATION_SPEED = "previous_speed";
	private static final String KEY_MY_PREVIOUS_LAST_LOCATION_DIRECTION = "previous_direction";
	private static final String KEY_MY_PREVIOUS_LAST_LOCATION_GPS_ACCURACY = "previous_gps_accuracy";

	// tbl_my_session_id - column names
	private static final String KEY_MY_SESSION_ID = "session_id";

	// tbl_notification - column names
	private static final String KEY_NOTIFICATION_ID = "id";
	/**
	 * Notification rows repeat most booking columns because a notification stores a flattened copy
	 * of the Booking it carries. It does not reference tbl_current_booking.
	 */
	private static final String KEY_NOTIFICATION_DRIVER_ID = "driver_id";
	private static final String KEY_NOTIFICATION_JOB_NO = "job_no";
	private static final String KEY_NOTIFICATION_PAYMENT_MODE = "payment_mode";
	private static final String KEY_NOTIFICATION_CAR_FARE = "car_fare";

	/**
	 * Filled from CustomNotification.getType() into an INTEGER column and read back with getInt,
	 * so only integer values round-trip unchanged.
	 */
	private static final String KEY_NOTIFICATION_TYPE = "type";
	private static final String KEY_NOTIFICATION_MESSAGE = "message";
	private static final String KEY_NOTIFICATION_SOUND = "sound";
	private static final String KEY_NOTIFICATION_TIMESTAMP = "timestamp";

	private static final String KEY_NOTIFICATION_JOB_STATUS = "job_status";

	private static final String KEY_NOTIFICATION_PICKUP_LOCATION = "pickup_location";
	private static final String KEY_NOTIFICATION_PICKUP_LAT = "pickup_lat";
	private static final String KEY_NOTIFICATION_PICKUP_LON = "pickup_lon";
	private static final String KEY_NOTIFICATION_PICKUP_POINT = "pickup_point";

	private static final String KEY_NOTIFICATION_DEST = "dest";
	private static final String KEY_NOTIFICATION_DEST_LAT = "dest_lat";
	private static final String KEY_NOTIFICATION_DEST_LON = "dest_lon";

	private static final String KEY_NOTIFICATION_DRIVER_NOTES = "driver_notes";
	private static final String KEY_NOTIFICATION_PAX_NAME = "pax_name";
	private static final String KEY_NOTIFICATION_PAX_CONTACT = "pax_contact";

	private static final String KEY_NOTIFICATION_BOOKING_TIME = "booking_time";
	private static final String KEY_NOTIFICATION_BOOKING_RECEIVED_TIME = "booking_received_time";
	private static final String KEY_NOTIFICATION_CONFIRMATION_TIME = "confirmation_time";
	private static final String KEY_NOTIFICATION_BOOKING_FEE = "booking_fee";

	private static final String KEY_NOTIFICATION_ESTIMATED_FARE = "estimated_fare";
	private static final String KEY_NOTIFICATION_TAXI_FARE = "taxi_fare";
	private static final String KEY_NOTIFICATION_ETA = "eta";

	private static final String KEY_NOTIFICATION_VEHICLE_ID = "vehicle_id";
	private static final String KEY_NOTIFICATION_VEHICLE_TYPE = "vehicle_type";
	private static final String KEY_NOTIFICATION_COMPANY_NAME = "company_name";

	private static final String KEY_NOTIFICATION_PROMO_CODE = "promo_code";
	private static final String KEY_NOTIFICATION_PROMO_AMOUNT = "promo_amount";

	// tbl_vehicles - column names
	private static final String KEY_VEHICLE_ID = "id";
	/**
	 * The create statement makes id alone the primary key, yet every read, update and delete here
	 * also filters by driver_id. Suppose a vehicle id is already stored under another driver.
	 * isVehicleExists then reports false, the insert breaks the key, and addVehicle catches the
	 * SQLException and returns 0.
	 */
	private static final String KEY_VEHICLE_DRIVER_ID = "driver_id";

	private static final String KEY_VEHICLE_TYPE = "type";
	private static final String KEY_VEHICLE_COMPANY = "company";
	/**
	 * Stored as 1 or 0. Getters treat only 1 as selected, and getSelectedVehicleByDriverId filters
	 * on = 1.
	 */
	private static final String KEY_VEHICLE_IS_SELECTED = "is_selected";

	// tbl_current_booking - column names
	private static final String KEY_CURRENT_BOOKING_JOB_NO = "job_no";
	/**
	 * job_no is this table's primary key, so a job number can be stored only once whatever the
	 * driver. The helper methods still match on driver_id and job_no together.
	 */
	private static final String KEY_CURRENT_BOOKING_DRIVER_ID = "driver_id";

	private static final String KEY_CURRENT_BOOKING_STATUS = "status";

	private static final String KEY_CURRENT_BOOKING_PICKUP_LOCATION = "pickup_location";
	private static final String KEY_CURRENT_BOOKING_PICKUP_LAT = "pickup_lat";
	private static final String KEY_CURRENT_BOOKING_PICKUP_LON = "pickup_lon";
	private static final String KEY_CURRENT_BOOKING_PICKUP_POINT = "pickup_point";

	private static final String KEY_CURRENT_BOOKING_DEST = "dest";
	private static final String KEY_CURRENT_BOOKING_DEST_LAT = "dest_lat";
	private static final String KEY_CURRENT_BOOKING_DEST_LON = "dest_lon";

	private static final String KEY_CURRENT_BOOKING_DRIVER_NOTES = "driver_notes";
	private static final String KEY_CURRENT_BOOKING_PAX_NAME = "pax_name";
	private static final String KEY_CURRENT_BOOKING_PAX_CONTACT = "pax_contact";

	private static final String KEY_CURRENT_BOOKING_BOOKING_TIME = "booking_time";
	private static final String KEY_CURRENT_BOOKING_BOOKING_RECEIVED_TIME = "booking_received_time";
	private static final String KEY_CURRENT_BOOKING_CONFIRMATION_TIME = "confirmation_time";
	private static final String KEY_CURRENT_BOOKING_BOOKING_FEE = "booking_fee";

	private static final String KEY_CURRENT_BOOKING_ESTIMATED_FARE = "estimated_fare";
	private static final String KEY_CURRENT_BOOKING_TAXI_FARE = "taxi_fare";
	private static final String KEY_CURRENT_BOOKING_ETA = "eta";

	private static final String KEY_CURRENT_BOOKING_VEHICLE_ID = "vehicle_id";
	private static final String KEY_CURRENT_BOOKING_VEHICLE_TYPE = "vehicle_type";
	private static final String KEY_CURRENT_BOOKING_COMPANY_NAME = "company_name";

	private static final String KEY_CURRENT_BOOKING_PROMO_CODE = "promo_code";
	private static final String KEY_CURRENT_BOOKING_PROMO_AMOUNT = "promo_amount";
	private static final String KEY_CURRENT_BOOKING_PAYMENT_MODE = "payment_mode";
	private static final String KEY_CURRENT_BOOKING_CAR_FARE = "car_fare";

	private static final String KEY_CURRENT_BOOKING_ERP = "erp";
	private static final String KEY_CURRENT_BOOKING_EXTRA_STOP = "extra_stop";
	private static final String KEY_CURRENT_BOOKING_EXTRA_STOP_AMOUNT = "extra_stop_amount";
	private static final String KEY_CURRENT_BOOKING_METERED_FARE = "metered_fare";

	private static final String KEY_CURRENT_BOOKING_START_LAT = "start_lat";
	private static final String KEY_CURRENT_BOOKING_START_LON = "start_lon";
	private static final String KEY_CURRENT_BOOKING_END_LAT = "end_lat";
	private static final String KEY_CURRENT_BOOKING_END_LON = "end_lon";
	private static final String KEY_CURRENT_BOOKING_START_TIME = "start_time";
	private static final String KEY_CURRENT_BOOKING_END_TIME = "end_time";
	private static final String KEY_CURRENT_BOOKING_DISTANCE_TRAVELLED_IN_METER = "distance_travelled_in_meter";
	/**
	 * Written only by updateCurrentBookingBidStatus; addCurrentBooking never puts it. A freshly
	 * inserted row therefore holds NULL here, which getInt reads as 0 and the getter turns into
	 * false.
	 */
	private static final String KEY_CURRENT_BOOKING_IS_BIDDED = "is_bidded";

	private static final String KEY_CURRENT_BOOKING_PICKUP_TIME = "pickup_time";
	private static final String KEY_CURRENT_BOOKING_DISTANCE_PICKUP = "distance_pickup";

	/**
	 * The add methods store this as 1 or 0, and the getters map 1 back to true.
	 */
	private static final String KEY_CURRENT_BOOKING_DRIVER_START_METER = "driver_start_meter";

	/**
	 * booking_tips gets the boolean from isBookingTips(), and getters compare it with 1 to rebuild
	 * the flag. booking_tips_val holds a separate REAL value.
	 */
	private static final String KEY_CURRENT_BOOKING_BOOKING_TIPS = "booking_tips";
	private static final String KEY_CURRENT_BOOKING_BOOKING_TIPS_VAL = "booking_tips_val";
    private static final String KEY_CURRENT_BOOKING_BURN_FUEL_AMOUNT = "burn_fuel_amount";

	// tbl_advance_booking - column names
	private static final String KEY_ADVANCE_BOOKING_JOB_NO = "job_no";
	/**
	 * Advance booking columns match tbl_current_booking one for one, plus booking_listing and
	 * booking_ttspeak at the end.
	 */
	private static final String KEY_ADVANCE_BOOKING_DRIVER_ID = "driver_id";
	
	private static final String KEY_ADVANCE_BOOKING_STATUS = "status";

	private static final String KEY_ADVANCE_BOOKING_PICKUP_LOCATION = "pickup_location";
	private static final String KEY_ADVANCE_BOOKING_PICKUP_LAT = "pickup_lat";
	private static final String KEY_ADVANCE_BOOKING_PICKUP_LON = "pickup_lon";
	private static final String KEY_ADVANCE_BOOKING_PICKUP_POINT = "pickup_point";

	private static final String KEY_ADVANCE_BOOKING_DEST = "dest";
	private static final String KEY_ADVANCE_BOOKING_DEST_LAT = "dest_lat";
	private static final String KEY_ADVANCE_BOOKING_DEST_LON = "dest_lon";

	private static final String KEY_ADVANCE_BOOKING_DRIVER_NOTES = "driver_notes";
	private static final String KEY_ADVANCE_BOOKING_PAX_NAME = "pax_name";
	private static final String KEY_ADVANCE_BOOKING_PAX_CONTACT = "pax_contact";

	private static final String KEY_ADVANCE_BOOKING_BOOKING_TIME = "booking_time";
	private static final String KEY_ADVANCE_BOOKING_BOOKING_RECEIVED_TIME = "booking_received_time";
	private static final String KEY_ADVANCE_BOOKING_CONFIRMATION_TIME = "confirmation_time";
	private static final String KEY_ADVANCE_BOOKING_BOOKING_FEE = "booking_fee";

	private static final String KEY_ADVANCE_BOOKING_ESTIMATED_FARE = "estimated_fare";
	private static final String KEY_ADVANCE_BOOKING_TAXI_FARE = "taxi_fare";
	private static final String KEY_ADVANCE_BOOKING_ETA = "eta";

	private static final String KEY_ADVANCE_BOOKING_VEHICLE_ID = "vehicle_id";
	private static final String KEY_ADVANCE_BOOKING_VEHICLE_TYPE = "vehicle_type";
	private static final String KEY_ADVANCE_BOOKING_COMPANY_NAME = "company_name";

	private static final String KEY_ADVANCE_BOOKING_PROMO_CODE = "promo_code";
	private static final String KEY_ADVANCE_BOOKING_PROMO_AMOUNT = "promo_amount";
	private static final String KEY_ADVANCE_BOOKING_PAYMENT_MODE = "payment_mode";
	private static final String KEY_ADVANCE_BOOKING_CAR_FARE = "car_fare";

	private static final String KEY_ADVANCE_BOOKING_ERP = "erp";
	private static final String KEY_ADVANCE_BOOKING_EXTRA_STOP = "extra_stop";
	private static final String KEY_ADVANCE_BOOKING_EXTRA_STOP_AMOUNT = "extra_stop_amount";
	private static final String KEY_ADVANCE_BOOKING_METERED_FARE = "metered_fare";

	private static final String KEY_ADVANCE_BOOKING_START_LAT = "start_lat";
	private static final String KEY_ADVANCE_BOOKING_START_LON = "start_lon";
	private static final String KEY_ADVANCE_BOOKING_END_LAT = "end_lat";
	private static final String KEY_ADVANCE_BOOKING_END_LON = "end_lon";
	private static final String KEY_ADVANCE_BOOKING_START_TIME = "start_time";
	private static final String KEY_ADVANCE_BOOKING_END_TIME = "end_time";
	private static final String KEY_ADVANCE_BOOKING_DISTANCE_TRAVELLED_IN_METER = "distance_travelled_in_meter";
	private static final String KEY_ADVANCE_BOOKING_IS_BIDDED = "is_bidded";

	private static final String KEY_ADVANCE_BOOKING_PICKUP_TIME = "pickup_time";
	private static final String KEY_ADVANCE_BOOKING_DISTANCE_PICKUP = "distance_pickup";

	private static final String KEY_ADVANCE_BOOKING_DRIVER_START_METER = "driver_start_meter";

	private static final String KEY_ADVANCE_BOOKING_BOOKING_TIPS = "booking_tips";
	private static final String KEY_ADVANCE_BOOKING_BOOKING_TIPS_VAL = "booking_tips_val";

	/**
	 * Written as 1 or 0 from Booking.isListing(). Rows with 1 are read by the Progress getters and
	 * cleared by deleteAllProgressAdvanceBooking. Rows with any other non-null value are read by
	 * the plain advance getters, and rows with 0 are cleared by deleteAllAdvanceBooking.
	 */
	private static final String KEY_ADVANCE_BOOKING_LISTING = "booking_listing";
	/**
	 * Text from Booking.getTtsSpeak(), set only on insert. updateAdvanceBooking does not put it,
	 * and of the two advance getters only getAdvanceBookingByDriverId reads it back.
	 */
	private static final String KEY_ADVANCE_BOOKING_TTS_SPEAK = "booking_ttspeak";
    private static final String KEY_ADVANCE_BOOKING_BURN_FUEL_AMOUNT = "burn_fuel_amount";

	// tbl_booking_to_be_upload - column names
	private static final String KEY_BOOKING_TO_BE_UPLOAD_JOB_NO = "job_no";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_DRIVER_ID = "driver_id";

	private static final String KEY_BOOKING_TO_BE_UPLOAD_STATUS = "status";

	private static final String KEY_BOOKING_TO_BE_UPLOAD_PICKUP_LOCATION = "pickup_location";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_PICKUP_LAT = "pickup_lat";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_PICKUP_LON = "pickup_lon";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_PICKUP_POINT = "pickup_point";

	private static final String KEY_BOOKING_TO_BE_UPLOAD_DEST = "dest";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_DEST_LAT = "dest_lat";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_DEST_LON = "dest_lon";

	private static final String KEY_BOOKING_TO_BE_UPLOAD_DRIVER_NOTES = "driver_notes";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_PAX_NAME = "pax_name";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_PAX_CONTACT = "pax_contact";

	private static final String KEY_BOOKING_TO_BE_UPLOAD_BOOKING_TIME = "booking_time";
	/**
	 * This table has no booking_received_time column, so that Booking field is neither stored nor
	 * restored for queued bookings.
	 */
	private static final String KEY_BOOKING_TO_BE_UPLOAD_CONFIRMATION_TIME = "confirmation_time";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_BOOKING_FEE = "booking_fee";

	private static final String KEY_BOOKING_TO_BE_UPLOAD_ESTIMATED_FARE = "estimated_fare";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_TAXI_FARE = "taxi_fare";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_ETA = "eta";

	private static final String KEY_BOOKING_TO_BE_UPLOAD_VEHICLE_ID = "vehicle_id";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_VEHICLE_TYPE = "vehicle_type";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_COMPANY_NAME = "company_name";

	private static final String KEY_BOOKING_TO_BE_UPLOAD_PROMO_CODE = "promo_code";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_PROMO_AMOUNT = "promo_amount";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_PAYMENT_MODE = "payment_mode";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_CAR_FARE = "car_fare";

	private static final String KEY_BOOKING_TO_BE_UPLOAD_ERP = "erp";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_EXTRA_STOP = "extra_stop";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_EXTRA_STOP_AMOUNT = "extra_stop_amount";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_METERED_FARE = "metered_fare";

	private static final String KEY_BOOKING_TO_BE_UPLOAD_START_LAT = "start_lat";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_START_LON = "start_lon";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_END_LAT = "end_lat";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_END_LON = "end_lon";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_START_TIME = "start_time";
	/**
	 * deleteExpiredBookingToBeUpload compares this TEXT value with its argument as strings. The
	 * stored format must therefore sort in time order as plain text.
	 */
	private static final String KEY_BOOKING_TO_BE_UPLOAD_END_TIME = "end_time";
	private static final String KEY_BOOKING_TO_BE_UPLOAD_DISTANCE_TRAVELLED_IN_METER = "distance_travelled_in_meter";

	// tbl_activity_log - column names
	private static final String KEY_ACTIVITY_LOG_ID = "id";
	private static final String KEY_ACTIVITY_LOG_DESCRIPTION = "description";
	/**
	 * Both timestamps are TEXT built by Utils.getTimeStampString with one pattern. getActivityLog
	 * and deleteActivityLogs filter on timestamp_start by string comparison against a cutoff
	 * formatted with that same pattern.
	 */
	private static final String KEY_ACTIVITY_LOG_TIMESTAMP_START = "timestamp_start";
	private static final String KEY_ACTIVITY_LOG_TIMESTAMP_END = "timestamp_end";

	// tbl_my_last_loc - Table Create Statements
	// Create tbl_my_last_loc table
	private String CREATE_MY_LAST_LOCATION_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_MY_LAST_LOCATION + "(" + KEY_MY_LAST_LOCATION_DRIVER_ID
			+ " TEXT PRIMARY KEY NOT NULL," + KEY_MY_LAST_LOCATION_LAT
			+ " REAL," + KEY_MY_LAST_LOCATION_LON + " REAL,"
			+ KEY_MY_LAST_LOCATION_SPEED + " REAL,"
			+ KEY_MY_LAST_LOCATION_DIRECTION + " REAL,"
			+ KEY_MY_LAST_LOCATION_GPS_ACCURACY + " REAL,"
			
			+ KEY_MY_PREVIOUS_LAST_LOCATION_LAT + " REAL,"
			+ KEY_MY_PREVIOUS_LAST_LOCATION_LON + " REAL,"
			+ KEY_MY_PREVIOUS_LAST_LOCATION_SPEED + " REAL,"
			+ KEY_MY_PREVIOUS_LAST_LOCATION_DIRECTION + " REAL,"
			+ KEY_MY_PREVIOUS_LAST_LOCATION_GPS_ACCURACY + " REAL)";

	// tbl_my_session_id - Table Create Statements
	// Create tbl_my_session_id table
	private String CREATE_MY_SESSION_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_MY_SESSION_ID + "(" + KEY_MY_SESSION_DRIVER_ID
			+ " TEXT PRIMARY KEY NOT NULL," + KEY_MY_SESSION_ID + " TEXT)";

	// tbl_notification - Table Create Statements
	private String CREATE_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NOTIFICATION + "(" + KEY_NOTIFICATION_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ KEY_NOTIFICATION_DRIVER_ID + " TEXT," + KEY_NOTIFICATION_JOB_NO
			+ " TEXT," + KEY_NOTIFICATION_TYPE + " INTEGER,"
			+ KEY_NOTIFICATION_MESSAGE + " TEXT," + KEY_NOTIFICATION_SOUND
			+ " TEXT," + KEY_NOTIFICATION_TIMESTAMP + " TEXT,"

			+ KEY_NOTIFICATION_JOB_STATUS + " INTEGER,"

			+ KEY_NOTIFICATION_PICKUP_LOCATION + " TEXT,"
			+ KEY_NOTIFICATION_PICKUP_LAT + " REAL,"
			+ KEY_NOTIFICATION_PICKUP_LON + " REAL,"
			+ KEY_NOTIFICATION_PICKUP_POINT + " TEXT,"

			+ KEY_NOTIFICATION_DEST + " TEXT," + KEY_NOTIFICATION_DEST_LAT
			+ " REAL," + KEY_NOTIFICATION_DEST_LON + " REAL,"

			+ KEY_NOTIFICATION_DRIVER_NOTES + " TEXT,"
			+ KEY_NOTIFICATION_PAX_NAME + " TEXT,"
			+ KEY_NOTIFICATION_PAX_CONTACT + " TEXT,"

			+ KEY_NOTIFICATION_BOOKING_TIME + " TEXT,"
			+ KEY_NOTIFICATION_BOOKING_RECEIVED_TIME + " TEXT,"
			+ KEY_NOTIFICATION_CONFIRMATION_TIME + " TEXT,"
			+ KEY_NOTIFICATION_BOOKING_FEE + " REAL,"

			+ KEY_NOTIFICATION_ESTIMATED_FARE + " REAL,"
			+ KEY_NOTIFICATION_TAXI_FARE + " REAL," + KEY_NOTIFICATION_ETA
			+ " INTEGER,"

			+ KEY_NOTIFICATION_VEHICLE_ID + " TEXT,"
			+ KEY_NOTIFICATION_VEHICLE_TYPE + " TEXT,"
			+ KEY_NOTIFICATION_COMPANY_NAME + " TEXT,"

			+ KEY_NOTIFICATION_PROMO_CODE + " TEXT,"
			+ KEY_NOTIFICATION_PROMO_AMOUNT + " REAL,"
			+ KEY_NOTIFICATION_PAYMENT_MODE + " TEXT,"
			+ KEY_NOTIFICATION_CAR_FARE + " REAL)";

	// tbl_vehicles - Table Create Statements
	// Create tbl_vehicles table
	private String CREATE_VEHICLE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_VEHICLES + "(" + KEY_VEHICLE_ID
			+ " TEXT PRIMARY KEY NOT NULL," + KEY_VEHICLE_DRIVER_ID
			+ " TEXT NOT NULL," + KEY_VEHICLE_TYPE + " TEXT,"
			+ KEY_VEHICLE_COMPANY + " TEXT," + KEY_VEHICLE_IS_SELECTED
			+ " INTEGER)";

	// tbl_current_booking - Table Create Statements
	// Create tbl_current_booking table
	private String CREATE_CURRENT_BOOKING_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_CURRENT_BOOKING + "(" + KEY_CURRENT_BOOKING_JOB_NO
			+ " TEXT PRIMARY KEY NOT NULL,"
			+ KEY_CURRENT_BOOKING_DRIVER_ID + " TEXT NOT NULL,"
			+ KEY_CURRENT_BOOKING_STATUS + " INTEGER,"

			+ KEY_CURRENT_BOOKING_PICKUP_LOCATION + " TEXT,"
			+ KEY_CURRENT_BOOKING_PICKUP_LAT + " REAL,"
			+ KEY_CURRENT_BOOKING_PICKUP_LON + " REAL,"
			+ KEY_CURRENT_BOOKING_PICKUP_POINT + " TEXT,"

			+ KEY_CURRENT_BOOKING_DEST + " TEXT," + KEY_CURRENT_BOOKING_DEST_LAT
			+ " REAL," + KEY_CURRENT_BOOKING_DEST_LON + " REAL,"

			+ KEY_CURRENT_BOOKING_DRIVER_NOTES + " TEXT,"
			+ KEY_CURRENT_BOOKING_PAX_NAME + " TEXT,"
			+ KEY_CURRENT_BOOKING_PAX_CONTACT + " TEXT,"

			+ KEY_CURRENT_BOOKING_BOOKING_TIME + " TEXT,"
			+ KEY_CURRENT_BOOKING_BOOKING_RECEIVED_TIME + " TEXT,"
			+ KEY_CURRENT_BOOKING_CONFIRMATION_TIME + " TEXT,"
			+ KEY_CURRENT_BOOKING_BOOKING_FEE + " REAL,"

			+ KEY_CURRENT_BOOKING_ESTIMATED_FARE + " REAL,"
			+ KEY_CURRENT_BOOKING_TAXI_FARE + " REAL," + KEY_CURRENT_BOOKING_ETA
			+ " INTEGER,"

			+ KEY_CURRENT_BOOKING_VEHICLE_ID + " TEXT,"
			+ KEY_CURRENT_BOOKING_VEHICLE_TYPE + " TEXT,"
			+ KEY_CURRENT_BOOKING_COMPANY_NAME + " TEXT,"

			+ KEY_CURRENT_BOOKING_PROMO_CODE + " TEXT,"
			+ KEY_CURRENT_BOOKING_PROMO_AMOUNT + " REAL,"
			+ KEY_CURRENT_BOOKING_PAYMENT_MODE + " TEXT,"
			+ KEY_CURRENT_BOOKING_CAR_FARE + " REAL,"

			+ KEY_CURRENT_BOOKING_ERP + " REAL,"
			+ KEY_CURRENT_BOOKING_EXTRA_STOP + " INTEGER,"
			+ KEY_CURRENT_BOOKING_EXTRA_STOP_AMOUNT + " REAL,"
			+ KEY_CURRENT_BOOKING_METERED_FARE + " REAL,"

			+ KEY_CURRENT_BOOKING_START_LAT + " REAL,"
			+ KEY_CURRENT_BOOKING_START_LON + " REAL,"
			+ KEY_CURRENT_BOOKING_END_LAT + " REAL,"
			+ KEY_CURRENT_BOOKING_END_LON + " REAL,"
			+ KEY_CURRENT_BOOKING_START_TIME + " TEXT,"
			+ KEY_CURRENT_BOOKING_END_TIME + " TEXT,"
			+ KEY_CURRENT_BOOKING_DISTANCE_TRAVELLED_IN_METER + " REAL,"
			+ KEY_CURRENT_BOOKING_IS_BIDDED + " INTEGER,"

			+ KEY_CURRENT_BOOKING_PICKUP_TIME + " TEXT,"
			+ KEY_CURRENT_BOOKING_DISTANCE_PICKUP + " REAL,"
			+ KEY_CURRENT_BOOKING_DRIVER_START_METER + " INTEGER,"

			+ KEY_CURRENT_BOOKING_BOOKING_TIPS + " INTEGER,"
			+ KEY_CURRENT_BOOKING_BOOKING_TIPS_VAL + " REAL,"
            + KEY_CURRENT_BOOKING_BURN_FUEL_AMOUNT + " REAL)";

	// tbl_advance_booking - Table Create Statements
	// Create tbl_advance_booking table
	private String CREATE_ADVANCE_BOOKING_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_ADVANCE_BOOKING + "(" + KEY_ADVANCE_BOOKING_JOB_NO
			+ " TEXT PRIMARY KEY NOT NULL,"
			+ KEY_ADVANCE_BOOKING_DRIVER_ID + " TEXT NOT NULL,"
			+ KEY_ADVANCE_BOOKING_STATUS + " INTEGER,"

			+ KEY_ADVANCE_BOOKING_PICKUP_LOCATION + " TEXT,"
			+ KEY_ADVANCE_BOOKING_PICKUP_LAT + " REAL,"
			+ KEY_ADVANCE_BOOKING_PICKUP_LON + " REAL,"
			+ KEY_ADVANCE_BOOKING_PICKUP_POINT + " TEXT,"

			+ KEY_ADVANCE_BOOKING_DEST + " TEXT,"
			+ KEY_ADVANCE_BOOKING_DEST_LAT + " REAL,"
			+ KEY_ADVANCE_BOOKING_DEST_LON + " REAL,"

			+ KEY_ADVANCE_BOOKING_DRIVER_NOTES + " TEXT,"
			+ KEY_ADVANCE_BOOKING_PAX_NAME + " TEXT,"
			+ KEY_ADVANCE_BOOKING_PAX_CONTACT + " TEXT,"

			+ KEY_ADVANCE_BOOKING_BOOKING_TIME + " TEXT,"
			+ KEY_ADVANCE_BOOKING_BOOKING_RECEIVED_TIME + " TEXT,"
			+ KEY_ADVANCE_BOOKING_CONFIRMATION_TIME + " TEXT,"
			+ KEY_ADVANCE_BOOKING_BOOKING_FEE + " REAL,"

			+ KEY_ADVANCE_BOOKING_ESTIMATED_FARE + " REAL,"
			+ KEY_ADVANCE_BOOKING_TAXI_FARE + " REAL,"
			+ KEY_ADVANCE_BOOKING_ETA + " INTEGER,"

			+ KEY_ADVANCE_BOOKING_VEHICLE_ID + " TEXT,"
			+ KEY_ADVANCE_BOOKING_VEHICLE_TYPE + " TEXT,"
			+ KEY_ADVANCE_BOOKING_COMPANY_NAME + " TEXT,"

			+ KEY_ADVANCE_BOOKING_PROMO_CODE + " TEXT,"
			+ KEY_ADVANCE_BOOKING_PROMO_AMOUNT + " REAL,"
			+ KEY_ADVANCE_BOOKING_PAYMENT_MODE + " TEXT,"
			+ KEY_ADVANCE_BOOKING_CAR_FARE + " REAL,"

			+ KEY_ADVANCE_BOOKING_ERP + " REAL,"
			+ KEY_ADVANCE_BOOKING_EXTRA_STOP + " INTEGER,"
			+ KEY_ADVANCE_BOOKING_EXTRA_STOP_AMOUNT + " REAL,"
			+ KEY_ADVANCE_BOOKING_METERED_FARE + " REAL,"

			+ KEY_ADVANCE_BOOKING_START_LAT + " REAL,"
			+ KEY_ADVANCE_BOOKING_START_LON + " REAL,"
			+ KEY_ADVANCE_BOOKING_END_LAT + " REAL,"
			+ KEY_ADVANCE_BOOKING_END_LON + " REAL,"
			+ KEY_ADVANCE_BOOKING_START_TIME + " TEXT,"
			+ KEY_ADVANCE_BOOKING_END_TIME + " TEXT,"
			+ KEY_ADVANCE_BOOKING_DISTANCE_TRAVELLED_IN_METER + " REAL,"
			+ KEY_ADVANCE_BOOKING_IS_BIDDED + " INTEGER,"

			+ KEY_ADVANCE_BOOKING_PICKUP_TIME + " TEXT,"
			+ KEY_ADVANCE_BOOKING_DISTANCE_PICKUP + " REAL,"
			+ KEY_ADVANCE_BOOKING_DRIVER_START_METER + " INTEGER,"

			+ KEY_ADVANCE_BOOKING_BOOKING_TIPS + " INTEGER,"
			+ KEY_ADVANCE_BOOKING_BOOKING_TIPS_VAL + " REAL,"
			+ KEY_ADVANCE_BOOKING_LISTING + " INTEGER,"
			+ KEY_ADVANCE_BOOKING_TTS_SPEAK + " TEXT,"
            + KEY_ADVANCE_BOOKING_BURN_FUEL_AMOUNT + " REAL)";

	// tbl_booking_to_be_upload - Table Create Statements
	// Create tbl_booking_to_be_upload table
	private String CREATE_BOOKING_TO_BE_UPLOAD_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_BOOKING_TO_BE_UPLOAD
			+ "("
			+ KEY_BOOKING_TO_BE_UPLOAD_JOB_NO
			+ " TEXT PRIMARY KEY NOT NULL,"
			+ KEY_BOOKING_TO_BE_UPLOAD_DRIVER_ID
			+ " TEXT NOT NULL,"
			+ KEY_BOOKING_TO_BE_UPLOAD_STATUS
			+ " INTEGER,"

			+ KEY_BOOKING_TO_BE_UPLOAD_PICKUP_LOCATION
			+ " TEXT,"
			+ KEY_BOOKING_TO_BE_UPLOAD_PICKUP_LAT
			+ " REAL,"
			+ KEY_BOOKING_TO_BE_UPLOAD_PICKUP_LON
			+ " REAL,"
			+ KEY_BOOKING_TO_BE_UPLOAD_PICKUP_POINT
			+ " TEXT,"

			+ KEY_BOOKING_TO_BE_UPLOAD_DEST
			+ " TEXT,"
			+ KEY_BOOKING_TO_BE_UPLOAD_DEST_LAT
			+ " REAL,"
			+ KEY_BOOKING_TO_BE_UPLOAD_DEST_LON
			+ " REAL,"

			+ KEY_BOOKING_TO_BE_UPLOAD_DRIVER_NOTES
			+ " TEXT,"
			+ KEY_BOOKING_TO_BE_UPLOAD_PAX_NAME
			+ " TEXT,"
			+ KEY_BOOKING_TO_BE_UPLOAD_PAX_CONTACT
			+ " TEXT,"

			+ KEY_BOOKING_TO_BE_UPLOAD_BOOKING_TIME
			+ " TEXT,"
			+ KEY_BOOKING_TO_BE_UPLOAD_CONFIRMATION_TIME
			+ " TEXT,"
			+ KEY_BOOKING_TO_BE_UPLOAD_BOOKING_FEE
			+ " REAL,"

			+ KEY_BOOKING_TO_BE_UPLOAD_ESTIMATED_FARE
			+ " REAL,"
			+ KEY_BOOKING_TO_BE_UPLOAD_TAXI_FARE
			+ " REAL,"
			+ KEY_BOOKING_TO_BE_UPLOAD_ETA
			+ " INTEGER,"

			+ KEY_BOOKING_TO_BE_UPLOAD_VEHICLE_ID
			+ " TEXT,"
			+ KEY_BOOKING_TO_BE_UPLOAD_VEHICLE_TYPE
			+ " TEXT,"
			+ KEY_BOOKING_TO_BE_UPLOAD_COMPANY_NAME
			+ " TEXT,"

			+ KEY_BOOKING_TO_BE_UPLOAD_PROMO_CODE
			+ " TEXT,"
			+ KEY_BOOKING_TO_BE_UPLOAD_PROMO_AMOUNT
			+ " REAL,"
			+ KEY_BOOKING_TO_BE_UPLOAD_PAYMENT_MODE
			+ " TEXT,"
			+ KEY_BOOKING_TO_BE_UPLOAD_CAR_FARE
			+ " REAL,"

			+ KEY_BOOKING_TO_BE_UPLOAD_ERP
			+ " REAL,"
			+ KEY_BOOKING_TO_BE_UPLOAD_EXTRA_STOP
			+ " INTEGER,"
			+ KEY_BOOKING_TO_BE_UPLOAD_EXTRA_STOP_AMOUNT
			+ " REAL,"
			+ KEY_BOOKING_TO_BE_UPLOAD_METERED_FARE
			+ " REAL,"

			+ KEY_BOOKING_TO_BE_UPLOAD_START_LAT
			+ " REAL,"
			+ KEY_BOOKING_TO_BE_UPLOAD_START_LON
			+ " REAL,"
			+ KEY_BOOKING_TO_BE_UPLOAD_END_LAT
			+ " REAL,"
			+ KEY_BOOKING_TO_BE_UPLOAD_END_LON
			+ " REAL,"
			+ KEY_BOOKING_TO_BE_UPLOAD_START_TIME
			+ " TEXT,"
			+ KEY_BOOKING_TO_BE_UPLOAD_END_TIME
			+ " TEXT,"
			+ KEY_BOOKING_TO_BE_UPLOAD_DISTANCE_TRAVELLED_IN_METER + " REAL)";

	// tbl_activity_log - Table Create Statements
	// Create tbl_activity_log table
	private String CREATE_ACTIVITY_LOG_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_ACTIVITY_LOG + "(" + KEY_ACTIVITY_LOG_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ KEY_ACTIVITY_LOG_DESCRIPTION + " TEXT NOT NULL,"
			+ KEY_ACTIVITY_LOG_TIMESTAMP_START + " TEXT NOT NULL,"
			+ KEY_ACTIVITY_LOG_TIMESTAMP_END + " TEXT)";
	
	/**
	 * Context handed to SQLiteOpenHelper and reused to construct appPrefs.
	 */
	private Context context;
	private AppPreferences appPrefs;

	/**
	 * Creating the helper does not open the database file. SQLiteOpenHelper opens it, and runs
	 * onCreate or onUpgrade, on the first getWritableDatabase call made by any method below.
	 */
	public DatabaseHandler(Context context) {
		// A null cursor factory makes SQLiteOpenHelper use its default Cursor implementation.
		super(context, DB_NAME, null, DATABASE_VERSION);

		this.context = context;
		this.appPrefs = new AppPreferences(this.context);
	}

	/**
	 * Runs once per new database file, inside the transaction SQLiteOpenHelper opens for it, so a
	 * failing statement leaves no half-created schema. onUpgrade also calls it after its drops.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The order of these statements does not matter, because no table declares a foreign key
		// to another.
		db.execSQL(CREATE_MY_LAST_LOCATION_TABLE);
		db.execSQL(CREATE_MY_SESSION_TABLE);
		db.execSQL(CREATE_NOTIFICATION_TABLE);
		db.execSQL(CREATE_VEHICLE_TABLE);
		db.execSQL(CREATE_CURRENT_BOOKING_TABLE);
		db.execSQL(CREATE_ADVANCE_BOOKING_TABLE);
		db.execSQL(CREATE_BOOKING_TO_BE_UPLOAD_TABLE);
		db.execSQL(CREATE_ACTIVITY_LOG_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if exist
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_LAST_LOCATION);
		// Each drop uses IF EXISTS, so a table missing from an older file does not abort the
		// upgrade. Rows in the dropped tables are not copied anywhere and are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_SESSION_ID);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VEHICLES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CURRENT_BOOKING);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKING_TO_BE_UPLOAD);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIVITY_LOG);

		// Create tables again
		onCreate(db);
	}

	/*
	 * ############################ ACCESS TABLE - tbl_my_last_loc
	 * #############################
	 */
	/**
	 * CRUD functions for tbl_my_last_loc
	 */
	// begin - CRUD tbl_my_last_loc

	public long addMyLastLocation(String driverId, Location loc) {
		// Upsert by driver id. The exists check chooses between updateMyLastLocation, which
		// rewrites only the current fix and leaves the previous_ columns as they were, and a fresh
		// insert of both sets. The return is the new row id only on insert; on the update path, or
		// when anything throws, it stays 0.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;

		try{
			// Counts rows on driver_id, which is this table's primary key, so the answer covers
			// the one row a driver can have.
			boolean isExists = this.isMyLastLocationExists(driverId);
			
			// if the Driver Id already exists then update else insert a new row
			if(isExists) {
				this.updateMyLastLocation(driverId, loc);
			} else {
				ContentValues values = new ContentValues();
				values.put(KEY_MY_LAST_LOCATION_DRIVER_ID, driverId);
				// Latitude and longitude are doubles stored as REAL. Speed, bearing and accuracy
				// are floats widened to REAL and narrowed back by getFloat on read.
				values.put(KEY_MY_LAST_LOCATION_LAT, loc.getLatitude());
				values.put(KEY_MY_LAST_LOCATION_LON, loc.getLongitude());
				values.put(KEY_MY_LAST_LOCATION_SPEED, loc.getSpeed());
				values.put(KEY_MY_LAST_LOCATION_DIRECTION, loc.getBearing());
				values.put(KEY_MY_LAST_LOCATION_GPS_ACCURACY, loc.getAccuracy());
				
				// On the first insert the previous fix is seeded with the same Location.
				// getMyPreviousLastLocationByDriverId therefore returns the current fix until
				// updateMyPreviousLastLocation writes a different one.
				values.put(KEY_MY_PREVIOUS_LAST_LOCATION_LAT, loc.getLatitude());
				values.put(KEY_MY_PREVIOUS_LAST_LOCATION_LON, loc.getLongitude());
				values.put(KEY_MY_PREVIOUS_LAST_LOCATION_SPEED, loc.getSpeed());
				values.put(KEY_MY_PREVIOUS_LAST_LOCATION_DIRECTION, loc.getBearing());
				values.put(KEY_MY_PREVIOUS_LAST_LOCATION_GPS_ACCURACY, loc.getAccuracy());
				
				// Inserting Row
				rowId = db.insertOrThrow(TABLE_MY_LAST_LOCATION, null, values);
				
				if(Constants.DEBUG_MODE) {
					Log.d(TAG_DB, TABLE_MY_LAST_LOCATION + "-data rowId: " + rowId);
				}
			}
		} catch (SQLException e) {
			// With Constants.DEBUG_MODE false, nothing is logged, not even the caught exceptions,
			// so a failed write shows only as the 0 return.
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}
		
		return rowId;
	}

	/**
	 * Check Driver Id is exists
	 * 
	 * @param driverId
	 *            - The Driver Id
	 */
	public boolean isMyLastLocationExists(String driverId) {
		// Runs SELECT COUNT(*) with the driver id bound as a parameter. An aggregate without GROUP
		// BY always yields one row, so moveToFirst succeeds and getInt(0) is 0 or 1 here. The
		// rawQuery call sits outside the try, so an error while running it reaches the caller
		// rather than producing false.
		SQLiteDatabase db = getWritableDatabase();
		boolean isExists = false;

		// Select Query
		String selectQuery = "SELECT COUNT(*) FROM " + TABLE_MY_LAST_LOCATION
				+ " WHERE " + KEY_MY_LAST_LOCATION_DRIVER_ID + " = ?";

		// String.valueOf turns a null driverId into the text "null", so a null id is looked up as
		// that word instead of failing the bind.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId) });

		try {
			if (cursor.moveToFirst()) {				
				if (cursor.getInt(0) > 0) {
					// Driver Id is already exists
					isExists = true;
				} else {
					// Driver Id is not exists
					isExists = false;
				}
			}
		} catch (NumberFormatException e) {
			if (e != null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "NumberFormatException: " + e.toString());
			}
		} catch (Exception e) {
			if (e != null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExists;
	}
	
	/**
	 * Update tbl_my_last_loc
	 * 
	 * @param driverId
	 *            - The Driver Id for query condition
	 * @param loc
	 *            - The Location to be updated.
	 */
	public long updateMyLastLocation(String driverId, Location loc) {
		// Writes only the five current-fix columns of the row matching driver_id. db.update
		// returns the number of rows changed, so rowId ends as 1 when the driver row exists and 0
		// when it does not. No row is created here.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;
		
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_MY_LAST_LOCATION_LAT, loc.getLatitude());
			values.put(KEY_MY_LAST_LOCATION_LON, loc.getLongitude());
			values.put(KEY_MY_LAST_LOCATION_SPEED, loc.getSpeed());
			values.put(KEY_MY_LAST_LOCATION_DIRECTION, loc.getBearing());
			values.put(KEY_MY_LAST_LOCATION_GPS_ACCURACY, loc.getAccuracy());

			// updating row
			rowId = db.update(TABLE_MY_LAST_LOCATION, values,
					KEY_MY_LAST_LOCATION_DRIVER_ID + " = ?",
					new String[] { driverId });
			
			if(Constants.DEBUG_MODE) {
				Log.d(TAG_DB, TABLE_MY_LAST_LOCATION + "-data rowId: " + rowId);
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}
		
		return rowId;
	}
	
	/**
	 * Update tbl_my_last_loc
	 * 
	 * @param driverId
	 *            - The Driver Id for query condition
	 * @param loc
	 *            - The Previous Last Location to be updated.
	 */
	public long updateMyPreviousLastLocation(String driverId, Location loc) {
		// Writes the given Location into the previous_ columns only; the current columns stay
		// unchanged. The method does not copy the current fix across itself, so whatever Location
		// the caller passes becomes the previous fix. Returns the matched row count, 0 when the
		// driver has no row.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;
		
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_MY_PREVIOUS_LAST_LOCATION_LAT, loc.getLatitude());
			values.put(KEY_MY_PREVIOUS_LAST_LOCATION_LON, loc.getLongitude());
			values.put(KEY_MY_PREVIOUS_LAST_LOCATION_SPEED, loc.getSpeed());
			values.put(KEY_MY_PREVIOUS_LAST_LOCATION_DIRECTION, loc.getBearing());
			values.put(KEY_MY_PREVIOUS_LAST_LOCATION_GPS_ACCURACY, loc.getAccuracy());

			// updating row
			rowId = db.update(TABLE_MY_LAST_LOCATION, values,
					KEY_MY_LAST_LOCATION_DRIVER_ID + " = ?",
					new String[] { driverId });
			
			if(Constants.DEBUG_MODE) {
				Log.d(TAG_DB, TABLE_MY_LAST_LOCATION + "-data rowId: " + rowId);
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}
		
		return rowId;
	}

	/**
	 * Getting MyLastLocation by DriverId
	 */
	public Location getMyLastLocationByDriverId(String driverId) {
		// Always returns a Location object, never null. When the driver has no row, the new
		// Location comes back with none of its fields set from the table. A missing row therefore
		// cannot be told apart from a stored fix by null checks.
		SQLiteDatabase db = getWritableDatabase();
		Location loc = new Location("");

		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_MY_LAST_LOCATION
				+ " WHERE " + KEY_MY_LAST_LOCATION_DRIVER_ID + " = ?";

		// In debug mode, cursor.getCount() runs the query to the end before the rows are read,
		// only to feed this log line.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId) });
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getMyLastLocationByDriverId cursor.getCount(): " + cursor.getCount());
		}

		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				// Columns are looked up by name. getColumnIndex gives -1 for an unknown name, and
				// reading index -1 throws; the catch below turns that into a log line and a partly
				// filled Location.
				loc.setLatitude(cursor.getDouble(cursor.getColumnIndex(KEY_MY_LAST_LOCATION_LAT)));
				loc.setLongitude(cursor.getDouble(cursor.getColumnIndex(KEY_MY_LAST_LOCATION_LON)));
				loc.setSpeed(cursor.getFloat(cursor.getColumnIndex(KEY_MY_LAST_LOCATION_SPEED)));
				loc.setBearing(cursor.getFloat(cursor.getColumnIndex(KEY_MY_LAST_LOCATION_DIRECTION)));
				loc.setAccuracy(cursor.getFloat(cursor.getColumnIndex(KEY_MY_LAST_LOCATION_GPS_ACCURACY)));
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return location
		return loc;
	}
	
	/**
	 * Getting MyPreviousLastLocation by DriverId
	 */
	public Location getMyPreviousLastLocationByDriverId(String driverId) {
		// Same query as getMyLastLocationByDriverId, but it reads the previous_ columns of the
		// driver's single row instead of the current ones.
		SQLiteDatabase db = getWritableDatabase();
		Location loc = new Location("");

		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_MY_LAST_LOCATION
				+ " WHERE " + KEY_MY_LAST_LOCATION_DRIVER_ID + " = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId) });
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getMyLastLocationByDriverId cursor.getCount(): " + cursor.getCount());
		}

		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				loc.setLatitude(cursor.getDouble(cursor.getColumnIndex(KEY_MY_PREVIOUS_LAST_LOCATION_LAT)));
				loc.setLongitude(cursor.getDouble(cursor.getColumnIndex(KEY_MY_PREVIOUS_LAST_LOCATION_LON)));
				loc.setSpeed(cursor.getFloat(cursor.getColumnIndex(KEY_MY_PREVIOUS_LAST_LOCATION_SPEED)));
				loc.setBearing(cursor.getFloat(cursor.getColumnIndex(KEY_MY_PREVIOUS_LAST_LOCATION_DIRECTION)));
				loc.setAccuracy(cursor.getFloat(cursor.getColumnIndex(KEY_MY_PREVIOUS_LAST_LOCATION_GPS_ACCURACY)));
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return location
		return loc;
	}

	/**
	 * Delete data MyLastLocation by DriverId
	 */
	public void deleteMyLastLocation(String driverId) {
		// Not wrapped in try/catch, so a database error here reaches the caller. Deleting a driver
		// that has no row removes 0 rows and logs nothing.
		SQLiteDatabase db = getWritableDatabase();

		// delete row
		int rowDeleted = db.delete(TABLE_MY_LAST_LOCATION,
				KEY_MY_LAST_LOCATION_DRIVER_ID + "=?",
				new String[] { driverId });

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_MY_LAST_LOCATION + "-data deleted: " + rowDeleted);
		}
	}

	/**
	 * Delete all data LastLocation
	 */
	public void deleteAllMyLastLocation() {
		// A null where clause deletes every row, for all drivers. The logged number is the count
		// removed.
		SQLiteDatabase db = getWritableDatabase();

		// delete all rows
		int rowDeleted = db.delete(TABLE_MY_LAST_LOCATION, null, null);

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_MY_LAST_LOCATION + "-data deleted: " + rowDeleted);
		}
	}
	// end - CRUD tbl_my_last_loc

	/*
	 * ############################ ACCESS TABLE - tbl_my_session_id
	 * #############################
	 */
	/**
	 * CRUD functions for tbl_my_session_id
	 */
	// begin - CRUD tbl_my_session_id

	public long addMySessionId(String driverId, long sessionId) {
		// Same upsert pattern as addMyLastLocation, on tbl_my_session_id. A new driver gets the
		// insert row id back; an existing driver gets 0 from here, even though updateMySessionId
		// changed the row.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;

		try{
			boolean isExists = this.isMySessionIdExists(driverId);
			
			// if the Driver Id already exists then update else insert a new row
			if(isExists) {
				this.updateMySessionId(driverId, sessionId);
			} else {
				ContentValues values = new ContentValues();
				values.put(KEY_MY_SESSION_DRIVER_ID, driverId);
				// The long is stored as decimal text in a TEXT column: 42 becomes "42".
				// getMySessionIdByDriverId parses it back with Long.parseLong.
				values.put(KEY_MY_SESSION_ID, String.valueOf(sessionId));
				
				// Inserting Row
				rowId = db.insertOrThrow(TABLE_MY_SESSION_ID, null, values);
				
				if(Constants.DEBUG_MODE) {
					Log.d(TAG_DB, TABLE_MY_SESSION_ID + "-data rowId: " + rowId);
				}
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}
		
		return rowId;
	}

	/**
	 * Check Driver Id is exists
	 * 
	 * @param driverId
	 *            - The Driver Id
	 */
	public boolean isMySessionIdExists(String driverId) {
		// COUNT(*) on the driver_id primary key; returns true once a session row exists for the
		// driver.
		SQLiteDatabase db = getWritableDatabase();
		boolean isExists = false;

		// Select Query
		String selectQuery = "SELECT COUNT(*) FROM " + TABLE_MY_SESSION_ID
				+ " WHERE " + KEY_MY_SESSION_DRIVER_ID + " = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId) });

		try {
			if (cursor.moveToFirst()) {				
				if (cursor.getInt(0) > 0) {
					// Driver Id is already exists
					isExists = true;
				} else {
					// Driver Id is not exists
					isExists = false;
				}
			}
		} catch (NumberFormatException e) {
			if (e != null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "NumberFormatException: "
						+ e.toString());
			}
		} catch (Exception e) {
			if (e != null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExists;
	}
	
	/**
	 * Update tbl_my_session_id
	 * 
	 * @param driverId
	 *            - The Driver Id for query condition
	 * @param sessionId
	 *            - The Session Id to be updated.
	 */
	public long updateMySessionId(String driverId, long sessionId) {
		// Overwrites session_id for the driver and never inserts. Returns 1 when a row matched and
		// 0 when none did.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;
		
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_MY_SESSION_ID, String.valueOf(sessionId));

			// updating row
			rowId = db.update(TABLE_MY_SESSION_ID, values,
					KEY_MY_SESSION_DRIVER_ID + " = ?",
					new String[] { driverId });
			
			if(Constants.DEBUG_MODE) {
				Log.d(TAG_DB, TABLE_MY_SESSION_ID + "-data rowId: " + rowId);
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}
		
		return rowId;
	}

	/**
	 * Getting MySessionId by DriverId
	 */
	public long getMySessionIdByDriverId(String driverId) {
		// sessionId starts at 0 and stays there when the driver has no row.
		SQLiteDatabase db = getWritableDatabase();
		long sessionId = 0;

		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_MY_SESSION_ID
				+ " WHERE " + KEY_MY_SESSION_DRIVER_ID + " = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId) });
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getMySessionIdByDriverId cursor.getCount(): " + cursor.getCount());
		}

		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				// Long.parseLong throws NumberFormatException on NULL or non-numeric text; the
				// catch below logs it and 0 is returned. Example: stored "42" returns 42L.
				sessionId = Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_MY_SESSION_ID)));
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return session id
		return sessionId;
	}

	/**
	 * Delete data MySessionId by DriverId
	 */
	public void deleteMySessionId(String driverId) {
		// Removes the driver's single session row. There is no try/catch, so database errors reach
		// the caller.
		SQLiteDatabase db = getWritableDatabase();

		// delete row
		int rowDeleted = db.delete(TABLE_MY_SESSION_ID,
				KEY_MY_SESSION_DRIVER_ID + "=?",
				new String[] { driverId });

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_MY_SESSION_ID + "-data deleted: " + rowDeleted);
		}
	}

	/**
	 * Delete all data MySessionId
	 */
	public void deleteAllMySessionId() {
		// Clears sessions for every driver, not just one.
		SQLiteDatabase db = getWritableDatabase();

		// delete all rows
		int rowDeleted = db.delete(TABLE_MY_SESSION_ID, null, null);

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_MY_SESSION_ID + "-data deleted: " + rowDeleted);
		}
	}
	// end - CRUD tbl_my_session_id

	/*
	 * ############################ ACCESS TABLE - tbl_notification
	 * #############################
	 */
	/**
	 * CRUD functions for tbl_notification
	 */
	// begin - CRUD tbl_notification
	
	public long addNotification(CustomNotification notification, String driverId) {
		// Upsert keyed by job number and driver id. A second notification for the same job
		// overwrites the stored fields instead of adding a row, so rows written only through this
		// method stay at one per job per driver. Returns the new AUTOINCREMENT id on insert, and 0
		// after an update or a failure.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;
		
		try{
			// notification.getBooking() must be non-null. A null booking throws
			// NullPointerException while the exists query is built; the generic catch here logs it
			// and the method returns 0.
			boolean isExists = this.isNotificationExists(notification, driverId);
			
			// if the notification already exists then update else insert a new row
			if(isExists) {
				this.updateNotification(notification, driverId);
			} else {
				ContentValues values = new ContentValues();
				values.put(KEY_NOTIFICATION_DRIVER_ID, driverId);
				// The id column is not put: SQLite assigns it. With AUTOINCREMENT, ids keep
				// growing and are not reused after deleteNotification.
				values.put(KEY_NOTIFICATION_JOB_NO, notification.getBooking().getJobNo());
				values.put(KEY_NOTIFICATION_TYPE, notification.getType());
				values.put(KEY_NOTIFICATION_MESSAGE, notification.getMessage());
				values.put(KEY_NOTIFICATION_SOUND, notification.getSound());
				values.put(KEY_NOTIFICATION_TIMESTAMP, notification.getTimestamp());
				values.put(KEY_NOTIFICATION_JOB_STATUS, notification.getBooking().getStatus());
				
				values.put(KEY_NOTIFICATION_PICKUP_LOCATION, notification.getBooking().getPickupLocation());
				values.put(KEY_NOTIFICATION_PICKUP_LAT, notification.getBooking().getPickupLat());
				values.put(KEY_NOTIFICATION_PICKUP_LON, notification.getBooking().getPickupLon());
				values.put(KEY_NOTIFICATION_PICKUP_POINT, notification.getBooking().getPickupPoint());
				
				values.put(KEY_NOTIFICATION_DEST, notification.getBooking().getDest());
				values.put(KEY_NOTIFICATION_DEST_LAT, notification.getBooking().getDestLat());
				values.put(KEY_NOTIFICATION_DEST_LON, notification.getBooking().getDestLon());
				
				values.put(KEY_NOTIFICATION_DRIVER_NOTES, notification.getBooking().getDriverNotes());
				values.put(KEY_NOTIFICATION_PAX_NAME, notification.getBooking().getPaxName());
				values.put(KEY_NOTIFICATION_PAX_CONTACT, notification.getBooking().getPaxContact());
				
				values.put(KEY_NOTIFICATION_BOOKING_TIME, notification.getBooking().getBookingTime());
				values.put(KEY_NOTIFICATION_BOOKING_RECEIVED_TIME, notification.getBooking().getBookingReceivedTime());
				values.put(KEY_NOTIFICATION_CONFIRMATION_TIME, notification.getBooking().getConfirmationTime());
				values.put(KEY_NOTIFICATION_BOOKING_FEE, notification.getBooking().getBookingFee());
				
				values.put(KEY_NOTIFICATION_ESTIMATED_FARE, notification.getBooking().getEstimatedFare());
				values.put(KEY_NOTIFICATION_TAXI_FARE, notification.getBooking().getTaxiFare());
				values.put(KEY_NOTIFICATION_ETA, notification.getBooking().getETA());
				
				values.put(KEY_NOTIFICATION_VEHICLE_ID, notification.getBooking().getVehicleId());
				values.put(KEY_NOTIFICATION_VEHICLE_TYPE, notification.getBooking().getVehicleType());
				values.put(KEY_NOTIFICATION_COMPANY_NAME, notification.getBooking().getCompanyName());
				
				values.put(KEY_NOTIFICATION_PROMO_CODE, notification.getBooking().getPromoCode());
				values.put(KEY_NOTIFICATION_PROMO_AMOUNT, notification.getBooking().getPromoAmount());
				values.put(KEY_NOTIFICATION_PAYMENT_MODE, notification.getBooking().getPaymentMode());
				values.put(KEY_NOTIFICATION_CAR_FARE, notification.getBooking().getCarFare());
				
				// Inserting Row
				rowId = db.insertOrThrow(TABLE_NOTIFICATION, null, values);
				
				if(Constants.DEBUG_MODE) {
					Log.d(TAG_DB, TABLE_NOTIFICATION + "-data rowId: " + rowId);
				}
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}
		
		return rowId;
	}
	
	/**
	 * Check Notification is exists by Job No. and Driver Id
	 * 
	 * @param notification
	 *            - The Notification holding the Job Number
	 * @param driverId
	 *            - The Driver Id
	 */
	public boolean isNotificationExists(CustomNotification notification, String driverId) {
		// Counts rows matching both job_no and driver_id; more than zero means the pair is already
		// stored. The job number comes from notification.getBooking(), so the notification must
		// carry a booking.
		SQLiteDatabase db = getWritableDatabase();
		boolean isExists = false;

		// Select Query
		String selectQuery = "SELECT COUNT(*) FROM " + TABLE_NOTIFICATION
				+ " WHERE " + KEY_NOTIFICATION_JOB_NO + " = ?"
				+ " AND " + KEY_NOTIFICATION_DRIVER_ID + " = ?";

		// The argument array is built before the try. A null notification or booking therefore
		// throws here, and the exception goes to the caller.
		Cursor cursor = db.rawQuery(selectQuery, new String[] {
				String.valueOf(notification.getBooking().getJobNo()), String.valueOf(driverId) });

		try {
			if (cursor.moveToFirst()) {				
				if (cursor.getInt(0) > 0) {
					// Job Number is already exists
					isExists = true;
				} else {
					// Job Number is not exists
					isExists = false;
				}
			}
		} catch (NumberFormatException e) {
			if (e != null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "NumberFormatException: " + e.toString());
			}
		} catch (Exception e) {
			if (e != null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExists;
	}
	
	/**
	 * Update tbl_notification
	 * 
	 * @param notification
	 *            - The CustomNotification to be updated.
	 */
	public long updateNotification(CustomNotification notification, String driverId) {
		// Rewrites every column except id, driver_id and job_no, which form the match condition.
		// Returns how many rows matched, so 0 means the job was not stored for this driver and
		// nothing was written.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;
		
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_NOTIFICATION_TYPE, notification.getType());
			values.put(KEY_NOTIFICATION_MESSAGE, notification.getMessage());
			values.put(KEY_NOTIFICATION_SOUND, notification.getSound());
			values.put(KEY_NOTIFICATION_TIMESTAMP, notification.getTimestamp());
			values.put(KEY_NOTIFICATION_JOB_STATUS, notification.getBooking().getStatus());
			
			values.put(KEY_NOTIFICATION_PICKUP_LOCATION, notification.getBooking().getPickupLocation());
			values.put(KEY_NOTIFICATION_PICKUP_LAT, notification.getBooking().getPickupLat());
			values.put(KEY_NOTIFICATION_PICKUP_LON, notification.getBooking().getPickupLon());
			values.put(KEY_NOTIFICATION_PICKUP_POINT, notification.getBooking().getPickupPoint());
			
			values.put(KEY_NOTIFICATION_DEST, notification.getBooking().getDest());
			values.put(KEY_NOTIFICATION_DEST_LAT, notification.getBooking().getDestLat());
			values.put(KEY_NOTIFICATION_DEST_LON, notification.getBooking().getDestLon());
			
			values.put(KEY_NOTIFICATION_DRIVER_NOTES, notification.getBooking().getDriverNotes());
			values.put(KEY_NOTIFICATION_PAX_NAME, notification.getBooking().getPaxName());
			values.put(KEY_NOTIFICATION_PAX_CONTACT, notification.getBooking().getPaxContact());
			
			values.put(KEY_NOTIFICATION_BOOKING_TIME, notification.getBooking().getBookingTime());
			values.put(KEY_NOTIFICATION_BOOKING_RECEIVED_TIME, notification.getBooking().getBookingReceivedTime());
			values.put(KEY_NOTIFICATION_CONFIRMATION_TIME, notification.getBooking().getConfirmationTime());
			values.put(KEY_NOTIFICATION_BOOKING_FEE, notification.getBooking().getBookingFee());
			
			values.put(KEY_NOTIFICATION_ESTIMATED_FARE, notification.getBooking().getEstimatedFare());
			values.put(KEY_NOTIFICATION_TAXI_FARE, notification.getBooking().getTaxiFare());
			values.put(KEY_NOTIFICATION_ETA, notification.getBooking().getETA());
			
			values.put(KEY_NOTIFICATION_VEHICLE_ID, notification.getBooking().getVehicleId());
			values.put(KEY_NOTIFICATION_VEHICLE_TYPE, notification.getBooking().getVehicleType());
			values.put(KEY_NOTIFICATION_COMPANY_NAME, notification.getBooking().getCompanyName());
			
			values.put(KEY_NOTIFICATION_PROMO_CODE, notification.getBooking().getPromoCode());
			values.put(KEY_NOTIFICATION_PROMO_AMOUNT, notification.getBooking().getPromoAmount());
			values.put(KEY_NOTIFICATION_PAYMENT_MODE, notification.getBooking().getPaymentMode());
			values.put(KEY_NOTIFICATION_CAR_FARE, notification.getBooking().getCarFare());
			
			// updating row
			rowId = db.update(TABLE_NOTIFICATION, values, KEY_NOTIFICATION_JOB_NO
					+ " = ? AND " + KEY_NOTIFICATION_DRIVER_ID + "=?",
					new String[] { String.valueOf(notification.getBooking().getJobNo()), driverId });
			
			if(Constants.DEBUG_MODE) {
				Log.d(TAG_DB, TABLE_NOTIFICATION + "-data rowId: " + rowId);
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}
		
		return rowId;
	}

	/**
	 * Getting all CustomNotification by DriverId
	 */
	public List<CustomNotification> getAllNotification(String driverId) {
		// Builds one CustomNotification, with a nested Booking, per row of the driver. With no
		// rows the empty list is returned, never null. There is no ORDER BY, so list order is
		// whatever order SQLite yields.
		SQLiteDatabase db = getWritableDatabase();
		List<CustomNotification> notificationList = new ArrayList<CustomNotification>();
		
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATION
				+ " WHERE " + KEY_NOTIFICATION_DRIVER_ID + " = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId) });
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getAllNotification cursor.getCount(): " + cursor.getCount());
		}

		// looping through all rows and adding to list
		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				// A do/while fits because moveToFirst already proved there is at least one row.
				// moveToNext returns false after the last row and ends the loop.
				do {
					CustomNotification notification = new CustomNotification();
					
					// add notification details from cursor to notification object
					notification.setId(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_ID)));
					notification.setType(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_TYPE)));
					notification.setMessage(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_MESSAGE)));
					notification.setSound(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_SOUND)));
					notification.setTimestamp(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_TIMESTAMP)));

					// Only the booking fields that tbl_notification stores are filled. Fields such
					// as ERP or trip start and end stay at whatever Booking's constructor sets.
					Booking booking = new Booking();
					booking.setJobNo(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_JOB_NO)));
					booking.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_JOB_STATUS)));
					
					booking.setPickupLocation(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PICKUP_LOCATION)));
					booking.setPickupLat(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_PICKUP_LAT)));
					booking.setPickupLon(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_PICKUP_LON)));
					booking.setPickupPoint(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PICKUP_POINT)));
					
					booking.setDest(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_DEST)));
					booking.setDestLat(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_DEST_LAT)));
					booking.setDestLon(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_DEST_LON)));
					
					booking.setDriverNotes(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_DRIVER_NOTES)));
				
					booking.setPaxName(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PAX_NAME)));
					booking.setPaxContact(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PAX_CONTACT)));
					
					booking.setBookingTime(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_BOOKING_TIME)));
					booking.setBookingReceivedTime(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_BOOKING_RECEIVED_TIME)));
					booking.setConfirmationTime(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_CONFIRMATION_TIME)));
					booking.setBookingFee(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_BOOKING_FEE)));
					
					booking.setEstimatedFare(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_ESTIMATED_FARE)));
					booking.setTaxiFare(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_TAXI_FARE)));
					booking.setETA(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_ETA)));
					
					booking.setVehicleId(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_VEHICLE_ID)));
					booking.setVehicleType(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_VEHICLE_TYPE)));
					booking.setCompanyName(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_COMPANY_NAME)));
					
					booking.setPromoCode(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PROMO_CODE)));
					booking.setPromoAmount(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_PROMO_AMOUNT)));
					booking.setPaymentMode(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PAYMENT_MODE)));
					booking.setCarFare(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_CAR_FARE)));
					
					// add booking details to notification object
					notification.setBooking(booking);
					
					// add notification object to list
					notificationList.add(notification);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return list
		return notificationList;
	}
	
	/**
	 * Getting CustomNotification by JobNo
	 */
	public CustomNotification getNotificationByJobNo(String jobNo, String driverId) {
		// Returns null when no row matches, unlike the list getter. If several rows share the job
		// and driver, only the first one the query returns is used.
		SQLiteDatabase db = getWritableDatabase();
		CustomNotification notification = null;
		
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATION
				+ " WHERE " + KEY_NOTIFICATION_JOB_NO + " = ?"
				+ " AND " + KEY_NOTIFICATION_DRIVER_ID + " = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(jobNo), String.valueOf(driverId) });
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getNotificationByJobNo cursor.getCount(): " + cursor.getCount());
		}

		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				// The object is created only after moveToFirst succeeds, which is what keeps null
				// as the no-match result.
				notification = new CustomNotification();
				
				// add notification details from cursor to notification object
				notification.setId(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_ID)));
				notification.setType(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_TYPE)));
				notification.setMessage(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_MESSAGE)));
				notification.setSound(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_SOUND)));
				notification.setTimestamp(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_TIMESTAMP)));

				Booking booking = new Booking();
				booking.setJobNo(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_JOB_NO)));
				booking.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_JOB_STATUS)));
				
				booking.setPickupLocation(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PICKUP_LOCATION)));
				booking.setPickupLat(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_PICKUP_LAT)));
				booking.setPickupLon(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_PICKUP_LON)));
				booking.setPickupPoint(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PICKUP_POINT)));
				
				booking.setDest(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_DEST)));
				booking.setDestLat(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_DEST_LAT)));
				booking.setDestLon(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_DEST_LON)));
				
				booking.setDriverNotes(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_DRIVER_NOTES)));
			
				booking.setPaxName(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PAX_NAME)));
				booking.setPaxContact(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PAX_CONTACT)));
				
				booking.setBookingTime(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_BOOKING_TIME)));
				booking.setBookingReceivedTime(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_BOOKING_RECEIVED_TIME)));
				booking.setConfirmationTime(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_CONFIRMATION_TIME)));
				booking.setBookingFee(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_BOOKING_FEE)));
				
				booking.setEstimatedFare(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_ESTIMATED_FARE)));
				booking.setTaxiFare(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_TAXI_FARE)));
				booking.setETA(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_ETA)));
				
				booking.setVehicleId(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_VEHICLE_ID)));
				booking.setVehicleType(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_VEHICLE_TYPE)));
				booking.setCompanyName(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_COMPANY_NAME)));
				
				booking.setPromoCode(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PROMO_CODE)));
				booking.setPromoAmount(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_PROMO_AMOUNT)));
				booking.setPaymentMode(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PAYMENT_MODE)));
				booking.setCarFare(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_CAR_FARE)));
				
				// add booking details to notification object
				notification.setBooking(booking);
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return notification
		return notification;
	}
	
	/**
	 * Getting CustomNotification by id
	 */
	public CustomNotification getNotificationById(long id) {
		// Looks up a notification by its AUTOINCREMENT id and returns null when it is missing. The
		// driver is not checked.
		SQLiteDatabase db = getWritableDatabase();
		CustomNotification notification = null;
		
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATION
				+ " WHERE " + KEY_NOTIFICATION_ID + " = " + id;

		// The id is concatenated into the SQL rather than bound, and no selection args are passed.
		// As a long, its text is only digits with an optional minus sign.
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getNotificationById cursor.getCount(): " + cursor.getCount());
		}

		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				notification = new CustomNotification();
				
				// add notification details from cursor to notification object
				notification.setId(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_ID)));
				notification.setType(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_TYPE)));
				notification.setMessage(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_MESSAGE)));
				notification.setSound(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_SOUND)));
				notification.setTimestamp(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_TIMESTAMP)));

				Booking booking = new Booking();
				booking.setJobNo(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_JOB_NO)));
				booking.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_JOB_STATUS)));
				
				booking.setPickupLocation(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PICKUP_LOCATION)));
				booking.setPickupLat(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_PICKUP_LAT)));
				booking.setPickupLon(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_PICKUP_LON)));
				booking.setPickupPoint(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PICKUP_POINT)));
				
				booking.setDest(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_DEST)));
				booking.setDestLat(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_DEST_LAT)));
				booking.setDestLon(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_DEST_LON)));
				
				booking.setDriverNotes(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_DRIVER_NOTES)));
			
				booking.setPaxName(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PAX_NAME)));
				booking.setPaxContact(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PAX_CONTACT)));
				
				booking.setBookingTime(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_BOOKING_TIME)));
				booking.setBookingReceivedTime(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_BOOKING_RECEIVED_TIME)));
				booking.setConfirmationTime(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_CONFIRMATION_TIME)));
				booking.setBookingFee(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_BOOKING_FEE)));
				
				booking.setEstimatedFare(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_ESTIMATED_FARE)));
				booking.setTaxiFare(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_TAXI_FARE)));
				booking.setETA(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_ETA)));
				
				booking.setVehicleId(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_VEHICLE_ID)));
				booking.setVehicleType(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_VEHICLE_TYPE)));
				booking.setCompanyName(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_COMPANY_NAME)));
				
				booking.setPromoCode(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PROMO_CODE)));
				booking.setPromoAmount(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_PROMO_AMOUNT)));
				booking.setPaymentMode(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_PAYMENT_MODE)));
				booking.setCarFare(cursor.getDouble(cursor.getColumnIndex(KEY_NOTIFICATION_CAR_FARE)));
				
				// add booking details to notification object
				notification.setBooking(booking);
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return notification
		return notification;
	}

	/**
	 * Delete data Notification by id
	 */
	public void deleteNotification(int id) {
		// Deletes by id alone, without checking which driver owns the row. There is no try/catch,
		// so errors propagate to the caller.
		SQLiteDatabase db = getWritableDatabase();

		// delete row
		int rowDeleted = db.delete(TABLE_NOTIFICATION,
				KEY_NOTIFICATION_ID + "=?",
				new String[] { String.valueOf(id) });

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_NOTIFICATION + "-data deleted: " + rowDeleted);
		}
	}
	
	/**
	 * Delete all data Notification
	 */
	public void deleteAllNotifications(String driverId) {
		// Removes only the given driver's notifications, unlike most other delete-all methods
		// here, which clear whole tables.
		SQLiteDatabase db = getWritableDatabase();

		// delete all rows
		int rowDeleted = db.delete(TABLE_NOTIFICATION, KEY_NOTIFICATION_DRIVER_ID + "=?", new String[] { driverId });

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_NOTIFICATION + "-data deleted: " + rowDeleted);
		}
	}
	// end - CRUD tbl_notification
	
	/*
	 * ############################ ACCESS TABLE - tbl_vehicles
	 * #############################
	 */
	/**
	 * CRUD functions for tbl_vehicles
	 */
	// begin - CRUD tbl_vehicles
	
	public long addVehicle(String driverId, Vehicle vehicle) {
		// Upsert by driver id and vehicle id. The insert writes all five columns; the update path
		// rewrites only type, company and the selection flag.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;
		
		try{
			boolean isExists = this.isVehicleExists(driverId, vehicle);
			
			// if the vehicle already exists then update else insert a new row
			if(isExists) {
				this.updateVehicle(driverId, vehicle);
			} else {
				ContentValues values = new ContentValues();
				values.put(KEY_VEHICLE_DRIVER_ID, driverId);
				values.put(KEY_VEHICLE_ID, vehicle.getId());
				values.put(KEY_VEHICLE_TYPE, vehicle.getType());
				values.put(KEY_VEHICLE_COMPANY, vehicle.getCompany());
				// The boolean selection is stored as 1 or 0. Marking one vehicle selected here
				// does not clear the flag on the driver's other vehicles.
				values.put(KEY_VEHICLE_IS_SELECTED, (vehicle.getIsSelected() ? 1 : 0));
		
				// Inserting Row
				rowId = db.insertOrThrow(TABLE_VEHICLES, null, values);
				
				if(Constants.DEBUG_MODE) {
					Log.d(TAG_DB, TABLE_VEHICLES + "-data rowId: " + rowId);
				}
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}
		
		return rowId;
	}
	
	/**
	 * Check Vehicle is exists by Driver Id and Vehicle Id
	 * 
	 * @param driverId
	 *            - The Driver Id
	 *            
	 * @param vehicle
	 *            - The Vehicle
	 */
	public boolean isVehicleExists(String driverId, Vehicle vehicle) {
		// Returns true only when the same vehicle id is stored for this driver. A row with that id
		// under another driver counts as absent, and the insert that follows then hits the id
		// primary key.
		SQLiteDatabase db = getWritableDatabase();
		boolean isExists = false;

		// Select Query
		String selectQuery = "SELECT COUNT(*) FROM " + TABLE_VEHICLES
				+ " WHERE " + KEY_VEHICLE_DRIVER_ID + " = ?"
				+  " AND " + KEY_VEHICLE_ID + " = ?";

		// vehicle.getId() is wrapped in String.valueOf, so a null id is matched as the text
		// "null"; a null vehicle throws before the try.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId), String.valueOf(vehicle.getId()) });

		try {
			if (cursor.moveToFirst()) {				
				if (cursor.getInt(0) > 0) {
					// Vehicle is already exists
					isExists = true;
				} else {
					// Vehicle is not exists
					isExists = false;
				}
			}
		} catch (NumberFormatException e) {
			if (e != null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "NumberFormatException: " + e.toString());
			}
		} catch (Exception e) {
			if (e != null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExists;
	}
	
	/**
	 * Update tbl_vehicles
	 * 
	 * @param driverId
	 *            - The DriverId for query condition
	 * @param vehicle
	 *            - The Vehicle to be updated.
	 */
	public long updateVehicle(String driverId, Vehicle vehicle) {
		// Returns the number of rows changed, 0 when this driver has no such vehicle. It never
		// inserts.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;
		
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_VEHICLE_TYPE, vehicle.getType());
			values.put(KEY_VEHICLE_COMPANY, vehicle.getCompany());
			values.put(KEY_VEHICLE_IS_SELECTED, (vehicle.getIsSelected() ? 1 : 0));

			// updating row
			rowId = db.update(TABLE_VEHICLES, values, KEY_VEHICLE_DRIVER_ID + " = ? AND "
					+ KEY_VEHICLE_ID + " = ?",
					new String[] { driverId, vehicle.getId() });
			
			if(Constants.DEBUG_MODE) {
				Log.d(TAG_DB, TABLE_VEHICLES + "-data rowId: " + rowId);
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}
		
		return rowId;
	}
	
	/**
	 * Getting Vehicles by DriverId
	 * 
	 * @param driverId
	 *            - The Driver Id
	 */
	public ArrayList<Vehicle> getVehiclesByDriverId (String driverId) {
		// Returns every vehicle of the driver as a new list, empty when there are none. The
		// is_selected integer is turned back into a boolean, with only 1 meaning true.
		SQLiteDatabase db = getWritableDatabase();
		ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();

		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_VEHICLES
				+ " WHERE " + KEY_VEHICLE_DRIVER_ID + " = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId) });
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getVehiclesByDriverId cursor.getCount(): " + cursor.getCount());
		}

		// looping through all rows and adding to list
		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				do {
					Vehicle vehicle = new Vehicle();
					
					// add vehicle details from cursor to vehicle object
					vehicle.setId(cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_ID)));
					vehicle.setType(cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_TYPE)));
					vehicle.setCompany(cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_COMPANY)));
					
					// Any value other than 1, including NULL, which getInt reads as 0, gives
					// false.
					if(cursor.getInt(cursor.getColumnIndex(KEY_VEHICLE_IS_SELECTED)) == 1) {
						vehicle.setIsSelected(true);
					} else {
						vehicle.setIsSelected(false);
					}
					
					// add vehicle details to vehicle list
					vehicles.add(vehicle);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return vehicles
		return vehicles;
	}
	
	/**
	 * Getting Vehicle by VehicleId
	 * 
	 * @param driverId
	 *            - The Driver Id
	 *            
	 * @param vehicleId
	 *            - The Vehicle Id
	 */
	public Vehicle getVehicleByVehicleId (String driverId, String vehicleId) {
		// Always returns a Vehicle object. When nothing matches, its fields stay as the Vehicle
		// constructor set them, so a missing vehicle shows only through those default fields, not
		// through null.
		SQLiteDatabase db = getWritableDatabase();
		Vehicle vehicle = new Vehicle();

		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_VEHICLES
				+ " WHERE " + KEY_VEHICLE_DRIVER_ID + " = ?"
				+ " AND " + KEY_VEHICLE_ID + " = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId), String.valueOf(vehicleId) });
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getVehicleByVehicleId cursor.getCount(): " + cursor.getCount());
		}

		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				// add vehicle details from cursor to vehicle object
				vehicle.setId(cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_ID)));
				vehicle.setType(cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_TYPE)));
				vehicle.setCompany(cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_COMPANY)));
				
				if(cursor.getInt(cursor.getColumnIndex(KEY_VEHICLE_IS_SELECTED)) == 1) {
					vehicle.setIsSelected(true);
				} else {
					vehicle.setIsSelected(false);
				}
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return vehicle
		return vehicle;
	}

	/**
	 * Getting Selected Vehicle by DriverId
	 * 
	 * @param driverId
	 *            - The Driver Id
	 */
	public Vehicle getSelectedVehicleByDriverId (String driverId) {
		// Reads the first row of the driver with is_selected = 1. When several rows carry the
		// flag, which one comes first is not fixed, since there is no ORDER BY. When none do, an
		// unfilled Vehicle is returned.
		SQLiteDatabase db = getWritableDatabase();
		Vehicle vehicle = new Vehicle();

		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_VEHICLES
				+ " WHERE " + KEY_VEHICLE_DRIVER_ID + " = ?" 
				+ " AND " + KEY_VEHICLE_IS_SELECTED + " = 1";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId) });
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getSelectedVehicleByVehicleId cursor.getCount(): " + cursor.getCount());
		}

		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				// add vehicle details from cursor to vehicle object
				vehicle.setId(cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_ID)));
				vehicle.setType(cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_TYPE)));
				vehicle.setCompany(cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_COMPANY)));
				
				// The query already requires 1, so for any row read here this branch sets true.
				if(cursor.getInt(cursor.getColumnIndex(KEY_VEHICLE_IS_SELECTED)) == 1) {
					vehicle.setIsSelected(true);
				} else {
					vehicle.setIsSelected(false);
				}
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return vehicle
		return vehicle;
	}
	
	/**
	 * Delete data Vehicle by DriverId and VehicleId
	 * 
	 * @param driverId
	 *            - The Driver Id
	 *            
	 * @param vehicleId
	 *            - The Vehicle Id
	 */
	public void deleteVehicle(String driverId, String vehicleId) {
		// Deletes the one row matching both driver id and vehicle id. There is no try/catch, so
		// errors reach the caller.
		SQLiteDatabase db = getWritableDatabase();

		// delete row
		int rowDeleted = db.delete(TABLE_VEHICLES, KEY_VEHICLE_DRIVER_ID + " = ? AND " 
				+ KEY_VEHICLE_ID + " = ?" , new String[] { driverId, vehicleId });

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_VEHICLES + "-data deleted: " + rowDeleted);
		}
	}

	/**
	 * Delete all data Vehicle
	 */
	public void deleteAllVehicles() {
		// Clears vehicles for every driver.
		SQLiteDatabase db = getWritableDatabase();

		// delete all rows
		int rowDeleted = db.delete(TABLE_VEHICLES, null, null);

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_VEHICLES + "-data deleted: " + rowDeleted);
		}
	}
	// end - CRUD tbl_vehicles
	
	/*
	 * ############################ ACCESS TABLE - tbl_current_booking
	 * #############################
	 */
	/**
	 * CRUD functions for tbl_current_booking and tbl_advance_booking
	 */
	// begin - CRUD tbl_current_booking
	
	public long addCurrentBooking(String driverId, Booking booking) {
		// Upsert by driver id and job number into tbl_current_booking. The insert path writes
		// every column except is_bidded. The update path, through updateCurrentBooking, skips
		// several columns, so which path runs decides what gets refreshed.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;
		
		try{
			// The job number is used both for the check and as the primary key. A null job number
			// makes insertOrThrow fail on the NOT NULL constraint, and the catch returns 0.
			boolean isExists = this.isCurrentBookingExists(driverId, booking.getJobNo());
			
			// if the booking already exists then update else insert a new row
			if(isExists) {
				this.updateCurrentBooking(driverId, booking);
			} else {
				ContentValues values = new ContentValues();
				values.put(KEY_CURRENT_BOOKING_JOB_NO, booking.getJobNo());
				values.put(KEY_CURRENT_BOOKING_DRIVER_ID, driverId);
				
				values.put(KEY_CURRENT_BOOKING_STATUS, booking.getStatus());
				
				values.put(KEY_CURRENT_BOOKING_PICKUP_LOCATION, booking.getPickupLocation());
				values.put(KEY_CURRENT_BOOKING_PICKUP_LAT, booking.getPickupLat());
				values.put(KEY_CURRENT_BOOKING_PICKUP_LON, booking.getPickupLon());
				values.put(KEY_CURRENT_BOOKING_PICKUP_POINT, booking.getPickupPoint());
				
				values.put(KEY_CURRENT_BOOKING_DEST, booking.getDest());
				values.put(KEY_CURRENT_BOOKING_DEST_LAT, booking.getDestLat());
				values.put(KEY_CURRENT_BOOKING_DEST_LON, booking.getDestLon());
				
				values.put(KEY_CURRENT_BOOKING_DRIVER_NOTES, booking.getDriverNotes());
				values.put(KEY_CURRENT_BOOKING_PAX_NAME, booking.getPaxName());
				values.put(KEY_CURRENT_BOOKING_PAX_CONTACT, booking.getPaxContact());
				
				values.put(KEY_CURRENT_BOOKING_BOOKING_TIME, booking.getBookingTime());
				values.put(KEY_CURRENT_BOOKING_BOOKING_RECEIVED_TIME, booking.getBookingReceivedTime());
				values.put(KEY_CURRENT_BOOKING_CONFIRMATION_TIME, booking.getConfirmationTime());
				values.put(KEY_CURRENT_BOOKING_BOOKING_FEE, booking.getBookingFee());

				values.put(KEY_CURRENT_BOOKING_ESTIMATED_FARE, booking.getEstimatedFare());
				values.put(KEY_CURRENT_BOOKING_TAXI_FARE, booking.getTaxiFare());
				values.put(KEY_CURRENT_BOOKING_ETA, booking.getETA());
				
				values.put(KEY_CURRENT_BOOKING_VEHICLE_ID, booking.getVehicleId());
				values.put(KEY_CURRENT_BOOKING_VEHICLE_TYPE, booking.getVehicleType());
				values.put(KEY_CURRENT_BOOKING_COMPANY_NAME, booking.getCompanyName());
				
				values.put(KEY_CURRENT_BOOKING_PROMO_CODE, booking.getPromoCode());
				values.put(KEY_CURRENT_BOOKING_PROMO_AMOUNT, booking.getPromoAmount());
				values.put(KEY_CURRENT_BOOKING_PAYMENT_MODE, booking.getPaymentMode());
				values.put(KEY_CURRENT_BOOKING_CAR_FARE, booking.getCarFare());

				values.put(KEY_CURRENT_BOOKING_ERP, booking.getERP());
				values.put(KEY_CURRENT_BOOKING_EXTRA_STOP, booking.getExtraStop());
				values.put(KEY_CURRENT_BOOKING_EXTRA_STOP_AMOUNT, booking.getExtraStopAmount());
				values.put(KEY_CURRENT_BOOKING_METERED_FARE, booking.getMeteredFare());
				
				values.put(KEY_CURRENT_BOOKING_START_LAT, booking.getStartLat());
				values.put(KEY_CURRENT_BOOKING_START_LON, booking.getStartLon());
				values.put(KEY_CURRENT_BOOKING_END_LAT, booking.getEndLat());
				values.put(KEY_CURRENT_BOOKING_END_LON, booking.getEndLon());
				values.put(KEY_CURRENT_BOOKING_START_TIME, booking.getStartTime());
				values.put(KEY_CURRENT_BOOKING_END_TIME, booking.getEndTime());
				values.put(KEY_CURRENT_BOOKING_DISTANCE_TRAVELLED_IN_METER, booking.getDistanceTravelledInMeter());
				
				values.put(KEY_CURRENT_BOOKING_PICKUP_TIME, booking.getPickupTime());
				values.put(KEY_CURRENT_BOOKING_DISTANCE_PICKUP, booking.getDistancePickup());
				// Stored as 1 or 0; getCurrentBookingByDriverId turns 1 back into true.
				values.put(KEY_CURRENT_BOOKING_DRIVER_START_METER, (booking.isDriverStartMeter() ? 1 : 0));
				
				// Here the boolean is put directly rather than mapped by hand. ContentValues binds
				// it as 1 or 0, which the getter compares with 1.
				values.put(KEY_CURRENT_BOOKING_BOOKING_TIPS, booking.isBookingTips());
				values.put(KEY_CURRENT_BOOKING_BOOKING_TIPS_VAL, booking.getBookingTipsVal());
                values.put(KEY_CURRENT_BOOKING_BURN_FUEL_AMOUNT, booking.getBurnFuelAmount());
				
				// Inserting Row
				rowId = db.insertOrThrow(TABLE_CURRENT_BOOKING, null, values);
				
				if(Constants.DEBUG_MODE) {
					Log.d(TAG_DB, TABLE_CURRENT_BOOKING + "-data rowId: " + rowId);
				}
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}
		
		return rowId;
	}

	/**
	 * Same upsert as addCurrentBooking, but on tbl_advance_booking, with two more columns:
	 * booking_listing and booking_ttspeak. The check and the update both match on driver id and
	 * job number, so calling this again for a stored job refreshes the row without touching those
	 * two columns.
	 */
	public long addAdvanceBooking(String driverId, Booking booking) {
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;
		
		try{
			boolean isExists = this.isAdvanceBookingExists(driverId, booking.getJobNo());
			
			// if the booking already exists then update else insert a new row
			if(isExists) {
				this.updateAdvanceBooking(driverId, booking);
			} else {
				ContentValues values = new ContentValues();
				values.put(KEY_ADVANCE_BOOKING_JOB_NO, booking.getJobNo());
				values.put(KEY_ADVANCE_BOOKING_DRIVER_ID, driverId);
				
				values.put(KEY_ADVANCE_BOOKING_STATUS, booking.getStatus());
				
				values.put(KEY_ADVANCE_BOOKING_PICKUP_LOCATION, booking.getPickupLocation());
				values.put(KEY_ADVANCE_BOOKING_PICKUP_LAT, booking.getPickupLat());
				values.put(KEY_ADVANCE_BOOKING_PICKUP_LON, booking.getPickupLon());
				values.put(KEY_ADVANCE_BOOKING_PICKUP_POINT, booking.getPickupPoint());
				
				values.put(KEY_ADVANCE_BOOKING_DEST, booking.getDest());
				values.put(KEY_ADVANCE_BOOKING_DEST_LAT, booking.getDestLat());
				values.put(KEY_ADVANCE_BOOKING_DEST_LON, booking.getDestLon());
				
				values.put(KEY_ADVANCE_BOOKING_DRIVER_NOTES, booking.getDriverNotes());
				values.put(KEY_ADVANCE_BOOKING_PAX_NAME, booking.getPaxName());
				values.put(KEY_ADVANCE_BOOKING_PAX_CONTACT, booking.getPaxContact());
				
				values.put(KEY_ADVANCE_BOOKING_BOOKING_TIME, booking.getBookingTime());
				values.put(KEY_ADVANCE_BOOKING_BOOKING_RECEIVED_TIME, booking.getBookingReceivedTime());
				values.put(KEY_ADVANCE_BOOKING_CONFIRMATION_TIME, booking.getConfirmationTime());
				values.put(KEY_ADVANCE_BOOKING_BOOKING_FEE, booking.getBookingFee());

				values.put(KEY_ADVANCE_BOOKING_ESTIMATED_FARE, booking.getEstimatedFare());
				values.put(KEY_ADVANCE_BOOKING_TAXI_FARE, booking.getTaxiFare());
				values.put(KEY_ADVANCE_BOOKING_ETA, booking.getETA());
				
				values.put(KEY_ADVANCE_BOOKING_VEHICLE_ID, booking.getVehicleId());
				values.put(KEY_ADVANCE_BOOKING_VEHICLE_TYPE, booking.getVehicleType());
				values.put(KEY_ADVANCE_BOOKING_COMPANY_NAME, booking.getCompanyName());
				
				values.put(KEY_ADVANCE_BOOKING_PROMO_CODE, booking.getPromoCode());
				values.put(KEY_ADVANCE_BOOKING_PROMO_AMOUNT, booking.getPromoAmount());
				values.put(KEY_ADVANCE_BOOKING_PAYMENT_MODE, booking.getPaymentMode());
				values.put(KEY_ADVANCE_BOOKING_CAR_FARE, booking.getCarFare());

				values.put(KEY_ADVANCE_BOOKING_ERP, booking.getERP());
				values.put(KEY_ADVANCE_BOOKING_EXTRA_STOP, booking.getExtraStop());
				values.put(KEY_ADVANCE_BOOKING_EXTRA_STOP_AMOUNT, booking.getExtraStopAmount());
				values.put(KEY_ADVANCE_BOOKING_METERED_FARE, booking.getMeteredFare());
				
				values.put(KEY_ADVANCE_BOOKING_START_LAT, booking.getStartLat());
				values.put(KEY_ADVANCE_BOOKING_START_LON, booking.getStartLon());
				values.put(KEY_ADVANCE_BOOKING_END_LAT, booking.getEndLat());
				values.put(KEY_ADVANCE_BOOKING_END_LON, booking.getEndLon());
				values.put(KEY_ADVANCE_BOOKING_START_TIME, booking.getStartTime());
				values.put(KEY_ADVANCE_BOOKING_END_TIME, booking.getEndTime());
				values.put(KEY_ADVANCE_BOOKING_DISTANCE_TRAVELLED_IN_METER, booking.getDistanceTravelledInMeter());
				
				values.put(KEY_ADVANCE_BOOKING_PICKUP_TIME, booking.getPickupTime());
				values.put(KEY_ADVANCE_BOOKING_DISTANCE_PICKUP, booking.getDistancePickup());
				values.put(KEY_ADVANCE_BOOKING_DRIVER_START_METER, (booking.isDriverStartMeter() ? 1 : 0));

				values.put(KEY_ADVANCE_BOOKING_BOOKING_TIPS, booking.isBookingTips());
				values.put(KEY_ADVANCE_BOOKING_BOOKING_TIPS_VAL, booking.getBookingTipsVal());
				// A listing of 1 puts the row in the group read by
				// getProgressAdvanceBookingByDriverId; 0 puts it in the group read by
				// getAdvanceBookingByDriverId. Only this insert sets the column, so a stored row
				// keeps its group across later updates.
				values.put(KEY_ADVANCE_BOOKING_LISTING, (booking.isListing() ? 1 : 0));
				values.put(KEY_ADVANCE_BOOKING_TTS_SPEAK, booking.getTtsSpeak());
                values.put(KEY_ADVANCE_BOOKING_BURN_FUEL_AMOUNT, booking.getBurnFuelAmount());

				// Inserting Row
				rowId = db.insertOrThrow(TABLE_ADVANCE_BOOKING, null, values);

				if(Constants.DEBUG_MODE) {
					Log.d(TAG_DB, TABLE_ADVANCE_BOOKING + "-data rowId: " + rowId);
				}
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}

		return rowId;
	}
	
	/**
	 * Check Current Booking is exists by Driver Id and Job No.
	 * 
	 * @param driverId
	 *            - The Driver Id
	 *            
	 * @param jobNo
	 *            - The Job No.
	 */
	public boolean isCurrentBookingExists(String driverId, String jobNo) {
		// COUNT(*) on driver id and job number; returns true when that pair is stored.
		SQLiteDatabase db = getWritableDatabase();
		boolean isExists = false;

		// Select Query
		String selectQuery = "SELECT COUNT(*) FROM " + TABLE_CURRENT_BOOKING
				+ " WHERE " + KEY_CURRENT_BOOKING_DRIVER_ID + " = ?"
				+ " AND " + KEY_CURRENT_BOOKING_JOB_NO + " = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId), String.valueOf(jobNo) });

		try {
			if (cursor.moveToFirst()) {				
				if (cursor.getInt(0) > 0) {
					// Current Booking is already exists
					isExists = true;
				} else {
					// Current Booking is not exists
					isExists = false;
				}
			}
		} catch (NumberFormatException e) {
			if (e != null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "NumberFormatException: " + e.toString());
			}
		} catch (Exception e) {
			if (e != null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExists;
	}

	/**
	 * Check Advance Booking is exists by Driver Id and Job No.
	 * 
	 * @param driverId
	 *            - The Driver Id
	 *
	 * @param jobNo
	 *            - The Job No.
	 */
	public boolean isAdvanceBookingExists(String driverId, String jobNo) {
		// Same check on tbl_advance_booking. It ignores booking_listing, so a job in either group
		// counts as existing.
		SQLiteDatabase db = getWritableDatabase();
		boolean isExists = false;

		// Select Query
		String selectQuery = "SELECT COUNT(*) FROM " + TABLE_ADVANCE_BOOKING
				+ " WHERE " + KEY_ADVANCE_BOOKING_DRIVER_ID + " = ?"
				+ " AND " + KEY_ADVANCE_BOOKING_JOB_NO + " = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId), String.valueOf(jobNo) });

		try {
			if (cursor.moveToFirst()) {
				if (cursor.getInt(0) > 0) {
					// Advance Booking is already exists
					isExists = true;
				} else {
					// Advance Booking is not exists
					isExists = false;
				}
			}
		} catch (NumberFormatException e) {
			if (e != null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "NumberFormatException: " + e.toString());
			}
		} catch (Exception e) {
			if (e != null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExists;
	}
	
	/**
	 * Update Current Booking
	 * 
	 * @param driverId
	 *            - The Driver Id
	 * 
	 * @param booking
	 *            - The Booking Details
	 */
	public long updateCurrentBooking(String driverId, Booking booking) {
		// Rewrites the row matched by driver id and job number and returns the count of changed
		// rows. Columns not put here keep their stored values: is_bidded, pickup_time,
		// distance_pickup, driver_start_meter, booking_tips and booking_tips_val. They change only
		// on insert or, for is_bidded, through updateCurrentBookingBidStatus.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;
		
		try{
			ContentValues values = new ContentValues();
			// job_no and driver_id are set to the same values used in the where clause, so the
			// row's key stays the same.
			values.put(KEY_CURRENT_BOOKING_JOB_NO, booking.getJobNo());
			values.put(KEY_CURRENT_BOOKING_DRIVER_ID, driverId);
			
			values.put(KEY_CURRENT_BOOKING_STATUS, booking.getStatus());
			
			values.put(KEY_CURRENT_BOOKING_PICKUP_LOCATION, booking.getPickupLocation());
			values.put(KEY_CURRENT_BOOKING_PICKUP_LAT, booking.getPickupLat());
			values.put(KEY_CURRENT_BOOKING_PICKUP_LON, booking.getPickupLon());
			values.put(KEY_CURRENT_BOOKING_PICKUP_POINT, booking.getPickupPoint());
			
			values.put(KEY_CURRENT_BOOKING_DEST, booking.getDest());
			values.put(KEY_CURRENT_BOOKING_DEST_LAT, booking.getDestLat());
			values.put(KEY_CURRENT_BOOKING_DEST_LON, booking.getDestLon());
			
			values.put(KEY_CURRENT_BOOKING_DRIVER_NOTES, booking.getDriverNotes());
			values.put(KEY_CURRENT_BOOKING_PAX_NAME, booking.getPaxName());
			values.put(KEY_CURRENT_BOOKING_PAX_CONTACT, booking.getPaxContact());
			
			values.put(KEY_CURRENT_BOOKING_BOOKING_TIME, booking.getBookingTime());
			values.put(KEY_CURRENT_BOOKING_BOOKING_RECEIVED_TIME, booking.getBookingReceivedTime());
			values.put(KEY_CURRENT_BOOKING_CONFIRMATION_TIME, booking.getConfirmationTime());
			values.put(KEY_CURRENT_BOOKING_BOOKING_FEE, booking.getBookingFee());
			
			values.put(KEY_CURRENT_BOOKING_ESTIMATED_FARE, booking.getEstimatedFare());
			values.put(KEY_CURRENT_BOOKING_TAXI_FARE, booking.getTaxiFare());
			values.put(KEY_CURRENT_BOOKING_ETA, booking.getETA());
			
			values.put(KEY_CURRENT_BOOKING_VEHICLE_ID, booking.getVehicleId());
			values.put(KEY_CURRENT_BOOKING_VEHICLE_TYPE, booking.getVehicleType());
			values.put(KEY_CURRENT_BOOKING_COMPANY_NAME, booking.getCompanyName());
			
			values.put(KEY_CURRENT_BOOKING_PROMO_CODE, booking.getPromoCode());
			values.put(KEY_CURRENT_BOOKING_PROMO_AMOUNT, booking.getPromoAmount());
			values.put(KEY_CURRENT_BOOKING_PAYMENT_MODE, booking.getPaymentMode());
			values.put(KEY_CURRENT_BOOKING_CAR_FARE, booking.getCarFare());

			values.put(KEY_CURRENT_BOOKING_ERP, booking.getERP());
			values.put(KEY_CURRENT_BOOKING_EXTRA_STOP, booking.getExtraStop());
			values.put(KEY_CURRENT_BOOKING_EXTRA_STOP_AMOUNT, booking.getExtraStopAmount());
			values.put(KEY_CURRENT_BOOKING_METERED_FARE, booking.getMeteredFare());
			
			values.put(KEY_CURRENT_BOOKING_START_LAT, booking.getStartLat());
			values.put(KEY_CURRENT_BOOKING_START_LON, booking.getStartLon());
			values.put(KEY_CURRENT_BOOKING_END_LAT, booking.getEndLat());
			values.put(KEY_CURRENT_BOOKING_END_LON, booking.getEndLon());
			values.put(KEY_CURRENT_BOOKING_START_TIME, booking.getStartTime());
			values.put(KEY_CURRENT_BOOKING_END_TIME, booking.getEndTime());
			values.put(KEY_CURRENT_BOOKING_DISTANCE_TRAVELLED_IN_METER, booking.getDistanceTravelledInMeter());

            values.put(KEY_CURRENT_BOOKING_BURN_FUEL_AMOUNT, booking.getBurnFuelAmount());
			
			// updating row
			rowId = db.update(TABLE_CURRENT_BOOKING, values, KEY_CURRENT_BOOKING_DRIVER_ID
					+ " = ? AND " + KEY_CURRENT_BOOKING_JOB_NO + " = ?",
					new String[] { driverId, booking.getJobNo() });
			
			if(Constants.DEBUG_MODE) {
				Log.d(TAG_DB, TABLE_CURRENT_BOOKING + "-data rowId: " + rowId);
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}

		return rowId;
	}

	/**
	 * Update Advance Booking
	 *
	 * @param driverId
	 *            - The Driver Id
	 *
	 * @param booking
	 *            - The Booking Details
	 */
	public long updateAdvanceBooking(String driverId, Booking booking) {
		// Rewrites the matched advance row the same way updateCurrentBooking does. Besides the
		// same skipped columns, booking_listing and booking_ttspeak are also left as stored.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;

		try{
			ContentValues values = new ContentValues();
			values.put(KEY_ADVANCE_BOOKING_JOB_NO, booking.getJobNo());
			values.put(KEY_ADVANCE_BOOKING_DRIVER_ID, driverId);

			values.put(KEY_ADVANCE_BOOKING_STATUS, booking.getStatus());

			values.put(KEY_ADVANCE_BOOKING_PICKUP_LOCATION, booking.getPickupLocation());
			values.put(KEY_ADVANCE_BOOKING_PICKUP_LAT, booking.getPickupLat());
			values.put(KEY_ADVANCE_BOOKING_PICKUP_LON, booking.getPickupLon());
			values.put(KEY_ADVANCE_BOOKING_PICKUP_POINT, booking.getPickupPoint());

			values.put(KEY_ADVANCE_BOOKING_DEST, booking.getDest());
			values.put(KEY_ADVANCE_BOOKING_DEST_LAT, booking.getDestLat());
			values.put(KEY_ADVANCE_BOOKING_DEST_LON, booking.getDestLon());

			values.put(KEY_ADVANCE_BOOKING_DRIVER_NOTES, booking.getDriverNotes());
			values.put(KEY_ADVANCE_BOOKING_PAX_NAME, booking.getPaxName());
			values.put(KEY_ADVANCE_BOOKING_PAX_CONTACT, booking.getPaxContact());

			values.put(KEY_ADVANCE_BOOKING_BOOKING_TIME, booking.getBookingTime());
			values.put(KEY_ADVANCE_BOOKING_BOOKING_RECEIVED_TIME, booking.getBookingReceivedTime());
			values.put(KEY_ADVANCE_BOOKING_CONFIRMATION_TIME, booking.getConfirmationTime());
			values.put(KEY_ADVANCE_BOOKING_BOOKING_FEE, booking.getBookingFee());

			values.put(KEY_ADVANCE_BOOKING_ESTIMATED_FARE, booking.getEstimatedFare());
			values.put(KEY_ADVANCE_BOOKING_TAXI_FARE, booking.getTaxiFare());
			values.put(KEY_ADVANCE_BOOKING_ETA, booking.getETA());

			values.put(KEY_ADVANCE_BOOKING_VEHICLE_ID, booking.getVehicleId());
			values.put(KEY_ADVANCE_BOOKING_VEHICLE_TYPE, booking.getVehicleType());
			values.put(KEY_ADVANCE_BOOKING_COMPANY_NAME, booking.getCompanyName());

			values.put(KEY_ADVANCE_BOOKING_PROMO_CODE, booking.getPromoCode());
			values.put(KEY_ADVANCE_BOOKING_PROMO_AMOUNT, booking.getPromoAmount());
			values.put(KEY_ADVANCE_BOOKING_PAYMENT_MODE, booking.getPaymentMode());
			values.put(KEY_ADVANCE_BOOKING_CAR_FARE, booking.getCarFare());

			values.put(KEY_ADVANCE_BOOKING_ERP, booking.getERP());
			values.put(KEY_ADVANCE_BOOKING_EXTRA_STOP, booking.getExtraStop());
			values.put(KEY_ADVANCE_BOOKING_EXTRA_STOP_AMOUNT, booking.getExtraStopAmount());
			values.put(KEY_ADVANCE_BOOKING_METERED_FARE, booking.getMeteredFare());

			values.put(KEY_ADVANCE_BOOKING_START_LAT, booking.getStartLat());
			values.put(KEY_ADVANCE_BOOKING_START_LON, booking.getStartLon());
			values.put(KEY_ADVANCE_BOOKING_END_LAT, booking.getEndLat());
			values.put(KEY_ADVANCE_BOOKING_END_LON, booking.getEndLon());
			values.put(KEY_ADVANCE_BOOKING_START_TIME, booking.getStartTime());
			values.put(KEY_ADVANCE_BOOKING_END_TIME, booking.getEndTime());
			values.put(KEY_ADVANCE_BOOKING_DISTANCE_TRAVELLED_IN_METER, booking.getDistanceTravelledInMeter());
            values.put(KEY_ADVANCE_BOOKING_BURN_FUEL_AMOUNT, booking.getBurnFuelAmount());

			// updating row
			rowId = db.update(TABLE_ADVANCE_BOOKING, values, KEY_ADVANCE_BOOKING_DRIVER_ID
					+ " = ? AND " + KEY_ADVANCE_BOOKING_JOB_NO + " = ?",
					new String[] { driverId, booking.getJobNo() });

			if(Constants.DEBUG_MODE) {
				Log.d(TAG_DB, TABLE_ADVANCE_BOOKING + "-data rowId: " + rowId);
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}

		return rowId;
	}
	
	/**
	 * Update Current Booking Bid status by Driver Id & Job No.
	 * 
	 * @param driverId
	 *            - The Driver Id
	 * 
	 * @param jobNo
	 *            - The Job No.
	 * 
	 * @param isBidded
	 *            - The Bid Status
	 */
	public long updateCurrentBookingBidStatus(String driverId, String jobNo, boolean isBidded) {
		// Sets only is_bidded, to 1 or 0, on the matched job. Returns 1 when the row exists and 0
		// otherwise. It never creates a row, so the booking must already be stored.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;
		
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_CURRENT_BOOKING_IS_BIDDED, (isBidded ? 1 : 0));
			
			// updating row
			rowId = db.update(TABLE_CURRENT_BOOKING, values, KEY_CURRENT_BOOKING_DRIVER_ID
					+ " = ? AND " + KEY_CURRENT_BOOKING_JOB_NO + " = ?",
					new String[] { driverId, jobNo });
			
			if(Constants.DEBUG_MODE) {
				Log.d(TAG_DB, TABLE_CURRENT_BOOKING + "-data rowId: " + rowId);
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}

		return rowId;
	}

	/**
	 * Update Advance Booking Bid status by Driver Id & Job No.
	 *
	 * @param driverId
	 *            - The Driver Id
	 *
	 * @param jobNo
	 *            - The Job No.
	 *
	 * @param isBidded
	 *            - The Bid Status
	 */
	public long updateAdvanceBookingBidStatus(String driverId, String jobNo, boolean isBidded) {
		// Same as updateCurrentBookingBidStatus, but on tbl_advance_booking. It matches rows of
		// either listing group.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;

		try{
			ContentValues values = new ContentValues();
			values.put(KEY_ADVANCE_BOOKING_IS_BIDDED, (isBidded ? 1 : 0));

			// updating row
			rowId = db.update(TABLE_ADVANCE_BOOKING, values, KEY_ADVANCE_BOOKING_DRIVER_ID
							+ " = ? AND " + KEY_ADVANCE_BOOKING_JOB_NO + " = ?",
					new String[] { driverId, jobNo });

			if(Constants.DEBUG_MODE) {
				Log.d(TAG_DB, TABLE_ADVANCE_BOOKING + "-data rowId: " + rowId);
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}

		return rowId;
	}
	
	/**
	 * Update Current Booking Distance Travelled by Driver Id & Job No.
	 * 
	 * @param driverId
	 *            - The Driver Id
	 * 
	 * @param jobNo
	 *            - The Job No.
	 * 
	 * @param distanceTravelled
	 *            - Distance Travelled
	 */
	public long updateCurrentBookingDistanceTravelled(String driverId, String jobNo, float distanceTravelled) {
		// Replaces distance_travelled_in_meter with the given value rather than adding to it.
		// Calls with 120 then 340 leave 340, not 460. Returns the matched row count.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;
		
		try{
			ContentValues values = new ContentValues();
			// The float is widened into the REAL column, and getCurrentBookingByDriverId reads it
			// back with getFloat.
			values.put(KEY_CURRENT_BOOKING_DISTANCE_TRAVELLED_IN_METER, distanceTravelled);
			
			// updating row
			rowId = db.update(TABLE_CURRENT_BOOKING, values, KEY_CURRENT_BOOKING_DRIVER_ID
					+ " = ? AND " + KEY_CURRENT_BOOKING_JOB_NO + " = ?",
					new String[] { driverId, jobNo });
			
			if(Constants.DEBUG_MODE) {
				Log.d(TAG_DB, TABLE_CURRENT_BOOKING + "-data rowId: " + rowId);
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}

		return rowId;
	}
	
	/**
	 * Getting CurrentBooking by DriverId
	 * 
	 * @param driverId
	 *            - The Driver Id
	 */
	public Booking getCurrentBookingByDriverId(String driverId) {
		// Returns null when the driver has no current booking, otherwise a Booking filled from the
		// first row. When the driver has several rows, which one comes first is not fixed, since
		// there is no ORDER BY.
		SQLiteDatabase db = getWritableDatabase();
		Booking booking = null;

		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_CURRENT_BOOKING
				+ " WHERE " + KEY_CURRENT_BOOKING_DRIVER_ID + " = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId) });
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getCurrentBookingByDriverId cursor.getCount(): " + cursor.getCount());
		}

		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				booking = new Booking();
				
				// add booking details from cursor to booking object
				booking.setJobNo(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_JOB_NO)));
				booking.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_CURRENT_BOOKING_STATUS)));
				
				booking.setPickupLocation(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_PICKUP_LOCATION)));
				booking.setPickupLat(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_PICKUP_LAT)));
				booking.setPickupLon(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_PICKUP_LON)));
				booking.setPickupPoint(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_PICKUP_POINT)));
				
				booking.setDest(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_DEST)));
				booking.setDestLat(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_DEST_LAT)));
				booking.setDestLon(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_DEST_LON)));
				
				booking.setDriverNotes(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_DRIVER_NOTES)));
				
				booking.setPaxName(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_PAX_NAME)));
				booking.setPaxContact(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_PAX_CONTACT)));
				
				booking.setBookingTime(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_BOOKING_TIME)));
				booking.setBookingReceivedTime(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_BOOKING_RECEIVED_TIME)));
				booking.setConfirmationTime(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_CONFIRMATION_TIME)));
				booking.setBookingFee(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_BOOKING_FEE)));
				
				booking.setEstimatedFare(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_ESTIMATED_FARE)));
				booking.setTaxiFare(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_TAXI_FARE)));
				booking.setETA(cursor.getInt(cursor.getColumnIndex(KEY_CURRENT_BOOKING_ETA)));
				
				booking.setVehicleId(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_VEHICLE_ID)));
				booking.setVehicleType(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_VEHICLE_TYPE)));
				booking.setCompanyName(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_COMPANY_NAME)));
				
				booking.setPromoCode(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_PROMO_CODE)));
				booking.setPromoAmount(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_PROMO_AMOUNT)));
				booking.setPaymentMode(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_PAYMENT_MODE)));
				booking.setCarFare(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_CAR_FARE)));

				booking.setERP(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_ERP)));
				booking.setExtraStop(cursor.getInt(cursor.getColumnIndex(KEY_CURRENT_BOOKING_EXTRA_STOP)));
				booking.setExtraStopAmount(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_EXTRA_STOP_AMOUNT)));
				booking.setMeteredFare(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_METERED_FARE)));
				
				booking.setStartLat(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_START_LAT)));
				booking.setStartLon(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_START_LON)));
				booking.setEndLat(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_END_LAT)));
				booking.setEndLon(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_END_LON)));
				booking.setStartTime(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_START_TIME)));
				booking.setEndTime(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_END_TIME)));
				booking.setDistanceTravelledInMeter(cursor.getFloat(cursor.getColumnIndex(KEY_CURRENT_BOOKING_DISTANCE_TRAVELLED_IN_METER)));
				
				// is_bidded is NULL until a bid status is written. getInt reads NULL as 0, so such
				// a booking reads back as not bidded.
				if(cursor.getInt(cursor.getColumnIndex(KEY_CURRENT_BOOKING_IS_BIDDED)) == 1) {
					booking.setIsBidded(true);
				} else {
					booking.setIsBidded(false);
				}
				
				booking.setPickupTime(cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_PICKUP_TIME)));
				booking.setDistancePickup(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_DISTANCE_PICKUP)));

				booking.setDriverStartMeter(cursor.getInt(cursor.getColumnIndex(KEY_CURRENT_BOOKING_DRIVER_START_METER)) == 1);

				booking.setBookingTips(cursor.getInt(cursor.getColumnIndex(KEY_CURRENT_BOOKING_BOOKING_TIPS)) == 1);
				booking.setBookingTipsVal(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_BOOKING_TIPS_VAL)));
                booking.setBurnFuelAmount(cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_BOOKING_BURN_FUEL_AMOUNT)));
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return booking
		return booking;
	}

	/**
	 * Getting AdvanceBooking by DriverId
	 *
	 * @param driverId
	 *            - The Driver Id
	 */
	public Booking getAdvanceBookingByDriverId(String driverId) {
		// Reads the first advance row of the driver whose booking_listing is not 1, or returns
		// null. The 1 is written as a quoted literal, and the INTEGER column's affinity converts
		// it before comparing. A row with a NULL listing fails both this != test and the = test in
		// the progress getter, because comparisons with NULL are never true.
		SQLiteDatabase db = getWritableDatabase();
		Booking booking = null;

		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_ADVANCE_BOOKING
				+ " WHERE " + KEY_ADVANCE_BOOKING_DRIVER_ID + " = ?"
				+ " AND " + KEY_ADVANCE_BOOKING_LISTING + " !=\"" + 1 + "\"";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId) });
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getAdvanceBookingByDriverId cursor.getCount(): " + cursor.getCount());
		}

		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				booking = new Booking();

				// add booking details from cursor to booking object
				booking.setJobNo(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_JOB_NO)));
				booking.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_STATUS)));

				booking.setPickupLocation(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PICKUP_LOCATION)));
				booking.setPickupLat(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PICKUP_LAT)));
				booking.setPickupLon(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PICKUP_LON)));
				booking.setPickupPoint(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PICKUP_POINT)));

				booking.setDest(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_DEST)));
				booking.setDestLat(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_DEST_LAT)));
				booking.setDestLon(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_DEST_LON)));

				booking.setDriverNotes(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_DRIVER_NOTES)));

				booking.setPaxName(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PAX_NAME)));
				booking.setPaxContact(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PAX_CONTACT)));

				booking.setBookingTime(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_BOOKING_TIME)));
				booking.setBookingReceivedTime(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_BOOKING_RECEIVED_TIME)));
				booking.setConfirmationTime(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_CONFIRMATION_TIME)));
				booking.setBookingFee(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_BOOKING_FEE)));

				booking.setEstimatedFare(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_ESTIMATED_FARE)));
				booking.setTaxiFare(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_TAXI_FARE)));
				booking.setETA(cursor.getInt(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_ETA)));

				booking.setVehicleId(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_VEHICLE_ID)));
				booking.setVehicleType(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_VEHICLE_TYPE)));
				booking.setCompanyName(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_COMPANY_NAME)));

				booking.setPromoCode(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PROMO_CODE)));
				booking.setPromoAmount(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PROMO_AMOUNT)));
				booking.setPaymentMode(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PAYMENT_MODE)));
				booking.setCarFare(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_CAR_FARE)));

				booking.setERP(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_ERP)));
				booking.setExtraStop(cursor.getInt(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_EXTRA_STOP)));
				booking.setExtraStopAmount(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_EXTRA_STOP_AMOUNT)));
				booking.setMeteredFare(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_METERED_FARE)));

				booking.setStartLat(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_START_LAT)));
				booking.setStartLon(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_START_LON)));
				booking.setEndLat(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_END_LAT)));
				booking.setEndLon(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_END_LON)));
				booking.setStartTime(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_START_TIME)));
				booking.setEndTime(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_END_TIME)));
				booking.setDistanceTravelledInMeter(cursor.getFloat(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_DISTANCE_TRAVELLED_IN_METER)));

				if(cursor.getInt(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_IS_BIDDED)) == 1) {
					booking.setIsBidded(true);
				} else {
					booking.setIsBidded(false);
				}

				booking.setPickupTime(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PICKUP_TIME)));
				booking.setDistancePickup(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_DISTANCE_PICKUP)));

				booking.setDriverStartMeter(cursor.getInt(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_DRIVER_START_METER)) == 1);

				booking.setBookingTips(cursor.getInt(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_BOOKING_TIPS)) == 1);
				booking.setBookingTipsVal(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_BOOKING_TIPS_VAL)));

				// booking_ttspeak is read back only in this getter; the progress getter leaves
				// that Booking field unset.
				booking.setTtsSpeak(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_TTS_SPEAK)));

				booking.setBurnFuelAmount(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_BURN_FUEL_AMOUNT)));
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return booking
		return booking;
	}

	/**
	 * Getting ProgressAdvanceBooking by DriverId
	 *
	 * @param driverId
	 *            - The Driver Id
	 */
	public Booking getProgressAdvanceBookingByDriverId(String driverId) {
		// Mirror of getAdvanceBookingByDriverId for rows whose booking_listing equals 1. Returns
		// null when there is none, and reads every column except booking_ttspeak.
		SQLiteDatabase db = getWritableDatabase();
		Booking booking = null;

		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_ADVANCE_BOOKING
				+ " WHERE " + KEY_ADVANCE_BOOKING_DRIVER_ID + " = ?"
				+ " AND " + KEY_ADVANCE_BOOKING_LISTING + " =\"" + 1 + "\"";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId) });
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getAdvanceBookingByDriverId cursor.getCount(): " + cursor.getCount());
		}

		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				booking = new Booking();

				// add booking details from cursor to booking object
				booking.setJobNo(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_JOB_NO)));
				booking.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_STATUS)));

				booking.setPickupLocation(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PICKUP_LOCATION)));
				booking.setPickupLat(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PICKUP_LAT)));
				booking.setPickupLon(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PICKUP_LON)));
				booking.setPickupPoint(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PICKUP_POINT)));

				booking.setDest(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_DEST)));
				booking.setDestLat(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_DEST_LAT)));
				booking.setDestLon(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_DEST_LON)));

				booking.setDriverNotes(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_DRIVER_NOTES)));

				booking.setPaxName(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PAX_NAME)));
				booking.setPaxContact(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PAX_CONTACT)));

				booking.setBookingTime(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_BOOKING_TIME)));
				booking.setBookingReceivedTime(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_BOOKING_RECEIVED_TIME)));
				booking.setConfirmationTime(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_CONFIRMATION_TIME)));
				booking.setBookingFee(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_BOOKING_FEE)));

				booking.setEstimatedFare(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_ESTIMATED_FARE)));
				booking.setTaxiFare(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_TAXI_FARE)));
				booking.setETA(cursor.getInt(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_ETA)));

				booking.setVehicleId(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_VEHICLE_ID)));
				booking.setVehicleType(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_VEHICLE_TYPE)));
				booking.setCompanyName(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_COMPANY_NAME)));

				booking.setPromoCode(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PROMO_CODE)));
				booking.setPromoAmount(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PROMO_AMOUNT)));
				booking.setPaymentMode(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PAYMENT_MODE)));
				booking.setCarFare(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_CAR_FARE)));

				booking.setERP(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_ERP)));
				booking.setExtraStop(cursor.getInt(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_EXTRA_STOP)));
				booking.setExtraStopAmount(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_EXTRA_STOP_AMOUNT)));
				booking.setMeteredFare(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_METERED_FARE)));

				booking.setStartLat(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_START_LAT)));
				booking.setStartLon(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_START_LON)));
				booking.setEndLat(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_END_LAT)));
				booking.setEndLon(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_END_LON)));
				booking.setStartTime(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_START_TIME)));
				booking.setEndTime(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_END_TIME)));
				booking.setDistanceTravelledInMeter(cursor.getFloat(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_DISTANCE_TRAVELLED_IN_METER)));

				if(cursor.getInt(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_IS_BIDDED)) == 1) {
					booking.setIsBidded(true);
				} else {
					booking.setIsBidded(false);
				}

				booking.setPickupTime(cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_PICKUP_TIME)));
				booking.setDistancePickup(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_DISTANCE_PICKUP)));

				booking.setDriverStartMeter(cursor.getInt(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_DRIVER_START_METER)) == 1);

				booking.setBookingTips(cursor.getInt(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_BOOKING_TIPS)) == 1);
				booking.setBookingTipsVal(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_BOOKING_TIPS_VAL)));

                booking.setBurnFuelAmount(cursor.getDouble(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_BURN_FUEL_AMOUNT)));
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return booking
		return booking;
	}
	
	/**
	 * Getting CurrentBooking Job No. by DriverId
	 * 
	 * @param driverId
	 *            - The Driver Id
	 */
	public String getCurrentBookingJobNoByDriverId(String driverId) {
		// Runs the full SELECT * but reads only job_no from the first row. jobNo stays an empty
		// string when the driver has no current booking or the read fails.
		SQLiteDatabase db = getWritableDatabase();
		String jobNo = "";

		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_CURRENT_BOOKING
				+ " WHERE " + KEY_CURRENT_BOOKING_DRIVER_ID + " = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId) });
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getCurrentBookingJobNoByDriverId cursor.getCount(): " + cursor.getCount());
		}

		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				// read booking Job Number from cursor
				jobNo = cursor.getString(cursor.getColumnIndex(KEY_CURRENT_BOOKING_JOB_NO));
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return booking Job Number
		return jobNo;
	}

	/**
	 * Getting Current Advance Booking Job No. by DriverId
	 *
	 * @param driverId
	 *            - The Driver Id
	 */
	public String getAdvanceBookingJobNoByDriverId(String driverId) {
		// Same as getCurrentBookingJobNoByDriverId, but for the advance rows whose booking_listing
		// is not 1.
		SQLiteDatabase db = getWritableDatabase();
		String jobNo = "";

		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_ADVANCE_BOOKING
				+ " WHERE " + KEY_ADVANCE_BOOKING_DRIVER_ID + " = ?"
				+ " AND " + KEY_ADVANCE_BOOKING_LISTING + " !=\"" + 1 + "\"";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId) });
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getAdvanceBookingJobNoByDriverId cursor.getCount(): " + cursor.getCount());
		}

		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				// read booking Job Number from cursor
				jobNo = cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_JOB_NO));
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return booking Job Number
		return jobNo;
	}

	/**
	 * Getting Progress Advance Booking Job No. by DriverId
	 *
	 * @param driverId
	 *            - The Driver Id
	 */
	public String getProgressAdvanceBookingJobNoByDriverId(String driverId) {
		// Job number of the driver's first advance row with booking_listing equal to 1, or empty
		// when there is none.
		SQLiteDatabase db = getWritableDatabase();
		String jobNo = "";

		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_ADVANCE_BOOKING
				+ " WHERE " + KEY_ADVANCE_BOOKING_DRIVER_ID + " = ?"
				+ " AND " + KEY_ADVANCE_BOOKING_LISTING + " =\"" + 1 + "\"";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId) });
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getAdvanceBookingJobNoByDriverId cursor.getCount(): " + cursor.getCount());
		}

		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				// read booking Job Number from cursor
				jobNo = cursor.getString(cursor.getColumnIndex(KEY_ADVANCE_BOOKING_JOB_NO));
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return booking Job Number
		return jobNo;
	}

	/**
	 * Delete data Current Booking by Driver Id and Job No.
	 * 
	 * @param driverId
	 *            - The Driver Id
	 * 
	 * @param jobNo
	 *            - The Job No.
	 */
	public void deleteCurrentBooking(String driverId, String jobNo) {
		// Deletes the row matching both driver id and job number; a pair that doesn't match
		// deletes nothing. There is no try/catch.
		SQLiteDatabase db = getWritableDatabase();

		// delete row
		int rowDeleted = db.delete(TABLE_CURRENT_BOOKING, KEY_CURRENT_BOOKING_DRIVER_ID + " = ?" + " AND "
				+ KEY_CURRENT_BOOKING_JOB_NO + " = ?",
				new String[] { driverId, jobNo });

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_CURRENT_BOOKING + "-data deleted: " + rowDeleted);
		}
	}

	/**
	 * Delete data Advance Booking by Driver Id and Job No.
	 *
	 * @param driverId
	 *            - The Driver Id
	 *
	 * @param jobNo
	 *            - The Job No.
	 */
	public void deleteAdvanceBooking(String driverId, String jobNo) {
		// Deletes by driver id and job number whatever the booking_listing value, so it removes a
		// row from either group.
		SQLiteDatabase db = getWritableDatabase();

		// delete row
		int rowDeleted = db.delete(TABLE_ADVANCE_BOOKING, KEY_ADVANCE_BOOKING_DRIVER_ID + " = ?" + " AND "
						+ KEY_ADVANCE_BOOKING_JOB_NO + " = ?",
				new String[] { driverId, jobNo });

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_ADVANCE_BOOKING + "-data deleted: " + rowDeleted);
		}
	}

	/**
	 * Delete all data Current Booking
	 */
	public void deleteAllCurrentBooking() {
		// Clears current bookings for every driver.
		SQLiteDatabase db = getWritableDatabase();

		// delete all rows
		int rowDeleted = db.delete(TABLE_CURRENT_BOOKING, null, null);

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_CURRENT_BOOKING + "-data deleted: " + rowDeleted);
		}
	}

	/**
	 * Delete all data Advance Booking
	 */
	public void deleteAllAdvanceBooking() {
		// Despite its name, it removes only rows with booking_listing 0, for every driver;
		// progress rows with 1 remain. The bound "0" is text, and the column's INTEGER affinity
		// converts it before comparing.
		SQLiteDatabase db = getWritableDatabase();

		// delete all rows with booking list = 0 (not flag into progress advance booking)
		int rowDeleted = db.delete(TABLE_ADVANCE_BOOKING, KEY_ADVANCE_BOOKING_LISTING + " = ? ", new String[] { "0" });

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_ADVANCE_BOOKING + "-data deleted: " + rowDeleted);
		}
	}

	/**
	 * Delete all data Progress Advance Booking
	 */
	public void deleteAllProgressAdvanceBooking() {
		// Counterpart to deleteAllAdvanceBooking: removes only rows with booking_listing 1, across
		// all drivers.
		SQLiteDatabase db = getWritableDatabase();

		// delete all rows with booking list = 1 (flag into progress advance booking)
		int rowDeleted = db.delete(TABLE_ADVANCE_BOOKING, KEY_ADVANCE_BOOKING_LISTING + " = ? ", new String[] { "1" });

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_ADVANCE_BOOKING + "-data deleted: " + rowDeleted);
		}
	}
	// end - CRUD tbl_current_booking
	
	/*
	 * ############################ ACCESS TABLE - tbl_booking_to_be_upload
	 * #############################
	 */
	/**
	 * CRUD functions for tbl_booking_to_be_upload
	 */
	// begin - CRUD tbl_booking_to_be_upload
	
	public long addBookingToBeUpload(String driverId, Booking booking) {
		// Upsert into the upload queue, keyed by driver id and job number, copying the trip fields
		// of the Booking. Booking fields this table has no column for are dropped, including the
		// received time, bid flag, pickup time and distance, meter start, tips, listing, speech
		// text and fuel amount.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;
		
		try{
			boolean isExists = this.isBookingToBeUploadExists(driverId, booking.getJobNo());
			
			// if the booking already exists then update else insert a new row
			if(isExists) {
				// The update result is not captured, so rowId returns 0 when the job was already
				// queued.
				this.updateBookingToBeUpload(driverId, booking);
			} else {
				ContentValues values = new ContentValues();
				values.put(KEY_BOOKING_TO_BE_UPLOAD_JOB_NO, booking.getJobNo());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_DRIVER_ID, driverId);
				
				values.put(KEY_BOOKING_TO_BE_UPLOAD_STATUS, booking.getStatus());
				
				values.put(KEY_BOOKING_TO_BE_UPLOAD_PICKUP_LOCATION, booking.getPickupLocation());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_PICKUP_LAT, booking.getPickupLat());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_PICKUP_LON, booking.getPickupLon());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_PICKUP_POINT, booking.getPickupPoint());
				
				values.put(KEY_BOOKING_TO_BE_UPLOAD_DEST, booking.getDest());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_DEST_LAT, booking.getDestLat());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_DEST_LON, booking.getDestLon());
				
				values.put(KEY_BOOKING_TO_BE_UPLOAD_DRIVER_NOTES, booking.getDriverNotes());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_PAX_NAME, booking.getPaxName());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_PAX_CONTACT, booking.getPaxContact());
				
				values.put(KEY_BOOKING_TO_BE_UPLOAD_BOOKING_TIME, booking.getBookingTime());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_CONFIRMATION_TIME, booking.getConfirmationTime());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_BOOKING_FEE, booking.getBookingFee());

				values.put(KEY_BOOKING_TO_BE_UPLOAD_ESTIMATED_FARE, booking.getEstimatedFare());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_TAXI_FARE, booking.getTaxiFare());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_ETA, booking.getETA());
				
				values.put(KEY_BOOKING_TO_BE_UPLOAD_VEHICLE_ID, booking.getVehicleId());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_VEHICLE_TYPE, booking.getVehicleType());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_COMPANY_NAME, booking.getCompanyName());
				
				values.put(KEY_BOOKING_TO_BE_UPLOAD_PROMO_CODE, booking.getPromoCode());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_PROMO_AMOUNT, booking.getPromoAmount());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_PAYMENT_MODE, booking.getPaymentMode());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_CAR_FARE, booking.getCarFare());

				values.put(KEY_BOOKING_TO_BE_UPLOAD_ERP, booking.getERP());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_EXTRA_STOP, booking.getExtraStop());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_EXTRA_STOP_AMOUNT, booking.getExtraStopAmount());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_METERED_FARE, booking.getMeteredFare());
				
				values.put(KEY_BOOKING_TO_BE_UPLOAD_START_LAT, booking.getStartLat());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_START_LON, booking.getStartLon());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_END_LAT, booking.getEndLat());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_END_LON, booking.getEndLon());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_START_TIME, booking.getStartTime());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_END_TIME, booking.getEndTime());
				values.put(KEY_BOOKING_TO_BE_UPLOAD_DISTANCE_TRAVELLED_IN_METER, booking.getDistanceTravelledInMeter());
				
				// Inserting Row
				rowId = db.insertOrThrow(TABLE_BOOKING_TO_BE_UPLOAD, null, values);
				
				if(Constants.DEBUG_MODE) {
					Log.d(TAG_DB, TABLE_BOOKING_TO_BE_UPLOAD + "-data rowId: " + rowId);
				}
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}
		
		return rowId;
	}
	
	/**
	 * Check Booking To Be Upload is exists by Driver Id and Job No.
	 * 
	 * @param driverId
	 *            - The Driver Id
	 *            
	 * @param jobNo
	 *            - The Job No.
	 */
	public boolean isBookingToBeUploadExists(String driverId, String jobNo) {
		// COUNT(*) on driver id and job number; returns true when that job is already queued for
		// the driver.
		SQLiteDatabase db = getWritableDatabase();
		boolean isExists = false;

		// Select Query
		String selectQuery = "SELECT COUNT(*) FROM " + TABLE_BOOKING_TO_BE_UPLOAD
				+ " WHERE " + KEY_BOOKING_TO_BE_UPLOAD_DRIVER_ID + " = ?"
				+ " AND " + KEY_BOOKING_TO_BE_UPLOAD_JOB_NO + " = ?";
		
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId), String.valueOf(jobNo) });

		try {
			if (cursor.moveToFirst()) {				
				if (cursor.getInt(0) > 0) {
					// Booking To Be Upload is already exists
					isExists = true;
				} else {
					// Booking To Be Upload is not exists
					isExists = false;
				}
			}
		} catch (NumberFormatException e) {
			if (e != null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "NumberFormatException: " + e.toString());
			}
		} catch (Exception e) {
			if (e != null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExists;
	}
	
	/**
	 * Update Booking To Be Upload
	 * 
	 * @param driverId
	 *            - The Driver Id
	 * 
	 * @param booking
	 *            - The Booking Details
	 */
	public long updateBookingToBeUpload(String driverId, Booking booking) {
		// Rewrites every stored column of the queued row, setting the key columns to the values
		// they already hold. Returns 1 when the job is queued for the driver, else 0.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;
		
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_BOOKING_TO_BE_UPLOAD_JOB_NO, booking.getJobNo());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_DRIVER_ID, driverId);
			
			values.put(KEY_BOOKING_TO_BE_UPLOAD_STATUS, booking.getStatus());
			
			values.put(KEY_BOOKING_TO_BE_UPLOAD_PICKUP_LOCATION, booking.getPickupLocation());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_PICKUP_LAT, booking.getPickupLat());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_PICKUP_LON, booking.getPickupLon());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_PICKUP_POINT, booking.getPickupPoint());
			
			values.put(KEY_BOOKING_TO_BE_UPLOAD_DEST, booking.getDest());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_DEST_LAT, booking.getDestLat());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_DEST_LON, booking.getDestLon());
			
			values.put(KEY_BOOKING_TO_BE_UPLOAD_DRIVER_NOTES, booking.getDriverNotes());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_PAX_NAME, booking.getPaxName());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_PAX_CONTACT, booking.getPaxContact());
			
			values.put(KEY_BOOKING_TO_BE_UPLOAD_BOOKING_TIME, booking.getBookingTime());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_CONFIRMATION_TIME, booking.getConfirmationTime());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_BOOKING_FEE, booking.getBookingFee());

			values.put(KEY_BOOKING_TO_BE_UPLOAD_ESTIMATED_FARE, booking.getEstimatedFare());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_TAXI_FARE, booking.getTaxiFare());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_ETA, booking.getETA());
			
			values.put(KEY_BOOKING_TO_BE_UPLOAD_VEHICLE_ID, booking.getVehicleId());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_VEHICLE_TYPE, booking.getVehicleType());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_COMPANY_NAME, booking.getCompanyName());
			
			values.put(KEY_BOOKING_TO_BE_UPLOAD_PROMO_CODE, booking.getPromoCode());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_PROMO_AMOUNT, booking.getPromoAmount());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_PAYMENT_MODE, booking.getPaymentMode());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_CAR_FARE, booking.getCarFare());

			values.put(KEY_BOOKING_TO_BE_UPLOAD_ERP, booking.getERP());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_EXTRA_STOP, booking.getExtraStop());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_EXTRA_STOP_AMOUNT, booking.getExtraStopAmount());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_METERED_FARE, booking.getMeteredFare());
			
			values.put(KEY_BOOKING_TO_BE_UPLOAD_START_LAT, booking.getStartLat());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_START_LON, booking.getStartLon());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_END_LAT, booking.getEndLat());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_END_LON, booking.getEndLon());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_START_TIME, booking.getStartTime());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_END_TIME, booking.getEndTime());
			values.put(KEY_BOOKING_TO_BE_UPLOAD_DISTANCE_TRAVELLED_IN_METER, booking.getDistanceTravelledInMeter());
			
			// updating row
			rowId = db.update(TABLE_BOOKING_TO_BE_UPLOAD, values, KEY_BOOKING_TO_BE_UPLOAD_DRIVER_ID
					+ " = ? AND " + KEY_BOOKING_TO_BE_UPLOAD_JOB_NO + " = ?",
					new String[] { driverId, booking.getJobNo() });
			
			if(Constants.DEBUG_MODE) {
				Log.d(TAG_DB, TABLE_BOOKING_TO_BE_UPLOAD + "-data rowId: " + rowId);
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}

		return rowId;
	}
	
	/**
	 * Getting BookingsToBeUpload by DriverId
	 */
	public ArrayList<Booking> getBookingsToBeUploadByDriverId(String driverId) {
		// Returns every queued booking of the driver as a new list, empty when there are none.
		// Fields the table lacks stay at Booking's defaults. If a read fails partway, the bookings
		// built before the failure are returned and the rest are dropped, because the catch sits
		// outside the loop.
		SQLiteDatabase db = getWritableDatabase();
		ArrayList<Booking> bookingList = new ArrayList<Booking>();

		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_BOOKING_TO_BE_UPLOAD
				+ " WHERE " + KEY_BOOKING_TO_BE_UPLOAD_DRIVER_ID + " = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(driverId) });
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "selectQuery: " + selectQuery);
			Log.d(TAG_DB, "getBookingsToBeUploadByDriverId cursor.getCount(): " + cursor.getCount());
		}

		// looping through all rows and adding to list
		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				do {
					Booking booking = new Booking();
					
					booking.setJobNo(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_JOB_NO)));
					booking.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_STATUS)));
					
					booking.setPickupLocation(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_PICKUP_LOCATION)));
					booking.setPickupLat(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_PICKUP_LAT)));
					booking.setPickupLon(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_PICKUP_LON)));
					booking.setPickupPoint(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_PICKUP_POINT)));
					
					booking.setDest(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_DEST)));
					booking.setDestLat(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_DEST_LAT)));
					booking.setDestLon(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_DEST_LON)));
					
					booking.setDriverNotes(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_DRIVER_NOTES)));
					booking.setPaxName(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_PAX_NAME)));
					booking.setPaxContact(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_PAX_CONTACT)));
					
					booking.setBookingTime(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_BOOKING_TIME)));
					booking.setConfirmationTime(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_CONFIRMATION_TIME)));
					booking.setBookingFee(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_BOOKING_FEE)));
					
					booking.setEstimatedFare(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_ESTIMATED_FARE)));
					booking.setTaxiFare(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_TAXI_FARE)));
					booking.setETA(cursor.getInt(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_ETA)));
					
					booking.setVehicleId(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_VEHICLE_ID)));
					booking.setVehicleType(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_VEHICLE_TYPE)));
					booking.setCompanyName(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_COMPANY_NAME)));
					
					booking.setPromoCode(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_PROMO_CODE)));
					booking.setPromoAmount(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_PROMO_AMOUNT)));
					booking.setPaymentMode(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_PAYMENT_MODE)));
					booking.setCarFare(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_CAR_FARE)));

					booking.setERP(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_ERP)));
					booking.setExtraStop(cursor.getInt(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_EXTRA_STOP)));
					booking.setExtraStopAmount(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_EXTRA_STOP_AMOUNT)));
					booking.setMeteredFare(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_METERED_FARE)));
					
					booking.setStartLat(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_START_LAT)));
					booking.setStartLon(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_START_LON)));
					booking.setEndLat(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_END_LAT)));
					booking.setEndLon(cursor.getDouble(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_END_LON)));
					booking.setStartTime(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_START_TIME)));
					booking.setEndTime(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_END_TIME)));
					booking.setDistanceTravelledInMeter(cursor.getFloat(cursor.getColumnIndex(KEY_BOOKING_TO_BE_UPLOAD_DISTANCE_TRAVELLED_IN_METER)));
					
					// add booking to list
					bookingList.add(booking);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return list
		return bookingList;
	}

	/**
	 * Delete data Expired Booking To Be Upload by end datetime
	 * 
	 * @param expiryDateTime
	 *            - The Expiry Date Time
	 */
	public void deleteExpiredBookingToBeUpload(String expiryDateTime) {
		// Deletes queued rows of every driver whose end_time text sorts before expiryDateTime. The
		// comparison is on strings, so the argument must use the stored end_time format. Rows with
		// a NULL end_time are kept, because NULL < ? is never true.
		SQLiteDatabase db = getWritableDatabase();

		// delete row
		int rowDeleted = db.delete(TABLE_BOOKING_TO_BE_UPLOAD, KEY_BOOKING_TO_BE_UPLOAD_END_TIME + " < ?",
				new String[] { expiryDateTime });

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_BOOKING_TO_BE_UPLOAD + "-data deleted: " + rowDeleted);
		}
	}

	/**
	 * Delete data Booking To Be Upload by Driver Id and Job No.
	 * 
	 * @param driverId
	 *            - The Driver Id
	 * 
	 * @param jobNo
	 *            - The Job No.
	 */
	public void deleteBookingToBeUpload(String driverId, String jobNo) {
		// Removes one queued job for the driver. There is no try/catch, so errors reach the
		// caller.
		SQLiteDatabase db = getWritableDatabase();

		// delete row
		int rowDeleted = db.delete(TABLE_BOOKING_TO_BE_UPLOAD, KEY_BOOKING_TO_BE_UPLOAD_DRIVER_ID + " = ?" + " AND "
				+ KEY_BOOKING_TO_BE_UPLOAD_JOB_NO + " = ?",
				new String[] { driverId, jobNo });

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_BOOKING_TO_BE_UPLOAD + "-data deleted: " + rowDeleted);
		}
	}
	
	/**
	 * Delete all data Booking To Be Upload
	 */
	public void deleteAllBookingsToBeUpload() {
		// Empties the upload queue for all drivers.
		SQLiteDatabase db = getWritableDatabase();

		// delete all rows
		int rowDeleted = db.delete(TABLE_BOOKING_TO_BE_UPLOAD, null, null);

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_BOOKING_TO_BE_UPLOAD + "-data deleted: " + rowDeleted);
		}
	}
	// end - CRUD tbl_booking_to_be_upload

	/*
	 * ############################ ACCESS TABLE - tbl_activity_log
	 * #############################
	 */
	/**
	 * CRUD functions for tbl_activity_log
	 */
	// begin - CRUD tbl_activity_log

	public long addActivity(long timestampStart, long timestampStop,
			String description) {
		// Inserts one log row, with both times formatted by Utils.getTimeStampString. It uses the
		// same pattern that getActivityLog and deleteActivityLogs use for their cutoffs, and
		// keeping the patterns equal is what makes those string comparisons line up. Returns the
		// new AUTOINCREMENT id, or 0 on failure.
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = 0;
		
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_ACTIVITY_LOG_DESCRIPTION, description);
			// description and timestamp_start are NOT NULL in the schema. A null in either makes
			// insertOrThrow throw, which is caught, and 0 is returned.
			values.put(KEY_ACTIVITY_LOG_TIMESTAMP_START, Utils.getTimeStampString(timestampStart, "yyyy-MM-dd HH:mm:ss.SSS ZZZZ"));
			values.put(KEY_ACTIVITY_LOG_TIMESTAMP_END, Utils.getTimeStampString(timestampStop, "yyyy-MM-dd HH:mm:ss.SSS ZZZZ"));
			
			// Inserting Row
			rowId = db.insertOrThrow(TABLE_ACTIVITY_LOG, null, values);
			
			if(Constants.DEBUG_MODE) {
				Log.d(TAG_DB, TABLE_ACTIVITY_LOG + "-data rowId: " + rowId);
			}
		} catch (SQLException e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "SQLException: " + e.toString());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		}
		
		return rowId;
	}

	/**
	 * Getting tbl_activity_log
	 */
	public String getActivityLog(int numberOfDays) {
		// Builds one text report from log rows whose start time falls within the last numberOfDays
		// days, one newline-ended entry per row. Returns an empty string when nothing matches or
		// the first read fails.
		SQLiteDatabase db = getWritableDatabase();
		String activityLog = "";

		Calendar nowCalendar = Calendar.getInstance();
		// Subtracting days moves the calendar back but keeps the time of day. With numberOfDays 7,
		// the cutoff is the current clock time seven days ago, not midnight.
		nowCalendar.add(Calendar.DAY_OF_YEAR, - numberOfDays);
		// Must match the pattern addActivity writes, because the cutoff is compared with stored
		// text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ZZZZ");
		
		if(Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "tbl_activity_log nowCalendar.getTime()" + sdf.format(nowCalendar.getTime()));
		}
		
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_ACTIVITY_LOG
				+ " WHERE " + KEY_ACTIVITY_LOG_TIMESTAMP_START + " >= \"" + sdf.format(nowCalendar.getTime()) + "\"";

		// The cutoff is inlined in double quotes rather than bound; it comes from SimpleDateFormat
		// output. The >= is a text comparison, which follows time order because the pattern puts
		// the fixed-width year-to-millisecond part before the zone.
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "tbl_activity_log selectQuery: " + selectQuery);
			Log.d(TAG_DB, "tbl_activity_log getActivityLog cursor.getCount(): " + cursor.getCount());
		}

		// looping through all rows and adding to list
		try {
			// moving to first row
			if (cursor.moveToFirst()) {
				do {
					// Rows whose end text equals "0", ignoring case, get the short one-line form;
					// any other end value gets the call/response form with a duration. A NULL end
					// makes this call throw, and the catch below then stops the loop and returns
					// the text built so far.
					if (!cursor
							.getString(
									cursor.getColumnIndex(KEY_ACTIVITY_LOG_TIMESTAMP_END))
							.equalsIgnoreCase("0")) {
						// this record with end timestamp
						long startTime = Utils.getTimeStampLong(cursor
								.getString(cursor
										.getColumnIndex(KEY_ACTIVITY_LOG_TIMESTAMP_START)),
										"yyyy-MM-dd HH:mm:ss.SSS ZZZZ");

						// Both strings are parsed back with the same pattern, so stopTime minus
						// startTime is the elapsed time in milliseconds.
						long stopTime = Utils.getTimeStampLong(cursor
								.getString(cursor
										.getColumnIndex(KEY_ACTIVITY_LOG_TIMESTAMP_END)),
										"yyyy-MM-dd HH:mm:ss.SSS ZZZZ");

						// duration in milliseconds
						double duration = stopTime - startTime;

						// Appends start time, description, end time and the description again, so
						// each entry reads as a call at the start and a response at the end on one
						// line.
						activityLog += cursor
								.getString(cursor
										.getColumnIndex(KEY_ACTIVITY_LOG_TIMESTAMP_START));
						activityLog += " Calling "
								+ cursor.getString(cursor
										.getColumnIndex(KEY_ACTIVITY_LOG_DESCRIPTION));
						activityLog += ", "
								+ cursor.getString(cursor
										.getColumnIndex(KEY_ACTIVITY_LOG_TIMESTAMP_END));
						activityLog += " Response from "
								+ cursor.getString(cursor
										.getColumnIndex(KEY_ACTIVITY_LOG_DESCRIPTION));

						// Durations of at least 1000 ms are printed in seconds, shorter ones in
						// milliseconds, both with three decimals. Example: 1500 ms gives 1.500 s,
						// 250 ms gives 250.000 ms, and exactly 1000 gives 1.000 s.
						if (duration >= 1000) {
							// convert to second unit
							duration /= 1000;
							activityLog += " - Duration ("
									+ String.format("%.3f", duration) + " s)\n";
						} else {
							activityLog += " - Duration ("
									+ String.format("%.3f", duration) + " ms)\n";
						}
					} else {
						// this record with no end timestamp
						activityLog += cursor
								.getString(cursor
										.getColumnIndex(KEY_ACTIVITY_LOG_TIMESTAMP_START))
								+ " "
								+ cursor.getString(cursor
										.getColumnIndex(KEY_ACTIVITY_LOG_DESCRIPTION))
								+ "\n";
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			if(e!=null && Constants.DEBUG_MODE) {
				Log.e(TAG_DB, "Exception: " + e.toString());
			}
		} finally {
			// ensure to close Cursor
			if (cursor != null) {
				cursor.close();
			}
		}

		// return activityLog
		return activityLog;
	}
	
	/**
	 * Delete all data Activity Log older than the given number of days
	 */
	public void deleteActivityLogs(int numberOfDays) {
		// Removes log rows whose start text sorts before the cutoff, numberOfDays days back,
		// across all rows. A row exactly at the cutoff is kept, which agrees with the >= filter in
		// getActivityLog.
		SQLiteDatabase db = getWritableDatabase();
		
		// The cutoff is computed from the current time on each call. numberOfDays 0 deletes every
		// row that started before now.
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.add(Calendar.DAY_OF_YEAR, - numberOfDays);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ZZZZ");
		
		if(Constants.DEBUG_MODE) {
			Log.d(TAG_DB, "tbl_activity_log nowCalendar.getTime()" + sdf.format(nowCalendar.getTime()));
		}

		// delete row
		int rowDeleted = db.delete(TABLE_ACTIVITY_LOG, KEY_ACTIVITY_LOG_TIMESTAMP_START + " < ?",
				new String[] { String.valueOf(sdf.format(nowCalendar.getTime())) });

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_ACTIVITY_LOG + "-data deleted: " + rowDeleted);
		}
	}

	/**
	 * Delete all data Activity Log
	 */
	public void deleteAllActivityLogs() {
		// Empties the whole activity log, whatever the age of the rows.
		SQLiteDatabase db = getWritableDatabase();

		// delete all rows
		int rowDeleted = db.delete(TABLE_ACTIVITY_LOG, null, null);

		if (rowDeleted > 0 && Constants.DEBUG_MODE) {
			// successfully deleted
			Log.d(TAG_DB, TABLE_ACTIVITY_LOG + "-data deleted: " + rowDeleted);
		}
	}
	// end - CRUD tbl_activity_log

}
