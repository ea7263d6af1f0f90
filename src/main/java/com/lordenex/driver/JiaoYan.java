package com.lordenex.driver;

import java.util.regex.Pattern;

//校验推送标签和别名
public class JiaoYan {

	// 字母、数字、下划线、汉字和 @!#$&*+=.|
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	public static boolean isValidTagAndAlias(String s) {
		return TAG_ALIAS.matcher(s).matches();
	}
}
