/*
 * Keeps a lazily created shared instance holding a map from permission name to GRANTED or DENIED,
 * filled from request results.
 */
package com.ralderex.dqc.runtimepermissions;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录运行时权限的授权状态
 */
public class PermissionsManager {
	private static PermissionsManager mInstance = null;
	private final Map<String, Permissions> mPermissions = new HashMap<String, Permissions>();

	public static PermissionsManager getInstance() {
		if (mInstance == null) {
			mInstance = new PermissionsManager();
		}
		return mInstance;
	}

	/**
	 * 在 onRequestPermissionsResult 中调用，更新各权限的状态
	 */
	public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
		// The shorter length keeps mismatched arrays in bounds; e.g. 3 names and 2 results record
		// only the first 2.
		int size = Math.min(permissions.length, results.length);
		for (int i = 0; i < size; i++) {
			// A later result for the same permission overwrites its earlier state.
			mPermissions.put(permissions[i],
					results[i] == PackageManager.PERMISSION_GRANTED ? Permissions.GRANTED : Permissions.DENIED);
		}
	}
}
