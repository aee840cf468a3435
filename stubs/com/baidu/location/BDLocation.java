// Stand-in for the Baidu location SDK's location fix (the SDK is not available to this build).
package com.baidu.location;

/**
 * One fix of the location device: its type and its position.
 */
public class BDLocation {

    /** A good fix, as the stand-in device gives it. */
    public static final int TypeGpsLocation = 1;
    /** The location server could not answer; the position is not usable. */
    public static final int TypeServerError = 2;

    private int locType;
    private double latitude;
    private double longitude;

    public BDLocation() {
    }

    public BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "BDLocation[type=" + locType + ", lat=" + latitude + ", lng=" + longitude + "]";
    }
}
