// Stand-in for the Baidu map SDK's Polygon overlay: an area on the map, keeping what its
// PolygonOptions gave.
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class Polygon extends Overlay {

	private final List<LatLng> points;
	private final Stroke stroke;
	private final int fillColor;

	Polygon(List<LatLng> points, Stroke stroke, int fillColor) {
		this.points = points;
		this.stroke = stroke;
		this.fillColor = fillColor;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public int getFillColor() {
		return fillColor;
	}
}
