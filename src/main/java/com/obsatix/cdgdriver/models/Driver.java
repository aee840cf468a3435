/*
 * Holds one driver's profile, session, credit and bank details together with the booking currently
 * attached to them. It is Serializable and holds a Booking, which is also Serializable, so a
 * Driver can be serialized together with its booking. The constructor fills the identity, contact
 * and credit fields with empty or zero values, gives the driver a fresh empty Booking, and marks
 * the password as already changed. bank and bankAcct stay null until they are set.
 */
package com.obsatix.cdgdriver.models;

import java.io.Serializable;

public class Driver implements Serializable {
    private String id;
    /**
     * A long value that is 0 after construction; this class does not validate it.
     */
    private long sessionId;
    private String nric;
    private String name;
    private String email;
    private String mobile;
    private String mobile2;
    private String address;

    /**
     * Read with getIsOutOfCredit; nothing here links it to creditAmount or lowCreditMessage.
     */
    private boolean isOutOfCredit;
    private String lowCreditMessage;

    private double creditAmount;
    private String bank;
    private String bankAcct;

    private boolean hasChangedPassword;

    /**
     * Not null after construction, since the constructor installs a new Booking, but
     * setCurrentBooking accepts null.
     */
    private Booking currentBooking;

    public Driver() {
        setId("");
        setSessionId(0);
        setNRIC("");
        setName("");
        setEmail("");
        setMobile("");
        setMobile2("");
        setAddress("");

        setIsOutOfCredit(false);
        setCreditAmount(0);
        setLowCreditMessage("");

        setCurrentBooking(new Booking());

        // Starts true, so a new Driver counts as having changed the password until this is set
        // otherwise.
        setHasChangedPassword(true);

    }

    public void setId(String s) {
        id = s;
    }

    public void setSessionId(long l){ sessionId = l; }
    /**
     * The accessors use upper-case NRIC, while the field is nric.
     */
    public void setNRIC(String s) {
        nric = s;
    }
    public void setName(String s) {
        name = s;
    }
    public void setEmail(String s) {
        email = s;
    }
    public void setMobile(String s) {
        mobile = s;
    }
    public void setMobile2(String s) {
        mobile2 = s;
    }
    public void setAddress(String s) {
        address = s;
    }

    public void setIsOutOfCredit(boolean b) {
        isOutOfCredit = b;
    }
    public void setCreditAmount(double d) {
        creditAmount = d;
    }
    public void setLowCreditMessage(String s) {
        lowCreditMessage = s;
    }

    public void setCurrentBooking(Booking b){ currentBooking = b; }

    public void setHasChangedPassword(boolean b){ hasChangedPassword = b; }

    public String getId() {
        return id;
    }

    public long getSessionId(){ return sessionId; }
    public String getNRIC() {
        return nric;
    }
    public String getName() {
        return name;
    }
    public String getEmail() {
        return email;
    }
    public String getMobile() {
        return mobile;
    }
    public String getMobile2() {
        return mobile2;
    }

    public String getAddress() {
        return address;
    }

    public boolean getIsOutOfCredit(){ return isOutOfCredit; }
    public double getCreditAmount(){ return creditAmount; }
    public String getLowCreditMessage(){ return lowCreditMessage; }

    public Booking getCurrentBooking(){ return currentBooking; }

    public boolean getHasChangedPassword(){ return hasChangedPassword; }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankAcct() {
        return bankAcct;
    }

    public void setBankAcct(String bankAcct) {
        this.bankAcct = bankAcct;
    }
}
