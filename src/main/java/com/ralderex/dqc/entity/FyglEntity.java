package com.ralderex.dqc.entity;

/**
 * A plain holder rather than a response envelope, so it has no ret or msg.
 */
public class FyglEntity {
	public String id = "";//id
	public String title = "";//标题
	public String adate = "";//入住时间
	public String price = "";//价格
	public String product_price = "";//原价
	public String pic = "";//图片
	public String lasttime = "";//剩余多少天
	public String subtitle = "";//副标题

}
