// Stand-in for the Baidu speech SDK's error report (the SDK is not available to this build).
package com.baidu.tts.client;

/**
 * Why the speech engine refused a request.
 */
public class TtsError {

    private final String detailMessage;

    public TtsError(String detailMessage) {
        this.detailMessage = detailMessage;
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}
