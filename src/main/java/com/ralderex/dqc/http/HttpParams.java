/*
 * Builds a fresh parameter map seeded with the current unid from MyApplication; callers add their
 * own keys.
 */
package com.ralderex.dqc.http;

import android.app.Activity;

import com.ralderex.dqc.MyApplication;

import java.util.HashMap;

/**
 * 文件描述：HTTP请求公共参数
 */

public class HttpParams {

	public static HashMap<String, String> getRequestNetHashMap(Activity context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("unid", MyApplication.getUnid());
		return params;
	}

}
