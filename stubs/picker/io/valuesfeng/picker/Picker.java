/*
 * Stand-in for the io.valuesfeng.picker library (Picker), which no registry here serves.
 * Only the members the app calls: it opens the system's image chooser (ACTION_GET_CONTENT, image/*);
 * PicturePickerUtils keeps the pick to the count asked for.
 */
package io.valuesfeng.picker;

import android.app.Activity;
import android.content.Intent;

import io.valuesfeng.picker.engine.GlideEngine;
import io.valuesfeng.picker.utils.PicturePickerUtils;

public class Picker {
	private final Activity activity;
	private int count = 1;

	private Picker(Activity activity) {
		this.activity = activity;
	}

	public static Picker from(Activity activity) {
		return new Picker(activity);
	}

	// 最多可选张数
	public Picker count(int count) {
		this.count = count;
		return this;
	}

	// 系统选择器不提供拍照入口，此设置不起作用
	public Picker enableCamera(boolean enable) {
		return this;
	}

	public Picker setEngine(GlideEngine engine) {
		return this;
	}

	public void forResult(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		if (count > 1) {
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		PicturePickerUtils.count = count;
		activity.startActivityForResult(intent, requestCode);
	}
}
