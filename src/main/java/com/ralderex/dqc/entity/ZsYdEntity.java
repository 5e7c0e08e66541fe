/*
 * Response envelope holding parallel hotel_list and hotel_list_value lists and an Infos summary
 * with cancellation and check-in notes.
 */
package com.ralderex.dqc.entity;

import java.util.ArrayList;

public class ZsYdEntity extends BaseEntity {
	public Datas data;

	public class Datas {
		public ArrayList<String> hotel_list;
		public ArrayList<String> hotel_list_value;
		public Infos info;
	}

	public class Infos {
		public String pic;
		public String title;
		public String quxiao;// 注意事项 (取消)
		public String ruzhu;// 注意事项(入住)
		public String price;
	}
}
