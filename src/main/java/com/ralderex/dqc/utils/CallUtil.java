/*
 * Opens the system dialer with a number already filled in, and does nothing for a null or empty
 * number.
 */
package com.ralderex.dqc.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 打电话
 */
public class CallUtil {
	public static void call(Activity ac, String number) {
		if (number == null || number.length() == 0) {
			return;
		}
		// 打开拨号界面
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		ac.startActivity(intent);
	}
}
