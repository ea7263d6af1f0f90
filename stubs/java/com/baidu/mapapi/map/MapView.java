// Stand-in for the Baidu map SDK's MapView: a renderer, not rebuilt here; it shows a plain
// placeholder (a solid colour) and holds the BaiduMap that keeps what the code adds. The map counts
// as loaded once the view is first laid out with a size.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap();
	private boolean loaded;

	public MapView(Context context) {
		super(context);
		setBackgroundColor(0xFFE8E4DA);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4DA);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!loaded && w > 0 && h > 0) {
			loaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					map.performMapLoaded();
				}
			});
		}
	}
}
