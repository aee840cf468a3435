// Stand-in for the Baidu map SDK's initializer (the SDK is not available to this build).
package com.baidu.mapapi;

import android.content.Context;

/**
 * Nothing to initialise here; it only records that the app did it.
 */
public class SDKInitializer {

    private static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
