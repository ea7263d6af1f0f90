// Stand-in for the Baidu map SDK's SDKInitializer: the real one loads the map engine; the
// map here is a plain placeholder, so there is nothing to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void setAgreePrivacy(Context context, boolean agree) {
	}

	public static void initialize(Context context) {
	}
}
