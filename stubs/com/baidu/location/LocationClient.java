// Stand-in for the Baidu location SDK (a device): once started, it reports a fix built from the
// system property `transit.location` ("lat,lng" in BD-09, default 34.75,113.66, the Zhengzhou
// centre) to the registered listeners on the main thread: right after start(), then every scan
// span when that is 1000 ms or more. The fix is a network fix (type 161, radius 40 m) in the
// option's coordinate type ("bd09ll", or "gcj02" converted from it); with setIsNeedAddress(true)
// it carries the address 河南省 郑州市. A setting that does not parse gives a failed fix (type 62).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.CoordTransform;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {

    public static final String LOCATION_PROPERTY = "transit.location";
    private static final String DEFAULT_LOCATION = "34.75,113.66";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = makeLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : new LocationClientOption(option);
    }


    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }


    private BDLocation makeLocation() {
        BDLocation location = new BDLocation();
        double[] bd09;
        try {
            String[] parts = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION).split(",");
            bd09 = new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            location.locType = BDLocation.TypeCriteriaException;
            return location;
        }
        double[] point = "gcj02".equals(option.coorType) ? CoordTransform.bd09ToGcj02(bd09[0], bd09[1]) : bd09;
        location.locType = BDLocation.TypeNetWorkLocation;
        location.latitude = point[0];
        location.longitude = point[1];
        location.radius = 40.0f;
        location.coorType = option.coorType;
        if (option.isNeedAddress) {
            location.province = "河南省";
            location.city = "郑州市";
            location.addrStr = "中国河南省郑州市";
        }
        return location;
    }
}
