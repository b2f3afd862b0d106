// Stand-in for the iFlytek speech SDK (MSC): a dialog that "listens" when shown. What it hears
// is the system property `transit.voice`: when set, the listener gets one last result in the
// SDK's dictation JSON ({"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":text}]}]});
// when empty or unset, it gets error 10118 (no speech). Either way on the main thread, and the
// dialog then closes.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog extends Dialog {

    public static final String VOICE_PROPERTY = "transit.voice";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, final InitListener initListener) {
        super(context);
        TextView hint = new TextView(context);
        hint.setText("请开始说话…");
        hint.setPadding(48, 48, 48, 48);
        setContentView(hint);
        if (initListener != null) {
            final int code = SpeechUtility.getUtility() != null ? 0 : SpeechError.ERROR_ENGINE_INIT_FAIL;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(code);
                }
            });
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing()) {
                    return;
                }
                // The text comes from this system property, not from the microphone as in the
                // iFlytek dialog, and it arrives as one final result rather than as a series of
                // partial results.
                String heard = System.getProperty(VOICE_PROPERTY, "");
                RecognizerDialogListener l = listener;
                dismiss();
                if (l == null) {
                    return;
                }
                if (heard.length() == 0) {
                    l.onError(new SpeechError(SpeechError.ERROR_NO_MATCH));
                } else {
                    l.onResult(new RecognizerResult(toResultJson(heard)), true);
                }
            }
        });
    }

    private static String toResultJson(String text) {
        try {
            JSONObject word = new JSONObject();
            word.put("sc", 0);
            word.put("w", text);
            JSONObject ws = new JSONObject();
            ws.put("bg", 0);
            ws.put("cw", new JSONArray().put(word));
            JSONObject result = new JSONObject();
            result.put("sn", 1);
            result.put("ls", true);
            result.put("bg", 0);
            result.put("ed", 0);
            result.put("ws", new JSONArray().put(ws));
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
