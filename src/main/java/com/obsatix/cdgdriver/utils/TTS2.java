/*
 * Sets up the same Baidu text-to-speech engine as TTS, with the same model files, credentials,
 * speaker, MIX mode and English models, but keeps it in an instance field instead of static state.
 * The constructor does all the setup, so speak can be called as soon as the object exists. Unlike
 * TTS, there is no stop call and no reuse across callers.
 */
package com.obsatix.cdgdriver.utils;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;

public class TTS2 {
    /**
     * Assigned in the constructor and never cleared, so speak needs no null check.
     */
    private SpeechSynthesizer mSpeechSynthesizer;

    public TTS2(Context context) {
        initTTS(context);
    }

    /**
     * Runs the steps in the same order as TTS.initTTS: file parameters, credentials, speaker and
     * mix mode, auth, initTts, then the English models.
     */
    private void initTTS(Context context) {
        // init engine
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, Constants.TTS_DIR_PATH + "/" + "bd_etts_text.dat");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, Constants.TTS_DIR_PATH + "/" + "bd_etts_speech_female.dat");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_LICENCE_FILE, Constants.TTS_DIR_PATH + "/" + "temp_license");

        mSpeechSynthesizer.setAppId("YOUR_BAIDU_APP_ID");
        mSpeechSynthesizer.setApiKey("YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY");

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);

        // initTts still runs after a failed auth; the detail message is only read into a local.
        AuthInfo authInfo = mSpeechSynthesizer.auth(TtsMode.MIX);
        if (!authInfo.isSuccess()) {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
        }
        mSpeechSynthesizer.initTts(TtsMode.MIX);
        mSpeechSynthesizer.loadEnglishModel(Constants.TTS_DIR_PATH + "/" + "bd_etts_text_en.dat",
                Constants.TTS_DIR_PATH + "/" + "bd_etts_speech_female_en.dat");
    }

    /**
     * Passes the text to the engine with no check, relying on the constructor having set it up.
     */
    public void speak(String text) {
        mSpeechSynthesizer.speak(text);
    }
}
