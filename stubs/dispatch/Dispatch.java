// Stand-in for the dispatch server's records and rules (the real server is not available to this build).
package dispatch;

import com.obsatix.cdgdriver.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * What the dispatch server knows: settings, vehicles, drivers with their sessions, bookings,
 * messages and trips. It is seeded from the data file (see DispatchServer) and changed only by
 * the API calls and by DispatchServer's static API. answer() takes one API method with its form
 * parameters and gives the JSON reply, under the keys and JSON types the app reads. Not
 * thread-safe: DispatchServer serialises every use.
 */
final class Dispatch {

    /** The server's own zone: a city in China, so times carry +0800. */
    static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    /** Below this credit the driver gets the low-credit message (the jobs screen shows it under 20 too). */
    static final double LOW_CREDIT = 20;

    /** Booking keys handed to the app as they are stored. */
    private static final String[] BOOKING_KEYS = { "jobNo", "jobStatus", "pickupLoc", "pickupLat", "pickupLng",
            "pickupPt", "dest", "destLat", "destLng", "driverNotes", "paxName", "paxContact", "bookingFee",
            "estimatedFare", "eta", "promoCode", "promoAmt", "paymentMode", "carFare", "driverStartMeter",
            "bookingTips", "bookingTipsVal", "burnFuelAmt" };

    private interface Handler {
        JSONObject handle(Call c) throws JSONException;
    }

    /** One call's parameters, with the ones every call carries taken out. */
    private static final class Call {
        final Map<String, String> p;
        final String deviceUDID, deviceType, driverID;
        final long sessionID;
        /** The caller, once its session is checked. */
        JSONObject driver;

        Call(Map<String, String> p) {
            this.p = p;
            deviceUDID = get("deviceUDID");
            deviceType = get("deviceType");
            driverID = get("driverID");
            sessionID = (long) num(get("sessionID"));
        }

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private final Map<String, Handler> open = new LinkedHashMap<String, Handler>();
    private final Map<String, Handler> inSession = new LinkedHashMap<String, Handler>();

    private final long seededAt = System.currentTimeMillis();
    private final SecureRandom random = new SecureRandom();
    /** The getSetting reply's values; DispatchServer.setting changes them. */
    final JSONObject settings;
    private final Map<String, JSONObject> vehicles = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> drivers = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> bookings = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> messages = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> trips = new LinkedHashMap<String, JSONObject>();
    private long nextMsgId = 1;
    /** The last one-time code made by requestOTP, for the test side (no SMS can be read here). */
    String lastOtp;
    /** While true every call is refused with the system-under-maintenance code. */
    boolean maintenance;

    Dispatch(JSONObject data) throws JSONException {
        settings = data.getJSONObject("settings");
        for (JSONObject v : list(data, "vehicles")) vehicles.put(v.getString("vehicleID"), v);
        for (JSONObject d : list(data, "drivers")) drivers.put(d.getString("driverID"), d);
        for (JSONObject b : list(data, "bookings")) {
            b.put("bookedMillis", at(b, "bookedAt"));
            b.put("pickupMillis", at(b, "pickupAt"));
            if (b.has("confirmedAt")) b.put("confirmedMillis", at(b, "confirmedAt"));
            b.put("bids", new JSONArray());
            bookings.put(b.getString("jobNo"), b);
        }
        for (JSONObject m : list(data, "messages")) {
            m.put("millis", at(m, "sentAt"));
            messages.add(m);
            nextMsgId = Math.max(nextMsgId, m.getLong("msgId") + 1);
        }
        for (JSONObject t : list(data, "trips")) {
            t.put("bookedMillis", at(t, "bookedAt"));
            trips.put(t.getString("jobNo"), t);
        }

        open.put(Constants.API_METHOD_GET_SETTING, this::getSetting);
        open.put(Constants.API_METHOD_LOGIN, this::login);
        open.put(Constants.API_METHOD_FORGOT_PASSWORD, this::forgotPassword);

        inSession.put(Constants.API_METHOD_GET_CURRENT_USER_STATE, this::getCurrentUserState);
        inSession.put(Constants.API_METHOD_GET_ADVANCE_USER_STATE, this::getAdvanceUserState);
        inSession.put(Constants.API_METHOD_LOGOUT, this::logout);
        inSession.put(Constants.API_METHOD_UPDATE_NOTIFICATION_TOKEN, this::updateNotificationToken);
        inSession.put(Constants.API_METHOD_VALIDATE_EXISTING_DRIVERS, this::validateExistingDrivers);
        inSession.put(Constants.API_METHOD_SELECT_VEHICLE, c -> takeVehicle(c, "true".equalsIgnoreCase(c.get("logoutOtherDrivers"))));
        inSession.put(Constants.API_METHOD_LOGOUT_OTHER_DRIVERS, c -> takeVehicle(c, true));
        // The status and position these carry are stored for every call (see answer).
        inSession.put(Constants.API_METHOD_TOGGLE_STATUS, c -> ok("状态已更新"));
        inSession.put(Constants.API_METHOD_UPDATE_LOCATION, c -> ok(""));

        inSession.put(Constants.API_METHOD_ACCEPT_JOB, this::accept);
        inSession.put(Constants.API_METHOD_CHECK_JOB_STATUS, this::checkJobStatus);
        inSession.put(Constants.API_METHOD_DRIVER_REJECT, this::release);
        inSession.put(Constants.API_METHOD_TIMEOUT_REJECT, this::release);
        inSession.put(Constants.API_METHOD_SYSTEM_REJECT, this::release);
        inSession.put(Constants.API_METHOD_JOB_CONFIRMED, this::jobConfirmed);
        inSession.put(Constants.API_METHOD_JOB_CANCELLED, this::jobCancelled);
        inSession.put(Constants.API_METHOD_ARRIVED_AT_PICKUP_LOCATION,
                c -> move(c, Constants.BOOKING_STATUS_ARRIVED, Constants.BOOKING_STATUS_CONFIRMED));
        inSession.put(Constants.API_METHOD_START_TRIP,
                c -> move(c, Constants.BOOKING_STATUS_ON_BOARD, Constants.BOOKING_STATUS_CONFIRMED, Constants.BOOKING_STATUS_ARRIVED));
        inSession.put(Constants.API_METHOD_NO_SHOW, this::noShow);
        inSession.put(Constants.API_METHOD_END_TRIP,
                c -> move(c, Constants.BOOKING_STATUS_COMPLETED, Constants.BOOKING_STATUS_ON_BOARD));
        inSession.put(Constants.API_METHOD_CALL_PAX, c -> contactPax(c, "paxCalls"));
        inSession.put(Constants.API_METHOD_SMS_PAX, c -> contactPax(c, "paxSms"));
        inSession.put(Constants.API_METHOD_UPLOAD_TRIP, this::uploadTrip);
        inSession.put(Constants.API_METHOD_GET_BOOKING, this::getBooking);
        inSession.put(Constants.API_METHOD_GET_JOB_LISTING, this::getJobListing);
        inSession.put(Constants.API_METHOD_GET_JOB_HISTORY, this::getJobHistory);

        inSession.put(Constants.API_METHOD_GET_MSGS, c -> msgList(c, Constants.MSG_TYPE_TO_MOBILE));
        inSession.put(Constants.API_METHOD_GET_OUTBOX_MSGS, c -> msgList(c, Constants.MSG_TYPE_FROM_MOBILE));
        inSession.put(Constants.API_METHOD_GET_MSG, this::getMsg);
        inSession.put(Constants.API_METHOD_READ_MSG, this::readMsg);
        inSession.put(Constants.API_METHOD_RECEIVE_MSG, this::receiveMsg);
        inSession.put(Constants.API_METHOD_DELETE_MSG, this::deleteMsg);
        inSession.put(Constants.API_METHOD_SEND_MSG, this::sendMsg);

        inSession.put(Constants.API_METHOD_UPDATE_PROFILE, this::updateProfile);
        inSession.put(Constants.API_METHOD_REQUEST_OTP, this::requestOTP);
        inSession.put(Constants.API_METHOD_CHECK_OTP, this::checkOTP);
        inSession.put(Constants.API_METHOD_UPDATE_PASSWORD, this::updatePassword);
    }

    /**
     * The reply to one API method, or null for a method the server does not have. Every method
     * but getSetting, login and forgotPassword needs the driver's current session; a call with a
     * session then also records the status and position it carries.
     */
    JSONObject answer(String method, Map<String, String> params) throws JSONException {
        Call c = new Call(params);
        if (maintenance && (open.containsKey(method) || inSession.containsKey(method))) {
            return fail(Constants.ERROR_CODE_SYSTEM_UNDER_MAINTENANCE, "系统维护中，请稍后再试");
        }
        if (open.containsKey(method)) return open.get(method).handle(c);
        if (!inSession.containsKey(method)) return null;
        c.driver = drivers.get(c.driverID);
        if (c.driver == null || c.sessionID == 0 || c.sessionID != c.driver.optLong("session")) {
            if (c.driver != null && c.sessionID != 0 && c.sessionID == c.driver.optLong("forcedSession")) {
                return fail(Constants.ERROR_CODE_FORCE_LOG_OUT, "该车辆已由其他司机登录，您已被登出");
            }
            return fail(Constants.ERROR_CODE_INVALID_SESSION_ID, "登录已失效，请重新登录");
        }
        track(c);
        return inSession.get(method).handle(c);
    }

    // ---- start and account ----

    private JSONObject getSetting(Call c) throws JSONException {
        return copy(settings, ok(""));
    }

    private JSONObject login(Call c) throws JSONException {
        JSONObject d = drivers.get(c.get("userID"));
        if (d == null) return fail(0, "账号不存在");
        if (!d.getString("password").equals(c.get("password"))) return fail(0, "密码错误");
        // A new session replaces the old one, which is stale from now on.
        d.put("session", 100000000000L + (random.nextLong() & Long.MAX_VALUE) % 900000000000L);
        d.remove("forcedSession");
        d.put("deviceUDID", c.deviceUDID);
        d.put("notificationToken", c.get("notificationToken"));
        JSONObject r = ok("登录成功");
        for (String k : new String[] { "driverID", "name", "email", "mobile", "mobile2", "address", "bank", "bankAcct" }) {
            r.put(k, d.optString(k));
        }
        r.put("driverNric", d.getString("driverID"));
        r.put("sessionID", d.getLong("session"));
        JSONArray vs = new JSONArray();
        for (String v : strings(d.getJSONArray("vehicles"))) vs.put(vehicleView(v, new JSONObject()));
        r.put("vehicles", vs);
        r.put("currentBooking", currentBooking(d));
        return r;
    }

    private JSONObject forgotPassword(Call c) throws JSONException {
        JSONObject d = drivers.get(c.get("userID"));
        if (d == null) return fail(0, "账号不存在");
        return ok("重置密码的短信已发送至" + mask(d.getString("mobile")));
    }

    private JSONObject logout(Call c) throws JSONException {
        c.driver.put("session", 0L);
        c.driver.put("vehicleID", "");
        c.driver.put("vehicleStatus", Constants.VEHICLE_STATUS_OFFLINE);
        return ok("已登出");
    }

    private JSONObject updateNotificationToken(Call c) throws JSONException {
        c.driver.put("notificationToken", c.get("notificationToken"));
        return ok("");
    }

    private JSONObject getCurrentUserState(Call c) throws JSONException {
        return driverState(c).put("currentBooking", currentBooking(c.driver));
    }

    /** The booking named by jobNo, or else the driver's advance job under way. */
    private JSONObject getAdvanceUserState(Call c) throws JSONException {
        JSONObject b = bookings.get(c.get("jobNo"));
        if (b == null) b = find(c.driverID, "ADVANCE", Constants.BOOKING_STATUS_ARRIVED, Constants.BOOKING_STATUS_ON_BOARD);
        boolean advance = b != null && "ADVANCE".equals(b.optString("jobType"));
        return driverState(c).put("advanceBooking", advance ? view(b, c.driverID) : noBooking());
    }

    private JSONObject updateProfile(Call c) throws JSONException {
        String mobile = c.get("mobile");
        if (!mobile.equals(c.driver.optString("mobile")) && !mobile.equals(c.driver.optString("verifiedMobile"))) {
            return fail(0, "新手机号码尚未验证");
        }
        if (!c.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(0, "电子邮箱格式不正确");
        c.driver.put("email", c.get("email"));
        c.driver.put("mobile", mobile);
        c.driver.remove("verifiedMobile");
        for (String k : new String[] { "bank", "bankAcct" }) {
            if (c.p.containsKey(k)) c.driver.put(k, c.get(k));
        }
        return ok("个人资料已更新");
    }

    private JSONObject requestOTP(Call c) throws JSONException {
        String mobile = c.get("newMobile");
        if (!mobile.matches("\\d{11}")) return fail(0, "手机号码格式不正确");
        lastOtp = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        c.driver.put("otp", lastOtp);
        c.driver.put("otpMobile", mobile);
        return ok("验证码已发送至" + mask(mobile));
    }

    /** A code is good once: it verifies the number it was sent to, for the next updateProfile. */
    private JSONObject checkOTP(Call c) throws JSONException {
        if (c.get("otp").isEmpty() || !c.get("otp").equals(c.driver.optString("otp"))) return fail(0, "验证码错误");
        c.driver.remove("otp");
        c.driver.put("verifiedMobile", c.driver.optString("otpMobile"));
        return ok("验证成功");
    }

    private JSONObject updatePassword(Call c) throws JSONException {
        if (!c.get("oldPassword").equals(c.driver.getString("password"))) return fail(0, "原密码错误");
        if (!c.get("newPassword").matches("\\d{5}")) return fail(0, "新密码须为5位数字");
        c.driver.put("password", c.get("newPassword"));
        return ok("密码已修改");
    }

    // ---- vehicles and status ----

    private JSONObject validateExistingDrivers(Call c) throws JSONException {
        String v = c.get("vehicleID");
        if (!strings(c.driver.getJSONArray("vehicles")).contains(v)) return fail(0, "该车辆不属于您");
        return ok("").put("existingDrivers", !holders(v, c.driverID).isEmpty());
    }

    /**
     * Takes the vehicle. Other drivers holding it are logged out when the caller asks for it; else
     * a resting (BUSY) caller shares it with them, and one who would drive is refused (the app asks
     * validateExistingDrivers before it goes ready).
     */
    private JSONObject takeVehicle(Call c, boolean logoutOthers) throws JSONException {
        String v = c.get("vehicleID");
        if (!strings(c.driver.getJSONArray("vehicles")).contains(v)) return fail(0, "该车辆不属于您");
        List<JSONObject> others = holders(v, c.driverID);
        boolean resting = Constants.VEHICLE_STATUS_BUSY.equals(c.get("vehicleStatus"));
        if (!others.isEmpty() && !logoutOthers && !resting) return fail(0, "该车辆正在被其他司机使用");
        for (JSONObject o : logoutOthers ? others : new ArrayList<JSONObject>()) {
            o.put("forcedSession", o.optLong("session"));
            o.put("session", 0L);
            o.put("vehicleID", "");
            o.put("vehicleStatus", Constants.VEHICLE_STATUS_OFFLINE);
        }
        c.driver.put("vehicleID", v);
        return ok("已选择车辆" + v);
    }

    /** Stores the vehicle status and the position a call carries (a 0,0 position is no fix). */
    private void track(Call c) throws JSONException {
        if (!c.get("vehicleStatus").isEmpty()) c.driver.put("vehicleStatus", c.get("vehicleStatus"));
        if (num(c.get("lat")) == 0 || num(c.get("lng")) == 0) return;
        for (String k : new String[] { "lat", "lng", "speed", "direction", "gpsAccuracy" }) {
            c.driver.put(k, num(c.get(k)));
        }
        c.driver.put("eventTime", c.get("eventTime"));
    }

    // ---- jobs ----

    /** Records the driver's bid; checkJobStatus then gives the job to the first bidder. */
    private JSONObject accept(Call c) throws JSONException {
        JSONObject b = bookings.get(c.get("jobNo"));
        if (b == null) return fail(Constants.ERROR_CODE_JOB_NOT_FOUND, "订单不存在");
        if (c.driverID.equals(b.optString("driverID")) && active(b)) return ok("您已接单");
        if (b.getInt("jobStatus") != Constants.BOOKING_STATUS_PENDING) return fail(0, unavailable(b, c.driverID));
        if (c.driver.optDouble("credit", 0) <= 0) return fail(0, "余额不足，请充值后再接单");
        if (bidOf(b, c.driverID) >= 0) return ok("已抢单，等待确认");
        b.getJSONArray("bids").put(new JSONObject().put("driverID", c.driverID).put("vehicleID", c.get("vehicleID"))
                .put("eta", (int) num(c.get("eta"))));
        return ok("已抢单，等待确认");
    }

    private JSONObject checkJobStatus(Call c) throws JSONException {
        JSONObject b = bookings.get(c.get("jobNo"));
        if (b == null) return fail(Constants.ERROR_CODE_JOB_NOT_FOUND, "订单不存在");
        JSONArray bids = b.getJSONArray("bids");
        if (b.getInt("jobStatus") == Constants.BOOKING_STATUS_PENDING && bids.length() > 0) {
            JSONObject winner = bids.getJSONObject(0);
            b.put("driverID", winner.getString("driverID"));
            b.put("vehicleID", winner.getString("vehicleID"));
            if (winner.getInt("eta") > 0) b.put("eta", winner.getInt("eta"));
            b.put("jobStatus", Constants.BOOKING_STATUS_CONFIRMED);
            b.put("confirmedMillis", System.currentTimeMillis());
            b.put("bids", new JSONArray());
        }
        boolean assigned = c.driverID.equals(b.optString("driverID")) && active(b);
        JSONObject r = ok(assigned ? "订单已派给您" : unavailable(b, c.driverID)).put("jobAssigned", assigned);
        return assigned ? copy(view(b, c.driverID), r) : r;
    }

    /** driverReject, timeoutReject and systemReject: the bid is withdrawn, a confirmed job goes back to pending. */
    private JSONObject release(Call c) throws JSONException {
        JSONObject b = bookings.get(c.get("jobNo"));
        if (b == null) return fail(Constants.ERROR_CODE_JOB_NOT_FOUND, "订单不存在");
        int bid = bidOf(b, c.driverID);
        if (bid >= 0) b.getJSONArray("bids").remove(bid);
        if (c.driverID.equals(b.optString("driverID"))) {
            int s = b.getInt("jobStatus");
            if (s == Constants.BOOKING_STATUS_ARRIVED || s == Constants.BOOKING_STATUS_ON_BOARD) return fail(0, "订单已开始，不能拒绝");
            if (s == Constants.BOOKING_STATUS_CONFIRMED) {
                b.put("jobStatus", Constants.BOOKING_STATUS_PENDING);
                b.remove("driverID");
                b.remove("vehicleID");
                b.remove("confirmedMillis");
            }
        }
        return ok("已拒绝订单");
    }

    private JSONObject jobConfirmed(Call c) throws JSONException {
        JSONObject b = mine(c);
        if (b == null || !active(b)) return fail(Constants.ERROR_CODE_JOB_NOT_FOUND, "订单不存在");
        b.put("acknowledged", true);
        return ok("");
    }

    private JSONObject jobCancelled(Call c) throws JSONException {
        JSONObject b = bookings.get(c.get("jobNo"));
        if (b == null) return fail(Constants.ERROR_CODE_JOB_NOT_FOUND, "订单不存在");
        if (b.getInt("jobStatus") != Constants.BOOKING_STATUS_CANCELLED) return fail(0, "订单未被取消");
        return ok("");
    }

    /** Moves the caller's booking to the status "to" from one of "from"; repeating a move that is done is fine. */
    private JSONObject move(Call c, int to, int... from) throws JSONException {
        JSONObject b = mine(c);
        if (b == null) return fail(Constants.ERROR_CODE_JOB_NOT_FOUND, "订单不存在");
        int s = b.getInt("jobStatus");
        for (int f : from) if (s == f) b.put("jobStatus", to);
        if (b.getInt("jobStatus") != to) return fail(0, "订单当前状态（" + s + "）不能执行此操作");
        return ok("");
    }

    /** A no-show ends the job; it joins the driver's history without a fare. */
    private JSONObject noShow(Call c) throws JSONException {
        JSONObject r = move(c, Constants.BOOKING_STATUS_NO_SHOW, Constants.BOOKING_STATUS_ARRIVED);
        if (r.getBoolean("status")) trips.put(c.get("jobNo"), trip(mine(c)).put("taxiFare", 0.0));
        return r;
    }

    private JSONObject contactPax(Call c, String counter) throws JSONException {
        JSONObject b = mine(c);
        if (b == null || !active(b)) return fail(Constants.ERROR_CODE_JOB_NOT_FOUND, "订单不存在");
        b.put(counter, b.optInt(counter) + 1);
        return ok("");
    }

    /** Stores the ended trip with its fare; the booking fee comes off the driver's credit once. */
    private JSONObject uploadTrip(Call c) throws JSONException {
        JSONObject b = mine(c);
        if (b == null) return fail(Constants.ERROR_CODE_JOB_NOT_FOUND, "订单不存在");
        if (b.getInt("jobStatus") != Constants.BOOKING_STATUS_COMPLETED) return fail(0, "行程尚未结束");
        if (!trips.containsKey(b.getString("jobNo"))) {
            c.driver.put("credit", c.driver.optDouble("credit", 0) - num(c.get("bookingFee")));
        }
        JSONObject t = trip(b);
        t.put("taxiFare", num(c.get("totalFare")));
        t.put("bookingFee", num(c.get("bookingFee")));
        t.put("cashless", "true".equalsIgnoreCase(c.get("cashlessPayment")));
        for (String k : new String[] { "meterFare", "distance", "erp", "extraStopAmt", "carFare", "bookingTips", "burnFuelAmt", "promoAmt" }) {
            t.put(k, num(c.get(k)));
        }
        for (String k : new String[] { "startTime", "endTime", "paymentMode", "promoCode" }) t.put(k, c.get(k));
        t.put("extraStop", (int) num(c.get("extraStop")));
        trips.put(b.getString("jobNo"), t);
        b.put("taxiFare", t.getDouble("taxiFare"));
        return ok("行程已上传");
    }

    private JSONObject getBooking(Call c) throws JSONException {
        JSONObject b = mine(c);
        if (b == null) return fail(Constants.ERROR_CODE_JOB_NOT_FOUND, "订单不存在");
        return copy(view(b, c.driverID), ok(""));
    }

    /** The driver's advance jobs still to drive (and those cancelled), by pickup time. */
    private JSONObject getJobListing(Call c) throws JSONException {
        List<JSONObject> jobs = new ArrayList<JSONObject>();
        for (JSONObject b : bookings.values()) {
            int s = b.getInt("jobStatus");
            if ("ADVANCE".equals(b.optString("jobType")) && c.driverID.equals(b.optString("driverID"))
                    && (active(b) || s == Constants.BOOKING_STATUS_CANCELLED)) {
                jobs.add(b);
            }
        }
        jobs.sort((x, y) -> Long.compare(x.optLong("pickupMillis"), y.optLong("pickupMillis")));
        JSONArray rows = new JSONArray();
        for (JSONObject b : jobs) {
            JSONObject row = new JSONObject();
            for (String k : new String[] { "jobNo", "pickupLoc", "dest", "jobStatus" }) row.put(k, b.get(k));
            row.put("pickupTime", time(b.getLong("pickupMillis")));
            row.put("taxiFare", b.optDouble("taxiFare", b.getDouble("estimatedFare")));
            row.put("vehicleID", b.optString("vehicleID"));
            row.put("companyName", vehicleView(b.optString("vehicleID"), new JSONObject()).getString("company"));
            rows.put(row);
        }
        return ok("").put("history", rows);
    }

    /** Trips of this month and the two before it, their counts, and this month's takings. */
    private JSONObject getJobHistory(Call c) throws JSONException {
        int[] count = new int[3];
        double payment = 0, cashless = 0;
        JSONArray rows = new JSONArray();
        for (JSONObject t : trips.values()) {
            if (!c.driverID.equals(t.getString("driverID"))) continue;
            int ago = monthsAgo(t.getLong("bookedMillis"));
            if (ago < 0 || ago > 2) continue;
            boolean done = t.getInt("jobStatus") == Constants.BOOKING_STATUS_COMPLETED;
            if (done) count[ago]++;
            if (done && ago == 0) {
                payment += t.getDouble("taxiFare");
                if (t.optBoolean("cashless")) cashless += t.getDouble("taxiFare");
            }
            JSONObject row = new JSONObject();
            for (String k : new String[] { "jobNo", "pickupLoc", "dest", "vehicleID", "taxiFare", "jobStatus" }) row.put(k, t.opt(k));
            row.put("bookingTime", time(t.getLong("bookedMillis")));
            row.put("companyName", vehicleView(t.optString("vehicleID"), new JSONObject()).getString("company"));
            rows.put(row);
        }
        return ok("").put("firstMonthTrips", count[0]).put("secondMonthTrips", count[1]).put("thirdMonthTrips", count[2])
                .put("creditLeft", c.driver.optDouble("credit", 0)).put("firstMthPayment", payment)
                .put("firstMthReconcilePayment", cashless).put("history", rows);
    }

    // ---- messages ----

    private JSONObject msgList(Call c, int type) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject m : messages) {
            if (c.driverID.equals(m.getString("driverID")) && m.getInt("msgType") == type) rows.put(msgView(m));
        }
        return ok("").put("history", rows);
    }

    private JSONObject getMsg(Call c) throws JSONException {
        JSONObject m = msg(c, 0);
        return m == null ? fail(0, "消息不存在") : ok("").put("msg", msgView(m));
    }

    private JSONObject readMsg(Call c) throws JSONException {
        JSONObject m = msg(c, Constants.MSG_TYPE_TO_MOBILE);
        if (m == null) return fail(0, "消息不存在");
        m.put("msgStatus", Constants.MSG_STATUS_READ);
        return ok("");
    }

    private JSONObject receiveMsg(Call c) throws JSONException {
        JSONObject m = msg(c, Constants.MSG_TYPE_TO_MOBILE);
        if (m == null) return fail(0, "消息不存在");
        m.put("msgStatus", Constants.MSG_STATUS_READ);
        m.put("acknowledged", true);
        return ok("已确认收到");
    }

    private JSONObject deleteMsg(Call c) throws JSONException {
        JSONObject m = msg(c, 0);
        if (m == null) return fail(0, "消息不存在");
        messages.remove(m);
        return ok("消息已删除");
    }

    private JSONObject sendMsg(Call c) throws JSONException {
        if (c.get("msg").isEmpty()) return fail(0, "消息内容不能为空");
        addMessage(c.driverID, Constants.MSG_TYPE_FROM_MOBILE, c.get("msg"), false);
        return ok("消息已发送");
    }

    void credit(String driverID, double credit) throws JSONException {
        drivers.get(driverID).put("credit", credit);
    }

    void booking(String jobNo, String key, Object value) throws JSONException {
        bookings.get(jobNo).put(key, value);
    }

    /** A copy of the history entry of a job, or null. */
    JSONObject historyEntry(String jobNo) throws JSONException {
        JSONObject t = trips.get(jobNo);
        return t == null ? null : new JSONObject(t.toString());
    }

    /** Adds a message to a driver's inbox (MSG_TYPE_TO_MOBILE) or outbox (MSG_TYPE_FROM_MOBILE). */
    JSONObject addMessage(String driverID, int type, String text, boolean needsReply) throws JSONException {
        JSONObject m = new JSONObject().put("msgId", nextMsgId++).put("driverID", driverID).put("msgType", type)
                .put("message", text).put("millis", System.currentTimeMillis())
                .put("msgStatus", Constants.MSG_STATUS_UNREAD).put("needsReply", needsReply);
        messages.add(m);
        return m;
    }

    // ---- push payloads (a real dispatch server sends these by push) ----

    /**
     * The push payload (UMessage.custom) of the given NOTIFICATION_TYPE_* for a booking, as sent
     * to the given driver: type, alert, tts, jobType, jobNo and the booking's fields as that
     * driver sees them. A booking not yet assigned carries the driver's vehicle.
     */
    JSONObject push(String driverID, int type, String jobNo) throws JSONException {
        JSONObject d = drivers.get(driverID);
        JSONObject p = new JSONObject().put("type", type);
        if (type == Constants.NOTIFICATION_TYPE_FORCE_LOGOUT) {
            String alert = "您的账号已在其他设备或车辆登录，请重新登录";
            return p.put("alert", alert).put("tts", alert);
        }
        JSONObject b = bookings.get(jobNo);
        if (b == null) throw new IllegalArgumentException("no booking " + jobNo);
        boolean advance = "ADVANCE".equals(b.optString("jobType"));
        String route = "从" + b.getString("pickupLoc") + "到" + b.getString("dest");
        String alert;
        if (type == Constants.NOTIFICATION_TYPE_AVAILABLE_JOB) alert = "您有新的" + (advance ? "预约" : "即时") + "订单，" + route;
        else if (type == Constants.NOTIFICATION_TYPE_JOB_CONFIRMED) alert = "订单" + jobNo + "已确认，" + route;
        else if (type == Constants.NOTIFICATION_TYPE_JOB_CANCELLED) alert = "乘客已取消订单" + jobNo;
        else if (type == Constants.NOTIFICATION_TYPE_PAYMENT_RESULT) alert = "订单" + jobNo + "已付款¥"
                + String.format(Locale.ROOT, "%.2f", b.optDouble("taxiFare", b.getDouble("estimatedFare")));
        else throw new IllegalArgumentException("no booking push of type " + type);
        copy(view(b, driverID), p).put("type", type).put("alert", alert).put("tts", alert).put("jobType", b.getString("jobType"));
        if (p.getString("vehicleID").isEmpty() && d != null) vehicleView(d.optString("vehicleID"), p);
        double km = d == null || !d.has("lat") ? 0 : distanceKm(d.getDouble("lat"), d.getDouble("lng"), b.getDouble("pickupLat"), b.getDouble("pickupLng"));
        return p.put("distancePickup", Math.round(km * 100) / 100.0);
    }

    /** Cancels a booking (as a passenger would) and gives the type-4 push for the driver who held it. */
    JSONObject cancel(String jobNo) throws JSONException {
        JSONObject b = bookings.get(jobNo);
        if (b == null) throw new IllegalArgumentException("no booking " + jobNo);
        b.put("jobStatus", Constants.BOOKING_STATUS_CANCELLED);
        b.put("bids", new JSONArray());
        return push(b.optString("driverID"), Constants.NOTIFICATION_TYPE_JOB_CANCELLED, jobNo);
    }

    // ---- views and lookups ----

    /** The booking as the given driver sees it: one assigned to someone else has failed for him. */
    private JSONObject view(JSONObject b, String driverID) throws JSONException {
        JSONObject v = new JSONObject();
        for (String k : BOOKING_KEYS) v.put(k, b.opt(k));
        String holder = b.optString("driverID");
        if (!holder.isEmpty() && !holder.equals(driverID) && active(b)) v.put("jobStatus", Constants.BOOKING_STATUS_FAILED);
        v.put("bookingTime", time(b.getLong("bookedMillis")));
        v.put("pickupTime", time(b.getLong("pickupMillis")));
        if (b.has("confirmedMillis")) v.put("confirmationTime", time(b.getLong("confirmedMillis")));
        return vehicleView(b.optString("vehicleID"), v);
    }

    /** Puts vehicleID, vehicleType and company of a vehicle (empty for none) into "into". */
    private JSONObject vehicleView(String vehicleID, JSONObject into) throws JSONException {
        JSONObject v = vehicles.get(vehicleID);
        into.put("vehicleID", v == null ? "" : vehicleID);
        into.put("vehicleType", v == null ? "" : v.getString("vehicleType"));
        into.put("company", v == null ? "" : v.getString("company"));
        return into;
    }

    private JSONObject msgView(JSONObject m) throws JSONException {
        JSONObject v = new JSONObject();
        for (String k : new String[] { "msgId", "msgType", "message", "msgStatus" }) v.put(k, m.get(k));
        boolean inbox = m.getInt("msgType") == Constants.MSG_TYPE_TO_MOBILE;
        // The inbox gives the time the server sent it, the outbox the time the server received it.
        v.put(inbox ? "sentDate" : "receivedDate", time(m.getLong("millis")));
        if (inbox) v.put("showReplyBtn", m.optBoolean("needsReply") && !m.optBoolean("acknowledged"));
        return v;
    }

    /** A history entry for an ended booking. */
    private JSONObject trip(JSONObject b) throws JSONException {
        JSONObject t = new JSONObject();
        for (String k : new String[] { "jobNo", "driverID", "vehicleID", "bookedMillis", "pickupLoc", "dest", "jobStatus" }) t.put(k, b.opt(k));
        return t;
    }

    private JSONObject driverState(Call c) throws JSONException {
        double credit = c.driver.optDouble("credit", 0);
        return ok("").put("outOfCredit", credit <= 0).put("creditAmount", credit)
                .put("lowCreditMsg", credit < LOW_CREDIT ? "您的余额已不足¥20，请及时充值" : "")
                .put("sessionId", c.driver.getLong("session"));
    }

    /** The driver's immediate job under way, else a pending one he has bid on, else an empty booking. */
    private JSONObject currentBooking(JSONObject d) throws JSONException {
        String id = d.getString("driverID");
        JSONObject b = find(id, "IMMEDIATE", Constants.BOOKING_STATUS_CONFIRMED, Constants.BOOKING_STATUS_ARRIVED, Constants.BOOKING_STATUS_ON_BOARD);
        for (JSONObject o : bookings.values()) {
            if (b == null && "IMMEDIATE".equals(o.optString("jobType")) && bidOf(o, id) >= 0) b = o;
        }
        return b == null ? noBooking() : view(b, id);
    }

    /** The app clears its stored booking when the reply's booking has an empty jobNo. */
    private static JSONObject noBooking() throws JSONException {
        return new JSONObject().put("jobNo", "");
    }

    private JSONObject find(String driverID, String jobType, int... statuses) throws JSONException {
        for (JSONObject b : bookings.values()) {
            if (!driverID.equals(b.optString("driverID")) || !jobType.equals(b.optString("jobType"))) continue;
            for (int s : statuses) if (b.getInt("jobStatus") == s) return b;
        }
        return null;
    }

    /** The booking named by jobNo if it is assigned to the caller. */
    private JSONObject mine(Call c) {
        JSONObject b = bookings.get(c.get("jobNo"));
        return b != null && c.driverID.equals(b.optString("driverID")) ? b : null;
    }

    /** The caller's message named by msgId, of the given type (0 for either). */
    private JSONObject msg(Call c, int type) throws JSONException {
        for (JSONObject m : messages) {
            if (String.valueOf(m.getLong("msgId")).equals(c.get("msgId")) && c.driverID.equals(m.getString("driverID"))
                    && (type == 0 || m.getInt("msgType") == type)) {
                return m;
            }
        }
        return null;
    }

    /** Drivers other than "except" who are logged in with the vehicle. */
    private List<JSONObject> holders(String vehicleID, String except) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject d : drivers.values()) {
            if (!d.optString("driverID").equals(except) && d.optLong("session") != 0 && vehicleID.equals(d.optString("vehicleID"))) list.add(d);
        }
        return list;
    }

    /** The index of the driver's bid on the booking, or -1. */
    private static int bidOf(JSONObject b, String driverID) throws JSONException {
        JSONArray bids = b.getJSONArray("bids");
        for (int i = 0; i < bids.length(); i++) {
            if (driverID.equals(bids.getJSONObject(i).getString("driverID"))) return i;
        }
        return -1;
    }

    private static boolean active(JSONObject b) throws JSONException {
        int s = b.getInt("jobStatus");
        return s == Constants.BOOKING_STATUS_CONFIRMED || s == Constants.BOOKING_STATUS_ARRIVED || s == Constants.BOOKING_STATUS_ON_BOARD;
    }

    /** Why a booking that is not the driver's job under way cannot be taken. */
    private static String unavailable(JSONObject b, String driverID) throws JSONException {
        int s = b.getInt("jobStatus");
        if (s == Constants.BOOKING_STATUS_CANCELLED) return "订单已取消";
        if (s == Constants.BOOKING_STATUS_PENDING) return "订单未派给您";
        return driverID.equals(b.optString("driverID")) ? "订单已结束" : "订单已被其他司机接走";
    }

    // ---- helpers ----

    static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("status", true).put("errorCode", Constants.ERROR_CODE_SUCCESS).put("message", message);
    }

    static JSONObject fail(int errorCode, String message) throws JSONException {
        return new JSONObject().put("status", false).put("errorCode", errorCode).put("message", message);
    }

    /** Copies every key of "from" into "into" and gives "into". */
    private static JSONObject copy(JSONObject from, JSONObject into) throws JSONException {
        for (Iterator<String> i = from.keys(); i.hasNext(); ) {
            String k = i.next();
            into.put(k, from.get(k));
        }
        return into;
    }

    private static List<JSONObject> list(JSONObject data, String key) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray a = data.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < a.length(); i++) list.add(a.getString(i));
        return list;
    }

    /** A number sent by the app; it formats with the device locale, so a decimal comma is taken too. */
    static double num(String s) {
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s.replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String mask(String mobile) {
        return mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** The seed's "minutes from seeding" field as a time in milliseconds. */
    private long at(JSONObject o, String key) throws JSONException {
        return seededAt + o.getLong(key) * 60000L;
    }

    /**
     * Times as the app parses them: "yyyy-MM-dd'T'HH:mm:ss" and the zone offset, written +0800
     * (the JVM's SimpleDateFormat, which the app's "ZZZZZ" patterns run on here, does not read
     * +08:00).
     */
    static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        f.setTimeZone(ZONE);
        return f.format(new Date(millis));
    }

    private static int monthsAgo(long millis) {
        Calendar now = Calendar.getInstance(ZONE);
        Calendar then = Calendar.getInstance(ZONE);
        then.setTimeInMillis(millis);
        return (now.get(Calendar.YEAR) - then.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - then.get(Calendar.MONTH);
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
