// Stand-in for the Baidu speech SDK's engine mode (the SDK is not available to this build).
package com.baidu.tts.client;

/**
 * The engine mode the app asks for.
 */
public enum TtsMode {
    MIX
}
