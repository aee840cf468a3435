/*
 * Holds a set of app settings covering version and forced-update flags, fare bounds, upload,
 * location and bidding timings, driver contact switches, a feedback address and extra-stop
 * pricing. The constructor sets every field through its setter, and each getter returns the stored
 * value as it is. The class is Serializable, so a whole instance can be written out and read back
 * as one object.
 */
package com.obsatix.cdgdriver.models;

import java.io.Serializable;

public class Setting implements Serializable {
    /**
     * Thirteen int settings; the code never checks ranges or units, so nothing stops minFare from
     * being above maxFare, and negative values are kept as given.
     */
    private int androidVersion, minFare, maxFare, fareRange, uploadTripFrequency,
            uploadTripExpiryTime, locationUpdateFrequency, biddingTimeOut, biddingStatusExpiry,
            noShowCountDown, minimumETA, disableTripButtonsInSecs, maxExtraStop;
    /**
     * Feature switches read through getX-style accessors rather than isX; they start false.
     */
    private boolean androidForceUpdate, enableSmsDriver, enableCallDriver;
    /**
     * Per-stop amount kept as a double; it is the only fractional setting.
     */
    private double singleStopAmount;
    /**
     * The only reference-typed field; the constructor sets it to an empty string, so it is null
     * only if setFeedbackEmail(null) is called later.
     */
    private String feedbackEmail;

    /**
     * Sets every field to zero, false or "" through the setters, so a fresh instance reads the
     * same as one filled from an all-zero source. The only value that differs from the Java field
     * default is feedbackEmail, which becomes "" instead of null.
     */
    public Setting() {
        setAndroidVersion(0);
        setAndroidForceUpdate(false);
        setEnableSmsDriver(false);
        setEnableCallDriver(false);
        setMinFare(0);
        setMaxFare(0);
        setFareRange(0);
        setUploadTripFrequency(0);
        setUploadTripExpiryTime(0);
        setLocationUpdateFrequency(0);
        setBiddingTimeOut(0);
        setBiddingStatusExpiry(0);
        setNoShowCountDown(0);
        setMinimumETA(0);
        setFeedbackEmail("");
        setDisableTripButtonsInSecs(0);
        setSingleStopAmount(0);
        setMaxExtraStop(0);
    }

    public void setAndroidVersion(int androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setAndroidForceUpdate(boolean androidForceUpdate) {
        this.androidForceUpdate = androidForceUpdate;
    }

    public void setEnableSmsDriver(boolean enableSmsDriver) {
        this.enableSmsDriver = enableSmsDriver;
    }

    public void setEnableCallDriver(boolean enableCallDriver) {
        this.enableCallDriver = enableCallDriver;
    }

    public void setMinFare(int minFare) {
        this.minFare = minFare;
    }

    public void setMaxFare(int maxFare) {
        this.maxFare = maxFare;
    }

    public void setFareRange(int fareRange) {
        this.fareRange = fareRange;
    }

    public void setUploadTripFrequency(int uploadTripFrequency) {
        this.uploadTripFrequency = uploadTripFrequency;
    }

    public void setUploadTripExpiryTime(int uploadTripExpiryTime) {
        this.uploadTripExpiryTime = uploadTripExpiryTime;
    }

    public void setLocationUpdateFrequency(int locationUpdateFrequency) {
        this.locationUpdateFrequency = locationUpdateFrequency;
    }

    public void setBiddingTimeOut(int biddingTimeOut) {
        this.biddingTimeOut = biddingTimeOut;
    }

    public void setBiddingStatusExpiry(int biddingStatusExpiry) {
        this.biddingStatusExpiry = biddingStatusExpiry;
    }

    public void setNoShowCountDown(int noShowCountDown) {
        this.noShowCountDown = noShowCountDown;
    }

    public void setMinimumETA(int minimumETA) {
        this.minimumETA = minimumETA;
    }

    public void setFeedbackEmail(String feedbackEmail) {
        this.feedbackEmail = feedbackEmail;
    }

    public void setDisableTripButtonsInSecs(int disableTripButtonsInSecs) {
        this.disableTripButtonsInSecs = disableTripButtonsInSecs;
    }

    public void setSingleStopAmount(double singleStopAmount) {
        this.singleStopAmount = singleStopAmount;
    }

    public void setMaxExtraStop(int maxExtraStop) {
        this.maxExtraStop = maxExtraStop;
    }

    public int getAndroidVersion() {
        return androidVersion;
    }

    /**
     * Boolean getter named with a get prefix to match setAndroidForceUpdate; callers must use this
     * name, as no isAndroidForceUpdate exists.
     */
    public boolean getAndroidForceUpdate() {
        return androidForceUpdate;
    }

    public boolean getEnableSmsDriver() {
        return enableSmsDriver;
    }

    public boolean getEnableCallDriver() {
        return enableCallDriver;
    }

    public int getMinFare() {
        return minFare;
    }

    public int getMaxFare() {
        return maxFare;
    }

    public int getFareRange() {
        return fareRange;
    }

    public int getUploadTripFrequency() {
        return uploadTripFrequency;
    }

    public int getUploadTripExpiryTime() {
        return uploadTripExpiryTime;
    }

    public int getLocationUpdateFrequency() {
        return locationUpdateFrequency;
    }

    public int getBiddingTimeOut() {
        return biddingTimeOut;
    }

    public int getBiddingStatusExpiry() {
        return biddingStatusExpiry;
    }

    public int getNoShowCountDown() {
        return noShowCountDown;
    }

    public int getMinimumETA() {
        return minimumETA;
    }

    /**
     * Can return null only when null was passed to setFeedbackEmail; otherwise it is at least "".
     */
    public String getFeedbackEmail() {
        return feedbackEmail;
    }

    public int getDisableTripButtonsInSecs() {
        return disableTripButtonsInSecs;
    }

    /**
     * Returns the amount exactly as set; nothing in this class multiplies it by a stop count or
     * compares it with maxExtraStop.
     */
    public double getSingleStopAmount() {
        return singleStopAmount;
    }

    public int getMaxExtraStop() {
        return maxExtraStop;
    }
}
