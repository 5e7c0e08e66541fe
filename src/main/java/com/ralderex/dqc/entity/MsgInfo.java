package com.ralderex.dqc.entity;

public class MsgInfo {
	public String id = "";// 消息ID
	public String title = "";// 消息标题
	/**
	 * The unread count is text and defaults to "0"; jumpUrl also defaults to "0", not empty.
	 */
	public String cc = "0";// 未读数量
	public String adate = "";// 时间
	public String jumpUrl = "0";// 跳转网址
	public String pic = "";// 图片
}
