package com.ralderex.dqc.entity;

/**
 * 文件描述：我的订单
 */

public class DdInfo {
	/**
	 * This is the only field without a default, so it stays null when absent.
	 */
	public String id;// id
	public String pic = "";// 商品图片
	public String title = "";// 商品标题
	public String subtitle = "";// 商品副标题
	public String oadate = "0";// 点评时间
	public String ototal = "0";// 金额
	public String type = "";// 订单状态
	public String orderno = "";// 订单号
}
