/*
 * A bound service that runs the Baidu location client for the app. onCreate creates the shared
 * BaiduLocation, registers the listener and starts updates every 5 seconds in bd09ll coordinates,
 * with addresses. Each fix becomes a LocationInfo with code 0 for GPS, network or offline success
 * and code 1 otherwise. That LocationInfo is stored through AppContext.setLocationInfo and
 * broadcast under Constant.locationBroadcast. onDestroy unregisters the listener and stops the
 * client.
 */
package com.belmedor.transportsystems.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.belmedor.android.commonlib.interf.ICallbackResult;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.bean.LocationInfo;
import com.belmedor.transportsystems.utils.BaiduLocation;

public class LocationService extends Service {
    private DownloadBinder binder;
    private Thread downLoadThread;
    private ICallbackResult callback;
    private Context mContext = this;
    /**
     * Static so other code can reach the client; each onCreate replaces it.
     */
    public static BaiduLocation locationService;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DownloadBinder();
        locationService = new BaiduLocation(getApplicationContext());
        stopForeground(true);
        startDownload();
    }

    /**
     * @Fields mListener : 监听接口
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            LocationInfo locationInfo;

            // A null fix or a server error still produces a LocationInfo, with fixed fallback
            // coordinates and code 1, so every callback yields a broadcast.
            if (location == null || location.getLocType() == BDLocation.TypeServerError) {
                locationInfo = new LocationInfo(34.75, 113.66, "定位失败");
                locationInfo.setCode(1);
                locationInfo.setLocationMsg("定位错误");
            } else {
                // The constructor takes latitude first and then longitude, matching the fallback
                // above.
                locationInfo = new LocationInfo(location.getLatitude(), location.getLongitude(), location.getAddrStr());
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    locationInfo.setCode(0);
                    locationInfo.setLocationMsg("gps定位成功");
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    locationInfo.setCode(0);
                    locationInfo.setLocationMsg("网络定位成功");
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                    locationInfo.setCode(0);
                    locationInfo.setLocationMsg("离线定位成功");
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    locationInfo.setCode(1);
                    locationInfo.setLocationMsg("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    locationInfo.setCode(1);
                    locationInfo.setLocationMsg("网络不同导致定位失败，请检查网络是否通畅");
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    locationInfo.setCode(1);
                    locationInfo.setLocationMsg("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                } else {
                    locationInfo.setCode(1);
                    locationInfo.setLocationMsg("默认错误");
                }
            }


            // Stored before broadcasting, so receivers that read AppContext see the new value.
            AppContext.setLocationInfo(locationInfo);

            // An anonymous Intent subclass whose initializer block adds the LocationInfo as an
            // extra under Constant.locationInfo.
            sendBroadcast(new Intent(Constant.locationBroadcast) {
                {
                    putExtra(Constant.locationInfo, locationInfo);
                }
            });
        }
    };

    private void startDownload() {
        startLocation();
    }


    private void startLocation() {
        //注册监听函数
        locationService.registerListener(mListener);
        //获取默认定位参数
        LocationClientOption mOption = locationService.getDefaultLocationClientOption();
        //设置定位结果编码，百度bd09ll、国测局gcj02
        mOption.setCoorType("bd09ll");
        //设置是否需要地址信息，只有设置true，才会返回具体的地址信息
        mOption.setIsNeedAddress(true);
        // Requests a fix every 5000 ms; each fix calls mListener.
        mOption.setScanSpan(5000);
        locationService.setLocationOption(mOption);
        locationService.start();
    }


    @Override
    public void onDestroy() {
        stopSelf();
        super.onDestroy();
        //一定要解注册
        locationService.unregisterListener(mListener);
        // Releases the listener registered in startLocation, then halts updates.
        locationService.stop();
    }

    public class DownloadBinder extends Binder {

        public void start() {
            // downLoadThread is only read, never assigned, in this class, so the test passes
            // whenever it is null and each call starts a new thread running startDownload.
            if (downLoadThread == null || !downLoadThread.isAlive()) {
                new Thread() {
                    @Override
                    public void run() {
                        startDownload();
                    }
                }.start();
            }
        }

        /**
         * Stores the callback in the service's callback field; nothing in this class calls it.
         */
        public void addCallback(ICallbackResult callback) {
            LocationService.this.callback = callback;
        }

    }

}
