/*
 * Writes error-level messages to the Android log under the caller's tag.
 */
package com.ralderex.dqc;

import android.util.Log;

/**
 * 日志
 */
public class Logger {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
