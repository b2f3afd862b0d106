/*
 * Map helpers for navigation, coordinate conversion and distances. toNavi detects which of the two
 * navigation apps, com.baidu.BaiduMap and com.autonavi.minimap, are installed and launches one
 * directly, or lets the user pick. The coordinates are converted with baiduChangeGPS before being
 * sent to com.autonavi.minimap. openBaiduNavi uses the Baidu SDK and falls back to an install
 * prompt. The remaining static methods convert between coordinate systems and compute or format
 * distances between two points.
 */
package com.belmedor.transportsystems.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.belmedor.android.commonlib.util.SystemMethod;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.bean.LonLatInfo;
import com.belmedor.transportsystems.view.SimpleListDialog;

import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图相关utils
 */
public class BaiduMapUtils {


    /**
     * Coordinate type names used as string parameters.
     */
    public static final String CoorType_BD09MC = "bd09";  //百度米制坐标
    public static final String CoorType_GCJ02 = "gcj02";  //国测局加密坐标
    public static final String CoorType_BD09LL = "bd09ll";  //百度经纬度坐标


    /**
     * Used only as a multiplier inside the sine and cosine correction terms of baiduTogcj and
     * gcjTobaidu.
     */
    private static double x_pi = 52.35987755982988;

    public static float[] EARTH_WEIGHT = new float[]{0.1f, 0.2f, 0.4f, 0.6f, 0.8f};


    /**
     * Both points are passed to the SDK unchanged, so they must already be in the coordinate type
     * the SDK expects.
     */
    public static void openBaiduNavi(Context context, LatLng startLatLng, String startName, LatLng endLatLng, String endName) {
        // 构建 导航参数
        NaviParaOption para = new NaviParaOption()
                .startPoint(startLatLng).endPoint(endLatLng)
                .startName(startName).endName(endName);
        // If the installed map app cannot navigate, the SDK throws, and the user is offered an
        // install or upgrade instead.
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, context);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            showDialog(context);
        }
    }


    /**
     * 调起导航
     */
    public static void toNavi(final Context context, final LatLng elePosition, String destName) {
        // With no destination name, a placeholder name is used and the mode switches from driving
        // to walking.
        String mode = "driving";
        if (TextUtils.isEmpty(destName)) {
            destName = "终点";
            mode = "walking";
        }
        final List<String> mapList = new ArrayList<>();
        // An app is listed only if its package is installed, and the list order sets the item
        // indices used by the picker below.
        if (SystemMethod.isAvilible(context, "com.baidu.BaiduMap")) {
            mapList.add("百度地图");
        }
        if (SystemMethod.isAvilible(context, "com.autonavi.minimap")) {
            mapList.add("高德地图");
        }
        // When neither app is installed, only a tip is shown and nothing is launched.
        if (mapList.isEmpty()) {
            MDUtil.tip(context,"很抱歉，目前只支持百度和高德导航请先下载百度或高德导航客户端。",R.string.close);
        } else {
            // Built once and shared by the direct-launch branch and the picker branch. The
            // position is inserted as given, in latitude,longitude order.
            final String baiduAction = "intent://map/direction?destination=latlng:" +
                    elePosition.latitude +
                    "," +
                    elePosition.longitude + "|name:" + destName +
                    "|mode=" + mode
                    + "&region=" + "郑州" + "" +
                    "&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
            // With exactly one app, it is launched without asking the user.
            if (mapList.size() == 1) {

                if (mapList.get(0).equals("百度地图")) {
                    try {
                        Intent intent = null;
                        intent = Intent.getIntent(baiduAction);
                        context.startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        ToastUtils.showShort("百度地图调用失败!");
                    }
                } else if (mapList.get(0).equals("高德地图")) {
                    // The stored position is first converted with baiduChangeGPS before it goes
                    // into the com.autonavi.minimap URI.
                    LonLatInfo ll = baiduChangeGPS(elePosition);
                    double lat = ll.getLat();
                    double lon = ll.getLng();
                    Intent intent = new Intent();
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setPackage("com.autonavi.minimap");

                    intent.setData(Uri.parse("androidamap://navi?sourceApplication=郑州交通出行&lat=" + lat + "&lon=" + lon +
                            "&dev=1&style=2"));
                    context.startActivity(intent);

                }

            } else {

                // itemClickResult is an index into mapList, so the label it points to picks the
                // branch.
                MDUtil.showList(context, "地图导航", mapList, new SimpleListDialog.onSimpleListItemClickListener() {
                    @Override
                    public void onItemClick(int itemClickResult) {

                        if (mapList.get(itemClickResult).equals("百度地图")) {
                            try {
                                Intent intent2 = null;
                                intent2 = Intent.getIntent(baiduAction);
                                context.startActivity(intent2);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                                ToastUtils.showShort("百度地图调用失败!");
                            }

                        } else if (mapList.get(itemClickResult).equals("高德地图")) {
                            LonLatInfo ll = baiduChangeGPS(elePosition);
                            double lat = ll.getLat();
                            double lon = ll.getLng();
                            Intent intent = new Intent();
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setPackage("com.autonavi.minimap");

                            intent.setData(Uri.parse("androidamap://navi?sourceApplication=郑州公交出行&lat=" + lat + "&lon=" + lon +
                                    "&dev=1&style=2"));
                            context.startActivity(intent);
                        }

                    }
                });
            }
        }

    }

    /**
     * The confirm button opens the SDK's page for getting the latest Baidu map app. Cancel only
     * closes the dialog.
     */
    private static void showDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OpenClientUtil.getLatestBaiduMapApp(context);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Approximates the inverse of the SDK's GPS-to-Baidu conversion. It converts the input
     * forward, measures the shift, and applies that shift in the opposite direction.
     */
    public static LonLatInfo baiduChangeGPS(LatLng latLng) {
        LonLatInfo info = new LonLatInfo();
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng);
        LatLng desLatLng = converter.convert();
        // Reflects the forward result around the input. For example, if the input latitude is
        // 34.750000 and the forward conversion gives 34.756000, the result is 34.744000.
        double lat =2*latLng.latitude - desLatLng.latitude;
        double lon = 2*latLng.longitude - desLatLng.longitude;
        BigDecimal B   =   new   BigDecimal(lat);
        // Rounds both values half-up to 6 decimal places.
        lat   =   B.setScale(6,   BigDecimal.ROUND_HALF_UP).doubleValue();
        B   =   new   BigDecimal(lon);
        lon   =   B.setScale(6,   BigDecimal.ROUND_HALF_UP).doubleValue();
        info.setLat(lat);
        info.setLng(lon);
        return info;
    }


    //GPS坐标转换为百度坐标
    public static LatLng GPSToBaidu(LatLng latLng) {
        // Treats the input as raw GPS and returns the SDK's converted point.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng);
        return converter.convert();
    }

    //百度坐标转化为高德坐标
    public static GeoPoint baiduTogcj(GeoPoint pt) {
        // Reads the microdegree fields, removes fixed offsets, then corrects the radius and angle
        // before converting back to x and y.
        double x = pt.getLongitudeE6() * 1e-6 - 0.0065, y = pt.getLatitudeE6() * 1e-6 - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        // Casting to int truncates toward zero to whole microdegrees, so up to one microdegree can
        // be lost.
        return new GeoPoint((int) (gg_lat * 1e6), (int) (gg_lng * 1e6));
    }

    //高德坐标转换为百度坐标
    public static LatLng gcjTobaidu(LatLng pt) {
        // Reverses baiduTogcj by adding the same corrections and offsets.
        double x = pt.longitudeE6 * 1e-6, y = pt.latitudeE6 * 1e-6;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bb_lng = z * Math.cos(theta) + 0.0065;
        double bb_lat = z * Math.sin(theta) + 0.006;
        return new LatLng(bb_lat, bb_lng);
    }

    /**
     * 获取距离
     */
    public static String getDistance(LatLng myLatLng, LatLng point) {

        // Values under 1000 are truncated to whole metres. For example, 850.9 gives "850m".
        Double result = DataUtil.getDistance(myLatLng.longitude, myLatLng.latitude, point.longitude, point.latitude);
        int l = result.intValue();
        if (l < 1000) {
            return l + "m";
        }
        // Rounds to one decimal of a kilometre. For example, 1234.5 becomes round(12.345) = 12, so
        // "1.2km".
        return Math.round(result / 100.0) / 10.0 + "km";
    }

    /**
     * 根据两点的经纬度，获取距离
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        // Latitudes go to radians, and sinLat and sinLng hold the sines of half the latitude and
        // longitude differences.
        double radLat1 = lat1 * Math.PI / 180.0;
        double radLat2 = lat2 * Math.PI / 180.0;
        double sinLat = Math.sin((radLat1 - radLat2) / 2.0);
        // The diameter times asin(sqrt(a)) is the haversine distance in metres.
        double sinLng = Math.sin((lng1 - lng2) * Math.PI / 180.0 / 2.0);
        // 12756274 为地球直径(米)
        double distance = 12756274.0 * Math.asin(Math.sqrt(sinLat * sinLat + Math.cos(radLat1) * Math.cos(radLat2) * sinLng * sinLng));
        // The result is rounded half-up to 2 decimal places, that is, to the centimetre.
        BigDecimal decimal = new BigDecimal(distance);
        BigDecimal b = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return b.doubleValue();

    }
}
