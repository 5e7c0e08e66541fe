/*
 * Converts dp to pixels using the screen density, rounded to the nearest pixel: 5 dp at density
 * 1.5 gives 8.
 */
package com.ralderex.dqc.utils;

import android.content.Context;

/**
 * dp与px转换
 */
public class PxDpUtil {
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
