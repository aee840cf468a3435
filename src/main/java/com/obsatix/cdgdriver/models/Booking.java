/*
 * Holds the data of one booking: job number, status, pickup and destination text with coordinates,
 * passenger details, time strings, fare amounts, vehicle data, and trip start and end data. It is
 * Serializable, so it can be passed whole, for example in Intent extras, as long as every field
 * stays serializable. The constructor fills most fields with empty strings and zeros so their
 * getters do not return null. However, type, ttsSpeak, pickupTime and the tip, listing and fuel
 * fields keep Java defaults until set. toString formats a fixed subset of fields for logging, with
 * coordinates to six decimals and money to two.
 */
package com.obsatix.cdgdriver.models;

import java.io.Serializable;

public class Booking implements Serializable {
    /**
     * Left null by the constructor, unlike most String fields here.
     */
    private String type;
    /**
     * Also left null by the constructor, so getTtsSpeak returns null until setTtsSpeak is called.
     */
    private String ttsSpeak;
    private String jobNo;
    /**
     * Numeric status code; the constructor sets 0, and this class defines no other values.
     */
    private int status;
    private String pickupLocation;
    /**
     * Coordinates are doubles that default to 0, so an unset pickup position reads as 0.0, 0.0.
     */
    private double pickupLat;
    private double pickupLon;
    private String pickupPoint;
    private String dest;
    private double destLat;
    private double destLon;
    private String driverNotes;
    private String paxName;
    private String paxContact;
    /**
     * Times are kept as plain strings; this class does no parsing or format checking on them.
     */
    private String bookingTime;
    private String bookingReceivedTime;
    private String confirmationTime;
    /**
     * Money amounts are doubles; toString prints each with two decimals, so 12.5 becomes 12.50.
     */
    private double bookingFee;
    private double estimatedFare;
    private double taxiFare;
    /**
     * Whole number, set to 0 by the constructor through setETA.
     */
    private int eta;
    private String vehicleId;
    private String vehicleType;
    private String companyName;
    /**
     * Set and read through setERP and getERP, and left out of toString.
     */
    private double ERP;
    /**
     * Count of extra stops, kept separate from extraStopAmount; neither field appears in toString.
     */
    private int extraStop;
    private double extraStopAmount;
    private String promoCode;
    private double promoAmount;
    private String paymentMode;
    private double carFare;
    private String header;
    private double meteredFare;
    private double startLat;
    private double startLon;
    private double endLat;
    private double endLon;
    private String startTime;
    private String endTime;
    /**
     * A float, unlike the double coordinates; toString prints it with Java's default float text
     * rather than a fixed decimal format.
     */
    private float distanceTravelledInMeter;
    /**
     * Accessed through setIsBidded and getIsBidded rather than an is-prefixed getter.
     */
    private boolean isBidded;
    /**
     * From here down, the fields keep Java defaults (null, 0.0 or false), because the constructor
     * never sets them.
     */
    private String pickupTime;
    private double distancePickup;
    private boolean driverStartMeter;
    /**
     * Tip amount, paired with the bookingTips flag; the two are set independently, and nothing
     * here ties one to the other.
     */
    private double bookingTipsVal;
    private boolean bookingTips;
    /**
     * Defaults to 0.0; the constructor does not set it and toString does not print it.
     */
    private double burnFuelAmount;
    private boolean listing;

    public String getTtsSpeak() {
        return ttsSpeak;
    }

    public void setTtsSpeak(String ttsSpeak) {
        this.ttsSpeak = ttsSpeak;
    }

    public double getBurnFuelAmount() {
        return burnFuelAmount;
    }

    public void setBurnFuelAmount(double burnFuelAmount) {
        this.burnFuelAmount = burnFuelAmount;
    }

    /**
     * Sets every field that toString prints, plus header, ERP and the extra stop and promo fields,
     * to an empty string, zero or false. As a result, the log line shows no null for them unless a
     * setter later stores null.
     */
    public Booking(){
        setJobNo("");
        setStatus(0);

        setPickupLocation("");
        setPickupLat(0);
        setPickupLon(0);

        setPickupPoint("");

        setDest("");
        setDestLat(0);
        setDestLon(0);

        setDriverNotes("");

        setPaxName("");
        setPaxContact("");

        setBookingTime("");
        setBookingReceivedTime("");
        setConfirmationTime("");

        setBookingFee(0);
        setEstimatedFare(0);
        setTaxiFare(0);

        setETA(0);

        setVehicleId("");
        setVehicleType("");

        setCompanyName("");

        setERP(0);

        setExtraStop(0);
        setExtraStopAmount(0);
        setPromoCode("");
        setPromoAmount(0);

        setPaymentMode("");

        setCarFare(0);

        setHeader("");

        setMeteredFare(0);

        setStartLat(0);
        setStartLon(0);

        setEndLat(0);
        setEndLon(0);

        setStartTime("");
        setEndTime("");

        setDistanceTravelledInMeter(0);

        // Set to false explicitly, which matches the default for a boolean field.
        setIsBidded(false);


    }

    /**
     * Setters store the value as given; none of them trims, checks ranges or rejects null.
     */
    public void setJobNo(String s){ jobNo = s; }
    public void setStatus(int i){status = i; }

    public void setPickupLocation(String s){pickupLocation = s; }
    public void setPickupLat(double d){ pickupLat = d; }
    public void setPickupLon(double d){ pickupLon = d; }

    public void setPickupPoint(String s){ pickupPoint = s; }

    public void setDest(String s){dest = s; }
    public void setDestLat(double d){ destLat = d; }
    public void setDestLon(double d){ destLon = d; }

    public void setDriverNotes(String s){ driverNotes = s; }

    public void setPaxName(String s){ paxName = s; }
    public void setPaxContact(String s){ paxContact = s; }

    public void setBookingTime(String s){ bookingTime = s; }
    public void setBookingReceivedTime(String s){ bookingReceivedTime = s; }
    public void setConfirmationTime(String s){ confirmationTime = s; }

    public void setBookingFee(double d){ bookingFee = d; }
    public void setEstimatedFare(double d){ estimatedFare = d; }
    public void setTaxiFare(double d){ taxiFare = d; }

    /**
     * The ETA accessors use upper-case names, setETA and getETA, over the field eta.
     */
    public void setETA(int i){ eta = i; }

    public void setVehicleId(String s){ vehicleId = s; }
    public void setVehicleType(String s){ vehicleType = s; }

    public void setCompanyName(String s){ companyName = s; }

    public void setERP(double d){ ERP = d; }

    public void setExtraStop(int i){ extraStop = i; }
    public void setExtraStopAmount(double d){ extraStopAmount = d; }
    public void setPromoCode(String s){ promoCode = s; }
    public void setPromoAmount(double d){ promoAmount = d; }

    public void setPaymentMode(String s){ paymentMode = s; }

    public void setCarFare(double d){ carFare = d; }

    public void setHeader(String s){ header = s; }

    public void setMeteredFare(double d){ meteredFare = d; }

    public void setStartLat(double d){ startLat = d; }
    public void setStartLon(double d){ startLon = d; }

    public void setEndLat(double d){ endLat = d; }
    public void setEndLon(double d){ endLon = d; }

    public void setStartTime(String s){ startTime = s; }
    public void setEndTime(String s){ endTime = s; }

    /**
     * Takes a float, so a caller holding a double distance must cast it.
     */
    public void setDistanceTravelledInMeter(float f){ distanceTravelledInMeter = f; }

    public void setIsBidded(boolean b){ isBidded = b; }

    /**
     * Getters return field values directly; the String ones are null only if a setter stored null.
     */
    public String getJobNo(){ return jobNo; }
    public int getStatus(){return status; }

    public String getPickupLocation(){return pickupLocation; }
    public double getPickupLat(){ return pickupLat; }
    public double getPickupLon(){ return pickupLon; }

    public String getPickupPoint(){ return pickupPoint; }

    public String getDest(){return dest; }
    public double getDestLat(){ return destLat; }
    public double getDestLon(){ return destLon; }

    public String getDriverNotes(){ return driverNotes; }

    public String getPaxName(){ return paxName; }
    public String getPaxContact(){ return paxContact; }

    public String getBookingTime(){ return bookingTime; }
    public String getBookingReceivedTime(){ return bookingReceivedTime; }
    public String getConfirmationTime(){ return confirmationTime; }

    public double getBookingFee(){ return bookingFee; }
    public double getEstimatedFare(){ return estimatedFare; }
    public double getTaxiFare(){ return taxiFare; }

    public int getETA(){ return eta; }

    public String getVehicleId(){ return vehicleId; }
    public String getVehicleType(){ return vehicleType; }

    public String getCompanyName(){ return companyName; }

    public double getERP(){ return ERP; }

    public int getExtraStop(){ return extraStop;}
    public double getExtraStopAmount(){ return extraStopAmount;}
    public String getPromoCode(){ return promoCode;}
    public double getPromoAmount(){ return promoAmount;}

    public String getPaymentMode(){ return paymentMode; }

    public double getCarFare(){ return carFare; }

    public String getHeader(){ return header; }

    public double getMeteredFare(){ return meteredFare; }

    public double getStartLat(){ return startLat; }
    public double getStartLon(){ return startLon; }

    public double getEndLat(){ return endLat; }
    public double getEndLon(){ return endLon; }

    public String getStartTime(){ return startTime; }
    public String getEndTime(){ return endTime; }

    public float getDistanceTravelledInMeter(){ return distanceTravelledInMeter; }

    public boolean getIsBidded(){ return isBidded; }

    /**
     * Builds one comma-separated line for logs from a fixed subset of fields; type, ttsSpeak,
     * header, ERP, the extra stop fields, pickupTime, distancePickup, driverStartMeter, the tip
     * fields, burnFuelAmount and listing are left out. String.format uses the default locale, so
     * %.2f turns 3.456 into 3.46, and on some devices the decimal separator may print as a comma.
     */
    @Override
    public String toString() {
        return "jobNo: " + getJobNo() + ", "
                + "status: " + getStatus() + ", "
                + "pickupLocation: " + getPickupLocation() + ", "
                + "pickupLat: " + String.format("%.6f", getPickupLat()) + ", "
                + "pickupLon: " + String.format("%.6f", getPickupLon()) + ", "
                + "pickupPoint: " + getPickupPoint() + ", "
                + "dest: " + getDest() + ", "
                + "destLat: " + String.format("%.6f", getDestLat()) + ", "
                + "destLon: " + String.format("%.6f", getDestLon()) + ", "
                + "driverNotes: " + getDriverNotes() + ", "
                + "paxName: " + getPaxName() + ", "
                + "paxContact: " + getPaxContact() + ", "
                + "bookingTime: " + getBookingTime() + ", "
                + "bookingReceivedTime: " + getBookingReceivedTime() + ", "
                + "confirmationTime: " + getConfirmationTime() + ", "
                + "bookingFee: " + String.format("%.2f", getBookingFee()) + ", "
                + "estimatedFare: " + String.format("%.2f", getEstimatedFare()) + ", "
                + "taxiFare: " + String.format("%.2f", getTaxiFare()) + ", "
                + "eta: " + getETA() + ", "
                + "vehicleId: " + getVehicleId() + ", "
                + "vehicleType: " + getVehicleType() + ", "
                + "companyName: " + getCompanyName() + ", "
                + "promoCode: " + getPromoCode() + ", "
                + "promoAmount: " + String.format("%.2f", getPromoAmount()) + ", "
                + "paymentMode: " + getPaymentMode() + ", "
                + "carFare: " + String.format("%.2f", getCarFare()) + ", "
                + "meteredFare: " + String.format("%.2f", getMeteredFare()) + ", "
                + "startLat: " + String.format("%.6f", getStartLat()) + ", "
                + "startLon: " + String.format("%.6f", getStartLon()) + ", "
                + "endLat: " + String.format("%.6f", getEndLat()) + ", "
                + "endLon: " + String.format("%.6f", getEndLon()) + ", "
                + "startTime: " + getStartTime() + ", "
                + "endTime: " + getEndTime() + ", "
                + "distanceTravelledInMeter: " + getDistanceTravelledInMeter() + ", "
                + "isBidded: " + getIsBidded();
    }

    /**
     * Returns null until setType is called, because the constructor leaves type unset.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public double getDistancePickup() {
        return distancePickup;
    }

    public void setDistancePickup(double distancePickup) {
        this.distancePickup = distancePickup;
    }

    /**
     * The boolean accessors from here use is-prefixed names, unlike getIsBidded.
     */
    public boolean isDriverStartMeter() {
        return driverStartMeter;
    }

    public void setDriverStartMeter(boolean driverStartMeter) {
        this.driverStartMeter = driverStartMeter;
    }

    public boolean isBookingTips() {
        return bookingTips;
    }

    public void setBookingTips(boolean bookingTips) {
        this.bookingTips = bookingTips;
    }

    public double getBookingTipsVal() {
        return bookingTipsVal;
    }

    public void setBookingTipsVal(double bookingTipsVal) {
        this.bookingTipsVal = bookingTipsVal;
    }

    /**
     * Defaults to false, since the constructor never sets it.
     */
    public boolean isListing() {
        return listing;
    }

    public void setListing(boolean listing) {
        this.listing = listing;
    }
}
