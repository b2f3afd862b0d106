// Stand-in for the iFlytek speech SDK (MSC): a recognizer that keeps its parameters; setting a
// parameter "params" to null clears them all. Creating it reports 0 to the InitListener (on the
// main thread) when SpeechUtility was set up, 20021 otherwise. It records nothing.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Map<String, String> parameters = new HashMap<String, String>();
    private boolean destroyed;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            final int code = SpeechUtility.getUtility() != null ? 0 : SpeechError.ERROR_ENGINE_INIT_FAIL;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(code);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
            return true;
        }
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /**
     * Does nothing in this stub, unlike the iFlytek SDK, where cancel stops the current
     * recognition session without giving a result.
     */
    public void cancel() {
    }

    public boolean destroy() {
        destroyed = true;
        return true;
    }
}
