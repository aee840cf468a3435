// Stand-in for the Baidu speech SDK's authorisation answer (the SDK is not available to this build).
package com.baidu.tts.auth;

import com.baidu.tts.client.TtsError;

/**
 * The answer to SpeechSynthesizer.auth: success, or the error that refused it.
 */
public class AuthInfo {

    private final TtsError ttsError;

    /**
     * @param ttsError null for success
     */
    public AuthInfo(TtsError ttsError) {
        this.ttsError = ttsError;
    }

    public boolean isSuccess() {
        return ttsError == null;
    }

    public TtsError getTtsError() {
        return ttsError;
    }
}
