/*
 * Keeps one process-wide text-to-speech engine from the Baidu SDK in static fields. getInstance
 * builds it on the first call and, on later calls, stops whatever is being spoken before returning
 * the same instance. initTTS points the engine at model and licence files under
 * Constants.TTS_DIR_PATH, sets credentials and speaker, authenticates and initialises it in MIX
 * mode, then loads the English models. The static speak and stop calls do nothing until initTTS
 * has set mSpeechSynthesizer.
 */
package com.obsatix.cdgdriver.utils;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;

public class TTS {
    /**
     * Set only by initTTS; while it is null, getInstance triggers initialisation.
     */
    private static TTS tts = null;
    public static SpeechSynthesizer mSpeechSynthesizer = null;

    /**
     * A second call does not rebuild the engine; it interrupts current speech through stop() and
     * returns the existing instance.
     */
    public static TTS getInstance(Context context) {
        if (tts == null) {
            initTTS(context);
        } else {
            tts.stop();
        }
        return tts;
    }

    /**
     * Public, so calling it again creates a new TTS object and repeats the whole engine setup,
     * replacing the static references.
     */
    public static TTS initTTS(Context context) {
        tts = new TTS();
        // init engine
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);

        // Text and female speech model files for the default language, resolved against
        // Constants.TTS_DIR_PATH; the files must already exist there.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, Constants.TTS_DIR_PATH + "/" + "bd_etts_text.dat");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, Constants.TTS_DIR_PATH + "/" + "bd_etts_speech_female.dat");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_LICENCE_FILE, Constants.TTS_DIR_PATH + "/" + "temp_license");

        mSpeechSynthesizer.setAppId("YOUR_BAIDU_APP_ID");
        mSpeechSynthesizer.setApiKey("YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY");

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);

        // The auth result is checked, but initTts and the English model load below still run
        // whichever way it turns out.
        AuthInfo authInfo = mSpeechSynthesizer.auth(TtsMode.MIX);

        if (!authInfo.isSuccess()) {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
        }
        mSpeechSynthesizer.initTts(TtsMode.MIX);

        // English text and speech models loaded after initTts, so that English text can be spoken
        // too.
        mSpeechSynthesizer.loadEnglishModel(Constants.TTS_DIR_PATH + "/" + "bd_etts_text_en.dat",
                Constants.TTS_DIR_PATH + "/" + "bd_etts_speech_female_en.dat");

        return tts;
    }

    /**
     * Does nothing when the engine has not been set up.
     */
    public static void speak(String text) {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.speak(text);
        }
    }

    public static void stop() {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
        }
    }
}
