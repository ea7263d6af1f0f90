package com.lordenex.driver;

/**
 * 升级信息：新版本安装包的下载地址。
 */
public class UpdataInfo {

	private String url;

	public String getUrl() {
		return url;
	}
}
