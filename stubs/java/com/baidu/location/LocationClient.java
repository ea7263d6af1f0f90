// Stand-in for the Baidu location SDK's LocationClient: the code only records the user's consent
// to the privacy terms, which this stand-in (reading Android's own LocationManager) does not need.
package com.baidu.location;

public class LocationClient {

	public static void setAgreePrivacy(boolean agree) {
	}
}
