// Stand-in for the Baidu location SDK's LocationSrv (the service wrapper MainActivity makes): a
// device; it reports the position Android's LocationManager holds (see LocationFeed). Its option is
// set on the class and shared by all instances.
package com.baidu.location.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClientOption;

public class LocationSrv {

	private static LocationClientOption option;
	private final LocationFeed feed;

	public LocationSrv(Context context) {
		feed = new LocationFeed(context) {
			@Override
			LocationClientOption option() {
				return option;
			}
		};
	}

	public static void setLocationOption(LocationClientOption option) {
		LocationSrv.option = option;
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
