// Stand-in for the Baidu speech SDK's synthesizer (the SDK is not available to this build).
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A speech engine that speaks nothing: it keeps, in order, every text it was asked to say, for
 * getSpokenTexts to read. The settings it is given (context, model files, keys, speaker) have no
 * engine to configure and are accepted as they come.
 */
public class SpeechSynthesizer {

    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_TTS_LICENCE_FILE = "tts_licence_file";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "default";

    private static final SpeechSynthesizer instance = new SpeechSynthesizer();
    private static final List<String> spokenTexts = Collections.synchronizedList(new ArrayList<String>());

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer getInstance() {
        return instance;
    }

    /**
     * Every text speak was given, oldest first.
     */
    public static List<String> getSpokenTexts() {
        synchronized (spokenTexts) {
            return new ArrayList<String>(spokenTexts);
        }
    }

    public static void clearSpokenTexts() {
        spokenTexts.clear();
    }

    public void setContext(Context context) {
    }

    public void setParam(String key, String value) {
    }

    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    /**
     * There is no speech service to authorise against, so the answer is success.
     */
    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(null);
    }

    public void initTts(TtsMode mode) {
    }

    public void loadEnglishModel(String textModelFile, String speechModelFile) {
    }

    public void speak(String text) {
        spokenTexts.add(text);
    }

    /**
     * Nothing is ever playing, so there is nothing to stop.
     */
    public void stop() {
    }
}
