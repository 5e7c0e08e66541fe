/*
 * Requests one runtime permission, first showing a dialog that explains it when the system says a
 * rationale is due.
 */
package com.ralderex.dqc.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

/**
 * 运行时权限申请，需要时先说明用途
 */
public class PermissionsUtils {
	public static void explainAndRequestPermission(final Activity activity, final String permission,
			final int requestCode, int titleRes, int messageRes) {
		// This is true after the user has denied the permission without choosing never to be asked
		// again; in that case the request waits for OK.
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
			// Cancel only closes the dialog, so no request is made and no
			// onRequestPermissionsResult arrives.
			new AlertDialog.Builder(activity)
					.setTitle(titleRes)
					.setMessage(messageRes)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		} else {
			// 已授权时系统直接回调 onRequestPermissionsResult
			ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
		}
	}
}
