/*
 * A Volley request whose response body is decoded to text and parsed by Gson into a target Type,
 * with java.util.Date handled by DateSerializerUtils. The public constructors only build that
 * Type: with two classes it is clazz parameterized by class1, with one class it is class1 itself,
 * and with or without form params. All four forward to the private constructor, which stores
 * params, type and listener. Decoding or JSON errors become a ParseError for the error listener; a
 * successful parse goes to the success listener.
 */
package com.ralderex.dqc.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;

/**
 * Gson解析的Volley请求
 * 
 * clazz 为外层数据类，class1 为其泛型参数（如 BaseListEntity&lt;JdInfo&gt;）；只有一个类时直接解析为 class1
 */
public class GsonRequest<T> extends Request<T> {
	/**
	 * A new Gson per request; the custom adapter applies only to java.util.Date fields.
	 */
	private final Gson mGson = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializerUtils()).create();
	private final Type mType;
	private final Map<String, String> mParams;
	private final Response.Listener<T> mListener;

	public GsonRequest(int method, String url, Class<?> clazz, Class<?> class1, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		// The parameterized Type lets Gson build class1 objects for the type variable instead of
		// generic maps.
		this(method, url, null, TypeToken.getParameterized(clazz, class1).getType(), listener, errorListener);
	}

	public GsonRequest(int method, String url, Class<?> class1, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		// The cast only selects the private constructor; a Class already is a Type.
		this(method, url, null, (Type) class1, listener, errorListener);
	}

	public GsonRequest(int method, String url, Map<String, String> params, Class<?> clazz, Class<?> class1,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(method, url, params, TypeToken.getParameterized(clazz, class1).getType(), listener, errorListener);
	}

	public GsonRequest(int method, String url, Map<String, String> params, Class<?> class1,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(method, url, params, (Type) class1, listener, errorListener);
	}

	private GsonRequest(int method, String url, Map<String, String> params, Type type, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mParams = params;
		mType = type;
		mListener = listener;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Null when a constructor without params was used; Volley then sends no form body.
		return mParams;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// 默认UTF-8，响应头指定编码时按其编码
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			T result = mGson.fromJson(json, mType);
			// The cache entry is built from the response headers, so Volley's cache follows the
			// server's caching headers.
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonParseException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Called by Volley only after a successful parse; errors go to the error listener passed
		// to super.
		mListener.onResponse(response);
	}
}
