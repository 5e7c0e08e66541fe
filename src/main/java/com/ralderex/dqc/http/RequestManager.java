/*
 * Lazily creates one Volley queue for the current MyApplication and builds a new one when the
 * Application instance changes; synchronized so concurrent first calls share a single queue.
 */
package com.ralderex.dqc.http;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralderex.dqc.MyApplication;

/**
 * 全局唯一的Volley请求队列
 */
public class RequestManager {
	private static RequestQueue mRequestQueue;
	private static MyApplication mApp;

	public static synchronized RequestQueue getRequestQueue() {
		// 应用重新创建时（如测试宿主）随之重建队列
		if (mRequestQueue == null || mApp != MyApplication.getInstance()) {
			mApp = MyApplication.getInstance();
			mRequestQueue = Volley.newRequestQueue(mApp.getApplicationContext());
		}
		return mRequestQueue;
	}
}
