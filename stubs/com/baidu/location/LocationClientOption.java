// Stand-in for the Baidu location SDK's client options (the SDK is not available to this build).
package com.baidu.location;

/**
 * The options a LocationClient is started with. The stand-in device has a single mode (it
 * reports each new fix as it happens), so there is nothing to choose here yet.
 */
public class LocationClientOption {

    public LocationClientOption() {
    }
}
