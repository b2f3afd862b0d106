/*
 * Wraps two private SharedPreferences files, one for string values and one for boolean flags, and
 * writes each change synchronously, one key per call.
 */
package com.belmedor.transportsystems.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储: 常用地址("home"/"company")、引导页标记("isfirst")和版本号("versionName")
 */
public class CollectRms {

    private static final String DATA_NAME = "collect_data";
    private static final String CONFIG_NAME = "collect_config";

    private SharedPreferences data;
    private SharedPreferences config;

    public CollectRms(Context context) {
        data = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
        config = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    public void saveData(String key, String value) {
        // commit() blocks until the write is done and returns whether it succeeded, but that
        // result is ignored here.
        data.edit().putString(key, value).commit();
    }

    /**
     * @return 保存的值, 没有时为 null
     */
    public String loadData(String key) {
        return data.getString(key, null);
    }

    public void removeData(String key) {
        data.edit().remove(key).commit();
    }

    public void saveConfigData(String key, boolean value) {
        config.edit().putBoolean(key, value).commit();
    }

    /**
     * @return 保存的开关, 没有时为 false
     */
    public boolean loadConfigData(String key) {
        // A flag that was never saved reads as false, so before isfirst is first stored this
        // returns false.
        return config.getBoolean(key, false);
    }
}
