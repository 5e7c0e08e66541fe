package com.ralderex.dqc.entity;

/**
 * 功能：广告
 */

public class AdInfo {
	/**
	 * Every field defaults to an empty string, except id.
	 */
	public String pic = "";// 图片
	public String url = "";// 广告中的网址
	/**
	 * Defaults to "0" rather than an empty string.
	 */
	public String id = "0";// 产品id
	public String title = "";// 广告标题
}
