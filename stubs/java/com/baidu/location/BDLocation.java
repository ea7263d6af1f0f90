// Stand-in for the Baidu location SDK's BDLocation: one location report, holding the values the
// stand-in location services set (speed in km/h, direction in degrees, time as
// "yyyy-MM-dd HH:mm:ss").
package com.baidu.location;

public class BDLocation {

	// A GPS fix.
	public static final int TypeGpsLocation = 61;
	// The location server failed.
	public static final int TypeServerError = 167;

	private int locType;
	private double latitude;
	private double longitude;
	private float speed;
	private float direction;
	private String time;

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getDirection() {
		return direction;
	}

	public void setDirection(float direction) {
		this.direction = direction;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
