package com.lordenex.driver;

import java.util.ArrayList;
import java.util.List;

public class Utils {

	// ","隔开的标签转换成 List
	public static List<String> getTagsList(String originalText) {
		List<String> tags = new ArrayList<String>();
		for (String tag : originalText.split(",")) {
			String t = tag.trim();
			if (t.length() > 0) {
				tags.add(t);
			}
		}
		return tags;
	}
}
