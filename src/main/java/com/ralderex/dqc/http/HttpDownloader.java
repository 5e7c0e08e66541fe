/*
 * Caches remote files under BufferFiles on external storage, keyed by the last path segment of the
 * URL. The one-argument downloadFile returns the cached path when present. Otherwise it returns
 * the URL unchanged and fetches the file on a new thread. isFileExists does the same lookup
 * without downloading. The listener overload calls back at once when the file is cached, or
 * through a Handler after the download ends or fails.
 */
package com.ralderex.dqc.http;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.ralderex.dqc.utils.FileUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络下载工具
 * 
 */
public class HttpDownloader {

	/**
	 * 下载文件，如果已经存在，则直接返回文件的本地地址（sdcard/ralderex/BufferFiles/
	 * 文件名）<br>
	 * 否则返回网络链接，并在后台下载<br>
	 * 
	 * @param urlStr
	 * @return
	 */
	public static String downloadFile(String urlStr) {
		String path = Environment.getExternalStorageDirectory().getPath() + "/ralderex/BufferFiles/";// 获得sd卡路径
		final String fileName = urlStr.substring(urlStr.lastIndexOf("/"));// 获得文件名称
		final FileUtil fileutils = new FileUtil();
		if (fileutils.isSdAvaliable() && fileutils.isFileExist(path + fileName))// sd卡存在，且文件存在
			urlStr = path + fileName;
		else {
			// urlStr is reassigned in the other branch, so the Runnable captures this final copy
			// instead.
			final String downloadUrl = urlStr;
			// 如果文件不存在，启动子线程下载文件
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						URL url = new URL(downloadUrl);
						HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
						InputStream inputstream = urlconn.getInputStream();

						fileutils.write2SDFromInput(path, fileName, inputstream);

						inputstream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
		return urlStr;
	}

	// 文件是否存在
	public static boolean isFileExists(String url) {
		String path = Environment.getExternalStorageDirectory().getPath() + "/ralderex/BufferFiles/";// 获得sd卡路径
		final String fileName = url.substring(url.lastIndexOf("/"));// 获得文件名称
		final FileUtil fileutils = new FileUtil();
		if (fileutils.isSdAvaliable() && fileutils.isFileExist(path + fileName))// sd卡存在，且文件存在
			return true;
		else
			return false;
	}

	/**
	 * The callback carries no result, so callers check the file themselves, for example with
	 * isFileExists.
	 */
	public interface OnResponseListener {
		public void OnCompletionDownLoad();
	}

	/**
	 * 下载文件到（sdcard/ralderex/BufferFiles/文件名），
	 * 文件已存在、下载完成或下载失败时回调listener<br>
	 * 
	 * @param urlStr
	 * @param listener
	 */
	public static void downloadFile(final String urlStr, final OnResponseListener listener) {
		String path = Environment.getExternalStorageDirectory().getPath() + "/ralderex/BufferFiles/";// 获得sd卡路径
		final String fileName = urlStr.substring(urlStr.lastIndexOf("/"));// 获得文件名称
		final FileUtil fileutils = new FileUtil();
		// A cached file makes the listener run synchronously, before this method returns.
		if (fileutils.isSdAvaliable() && fileutils.isFileExist(path + fileName))// sd卡存在，且文件存在
			listener.OnCompletionDownLoad();
		else {
			// Bound to the calling thread's Looper, so that thread must have one. The listener
			// then runs there rather than on the download thread.
			final Handler handler = new Handler() {
				public void handleMessage(Message mesg) {
					listener.OnCompletionDownLoad();
				}
			};
			// 如果文件不存在，启动子线程下载文件
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						URL url = new URL(urlStr);
						HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
						final InputStream inputstream = urlconn.getInputStream();

						fileutils.write2SDFromInput(path, fileName, inputstream);

						inputstream.close();

						Message message = Message.obtain();
						handler.sendMessage(message);

					} catch (IllegalArgumentException e) {
						// Bad arguments end the wait the same way, but no trace is printed.
						handler.sendMessage(Message.obtain());
					} catch (Exception e) {
						// A failed download ends too: the listener runs and finds no file.
						e.printStackTrace();
						handler.sendMessage(Message.obtain());
					}
				}
			});
			thread.start();
		}
	}
}
