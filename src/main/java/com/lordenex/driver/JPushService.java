/*
 * Subclasses the push library's JCommonService, adding no behavior of its own.
 */
package com.lordenex.driver;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {

}
