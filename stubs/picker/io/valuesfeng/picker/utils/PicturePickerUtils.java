/*
 * Stand-in for the io.valuesfeng.picker library (utils.PicturePickerUtils), which no registry here serves.
 * Reads the Uris the system's image chooser returned.
 */
package io.valuesfeng.picker.utils;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class PicturePickerUtils {
	// 最近一次 Picker.count 允许的张数
	public static int count = 1;

	/**
	 * 选中的图片：结果的 data 与 clip data 中的 Uri，最多 count 张
	 */
	public static List<Uri> obtainResult(Intent data) {
		List<Uri> list = new ArrayList<Uri>();
		if (data == null) {
			return list;
		}
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				Uri uri = clip.getItemAt(i).getUri();
				if (uri != null && !list.contains(uri)) {
					list.add(uri);
				}
			}
		}
		Uri uri = data.getData();
		if (uri != null && !list.contains(uri)) {
			list.add(0, uri);
		}
		return new ArrayList<Uri>(list.subList(0, Math.min(count, list.size())));
	}
}
