/*
 * Response envelope whose data carries region strings and the user record.
 */
package com.ralderex.dqc.entity;

public class BaseDataEntity extends BaseEntity {
	public BaseHttpData data;

	public class BaseHttpData {
		public String cities;
		public String counties;
		public String provinces;
		public UserInfo userinfo;
	}
}
