/*
 * Wraps a single Baidu LocationClient that gets the default options at construction; callers
 * register listeners, then start and stop updates. start and stop check isStarted under a private
 * lock, so repeated calls do nothing. setLocationOption stops a running client and leaves
 * restarting to the caller.
 */
package com.belmedor.transportsystems.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位客户端的封装
 */
public class BaiduLocation {

    /**
     * Guards the isStarted check together with the start or stop that follows it, so that two
     * threads cannot both act on the same state.
     */
    private final Object lock = new Object();
    private LocationClient client;
    private LocationClientOption mOption;

    public BaiduLocation(Context context) {
        synchronized (lock) {
            client = new LocationClient(context);
            client.setLocOption(getDefaultLocationClientOption());
        }
    }

    public void registerListener(BDLocationListener listener) {
        if (listener != null) {
            client.registerLocationListener(listener);
        }
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * 设置定位参数; 正在定位时先停止, 新参数在下次 start 时生效
     */
    public void setLocationOption(LocationClientOption option) {
        if (option != null) {
            if (client.isStarted()) {
                client.stop();
            }
            client.setLocOption(option);
        }
    }

    /**
     * 默认参数: 打开 GPS, bd09ll 坐标, 需要地址, 3 秒定位一次. 每次返回新的副本, 调用方可以随意修改.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // mOption is filled only on the first call, which is the one made by the constructor;
        // later calls copy the cached option.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setOpenGps(true);
            mOption.setCoorType("bd09ll");
            mOption.setIsNeedAddress(true);
            mOption.setScanSpan(3000);
        }
        return new LocationClientOption(mOption);
    }

    public void start() {
        synchronized (lock) {
            if (!client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (client.isStarted()) {
                client.stop();
            }
        }
    }
}
