// Stand-in for the Baidu location SDK's LocationService (the service wrapper MapApplication makes):
// a device; it reports the position Android's LocationManager holds (see LocationFeed). Its option
// belongs to each instance.
package com.baidu.location.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClientOption;

public class LocationService {

	private LocationClientOption option;
	private final LocationFeed feed;

	public LocationService(Context context) {
		feed = new LocationFeed(context) {
			@Override
			LocationClientOption option() {
				return option;
			}
		};
	}

	public void setLocationOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerListener(BDAbstractLocationListener listener) {
		feed.register(listener);
	}

	public void unregisterListener(BDAbstractLocationListener listener) {
		feed.unregister(listener);
	}

	public void start() {
		feed.start();
	}

	public void stop() {
		feed.stop();
	}
}
