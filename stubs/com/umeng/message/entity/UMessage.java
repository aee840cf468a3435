// Stand-in for the Umeng push SDK's message (the SDK is not available to this build).
package com.umeng.message.entity;

/**
 * One push message. A custom message carries its payload in custom; a notification message is
 * shown to the user with its title and text.
 */
public class UMessage {

    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";

    /** DISPLAY_TYPE_CUSTOM or DISPLAY_TYPE_NOTIFICATION. */
    public String display_type = DISPLAY_TYPE_CUSTOM;
    /** The payload the sender attached (the app sends JSON text). */
    public String custom;
    public String title;
    public String text;

    public UMessage() {
    }
}
