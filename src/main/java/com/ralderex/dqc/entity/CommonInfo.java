package com.ralderex.dqc.entity;

/**
 * 文件描述：通用型
 */

public class CommonInfo {
	/**
	 * id and title are marked as required; the other fields may stay empty.
	 */
	public String id = "";// ID --------必传
	public String title = "";// 产品标题 ------ 必传
	public String subtitle = "";// 副标题
	public String pic = "";// 产品图片
	public String price = "";// 价格
	public String hotelnum = "";// 购买数量
	public String praise = "";// 星级
	public String pricerange = "";// 价格浮动
	public String kucun = "";// 库存
	public String detail_link = "";// 详情链接
}
