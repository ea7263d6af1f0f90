// Stand-in for the Baidu map SDK's Text overlay: a label on the map, keeping what its TextOptions gave.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Text extends Overlay {

	private final int bgColor;
	private final int fontSize;
	private final int fontColor;
	private final String text;
	private final LatLng position;

	Text(int bgColor, int fontSize, int fontColor, String text, LatLng position) {
		this.bgColor = bgColor;
		this.fontSize = fontSize;
		this.fontColor = fontColor;
		this.text = text;
		this.position = position;
	}

	public int getBgColor() {
		return bgColor;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getFontColor() {
		return fontColor;
	}

	public String getText() {
		return text;
	}

	public LatLng getPosition() {
		return position;
	}
}
