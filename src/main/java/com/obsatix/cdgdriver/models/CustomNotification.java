package com.obsatix.cdgdriver.models;

import java.io.Serializable;

/**
 * A push received from the dispatch server, kept in tbl_notification and handed to MainActivity
 * in an intent extra, so it must stay Serializable (as must Booking, which it carries). type is one
 * of Constants.NOTIFICATION_TYPE_*.
 */
public class CustomNotification implements Serializable {
    private int id;
    private int type;
    private String message;
    private String sound;
    private String timestamp;
    private Booking booking;

    /**
     * Starts with its own empty Booking, because DatabaseHandler reads getBooking() of every
     * notification it stores.
     */
    public CustomNotification() {
        setId(0);
        setType(0);
        setMessage("");
        setSound("");
        setTimestamp("");
        setBooking(new Booking());
    }

    /**
     * The row id of tbl_notification; also used as a PendingIntent request code.
     */
    public void setId(int i) {
        id = i;
    }

    public void setType(int i) {
        type = i;
    }

    public void setMessage(String s) {
        message = s;
    }

    public void setSound(String s) {
        sound = s;
    }

    public void setTimestamp(String s) {
        timestamp = s;
    }

    public void setBooking(Booking b) {
        booking = b;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getSound() {
        return sound;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Booking getBooking() {
        return booking;
    }

    @Override
    public String toString() {
        return "CustomNotification [id=" + id + ", type=" + type + ", message=" + message
                + ", sound=" + sound + ", timestamp=" + timestamp
                + ", jobNo=" + (booking == null ? null : booking.getJobNo())
                + ", jobStatus=" + (booking == null ? null : booking.getStatus())
                + ", jobType=" + (booking == null ? null : booking.getType()) + "]";
    }
}
