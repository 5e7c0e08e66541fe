package com.ralderex.dqc.entity;

import java.util.ArrayList;

/**
 * Unlike most entities here, no field has a default. Everything stays null until filled.
 */
public class UserInfo {
	public String name;// 账号
	public String password;// 密码
	public String qq;// qq账号
	public String card;// 开发者身份证号
	public String address;// 地址
	public String user;// 账号
	public String tel;// 电话（我的接口通用）
	public String nickname;// 昵称 （接口通用）
	/**
	 * This pic is a list, unlike the single-string pic fields of the other entities.
	 */
	public ArrayList<String> pic;// 资质证明
	public String praise;// 星级
	public String age;// 年龄
	public String sex;// 0保密，1男，2女
	public String content;// 介绍
	public String imgphoto;// 图像
	public String Jq_jf;// 积分
	public String dengji;// 等级
	/**
	 * Uses the same key name as the unid parameter that HttpParams adds to every request.
	 */
	public String unid;
	public String xydengji;// 信用等级
	public String Jq_Count;// 总积分
	public String Jq_check;// 余额
	public String Jq_Ladate;// 上次签到时间
	public String Jq_dj;// 限制只签到一次
	public String Jq_quhao;
	public String Jq_Zip;
	public String Jq_fwxm;
	public String Jq_IP;
	public String adate;
	public String dzly;
	public String email;
	public String hotelnum;
	public String latitude;
	public String longitude;
	public String phone;
	public String room_check;
	public String typeid;
	public String xzcontent;

	// ===== 开发商专用
	public String stype;// 开发商标示（ 0或为空时为散客。1 为商家未认证或为被拒绝。2
						// 为商家已认证）
	public String czxz;// 操作须知

	// ===== 认证开发商
	public String scenicname;// 景区名称
	public String typename;// 类别名称
	public String untreated_order;// 待处理订单
	public String untreated_price;// 待处理金额
	public String turnover;// 交易额
	public String ordernum;// 业务笔数
	public String gookrate;// 好评率
	public String plnum;// 点评数
	public String kucun;// 剩余份数
	public String price;// 景区门票
	public String pricerange;// 上下浮动
	public String scenicid;// 景区id
	public String business_hours;// 营业时间
	public String rgfw;// 景区客服
	public String car_check;
	public String type;// 订单状态
	public String is_perfect;
	public String yjqy;
	public String yjbj;// key密匙
	

	/**
	 * These names match the region fields in BaseDataEntity.BaseHttpData.
	 */
	public String cities;
	public String counties;
	public String provinces;	

	/**
	 * The only constructor requires a unid. Every other field starts as null.
	 */
	public UserInfo(String unid) {
		super();
		this.unid = unid;
	}
}
