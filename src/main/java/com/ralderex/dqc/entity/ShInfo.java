package com.ralderex.dqc.entity;

/**
 * 文件描述：景点餐饮
 */

public class ShInfo {
	public String pic = "";// 美食图片
	public String id = "0";// 美食ID
	public String title = "";// 标题
	/**
	 * These text fields carry numeric defaults: price is "0" and praise is "5".
	 */
	public String price = "0";// 价格范围
	public String praise = "5";// 浏览量
	public String subtitle = "";// 类型
}
