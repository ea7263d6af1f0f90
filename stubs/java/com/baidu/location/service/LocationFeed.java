// Part of the stand-in for the Baidu location service (LocationService, LocationSrv): the "device".
// Once started it reports, at once and then every scan span of the option (1000 ms when none is
// set), the position Android's LocationManager holds (last known GPS fix, else network fix), in the
// map's BD-09 coordinates when the option's coordinate type is "bd09ll", as a BDLocation of type
// 61 (GPS fix). With no position it reports nothing. Reports run on the main Looper; stop ends them.
package com.baidu.location.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

abstract class LocationFeed implements Runnable {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
	private boolean started;

	LocationFeed(Context context) {
		this.context = context;
	}

	// The option in force now (may be null when none was set).
	abstract LocationClientOption option();

	synchronized void register(BDAbstractLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	synchronized void unregister(BDAbstractLocationListener listener) {
		listeners.remove(listener);
	}

	// Starting again while started changes nothing.
	synchronized void start() {
		if (!started) {
			started = true;
			handler.post(this);
		}
	}

	synchronized void stop() {
		started = false;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		List<BDAbstractLocationListener> targets;
		LocationClientOption option = option();
		synchronized (this) {
			if (!started) {
				return;
			}
			int span = option != null && option.getScanSpan() > 0 ? option.getScanSpan() : 1000;
			handler.postDelayed(this, span);
			targets = new ArrayList<BDAbstractLocationListener>(listeners);
		}
		BDLocation location = read(option);
		if (location == null) {
			return;
		}
		for (BDAbstractLocationListener l : targets) {
			l.onReceiveLocation(location);
		}
	}

	private BDLocation read(LocationClientOption option) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (fix == null) {
			return null;
		}
		LatLng point = new LatLng(fix.getLatitude(), fix.getLongitude());
		String coorType = option != null ? option.getCoorType() : "bd09ll";
		if ("bd09ll".equals(coorType)) {
			point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(point).convert();
		}
		long when = fix.getTime() != 0 ? fix.getTime() : System.currentTimeMillis();
		BDLocation location = new BDLocation();
		location.setLocType(BDLocation.TypeGpsLocation);
		location.setLatitude(point.latitude);
		location.setLongitude(point.longitude);
		location.setSpeed(fix.getSpeed() * 3.6f);
		location.setDirection(fix.getBearing());
		location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(when)));
		return location;
	}
}
