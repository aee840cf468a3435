/*
 * Holds the string key naming the registration-complete event.
 */
package com.obsatix.cdgdriver.gcm;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";

}
