/*
 * Appends URL-encoded query parameters to a URL, starting with ? unless the URL already has one:
 * "a?x=1" plus k=v gives "a?x=1&k=v".
 */
package com.ralderex.dqc.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网址拼接参数
 */
public class UrlJoin {
	public static String MakeURL(String url, HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		boolean first = url.indexOf("?") < 0;
		// HashMap iteration order decides the order of the parameters.
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(first ? "?" : "&");
			first = false;
			try {
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		}
		return sb.toString();
	}
}
