// Stand-in for the Baidu map SDK's TextOptions: the settings of a Text label, kept as given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {

	private int bgColor;
	private int fontSize;
	private int fontColor;
	private String text;
	private int zIndex;
	private LatLng position;

	public TextOptions bgColor(int bgColor) {
		this.bgColor = bgColor;
		return this;
	}

	public TextOptions fontSize(int fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	public TextOptions fontColor(int fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	@Override
	Overlay create() {
		Text label = new Text(bgColor, fontSize, fontColor, text, position);
		label.zIndex = zIndex;
		return label;
	}
}
