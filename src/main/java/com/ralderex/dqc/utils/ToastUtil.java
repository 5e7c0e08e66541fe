/*
 * Shows short toasts centred on screen from a string or a string resource, and shows nothing when
 * the activity is null or finishing.
 */
package com.ralderex.dqc.utils;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 自定义Toast
 */
public class ToastUtil {
	/**
	 * 普通Toast
	 * 
	 * @param ac
	 * @param str
	 */
	public static void show(Activity ac, String str) {
		// Skipping a finishing activity means a toast is never attached to a screen that is
		// closing.
		if (ac == null || ac.isFinishing()) {
			return;
		}
		Toast tsa = Toast.makeText(ac, str, Toast.LENGTH_SHORT);
		// CENTER already includes horizontal centring, and the zero offsets keep the toast at the
		// exact centre.
		tsa.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
		tsa.show();
	}
	
	/**
	 * 普通Toast
	 * 
	 * @param ac
	 * @param res
	 */
	public static void show(Activity ac, int res) {
		if (ac == null || ac.isFinishing()) {
			return;
		}
		Toast tsa = Toast.makeText(ac, res, Toast.LENGTH_SHORT);
		tsa.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
		tsa.show();
	}

}
