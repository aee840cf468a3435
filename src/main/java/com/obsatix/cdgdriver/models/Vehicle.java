package com.obsatix.cdgdriver.models;

import java.io.Serializable;

/**
 * A vehicle the driver may drive, as listed at login and kept in tbl_vehicles. DatabaseHandler
 * returns an empty Vehicle, not null, when none is selected, so every String starts as "".
 */
public class Vehicle implements Serializable {
    private String id;
    private String type;
    private String company;
    private boolean isSelected;

    public Vehicle() {
        setId("");
        setType("");
        setCompany("");
        setIsSelected(false);
    }

    public void setId(String s) {
        id = s;
    }

    public void setType(String s) {
        type = s;
    }

    public void setCompany(String s) {
        company = s;
    }

    /**
     * Named setIsSelected to pair with getIsSelected.
     */
    public void setIsSelected(boolean b) {
        isSelected = b;
    }

    /**
     * The vehicle number, sent as vehicleID.
     */
    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCompany() {
        return company;
    }

    public boolean getIsSelected() {
        return isSelected;
    }
}
