/*
 * Converts a latitude/longitude pair between GCJ-02 and BD-09. It treats (lng, lat) as a plane
 * point, nudges its radius and angle with small sine and cosine terms, and adds fixed offsets. The
 * reverse method removes the offsets first and then nudges the other way.
 */
package com.lordenex.driver;

/**
 * 两种坐标系（GCJ-02 与 BD-09）之间的转换
 *
 */
public class GpsBD {
	/**
	 * This is pi scaled by 3000/180. Each nudge multiplies a raw coordinate by it before taking
	 * the sine or cosine.
	 */
	private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

	public static Gps  Convert_GCJ02_To_BD09(double lat, double lng){
		double x = lng, y =lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double lng1 = z * Math.cos(theta) + 0.0065;
        double lat1 = z * Math.sin(theta) + 0.006;
        return new Gps(lat1, lng1);
	}
	public static Gps  Convert_BD09_To_GCJ02(double lat, double lng){
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double lng1 = z * Math.cos(theta);
        double lat1 = z * Math.sin(theta);
        return new Gps(lat1, lng1);
	}
}
