/*
 * Small, stateless formatting helpers for a timestamped JPG file name, weekday labels built from
 * digits and two-digit zero padding.
 */
package com.ralderex.dqc.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期、时间相关的简单工具类
 * 
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {
	/**
	 * 以当前时间获得一个图片的名字
	 * 
	 * @return
	 */
	public static String getCurrentTimeJPGName() {
		// Fourteen digits with second precision, so two calls within the same second return the
		// same name.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sDateFormat.format(new Date(System.currentTimeMillis()));
		return date + ".jpg";
	}
	
	/***
	 * 通过数字获取周几
	 * @param str
	 * @return
	 */
	public static String getDayByNum(String str) {
		// Replaces each digit on its own, e.g. "13" becomes "周一周三"; the inserted text has no
		// digits for later replaces to hit, and 0, 8 and 9 are left as they are.
		return str.replace("1", "周一").replace("2", "周二").replace("3", "周三").replace("4", "周四").replace("5", "周五")
				.replace("6", "周六").replace("7", "周日");
	}
	
	/***
	 * 通过数字获取两位数的时间，不足10时前面补0
	 * @param num
	 */
	public static String getTimeByNum(int num) {
		// Example: 7 gives "07" and 12 gives "12".
		return num >= 10 ? String.valueOf(num) : "0"+String.valueOf(num);
	}

}
