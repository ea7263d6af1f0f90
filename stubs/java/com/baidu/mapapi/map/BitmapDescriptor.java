// Stand-in for the Baidu map SDK's BitmapDescriptor: an icon, kept as the drawable resource id or
// the View it was made from (nothing is drawn here).
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	private final int resourceId;
	private final View view;
	private boolean recycled;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	// 0 when made from a View.
	public int getResourceId() {
		return resourceId;
	}

	// null when made from a resource.
	public View getView() {
		return view;
	}

	public boolean isRecycled() {
		return recycled;
	}

	public void recycle() {
		recycled = true;
	}
}
