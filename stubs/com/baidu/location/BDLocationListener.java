// Stand-in for the Baidu location SDK's listener interface (the SDK is not available to this build).
package com.baidu.location;

/**
 * Receives the fixes a started LocationClient delivers, on the main thread.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
