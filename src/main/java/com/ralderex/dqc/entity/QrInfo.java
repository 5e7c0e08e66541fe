package com.ralderex.dqc.entity;

/**
 * 文件描述：亲友
 */

public class QrInfo {
	public String id = "0";//id
	public String name = "";//姓名
	/**
	 * The phone number is stored as a string and defaults to "0".
	 */
	public String tel = "0";//联系电话
	public String kindred = "";//关系
	public String adate = "";//生日
}
