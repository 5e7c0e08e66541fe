/*
 * Response envelope holding parallel id and title lists, plus SubData entries that each have
 * parallel title and value lists.
 */
package com.ralderex.dqc.entity;

import java.util.ArrayList;

public class FyAtrrInfo extends BaseEntity {
	public FyAttrData data;

	public class FyAttrData {
		public ArrayList<String> id;
		public ArrayList<String> title;
		public ArrayList<SubData> list;
	}

	public class SubData {
		public ArrayList<String> title;
		public ArrayList<String> value;
	}
}
