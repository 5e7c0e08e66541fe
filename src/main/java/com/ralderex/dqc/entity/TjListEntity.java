/*
 * Response envelope with three option groups (type, price and place), each a pair of parallel
 * value and title lists.
 */
package com.ralderex.dqc.entity;

import java.util.ArrayList;

public class TjListEntity extends BaseEntity {
	public Lists data;

	public class Lists {
		public Maps typelist;
		public Maps pricelist;
		public Maps placelist;
	}

	public class Maps {
		public ArrayList<String> value;
		public ArrayList<String> title;
	}
}
