/*
 * Response envelope holding parallel hotel_list and hotel_list_value string lists and a FyInfoTop
 * summary record.
 */
package com.ralderex.dqc.entity;

import java.util.ArrayList;

public class FyInfo extends BaseEntity {
	public FyInfoData data;

	public class FyInfoData {
		public ArrayList<String> hotel_list;
		public ArrayList<String> hotel_list_value;
		public FyInfoTop info;
	}

	/**
	 * Every summary field is kept as a string, so price, kucun and the others must be parsed
	 * before any arithmetic.
	 */
	public class FyInfoTop {
		public String ismeals;//早餐
		public String meals_price;//早餐价格
		public String pic;//图片
		public String title;//名称
		public String price;//单价
		public String chaungweinum;//产品数量
		public String kucun;//库存
		public String product_price;//商品原价，供打折计算
	}
}
