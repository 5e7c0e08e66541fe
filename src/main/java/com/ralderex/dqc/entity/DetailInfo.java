package com.ralderex.dqc.entity;

/**
 * Header info that DetailListEntity returns next to its list.
 */
public class DetailInfo {
	public String title = "";//商品标题
	public String pic = "";//图片
	public String praise = "";//星级
	public String tel = "";//咨询
	public String icall = "";//官方回应率  好评率
	public String detail_link = "";//详情链接
	public String address = "";//退款政策
	public String start = "";//开始日期
	public String end = "";//结束日期
	public String mileage = "";//里程
	public String subtitle = "";//副标题
	public String price = "";//单价
}
