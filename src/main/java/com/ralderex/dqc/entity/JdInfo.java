package com.ralderex.dqc.entity;

/**
 * 文件描述：景点门票
 */

public class JdInfo {
	public String pic = "";// 景点图片
	public String id = "0";// 景点ID
	public String title = "";// 景点标题
	/**
	 * The distance is kept as text and defaults to "0" when not supplied.
	 */
	public String range = "0";// 距离当前位置距离
	public String hotelnum = "";// 已销售份数
}
