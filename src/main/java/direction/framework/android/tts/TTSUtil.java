/*
 * Speaks text aloud through one shared TextToSpeech engine. The first speak call creates the
 * engine if init was not called first. The language is set to Chinese (China) only after the
 * engine reports success, and each text is queued behind whatever is already playing.
 */
package direction.framework.android.tts;

import android.speech.tts.TextToSpeech;

import direction.framework.android.util.AppUtil;

import java.util.Locale;

/**
 * 语音播报工具.
 */
public class TTSUtil {
    private static TextToSpeech textToSpeech;

    public static synchronized void init() {
        textToSpeech = new TextToSpeech(AppUtil.getBaseContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(Locale.CHINA);
                }
            }
        });
    }

    /**
     * 播报文字, 不关心播放状态.
     */
    public static synchronized void spakeWithOutPlayStatus(String text) {
        if (textToSpeech == null) {
            init();
        }
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }
}
