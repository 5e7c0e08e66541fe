/*
 * Sends GET or POST calls through Volley as GsonRequest objects on the RequestManager queue, and
 * filters each parsed response before the caller sees it. The requests get wrapper listeners from
 * SuccessListener and ErrorListener. The caller's listeners are stored in fields that those
 * wrappers read when a result arrives. A null response shows a failure toast, and ret 2020102
 * triggers a re-login. Errors show a toast when a context exists and then reach the caller's error
 * listener.
 */
package com.ralderex.dqc.http;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralderex.dqc.Logger;
import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.entity.BaseEntity;
import com.ralderex.dqc.ui.BaseActivity;
import com.ralderex.dqc.utils.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;

/**
 * http请求统一类
 * 
 */

public class HttpVolleyRequest<T> {
	/**
	 * These listeners are read when a response arrives, not when the request is sent. Reusing one
	 * instance for several requests makes every pending response use the latest listeners.
	 */
	private Response.Listener<T> successListener;
	private Response.ErrorListener errorListener;
	private OnResposeListener mOnResposeListener;
	/**
	 * Toasts cast this to Activity, so it must be one. With the no-argument constructor it stays
	 * null.
	 */
	private Context mAct;

	public void setOnResposeListener(OnResposeListener onResposeListener) {
		mOnResposeListener = onResposeListener;
	}

	public HttpVolleyRequest() {
	}

	public HttpVolleyRequest(Context act) {
		this.mAct = act;
	}

	/**
	 * Get请求
	 * 
	 * @param url
	 *            请求网址
	 * @param clazz
	 *            外层数据类
	 * @param class1
	 *            返回值需要返回的数据类
	 * @param successListener
	 *            成功回调接口
	 * @param errorListener
	 *            失败回调接口
	 */
	public void HttpVolleyRequestGet(final String url, Class<?> clazz, Class<?> class1,
			Response.Listener<T> successListener, Response.ErrorListener errorListener) {
		GsonRequest<T> request = new GsonRequest<>(com.android.volley.Request.Method.GET, url, clazz, class1, SuccessListener(),
				ErrorListener());
		RequestManager.getRequestQueue().add(request);
		this.errorListener = errorListener;
		this.successListener = successListener;
	}

	public void HttpVolleyRequestGet(final String url, Class<?> class1, Response.Listener<T> successListener,
			Response.ErrorListener errorListener) {
		GsonRequest<T> request = new GsonRequest<>(com.android.volley.Request.Method.GET, url, class1, SuccessListener(), ErrorListener());
		RequestManager.getRequestQueue().add(request);
		this.errorListener = errorListener;
		this.successListener = successListener;
	}

	/**
	 * Post请求
	 * 
	 * @param url
	 *            请求网址
	 * @param params
	 *            请求数据
	 * @param clazz
	 *            外层数据类
	 * @param class1
	 *            返回值需要返回的数据类
	 * @param successListener
	 *            成功回调接口
	 * @param errorListener
	 *            失败回调接口
	 */
	public void HttpVolleyRequestPost(final String url,final HashMap<String, String> params, Class<?> clazz, Class<?> class1,
			Response.Listener<T> successListener, Response.ErrorListener errorListener) {
		GsonRequest<T> request = new GsonRequest<>(com.android.volley.Request.Method.POST, url, params, clazz, class1,
				SuccessListener(), ErrorListener());
		RequestManager.getRequestQueue().add(request);
		this.errorListener = errorListener;
		this.successListener = successListener;
	}


	public void HttpVolleyRequestPost(final String url,final HashMap<String, String> params, Class<?> class1,
			Response.Listener<T> successListener, Response.ErrorListener errorListener) {
		GsonRequest<T> request = new GsonRequest<>(com.android.volley.Request.Method.POST, url, params, class1, SuccessListener(), ErrorListener());
		RequestManager.getRequestQueue().add(request);
		this.errorListener = errorListener;
		this.successListener = successListener;
	}

	/**
	 * Request成功回调接口
	 * 
	 * @return
	 */
	private Response.Listener<T> SuccessListener() {
		return new Response.Listener<T>() {
			public void onResponse(T response) {
				// A null parsed result shows a fixed download-failure toast and skips the caller's
				// listener.
				if (response == null) {
					ToastUtil.show((Activity) mAct, "下载数据失败！");
				} else if (((BaseEntity) response).ret != null && "2020102".equals(((BaseEntity) response).ret)) {// 登录状态失效，需重新登录
					// On this expired-login code the caller's listener is skipped. The top
					// activity, if there is one, is sent to log in again.
					BaseActivity ac = BaseActivity.GetTopActivity();
					if (ac != null) {
						MyApplication.reLogin(ac, true);
					}
				} else if (successListener != null) {
					// Any other response reaches the caller's listener whatever its ret value, so
					// the caller must check ret itself.
					successListener.onResponse(response);
				} else if (!"0".equals(((BaseEntity) response).ret)) {
					// Without a caller listener, a ret other than "0" shows the server's msg as a
					// toast. A ret of "0" stays silent.
					ToastUtil.show((Activity) mAct, ((BaseEntity) response).msg);
				}
			}
		};
	}

	/**
	 * Request失败回调接口
	 * 
	 * @return
	 */
	private Response.ErrorListener ErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e("", "ralderex onErrorResponse error = " + error);
				// Exceptions from the message lookup or the toast are swallowed, so the caller's
				// error listener below still runs.
				if (mAct != null) {
					try {
						String message = VolleyErrorHelper.getMessage(error, mAct);
						ToastUtil.show((Activity) mAct, message);
					} catch (Exception e) {
					}
				}
				if (errorListener != null) {
					errorListener.onErrorResponse(error);
				}
			}
		};
	}

	/**
	 * 返回非空回调
	 */
	public interface OnResposeListener {
		public void OnEmptyData();
		public void OnFailData(String fail);
	}

	/**
	 * Joins the entries as key_value pairs separated by commas, in HashMap iteration order. For
	 * {page=2, unid=7} the result may be "page_2,unid_7". An empty map gives "".
	 */
	public String getParams(HashMap<String, String> map) {
		Iterator<String> iter;
		String param = "";
		String key = "";
		if (!map.isEmpty()) {
			iter = map.keySet().iterator();
			while (iter.hasNext()) {
				key = iter.next();
				param += key + "_" + map.get(key) + ",";
			}
			// Drops the comma added after the last pair.
			param = param.substring(0, param.length() - 1);
		}
		return param;
	}
}
