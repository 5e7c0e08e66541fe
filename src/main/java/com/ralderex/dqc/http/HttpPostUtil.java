/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection. Callers queue text and file
 * fields with the add methods, which keep insertion order, then call send, which blocks on network
 * and file I/O. Text parts are written first, then each file streamed in 8 KB chunks with a MIME
 * type chosen from its extension, then the closing boundary. The response body, or the error body
 * for status 400 and above, comes back as raw bytes.
 */
package com.ralderex.dqc.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * multipart/form-data 表单提交（文字与图片），在调用者的子线程中执行
 */
public class HttpPostUtil {
	/**
	 * Appears in the Content-Type header and before each part, and with a trailing "--" ends the
	 * body.
	 */
	private static final String BOUNDARY = "----ralderexFormBoundary7MA4YWxkTrZu0gW";
	private String url;
	/**
	 * A second field with the same name replaces the first value instead of adding another part.
	 */
	private Map<String, String> textParams = new LinkedHashMap<String, String>();
	private Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public HttpPostUtil(String url) {
		this.url = url;
	}

	/**
	 * 添加文字参数，null 按空字符串提交
	 */
	public void addTextParameter(String name, String value) {
		textParams.put(name, value == null ? "" : value);
	}

	/**
	 * 添加文件参数
	 */
	public void addFileParameter(String name, File file) {
		fileParams.put(name, file);
	}

	/**
	 * 提交表单，返回服务器响应内容
	 */
	public byte[] send() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		// 15 s to connect and 60 s per read; a timeout surfaces as an IOException from send.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> e : textParams.entrySet()) {
			// Each text part: boundary line, disposition with the field name, UTF-8 text content
			// type, blank line, value, CRLF.
			ds.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : fileParams.entrySet()) {
			File file = e.getValue();
			ds.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: " + getContentType(file) + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				ds.write(buf, 0, len);
			}
			in.close();
			// CRLF closes the file data before the next boundary line.
			ds.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary with trailing "--" marks the end of the multipart body.
		ds.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		ds.flush();
		ds.close();

		// Status 400 and above puts the body in the error stream, which can be null, hence the
		// check below.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
		}
		conn.disconnect();
		// An empty array means no response body was available.
		return out.toByteArray();
	}

	// 图片类型
	private String getContentType(File file) {
		// Lower-casing lets "A.PNG" match the checks below.
		String name = file.getName().toLowerCase();
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".gif")) {
			return "image/gif";
		}
		// Anything else, e.g. photo.bmp or scan.webp, is labelled image/jpeg.
		return "image/jpeg";
	}
}
