// Stand-in for the Baidu map SDK's Marker: an icon on the map, keeping what its MarkerOptions gave.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final LatLng position;
	private final BitmapDescriptor icon;
	private final boolean draggable;
	private final Bundle extraInfo;
	private final float rotate;
	private final String title;

	Marker(LatLng position, BitmapDescriptor icon, boolean draggable, Bundle extraInfo, float rotate, String title) {
		this.position = position;
		this.icon = icon;
		this.draggable = draggable;
		this.extraInfo = extraInfo;
		this.rotate = rotate;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public float getRotate() {
		return rotate;
	}

	public String getTitle() {
		return title;
	}
}
