/*
 * Runs one location fix and hands the result back to the screen that started this activity.
 * onStart builds a BaiduLocation, registers the listener and sets the coordinate type from the
 * GEO_TYPE extra. The first callback packs coordinates, address, a code and a message into a
 * LocationInfo, returns it under LOCATION_INFO with result code 100 and finishes the activity.
 * onStop unregisters the listener and stops the service, so every start is paired with a stop.
 */
package com.belmedor.transportsystems.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.belmedor.android.commonlib.util.StringUtils;
import com.belmedor.transportsystems.bean.LocationInfo;
import com.belmedor.transportsystems.bean.LonLatInfo;
import com.belmedor.transportsystems.utils.BaiduLocation;
import com.belmedor.transportsystems.utils.BaiduMapUtils;

/**
 * 定位中转界面，负责做定位请求，当获取到定位信息时组装成对象，返回给请求页面
 *
 */
public class LocationActivity extends AppCompatActivity {

    public static final String GEO_TYPE = "GEO_TYPE";

    public static final String LOCATION_INFO = "locationInfo";

    private BaiduLocation locationService;

    private LocationClient mLocClient;

    /**
     * Holds the GEO_TYPE extra read in onStart. The listener checks it to decide whether to
     * convert the coordinates.
     */
    private String type;

    //定位返回
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            LocationInfo info;
            if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError) {
                LonLatInfo lonLat=null;
                // Coordinates pass through BaiduMapUtils.baiduChangeGPS when GEO_TYPE is blank or
                // "wgs84". For any other value, such as "gcj02", lonLat stays null and the SDK's
                // coordinates are returned unchanged.
                if(StringUtils.isNotBlank(type)) {
                    if("wgs84".equals(type)) {
                        lonLat = BaiduMapUtils.baiduChangeGPS(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
                    }
                }else{
                    lonLat = BaiduMapUtils.baiduChangeGPS(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
                }
                if(lonLat!=null){
                    info = new LocationInfo(lonLat.getLat(),lonLat.getLng(),bdLocation.getAddrStr());
                }else {
                    info = new LocationInfo(Double.valueOf(bdLocation.getLatitude()), Double.valueOf(bdLocation.getLongitude()), bdLocation.getAddrStr());
                }
                // GPS, network and offline fixes set code 0, and the exception types set code 1.
                // Any other location type leaves the code and message unset by this chain.
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                    info.setCode(0);
                    info.setLocationMsg("gps定位成功");
                } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    info.setCode(0);
                    info.setLocationMsg("网络定位成功");
                } else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                    info.setCode(0);
                    info.setLocationMsg("离线定位成功");
                } else if (bdLocation.getLocType() == BDLocation.TypeServerError) {
                    info.setCode(1);
                    info.setLocationMsg("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
                    info.setCode(1);
                    info.setLocationMsg("网络不同导致定位失败，请检查网络是否通畅");
                } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                    info.setCode(1);
                    info.setLocationMsg("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }
            } else {
                info = new LocationInfo();
                info.setCode(1);
                info.setLocationMsg("定位错误");
            }

            // The starting intent is reused as the result intent, so its original extras,
            // including GEO_TYPE, travel back together with LOCATION_INFO.
            Intent intent = getIntent();
            Bundle b = new Bundle();
            b.putParcelable(LOCATION_INFO, info);
            intent.putExtras(b);
            setResult(100, intent);

            // Finishing right after the first callback makes this a one-shot request; the onStop
            // that follows then stops the service.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        // 退出时销毁定位
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        locationService = new BaiduLocation(getApplicationContext());
        //注册监听
        locationService.registerListener(mListener);

        LocationClientOption mOption = locationService.getDefaultLocationClientOption();
        type = getIntent().getStringExtra(GEO_TYPE);
        // Only "gcj02" selects that coordinate system; any other value, including "wgs84" or
        // blank, asks for bd09ll. For example, "wgs84" requests bd09ll and the listener then
        // converts the result, while "gcj02" requests gcj02 and is returned unconverted.
        if(StringUtils.isNotBlank(type)){
            if("gcj02".equals(type)){
                mOption.setCoorType("gcj02");
            }else{
                mOption.setCoorType("bd09ll");
            }
        }else{
            mOption.setCoorType("bd09ll");
        }

        locationService.setLocationOption(mOption);
        locationService.start();
    }
}
