/*
 * Static checks around Android runtime permissions: whether every listed permission is already
 * granted, whether a request result granted all of them, and whether any listed permission needs a
 * rationale shown.
 */
package com.ralderex.dqc.runtimepermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限判断
 */
public class PermissionUtils {

	/**
	 * 是否已获得全部权限
	 */
	public static boolean hasSelfPermissions(Context context, String... permissions) {
		// With no permissions passed the loop is skipped and the result is true.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 申请结果是否全部授权
	 */
	public static boolean verifyPermissions(int... grantResults) {
		// An empty result array, which Android gives when the request was interrupted, counts as
		// not granted.
		if (grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否有需要说明用途的权限（用户拒绝过但未选择不再询问）
	 */
	public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
		for (String permission : permissions) {
			// Returns on the first permission that needs a rationale; an empty list gives false.
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				return true;
			}
		}
		return false;
	}
}
