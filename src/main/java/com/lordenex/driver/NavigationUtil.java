package com.lordenex.driver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;


/**
 * Starts external map apps to navigate to a destination. Baidu Map takes Baidu coordinates, while
 * AMap and Tencent Map take GCJ-02 (Gaode) coordinates, so some entry points convert first.
 */
public class NavigationUtil {
    /**
     * The destination comes in as GCJ-02 strings and is converted to Baidu coordinates.
     * Non-numeric strings throw NumberFormatException here, outside openBaiduMap's try, so it
     * reaches the caller.
     */
    private static void initBaiduNavigation_GaodeCoordinate(Context context, String eLon, String eLat,String eAddress) {
        if (isInstallBaiduMap(context)) {
            // gcjToBd returns {lon, lat}, so index 0 is longitude despite the variable name.
            double[] Lat_Lon = NavigationUtil.gcjToBd(Double.parseDouble(eLon), Double.parseDouble(eLat));
            openBaiduMap(context,Lat_Lon[0], Lat_Lon[1], eAddress);
        }
    }
    private static void initAMapNavigation_GaodeCoordinate(Context context, String eLon, String eLat,String eAddress) {
        if (isInstallAMap(context)) {
            openAMap(context,Double.parseDouble(eLon), Double.parseDouble(eLat), eAddress);
        }
    }
    public static void initBaiduNavigation_BaiduCoordinate(Context context, String eLon, String eLat,String eAddress) {
        if (isInstallBaiduMap(context)) {
            openBaiduMap(context,Double.parseDouble(eLon), Double.parseDouble(eLat), eAddress);
        }
    }
    /**
     * Start and end are both taken as Baidu coordinates and converted to GCJ-02. A start latitude
     * of exactly 0 leaves the start point out of the URL.
     */
    public static void initTencentNavigation(Context context,double sLon,double sLat, String eLon, String eLat,String eAddress) {
        if (isInstallTencentMap(context)) {
            double[] Lat_Lon1 = sLat != 0 ? NavigationUtil.bdToGcj(sLon, sLat) : new double[]{sLon, sLat};

            double[] Lat_Lon2 = NavigationUtil.bdToGcj(Double.parseDouble(eLon), Double.parseDouble(eLat));
            openTencentMap(context,Lat_Lon1[0],Lat_Lon1[1],Lat_Lon2[0], Lat_Lon2[1], eAddress);
        }

    }
    /**
     * The destination comes in as Baidu coordinates and is converted to GCJ-02, which openAMap
     * expects.
     */
    public static void initAMapNavigation_BaiduCoordinate(Context context, String eLon, String eLat,String eAddress) {
        if (isInstallAMap(context)) {
            double[] Lat_Lon2 = NavigationUtil.bdToGcj(Double.parseDouble(eLon), Double.parseDouble(eLat));
            openAMap(context,Lat_Lon2[0], Lat_Lon2[1], eAddress);
        }
    }


    /**
     * Expects Baidu coordinates. The URI wants "lat,lon", the reverse of the parameter order:
     * endLon 116.40, endLat 39.91 gives location=39.91,116.40. Any exception, including no app to
     * handle the URI, is shown as a toast and swallowed.
     */
    private static void openBaiduMap( Context context,double endLon, double endLat,String endDescrible) {
        try {
            StringBuffer loc = new StringBuffer();
            loc.append("baidumap://map/navi?");
            loc.append("&src=");
            loc.append("2131623969|2131623969");
            loc.append("&location=");
            loc.append(endLat + "," + endLon);// 终点位置信息
            Intent intent = Intent.getIntent(loc.toString());
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context without NEW_TASK throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context,"调用百度导航异常，请反馈:" + e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * 打开腾讯地图
     * @param sLon 起点经度（高德）
     * @param sLat 起点维度（高德）
     * @param endLon 终点经度（高德）
     * @param endLat 终点维度（高德）
     * @param endDescrible 目的地描述
     */
    private static void openTencentMap(Context context,double sLon,double sLat,double endLon, double endLat,String endDescrible) {
        try {
            StringBuilder builder = new StringBuilder("qqmap://map/routeplan?type=drive&policy=0&referer=YOUR_REFERER");
            // A start latitude of 0 means no start was given, so from/fromcoord are left out.
            if (sLat!=0){
                builder.append("&from=").append("当前位置");
                builder.append("&fromcoord=").append(sLat).append(",").append(sLon);
            }
            builder.append("&to=").append(Uri.encode(endDescrible));
            builder.append("&tocoord=").append(endLat).append(",").append(endLon);
            String url = builder.toString();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Limits resolution to Tencent Map. If it cannot start, ActivityNotFoundException is
            // caught below.
            intent.setPackage("com.tencent.map");
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context,"调用腾讯地图导航异常，请反馈:" + e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 打开高德地图
     * @param endLon 终点经度（高德）
     * @param endLat 终点维度（高德）
     * @param endDescrible 目的地描述
     */
    private static void openAMap(Context context,double endLon, double endLat,String endDescrible) {
        try {
            Intent intent = new Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("androidamap://navi?sourceApplication="
                            + "2131623969" + "&lat=" + endLat + "&lon="
                            + endLon + "&dev=0&style=2"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only AMap may handle this intent. A failure to launch is reported by toast, not
            // thrown.
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context,"调用高德导航异常，请反馈:" + e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true only if the app's package is installed. Otherwise it shows a toast and
     * returns false on every path.
     */
    private static boolean isInstallBaiduMap(Context context) {
        if (isPackageInstalled(context, "com.baidu.BaiduMap")) {
            return true;
        } else {
            try {
                Toast.makeText(context , "未安装百度地图", Toast.LENGTH_SHORT).show();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context,"请先安装百度地图", Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    private static boolean isInstallTencentMap(Context context) {
        if (isPackageInstalled(context, "com.tencent.map")) {
            return true;
        } else {
            try {
                Toast.makeText(context, "未安装腾讯地图", Toast.LENGTH_SHORT).show();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context,"请先安装腾讯地图", Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }
    private static boolean isInstallAMap(Context context) {
        if (isPackageInstalled(context, "com.autonavi.minimap")) {
            return true;
        } else {
            try {
                Toast.makeText(context,"未安装高德地图", Toast.LENGTH_SHORT).show();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "请先安装高德地图", Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }







    ////////////////////////////////坐标转换：百度坐标系与高德坐标系互相转换////////////////////////////////
    public static double[] bd_decrypt(double bd_lon,double bd_lat){//百度转高德
        double[] gd_lat_lon = new double[2];
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);

        gd_lat_lon[0] =(z * Math.cos(theta))  ;
        gd_lat_lon[1] =(z * Math.sin(theta)) ;
        return gd_lat_lon;
    }
    /**
     * 百度坐标系到火星坐标系
     *
     * @param bdLon double
     * @param bdLat double
     * @return double[]
     */
    public static double[] bdToGcj(double bdLon, double bdLat) {
        double[] gd_lat_lon = new double[2];
        // Removes Baidu's fixed offset before undoing the polar nudge; gcjToBd adds it back at the
        // end. For example, 116.4065, 39.916 becomes x = 116.4, y = 39.91.
        double x = bdLon - 0.0065D;
        double y = bdLat - 0.006D;

        // π·3000/180 ≈ 52.36, the frequency of the sine/cosine nudge terms.
        double x_pi = 3.1415926535897932384626D * 3000.0D / 180.0D;

        // The radius and angle nudges (2e-5, 3e-6) carry opposite signs in gcjToBd, so the two
        // methods are near inverses, not exact ones.
        double z = Math.sqrt(x * x + y * y) - 0.00002D * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003D * Math.cos(x * x_pi);


        // The result is ordered {lon, lat}.
        gd_lat_lon[0] = z * Math.cos(theta);
        gd_lat_lon[1] = z * Math.sin(theta);
        return gd_lat_lon;
    }
    /**
     * 火星坐标系到百度坐标系
     *
     * @param gdLon double
     * @param gdLat double
     * @return double[]
     */
    public static double[] gcjToBd(double gdLon, double gdLat) {
        double[] bd_lat_lon = new double[2];
        double x_pi = 3.1415926535897932384626D * 3000.0D / 180.0D;
        double x = gdLon;
        double y = gdLat;

        double z = Math.sqrt(x * x + y * y) + 0.00002D * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003D * Math.cos(x * x_pi);


        // The offset is added only after rotating back, mirroring the subtraction done first in
        // bdToGcj.
        bd_lat_lon[0] = (z * Math.cos(theta) + 0.0065D);
        bd_lat_lon[1] =( z * Math.sin(theta) + 0.006D);
        return bd_lat_lon;
    }
}
