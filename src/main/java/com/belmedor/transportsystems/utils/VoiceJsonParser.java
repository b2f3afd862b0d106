/*
 * Turns one dictation result JSON into plain text by appending, in order, the first candidate word
 * of each entry.
 */
package com.belmedor.transportsystems.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讯飞听写结果解析
 */
public class VoiceJsonParser {

    /**
     * 听写结果 JSON: {"ws":[{"cw":[{"w":"词"}]}]}, 每个词取第一个候选, 拼成一句
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        // Any malformed part stops parsing and is logged. Words collected before that point are
        // still returned, and an empty string comes back when nothing could be parsed.
        try {
            JSONObject joResult = new JSONObject(json);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // An entry with no candidates adds nothing.
                if (items.length() > 0) {
                    ret.append(items.getJSONObject(0).getString("w"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
