// Stand-in for the Baidu map SDK's Stroke: the border width and colour of a polygon.
package com.baidu.mapapi.map;

public class Stroke {

	public final int strokeWidth;
	public final int color;

	public Stroke(int strokeWidth, int color) {
		this.strokeWidth = strokeWidth;
		this.color = color;
	}
}
