// Stand-in for the Baidu map SDK (a renderer): hands a navigation request to the installed
// Baidu Map client through its baidumap:// direction URI, or throws when none is installed.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {

    private static final String CLIENT_PACKAGE = "com.baidu.BaiduMap";

    public static void openBaiduMapNavi(NaviParaOption option, Context context)
            throws BaiduMapAppNotSupportNaviException {
        if (option == null || option.startPoint == null || option.endPoint == null) {
            throw new IllegalArgumentException("start point or end point can not be null");
        }
        try {
            context.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("BaiduMap app is not installed.");
        }
        String uri = "baidumap://map/direction?origin=" + point(option.startPoint, option.startName)
                + "&destination=" + point(option.endPoint, option.endName)
                + "&coord_type=bd09ll&mode=driving";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(CLIENT_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String point(LatLng p, String name) {
        String s = "latlng:" + p.latitude + "," + p.longitude;
        if (name != null && name.length() > 0) {
            s += "|name:" + Uri.encode(name);
        }
        return s;
    }
}
