// Stand-in for the Baidu map SDK's MapStatusUpdateFactory. A move to fit bounds centres the map on
// them and keeps the zoom (this placeholder map does no zoom fitting).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
		return new MapStatusUpdate(target, zoom);
	}

	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(target, null);
	}

	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
		return new MapStatusUpdate(bounds.getCenter(), null);
	}
}
