// Stand-in for the Baidu map SDK's Overlay: something added to the map (Marker, Text, Polygon).
package com.baidu.mapapi.map;

public abstract class Overlay {

	int zIndex;

	public int getZIndex() {
		return zIndex;
	}
}
