/*
 * Response envelope pairing a typed item list with one DetailInfo record.
 */
package com.ralderex.dqc.entity;

import java.util.ArrayList;

public class DetailListEntity<T> extends BaseEntity {
	public ListTs<T> data;

	public class ListTs<T> {
		public ArrayList<T> list;
		public DetailInfo info;
	}
}
