/*
 * Post record whose string fields all start as empty strings rather than null. Counts and grades
 * are strings too.
 */
package com.ralderex.dqc.entity;

import java.util.ArrayList;

public class YjInfo {
	public String id = "";// id
	public String plevel = "";
	public String unid = "";
	public String cc = "";
	public String d_date = "";
	public String audios = "";
	public String a_time = "";
	public String a_click = "";
	public String ss_type = "";
	public String zan_count = "";
	public String h_count = "";
	public String nickname = "";
	public String head = "";
	public String age = "";
	public String sex = "";
	public String daren = "";
	public String user_exp_grade = "";
	public String exper = "";
	public String vip_state = "";
	/**
	 * Has no initializer, so it starts null and must be checked before iterating.
	 */
	public ArrayList<String> photo;
	public String myzan = "";

}
