// Stand-in for the Baidu location SDK's BDAbstractLocationListener: gets each location report.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

	public abstract void onReceiveLocation(BDLocation location);
}
